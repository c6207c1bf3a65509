/*
 * Stand-in for the Hierarchy Viewer's window server, which serves a device's windows to a desktop
 * tool and can't run here. It opens no socket: it keeps the registered windows and the focused one.
 */
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewServer {
   private static ViewServer server;

   private final List<View> windows = new ArrayList<View>();
   private View focusedWindow;

   public static synchronized ViewServer get(Context context) {
      if (server == null) {
         server = new ViewServer();
      }
      return server;
   }

   public synchronized void addWindow(Activity activity) {
      View window = activity.getWindow().getDecorView();
      if (!windows.contains(window)) {
         windows.add(window);
      }
   }

   public synchronized void removeWindow(Activity activity) {
      View window = activity.getWindow().getDecorView();
      windows.remove(window);
      if (window == focusedWindow) {
         focusedWindow = null;
      }
   }

   public synchronized void setFocusedWindow(Activity activity) {
      focusedWindow = activity.getWindow().getDecorView();
   }

   public synchronized List<View> getWindows() {
      return new ArrayList<View>(windows);
   }

   public synchronized View getFocusedWindow() {
      return focusedWindow;
   }
}

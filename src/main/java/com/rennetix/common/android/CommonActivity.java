package com.rennetix.common.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.debug.hv.ViewServer;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.util.FileUtils;
import com.rennetix.common.android.util.LocaleUtils;

/**
 * Base activity that sets up logging, file utils, display info and locale before subclasses build
 * their views; subclasses must call super.onCreate first.
 */
public abstract class CommonActivity extends FragmentActivity {
   /**
    * Static, so once enabled every CommonActivity created afterwards registers itself with the
    * view server in onCreate.
    */
   static private boolean hvEnabled = false;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Set up logging.
      Log.registerContext(this);
      Log.setMinLogLevel(Log.VERBOSE);

      Log.d("onCreate (savedInstanceState? " + ((null == savedInstanceState) ? "no" : "yes") + ")");

      // Dump display information.
      Log.d(DisplayUtils.dumpDisplayInformation(getResources()));

      // Set up file utils.
      FileUtils.registerContext(this);
      
      // Set up display utils.
      DisplayUtils.initScreenInfo(getResources());
      
      // Set up locale.
      LocaleUtils.setLocaleForContext(this);

      // Enable view server, if requested.
      if (hvEnabled) {
         ViewServer.get(this).addWindow(this);
      }
   }
   
   /**
    * Adds or removes only this activity right away; other live activities are left as they are.
    */
   public void setViewServerEnabled(boolean enabled) {
      hvEnabled = enabled;
      if (enabled) {
         Log.d("Enabling ViewServer.");
         ViewServer.get(this).addWindow(this);
      }
      else {
         Log.d("Disabling ViewServer.");
         ViewServer.get(this).removeWindow(this);
      }
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      
      // Mark this window as focused in the view server, if requested.
      if (hvEnabled) {
         ViewServer.get(this).setFocusedWindow(this);
      }
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      
      // Remove this window from the view server, if requested.
      if (hvEnabled) {
         ViewServer.get(this).removeWindow(this);
      }
   }
}

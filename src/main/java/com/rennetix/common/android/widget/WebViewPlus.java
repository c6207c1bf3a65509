/*
 * Extends WebView to pass every scroll change on to one optional listener, after the WebView has
 * handled the change itself.
 */
package com.rennetix.common.android.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling to a listener.
 */
public class WebViewPlus extends WebView {
   public interface WebViewPlusListener {
      public void onScrollChanged(int l, int t, int oldl, int oldt);
   }

   private WebViewPlusListener listener;

   public WebViewPlus(Context context) {
      super(context);
   }

   public void setListener(WebViewPlusListener listener) {
      this.listener = listener;
   }

   @Override
   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      // super runs first so the WebView's own scroll handling still happens. A null listener is
      // simply skipped.
      super.onScrollChanged(l, t, oldl, oldt);
      if (listener != null) {
         listener.onScrollChanged(l, t, oldl, oldt);
      }
   }
}

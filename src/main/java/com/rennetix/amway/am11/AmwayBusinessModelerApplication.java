/*
 * Application subclass whose startup adds nothing to the platform's default behaviour.
 */
package com.rennetix.amway.am11;

import android.app.Application;

public class AmwayBusinessModelerApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
  }
}

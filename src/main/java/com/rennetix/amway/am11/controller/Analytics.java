/*
 * Static wrappers that report app events to the Adobe measurement library through its shared
 * instance. Only configure passes an Activity to obtain and set up that instance. The other
 * methods fetch it without one, so they expect configure to have run first.
 */
package com.rennetix.amway.am11.controller;

import android.app.Activity;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.rennetix.common.android.Log;

import java.util.Hashtable;

public class Analytics {
  /** RSID to use for the remote server. */
  private static final String   RSID    = "YOUR_REPORT_SUITE_ID";
  /** Target tracking server. */
  private static final String   SERVER  = "metrics.example";
  
  public static void configure(Activity activity) {
    Log.v("Analytics: configure");
    ADMS_Measurement am = ADMS_Measurement.sharedInstance(activity);
    am.configureMeasurement(RSID, SERVER);
    am.setDebugLogging(true);
  }
  /**
   * Sends the customer number three ways, as eVar4 context data, as eVar 4 and as prop 2, and then
   * fires event1 with that context data.
   */
  public static void trackLogin(String custNo) {
    Log.v("Analytics: trackLogin ("+custNo+")");
    System.out.println("Analytics: trackLogin "+custNo+")");
    ADMS_Measurement am = ADMS_Measurement.sharedInstance();
    Hashtable<String, Object> contextData = new Hashtable<String, Object>();
    contextData.put("eVar4", custNo);
    am.setEvar(4, custNo);
    am.setProp(2, custNo);
    am.trackEvents("event1", contextData);
  }
  /**
   * Logs and then always throws, so no caller can complete a call to it.
   */
  public static void trackLogout() {
    Log.v("Analytics: trackLogout");
    throw new UnsupportedOperationException("trackLogout is not supported; not in the phonegap version.");
  }
  /**
   * The active and paused events carry no context data.
   */
  public static void trackAppActive() {
    Log.v("Analytics: trackAppActive");
    ADMS_Measurement am = ADMS_Measurement.sharedInstance();
    am.trackEvents("App_active");
  }
  public static void trackAppPaused() {
    Log.v("Analytics: trackAppPaused");
    ADMS_Measurement am = ADMS_Measurement.sharedInstance();
    am.trackEvents("App_paused");
  }
}

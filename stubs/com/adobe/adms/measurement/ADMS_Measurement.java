/*
 * Stand-in for the analytics service's measurement library, which can't be had here. It sends
 * nothing anywhere: it keeps what it is told (configuration, eVars, props, tracked events) so that
 * it can be read back.
 */
package com.adobe.adms.measurement;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ADMS_Measurement {
   private static ADMS_Measurement instance;

   private String reportSuiteIDs;
   private String trackingServer;
   private boolean debugLogging;
   private final Map<Integer, String> evars = new HashMap<Integer, String>();
   private final Map<Integer, String> props = new HashMap<Integer, String>();
   private final List<String> events = new ArrayList<String>();
   private final List<Hashtable<String, Object>> contextData = new ArrayList<Hashtable<String, Object>>();

   public static synchronized ADMS_Measurement sharedInstance(Activity activity) {
      return sharedInstance();
   }

   public static synchronized ADMS_Measurement sharedInstance() {
      if (instance == null) {
         instance = new ADMS_Measurement();
      }
      return instance;
   }

   public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
      this.reportSuiteIDs = reportSuiteIDs;
      this.trackingServer = trackingServer;
   }

   public void setDebugLogging(boolean debugLogging) {
      this.debugLogging = debugLogging;
   }

   public void setEvar(int number, String value) {
      evars.put(number, value);
   }

   public void setProp(int number, String value) {
      props.put(number, value);
   }

   public void trackEvents(String events) {
      trackEvents(events, new Hashtable<String, Object>());
   }

   public void trackEvents(String events, Hashtable<String, Object> contextData) {
      this.events.add(events);
      this.contextData.add(contextData);
   }

   public String getReportSuiteIDs() {
      return reportSuiteIDs;
   }

   public String getTrackingServer() {
      return trackingServer;
   }

   public String getEvar(int number) {
      return evars.get(number);
   }

   public String getProp(int number) {
      return props.get(number);
   }

   /** The events tracked so far, oldest first. */
   public List<String> getTrackedEvents() {
      return events;
   }

   /** The context data sent with each tracked event, in the same order. */
   public List<Hashtable<String, Object>> getTrackedContextData() {
      return contextData;
   }
}

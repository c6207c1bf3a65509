/*
 * Routes app logging through one lazily created instance that holds a tag and a minimum level;
 * each static helper maps to a priority and forwards to android.util.Log only when that priority
 * reaches the level. registerContext replaces the tag with the app's "logTag" string resource, and
 * setMinLogLevel changes the threshold for all later calls.
 */
package com.rennetix.common.android;

import android.content.Context;
import android.content.res.Resources;

/**
 * The Log Utility class.
 */
public class Log {
   // Definitions.
   private static final String DEFAULT_LOG_TAG = "Maestro";
   
   /**
    * Values match the android.util.Log priority constants, so a higher number means more severe
    * and log() can compare them directly.
    */
   public final static int VERBOSE = 2;
   public final static int DEBUG = 3;
   public final static int INFO = 4;
   public final static int WARN = 5;
   public final static int ERROR = 6;
   
   // Singleton object.
   private static Log instance;
   
   // Members.
   private String logTag = DEFAULT_LOG_TAG;
   /**
    * Until setMinLogLevel is called, verbose and debug messages are dropped.
    */
   private int minLogLevel = INFO;
   
   private Log() {
      // No op.
   }
   
   private Log (String aTag) {
      this.logTag = aTag;
   }
   
   /**
    * A null tag is ignored, keeping the previous one.
    */
   private void setLogTag(String aTag) {
      if (aTag != null) {
         this.logTag = aTag;
      }
   }
   
   private void log(int priority, String message, Throwable tr) {
      // With minLogLevel at INFO (4), a DEBUG (3) call fails this test and nothing is written; a
      // priority at or above the threshold but outside 2 to 6 falls to the default case and is
      // dropped too.
      if (priority >= minLogLevel) {
         switch (priority) {
         case VERBOSE:
            android.util.Log.v(logTag, message, tr);
            break;
         case DEBUG:
            android.util.Log.d(logTag, message, tr);
            break;
         case INFO:
            android.util.Log.i(logTag, message, tr);
            break;
         case WARN:
            android.util.Log.w(logTag, message, tr);
            break;
         case ERROR:
            android.util.Log.e(logTag, message, tr);
            break;
         default:
            break;
         }
      }
   }
   
   /**
    * Created on first use; every static method goes through here, so the tag and level are shared
    * by all callers.
    */
   private static Log getInstance() {
      if (null == instance) {
         instance = new Log();
      }
      return instance;
   }
   
   /**
    * Registers a context with the Log class.
    * @param ctxt
    */
   public static void registerContext(Context ctxt) {
      System.out.println("Registering Maestro log context: " + ctxt.getClass());
      if (null != ctxt) {
         // Figure out tag for this context.
         Resources res = ctxt.getResources();
         // Looks up a string resource named "logTag" in the context's own package; the resolved
         // string becomes the tag for every later message.
         int resId = res.getIdentifier("logTag", "string", ctxt.getPackageName());
         getInstance().setLogTag(res.getString(resId));
         d("Registered context '" + getInstance().logTag + "'");
      }
   }
   
   /**
    * Set the minimum level required for logging.
    * @param level
    */
   public static void setMinLogLevel(int level) {
      getInstance().minLogLevel = level;
   }
   
   /*
    * All the logging convenience methods.
    */
   public static void d(String message) {
      getInstance().log(Log.DEBUG, message, null);
   }

   public static void d(String message, Throwable tr) {
      getInstance().log(Log.DEBUG, message, tr);
   }

   public static void w(String message) {
      getInstance().log(Log.WARN, message, null);
   }

   public static void w(String message, Throwable tr) {
      getInstance().log(Log.WARN, message, tr);
   }

   public static void e(String message) {
      getInstance().log(Log.ERROR, message, null);
   }

   public static void e(String message, Throwable tr) {
      getInstance().log(Log.ERROR, message, tr);
   }

   public static void i(String message) {
      getInstance().log(Log.INFO, message, null);
   }

   public static void i(String message, Throwable tr) {
      getInstance().log(Log.INFO, message, tr);
   }

   public static void v(String message) {
      getInstance().log(Log.VERBOSE, message, null);
   }

   public static void v(String message, Throwable tr) {
      getInstance().log(Log.VERBOSE, message, tr);
   }
   
   public static String getLogTag() {
      return getInstance().logTag;
   }
}

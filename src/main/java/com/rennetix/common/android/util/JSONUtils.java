/*
 * Reads JSON from a raw resource or a stream into org.json values and offers typed field getters
 * that fall back to a default instead of failing. Both loaders read the whole stream as UTF-8 text
 * and let JSONTokener parse its first value; the public variants cast that value to an array or
 * object. Most getters check has(key), catch any exception from the conversion, log a warning and
 * return zero, false, null or the given default.
 */
package com.rennetix.common.android.util;

import android.content.res.Resources;

import com.rennetix.common.android.Log;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Some basic utility methods for processing
 * JSON files and values.
 */
public class JSONUtils {

   public static JSONArray loadJSONArray(Resources res, int rawResId) throws IOException, JSONException {
      // If the top-level value is not an array, this cast throws ClassCastException rather than
      // JSONException.
      return (JSONArray) loadJSON(res, rawResId);
   }

   /**
    * Load a JSON file.
    * @param res The Resources object for the calling context.
    * @param rawResId The raw resource containing the JSON file.
    * @return A JSONObject representing the contents of the resource.
    * @throws IOException
    * @throws JSONException 
    */
   public static JSONObject loadJSONObject(Resources res, int rawResId) throws IOException, JSONException {
      return (JSONObject) loadJSON(res, rawResId);
   }
   
   public static JSONArray loadJSONArray(InputStream is) throws IOException, JSONException {
      return (JSONArray) loadJSON(is);
   }
   
   public static JSONObject loadJSONObject(InputStream is) throws IOException, JSONException {
      return (JSONObject) loadJSON(is);
   }
   
   private static Object loadJSON(Resources res, int rawResId) throws IOException, JSONException {
      // The file.
      InputStream is = null;

      // The parsed value.
      Object obj = null;

      // The finally closes the stream whether parsing succeeds or throws, and only when
      // openRawResource returned one.
      try {
         // Open the file as a raw resource.
         is = res.openRawResource(rawResId);
         
         obj = loadJSON(is);
      }
      finally {
         if (is != null) {
            is.close();
         }
      }

      return obj;
   }
   
   /**
    * The caller keeps ownership of the stream; it is read to its end but not closed here.
    */
   private static Object loadJSON(InputStream is) throws IOException, JSONException {
      Writer writer = new StringWriter();
      char[] buffer = new char[1024];

      // Read the stream.
      Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      int n;
      while ((n = reader.read(buffer)) != -1) {
         writer.write(buffer, 0, n);
      }

      // Convert buffer to JSON.
      writer.toString();
      // nextValue parses only the first value in the text, so any content after it is not checked.
      return new JSONTokener(writer.toString()).nextValue();
   }
   
   public static String getString(JSONObject obj, String key, String defaultValue) throws JSONException {
      try {
         // A missing key and a value that fails conversion both leave defaultValue as the result;
         // a failure also logs a warning.
         if (obj.has(key)) {
            defaultValue = obj.getString(key);
         }
      }
      catch(Exception e) {
         Log.w("Bad string value at property " + key);
      }
      return defaultValue;
   }

   public static String getString(JSONObject obj, String key) throws JSONException {
      return getString(obj,key,null);
   }

   /**
    * Returns 0 both for a missing key and for a value org.json cannot convert, so callers cannot
    * tell those apart from a stored zero.
    */
   public static int getInt(JSONObject obj, String key) throws JSONException {
      try {
         if (obj.has(key)) {
            return obj.getInt(key);
         }
      }
      catch(Exception e) {
         Log.w("Bad int value at property " + key);
      }
      return 0;
   }

   public static long getLong(JSONObject obj, String key) throws JSONException {
      try {
         if (obj.has(key)) {
            return obj.getLong(key);
         }
      }
      catch(Exception e) {
         Log.w("Bad long value at property " + key);
      }
      return 0;
   }

   public static double getDouble(JSONObject obj, String key) throws JSONException {
      try {
         if (obj.has(key)) {
            return obj.getDouble(key);
         }
      }
      catch(Exception e) {
         Log.w("Bad double value at property " + key);
      }
      return 0.0;
   }

   public static boolean getBoolean(JSONObject obj, String key) throws JSONException {
      try {
         if (obj.has(key)) {
            return obj.getBoolean(key);
         }
      }
      catch(Exception e) {
         Log.w("Bad boolean value at property " + key);
      }
      return false;
   }

   /**
    * Reads the key as epoch milliseconds through getLong, so missing, unparsable and zero values
    * all yield null; for example 1000 becomes a Date one second after the epoch.
    */
   public static Date getDate(JSONObject obj, String key) throws JSONException {
      try {
         long val = getLong(obj, key);
         if (val != 0) {
            return new Date(val);
         }
      }
      catch(Exception e) {
         Log.w("Bad date value at property " + key);
      }
      return null;
   }

   /**
    * The value is read as a string and handed to PreciseNumberFactory.build; a missing key or any
    * failure in build gives PreciseNumberFactory.zero().
    */
   public static PreciseNumber getPreciseNumber(JSONObject obj, String key) throws JSONException {
      try {
         String val = getString(obj, key);
         if (val != null) {
            return PreciseNumberFactory.build(val);
         }
      }
      catch(Exception e) {
         Log.w("Bad precise number value at property " + key);
      }
      return PreciseNumberFactory.zero();
   }

   /**
    * Unlike the scalar getters, a present value that is not an object makes getJSONObject throw
    * JSONException to the caller; a missing key gives null.
    */
   public static JSONObject getObject(JSONObject obj, String key) throws JSONException {
      JSONObject rtrn = null;

      if (obj.has(key)) {
         rtrn = obj.getJSONObject(key);
      }

      return rtrn;
   }

   public static JSONArray getArray(JSONObject obj, String key) throws JSONException {
      JSONArray rtrn = null;

      if (obj.has(key)) {
         rtrn = obj.getJSONArray(key);
      }

      return rtrn;
   }
}

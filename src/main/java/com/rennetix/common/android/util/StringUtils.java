/*
 * Small string helpers: a null-or-empty test, percent and hex colour formatting, and reading a raw
 * resource into a String.
 */
package com.rennetix.common.android.util;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.text.NumberFormat;

/**
 * Some basic utility methods for strings.
 */
public class StringUtils {

   public static boolean isNullOrEmpty(String str) {
      return str == null || str.length() == 0;
   }

   /**
    * A fraction as a percentage with at most one decimal, e.g. 0.045 gives "4.5%".
    */
   public static String toPercent(double value) {
      // The percent format follows the default locale and multiplies by 100. With one fraction
      // digit, 0.0456 gives 4.6% in English.
      NumberFormat format = NumberFormat.getPercentInstance();
      format.setMaximumFractionDigits(1);
      return format.format(value);
   }

   /**
    * The colour's RGB part as an HTML colour, e.g. "#1A2B3C".
    */
   public static String colorToHex(int color) {
      // The mask drops the alpha byte, so 0x80FF0000 gives #FF0000. %06X pads small values, so
      // 0xFF gives #0000FF.
      return String.format("#%06X", color & 0xFFFFFF);
   }

   /**
    * Reads a raw resource as UTF-8 text.
    */
   public static String loadTextFile(Resources res, int rawResId) throws IOException {
      InputStream is = res.openRawResource(rawResId);
      try {
         Reader reader = new InputStreamReader(is, "UTF-8");
         StringWriter writer = new StringWriter();
         char[] buffer = new char[1024];
         int n;
         while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
         }
         return writer.toString();
      }
      finally {
         // Closing the resource stream in finally releases it even when decoding throws. The
         // reader only wraps that same stream.
         is.close();
      }
   }
}

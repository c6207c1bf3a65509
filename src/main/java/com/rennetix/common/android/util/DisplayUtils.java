package com.rennetix.common.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * A set of utility methods related to screen and display
 * and resources in general.
 * 
 */
public class DisplayUtils {

   /**
    * Stays -1 until initScreenInfo runs, so an earlier scaleForDensity(10) would return -10.
    */
   private static float scaledDensity = -1.0f;

   /**
    * Must run before scaleForDensity. CommonActivity calls it in every onCreate, so the value
    * follows the latest resources.
    */
   public static void initScreenInfo(Resources res) {
      // Get current display metrics.
      DisplayMetrics dm = res.getDisplayMetrics();

      // Capture the scaled density for later scaling.
      scaledDensity = dm.scaledDensity;
   }
   
   /**
    * Returns a String containing common display information:
    * Screen size
    * Physical Screen size
    * Density
    * Scaled density
    * Screen Layout - size
    * Screen Layout - long
    * Font scale
    * Locale
    * Orientation
    * @param res
    * @return
    */
   public static String dumpDisplayInformation(Resources res) {
      // Dump display metrics.
      DisplayMetrics dm = res.getDisplayMetrics();
      String rtrn = "";
      rtrn += "Screen size (w x h): " + dm.widthPixels + " x " + dm.heightPixels + "\n";
      rtrn += "Physical Screen size (w x h): " + dm.xdpi + " x " + dm.ydpi + "\n";
      rtrn += "Density: ";
      // Only four buckets are named. Any other density prints its raw dpi value.
      switch (dm.densityDpi) {
      case DisplayMetrics.DENSITY_LOW:
         rtrn += "Low";
         break;
      case DisplayMetrics.DENSITY_MEDIUM:
         rtrn += "Medium";
         break;
      case DisplayMetrics.DENSITY_HIGH:
         rtrn += "High";
         break;
      case DisplayMetrics.DENSITY_XHIGH:
         rtrn += "XHigh";
         break;
      default:
         rtrn += "Unknown (" + dm.densityDpi + ")";
         break;
      }
      rtrn += "\n";
      rtrn += "Scaled density: " + dm.scaledDensity + "\n";

      // Dump configuration.
      Configuration config = res.getConfiguration();
      rtrn += "Screen Layout\n";
      rtrn += "* Size: ";
      // A size outside these four cases appends nothing and leaves "* Size: " empty. The same
      // applies to the long switch below.
      switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
         rtrn += "Small";
         break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
         rtrn += "Normal";
         break;
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
         rtrn += "Large";
         break;
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
         rtrn += "XLarge";
         break;
      }
      rtrn += "\n";
      rtrn += "* Long: ";
      switch (config.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
      case Configuration.SCREENLAYOUT_LONG_NO:
         rtrn += "No";
         break;
      case Configuration.SCREENLAYOUT_LONG_YES:
         rtrn += "Yes";
         break;
      }
      rtrn += "\n";
      rtrn += "Font scale: " + config.fontScale + "\n";
      rtrn += "Locale: " + config.locale + "\n";
      // Anything that is not landscape, including undefined, is reported as Portrait.
      rtrn += "Orientation: " + ((config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Portrait") + "\n";

      return rtrn;
   }
   
   /**
    * Returns {width, height} of the default display in pixels.
    */
   public static int[] getScreenDimensions(Activity activity) {
      DisplayMetrics deviceDisplayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(deviceDisplayMetrics);
      int[] screenDims = new int[2];
      screenDims[0] = deviceDisplayMetrics.widthPixels;
      screenDims[1] = deviceDisplayMetrics.heightPixels;

      return screenDims;
   }
   
   /**
    * Converts dp to px, using current device DPI.
    * @param dp
    * @return
    */
   public static int dpToPx(Context context, int dp) {
      Resources r = context.getResources();
      DisplayMetrics metrics = r.getDisplayMetrics();
      // Scales against the 160 dpi baseline and truncates. For example, 10 dp at 240 dpi gives 15
      // px, and 1 dp at 120 dpi gives 0.
      return (int)(dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
   }
   
   public static int[] getBitmapBounds(Context context, int resId) {
      BitmapFactory.Options bitmapBounds = new BitmapFactory.Options();
      // Only the header is decoded, so no pixel memory is allocated. outWidth and outHeight stay
      // -1 if the resource cannot be decoded.
      bitmapBounds.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(context.getResources(), resId, bitmapBounds);
      return new int[]{bitmapBounds.outWidth, bitmapBounds.outHeight};
   }
   
   /**
    * One should use this to scale values based upon screen density
    * (e.g., font sizes).
    * @param px The size in px to be scaled based upon screen density.
    * @return The px value from <b>px</b> scaled using the scaled density.
    */
   public static int scaleForDensity(int px) {
      // Truncates toward zero. For example, 12 px at scaledDensity 1.5 gives 18.
      return (int)(px * scaledDensity);
   }
   
   public static boolean isLandscape(Resources res) {
      return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
   }
}

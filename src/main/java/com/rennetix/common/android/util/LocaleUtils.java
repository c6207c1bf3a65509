/*
 * Applies a locale to a context's resources and remembers a chosen one in default shared
 * preferences, so setLocaleForContext can restore it later and otherwise fall back to the system
 * locale without storing it. Language, country and variant sit under three separate keys, and
 * ILanguageAware views can be notified by walking a view tree.
 */
package com.rennetix.common.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.rennetix.common.android.Log;

import java.util.Locale;

public class LocaleUtils {
   
   /**
    * Interface for language-aware classes.
    *
    */
   public interface ILanguageAware {
      void updateLanguage(Locale language);
   }
   
   /**
    * Interface for controllers of language-aware classes.
    *
    */
   public interface ILanguageAwareController {
      void registerLanguageAwareWidget(LocaleUtils.ILanguageAware widget);
   }
   
   /**
    * Walks the whole tree depth-first: a child that is both ILanguageAware and a ViewGroup is
    * updated first, then its own children.
    */
   public static void updateLanguage(ViewGroup vg, Locale language) {
      for (int x=0; x<vg.getChildCount(); x++) {
         View v = vg.getChildAt(x);
         if (v instanceof ILanguageAware) {
            ((ILanguageAware)v).updateLanguage(language);
         }
         if (v instanceof ViewGroup) {
            updateLanguage((ViewGroup)v, language);
         }
      }
   }
   
   public static Locale getCurrentLocale(Context ctxt) {
      Configuration config = ctxt.getResources().getConfiguration();
      return config.locale;
   }
   
   private static void saveLocaleToPrefs(Context ctxt, Locale locale) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
      // commit writes synchronously, so the keys are stored before updateLocale logs and returns.
      prefs.edit().
            putString("localeLanguage", locale.getLanguage()).
            putString("localeCountry", locale.getCountry()).
            putString("localeVariant", locale.getVariant()).
            commit();
   }
   
   private static Locale getLocaleFromPrefs(Context ctxt) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
      String language = prefs.getString("localeLanguage", null);
      String country = prefs.getString("localeCountry", null);
      String variant = prefs.getString("localeVariant", null);
      
      Locale rtrn = null;
      
      // Empty strings count as absent, and country or variant are only used together with the
      // fields before them; for example language "fr" with an empty country and a variant yields
      // new Locale("fr").
      boolean languageOK = (language != null && !language.equals(""));
      boolean countryOK = (country != null && !country.equals(""));
      boolean variantOK = (variant != null && !variant.equals(""));
      
      if (languageOK && countryOK && variantOK) {
         rtrn = new Locale(language, country, variant);
      }
      else if (languageOK && countryOK) {
         rtrn = new Locale(language, country);
      }
      else if (languageOK) {
         rtrn = new Locale(language);
      }
      
      // Null when no language is stored, which setLocaleForContext treats as a signal to use the
      // system locale.
      return rtrn;
   }
   
   @SuppressWarnings("deprecation") // Configuration.locale is deprecated
   public static void updateLocale(Context ctxt, Locale locale, boolean save) {
      Resources res = ctxt.getResources();
      DisplayMetrics dm = res.getDisplayMetrics();
      Configuration conf = res.getConfiguration();
      // The Configuration from getConfiguration is changed in place and then pushed back with
      // updateConfiguration, so resources loaded afterwards use the new locale.
      conf.locale = locale;
      res.updateConfiguration(conf, dm);
      if (save) {
         saveLocaleToPrefs(ctxt, locale);
      }
      Log.d("Set locale to " + locale + " (saved: " + save + ")");
   }
   
   public static void setLocaleForContext(Context ctxt) {
      
      // Use the saved locale, if available, otherwise use system's (and don't save it).
      Locale locale = getLocaleFromPrefs(ctxt);

      Log.d("locale from prefs: " + locale);
      
      // A saved locale is written back on each call; the system locale is not stored, so a later
      // system language change still applies when nothing was chosen.
      boolean save = true;
      if (null == locale) {
         Configuration conf = ctxt.getResources().getConfiguration();
         locale = conf.locale;
         save = false;
         Log.d("Using system locale ONLY for this session: " + locale);
      }
      
      updateLocale(ctxt, locale, save);
   }
}

/*
 * Lists the supported languages and countries. Each is tied to a string resource for its display
 * name, plus a locale or a country code. Every lookup scans the constants in declaration order and
 * returns the first match. When nothing matches it falls back to ENGLISH or US, so callers never
 * get null.
 */
package com.rennetix.amway.am11.model;

import android.content.res.Resources;

import com.rennetix.amway.am11.R;

import java.util.Locale;

public class RegionEnums {

	public enum Language {
		ENGLISH(R.string.english, new Locale("en")), SPANISH(R.string.spanish,
				new Locale("es")), CHINESE(R.string.chinese, new Locale("zh")), FRENCH(
				R.string.french, new Locale("fr")), KOREAN(R.string.korean,
				new Locale("ko")), RUSSIAN(R.string.russian, new Locale("ru"));

		private int resId;

		private Locale locale;

		private Language(int resId, Locale locale) {
			this.resId = resId;
			this.locale = locale;
		}

		public int getResId() {
			return resId;
		}

		public Locale getLocale() {
			return locale;
		}

		public static Language getFromResId(int resId) {
			for (Language language : values()) {
				if (language.getResId() == resId) {
					return language;
				}
			}

			return ENGLISH;
		}

		/**
		 * Only the language part is compared, so a locale for any region of a language maps to
		 * that language.
		 */
		public static Language getFromLocale(Locale locale) {
			for (Language language : values()) {
				if (language.getLocale().getLanguage()
						.equals(locale.getLanguage())) {
					return language;
				}
			}

			return ENGLISH;
		}

		/**
		 * Compares against the names as loaded from res, so search must be in the same display
		 * language as those resources.
		 */
		public static Language getFromString(Resources res, String search) {
			for (Language language : values()) {
				String checkStr = res.getString(language.getResId());
				if (checkStr.equals(search)) {
					return language;
				}
			}

			return ENGLISH;
		}

	}

	public enum Country {
		US(R.string.united_states, "en"), CANADA(R.string.canada, "ca"), DR(R.string.dominican_republic, "do");

		private int resId;
		private String code;

		private Country(int resId, String code) {
			this.resId = resId;
			this.code = code;
		}

		public int getResId() {
			return resId;
		}

		public String getCode() {
			return code;
		}

		public static Country getFromResId(int resId) {
			for (Country country : values()) {
				if (country.getResId() == resId) {
					return country;
				}
			}

			return US;
		}

		/**
		 * Matches display names loaded from res, so the result depends on the resources' current
		 * language. An unknown name gives US.
		 */
		public static Country getFromString(Resources res, String search) {
			for (Country country : values()) {
				String checkStr = res.getString(country.getResId());
				if (checkStr.equals(search)) {
					return country;
				}
			}

			return US;
		}

	}
}

/*
 * Builds the 'Region' menu as two lists, one row for every Country value and one for every
 * Language value. A separator goes between neighbouring rows, none after the last. Tapping a row
 * sends the choice to the Controller and dismisses the menu. updateCountrySelection and
 * updateLanguageSelection walk the matching list and mark as selected only the row holding the
 * value given. Both need the lists that onContentSet stores, so they must run after it.
 */
package com.rennetix.amway.am11.dialog.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.RegionEnums.Country;
import com.rennetix.amway.am11.model.RegionEnums.Language;
import com.rennetix.common.android.Log;

/**
 * Represents the content of the 'Region' menu.
 */
public class MenuRegion extends MenuBase {
	
	private LinearLayout countries;
	private LinearLayout languages;
	
	@Override
	public int getContentResId() {
		return R.layout.dialog_menu_region;
	}

	@Override
	public void onContentSet(View v) {
		countries = (LinearLayout)v.findViewById(R.id.select_country_content);
		
		Country[] cValues = Country.values();
		for (int x = 0; x < cValues.length; x++) {
			Country country = cValues[x];
			countries.addView(new MenuRegionCheckableView(getContext(),country));
			
			// With three values the list holds five children: row, separator, row, separator, row.
			if (x != cValues.length - 1) {
				addSeparator(countries);
			}
		}
		
		languages = (LinearLayout)v.findViewById(R.id.select_language_content);

		Language[] lVals = Language.values();
		for (int x = 0; x < lVals.length; x++) {
			Language language = lVals[x];
			languages.addView(new MenuRegionCheckableView(getContext(),language));
			
			if (x != lVals.length - 1) {
				addSeparator(languages);
			}
		}
	}

	private void addSeparator(LinearLayout ll) {
		LayoutInflater inflator = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout separator = new LinearLayout(getContext());
		View v = inflator.inflate(R.layout.dialog_menu_separator, separator, true);
		ll.addView(v);
	}
	
	public void onSelectCountry(Country country) {
		Log.d("Set country to " + country);
		Controller.updateCountry(country, true);
		dismiss();
	}
	
	public void onSelectLanguage(Language language) {
		Log.d("Set language to " + language);
		Controller.updateLanguage(language);
		dismiss();
	}
	
	public void updateCountrySelection(Country country) {
		int childCount = countries.getChildCount();
		for (int x = 0; x < childCount; x++) {
			View child = countries.getChildAt(x);
			
			// Separators are passed over; every row is restyled, so the previously selected row is
			// cleared in the same pass.
			if (child instanceof MenuRegionCheckableView) {
				((MenuRegionCheckableView)child).selectIfMatch(country);
			}
		}		
	}
	
	public void updateLanguageSelection(Language language) {
		int childCount = languages.getChildCount();
		for (int x = 0; x < childCount; x++) {
			View child = languages.getChildAt(x);
			
			if (child instanceof MenuRegionCheckableView) {
				((MenuRegionCheckableView)child).selectIfMatch(language);
			}
		}		
	}
	
	/**
	 * A row holds either a country or a language, never both: each constructor sets one and leaves
	 * the other null. getLabelResId and onClick choose between them by testing country for null.
	 */
	private class MenuRegionCheckableView extends LinearLayout implements View.OnClickListener {

		private Country country;
		private Language language;
		
		private ImageView checked;
		private TextView label;
		
		public MenuRegionCheckableView(Context context, Country country) {
			super(context);
			this.country = country;
			init(context);
		}

		public MenuRegionCheckableView(Context context, Language language) {
			super(context);
			this.language = language;
			init(context);
		}
		
		private int getLabelResId() {
			// A language row has country null, so it takes the language's label.
			return country != null ? country.getResId() : language.getResId();
		}
		
		private void init(Context context) {
			LayoutInflater inflator = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			inflator.inflate(R.layout.dialog_menu_region_checkable, this, true);
			
			label = (TextView)findViewById(R.id.label);
			checked = (ImageView)findViewById(R.id.checked);
			
			label.setText(getLabelResId());

			setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			if (country != null) {
				onSelectCountry(country);
			} else {
				onSelectLanguage(language);
			}
		}

		/**
		 * Restyles the row rather than relying on the View's selected state: the check icon turns
		 * visible or invisible, keeping its space, and the label switches color and between bold
		 * and normal; super.setSelected is not called.
		 */
		@Override
		public void setSelected(boolean selected) {
			checked.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			label.setTextColor(
					getContext().getResources().getColor(
							selected ? R.color.dialog_menu_region_selected : R.color.dialog_menu_text_color));
			label.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
		
		/**
		 * Enum values are compared by identity; a language row has country null, so a non-null
		 * country always leaves it deselected.
		 */
		public void selectIfMatch(Country country) {
			setSelected(this.country == country);
		}

		public void selectIfMatch(Language language) {
			setSelected(this.language == language);
		}		
	}

}

/*
 * Lists saved models in the 'Open' menu; refreshModels clears the list and rebuilds it from the
 * models given, after onContentSet has stored the list. A row's label depends on the model type:
 * SYSTEM models get a localized name and a lock mark, USER models their save name and a delete
 * button. Tapping a row asks the Controller to open that model and closes the menu. The delete
 * button asks it to delete the model and leaves the menu open.
 */
package com.rennetix.amway.am11.dialog.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.common.android.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the content of the 'Open' menu.
 */
public class MenuOpen extends MenuBase {
	
	/**
	 * Keys are exact profile names of SYSTEM models; a name missing here is shown unchanged.
	 */
	private static Map<String,Integer> nameToResId;
	static {
		nameToResId = new HashMap<String, Integer>();
		nameToResId.put("Earning Fast Track $200", R.string.earning_fast_track_200);
		nameToResId.put("Earning Fast Track Plus $1000", R.string.earning_fast_track_plus_1000);
		nameToResId.put("Break leg with side volume", R.string.break_leg_with_side_volume);
		nameToResId.put("What is Q12", R.string.what_is_q12);
		nameToResId.put("Q12 with second year leg", R.string.q12_with_second_year_leg);
		nameToResId.put("What is Expansion", R.string.what_is_expansion);
		nameToResId.put("Increase your Expansion Bonus", R.string.increase_your_expansion_bonus);
		nameToResId.put("Even Diamonds need Side Volume", R.string.even_diamonds_need_side_volume);
		nameToResId.put("What is a Ruby Bonus", R.string.what_is_a_ruby_bonus);
	}
	
	private LinearLayout content;
	
	@Override
	public int getContentResId() {
		return R.layout.dialog_menu_open;
	}

	@Override
	public void onContentSet(View v) {
		content = (LinearLayout)v.findViewById(R.id.dialog_menu_open_content);
	}

	public void refreshModels(List<Model> models) {
		// Clearing first also drops old separators, so afterwards there is one row per distinct
		// model.
		content.removeAllViews();
		
		for (Model model : models) {
			addModel(model);
		}
	}
	
	private void addModel(Model model) {
		boolean found = false;
		int childCount = content.getChildCount();
		for (int x = 0; x < childCount; x++) {
			View v = content.getChildAt(x);
			// Models already shown are found by Model.equals, so a model repeated in the list
			// yields one row; separators fail the instanceof test and are passed over.
			if ( (v instanceof MenuOpenModelFileView) && ((MenuOpenModelFileView)v).model.equals(model) ) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			// Example: three distinct models give row, separator, row, separator, row, because
			// childCount includes earlier separators.
			if (childCount > 0) {
				addSeparator();
			}
			content.addView(new MenuOpenModelFileView(getContext(), model));
		}
	}

	private void addSeparator() {
		LayoutInflater inflator = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout separator = new LinearLayout(getContext());
		View v = inflator.inflate(R.layout.dialog_menu_separator, separator, true);
		content.addView(v);
	}

	private void onModelFileOpened(Model model) {
		Log.d("Open on " + model.getProfile().getName());

		Controller.triggerOpenModel(model);
				
		dismiss();
	}
	
	private void onModelFileDeleted(Model model) {
		Log.d("Delete on " + model.getProfile().getName());
		// The menu passes itself to the Controller and, unlike opening, does not dismiss itself.
		Controller.triggerDeleteModel(model, this);
	}
	
	private class MenuOpenModelFileView extends LinearLayout implements View.OnClickListener {
		
		private Model model;
		
		public MenuOpenModelFileView(Context context, Model model) {
			super(context);
			this.model = model;
			init(context);
		}

		private void init(Context context) {
			LayoutInflater inflator = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflator.inflate(R.layout.dialog_menu_open_model_file_view, this, true);
			
			TextView tv = (TextView)findViewById(R.id.model_file_name);

			switch (model.getType()) {
			case SYSTEM:
				String profileName = model.getProfile().getName();
				Integer resId = nameToResId.get(profileName);
				
				if (resId == null) {
					Log.w("Couldn't find model name '" + profileName + "'.");
					tv.setText(profileName);
				} else {
					tv.setText(resId);
				}
				
				// The lock mark's visibility is set only here; USER rows keep whatever the layout
				// gives it.
				findViewById(R.id.model_file_locked).setVisibility(View.VISIBLE);
				break;

			case USER:
				tv.setText(model.getProfile().getSaveName());
				
				findViewById(R.id.model_file_delete).setVisibility(View.VISIBLE);
				break;
			}
			
			// The delete listener is attached for both types; SYSTEM rows leave the button's
			// visibility as the layout sets it.
			findViewById(R.id.model_file_delete).setOnClickListener(this);

			// The whole row is a click target, and any click not from the delete button opens the
			// model.
			setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.model_file_delete) {
				onModelFileDeleted(model);
			} else {
				onModelFileOpened(model);
			}
		}		
	}

}

/*
 * Shows the 'New' menu with a single button; a tap on it asks the Controller to create a new
 * model.
 */
package com.rennetix.amway.am11.dialog.menu;

import android.view.View;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;

/**
 * Represents the content of the 'New' menu.
 */
public class MenuNew extends MenuBase implements View.OnClickListener {

	@Override
	public int getContentResId() {
		return R.layout.dialog_menu_new;
	}

	@Override
	public void onContentSet(View v) {
		v.findViewById(R.id.dialog_menu_new_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_menu_new_button) {
			Controller.triggerCreateNewModel();
		}
		
		// Dismissal happens for every click, whatever its id.
		dismiss();
	}

}

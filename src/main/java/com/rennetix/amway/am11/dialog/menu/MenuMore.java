/*
 * Builds the 'More' menu from the dialog_menu_more layout and hands taps on its email and save
 * entries to the Controller.
 */
package com.rennetix.amway.am11.dialog.menu;

import android.view.View;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;

/**
 * Represents the content of the 'More' menu.
 */
public class MenuMore extends MenuBase implements View.OnClickListener {

	@Override
	public int getContentResId() {
		return R.layout.dialog_menu_more;
	}

	@Override
	public void onContentSet(View v) {
		v.findViewById(R.id.dialog_menu_more_email).setOnClickListener(this);
		v.findViewById(R.id.dialog_menu_more_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Every click reaching this method dismisses the menu afterwards, including one whose id
		// matches neither entry.
		if (id == R.id.dialog_menu_more_email) {
			Controller.emailCurrentModel();
		} else if (id == R.id.dialog_menu_more_save) {
			Controller.triggerSaveCurrentModel();
		}
		
		dismiss();
	}

}

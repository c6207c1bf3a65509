package com.rennetix.amway.am11.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.common.android.widget.LATextView;
import com.rennetix.common.android.widget.PositionableDialogFragment;

public class DialogAreYouSure extends PositionableDialogFragment 
	implements View.OnClickListener {
	private LATextView body;
	private TextView cancelButton, okButton;
	/**
	 * Stays false unless OK is clicked. Closing the dialog any other way leaves it false.
	 */
	private boolean isOK = false;
	private Object data;
	
	@Override
	public int getContentResId() {
		return R.layout.dialog_are_you_sure;
	}

	@Override
	public void onContentSet(View v) {
		body = (LATextView)v.findViewById(R.id.dialog_are_you_sure_body);
		cancelButton = (TextView)v.findViewById(R.id.save_profile_cancel);
		okButton = (TextView)v.findViewById(R.id.save_profile_ok);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onDialogCreated(Dialog dialog) {
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_down_up;
	}

	/**
	 * Requires onContentSet to have run first, because body is bound there.
	 */
	public void setBodyText(int resId) {
		body.setLAText(resId);
	}
	
	public int getBodyResId() {
		return body.getLATextId();
	}
	
	/**
	 * Allows caller to store a Object to the dialog.
	 */
	public void setUserData(Object data) {
		// Held as given and returned by getUserData(), for the caller to use after the dialog
		// closes.
		this.data = data;
	}
	
	public Object getUserData() {
		return data;
	}

	/**
	 * Records whether the user clicked OK or cancel, then dismisses the dialog.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save_profile_cancel) {
			isOK = false;
		}
		else if (id == R.id.save_profile_ok) {
			isOK = true;
		}
		// Both buttons close the dialog. Only isOK tells the two apart.
		dismiss();
	}

	/**
	 * Returns true if the user clicked OK.
	 * False if the user clicked cancel or any other way to close the dialog.
	 */
	public boolean isOK() {
		return isOK;
	}
}

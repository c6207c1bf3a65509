/*
 * Shows one help text in a DialogHelpText whose look follows a DisplayType, and dismisses itself
 * when the continue button is clicked. A help resource id and a type can be set before the views
 * exist; onContentSet applies them, then applies the arguments. onViewStateRestored applies saved
 * state through the same handleBundle. Subclasses can react to each added web view by overriding
 * onNewWebViewAdded.
 */
package com.rennetix.amway.am11.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.widget.DialogHelpText;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.widget.PositionableDialogFragment;
import com.rennetix.common.android.widget.WebViewPlus;

public class DialogHelp extends PositionableDialogFragment {
	protected DialogHelpText dht;
	private DisplayType dType = DisplayType.HELP;
	/**
	 * 0 means no help text; setHelpResId records it but does not pass 0 on to the view.
	 */
	private int helpResId = 0;

	public enum DisplayType {
		HELP, NOTICE, LOGIN_ERROR
	}

	public DialogHelp() {
	};

	public DialogHelp(DisplayType dType) {
		this.dType = dType;
	}

	@Override
	public void onDialogCreated(Dialog dialog) {
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_down_up;
	}

	@Override
	public int getContentResId() {
		return R.layout.dialog_help;
	}

	@Override
	public void onContentSet(View v) {
		Log.d("DH: onContentSet");
		dht = (DialogHelpText) v.findViewById(R.id.dht);
		dht.setDisplayType(dType, getShowsDialog());
		dht.setListener(new DialogHelpText.Listener() {
			@Override
			public void onContinueClicked() {
				DialogHelp.this.dismiss();
			}

			@Override
			public void onMaxSizeEnsured() {

			}

			@Override
			public void onWebViewAdded(WebViewPlus helpText) {
				onNewWebViewAdded(helpText);
			}
		});
		setHelpResId(helpResId);
		handleBundle(getArguments());
	}

	// 2. lifecycle callbacks
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("helpResId", helpResId);
		// The type is saved as its ordinal and read back through DisplayType.values(), so
		// restoring depends on the enum keeping the same order.
		outState.putInt("dType", dType.ordinal());
	}

	@Override
	public void onViewStateRestored(Bundle inState) {
		super.onViewStateRestored(inState);
		handleBundle(inState);
	}

	// 3. data handling
	private void handleBundle(Bundle bundle) {
		if (bundle != null) {
			Log.d("bundle: " + bundle.getInt("helpResId"));
			setHelpResId(bundle.getInt("helpResId", 0));
			// Missing keys fall back to no help text and the HELP type.
			dType = DisplayType.values()[bundle.getInt("dType",
					DisplayType.HELP.ordinal())];
			if (dht != null) {
				dht.setDisplayType(dType, getShowsDialog());
			}
		}
	}

	public void setHelpResId(int resId) {
		helpResId = resId;
		if (dht != null && resId != 0) {
			Log.d("DH: setHelpResId");
			dht.setHelpResId(resId);
		}
	}

	/**
	 * These delegates need onContentSet to have run, since dht is assigned there.
	 */
	protected void setHeader(String text) {
		dht.setHeader(text);
	}

	public void setContinueButtonEnabled(boolean enabled) {
		dht.setContinueButtonEnabled(enabled);
	}

	public String wrapWithHTML(String text) {
		return dht.wrapWithHTML(text);
	}

	public WebViewPlus getHelpText() {
		return dht.getHelpText();
	}

	public void setBody(String text) {
		dht.setBody(text);
	}

	protected void onNewWebViewAdded(WebViewPlus helpText) {
	}

	public boolean wasContinueButtonClicked() {
		return dht.wasContinueButtonClicked();
	}
}

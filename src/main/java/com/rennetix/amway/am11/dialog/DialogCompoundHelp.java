/*
 * Shows up to six help texts at once in one dialog and closes when its background or any text's
 * continue button is clicked. onContentSet must run before setHelpResIds, since it fills the six
 * slots, makes this object each slot's listener and caps each slot at half the screen width.
 */
package com.rennetix.amway.am11.dialog;

import android.view.View;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.widget.DialogHelpText;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.widget.PositionableDialogFragment;
import com.rennetix.common.android.widget.WebViewPlus;

/**
 * Pretty generic dialog help (WebView with a Close button) for 
 * multiple help texts on the same dialog.
 */
public class DialogCompoundHelp extends PositionableDialogFragment 
		implements View.OnClickListener, DialogHelpText.Listener {
	private DialogHelpText[] dhts;
	
	// 1. fragment construction, views
	@Override
	public int getContentResId() {
		return R.layout.dialog_compound_help;
	}
	
	@Override
	public void onContentSet(View v) {
		dhts = new DialogHelpText[6];
		dhts[0] = (DialogHelpText) v.findViewById(R.id.dht0);
		dhts[1] = (DialogHelpText) v.findViewById(R.id.dht1);
		dhts[2] = (DialogHelpText) v.findViewById(R.id.dht2);
		dhts[3] = (DialogHelpText) v.findViewById(R.id.dht3);
		dhts[4] = (DialogHelpText) v.findViewById(R.id.dht4);
		dhts[5] = (DialogHelpText) v.findViewById(R.id.dht5);
		
		int[] sDims = DisplayUtils.getScreenDimensions(getActivity());
		// Half the first screen dimension is used, for example 1080 gives 540 for each text.
		int width = sDims[0] / 2;
		for (int x = 0; x < dhts.length; x++) {
			dhts[x].setListener(this);
			dhts[x].setDisplayType(DialogHelp.DisplayType.HELP, getShowsDialog());
			dhts[x].setMaxWidth(width);
		}
		
		v.findViewById(R.id.dialog_help_bkg).setOnClickListener(this);
	}
	
	// 3. data handling
	public void setHelpResIds(int[] resIds) {
		// All slots are hidden first, then the first resIds.length slots are filled and shown; ids
		// past the sixth are ignored, and null leaves every slot hidden.
		for (DialogHelpText dht : dhts) {
			dht.setVisibility(View.INVISIBLE);
		}
		if (resIds != null) {
			for (int x = 0; x < dhts.length; x++) {
				if (resIds.length > x) {
					Log.d("set");
					dhts[x].setHelpResId(resIds[x]);
					dhts[x].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	// 4. button handlers
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_help_bkg) {
			dismiss();
		}
	}

	@Override
	public void onContinueClicked() {
		dismiss();
	}

	@Override
	public void onWebViewAdded(WebViewPlus helpText) {
		
	}

	@Override
	public void onMaxSizeEnsured() {
		
	}
}

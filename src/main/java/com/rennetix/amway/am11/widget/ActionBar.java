/*
 * Inflates the action bar layout and collects its buttons into one array, so that enabling, click
 * handling and hit testing reach all of them at once. The profile button is optional and is
 * included only when the inflated layout contains it.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.common.android.Log;

public class ActionBar extends LinearLayout {

	private ActionBarButton[] buttons;

	public ActionBar(Context context) {
		super(context);
		init(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_action_bar, this, true);
		ActionBarButton profileBtn = (ActionBarButton) findViewById(R.id.action_bar_profile);
		// Size depends on the layout: 6 with a profile button, 5 without. The other five ids must
		// be present, or the loops below hit null.
		buttons = new ActionBarButton[ profileBtn != null ? 6 : 5 ];
		buttons[0] = (ActionBarButton) findViewById(R.id.action_bar_more);
		buttons[1] = (ActionBarButton) findViewById(R.id.action_bar_open);
		buttons[2] = (ActionBarButton) findViewById(R.id.action_bar_region);
		buttons[3] = (ActionBarButton) findViewById(R.id.action_bar_new);
		buttons[4] = (ActionBarButton) findViewById(R.id.action_bar_notes);
		if (profileBtn != null) {
			Log.d("Including profile button");
			buttons[5] = profileBtn;			
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		for (int x=0; x<buttons.length; x++) {
			buttons[x].setEnabled(enabled);
		}
		
		// A cover view is shown over the bar while it is disabled, and the layout must contain
		// R.id.cover.
		findViewById(R.id.cover).setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	public void setButtonOnClickListener(OnClickListener listener) {
		for (int x=0; x<buttons.length; x++) {
			buttons[x].setButtonOnClickListener(listener);
		}
	}
	
	public View getButtonAtPoint(int posX, int posY) {
		Rect rect = new Rect();
		for (int x=0; x<buttons.length; x++) {
			// getHitRect gives bounds in the parent's coordinates, so posX and posY must be in
			// that space. The first button containing the point is returned, and null means none.
			buttons[x].getHitRect(rect);
			if (rect.contains(posX, posY)) {
				return buttons[x];
			}
		}
		
		return null;
	}
	
}

/*
 * Builds a header bar with a title, a subtitle and a left and right button. Each button's
 * background, text and width are set from a ButtonStyle. Taps on a visible button container are
 * passed to the Controller with a flag for which side was tapped. Both buttons start invisible
 * until a caller sets a style.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.LATextView;

public class NavigationPanel extends LinearLayout implements View.OnClickListener {

	private LATextView leftButton, rightButton, header, subHeader ;
	private LinearLayout leftContainer, rightContainer ;

	/**
	 * TEXT_LEFT_ARROW, TEXT_RECTANGLE, IMAGE_LEFT_ARROW and IMAGE_PLUS each set a background and
	 * text. TEXT clears the background and sets text. INVISIBLE only hides the button.
	 */
	public enum ButtonStyle {
		TEXT, TEXT_LEFT_ARROW, TEXT_RECTANGLE, IMAGE_LEFT_ARROW, IMAGE_PLUS, INVISIBLE
	}
	public NavigationPanel(Context context) {
		super(context);
		init(context, null);
	}

	public NavigationPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// inflate the layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_navigationpanel, this, true);

		leftButton = (LATextView)findViewById(R.id.navigationpanel_button_left);
		rightButton = (LATextView)findViewById(R.id.navigationpanel_button_right);
		header = (LATextView)findViewById(R.id.navigationpanel_header);
		subHeader = (LATextView)findViewById(R.id.navigationpanel_subheader);

		leftContainer = (LinearLayout)findViewById(R.id.navigationpanel_container_left);
		rightContainer = (LinearLayout)findViewById(R.id.navigationpanel_container_right);

		// Clicks are taken on the containers, which is why onClick checks the container ids and
		// not the button ids.
		leftContainer.setOnClickListener(this);
		rightContainer.setOnClickListener(this);

		// Both sides start hidden; passing 0 as text is fine because INVISIBLE leaves the text
		// alone.
		setButton(true, ButtonStyle.INVISIBLE, 0);
		setButton(false, ButtonStyle.INVISIBLE, 0);
	}


	public void setButton(boolean modifyLeftButton, ButtonStyle style, int textResId) {
		LATextView btn = modifyLeftButton ? leftButton : rightButton;
		LinearLayout container = modifyLeftButton ? leftContainer : rightContainer;
		// Each side has its own border view, shown and hidden together with its container.
		View border = modifyLeftButton ? findViewById(R.id.navigationpanel_border_left) : findViewById(R.id.navigationpanel_border_right);

		// INVISIBLE has no case, so the background and text from the previous style stay; only
		// visibility changes below.
		switch(style) {
		case TEXT:
			btn.setBackgroundDrawable(null);
			btn.setLAText(textResId);
			break;
		case TEXT_LEFT_ARROW:
			btn.setBackgroundResource(R.drawable.header_dark_arrow_button_static);
			btn.setLAText(textResId);
			break;
		case TEXT_RECTANGLE:
			btn.setBackgroundResource(R.drawable.header_light_button_protruding_static);
			btn.setLAText(textResId);
			break;
		case IMAGE_LEFT_ARROW:
			btn.setBackgroundResource(R.drawable.header_white_arrow_button_static);
			btn.setLAText(0);
			break;
		case IMAGE_PLUS:
			btn.setBackgroundResource(R.drawable.toolbar_button_icon_plus);
			btn.setLAText(0);
		}


		container.setVisibility(style == ButtonStyle.INVISIBLE ? View.INVISIBLE : View.VISIBLE);
		border.setVisibility(style == ButtonStyle.INVISIBLE ? View.INVISIBLE : View.VISIBLE);

		// now we need to adjust the bounds since the bounds change depending on what the style is
		adjustBounds(btn, style == ButtonStyle.IMAGE_PLUS);

	}

	/**
	 * Only IMAGE_PLUS makes the button square, with its width set to the panel's container height
	 * dimension. Every other style wraps its content. The height is never changed.
	 */
	private void adjustBounds(View v, boolean square) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if ( square ) {
			lp.width = (int)this.getContext().getResources().getDimension(R.dimen.navigationpanel_container_height);
		} else {
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		v.setLayoutParams(lp);
	}
	public void setHeader(int headerResId) {
		header.setLAText(headerResId);
	}

	public void setHeader(String header) {
		this.header.setText(header);
	}

	public void setSubheader(int subheaderResId) {
		subHeader.setLAText(subheaderResId);
	}

	public void setSubheader(String text) {
		subHeader.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Only a VISIBLE container passes the tap on; true means the left button and false the
		// right.
		if ( v.getVisibility() == View.VISIBLE ) {
			int id = v.getId();
			if ( id == R.id.navigationpanel_container_left ) {
				Controller.onNavigationPanelButtonClick(true);
			} else if ( id == R.id.navigationpanel_container_right ) {
				Controller.onNavigationPanelButtonClick(false);
			}
		}
	}

	/**
	 * Unlike the other widgets this can switch back: false brings back the dark background.
	 */
	public void setPotentialMode(boolean potentialMode) {
		WidgetUtils.setBackgroundPreservePadding(findViewById(R.id.navigationpanel_root),
				potentialMode ? R.drawable.header_light_blue_background : R.drawable.header_dark_blue_background);
	}


}

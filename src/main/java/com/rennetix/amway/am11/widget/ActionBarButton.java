/*
 * A single action bar button that inflates its icon and label layout and fills them from XML
 * attributes. It keeps its click listener apart from the view, so disabling detaches the listener
 * and enabling reattaches it. This works whatever order setEnabled and setButtonOnClickListener
 * are called in.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.common.android.widget.LATextView;

public class ActionBarButton extends RelativeLayout {
	
	private boolean enabled = true;
	
	private OnClickListener listener = null;
	
	public ActionBarButton(Context context) {
		super(context);
		init(context, null);
	}

	public ActionBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_action_bar_button, this, true);
		ImageView icon = (ImageView) findViewById(R.id.action_bar_button_image);
		LATextView label = (LATextView) findViewById(R.id.action_bar_button_label);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ActionBarButton);
		// Index 0 of the ActionBarButton styleable is the icon resource. Without it the layout's
		// image is left as is.
		if (typedArray.hasValue(0)) {
			icon.setImageResource(typedArray.getResourceId(0, 0));
		}
		typedArray.recycle();

		// Index 0 of the Common styleable holds the label's text resource.
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.Common);
		if (typedArray.hasValue(0)) {
			label.setLAText(typedArray.getResourceId(0, 0));
		}
		typedArray.recycle();
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		setListenerIfEnabled();
	}
	
	/**
	 * The stored listener is kept while disabled, so enabling again restores it without the caller
	 * setting it again.
	 */
	private void setListenerIfEnabled() {
		if (enabled) {
			setOnClickListener(listener);
		} else {
			setOnClickListener(null);
		}
	}
	
	public void setButtonOnClickListener(OnClickListener listener) {
		this.listener = listener;
		setListenerIfEnabled();
	}

}

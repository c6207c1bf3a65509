/*
 * Shows an on/off switch built from an inflated layout: a background image, a slider image and two
 * labels, of which only the one matching the state is visible. A click flips the state through
 * toggle, which swaps the images and labels and then tells the registered listener. Widths are set
 * on each size change and once on the first global layout: the slider takes its bitmap width plus
 * padding, and each label gets the rest.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.common.android.util.DisplayUtils;

public class ToggleSwitch extends RelativeLayout implements View.OnClickListener {
	
	private OnToggleListener onToggleListener;
	private int sliderDims[];

	private ImageView bkg;
	private ImageView slider;
	private TextView onText;
	private TextView offText;
	/**
	 * Lets only the first click listener stick, and init sets that listener to this view itself.
	 */
	private boolean setOnClick = false;
	
	/**
	 * Starts true so the setOn(false) call at the end of init runs toggle and draws the off images
	 * and label.
	 */
	private boolean state = true;
	
	public ToggleSwitch(Context context) {	
		super(context);
		init(context, null);
	}	
	
	public ToggleSwitch(Context context, AttributeSet attrs) {	
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {			
		// inflate and init
		LayoutInflater li =
	        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   	   
		li.inflate(R.layout.widget_toggleswitch, this, true);
		setOnClickListener(this);
		
		// set views for access
		bkg = (ImageView)findViewById(R.id.toggleswitch_bkg);
		slider = (ImageView)findViewById(R.id.toggleswitch_slider);
		onText = (TextView)findViewById(R.id.toggleswitch_txt_on);
		offText = (TextView)findViewById(R.id.toggleswitch_txt_off);
		
		// listen for sizing & set bkg / text sizes
		final ImageView finalSV = slider; // necessary to use slider in anon fnc below
		ViewTreeObserver vto = slider.getViewTreeObserver(); 
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() { 		    	
		    	setSizes();
		        ViewTreeObserver obs = finalSV.getViewTreeObserver(); 
		        // Removed after one run so the first layout sizes the views once; later size
		        // changes go through onSizeChanged.
		        obs.removeGlobalOnLayoutListener(this); 
		    }		    	
		});		
		this.setOn(false);		
	}
	
	public void setOnToggleListener(OnToggleListener l) {
		this.onToggleListener = l;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.setSizes();
	}
	
	private void setWidth(View v, int width) {
		LayoutParams lp = (LayoutParams)v.getLayoutParams();
		lp.width = width;
		v.setLayoutParams(lp);
	}
	
	private void setSizes() {
		// set slider size
		if(sliderDims == null) sliderDims = DisplayUtils.getBitmapBounds(getContext(), R.drawable.toggleswitch_slider_off);
		
		int w = this.getWidth();
		
		int sW = sliderDims[0];
		
		// Skipped until the view has a width; for example, width 200, bitmap width 60 and padding
		// 5 on each side give a 70-pixel slider and 130-pixel labels.
		if(w != 0 && sW != 0) {
			sW += slider.getPaddingLeft() + slider.getPaddingRight();
			int setTo = w - sW;			
			setWidth(slider, sW);
			setWidth(onText, setTo);
			setWidth(offText, setTo);			
		}		
	}
	
	public void toggle() {
		state = !state;
		
		// set the image src
		bkg.setImageDrawable(null);
		bkg.setImageResource(state ? R.drawable.toggleswitch_bkg_on : R.drawable.toggleswitch_bkg_off);
		slider.setImageDrawable(null);
		slider.setImageResource(state ? R.drawable.toggleswitch_slider_on : R.drawable.toggleswitch_slider_off);
	
		// set text
		onText.setVisibility(state ? VISIBLE : GONE);
		offText.setVisibility(!state ? VISIBLE : GONE);
		
		// fire listener
		if(onToggleListener != null) onToggleListener.onToggle(this, state);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Any later call, including one from outside code, is ignored, so clicks always reach
		// onClick.
		if(!setOnClick) {
			super.setOnClickListener(l);
			setOnClick = true;
		}		
	}
	
	public boolean isOn() {
		return state;
	}
	
	public void setOn(boolean on) {
		// Does nothing when the switch is already in the requested state, so the listener fires
		// only on a real change.
		if(on != state) toggle();
	}
	
	@Override
	public void onClick(View v) {		
		toggle();
	}
	
	public interface OnToggleListener {
		public void onToggle(View view, boolean on);
	}
}

/*
 * Behaves as a plain RelativeLayout that times its own layout, measure and draw passes and logs
 * each duration in milliseconds.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rennetix.common.android.Log;

public class RootView extends RelativeLayout {

	public RootView(Context context) {
		super(context);
	}
	
	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onLayout (boolean changed, int l, int t, int r, int b) {
		// Wall-clock time taken around the super call, so the figure covers every child handled in
		// this pass; the log uses the runtime class name, so subclasses report under their own
		// name.
		long s = System.currentTimeMillis();		
		super.onLayout(changed, l, t, r, b);
		Log.d(getClass().getSimpleName() + ": onLayout (" + changed + ") took " + (System.currentTimeMillis() - s) + " ms");
	}
	
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		long s = System.currentTimeMillis();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		Log.d(getClass().getSimpleName() + ": onMeasure took " + (System.currentTimeMillis() - s) + " ms");
	}
	
	@Override
	public void draw(Canvas canvas) {
		long s = System.currentTimeMillis();
		super.draw(canvas);
		Log.d(getClass().getSimpleName() + ": draw took " + (System.currentTimeMillis() - s) + " ms");
	}

}

/*
 * Static helpers for views: detecting the main thread, measuring a TextView's text width, hiding
 * the soft keyboard, swapping backgrounds and tiling bitmap backgrounds. calculateOnMeasure shares
 * a LinearLayout's main axis among its visible children by percentages, measures each child and
 * returns a width and height for the layout. The helpers keep no state.
 */
package com.rennetix.common.android.util;

import android.content.Context;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.common.android.Log;

public class WidgetUtils {
	public interface LAWidgetListener {
		public void onLAWidgetSizeChanged(int w, int h, int oldw, int oldh);
		public void onLAWidgetTextSizeShrunk();
	}
	
	public static boolean isOnUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
	
	public static float measureText(TextView tv) {
		return tv.getPaint().measureText(tv.getText().toString());
	}
	
	/**
	 * Logs a warning instead of acting when either argument is null.
	 */
	public static void hideKeyboard(Context context, IBinder windowToken) {
		if( context != null && windowToken != null ) {
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(windowToken, 0);
		} else {
			Log.w("Cannot hide keyboard; null context or token.");
		}
	}
	
	/**
	 * Setting a background can replace the padding with the drawable's own, so the four values are
	 * saved first and restored after.
	 */
	public static void setBackgroundPreservePadding(View v, int resId) {
		int[] padding = new int[]{v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()};
		v.setBackgroundResource(resId);
		v.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
	
	public static void setBackgroundPreservePadding(View v, Drawable drawable) {
		int[] padding = new int[]{v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()};
		v.setBackgroundDrawable(drawable);
		v.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
	
	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if( bg != null ) {
			if( bg instanceof BitmapDrawable ) {
				BitmapDrawable bmp = (BitmapDrawable)bg;
				// mutate gives this drawable its own state, so the tile mode does not leak to
				// other drawables from the same resource; non-bitmap backgrounds are left alone.
				bmp.mutate();
				bmp.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			}
		}
	}
	
	/**
	 * The space shared out comes from the layout's current measured size, not the specs, so it
	 * must already be set. GONE children get no share and use no percent entry.
	 */
	public static int[] calculateOnMeasure(LinearLayout ll, int[] widthPercents, int widthMeasureSpec, int heightMeasureSpec) {
		boolean horizontal = (ll.getOrientation() == LinearLayout.HORIZONTAL);
		//Find out how many children are visible, as well as their margins
		int visibleChildCount = 0;
		int childHMargins = 0, childVMargins = 0;
		for( int x = 0; x < ll.getChildCount(); x++ ) {
			View child = ll.getChildAt(x);
			if( child.getVisibility() == View.GONE ) {
				continue;
			}
			visibleChildCount++;
			
			LayoutParams lp = child.getLayoutParams();
			if( lp instanceof MarginLayoutParams ) {
				MarginLayoutParams mLP = (MarginLayoutParams)lp;
				childHMargins += (mLP.rightMargin + mLP.leftMargin);
				childVMargins += (mLP.topMargin + mLP.bottomMargin);
			}
		}
		//Calculate the width (or height) percents for each child
		boolean createEqualWidths = false;
		if( widthPercents == null ) {
			createEqualWidths = true;
		} else if( widthPercents.length != visibleChildCount ) {
			Log.w("Percents do not match visibleChildCount: using equal widths.");
			createEqualWidths = true;
		} else {
			double total = 100;
			for( int x = 0; x < widthPercents.length; x++ ) {
				total -= widthPercents[x];
			}
			// A sum other than 100 is corrected in the caller's array through its last entry: {30,
			// 30} becomes {30, 70}.
			if( total != 0 ) {
				Log.w("Percents do not add up to 100; adjusting last view width.");
				int i = widthPercents.length - 1;
				widthPercents[i] += total;
			}
		}
		if( createEqualWidths ) {
			widthPercents = new int[visibleChildCount];
			// Integer division leaves a remainder: three children get 33 each.
			int percent = (int)(100d / visibleChildCount);
			for( int x = 0; x < visibleChildCount; x++ ) {
				widthPercents[x] = percent;
			}
		}
		
		//Now find out our dimensions
		int mWidth = MeasureSpec.getSize(widthMeasureSpec);
		int mWMode = MeasureSpec.getMode(widthMeasureSpec);
		int mHeight = MeasureSpec.getSize(heightMeasureSpec);
		int mHMode = MeasureSpec.getMode(heightMeasureSpec);
		
		//Calculate the total horizontal and vertical padding around our view
		int hPadding = ll.getPaddingLeft() + ll.getPaddingRight();
		int vPadding = ll.getPaddingTop() + ll.getPaddingBottom();
		int availableSpace;
		if( horizontal ) {
			availableSpace = ll.getMeasuredWidth() - childHMargins - hPadding;
		} else {
			availableSpace = ll.getMeasuredHeight() - childVMargins - vPadding;
		}
		int maxChildWidth = 0, maxChildHeight = 0;
		int visibleChildrenToProcess = visibleChildCount;
		int remainingSpace = availableSpace;
		for( int x = 0, widthPercentsIdx = 0; x < ll.getChildCount(); x++ ) {
			View child = ll.getChildAt(x);
			if( child.getVisibility() == View.GONE ) {
				continue;
			}
			int dynamicAmount;
			// The last visible child takes the leftover space instead of its percent, absorbing
			// rounding: 301 px at 33/33/33 gives 99, 99 and 103.
			if( visibleChildrenToProcess == 1 ) {
				dynamicAmount = remainingSpace;
			} else {
				double percent = widthPercents[widthPercentsIdx++] / 100d;
				dynamicAmount = (int)(availableSpace * percent);
			}
			int wMS, hMS;
			if( horizontal ) {
				wMS = MeasureSpec.makeMeasureSpec(dynamicAmount, MeasureSpec.EXACTLY);
				// The cross axis keeps the parent's mode; UNSPECIFIED gets size 0, otherwise the
				// parent size less padding and the summed cross margins of all visible children.
				hMS = MeasureSpec.makeMeasureSpec((mHMode == MeasureSpec.UNSPECIFIED) ? 0 : mHeight - vPadding - childVMargins, mHMode);
			} else {
				wMS = MeasureSpec.makeMeasureSpec((mWMode == MeasureSpec.UNSPECIFIED) ? 0 : mWidth - hPadding - childHMargins, mWMode);
				hMS = MeasureSpec.makeMeasureSpec(dynamicAmount, MeasureSpec.EXACTLY);
			}
			child.measure(wMS, hMS);
			
			//Make note of different sizes.
			maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
			
			remainingSpace -= dynamicAmount;
			visibleChildrenToProcess--;
		}
		
		//Now we have the max child width and max child height for
		// use in determining the width and height of our view.
		int newMWidth, newMHeight;
		// The main axis always keeps the spec size; the cross axis keeps it only under EXACTLY,
		// else it shrinks to the largest child plus padding. The result is {width, height}.
		if( mWMode != MeasureSpec.EXACTLY && !horizontal ) {
			newMWidth = maxChildWidth + hPadding;
		} else {
			newMWidth = mWidth;
		}
		if( mHMode != MeasureSpec.EXACTLY && horizontal ) {
			newMHeight = maxChildHeight + vPadding;
		} else {
			newMHeight = mHeight;
		}
		return new int[]{newMWidth, newMHeight};
	}
}

/*
 * Draws a horizontal bar split into coloured segments, one per bonus, each sized in proportion to
 * the final array element, which acts as the total, with overlay images on both ends. Each redraw
 * goes through update, which clears the children, lays out the segments and re-adds the overlays.
 * When the view has no width yet, the bonuses wait in deferredBonuses until onSizeChanged posts a
 * fresh update. A total of zero or less shows one tiled empty image instead of segments.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

public class ResultsBar extends RelativeLayout {
	
	private static final int BAR_EMPTY_IMAGE = R.drawable.results_bar_empty_tiled;
	private static final int BAR_OVERLAY_LEFT = R.drawable.results_bar_overlay_left;
	private static final int BAR_OVERLAY_RIGHT = R.drawable.results_bar_overlay_right;
	/**
	 * Segment colours by position: bonus x uses entry x, so the first segment always takes the
	 * first colour listed.
	 */
	private static final int BAR_IMAGES[] = {
		R.drawable.results_bar_darkblue, 
		R.drawable.results_bar_pink,
		R.drawable.results_bar_green,
		R.drawable.results_bar_blue, 
		R.drawable.results_bar_chartreuse,
		R.drawable.results_bar_purple, 
		R.drawable.results_bar_orange,
		R.drawable.results_bar_yellow};
	
	private boolean isPotential = false;
	/**
	 * Holds the last bonuses passed to update, or set while the width was zero; non-null means
	 * onSizeChanged will redraw from it.
	 */
	private PreciseNumber[] deferredBonuses = null;
	
	
	public ResultsBar(Context context) {
		super(context);
		init(context, null);
	}

	public ResultsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {				
		// A single zero entry counts as a zero total, so a new bar shows the empty image until
		// real bonuses arrive.
		addColorBars(new PreciseNumber[] { PreciseNumberFactory.zero() });
		addOverlay();
	}
	
	public void setPotentialMode() {
		isPotential = true; 
	}
	
	private ImageView mkImageView(int imgResId, int width, boolean alignParentLeft, boolean alignParentRight, int rightOfResId) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(imgResId);		
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		if(alignParentLeft) lp.addRule(ALIGN_PARENT_LEFT);
		if(alignParentRight) lp.addRule(ALIGN_PARENT_RIGHT);
		// Zero means no left neighbour, which is why segment ids start at 1.
		if(rightOfResId != 0) lp.addRule(RIGHT_OF, rightOfResId);
		iv.setLayoutParams(lp);
		return iv;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		if(deferredBonuses != null) {
			// post the update so it runs once the new size is in place
				post(new Runnable() {
					@Override
					public void run() {
						update(deferredBonuses);						
					}
				});
		}
	}

	public void setBusinessModel(BusinessModel model) {
		PreciseNumber mBonuses[] = model.getMonthlyBonuses(); 
		update(mBonuses);		
	}
	
	private void update(PreciseNumber mBonuses[]) {
		// A later resize replays the latest bonuses, never older ones.
		deferredBonuses = mBonuses;
		removeViews();
		addColorBars(mBonuses);
		addOverlay();
	}
	
	private void addColorBars(PreciseNumber mBonuses[]) {
		// The last element is the total and the rest are the parts, so the array must hold at
		// least one element.
		PreciseNumber monthlyTotal = mBonuses[mBonuses.length - 1];
		if(monthlyTotal.compareTo(PreciseNumberFactory.zero()) <= 0) { 
			// 1 repeating bar for empty
			addView(mkImageView(BAR_EMPTY_IMAGE, LayoutParams.FILL_PARENT, true, true, 0));
		} else {
			int width = getWidth();
			if(width == 0) {
				// size not set yet, defer
				deferredBonuses = mBonuses;									
			} else {
				// normal
				int widths[] = new int[mBonuses.length - 1];
				
				// calculate 
				int total = 0;
				int x;
				for(x=0; x<mBonuses.length - 1; x++) {					
					// Each share is truncated: with width 100 and bonuses {1,1,1,3}, each part
					// gets 33 for a sum of 99, and the loop below adds the missing 1 to the third
					// part, giving 34.
					widths[x] = (int)(width * mBonuses[x].divide(monthlyTotal).asDouble());		
					total += widths[x];
				}
				
				// give the leftover width to the last non-empty bar
				if(total < width) {
					for(x=widths.length - 1; x>=0; x--) {
						if(widths[x] != 0) {
							widths[x] += (width - total);
							break;
						}
					}
				}
							
				// add views
				ImageView lastView = null;
				for(x=0; x<widths.length; x++) {
					if(widths[x] > 0) {
						// Zero-width segments are skipped; the first drawn segment aligns to the
						// parent's left and each later one sits right of the previous drawn view.
						lastView = mkImageView(BAR_IMAGES[x], widths[x], lastView == null, false, lastView == null ? 0 : lastView.getId());						
						lastView.setId(x + 1);
						addView(lastView);
					}
				}
								
				// end at right
				if(lastView != null) {					
					LayoutParams lp = (LayoutParams) lastView.getLayoutParams();
					// Aligning the last segment to the right as well stretches it to the bar's
					// edge.
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lastView.setLayoutParams(lp);
				}				
			}
		}
	}
	
	private void addOverlay() {
		// left and right overlays
		addView(mkImageView(BAR_OVERLAY_LEFT, LayoutParams.WRAP_CONTENT, true, false, 0));
		// Added after the segments so the overlays draw on top of them.
		addView(mkImageView(BAR_OVERLAY_RIGHT, LayoutParams.WRAP_CONTENT, false, true, 0));
	}
	
	private void removeViews() {
		// release image resources before removing the views
		for(int x=0; x<getChildCount(); x++) {
			View v = getChildAt(x);
			if(v instanceof ImageView) {
				((ImageView)v).setImageDrawable(null);
			}
		}
		removeAllViews();
	}
	
}

package com.rennetix.amway.am11.dialog.menu;

import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rennetix.amway.am11.AmwayBusinessModeler;
import com.rennetix.amway.am11.R;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.widget.PositionableDialogFragment;

/**
 * Common base class for all main menu dialogs.
 */
public abstract class MenuBase extends PositionableDialogFragment {

	/**
	 * Arrow target saved while the dialog has no size yet. It is replayed from onDialogSizeChanged
	 * and is never cleared, so every later size change aims the arrow at the same point again.
	 */
	private int[] deferredArrowPos;
	
	@Override
	public void onDialogCreated(Dialog dialog) {
		// Clearing FLAG_DIM_BEHIND keeps the screen behind the menu undimmed.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().getAttributes().windowAnimations = R.style.menu_animation;
	}
	
	/**
	 * Sets the width of the menu.
	 * 
	 * @param width		New MenuBase width.
	 */
	public void setBackgroundWidth(int width) {
		View bkg = findViewById(R.id.menu_bkg);
		ViewGroup.LayoutParams lp = bkg.getLayoutParams();
		
		lp.width = width;
		bkg.setLayoutParams(lp);
	}
	
	/**
	 * Adjusts the menu arrow so it points at the X and Y position
	 * provided.  If the dialog has no size yet, the position is kept
	 * and applied once the size is known.
	 * 
	 * @param x		X position of the menu item pressed.
	 * @param y		Y position of the menu item pressed.
	 */
	public void adjustArrowPosition(int x, int y) {
		// The arrow needs both dimensions to place itself. If either is zero, the point is stored
		// and applied on the next size change.
		if (dims[0] <= 0 || dims[1] <= 0) {
			deferredArrowPos = new int[]{x,y};
		} else {
			View bkg = findViewById(R.id.menu_bkg);
			LayerDrawable menuBkg = (LayerDrawable)bkg.getBackground();
			int idx = -1;
			for (int i = 0; i < menuBkg.getNumberOfLayers(); i++) {
				if (menuBkg.getId(i) == R.id.dialog_menu_arrow) {
					idx = i;
					break;
				}
			}

			if (idx < 0) {
				Log.w("Couldn't find arrow layer.");
			} else {
				// The arrow bitmap width is scaled for density so it matches on-screen pixels. The
				// arrow layer is then inset from the right so it ends at x plus that width. For
				// example, dims[0]=400, x=100 and arrowWidth=20 give x=120 and a right inset of
				// 280.
				int arrowWidth = DisplayUtils.getBitmapBounds(getActivity(), R.drawable.menu_bkg_arrow)[0];
				arrowWidth = DisplayUtils.scaleForDensity(arrowWidth);
				x += arrowWidth;
				
				Log.d("offsetX = " + (x-arrowWidth) + " + " + arrowWidth + " == " + x);
				menuBkg.setLayerInset(idx, 0, 0, dims[0] - x, 0);
				setArrowPosition(Edge.BOTTOM, x - dims[0]);
				pointAt(x,y);
			}
		}
		
	}
	
	@Override
	public void onDialogSizeChanged(int w, int h, int oldw, int oldh) {
		super.onDialogSizeChanged(w, h, oldw, oldh);

		// This runs only on a real size change with some positive dimension. If just one dimension
		// is positive, adjustArrowPosition stores the point again.
		if ((oldw != w || oldh != h) && (w > 0 || h > 0)) {
			// If our size has changed we should adjust...
			if (deferredArrowPos != null) {
				adjustArrowPosition(deferredArrowPos[0],deferredArrowPos[1]);
			}
		}
	}
	
	@Override
	public boolean dialogOnTouchEvent(MotionEvent event) {
		// The cast requires the hosting activity to be AmwayBusinessModeler. A tap that opens no
		// other menu dismisses this one, and the event is always consumed.
		boolean rtrn = ((AmwayBusinessModeler)getActivity()).openMenuOnTapFromDialog(this, event);
		
		if (!rtrn) {
			dismiss();
			rtrn = true;
		}
		
		return rtrn;
	}
	
}

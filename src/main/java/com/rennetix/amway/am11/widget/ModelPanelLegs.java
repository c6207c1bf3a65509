/*
 * Lays out a product-mix table of seven rows and a list of leg views side by side inside a
 * horizontal scroller, and slides the scroller to show one or the other. finalSetup sizes both
 * panels from half the screen width, then posts the first slide. setBusinessModel rebuilds the leg
 * views from the model's sorted legs and fills the group PV, BV, bonus level, potential profit and
 * each product's retail earnings. The product-mix button switches panels, but leaving the mix
 * table requires validatePMix to find a total spend of exactly 100. onMeasure sizes the table's
 * header columns from static percentages worked out once from integer weights.
 */
package com.rennetix.amway.am11.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.IBO;
import com.rennetix.amway.am11.model.Leg;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.model.Product;
import com.rennetix.amway.am11.model.ProductMix;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.util.StringUtils;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.LATextView;
import com.rennetix.common.math.PreciseNumber;

import java.util.ArrayList;
import java.util.List;

public class ModelPanelLegs extends RelativeLayout implements View.OnClickListener {

	private LATextView productMixButton, addLegButton, separator;
	private LinearLayout legsContainer;
	
	private TextView pMixGroupPV, pMixGroupBV, pMixGroupBonusLevel, pMixGroupPotentialProfit;
	
	private ValueLabel chargeRetailProfit;
	
	/**
	 * Records which panel the toggle believes is showing. toggleShowProductMixPanel flips it after
	 * starting the scroll, and the touch listener reads it to choose a vertical ScrollView.
	 */
	private boolean pMixPanelOpen = false;
	private boolean isPotentialMode = false;
	
	private ModelPanelLegsProductMixRow[] pMixRows;

    /**
     * The scroll x that brings the legs panel into view, also used as the product-mix panel's
     * width; it is set only in finalSetup, and only when the button has a left compound drawable.
     */
    private int offset = -1;
    
    /**
     * -1 means this button has not reported a shrink yet; makeTextSizesConsistent waits until both
     * values are non-negative.
     */
    private float pMixButtonTextSize = -1;
    private float addLegButtonTextSize = -1;

    /**
     * Static, so every instance uses the same widths.
     */
    public static int[] percentWidths;

	public ModelPanelLegs(Context context) {
		super(context);
		init(context,null);
	}

	public ModelPanelLegs(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		long start = System.currentTimeMillis();
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.widget_model_panel_legs,this,true);
		
		productMixButton = (LATextView)findViewById(R.id.product_mix_button);
		productMixButton.setOnClickListener(this);
		productMixButton.setLAWidgetListener(new LAListener(R.id.product_mix_button));
		
		legsContainer = (LinearLayout)findViewById(R.id.legs_container);
		
		addLegButton = (LATextView)findViewById(R.id.add_leg_button);
		addLegButton.setOnClickListener(this);
		addLegButton.setLAWidgetListener(new LAListener(R.id.add_leg_button));
		
		final ScrollView pMixSV = (ScrollView)findViewById(R.id.pmix_sv);
		
		final ScrollView legsSV = (ScrollView)findViewById(R.id.legs_container_sv);
		HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.legs_hscroll);
		// Sends each touch on the horizontal scroller to the vertical ScrollView of the panel in
		// view and returns its result, so vertical drags scroll that panel's content.
		hsv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pMixPanelOpen) {
					return pMixSV.onTouchEvent(event);
				} else {
					return legsSV.onTouchEvent(event);
				}
			}
		});
		
		pMixRows = new ModelPanelLegsProductMixRow[] {
				  (ModelPanelLegsProductMixRow)findViewById(R.id.model_panel_legs_product_mix_1)
				, (ModelPanelLegsProductMixRow)findViewById(R.id.model_panel_legs_product_mix_2)
				, (ModelPanelLegsProductMixRow)findViewById(R.id.model_panel_legs_product_mix_3)
				, (ModelPanelLegsProductMixRow)findViewById(R.id.model_panel_legs_product_mix_4)
				, (ModelPanelLegsProductMixRow)findViewById(R.id.model_panel_legs_product_mix_5)
				, (ModelPanelLegsProductMixRow)findViewById(R.id.model_panel_legs_product_mix_6)
				, (ModelPanelLegsProductMixRow)findViewById(R.id.model_panel_legs_product_mix_7)
		};
		// Each row learns its index, which matches pMix.getProduct(x) when setBusinessModel fills
		// the rows.
		for (int x=0;x<pMixRows.length;x++) pMixRows[x].setRow(x);
		
		// this entry will be the last in the product mix, so need to set up properly so we don't exit entry after last value
		pMixRows[pMixRows.length-1].getValueWidget().setId(200); // gives the widget an id so its nextFocusDown can point at itself
		pMixRows[pMixRows.length-1].getValueWidget().setImeOptions(EditorInfo.IME_ACTION_DONE);
		pMixRows[pMixRows.length-1].getValueWidget().setNextFocusDownId(pMixRows[pMixRows.length-1].getValueWidget().getId()); // essentially removing the focus down property so that we stay on entry 
		
		// keep ref to these guys
		chargeRetailProfit = (ValueLabel)findViewById(R.id.charge_retail_profit);
		pMixGroupPV = (TextView)findViewById(R.id.pmix_group_pv);
		pMixGroupBV = (TextView)findViewById(R.id.pmix_group_bv);
		pMixGroupBonusLevel = (TextView)findViewById(R.id.pmix_group_bonus_level);
		pMixGroupPotentialProfit = (TextView)findViewById(R.id.pmix_group_potential_profit);
		
		// The retail-profit checkbox follows the header's rules: the change is written only when a
		// model exists and no refresh is running.
		chargeRetailProfit.setOnChangeListener(new ValueLabel.OnChangeListener() {
			@Override
			public void textValueChanged(String newText) {
				/* N/A */
			}
			@Override
			public void textSizeShrunk(ValueLabel label, float newSize) {
				/* N/A */
			}
			@Override
			public void cbValueChanged(boolean newChecked) {
				Model model = Controller.getModel();
				if (model != null && !Controller.isInRefresh()) {
					model.setChargesRetailProfit(isPotentialMode, newChecked);
				}
			}			
		});
		
		// inflated as a separate instance, not attached to any parent
		separator = (LATextView) inflator.inflate(R.layout.widget_model_panel_legs_leg_separator, null, true);
		WidgetUtils.fixBackgroundRepeat(separator); // this is on the generated view and needs to be fixed
		
		finalSetup();
		Log.d(this.getClass().getSimpleName() + " init: " + (System.currentTimeMillis() - start));
	}

	/**
	 * The context must be an Activity for the screen-size lookup.
	 */
	private void finalSetup() {
		final int[] sDims = DisplayUtils.getScreenDimensions((Activity)getContext());
 		final int width = sDims[0] / 2; // we will set each panel's width to the screen's width / 2
 		TextView tv = (TextView)findViewById(R.id.product_mix_button);
 		Drawable[] drawables = tv.getCompoundDrawables();
 		if (drawables[0]!=null) {
 			drawables[0].getBounds();
			int imgWidth = tv.getCompoundPaddingLeft();
			if (!DisplayUtils.isLandscape(getContext().getResources())) imgWidth *= 0.25;
 			// Example: a 1280-pixel-wide screen gives width 640; with 80 pixels of left compound
 			// padding, offset is 560. The mix panel is then 560 wide and the legs panel 640, so
 			// scrolling to x=560 puts the legs panel at the left edge.
 			offset = width - (tv.getCompoundPaddingLeft());
 		}
 		
 		View v = findViewById(R.id.product_mix);
 		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
 		lp.width = offset;
 		v.setLayoutParams(lp);
 		
 		v = findViewById(R.id.legs_panel);
 		lp = (LinearLayout.LayoutParams)v.getLayoutParams();
 		lp.width = width;
 		v.setLayoutParams(lp);
 		
 		// Runs last, so the first slide is posted after both panels have their new widths.
 		triggerInitialToggle();
 	}

	/**
	 * Static so that every instance shares one set of percentages and header margins, computed the
	 * first time percentWidths is null.
	 */
	public static void ensureWidthsCalculated(final ModelPanelLegs legs, final Resources res) {
		// Each instance keeps its own header views; the widths are the same for all.
		if (legs.tableHeaderViews == null) {
 			legs.tableHeaderViews = new View[] {
 					  legs.findViewById(R.id.model_panel_legs_product_mix_mix_table_header_1)
 					, legs.findViewById(R.id.model_panel_legs_product_mix_mix_table_header_2)
 					, legs.findViewById(R.id.model_panel_legs_product_mix_mix_table_header_3)
 			};
		}
		if (percentWidths == null) {
			Log.d("ModelPanelLegs: calculating");
 			int headerPadding = (int)res.getDimension(R.dimen.model_panel_legs_product_mix_panel_mix_table_row_padding);
 			// Only the middle column gets a left margin, equal to twice the row padding.
 			tableHeaderPadding = new int[] { 0, headerPadding*2, 0 };
 			
 			int[] widths = new int[] {
 					  res.getInteger(R.integer.model_panel_legs_product_mix_header_column_weight_1)
 					, res.getInteger(R.integer.model_panel_legs_product_mix_header_column_weight_2)
 					, res.getInteger(R.integer.model_panel_legs_product_mix_header_column_weight_3)
 			};
 			double widthTotal = widths[0] + widths[1] + widths[2];
 			percentWidths = new int[] {
       				  (int)(100d * (((double)widths[0]) / widthTotal))
     				, (int)(100d * (((double)widths[1]) / widthTotal))
     				, (int)(100d * (((double)widths[2]) / widthTotal))
       	 			};
 			
       	 	int total = 100;
       	 	for (int x=0;x<3;x++) total -= percentWidths[x];
       	 	// Truncation can leave the percentages short of 100, and the last column takes the
       	 	// remainder. Example: weights 1, 1, 1 give 33, 33, 33, a total of 99, so the third
       	 	// column becomes 34.
       	 	if (total!=0) percentWidths[2] += total;
		}
	}
	
 	/**
 	 * Setting the flag to true makes the toggle scroll to offset, showing the legs panel, and
 	 * leaves the flag false. Posting delays the scroll until after layout, and the run is posted
 	 * again for as long as scrollX reads 0.
 	 */
 	private void triggerInitialToggle() {
 		this.post(new Runnable() {
 			@Override
 			public void run() {
 				// scroll to the initial position; retry if the scroll did not take (ScrollX still 0)
 				pMixPanelOpen = true;
 				toggleShowProductMixPanel();
 				HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.legs_hscroll);
 				if (hsv.getScrollX()==0) triggerInitialToggle();
 			}
 		});		
 	}

 	/**
 	 * The flag means the mix panel is showing before the call, so true scrolls to offset (the legs
 	 * panel) and false scrolls back to 0. The flag flips only after the scroll starts. The
 	 * keyboard is hidden when the mix panel closes, and any focused view in the modeler activity
 	 * loses focus.
 	 */
 	private void toggleShowProductMixPanel() {
 		HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.legs_hscroll);
 		hsv.smoothScrollTo(pMixPanelOpen? offset:0,0);
 		pMixPanelOpen = !pMixPanelOpen;
 		if (!pMixPanelOpen) WidgetUtils.hideKeyboard(getContext(), getWindowToken());
 		View focusedChild = Controller.getModeler().getCurrentFocus();
 		if (focusedChild != null) {
 			focusedChild.clearFocus();
 		}
 	}

	/**
	 * Static and filled in the same block as percentWidths; it is indexed by column, like
	 * tableHeaderViews.
	 */
	private static int[] tableHeaderPadding;
	private View[] tableHeaderViews;
 	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		long start = System.currentTimeMillis();
		// The parent's measured width is only known after the superclass has measured, which is
		// why the widths are set here.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// we do these measurements in here so that the measurements will have been performed
		ensureWidthsCalculated(this, getContext().getResources());
		
 		View parent = (View)tableHeaderViews[0].getParent();		
 		int availableSpace = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
 		
       	View v;
       	for (int x=0;x<tableHeaderViews.length;x++) {
       		v = tableHeaderViews[x];
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
			
			// Example: 600 pixels of space and a 33 percent column give 198. The margins taken off
			// below are the ones in place before this pass sets leftMargin.
			lp.width = (int)(((double)availableSpace) * ((double)percentWidths[x] / 100d));
			lp.width -= lp.leftMargin + lp.rightMargin;
			
			// The params are changed in place and apply at the next measure: calling
			// setLayoutParams here requested a layout from inside measure, which never settled.
			lp.leftMargin = tableHeaderPadding[x];
		}
		
		long stop = System.currentTimeMillis();
		Log.d(this.getClass().getSimpleName() + ": onMeasure took " + (stop-start) + " ms");
	}
	
	public boolean isProductMixPanelOpen() {
 		return pMixPanelOpen;
 	}
 	
 	public void setProductMixPanelOpen(boolean val) {
 		// Does nothing when the panel is already in the requested state.
 		if (val != pMixPanelOpen) toggleShowProductMixPanel();
 	}
	
 	public void setPotentialMode() {
 		isPotentialMode = true;
 		for (int x=0;x<pMixRows.length;x++) pMixRows[x].setPotentialMode();
 		// need to set focus down on last row again
 		pMixRows[pMixRows.length-1].getValueWidget().setId(210);
		pMixRows[pMixRows.length-1].getValueWidget().setNextFocusDownId(pMixRows[pMixRows.length-1].getValueWidget().getId());
		// A resource id of 0 is passed for the legs list background.
		WidgetUtils.setBackgroundPreservePadding(findViewById(R.id.legs_container_sv), 0);
 	}
	
	/**
	 * Each button reports its own shrunk size. Once both have reported, the smaller size goes to
	 * both buttons and both sizes reset to -1, so the next pair of reports starts fresh. Example:
	 * 18 px and 14 px leave both buttons at 14 px.
	 */
	private class LAListener implements WidgetUtils.LAWidgetListener {

		private int id;
		
		public LAListener(int id) {
			this.id = id;
		}
		
		@Override
		public void onLAWidgetSizeChanged(int w, int h, int oldw, int oldh) { /* N/A */ }
		
		@Override
		public void onLAWidgetTextSizeShrunk() {
			LATextView tv = (LATextView) findViewById(id);
			float textSize = tv.getTextSize();
			if (id == R.id.product_mix_button) {
				pMixButtonTextSize = textSize;
			} else if (id == R.id.add_leg_button) {
				addLegButtonTextSize = textSize;
			}
			makeTextSizesConsistent();
		}
		
	}
	
	private void makeTextSizesConsistent() {
		if (pMixButtonTextSize < 0 || addLegButtonTextSize < 0) {
			return;
		}
		
		float minSize = Math.min(pMixButtonTextSize, addLegButtonTextSize);
		productMixButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
		addLegButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
		pMixButtonTextSize = -1;
		addLegButtonTextSize = -1;
	}
	
	private void addLegView(BusinessModel model, Leg leg) {
		ModelPanelLegsLeg legView = new ModelPanelLegsLeg(getContext());
		// Must come before setLeg, because setLeg fills the change and circles values only when
		// setPotentialMode has made their containers visible.
		if (isPotentialMode) legView.setPotentialMode();
		legView.setLeg(model, leg);
		legsContainer.addView(legView);
	}

	public void setBusinessModel(BusinessModel model) {
		
		// Clearing first means repeated calls rebuild the list instead of adding to it.
		legsContainer.removeAllViews();
		
		List<Leg> override50s = new ArrayList<Leg>(), others = new ArrayList<Leg>();
		model.getLegs().getSortedLegs(isPotentialMode,override50s,others);
		
		for (Leg leg: override50s) {
			this.addLegView(model, leg);
		}

		// The separator appears only in potential mode, and only when there are other legs to show
		// below the override-50 group.
		if (isPotentialMode && others.size()>0) {
			legsContainer.addView(separator);
		}
		
		for (Leg leg: others) {
			this.addLegView(model, leg);
		}
				
		IBO.BusinessLevel hbLevel = Controller.getLoadedBaselineBusinessModel().getIBO().getHighestBusinessLevel(); // we ALWAYS want the base case for this value!!
		
		ProductMix pMix = model.getProductMix();
		IBO ibo = model.getIBO();
		
		PreciseNumber totalPV = ibo.getTotalPV();
		PreciseNumber groupPV = model.getGroupPV();
		PreciseNumber groupBV = model.getGroupBV();
		PreciseNumber bonusPercent = model.getBonuses().getBonusPercent(model.getTotalPV());
		PreciseNumber totalRetailEarned = model.getTotalRetailEarned();
		PreciseNumber totalMoneySpent = pMix.getTotalMoneySpent(totalPV);
		PreciseNumber customerOrRetailPV = ibo.getRetailPV();
		boolean chargeRetail = ibo.isChargesRetailProfit();
		
		String bonusBracket;
		// The level name shows only when the bonus is at least 0.25 and the baseline's highest
		// level ranks above BELOW_PLATINUM. Example: 0.25 at such a level shows its name, while
		// 0.21 shows the percentage string.
		if (bonusPercent.asDouble()>=0.25 && hbLevel.ordinal()>IBO.BusinessLevel.BELOW_PLATINUM.ordinal()) {
			Resources res = getContext().getResources();
			bonusBracket = res.getString(hbLevel.getResId());
		} else {
			bonusBracket = StringUtils.toPercent(bonusPercent.asDouble());
		}
		
		pMixGroupPV.setText(String.valueOf(groupPV.asInt()));
		pMixGroupBV.setText(String.valueOf(groupBV.asInt()));
		pMixGroupBonusLevel.setText(bonusBracket);
		pMixGroupPotentialProfit.setText(model.getCurrency().convertAndFormat(totalRetailEarned));
		chargeRetailProfit.setValue(chargeRetail);
		
		// retail earned by product
		for (int x=0;x<pMixRows.length;x++) {
			// Row x shows product x. Its share of total spending is worked out first, and retail
			// earned is then computed from that amount, the retail PV and the total PV.
			Product product = pMix.getProduct(x);
			PreciseNumber moneySpent = product.getMoneySpent(totalMoneySpent);
			PreciseNumber value = product.getRetailEarned(moneySpent,customerOrRetailPV,totalPV);
			String formattedValue = model.getCurrency().convertAndFormat(value);
			pMixRows[x].set(product.getPercentOfSpend(), formattedValue);
		}
		
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.product_mix_button) {
			if (isProductMixPanelOpen()) {
				// Leaving the mix table requires a valid mix; opening it is always allowed.
				if (validatePMix(isPotentialMode)) toggleShowProductMixPanel();
			} else {
				toggleShowProductMixPanel();
			}
		} else if (id == R.id.add_leg_button) {
			Controller.showAddLegDialog(isPotentialMode, null);
		}
	}
	
	/**
	 * Checks the potential or baseline model, following the flag. A missing model counts as valid.
	 * A total spend other than exactly 100, for example 60 plus 30, shows help and returns false.
	 */
	public static boolean validatePMix(boolean isPotentialMode) {
		BusinessModel bModel;
		if (isPotentialMode) {
			bModel = Controller.getLoadedPotentialBusinessModel();
		} else { 
			bModel = Controller.getLoadedBaselineBusinessModel();
		}
		
		boolean rtrn = true;
		if (bModel == null) {
			rtrn = true;
		} else {
			ProductMix pMix = bModel.getProductMix();
			if (pMix.getTotalSpend().compareTo("100")!=0) {
				Controller.showHelp(R.array.product_mix_error_must_equal);
				rtrn = false;
			}
		}
		Log.d("pMix valid: " + rtrn);
		return rtrn;
	}

}

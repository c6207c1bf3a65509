/*
 * Fills a phone results dialog with one model's bonuses, putting potential amounts in each row's
 * first value column and baseline amounts in its second. onContentSet finds the fixed bonus labels
 * and reads style resources. On narrow screens it shrinks text and widens the name columns. It
 * then registers layout listeners and loads the current model. setModel empties the runtime-built
 * annual and plan bonus rows, then calls setValues for the baseline and then the potential model,
 * so rows made in the first pass are found by label text and reused in the second. Once the
 * headers have positions, setLabelSizes lines every row's two values up under the two header
 * columns.
 */
package com.rennetix.amway.am11.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.Bonuses;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.Currency;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.widget.BonusValueLabel;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.LATextView;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

public class DialogPhoneResults extends BasePhoneDialog {

	// Aligns the value columns once the headers have been laid out
	private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * The view whose tree observer this listener was added to, kept so the listener can remove
		 * itself.
		 */
		private View view;
		public LayoutListener(View view) {
			this.view = view;
		}

		@Override
		public void onGlobalLayout() {
			// Removing first makes alignment run once; setLabelSize requests a new layout, so a
			// listener left in place would fire again after every alignment.
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			setLabelSizes();
		}
	}

	/**
	 * Their left edges, read after layout, give the x positions of the potential and current value
	 * columns for the fixed rows.
	 */
	private LATextView headerCurrent;
	private LATextView headerPotential;
	/**
	 * Same as the two above, but for the annual bonus section.
	 */
	private LATextView headerABonusCurrent;
	private LATextView headerABonusPotential;
	/**
	 * Fixed rows from the layout; the ten of them are filled from the monthly bonus array and the
	 * annual total.
	 */
	private BonusValueLabel monthlyIncome, annualBonuses;
	private BonusValueLabel retailPotential, ftIncentives, ppb, dpb, giPortion,
			rubyBonus, depth, leadership;

	/**
	 * Hold annual and plan bonus rows built at runtime, with separator views between them;
	 * setModel empties both.
	 */
	private LinearLayout annualBonusesContainer;
	private LinearLayout annualPlanBonusesContainer;

	/**
	 * Style values read once in onContentSet and applied by makeDefaultBonusLabel to every row
	 * built at runtime.
	 */
	private int bColor;
	private float bSize;
	private int bPaddingH;
	private int bPaddingV;

	@Override
	public int getContentResId() {
		return R.layout.dialog_phone_results;
	}

	/**
	 * Text size that setLabelSize gives every row; zero until onContentSet sets it from
	 * monthlyIncome, minus 4 on narrow screens.
	 */
	private float bonusTextSize = 0;

	@Override
	public void onContentSet(View v) {
		headerCurrent = (LATextView)v.findViewById(R.id.header_current);
		headerPotential = (LATextView)v.findViewById(R.id.header_potential);
		headerABonusCurrent = (LATextView)v.findViewById(R.id.abonus_header_current);
		headerABonusPotential = (LATextView)v.findViewById(R.id.abonus_header_potential);
		monthlyIncome = (BonusValueLabel)v.findViewById(R.id.monthly_income);
		annualBonuses= (BonusValueLabel)v.findViewById(R.id.annual_bonuses);
		retailPotential = (BonusValueLabel)v.findViewById(R.id.retail_potential);
		ftIncentives = (BonusValueLabel)v.findViewById(R.id.ft_incentives);
		ppb = (BonusValueLabel)v.findViewById(R.id.ppb);
		dpb= (BonusValueLabel)v.findViewById(R.id.dpb);
		giPortion = (BonusValueLabel)v.findViewById(R.id.gi_portion);
		rubyBonus = (BonusValueLabel)v.findViewById(R.id.ruby_bonus);
		leadership = (BonusValueLabel)v.findViewById(R.id.leadership);
		depth = (BonusValueLabel)v.findViewById(R.id.depth);
		// These two are looked up through the dialog's findViewById, not through v.
		annualBonusesContainer = (LinearLayout)findViewById(R.id.annual_bonuses_container_port);
		annualPlanBonusesContainer = (LinearLayout)findViewById(R.id.annual_plan_bonuses_container_port);

		Resources res = getContext().getResources();
		bColor = res.getColor(R.color.model_panel_results_potential);
		bSize = res.getDimension(R.dimen.model_panel_results_notification_textSize);
		bPaddingH = (int)res.getDimension(R.dimen.dialog_phone_results_padding_horizontal);
		bPaddingV = (int)res.getDimension(R.dimen.model_panel_results_result_panel_padding_vertical);

		// Two lines let the long labels of these two rows wrap instead of being cut off.
		monthlyIncome.getLabel().setMaxLines(2);
		annualBonuses.getLabel().setMaxLines(2);

		bonusTextSize = monthlyIncome.getTextSize();

		int[] dims = DisplayUtils.getScreenDimensions(getActivity());

		// When the first value returned is under 500, the name column of both header rows gets
		// weight 1.5, which leaves less room for the value columns.
		if (dims[0] < 500) {
			for (int id : new int[] { R.id.header_name, R.id.abonus_header_name }) {
				View cView = findViewById(id);
				// A header id missing from the inflated layout is skipped rather than
				// dereferenced.
				if (cView != null) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cView.getLayoutParams();
					lp.weight = 1.5f;
					cView.setLayoutParams(lp);
				}
			}
			bonusTextSize = bonusTextSize - 4;
		}

		// Header left edges are zero until the first layout pass, so alignment waits for a global
		// layout callback.
		ViewTreeObserver viewTreeObserverC = headerCurrent.getViewTreeObserver();
		if (viewTreeObserverC.isAlive())
			viewTreeObserverC.addOnGlobalLayoutListener(new LayoutListener(headerCurrent));

		ViewTreeObserver viewTreeObserverP = headerPotential.getViewTreeObserver();
		if (viewTreeObserverP.isAlive())
			viewTreeObserverP.addOnGlobalLayoutListener(new LayoutListener(headerPotential));

		ViewTreeObserver viewTreeObserverBC = headerABonusCurrent.getViewTreeObserver();
		if (viewTreeObserverP.isAlive())
			viewTreeObserverP.addOnGlobalLayoutListener(new LayoutListener(headerABonusCurrent));

		ViewTreeObserver viewTreeObserverBP = headerABonusPotential.getViewTreeObserver();
		if (viewTreeObserverP.isAlive())
			viewTreeObserverP.addOnGlobalLayoutListener(new LayoutListener(headerABonusPotential));

        // Values are filled now, and the listeners align the columns after the first layout pass.
        setModel(Controller.getModel());
    }

    @Override
    public void setModel(Model model){
        // A null model leaves whatever the labels already show.
        if(model != null) {
            BusinessModel baseline = model.getBaseline();
            BusinessModel potential = model.getPotential();

            // Clearing before both passes means the baseline pass builds fresh rows and the
            // potential pass finds the same rows by name. Without it, rows from an earlier model
            // would keep stale values.
            annualBonusesContainer.removeAllViews();
            annualPlanBonusesContainer.removeAllViews();

            setValues(baseline);
            setValues(potential);
        }
    }

    // TODO move this to the main bonus layout so it is both dynamic and themable
	private BonusValueLabel makeDefaultBonusLabel(Currency currency) {
		Resources res = getActivity().getResources();
		BonusValueLabel bLabel = new BonusValueLabel(getActivity());
		bLabel.setPadding(bPaddingH, bPaddingV, bPaddingH, bPaddingV);
		bLabel.setTextSize(bSize);
		bLabel.setValueTypeface(Typeface.DEFAULT);
		bLabel.setTextColor(Color.BLACK);

		setBonusValue(bLabel, currency, PreciseNumberFactory.zero(), false);
		setBonusValue(bLabel, currency, PreciseNumberFactory.zero(), true);
		return bLabel;
	}

	/**
	 * Writes one model into one column, chosen by its chronology; setModel calls it for the
	 * baseline first and then the potential.
	 */
	public void setValues(BusinessModel bModel){
		Currency currency = bModel.getCurrency();
		PreciseNumber[] mBonuses = bModel.getMonthlyBonuses();
		Bonuses.AnnualBonus[] aBonuses = bModel.getAnnualBonuses();
		Bonuses.AnnualBonusPlan planBonus = bModel.getAnnualPlanBonus();

        BonusValueLabel bLabel;
        BonusValueLabel child;

        // The total for the annualBonuses row skips null entries; an empty array gives zero.
        PreciseNumber aBonusTotal = PreciseNumberFactory.zero();
        for(int x = 0;x < aBonuses.length;++x){
            if(aBonuses[x] != null)
                aBonusTotal = aBonusTotal.add(aBonuses[x].bonus);
        }

		// Any chronology other than POTENTIAL writes to the second (current) column.
		boolean isPotential = bModel.getChronology() == BusinessModel.Chronology.POTENTIAL;

		// Index 8 is the monthly income total and 0 to 7 are the individual bonuses, so the array
		// needs at least nine entries or this throws.
		setBonusValue(monthlyIncome, currency, mBonuses[8], isPotential);
		setBonusValue(annualBonuses, currency, aBonusTotal, isPotential);
		setBonusValue(retailPotential, currency, mBonuses[0], isPotential);
		setBonusValue(ftIncentives, currency, mBonuses[1], isPotential);
		setBonusValue(ppb, currency, mBonuses[2], isPotential);
		setBonusValue(dpb, currency, mBonuses[3], isPotential);
		setBonusValue(giPortion, currency, mBonuses[4], isPotential);
		setBonusValue(rubyBonus, currency, mBonuses[5], isPotential);
		setBonusValue(depth, currency, mBonuses[6], isPotential);
		setBonusValue(leadership, currency, mBonuses[7], isPotential);

        LayoutInflater inflator = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// For each non-null annual bonus, a row whose label matches the localized name is reused;
		// otherwise a new row is added.
		for(int x = 0;x < aBonuses.length;++x){
			if(aBonuses[x] != null){
				Log.d("show bonus (" + (isPotential ? "potential" : "current") + "): " + aBonuses[x].getName());
				bLabel = null;
				// The instanceof check skips separator views. Two bonuses with the same localized
				// name share one row, and the later write wins.
				for(int y = 0;y < annualBonusesContainer.getChildCount();++y){
					if(annualBonusesContainer.getChildAt(y) instanceof BonusValueLabel){
						child = (BonusValueLabel)annualBonusesContainer.getChildAt(y);
						if(child.getLabelText().equals(Controller.getLocalizedAnnualBonusName(aBonuses[x]))){
							bLabel = child;
							break;
						}
					}
				}
				if(bLabel == null){

					bLabel = makeDefaultBonusLabel(currency);
					bLabel.setLabel(Controller.getLocalizedAnnualBonusName(aBonuses[x]));

                    // add a separator
                    if (annualBonusesContainer.getChildCount() > 0) {
                        View separator = inflator.inflate(R.layout.dialog_phone_results_separator, null, true);
                        WidgetUtils.fixBackgroundRepeat(separator);
                        annualBonusesContainer.addView(separator);
                    }

					annualBonusesContainer.addView(bLabel);
				}
				setBonusValue(bLabel, currency, aBonuses[x].bonus, isPotential);
			}
		}
		// Plan rows are matched on the raw plan name, not on a localized one.
		if(planBonus != null){
			Log.d("show plan bonus(" + (isPotential ? "potential" : "current") + "): " + planBonus.bonus);
			bLabel = null;
			for(int y = 0;y < annualPlanBonusesContainer.getChildCount();++y){
				if(annualPlanBonusesContainer.getChildAt(y) instanceof BonusValueLabel){
					child = (BonusValueLabel)annualPlanBonusesContainer.getChildAt(y);
					if(child.getLabelText().equals(planBonus.name)){
						bLabel = child;
						break;
					}
				}
			}
			if(bLabel == null){
				bLabel = makeDefaultBonusLabel(currency);
				bLabel.setLabel(planBonus.name);

                // add a separator
                if (annualBonusesContainer.getChildCount() > 0 || annualPlanBonusesContainer.getChildCount() > 0) {
                    View separator = inflator.inflate(R.layout.dialog_phone_results_separator, null, true);
                    WidgetUtils.fixBackgroundRepeat(separator);
                    annualPlanBonusesContainer.addView(separator);
                }

				annualPlanBonusesContainer.addView(bLabel);
			}
			// Unlike setBonusValue, these setters take no currency.
			if(isPotential)
				bLabel.setValue(planBonus.bonus);
			else
				bLabel.setSecondValue(planBonus.bonus);
		}

		// The annual header and border are hidden when neither container has a row, for example
		// when both models have only null annual bonuses and no plan bonus.
		boolean hasBonuses = annualPlanBonusesContainer.getChildCount() != 0 || annualBonusesContainer.getChildCount() != 0;

        findViewById(R.id.abonus_header).setVisibility(hasBonuses ? View.VISIBLE : View.GONE);

		findViewById(R.id.abonus_border).setVisibility(hasBonuses ? View.VISIBLE : View.GONE);

		// this will take care of keeping the annual bonus labels aligned
		setAnnualBonusLabelSizes(headerABonusCurrent.getLeft(), headerABonusPotential.getLeft());
	}

	/**
	 * Potential values go to the label's first value and all others go to its second.
	 */
	private void setBonusValue(BonusValueLabel label, Currency currency, PreciseNumber number, boolean isPotential) {
		if (isPotential)
			label.setBonusValue(currency, number);
		else
			label.setSecondBonusValue(currency, number);
	}

	/**
	 * A zero left edge is taken to mean the headers are not laid out yet, and nothing changes.
	 */
	private void setLabelSizes(int cPx, int pPx) {
		if (cPx == 0 || pPx == 0)
			return;

		// The potential edge is passed as the first-value position and the current edge as the
		// second.
		for (BonusValueLabel label : new BonusValueLabel[] { monthlyIncome, annualBonuses, retailPotential, ftIncentives, ppb, dpb, giPortion, rubyBonus, depth, leadership } ) {
			setLabelSize(label, pPx, cPx);
		}
	}

	private void setAnnualBonusLabelSizes(int bcPx, int bpPx) {
		if (bcPx == 0 || bpPx == 0)
			return;

		// Separators are skipped; only BonusValueLabel children are aligned.
		for(int x = 0;x < annualBonusesContainer.getChildCount();++x){
			if(annualBonusesContainer.getChildAt(x) instanceof BonusValueLabel){
				setLabelSize((BonusValueLabel)annualBonusesContainer.getChildAt(x), bpPx, bcPx);
			}
		}
		for(int x = 0;x < annualPlanBonusesContainer.getChildCount();++x){
			if(annualPlanBonusesContainer.getChildAt(x) instanceof BonusValueLabel){
				setLabelSize((BonusValueLabel)annualPlanBonusesContainer.getChildAt(x), bpPx, bcPx);
			}
		}
	}

	/**
	 * valuePx positions the first (potential) value and secondValuePx the second (current) value.
	 */
	private void setLabelSize(BonusValueLabel label, int valuePx, int secondValuePx)
	{
		label.alignValuesLeftAt(valuePx, secondValuePx);

		// altering the text size will force the initial layout to complete
		// before the second one that will align the columns
		// TODO - try moving this call to onCreate
		label.setTextSize(bonusTextSize);

		// Invalidate redraws the label and requestLayout re-measures it, so the new column
		// positions take effect.
		label.invalidate();
		label.requestLayout();
	}

	/**
	 * Called by each LayoutListener; it re-reads the header positions every time, so it also works
	 * if the headers move.
	 */
	public void setLabelSizes() {
		setLabelSizes(headerCurrent.getLeft(), headerPotential.getLeft());
		setAnnualBonusLabelSizes(headerABonusCurrent.getLeft(), headerABonusPotential.getLeft());
	}
}

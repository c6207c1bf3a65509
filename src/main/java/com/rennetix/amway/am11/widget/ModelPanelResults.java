/*
 * Shows a business model's results: the headline monthly income and annual bonus totals, a results
 * bar, one label per monthly bonus, and rows of annual bonuses built at run time. setBusinessModel
 * fills everything in each time it is called. It clears and rebuilds the annual bonus section, one
 * label per line in portrait or two per row in landscape, and it tells the two layouts apart by
 * which container the inflated layout holds. A button animates a collapsible panel between a
 * height of 1 pixel and its full dimension. The two headline labels report when their text
 * shrinks, and this class gives both the smaller size.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.Bonuses;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.Currency;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.SizeAnimator;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

public class ModelPanelResults extends RelativeLayout implements ValueLabel.OnChangeListener {

	private ValueLabel monthlyIncome ;
	private ValueLabel annualBonuses ;
	private BonusValueLabel retailPotential ;
	private BonusValueLabel ftIncentives ;
	private BonusValueLabel ppb ;
	private BonusValueLabel dpb ;
	private BonusValueLabel giPortion ;
	private BonusValueLabel rubyBonus ;
	private BonusValueLabel leadership ;
	private BonusValueLabel depth ;
	private ResultsBar resultsBar ;

	private LinearLayout annualBonusesContainer ;

	/**
	 * Holds the target state of the last toggle. It flips when the animation starts, not when it
	 * ends, so it can be ahead of the panel's real height.
	 */
	private boolean resultsPanelOpen = false;
	private boolean isPotential = false;

	public ModelPanelResults(Context context) {
		super(context);
		init(context, null);
	}

	public ModelPanelResults(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// Start time for the debug log of how long init takes.
		long start = System.currentTimeMillis();

		// inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_model_panel_results, this, true);

		findViewById(R.id.show_results_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleShowResultsPanel();
			}
		});

		monthlyIncome = (ValueLabel)findViewById(R.id.monthly_income);
		annualBonuses = (ValueLabel)findViewById(R.id.annual_bonuses);
		resultsBar = (ResultsBar)findViewById(R.id.results_bar);
		retailPotential = (BonusValueLabel)findViewById(R.id.retail_potential);
		ftIncentives = (BonusValueLabel)findViewById(R.id.ft_incentives);
		ppb = (BonusValueLabel)findViewById(R.id.ppb);
		dpb = (BonusValueLabel)findViewById(R.id.dpb);
		giPortion = (BonusValueLabel)findViewById(R.id.gi_portion);
		rubyBonus = (BonusValueLabel)findViewById(R.id.ruby_bonus);
		leadership = (BonusValueLabel)findViewById(R.id.leadership);
		depth = (BonusValueLabel)findViewById(R.id.depth);

		// Registering here is what makes the textSizeShrunk callbacks below arrive for the two
		// headline labels.
		monthlyIncome.setOnChangeListener(this);
		annualBonuses.setOnChangeListener(this);

		Log.d(this.getClass().getSimpleName() + " init: " + (System.currentTimeMillis()-start));

	}

	/**
	 * A height of exactly 1 pixel counts as collapsed, and any other height as shown. A shown
	 * panel animates down to 1; a collapsed one grows to the dimension resource. When the
	 * animation ends, the button text and arrows change: a panel that was shown now reads "show
	 * results" with up arrows.
	 */
	private void toggleShowResultsPanel() {
		View resultsPanel = findViewById(R.id.toggleable_results_panel);
		final boolean wasShown = resultsPanel.getHeight() != 1;

		// animate the panel's height
		SizeAnimator sAnim = new SizeAnimator(getContext(), resultsPanel, SizeAnimator.HEIGHT);
		sAnim.setAnimatorListener(new SizeAnimator.AnimatorListener() {
			@Override
			public void onAnimationStart() {}

			@Override
			public void onAnimationEnd() {
				int imageRes = wasShown ? R.drawable.results_arrow_up : R.drawable.results_arrow_down;
				int text = wasShown ? R.string.show_results : R.string.hide_results;
				TextView btnText = (TextView)findViewById(R.id.show_results_button_text);
				btnText.setText(text);
				btnText.setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, imageRes, 0);

			}
		});

		Resources res = getContext().getResources();
		int height = wasShown ? 1 : (int)getContext().getResources().getDimension(R.dimen.model_panel_results_toggleable_results_panel_height);
		sAnim.animate(height, res.getInteger(R.integer.animation_time));


		// Set at once, so isResultsPanelOpen reports the target state even while the animation is
		// running.
		resultsPanelOpen = !wasShown;
	}

	public boolean isResultsPanelOpen() {
		return resultsPanelOpen;
	}

	/**
	 * Does nothing when the flag already matches. It depends on resultsPanelOpen matching the
	 * panel's real height, because toggleShowResultsPanel decides from the height.
	 */
	public void setResultsPanelOpen(boolean value) {
		if ( value != resultsPanelOpen ) {
			toggleShowResultsPanel();
		}
	}
	/**
	 * A one-way switch to the potential styling; nothing here turns it back.
	 */
	public void setPotentialMode() {
		isPotential = true;
		resultsBar.setPotentialMode();
		WidgetUtils.setBackgroundPreservePadding(findViewById(R.id.show_results_button), R.drawable.results_breakdown_potential_bkg);
		WidgetUtils.setBackgroundPreservePadding(findViewById(R.id.model_panel_results), R.drawable.model_panel_legs_footer_potential_bkg);
	}

	/**
	 * In landscape each of these rows holds at most two labels that share its width.
	 */
	private LinearLayout buildAnnualBonusHorizontalContainer() {
		LinearLayout rtrn = new LinearLayout(getContext());
		rtrn.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rtrn.setLayoutParams(lp);
		return rtrn;
	}

	/**
	 * mBonuses needs at least 9 entries. Entries 0 to 7 are the separate monthly bonuses and entry
	 * 8 is the total shown as monthly income. Index 6 goes to depth and 7 to leadership.
	 */
	public void setBusinessModel(BusinessModel model) {
		Currency currency = model.getCurrency();
		PreciseNumber[] mBonuses = model.getMonthlyBonuses();
		Bonuses.AnnualBonus[] aBonuses = model.getAnnualBonuses();
		Bonuses.AnnualBonusPlan planBonus = model.getAnnualPlanBonus();

		// Null annual entries are skipped, so if all entries are null the total is zero.
		PreciseNumber aBonusTotal = PreciseNumberFactory.zero();
		for (int x = 0; x < aBonuses.length; x++) {
			if ( aBonuses[x] != null ) { // entries may be null
				aBonusTotal = aBonusTotal.add(aBonuses[x].bonus);
			}
		}

		monthlyIncome.setValue(currency.convertAndFormat(mBonuses[8]));
		annualBonuses.setValue(currency.convertAndFormat(aBonusTotal));
		resultsBar.setBusinessModel(model);

		retailPotential.setBonusValue(currency, mBonuses[0]);
		ftIncentives.setBonusValue(currency, mBonuses[1]);
		ppb.setBonusValue(currency, mBonuses[2]);
		dpb.setBonusValue(currency, mBonuses[3]);
		giPortion.setBonusValue(currency, mBonuses[4]);
		rubyBonus.setBonusValue(currency, mBonuses[5]);
		depth.setBonusValue(currency, mBonuses[6]);
		leadership.setBonusValue(currency, mBonuses[7]);

		// build the annual bonus section
		// this differs between portrait and landscape
		Resources res = getContext().getResources();
		int bColor = res.getColor(R.color.model_panel_results_notification_text_color);
		float bSize = res.getDimension(R.dimen.model_panel_results_notification_textSize);

		// Orientation comes from which container the inflated layout has, not from the device
		// configuration.
		boolean isPortrait = this.findViewById(R.id.annual_bonuses_container_port) != null;
		if ( isPortrait ) {
			annualBonusesContainer = (LinearLayout)findViewById(R.id.annual_bonuses_container_port);
		} else {
			annualBonusesContainer = (LinearLayout)findViewById(R.id.annual_bonuses_container);
		}
		// Clearing first keeps repeated calls from adding duplicate rows.
		annualBonusesContainer.removeAllViews();

		// In portrait, labels go straight into the vertical container. In landscape this starts
		// null, so the first label creates a horizontal row.
		LinearLayout currentContainer = null;
		if ( isPortrait ) {
			currentContainer = annualBonusesContainer;
		}

		// now add all the annual % bonuses
		boolean addedCurrentContainer = false;
		for (int x = 0; x < aBonuses.length; x++) {
			if ( aBonuses[x] != null ) { // entries may be null
				Log.d("show bonus: " + aBonuses[x].getName());
				BonusValueLabel bLabel = new BonusValueLabel(getContext());
				bLabel.setTextColor(bColor);
				bLabel.setTextSize(bSize);
				bLabel.setLabel(Controller.getLocalizedAnnualBonusName(aBonuses[x]));
				bLabel.setBonusValue(currency, aBonuses[x].bonus);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Width 0 with weight 1 splits a landscape row evenly between its two labels, and
				// the values are right-aligned.
				if ( !isPortrait ) {
					bLabel.setValueGravityRight(true);
					lp.width = 0;
					lp.weight = 1;
				}
				bLabel.setLayoutParams(lp);

				if ( currentContainer == null ) {
					currentContainer = buildAnnualBonusHorizontalContainer();
					addedCurrentContainer = false;
				}

				currentContainer.addView(bLabel);
				// Portrait never matches here, so every label stays in the main container. In
				// landscape a row is added once it has two labels, and the next label starts a new
				// one.
				if ( !isPortrait && currentContainer.getChildCount() == 2 ) {
					annualBonusesContainer.addView(currentContainer);
					addedCurrentContainer = true;

					currentContainer = null;
				}

			}
		}

		// now add the plan bonus
		if ( planBonus != null ) {
			Log.d("show plan bonus: " + planBonus.bonus);
			// The plan bonus uses a plain ValueLabel, and its value is passed straight to setValue
			// instead of going through the currency formatting used for the other bonuses. It
			// joins the same two-per-row pairing.
			ValueLabel bLabel = new ValueLabel(getContext());
			bLabel.setTextColor(bColor);
			bLabel.setTextSize(bSize);
			bLabel.setLabel(planBonus.name);
			bLabel.setValue(planBonus.bonus);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if ( !isPortrait ) {
				bLabel.setValueGravityRight(true);
				lp.width = 0;
				lp.weight = 1;
			}
			bLabel.setLayoutParams(lp);
			if ( currentContainer == null ) {
				currentContainer = buildAnnualBonusHorizontalContainer();
				addedCurrentContainer = false;
			}

			currentContainer.addView(bLabel);
			if ( !isPortrait && currentContainer.getChildCount() == 2 ) {
				annualBonusesContainer.addView(currentContainer);
				addedCurrentContainer = true;

				currentContainer = null;
			}
		}

		// need to add the node if it didn't fill up
		if ( !isPortrait && !addedCurrentContainer && currentContainer != null ) {
			// A landscape row left with a single label gets an empty weight-1 TextView, so the
			// label still takes half the width. Example: three annual bonuses and no plan bonus
			// give one full row and one row with a label and a spacer.
			if ( currentContainer.getChildCount() == 1 ) {
				TextView tv = new TextView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.width = 0;
				lp.weight = 1;
				tv.setLayoutParams(lp);
				currentContainer.addView(tv);
			}
			annualBonusesContainer.addView(currentContainer);
		}

	}


	@Override
	public void cbValueChanged(boolean value) {}

	@Override
	public void textValueChanged(String text) {}

	/**
	 * -1 means no shrink has been reported yet for that label.
	 */
	private float monthlyIncomeTextSize = -1;
	private float annualBonusesTextSize = -1;
	@Override
	public void textSizeShrunk(ValueLabel label, float textSize) {

		int id = label.getId();
		if ( id == R.id.monthly_income ) {
			monthlyIncomeTextSize = textSize;
		} else if ( id == R.id.annual_bonuses ) {
			annualBonusesTextSize = textSize;
		}
		makeTextSizesConsistent();

	}

	/**
	 * Acts only when both labels have reported, then gives both the smaller size. Example: 20 and
	 * 16 make both 16. Both values are then reset, so a fresh pair of reports is needed before the
	 * next change.
	 */
	private void makeTextSizesConsistent() {
		if ( monthlyIncomeTextSize < 0 || annualBonusesTextSize < 0 ) {
			// still waiting for one of them to run out of room
			return;
		}

		float minSize = Math.min(monthlyIncomeTextSize, annualBonusesTextSize);
		monthlyIncome.setTextSize(minSize);
		annualBonuses.setTextSize(minSize);
		monthlyIncomeTextSize = -1;
		annualBonusesTextSize = -1;
	}

}

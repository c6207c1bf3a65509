/*
 * Represents one product category in a product mix. It holds fixed rates read from configuration
 * JSON (cost per PV, a BV rate, a suggested markup) and a per-model share of spend, which is the
 * only value saved and loaded per model. The calculation methods chain together: money spent comes
 * from the share of total spend, and PV, BV and retail earnings come from that money. Any math
 * exception yields zero instead of being thrown.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	private String categoryName;
	private String categoryCode;

	private PreciseNumber costOfPV = PreciseNumberFactory.zero();
	private PreciseNumber BVDC = PreciseNumberFactory.zero();
	private PreciseNumber suggestedMarkup = PreciseNumberFactory.zero();
	private PreciseNumber percentOfSpend = PreciseNumberFactory.zero();
	
	/**
	 * On after a load or after an edit on the potential side. Model reads it to stop copying
	 * baseline edits into the potential mix.
	 */
	protected boolean setValue = false;
	private Model model;

	/**
	 * The category code comes from the "id" key, and any failure while reading becomes an
	 * IllegalArgumentException.
	 */
	public Product(final Model model, JSONObject obj) {
		try {
			this.model = model;
			categoryName = JSONUtils.getString(obj, "categoryName");
			categoryCode = JSONUtils.getString(obj, "id");
			BVDC = JSONUtils.getPreciseNumber(obj, "BVDC");
			suggestedMarkup = JSONUtils.getPreciseNumber(obj, "suggestedMarkup");
			costOfPV = JSONUtils.getPreciseNumber(obj, "costOfPV");
			percentOfSpend = JSONUtils.getPreciseNumber(obj, "percentOfSpend");
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build product.", e);
		}
	}
	
	/**
	 * Loads only the share of spend, marks it as set, and does not notify the model.
	 */
	public void setFromJSON(JSONObject obj) {
		try {
			percentOfSpend = PreciseNumberFactory.build(JSONUtils.getString(obj, "percentOfSpend"));
			setValue = true;
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build model product.", e);
		}
	}
	
	public JSONObject saveToJSON() throws JSONException {
		JSONObject rtrn = new JSONObject();
		
		rtrn.put("percentOfSpend", percentOfSpend.asDouble());
		return rtrn;
	}
	
	/**
	 * Stores and notifies only when the value actually changes, so setting the same value again
	 * leaves the model clean.
	 */
	public void setPercentOfSpend(PreciseNumber percentOfSpend) {
		if (!this.percentOfSpend.equals(percentOfSpend)) {
			Log.d("Setting " + percentOfSpend);
			this.percentOfSpend = percentOfSpend;
			model.triggerModelChanged();
		}	
	}
	
	public void setSetValue() {
		setValue = true;
	}
	
	public boolean isSetValue() {
		return setValue;
	}

	public PreciseNumber getPercentOfSpend() {
		return percentOfSpend;
	}

	/**
	 * Computes share divided by cost per PV, times 100. For example, 0.25 / 2 × 100 gives 12.5.
	 * Returns zero if the division throws.
	 */
	public PreciseNumber getWeightedAverage() {
		PreciseNumber rtrn;

		try {
			rtrn = percentOfSpend.divide(costOfPV).multiply("100.0");
		} catch (Exception ae) {
			Log.d("Caught exception doing math: " + ae.getMessage());
			rtrn = PreciseNumberFactory.zero();
		}

		return rtrn;
	}

	/**
	 * Total spend times this product's share, e.g. 1000 × 0.25 gives 250.
	 */
	public PreciseNumber getMoneySpent(PreciseNumber motherLoad) {
		return motherLoad.multiply(percentOfSpend);
	}

	/**
	 * Money divided by cost per PV, e.g. 250 / 2.5 gives 100 PV.
	 */
	public PreciseNumber getPVFrom(PreciseNumber moneySpent) {
		PreciseNumber rtrn;
		
		try {
			rtrn = moneySpent.divide(costOfPV);
		} catch (Exception ae) {
			Log.d("Caught exception doing math: " + ae.getMessage());
			rtrn = PreciseNumberFactory.zero();
		}
	
		return rtrn;
	}

	/**
	 * This product's fraction of the full PV, or zero if the division throws.
	 */
	public PreciseNumber getPercentOfPV(PreciseNumber PVFrom, PreciseNumber fullPVFrom) {
		PreciseNumber rtrn;
		
		try {
			rtrn = PVFrom.divide(fullPVFrom);
		} catch (Exception ae) {
			Log.d("Caught exception doing math: " + ae.getMessage());
			rtrn = PreciseNumberFactory.zero();
		}
	
		return rtrn;
	}

	/**
	 * BV earned is money times the BV rate.
	 */
	public PreciseNumber getBVEarned(PreciseNumber moneySpent) {
		return moneySpent.multiply(BVDC);
	}

	/**
	 * Computes money × (retailPV / fullPV) × markup. For example, 250 × (300 / 1000) × 0.3 gives
	 * 22.5. A zero fullPV returns zero before any division.
	 */
	public PreciseNumber getRetailEarned(PreciseNumber moneySpent, PreciseNumber retailPV, PreciseNumber fullPV) {
		PreciseNumber rtrn;
		
		if (fullPV.asInt() == 0) {
			rtrn = PreciseNumberFactory.zero();
		} else {
			try {
				rtrn = moneySpent.multiply(retailPV.divide(fullPV)).multiply(suggestedMarkup);
			} catch (Exception ae) {
				Log.d("Caught exception doing math: " + ae.getMessage());
				rtrn = PreciseNumberFactory.zero();
			}
		}

		return rtrn;
	}

	/**
	 * The ratio 1 + (totalPV / potentialTotalPV − 1) equals totalPV / potentialTotalPV, so the
	 * result reduces to money × retailPV / potentialTotalPV. For example, money 250, totalPV 1000,
	 * potentialTotalPV 2000 and retailPV 300 give a ratio of 0.5, then 125 × 0.3 = 37.5.
	 */
	public PreciseNumber getPotentialMoneySpent(PreciseNumber moneySpent, PreciseNumber totalPV,
			PreciseNumber potentialTotalPV, PreciseNumber retailPV) {
		PreciseNumber rtrn;
		
		try {
			PreciseNumber totalPotentialRatio = PreciseNumberFactory.one().add(totalPV.divide(potentialTotalPV).subtract(PreciseNumberFactory.one()));
			rtrn = moneySpent.multiply(totalPotentialRatio).multiply(retailPV.divide(totalPV));
			
		} catch (Exception ae) {
			Log.d("Caught exception doing math: " + ae.getMessage());
			rtrn = PreciseNumberFactory.zero();
		}
		
		return rtrn;
	}

	/**
	 * Future retail is potential spend times the suggested markup.
	 */
	public PreciseNumber getFutureRetailEarned(PreciseNumber potentialSpend) {
		return potentialSpend.multiply(suggestedMarkup);
	}
}

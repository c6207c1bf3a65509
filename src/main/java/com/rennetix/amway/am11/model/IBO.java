/*
 * Models one IBO inside a Model: time in business, highest level, personal and retail PV,
 * qualifier and leg flags, customers and a personal flag. It is built either from JSON or blank
 * with only the model and personal flag. The setters for personal PV, retail PV, qualifier50 and
 * chargesRetailProfit notify the model, while the separate setX flags record which of those four
 * values count as entered. saveToJSON writes only part of the state: customers, pvPerCustomer,
 * personal, platinumInLeg and the new-leg flags are not written.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.amway.am11.R;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class IBO {
	/**
	 * Stored in JSON by ordinal, so reordering these constants changes what saved values mean.
	 */
	public enum TimeInBusiness {
		WITHIN_LAST_6_MONTHS(R.string.within_the_last_6_months),
		WITHIN_LAST_YEAR(R.string.within_the_last_year),
		A_YEAR_OR_MORE(R.string.a_year_or_more);
		
		public int getResId() {
			return resId;
		}
		
		private int resId;
		private TimeInBusiness(int resId) {
			this.resId = resId;
		}
	};
	
	/**
	 * Also stored by ordinal; the second argument marks visibility, true only for the first five
	 * levels.
	 */
	public enum BusinessLevel {
		BELOW_PLATINUM   (R.string.below_platinum  , true),
		PLATINUM         (R.string.platinum        , true),
		SAPPHIRE         (R.string.sapphire        , true),
		EMERALD          (R.string.emerald         , true),
		DIAMOND          (R.string.diamond         , true),
		FOUNDERS_PLATINUM(R.string.founders_platinum, false),
		FOUNDERS_SAPPHIRE(R.string.founders_sapphire, false),
		FOUNDERS_EMERALD (R.string.founders_emerald , false),
		FOUNDERS_DIAMOND (R.string.founders_diamond , false),
		GOLD             (R.string.gold            , false);
		public int getResId() {
			return resId;
		}
		public boolean isVisible() {
			return isVisible;
		}
		private int resId;
		/**
		 * This default is always replaced by the constructor argument.
		 */
		private boolean isVisible = true;
		
		private BusinessLevel(int resId, boolean isVisible) {
			this.resId = resId; this.isVisible = isVisible;
		}
	}
	
	private TimeInBusiness vintage = TimeInBusiness.WITHIN_LAST_6_MONTHS;
	private BusinessLevel highestBusinessLevel = BusinessLevel.BELOW_PLATINUM;
	private PreciseNumber retailPV = PreciseNumberFactory.zero();
	private boolean chargesRetailProfit = true;
	protected String name;
	protected PreciseNumber personalPV = PreciseNumberFactory.zero();
	protected boolean qualifier50;
	protected boolean qualifier200;
	protected boolean platinumInLeg;
	protected boolean newLegThisFiscalYear;
	protected boolean newLegLastFiscalYear;
	/**
	 * Flags for whether each value has been entered; the JSON constructor raises all four, the
	 * other constructor none.
	 */
	protected boolean setQualifier50 = false;
	protected boolean setPersonalPV = false;
	protected boolean setRetailPV = false;
	protected boolean setChargesRetailProfit = false;
	private Model model;
	private int customers;
	/**
	 * Stays null, and customers stays 0, unless read from JSON.
	 */
	private PreciseNumber pvPerCustomer;
	private boolean personal;
	
	public IBO(Model model, JSONObject json) {
		try {
			this.model = model;
			
			// A negative index keeps the default, e.g. -1 keeps WITHIN_LAST_6_MONTHS while 1 gives
			// WITHIN_LAST_YEAR; an index past the last constant throws and is wrapped below.
			int vintage = JSONUtils.getInt(json, "vintage");
			if (vintage >= 0) this.vintage = TimeInBusiness.values()[vintage];
			int highestBusinessLevel = JSONUtils.getInt(json, "highestBusinessLevel");
			if (highestBusinessLevel >= 0)
				this.highestBusinessLevel = BusinessLevel.values()[highestBusinessLevel];
			this.retailPV = JSONUtils.getPreciseNumber(json, "retailPV");
			this.chargesRetailProfit = JSONUtils.getBoolean(json, "chargesRetailProfit");
			this.name = JSONUtils.getString(json, "name");
			this.personalPV = JSONUtils.getPreciseNumber(json, "personalPV");
			this.qualifier50 = JSONUtils.getBoolean(json, "qualifier50");
			this.qualifier200 = JSONUtils.getBoolean(json, "qualifier200");
			this.platinumInLeg = JSONUtils.getBoolean(json, "platinumInLeg");
			this.newLegThisFiscalYear = JSONUtils.getBoolean(json, "newLegThisFiscalYear");
			this.newLegLastFiscalYear = JSONUtils.getBoolean(json, "newLegLastFiscalYear");
			
			// These values came from JSON, so all four are flagged as entered.
			this.setQualifier50 = true;
			this.setPersonalPV = true;
			this.setRetailPV = true;
			this.setChargesRetailProfit = true;
			
			this.customers = JSONUtils.getInt(json, "customers");
			this.pvPerCustomer = JSONUtils.getPreciseNumber(json, "pvPerCustomer");
			
			this.personal = JSONUtils.getBoolean(json, "personal");
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build model IBO.", e);
		}
	}
	
	/**
	 * Leaves every other field at its default: within six months, below platinum, zero PVs, retail
	 * profit charged, null name and pvPerCustomer, no set flags.
	 */
	public IBO(Model model, boolean personal) {
		this.model = model;
		this.personal = personal;
	}
	
	/**
	 * Enums go out as ordinals and PVs through asInt.
	 */
	public JSONObject saveToJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", this.name);
		json.put("vintage", this.vintage.ordinal());
		json.put("highestBusinessLevel", this.highestBusinessLevel.ordinal());
		json.put("personalPV", this.personalPV.asInt());
		json.put("retailPV", this.retailPV.asInt());
		json.put("chargesRetailProfit", this.chargesRetailProfit);
		json.put("qualifier50", this.qualifier50);
		json.put("qualifier200", this.qualifier200);
		return json;
	}
	
	public TimeInBusiness getVintage() {
		return vintage;
	}
	
	public void setVintage(TimeInBusiness vintage) {
		this.vintage = vintage;
	}
	
	public BusinessLevel getHighestBusinessLevel() {
		return highestBusinessLevel;
	}
	
	public void setHighestBusinessLevel(BusinessLevel highestBusinessLevel) {
		this.highestBusinessLevel = highestBusinessLevel;
	}
	
	public PreciseNumber getRetailPV() {
		return retailPV;
	}
	
	public boolean isChargesRetailProfit() {
		return chargesRetailProfit;
	}
	
	public int getCustomers() {
		return this.customers;
	}
	
	public PreciseNumber getPVPerCustomer() {
		return this.pvPerCustomer;
	}
	
	public boolean isPersonal() {
		return this.personal;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public PreciseNumber getPersonalPV() {
		return personalPV;
	}
	
	public boolean isQualifier50() {
		return qualifier50;
	}
	
	public boolean isQualifier200() {
		return qualifier200;
	}
	
	public boolean isPlatinumInLeg() {
		return platinumInLeg;
	}
	
	public boolean isNewLegThisFiscalYear() {
		return this.newLegThisFiscalYear;
	}
	
	public boolean isNewLegLastFiscalYear() {
		return this.newLegLastFiscalYear;
	}

	/**
	 * Each of these four setters notifies the model after storing, but none raises its matching
	 * set flag.
	 */
	public void setPersonalPV(PreciseNumber personalPV) {
		this.personalPV = personalPV;
		this.model.triggerModelChanged();
	}

	public void setRetailPV(PreciseNumber retailPV) {
		this.retailPV = retailPV;
		this.model.triggerModelChanged();
	}

	public void setQualifier50(boolean qualifier50) {
		this.qualifier50 = qualifier50;
		this.model.triggerModelChanged();
	}

	public void setChargesRetailProfit(boolean chargesRetailProfit) {
		this.chargesRetailProfit = chargesRetailProfit;
		this.model.triggerModelChanged();
	}
	
	/**
	 * These only mark a value as entered; they neither change it nor notify the model.
	 */
	public void setSetQualifier50() {
		this.setQualifier50 = true;
	}

	public void setSetChargesRetailProfit() {
		this.setChargesRetailProfit = true;
	}

	public void setSetPersonalPV() {
		this.setPersonalPV = true;
	}
	
	public void setSetRetailPV() {
		this.setRetailPV = true;
	}
	
	public boolean isSetQualifier50() {
		return this.setQualifier50;
	}
	
	public boolean isSetPersonalPV() {
		return this.setPersonalPV;
	}

	public boolean isSetRetailPV() {
		return this.setRetailPV;
	}

	public boolean isSetChargesRetailProfit() {
		return this.setChargesRetailProfit;
	}
	
	/**
	 * Retail plus personal PV, e.g. 100 + 50 = 150.
	 */
	public PreciseNumber getTotalPV() {
		return retailPV.add(personalPV);
	}
	
	/**
	 * Total PV times the ratio, e.g. 150 × 3 = 450; any exception is logged and zero is returned
	 * instead of propagating.
	 */
	public PreciseNumber getTotalBV(PreciseNumber BVPVRatio) {
		try {
			return getTotalPV().multiply(BVPVRatio);
		} catch (Exception e) {
			Log.w("Could not calculate total BV.", e);
			return PreciseNumberFactory.zero();
		}
	}
}

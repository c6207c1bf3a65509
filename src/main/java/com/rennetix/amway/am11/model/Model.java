/*
 * Holds a baseline business model (stored as "current" in JSON), a potential business model, a
 * profile and notes, and keeps edits between the two business models in step. An edit to the
 * baseline side is copied to the potential side unless the baseline's matching "set" flag is
 * already on, and an edit to the potential side turns that flag on, so later baseline edits stop
 * overwriting it. Compound setters hold back the listener while they update both sides, then call
 * triggerModelChanged once, which marks the model dirty and notifies the listener. Saving and
 * loading go through JSON, and deepCopy is a JSON round trip.
 */
package com.rennetix.amway.am11.model;

import android.content.res.Resources;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Model {
	/**
	 * Upper bound on legs per business model, checked by canAddLeg.
	 */
	public static final int MAX_LEGS = 10;
	/**
	 * Cap on team PV; a value that would push the total past it is cut back so the total lands
	 * exactly on the cap.
	 */
	public static final int PV_LIMIT = 105000;
	/**
	 * USER models start dirty when built; SYSTEM models start clean.
	 */
	public static enum Type { SYSTEM, USER };
	
	public static interface ModelListener {
		void modelChanged(Model changedModel);
	}
	
	private Type type;
	private Profile profile;
	private BusinessModel baseline;
	private BusinessModel potential;
	private Notes notes;
	/**
	 * Set by every triggerModelChanged call and cleared only by clearDirty.
	 */
	private boolean dirty = false;
	private ModelListener listener;
	/**
	 * While true, child updates such as Product.setPercentOfSpend still mark the model dirty but
	 * do not notify, so a setter touching both sides fires the listener once at its end.
	 */
	private boolean suppressListener = false;
	
	/**
	 * Both business models share one Bonuses and Currency but each gets its own ProductMix, so
	 * their spend percentages can differ. Exceptions are logged, not thrown, so any field after
	 * the failing step stays null.
	 */
	public Model(Type type) {
		try {      
			this.type = type;
			dirty = type == Type.USER;
		
			Resources res = Controller.getResources();
			Currency currency = Controller.getCurrency();
			Bonuses bonuses = Bonuses.buildBonuses(res);
			
			profile = new Profile();
			baseline = BusinessModel.buildBusinessModel(this, bonuses, currency, ProductMix.buildProductMix(this, res), BusinessModel.Chronology.BASELINE);
			potential = BusinessModel.buildBusinessModel(this, bonuses, currency, ProductMix.buildProductMix(this, res), BusinessModel.Chronology.POTENTIAL);
			notes = Notes.buildNotes(this);
		} catch (Exception e) {
			Log.e("Couldn't build Model.", e);
		}
	}
	
	public static Model buildModel(Type type) {
		return new Model(type);
	}
	
	/**
	 * Builds a default model first, then overlays the JSON onto it.
	 */
	public static Model buildModel(Type type, JSONObject obj) {
		Model rtrn = buildModel(type);
		rtrn.setFromJSON(obj);
		return rtrn;
	}
	
	/**
	 * Profile and notes are replaced, while both business models are updated in place, so the
	 * country objects set at build time stay. A JSONException becomes an IllegalArgumentException.
	 */
	public void setFromJSON(JSONObject obj) {
		try {
			profile = new Profile(JSONUtils.getObject(obj, "profile"));
			baseline.setFromJSON(JSONUtils.getObject(obj, "current"));
			potential.setFromJSON(JSONUtils.getObject(obj, "potential"));
			notes = Notes.buildNotes(this, JSONUtils.getArray(obj, "notes"));
			
			// The potential IBO's highest business level and vintage always follow the loaded
			// baseline, whatever the "potential" JSON held.
			potential.getIBO().setHighestBusinessLevel(baseline.getIBO().getHighestBusinessLevel());
			potential.getIBO().setVintage(baseline.getIBO().getVintage());
		} catch (JSONException e) {
			throw new IllegalArgumentException("Couldn't parse model JSON.", e);
		}
	}
	
	/**
	 * Keys mirror setFromJSON, with the baseline under "current".
	 */
	public JSONObject saveToJSON() throws JSONException {
		JSONObject rtrn = new JSONObject();
		
		rtrn.put("profile", profile.saveToJSON());
		rtrn.put("current", baseline.saveToJSON());
		rtrn.put("potential", potential.saveToJSON());
		rtrn.put("notes", notes.saveToJSON());
		return rtrn;
	}
	
	/**
	 * Returns null if saving or rebuilding throws.
	 */
	public Model deepCopy() {
		Model rtrn = null;
		try {
			rtrn = Model.buildModel(type, saveToJSON());
		} catch (Exception e) {
			Log.e("Could not deep copy.", e);
		}
		return rtrn;
	}
	
	/* When a model is loaded from JSON the boolean attribues are set as
	 * though the model has been user changed. Once the model is served to
	 * the application layer and and does not need to be saved, we should 
	 * reset the dirty bit.
	 */
	public void clearDirty() {
		dirty = false;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * True when edited, or when the profile has no save name yet (a model that was never saved).
	 */
	public boolean needsSave() {
		return dirty || getProfile().getSaveName() == null;
	}
	
	public void setModelListener(ModelListener listener) {
		this.listener = listener;
	}
	
	public void setCountrySpecificObjects(Bonuses bonuses, Currency currency, ProductMix pMix) {
		baseline.setCountrySpecificObjects(bonuses, currency, pMix);
		potential.setCountrySpecificObjects(bonuses, currency, pMix);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Profile getProfile() {
		return profile;
	}

	public BusinessModel getBaseline() {
		return baseline;
	}

	public BusinessModel getPotential() {
		return potential;
	}
	
	public Notes getNotes() {
		return notes;
	}

    /**
     * Equal only when both save names are non-null and match, so an unsaved model equals no model,
     * not even itself.
     */
    @Override
	public boolean equals(Object o) {
	   boolean rtrn = false;
       if (o instanceof Model) {
    	   String saveName = getProfile().getSaveName();
    	   String oSaveName = ((Model)o).getProfile().getSaveName();
    	   if (saveName != null && oSaveName != null) {
    		   rtrn = saveName.equals(oSaveName);
    	   }
       }
       return rtrn;
	}
	
	public boolean isLegInBaseline(Leg leg) {
		return baseline.getLegs().hasLeg(leg);
	}
	
	public boolean isLegInPotential(Leg leg) {
		return potential.getLegs().hasLeg(leg);
	}
	
	/**
	 * Returns the smallest non-negative id unused by either side's legs. For example, with ids 0,
	 * 1 and 3 taken, the scan stops at 2.
	 */
	public int getAvailableLegId() {
        int id = 0;
        
		Legs bLegs = baseline.getLegs();
		Legs pLegs = potential.getLegs();
		
		for (; (bLegs.getLegByID(id) != null) || (pLegs.getLegByID(id) != null); id++);
		
		return id;
	}
	
	/**
	 * Picks the id the same way as getAvailableLegId but does not add the leg, so two calls before
	 * addLeg return the same id.
	 */
	public Leg createLeg(String legName, PreciseNumber legPV, boolean isQualifier50, boolean isQualifier200, boolean isPlatInLeg, boolean newThisYear, boolean newLastYear) {
		int id = 0;
		
		Legs bLegs = baseline.getLegs();
		Legs pLegs = potential.getLegs();
		
		for (; (bLegs.getLegByID(id) != null) || (pLegs.getLegByID(id) != null); id++);
		
		return new Leg(this, id, legName, legPV, isQualifier50, isQualifier200, isPlatInLeg, newThisYear, newLastYear); 
	}
	
	/**
	 * The leg always goes into the potential side and also into the baseline only when asked. The
	 * NoModelUpdate adds keep the listener to one notification.
	 */
	public void addLeg(Leg newLeg, boolean toBaseline) {
		if (toBaseline) {
			baseline.getLegs().addLegNoModelUpdate(newLeg);
		}
		potential.getLegs().addLegNoModelUpdate(newLeg);
		triggerModelChanged();
	}
	
	public void setQualifier50(boolean isPotential, boolean newVal) {
		suppressListener = true;
		if (!isPotential) {
			baseline.getIBO().setQualifier50(newVal);
			// Copies the baseline change to the potential side only while the potential value has
			// not been set on its own.
			if (!baseline.getIBO().isSetQualifier50()) {
				potential.getIBO().setQualifier50(newVal);
			}
		} else {
			potential.getIBO().setQualifier50(newVal);
			// Marks the potential value as set on its own, so later baseline edits no longer
			// overwrite it.
			baseline.getIBO().setSetQualifier50();
		}
		suppressListener = false;
		triggerModelChanged();
	}
	
	/*
	 * Returns the new leg PV, reduced so that the team total does not
	 * exceed PV_LIMIT.
	 */
	public PreciseNumber validateLegPV(boolean isPotential, PreciseNumber newVal, Leg currentLeg) {
		PreciseNumber rtrn = null;
		
		IBO ibo = isPotential? potential.getIBO() : baseline.getIBO();
		Legs legs = isPotential? potential.getLegs() : baseline.getLegs();
		
		int totalTeamPV = ibo.getTotalPV().asInt() + legs.getTotalPV().asInt();
		int newVal_i = newVal.asInt();
		
		if (currentLeg != null) {
			totalTeamPV -= currentLeg.getPersonalPV().asInt();
		}
		totalTeamPV += newVal_i;
		
		if (totalTeamPV > PV_LIMIT) {
			int difference = totalTeamPV - PV_LIMIT;
			newVal_i -= difference;
			rtrn = PreciseNumberFactory.build(newVal_i);
		} else {
			rtrn = newVal;
		}
		
		return rtrn;
	}
	
	/**
	 * Team total is the new value plus the IBO's other PV (retail when setting personal, personal
	 * when setting retail) plus all leg PV. For example, retail 5000, legs 98000 and a new
	 * personal value of 4000 give 107000, so personal is set to 2000 and true is returned.
	 */
	private boolean validatePVAndSet(boolean isPotential, boolean isPersonal, PreciseNumber newVal) {
		suppressListener = true;
		
		IBO ibo = isPotential? potential.getIBO() : baseline.getIBO();
		Legs legs = isPotential? potential.getLegs() : baseline.getLegs();
		int other_i;
		
		if (isPersonal) {
			other_i = ibo.getRetailPV().asInt();
		} else {
			other_i = ibo.getPersonalPV().asInt();
		}

		int newVal_i = newVal.asInt();
		int totalTeamPV = newVal_i + other_i + legs.getTotalPV().asInt();
		boolean exceeded = false;

		PreciseNumber toSet;
		
		if (totalTeamPV > PV_LIMIT) {
			int difference = totalTeamPV - PV_LIMIT;
			newVal_i -= difference;
			toSet = PreciseNumberFactory.build(newVal_i);
			exceeded = true;
		} else {
			toSet = newVal;
		}
		
		if (isPersonal) {
			ibo.setPersonalPV(toSet);
		} else {
			ibo.setRetailPV(toSet);
		}
		
		// Same propagation rule as setQualifier50, using the flag for the value being set.
		if (!isPotential) {
			boolean isSetUserControlled = isPersonal? ibo.isSetPersonalPV() : ibo.isSetRetailPV();
			if (!isSetUserControlled) {
				if (isPersonal) {
					potential.getIBO().setPersonalPV(toSet);
				} else {
					potential.getIBO().setRetailPV(toSet);
				}
			}
		} else {
			if (isPersonal) {
				baseline.getIBO().setSetPersonalPV();
			} else {
				baseline.getIBO().setSetRetailPV();
			}
		}
		
		suppressListener = false;
		triggerModelChanged();
		
		return exceeded;
	}
	
	/**
	 * Returns true when the value was cut back to respect PV_LIMIT.
	 */
	public boolean setPersonalPV(boolean isPotential, PreciseNumber newVal) {
		return validatePVAndSet(isPotential, true, newVal);
	}
	
	public boolean setRetailPV(boolean isPotential, PreciseNumber newVal) {
		return validatePVAndSet(isPotential, false, newVal);
	}
	
	public void setChargesRetailProfit(boolean isPotential, boolean newVal) {
		suppressListener = true;
		if (!isPotential) {
			baseline.getIBO().setChargesRetailProfit(newVal);
			if (!baseline.getIBO().isSetChargesRetailProfit()) {
				potential.getIBO().setChargesRetailProfit(newVal);
			}
		} else {
			potential.getIBO().setChargesRetailProfit(newVal);
			baseline.getIBO().setSetChargesRetailProfit();
		}
		suppressListener = false;
		triggerModelChanged();
	}
	
	/**
	 * row indexes the same product in both product mixes.
	 */
	public void setPMixPercentOfSpend(boolean isPotential, PreciseNumber newVal, int row) {
		suppressListener = true;
		if (!isPotential) {
			Product toUpdate = baseline.getProductMix().getProduct(row);
			toUpdate.setPercentOfSpend(newVal);
			// Products loaded from JSON already have this flag on, so for loaded models baseline
			// edits do not reach the potential side.
			if (!toUpdate.isSetValue()) {
				potential.getProductMix().getProduct(row).setPercentOfSpend(newVal);
			}
		} else {
			potential.getProductMix().getProduct(row).setPercentOfSpend(newVal);
			baseline.getProductMix().getProduct(row).setSetValue();
		}
		suppressListener = false;
		triggerModelChanged();
	}
	
	/**
	 * addLeg always adds to the potential side, so its count is always checked, and the baseline
	 * count is also checked when adding there.
	 */
	public boolean canAddLeg(boolean isPotential) {
		boolean rtrn = potential.getLegs().size() < Model.MAX_LEGS;
		if (!isPotential) {
			rtrn = rtrn && baseline.getLegs().size() < Model.MAX_LEGS;
		}
		return rtrn;
	}
	
	/**
	 * Package-visible so Notes and Product can report changes. Dirty is set even while the
	 * listener is held back.
	 */
	protected void triggerModelChanged() {
		dirty = true;
		if (!suppressListener && listener != null) {
			listener.modelChanged(this);
		}
	}
}

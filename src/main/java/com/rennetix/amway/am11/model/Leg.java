/*
 * Represents a downline leg: an IBO with an integer id that alone decides ordering and equality.
 * It is built from JSON (the parent's fields plus id) or from explicit values, where the parent's
 * non-personal constructor supplies the other defaults. Its saveToJSON writes the id and leg flags
 * in place of the parent's vintage, level and retail fields.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.math.PreciseNumber;

import org.json.JSONException;
import org.json.JSONObject;

public class Leg extends IBO implements Comparable<Leg> {
	private int id;

	public Leg(Model model, JSONObject json) {
		super(model, json);
		try {
			this.id = JSONUtils.getInt(json, "id");
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build model leg.", e);
		}
	}
	
	/**
	 * Assigns fields directly, so the model is not notified and no set flags are raised.
	 */
	public Leg(Model model, int id, String name, PreciseNumber personalPV,
			boolean qualifier50, boolean qualifier200, boolean platinumInLeg,
			boolean newLegThisFiscalYear, boolean newLegLastFiscalYear) {
		super(model, false);
		this.id = id;
		this.name = name;
		this.personalPV = personalPV;
		this.qualifier50 = qualifier50;
		this.qualifier200 = qualifier200;
		this.platinumInLeg = platinumInLeg;
		this.newLegThisFiscalYear = newLegThisFiscalYear;
		this.newLegLastFiscalYear = newLegLastFiscalYear;
	}
	
	@Override
	public JSONObject saveToJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", this.id);
		json.put("name", this.name);
		json.put("personalPV", this.personalPV.asInt());
		json.put("qualifier50", this.qualifier50);
		json.put("qualifier200", this.qualifier200);
		json.put("platinumInLeg", this.platinumInLeg);
		json.put("newLegThisFiscalYear", this.newLegThisFiscalYear);
		json.put("newLegLastFiscalYear", this.newLegLastFiscalYear);
		return json;
	}
	
	public int getID() {
		return id;
	}
	
	/**
	 * Ascending by id, compared without subtraction so extreme ids cannot overflow.
	 */
	@Override
	public int compareTo(Leg another) {
		return id < another.id ? -1 : id > another.id ? 1 : 0;
	}

	/**
	 * Legs with the same id are equal whatever their other fields; Legs relies on this for
	 * contains and remove.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Leg && this.id == ((Leg) o).id;
	}
}

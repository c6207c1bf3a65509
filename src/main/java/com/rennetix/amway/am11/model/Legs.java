/*
 * Owns a model's legs: loads them from a JSON array sorted by id, saves them back, and finds them
 * by index or id. getSortedLegs splits them into two caller lists by whether the model's other
 * scenario includes each leg. Removing and updating notify the model; addLegNoModelUpdate does
 * neither that nor re-sorting.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.common.android.Log;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Legs {
	private List<Leg> legs = new ArrayList<Leg>();
	private Model model;
	
	public Legs(Model model) {
		this.model = model;
	}

	public Legs(Model model, JSONArray json) {
		this.model = model;
		try {
			for (int i = 0; i < json.length(); i++)
				legs.add(new Leg(model, json.getJSONObject(i)));
			// Sorting after loading makes index order follow ids; later additions append without
			// re-sorting.
			Collections.sort(legs);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build model legs.", e);
		}
	}
	
	public JSONArray saveToJSON() throws JSONException {
		JSONArray json = new JSONArray();
		for (Leg leg : legs) json.put(leg.saveToJSON());
		return json;
	}
	
	/**
	 * Returns a new array, so changing it leaves the list untouched.
	 */
	public Leg[] getLegs() {
		return legs.toArray(new Leg[0]);
	}
	
	/**
	 * In potential mode a leg is present when in the baseline, otherwise when in the potential;
	 * the lists are appended to, not cleared, then each sorted by id.
	 */
	public void getSortedLegs(boolean isPotentialMode, List<Leg> present, List<Leg> absent) {
		for (Leg leg : legs)
			if (isPotentialMode)
				if (model.isLegInBaseline(leg)) present.add(leg);
				else absent.add(leg);
			else
				if (model.isLegInPotential(leg)) present.add(leg);
				else  absent.add(leg);
		Collections.sort(present);
		Collections.sort(absent);
	}
	
	public Leg getLeg(int i) {
		return this.legs.get(i);
	}
	
	public int size() {
		return this.legs.size();
	}
	
	/**
	 * A missing id gives null, so remove returns false; the model is notified either way.
	 */
	public boolean removeLeg(int id) {
		getLegByID(id);
		boolean result = this.legs.remove(getLegByID(id));
		this.model.triggerModelChanged();
		return result;
	}

	/**
	 * Linear scan; returns null when no leg has the id.
	 */
	public Leg getLegByID(int id) {
		for (Leg leg : legs) if (leg.getID() == id) return leg;
		return null;
	}

	public void addLegNoModelUpdate(Leg leg) {
		this.legs.add(leg);
	}

	/**
	 * The new leg is appended at the end, and the model is notified twice: once in removeLeg and
	 * once here.
	 */
	public void updateLeg(Leg leg) {
		// Replaces the leg with the same ID by removing it and adding the new one
		if (!removeLeg(leg.getID())) {
			Log.e("Leg to update does not exist.");
		} else {
			this.legs.add(leg); this.model.triggerModelChanged();
		}
	}

	public boolean hasLeg(Leg leg) {
		return this.legs.contains(leg);
	}
	
	/**
	 * Sums each leg's retail plus personal PV; zero when there are no legs.
	 */
	public PreciseNumber getTotalPV() {
		PreciseNumber result = PreciseNumberFactory.zero();
		for (Leg leg : legs) result = result.add(leg.getTotalPV());
		return result;
	}

	public PreciseNumber getTotalBV(PreciseNumber BVPVRatio) {
		PreciseNumber result = PreciseNumberFactory.zero();
		for (Leg leg : legs) result = result.add(leg.getTotalBV(BVPVRatio));
		return result;
	}
}

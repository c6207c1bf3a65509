/*
 * Holds the products of one country's product mix and adds their per-product figures into totals
 * for the whole mix. Products are first built from a country-specific JSON resource. Saved JSON
 * can then overwrite them by position, and saveToJSON writes them back in the same order. Most
 * totals take the total money spent, ask each product for its share of it, and add up what each
 * product derives from that share. PV cost and the BV/PV ratio combine these totals, and
 * arithmetic failures in those two divisions are logged and turned into zero.
 */
package com.rennetix.amway.am11.model;

import android.content.res.Resources;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductMix {

	private Model model;

	private Product[] products;

	/**
	 * Any failure, including a bad entry in arr, is rethrown as IllegalArgumentException, so no
	 * partly built mix is returned.
	 */
	private ProductMix(Model model, JSONArray arr) {
		try {
			this.model = model;
			products = new Product[arr.length()];
			for (int x = 0; x < arr.length(); x++) {
				products[x] = new Product(model, arr.getJSONObject(x));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build product mix.", e);
		}
	}

	public static ProductMix buildProductMix(Model model, Resources res) throws IOException, JSONException {
		// Products come from the resource for the current country, so the mix depends on the
		// country Controller resolves.
		return new ProductMix(model, JSONUtils.loadJSONArray(res, Controller.getCountryResId("products")));
	}

	public static ProductMix buildProductMix(Model model, Resources res, JSONArray arr) throws IOException, JSONException {
		// Defaults are loaded first so that saved values only overwrite fields of existing
		// products. Saved data cannot add or remove products.
		ProductMix result = buildProductMix(model, res);
		result.setFromJSON(arr);
		return result;
	}

	public void setFromJSON(JSONArray arr) {
		try {
			// Matching is by position: entry x updates product x. Extra entries in a longer arr
			// are ignored. A shorter arr throws IllegalArgumentException after the earlier
			// products have already been updated.
			for (int x = 0; x < products.length; x++) {
				JSONObject obj = arr.getJSONObject(x);
				products[x].setFromJSON(obj);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build model product mix.", e);
		}
	}

	public JSONArray saveToJSON() throws JSONException {

		JSONArray result = new JSONArray();
		for (Product product : products) {
			result.put(product.saveToJSON());
		}

		return result;
	}

	public Product getProduct(int x) {
		return products[x];
	}

	public Product[] getProducts() {
		// Returns the internal array, so changes made through it alter this mix.
		return products;
	}

	public PreciseNumber getTotalSpend() {
		PreciseNumber total = PreciseNumberFactory.zero();
		PreciseNumber oneHundred = PreciseNumberFactory.build("100.0");

		for (Product product : products) {
			// Each product's percent is scaled by 100. For percents of 0.25 and 0.75 the total is
			// 25 + 75 = 100.
			total = total.add(oneHundred.multiply(product.getPercentOfSpend()));
		}

		return total;
	}

	public PreciseNumber getTotalWeightedAverage() {
		PreciseNumber totalWeightedAverage = PreciseNumberFactory.zero();

		for (Product product : products) {
			PreciseNumber pAvg = product.getWeightedAverage();
			totalWeightedAverage = totalWeightedAverage.add(pAvg);
		}

		return totalWeightedAverage;
	}

	public PreciseNumber getCostOfPV() {
		PreciseNumber number;

		try {
			// For a total weighted average of 40 this gives 100 / 40 = 2.5. If the division
			// throws, the result is zero.
			number = PreciseNumberFactory.build("100.0").divide(
					getTotalWeightedAverage());
		} catch (Exception ae) {
			Log.d("Caught exception doing math: " + ae.getMessage());
			number = PreciseNumberFactory.zero();
		}

		return number;
	}

	public PreciseNumber getTotalMoneySpent(PreciseNumber totalPV) {
		return getCostOfPV().multiply(totalPV);
	}

	public PreciseNumber getTotalPVFrom(PreciseNumber totalMoneySpent) {
		PreciseNumber totalPVFrom = PreciseNumberFactory.zero();

		for (Product product : products) {
			// Each product's PV comes from its own share of the total spend, not from the whole
			// amount.
			PreciseNumber moneySpent = product.getMoneySpent(totalMoneySpent);
			totalPVFrom = totalPVFrom.add(product.getPVFrom(moneySpent));
		}

		return totalPVFrom;
	}

	public PreciseNumber getTotalPercentOfPV(PreciseNumber totalMoneySpent, PreciseNumber totalPVFrom) {
		PreciseNumber totalPercentOfPV = PreciseNumberFactory.zero();

		for (Product product : products) {
			PreciseNumber moneySpent = product.getMoneySpent(totalMoneySpent);
			PreciseNumber pvFrom = product.getPVFrom(moneySpent);
			// totalPVFrom is the PV for the whole mix, so each product reports its part of that
			// total.
			totalPercentOfPV = totalPercentOfPV.add(product.getPercentOfPV(pvFrom, totalPVFrom));
		}

		return totalPercentOfPV;

	}

	public PreciseNumber getTotalBVEarned(PreciseNumber totalMoneySpent) {
		PreciseNumber totalBVEarned = PreciseNumberFactory.zero();

		for (Product product : products) {
			PreciseNumber moneySpent = product.getMoneySpent(totalMoneySpent);
			totalBVEarned = totalBVEarned.add(product.getBVEarned(moneySpent));
		}

		return totalBVEarned;

	}

	public PreciseNumber getTotalRetailEarned(PreciseNumber totalMoneySpent,
			PreciseNumber retailPV, PreciseNumber totalPV) {
		PreciseNumber totalRetailEarned = PreciseNumberFactory.zero();

		for (Product product : products) {
			PreciseNumber moneySpent = product.getMoneySpent(totalMoneySpent);
			totalRetailEarned = totalRetailEarned.add(product.getRetailEarned(
					moneySpent, retailPV, totalPV));
		}

		return totalRetailEarned;

	}

	public PreciseNumber getPotentialTotalMoneySpent(
			PreciseNumber totalMoneySpent, PreciseNumber totalPV,
			PreciseNumber potentialTotalPV, PreciseNumber retailPV) {
		PreciseNumber potentialTotalMoneySpent = PreciseNumberFactory.zero();

		for (Product product : products) {
			PreciseNumber moneySpent = product.getMoneySpent(totalMoneySpent);
			potentialTotalMoneySpent = potentialTotalMoneySpent.add(product
					.getPotentialMoneySpent(moneySpent, totalPV,
							potentialTotalPV, retailPV));
		}

		return potentialTotalMoneySpent;
	}

	public PreciseNumber getTotalFutureRetailEarned(
			PreciseNumber totalMoneySpent, PreciseNumber totalPV,
			PreciseNumber potentialTotalPV, PreciseNumber retailPV) {
		PreciseNumber totalFutureRetailEarned = PreciseNumberFactory.zero();

		for (Product product : products) {
			PreciseNumber moneySpent = product.getMoneySpent(totalMoneySpent);
			// Future retail is based on the product's potential spend rather than its current
			// spend.
			PreciseNumber potentialMoneySpent = product.getPotentialMoneySpent(
					moneySpent, totalPV, potentialTotalPV, retailPV);

			totalFutureRetailEarned = totalFutureRetailEarned.add(product
					.getFutureRetailEarned(potentialMoneySpent));
		}

		return totalFutureRetailEarned;

	}

	public PreciseNumber getBVPVRatio(PreciseNumber totalMoneySpent) {
		PreciseNumber totalBVEarned = getTotalBVEarned(totalMoneySpent);
		PreciseNumber totalPVFrom = getTotalPVFrom(totalMoneySpent);

		PreciseNumber number;
		// A total PV whose asInt() is 0 gives a ratio of zero without dividing. Otherwise BV is
		// divided by PV, and any exception also gives zero.
		if (totalPVFrom.asInt() == 0) {
			number = PreciseNumberFactory.zero();
		} else {
			try {
				number = totalBVEarned.divide(totalPVFrom);
			} catch (Exception ae) {
				Log.d("Caught exception doing math: " + ae.getMessage());
				number = PreciseNumberFactory.zero();
			}
		}

		return number;
	}

}

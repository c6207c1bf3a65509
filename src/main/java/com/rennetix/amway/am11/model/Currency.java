/*
 * Holds a currency's name, code, sign and exchange rate, built either as a placeholder with rate
 * one or from JSON. A USD amount is converted by multiplying it by the rate, then formatted as the
 * sign followed by an integer.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import org.json.JSONObject;

public class Currency {
	private String name;
	private String code;
	private String sign;
	private PreciseNumber exchangeRateToUSD;
	
	public Currency () {
		this.name = "Default";
		this.code = "Def";
		this.sign = "d";
		this.exchangeRateToUSD = PreciseNumberFactory.one();
	}
	
	/**
	 * Any failure reading a field is rethrown as IllegalArgumentException with the cause kept.
	 */
	public Currency (JSONObject json) {
		try {
			this.name = JSONUtils.getString(json, "name");
			this.code = JSONUtils.getString(json, "code");
			this.sign = JSONUtils.getString(json, "sign");
			this.exchangeRateToUSD = JSONUtils.getPreciseNumber(json, "exchangeRateToUSD");
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build currency.", e);
		}
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getSign() {
		return sign;
	}

	public PreciseNumber getExchangeRateToUSD() {
		return exchangeRateToUSD;
	}
	
	/**
	 * Multiplies by the rate and drops to scale 0, e.g. 10 USD at rate 1.5 gives 15.
	 */
	public PreciseNumber convert (PreciseNumber USDAmount) {
		return USDAmount.multiply(this.exchangeRateToUSD).setScale(0);
	}
	
	/**
	 * Puts the sign before the integer form, e.g. sign "d" and 15 give "d15".
	 */
	public String format (PreciseNumber convertedAmount) {
		return this.sign + convertedAmount.roundToInt();
	}
	
	public String convertAndFormat (PreciseNumber USDAmount) {
		return this.format(this.convert(USDAmount));
	}
}

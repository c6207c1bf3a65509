/*
 * Abstract base holding no state; its JSON constructor ignores its argument.
 */
package com.rennetix.amway.am11.model;

import org.json.JSONObject;

public abstract class BaseIBO {
	public BaseIBO () {}
	public BaseIBO (JSONObject json) {}
}

/*
 * Holds a login outcome, either a given error kind or parsed from an XML response. When the Result
 * node reads true, the customer number is taken; otherwise the error becomes IN_RESPONSE and the
 * system message is kept.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.XMLUtils;

import org.w3c.dom.Document;

public class LoginResult {
	public enum Error { NONE, UNKNOWN, NO_NETWORK, CONNECTION, IN_RESPONSE; }
	
	private Error error = Error.NONE;
	private String errorMessage;
	private String customerNumber;
	
	
	public LoginResult(Error error) {
		this.error = error;
	}
	
	public LoginResult(Document xml) {
		String result = XMLUtils.getStringValueOfNode(xml, "//Result");
		Log.d("result: " + result);
		// Boolean.valueOf is true only for "true" in any case, so a missing node or other text
		// counts as failure.
		if (result != null && Boolean.valueOf(result)) {
			this.customerNumber = XMLUtils.getStringValueOfNode(xml, "//CustomerNumber");
		} else {
			this.error = Error.IN_RESPONSE;
			this.errorMessage = XMLUtils.getStringValueOfNode(xml, "//SystemMessage");
		}
	}
	
	public Error getError() {
		return error;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public boolean isError() {
		return error != Error.NONE;
	}
	
	public String getCustomerNumber() {
		return customerNumber;
	}
	
	/**
	 * Shows the error kind on failure, or the customer number on success.
	 */
	@Override
	public String toString() {
		return isError() ?
				"Error (" + error + ")" :
				"ok (" + customerNumber + ")";
	}
}

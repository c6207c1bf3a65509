/*
 * Contract for turning a set of credentials into network query parameters.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.common.android.util.NetworkUtils;

public interface Credentials {
	public NetworkUtils.QueryParams toQueryParams ();
}

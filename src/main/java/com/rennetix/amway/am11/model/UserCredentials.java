/*
 * Holds a login's username and password and turns them into two query parameters, each
 * percent-encoded with Uri.encode, for whatever sends the Credentials.
 */
package com.rennetix.amway.am11.model;

import android.net.Uri;

import com.rennetix.common.android.util.NetworkUtils;

/**
 * A user's name and password, sent encoded (UTF-8) as the "username" and "password" parameters.
 */
public class UserCredentials implements Credentials {
	private String username;
	private String password;

	public UserCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public NetworkUtils.QueryParams toQueryParams() {
		NetworkUtils.QueryParams params = new NetworkUtils.QueryParams();
		// Uri.encode percent-escapes every character outside letters, digits and a few marks,
		// including space, '#', '&' and '+'.
		params.add("username", Uri.encode(username));
		params.add("password", Uri.encode(password));
		return params;
	}
}

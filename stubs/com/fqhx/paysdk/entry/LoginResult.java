// Stand-in for the pay SDK's sign-in result (a sign-in and billing service is not rebuilt here).
package com.fqhx.paysdk.entry;

public class LoginResult {
	private final String userNick;
	private final String token;

	public LoginResult(String userNick, String token) {
		this.userNick = userNick;
		this.token = token;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getToken() {
		return token;
	}
}

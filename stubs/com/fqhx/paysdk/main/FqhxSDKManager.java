// Stand-in for the pay SDK (a sign-in and billing service is not rebuilt here). It contacts no
// address. init answers true; login answers not signed in unless a name was given for this
// sign-in with signInNextAs; pay answers unpaid unless a test's own call to answerPaid set it;
// exit finishes the activity.
package com.fqhx.paysdk.main;

import android.app.Activity;

import com.fqhx.paysdk.callback.AllCallback;
import com.fqhx.paysdk.entry.InstanceEntry;
import com.fqhx.paysdk.entry.LoginResult;
import com.fqhx.paysdk.entry.PayEntry;
import com.fqhx.paysdk.entry.PaybackResult;

import java.util.UUID;

public class FqhxSDKManager {
	private static String sNextName = null;
	private static boolean sPaid = false;
	public static PayEntry sLastPay = null;

	public static FqhxSDKManager newInstance(Activity activity, InstanceEntry entry) {
		return new FqhxSDKManager();
	}

	// The name the next sign-in signs in as (the console's "login NAME", or a test).
	public static void signInNextAs(String name) {
		sNextName = name;
	}

	// Only a test calls this.
	public static void answerPaid(boolean paid) {
		sPaid = paid;
	}

	public void init(Activity activity, Object params, AllCallback callback) {
		callback.onInit(true);
	}

	public void login(Activity activity, Object params, AllCallback callback) {
		String name = sNextName;
		sNextName = null;
		if (name == null) {
			callback.onLogin(false, new LoginResult("", ""));
		} else {
			callback.onLogin(true, new LoginResult(name, UUID.randomUUID().toString()));
		}
	}

	public void pay(Activity activity, PayEntry entry, AllCallback callback) {
		sLastPay = entry;
		callback.onPay(sPaid, new PaybackResult());
	}

	public void exit(Activity activity) {
		activity.finish();
	}
}

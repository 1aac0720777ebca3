// Stand-in for the pay SDK's callback (a sign-in and billing service is not rebuilt here).
package com.fqhx.paysdk.callback;

import com.fqhx.paysdk.entry.LoginResult;
import com.fqhx.paysdk.entry.PaybackResult;
import com.fqhx.paysdk.entry.QuerybackResult;

public interface AllCallback {
	void onQuery(boolean isSuccess, QuerybackResult result);

	void onPay(boolean isSuccess, PaybackResult result);

	void onLogin(boolean isSuccess, LoginResult result);

	void onInit(boolean isSuccess);
}

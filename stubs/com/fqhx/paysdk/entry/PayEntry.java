// Stand-in for the pay SDK's order (a sign-in and billing service is not rebuilt here): it only
// holds what the game sets.
package com.fqhx.paysdk.entry;

public class PayEntry {
	public String amount, price, count, decs, gameName, callBackData, url;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setDecs(String decs) {
		this.decs = decs;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setCallBackData(String callBackData) {
		this.callBackData = callBackData;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

// Stand-in for the pay SDK's instance settings (a sign-in and billing service is not rebuilt here).
package com.fqhx.paysdk.entry;

public class InstanceEntry {
	public InstanceEntry(String key) {
	}
}

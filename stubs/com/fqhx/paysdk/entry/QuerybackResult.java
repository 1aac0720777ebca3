// Stand-in for the pay SDK's query result (a sign-in and billing service is not rebuilt here).
package com.fqhx.paysdk.entry;

public class QuerybackResult {
}

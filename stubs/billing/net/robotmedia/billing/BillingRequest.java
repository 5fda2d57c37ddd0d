/*
 * Stand-in for the billing library's request type (stubs/, see README): only the response codes.
 */
package net.robotmedia.billing;

public class BillingRequest {

	public enum ResponseCode {
		RESULT_BILLING_UNAVAILABLE
	}
}

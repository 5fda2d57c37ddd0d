/*
 * Stand-in for the billing library's transaction record (stubs/, see README).
 */
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState {
		PURCHASED
	}

	public String productId;
	public PurchaseState purchaseState;
}

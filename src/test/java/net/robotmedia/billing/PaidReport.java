package net.robotmedia.billing;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

/** Tests only: the billing service reports a purchase as paid to the registered observers. */
public class PaidReport {

	public static void purchased(String itemId) {
		for (AbstractBillingObserver observer : BillingController.observers) {
			observer.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
		}
	}
}

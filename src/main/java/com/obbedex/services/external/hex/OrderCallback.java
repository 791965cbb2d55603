/*
 * Receives the PayOrder from a successful order creation that was not a gift-card order.
 */
package com.obbedex.services.external.hex;

public interface OrderCallback {
	void onOrderCreated(PayOrder o);
}

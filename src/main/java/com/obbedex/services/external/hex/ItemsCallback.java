/*
 * Callback interface that receives one list of ExtendedState items.
 */
package com.obbedex.services.external.hex;

import java.util.List;

public interface ItemsCallback {
	void onItems(List<ExtendedState> items);
}

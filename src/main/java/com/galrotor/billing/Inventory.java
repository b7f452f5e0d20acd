/*
 * Keeps product listings keyed by product id and purchases keyed by SKU in two maps. Adding a
 * second entry under an existing key replaces the first one. getAllOwnedSkus scans every purchase
 * and collects the SKUs whose item type equals the argument.
 */
package com.galrotor.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public class Inventory {
	Map skuMap = new HashMap();
	Map purchaseMap = new HashMap();

	Inventory() {
	}

	public Purchase getPurchase(String sku) {
		return (Purchase) purchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		purchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails sd) {
		skuMap.put(sd.getProductId(), sd);
	}

	List getAllOwnedSkus(String itemType) {
		List result = new ArrayList();
		for (Purchase p : (Collection<Purchase>) purchaseMap.values())
			if (p.getItemType().equals(itemType))
				result.add(p.getSku());
		return result;
	}
}

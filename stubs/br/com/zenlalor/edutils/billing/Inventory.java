/*
 * Stand-in for the in-app billing helper's Inventory (br.com.zenlalor.edutils.billing; the
 * helper and the billing service are not available here): the purchases owned, by SKU. The
 * stand-in helper hands out an empty one; addPurchase lets a test fill one.
 */
package br.com.zenlalor.edutils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    /** The purchase of this SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}

/*
 * Stand-in for the in-app billing helper's Purchase (br.com.zenlalor.edutils.billing; the
 * helper and the billing service are not available here): an owned item, its SKU and the
 * developer payload given when it was bought. The stand-in helper never creates one; tests may.
 */
package br.com.zenlalor.edutils.billing;

public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase(sku=" + mSku + ", developerPayload=" + mDeveloperPayload + ")";
    }
}

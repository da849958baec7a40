// Stand-in for the in-app billing library; nothing here pays. The purchase screen is an intent started
// for a result, and only a result built as paid (see handleActivityResult) counts.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    public static final int PURCHASE_REQUEST_CODE = 2061;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;
    private final Set<String> ownedProducts = new HashSet<>();
    private boolean released;

    /**
     * Ignores the license key and reports initialization inside the constructor; the library
     * reports it later, once connected to Play billing.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        handler.onBillingInitialized();
    }

    public boolean purchase(Activity activity, String productId) {
        if (released || TextUtils.isEmpty(productId)) {
            return false;
        }
        activity.startActivityForResult(new Intent("com.anjlab.android.iab.v3.PURCHASE").putExtra("productId", productId),
                PURCHASE_REQUEST_CODE);
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        Intent result = data == null ? new Intent() : data;
        int responseCode = result.getIntExtra("RESPONSE_CODE", 1);
        String purchaseData = result.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = result.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // No signature check against the license key happens here, unlike the library.
            if (resultCode == Activity.RESULT_OK && responseCode == 0 && purchaseData != null && signature != null) {
                String productId = new JSONObject(purchaseData).getString("productId");
                ownedProducts.add(productId);
                handler.onProductPurchased(productId, new TransactionDetails(new PurchaseInfo(purchaseData, signature)));
                return true;
            }
        } catch (JSONException e) {
            // not a purchase: reported below
        }
        handler.onBillingError(responseCode, null);
        return true;
    }

    public boolean consumePurchase(String productId) {
        return ownedProducts.remove(productId);
    }

    public void release() {
        released = true;
    }
}

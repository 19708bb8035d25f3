// Part of the Play Billing stand-in (no Play Store on this host): the store's side. Its products are the app's
// listing in assets/play_billing_products.json (Play's title form "<title> (<app name>)"); it holds the purchases of
// the account. Nothing is paid: a purchase exists only when a test sets one with setPurchase.
package com.android.billingclient.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInStore {
    static final String PRODUCTS_ASSET = "play_billing_products.json";
    private static StandInStore instance;

    private final Context app;
    private final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    private StandInStore(Context app) {
        this.app = app;
        loadProducts();
    }

    static synchronized StandInStore of(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the store and loses every purchase set so far;
        // Play keeps purchases on its server for the account.
        if (instance == null || instance.app != app) {
            instance = new StandInStore(app);
        }
        return instance;
    }

    /** A test's own call: the account has paid for the product (the next purchase flow for it passes). */
    public static synchronized void setPurchase(Context context, String sku) {
        StandInStore store = of(context);
        if (store.product(sku) == null) {
            throw new IllegalArgumentException("no product " + sku + " in " + PRODUCTS_ASSET);
        }
        try {
            JSONObject purchase = new JSONObject()
                    .put("productId", sku)
                    .put("packageName", store.app.getPackageName())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("acknowledged", false);
            store.purchases.put(purchase.getString("purchaseToken"), purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized SkuDetails product(String sku) {
        return products.get(sku);
    }

    synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (JSONObject purchase : purchases.values()) {
            SkuDetails product = products.get(purchase.optString("productId"));
            if (product != null && product.getType().equals(skuType)) {
                owned.add(toPurchase(purchase));
            }
        }
        return owned;
    }

    synchronized Purchase pay(String sku) {
        for (JSONObject purchase : purchases.values()) {
            // Each flow for an owned product hands back the same stored purchase and token, where
            // Play answers ITEM_ALREADY_OWNED until it is consumed.
            if (sku.equals(purchase.optString("productId"))) {
                return toPurchase(purchase);
            }
        }
        return null;
    }

    synchronized boolean acknowledge(String token) {
        JSONObject purchase = purchases.get(token);
        if (purchase == null) {
            return false;
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    synchronized boolean consume(String token) {
        return purchases.remove(token) != null;
    }

    private Purchase toPurchase(JSONObject purchase) {
        try {
            return new Purchase(purchase.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A missing or malformed asset is only logged and leaves the store with no products, so every
     * product lookup then fails.
     */
    private void loadProducts() {
        try (InputStream in = app.getAssets().open(PRODUCTS_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONArray listing = new JSONArray(out.toString(StandardCharsets.UTF_8.name()));
            String appName = appName();
            for (int i = 0; i < listing.length(); i++) {
                JSONObject product = listing.getJSONObject(i);
                product.put("title", product.getString("title") + " (" + appName + ")");
                products.put(product.getString("productId"), new SkuDetails(product.toString()));
            }
        } catch (IOException | JSONException e) {
            android.util.Log.w("StandInStore", "no product listing: " + e);
        }
    }

    private String appName() {
        ApplicationInfo info = app.getApplicationInfo();
        return String.valueOf(app.getPackageManager().getApplicationLabel(info));
    }
}

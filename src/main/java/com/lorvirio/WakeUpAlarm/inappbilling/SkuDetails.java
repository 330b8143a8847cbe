/*
 * Parses one entry of the store's DETAILS_LIST in the constructor and keeps its product id, title,
 * description and price as strings; optString makes any missing field an empty string, and
 * malformed JSON throws.
 */
package com.lorvirio.WakeUpAlarm.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them (its JSON data).
 */
public class SkuDetails {
    /**
     * Package-visible so Inventory can key the details by product id.
     */
    final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}

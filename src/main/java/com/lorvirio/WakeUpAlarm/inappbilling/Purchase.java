package com.lorvirio.WakeUpAlarm.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (its JSON data), kept only after its signature verified.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }
}

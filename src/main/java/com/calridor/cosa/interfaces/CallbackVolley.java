/*
 * Result callback that RequestManager fires with a wrapped JSON reply or error text.
 */
package com.calridor.cosa.interfaces;

import org.json.JSONObject;

public interface CallbackVolley {
    void onSuccessResponse(JSONObject jsonObject);
    void onError(String error);
}

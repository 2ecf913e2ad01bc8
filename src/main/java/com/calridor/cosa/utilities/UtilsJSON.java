/*
 * Reads values out of org.json objects without throwing, and builds the request envelope the app
 * sends. The two checkNullable methods turn a missing key, a JSON null or a JSONException into a
 * default, and on an exception they also dismiss the shared loading dialog. generateRequestBody
 * wraps a URL, a method, a JSON payload and the stored auth token into one object.
 */
package com.calridor.cosa.utilities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calridor.cosa.Constants;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.models.ModelLifeCycle;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsJSON {
    private static String TAG = UtilsJSON.class.getSimpleName();

    static Gson gson = new GsonBuilder().create();
    static SharedPreferences sharedPreferences;

    /**
     * Copies each top-level key with its value as a string: getString coerces numbers and
     * booleans, and nested objects or arrays become their JSON text. Invalid JSON throws
     * JSONException to the caller.
     */
    public static HashMap JSONToHashMap(String jsonData) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        JSONObject jObject = new JSONObject(jsonData);
        Iterator<?> keys = jObject.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = jObject.getString(key);
            map.put(key, value);
        }

        return map;
    }

    public static String checkNullableString(JSONObject jsonObject, String clave) {
        String resultado = "";

        try {
            // has() alone would accept an explicit JSON null, which getString returns as the text
            // "null"; isNull() excludes it, so the result stays "".
            if (jsonObject.has(clave) && !jsonObject.isNull(clave)) {
                resultado = jsonObject.getString(clave);
            }
        } catch (JSONException e) {
            DialogManager.getInstance().dismissLoading();
        }

        return resultado;
    }

    @Nullable
    public static JSONObject checkNullableObject(JSONObject jsonObject, String clave) {
        JSONObject resultado = null;

        try {
            // A value that is present but is not an object makes getJSONObject throw, which ends
            // in the catch and a null result.
            if (jsonObject.has(clave) && !jsonObject.isNull(clave)) {
                resultado = jsonObject.getJSONObject(clave);
            }
        } catch (JSONException ex) {
            DialogManager.getInstance().dismissLoading();
        }

        return resultado;
    }

    public static JSONObject generateRequestBody(Activity activity, String url, Constants.Method method, String data) throws JSONException {
        JSONObject requestBody;
        JSONObject headers;
        JSONObject object;
        requestBody = new JSONObject();
        headers = new JSONObject();
        object = new JSONObject();

        // An empty data string sends an empty object. Any other text must be valid JSON or the
        // JSONException reaches the caller, and a null string throws on equals.
        if (!data.equals("")) {
            object = new JSONObject(data);
        }

        // The token is read from the lifecycle preferences under "AuthToken"; if none is stored,
        // an empty token is sent.
        String authToken = new ModelLifeCycle().getSharedPreferences(activity).getString("AuthToken", "");

        headers.put("authToken", authToken);
        headers.put("accept", "application/json, text/plain, */*");
        headers.put("content-type", "application/json;charset=utf-8");

        requestBody.put("headers", headers);
        requestBody.put("url", url);
        requestBody.put("method", Constants.getMethod(method));
        requestBody.put("data", object);

        return requestBody;
    }
}

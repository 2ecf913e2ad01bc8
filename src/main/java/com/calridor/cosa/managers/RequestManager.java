/*
 * Sends HTTP requests through Volley and reports the results to a CallbackVolley. Request wraps
 * the URL, method and data into a JSON envelope that holds a request body and a response type. It
 * then checks connectivity, sets the shared static requestMethod and passes the envelope to
 * StringRequest or JsonObjectRequest. Those helpers build a Volley request and add it to the queue
 * from BaseRequest. On success its listeners wrap the reply as {responseType, responseBody: {url,
 * data}} for onSuccessResponse; on failure they turn the error into text through handleVolleyError
 * for onError. Because requestMethod is a static field read when a request object is built,
 * Request must set it just before it dispatches.
 */
package com.calridor.cosa.managers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseRequest;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.utilities.UtilsJSON;
import com.calridor.cosa.utilities.UtilsNetwork;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    private static String TAG = "RequestManager";
    private static JSONArray jaRequests;
    private static JSONArray jaResponses;
    private static List<Integer> alIndexesToRemove;
    /**
     * Shared across calls: Request assigns it and both builders read it in their constructors. A
     * method that is neither GET nor POST leaves the previous value in place, which starts as 0,
     * Volley's GET.
     */
    private static int requestMethod;
    //Key Words
    public static String KEY_REQUEST_BODY = "requestBody";
    public static String KEY_RESPONSE_TYPE = "responseType";
    public static String KEY_RESPONSE_BODY = "responseBody";
    public static String KEY_URL = "url";
    public static String KEY_DATA = "data";
    public static String KEY_OK = "ok";
    public static String KEY_METHOD = "method";
    /**
     * Field of a JSON reply body whose value 202 makes JsonObjectRequest refresh the endpoints.
     */
    public static String KEY_ERROR_CODE = "code";
    /**
     * Used as the header name that carries the token stored under "AuthToken" in preferences.
     */
    public static String KEY_AUTH_TOKEN = "authToken";
    //Response types
    public static String TYPE_STRING = "string";
    public static String TYPE_JSON_OBJECT = "jsonObject";

    /**
     * Nothing is sent and the callback is never called in three cases: the device is offline (a
     * dialog is shown instead), the response type matches neither string nor JSON object, or a
     * JSONException occurs while building the envelope, which only dismisses the loading dialog.
     */
    public static void Request(final Activity activity, Constants.Method method, String responseType, String url, String data, final CallbackVolley callbackVolley) {
        try {
            final JSONObject joRequest = new JSONObject();
            //Generate the request body from the url, the method and the data
            JSONObject joRequestBody = UtilsJSON.generateRequestBody(activity, url, method, data);
            joRequest.put(KEY_REQUEST_BODY, joRequestBody);
            joRequest.put(KEY_RESPONSE_TYPE, responseType);
            //Except for scan and configure requests, check the connection before sending a request
            if (!url.equals("https://thermostat.example/scan") && !url.contains("https://thermostat.example/configure")) {
                if (UtilsNetwork.getConnectivityStatus(activity) == UtilsNetwork.TYPE_NOT_CONNECTED) {
                    WifiManager wifiManager = Base.getInstance(activity).wifiManager;
                    // A disabled Wi-Fi radio gets the Wi-Fi alert; if Wi-Fi is on and there is
                    // still no connection, the general network alert is shown.
                    if (!wifiManager.isWifiEnabled()) {
                        DialogManager.getInstance().showAlertWifi(activity);
                    } else {
                        DialogManager.getInstance().showAlertNetwork(activity);
                    }
                    // Returning here leaves callbackVolley uncalled, so the caller sees neither
                    // success nor error for an offline request.
                    return;
                }
            }
            // The method string is read back from the body that UtilsJSON generated, so it must
            // match the text from Constants.getMethod; a missing "method" key throws a
            // JSONException into the catch below.
            if (joRequest.getJSONObject(RequestManager.KEY_REQUEST_BODY).getString(RequestManager.KEY_METHOD).equals(Constants.getMethod(Constants.Method.GET))) {
                requestMethod = Request.Method.GET;
            } else if (joRequest.getJSONObject(RequestManager.KEY_REQUEST_BODY).getString(RequestManager.KEY_METHOD).equals(Constants.getMethod(Constants.Method.POST))) {
                requestMethod = Request.Method.POST;
            }
            // An unrecognised response type falls through both branches, and no request is queued.
            if (joRequest.getString(RequestManager.KEY_RESPONSE_TYPE).equals(Constants.getResponseType(Constants.ResponseType.STRING))) {
                StringRequest(activity, joRequest, callbackVolley);
            } else {
                if (joRequest.getString(RequestManager.KEY_RESPONSE_TYPE).equals(Constants.getResponseType(Constants.ResponseType.JSONOBJECT))) {
                    JsonObjectRequest(activity, joRequest, callbackVolley);
                }
            }
        } catch (JSONException exception) {
            DialogManager.getInstance().dismissLoading();
        }
    }


    /**
     * The raw reply is delivered unparsed as the data value, so callers decode it themselves; the
     * listeners run later, when Volley delivers the response, and read the captured joRequest.
     */
    private static void StringRequest(final Activity activity, final JSONObject joRequest, final CallbackVolley callbackVolley) {
        try {
            StringRequest stringRequest = new StringRequest(requestMethod, String.valueOf(joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_URL)), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.i(TAG, "string response: " + response);
                        JSONObject joResponse = new JSONObject();
                        joResponse.put(RequestManager.KEY_RESPONSE_TYPE, joRequest.getString(KEY_RESPONSE_TYPE));
                        JSONObject joResponseBody = new JSONObject();
                        joResponseBody.put(RequestManager.KEY_URL, joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_URL));
                        joResponseBody.put(RequestManager.KEY_DATA, response);
                        joResponse.put(RequestManager.KEY_RESPONSE_BODY, joResponseBody);
                        // A null callback is allowed; the reply is then only logged.
                        if (callbackVolley != null) {
                            callbackVolley.onSuccessResponse(joResponse);
                        }
                    } catch (JSONException exception) {
                        DialogManager.getInstance().dismissLoading();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String url = "unknown";
                    try {
                        url = joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_URL);
                        // Configure failures leave the loading dialog up, while every other URL
                        // closes it here; for example ".../configure" keeps it and ".../scan"
                        // dismisses it.
                        if (!url.contains("/configure")) {
                            DialogManager.getInstance().dismissLoading();
                        }
                    } catch (JSONException exception) {
                        DialogManager.getInstance().dismissLoading();
                    }
                    // If the URL lookup failed, the error text carries "unknown" as the URL.
                    String volleyError = handleVolleyError(error, url);
                    if (callbackVolley != null) {
                        callbackVolley.onError(volleyError);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("Content-Type", "application/json");
                    ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
                    SharedPreferences sharedPreferences = modelLifeCycle.getSharedPreferences(activity);
                    map.put(KEY_AUTH_TOKEN, sharedPreferences.getString("AuthToken", ""));
                    return map;
                }

                @Override
                public byte[] getBody() {
                    try {
                        if (joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_METHOD).equals(Constants.getMethod(Constants.Method.POST))) {
                            try {
                                String data = joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_DATA);
                                return data == null ? null : data.getBytes("utf-8");
                            } catch (UnsupportedEncodingException uee) {
                                return null;
                            }
                        }
                    } catch (JSONException exception) {
                        DialogManager.getInstance().dismissLoading();
                    }
                    return null;
                }
            };
            // Queued on the shared queue from BaseRequest; this method returns before any listener
            // runs.
            BaseRequest.getInstance(activity).addToRequestQueue(stringRequest);
        } catch (JSONException exception) {
            DialogManager.getInstance().dismissLoading();
        }
    }

    private static void JsonObjectRequest(final Activity activity, final JSONObject joRequest, final CallbackVolley callbackVolley) {
        try {
            //Initiate a JSON Request with the request method and url from joRequest parameter
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestMethod, joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_URL), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.i(TAG, "jsonObjectResponse: " + response.toString());
                        JSONObject joResponse = new JSONObject();
                        joResponse.put(KEY_RESPONSE_TYPE, joRequest.getString(KEY_RESPONSE_TYPE));
                        JSONObject joResponseBody = new JSONObject();
                        joResponseBody.put(KEY_URL, joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_URL));
                        // The parsed reply object is stored as data, and the next lines read that
                        // same object back to check its code.
                        joResponseBody.put(KEY_DATA, response);
                        joResponse.put(KEY_RESPONSE_BODY, joResponseBody);
                        JSONObject data = joResponseBody.getJSONObject(KEY_DATA);
                        //Check if the callback is not null and call the onSuccessResponse method
                        if (callbackVolley != null) {
                            callbackVolley.onSuccessResponse(joResponse);
                        }
                        //If the response code is equal to 202, get the endpoints again
                        if (data.has(KEY_ERROR_CODE) && data.getInt(KEY_ERROR_CODE) == 202) {
                            new SocketGenerator().getEndpoints(activity);
                        }
                    } catch (JSONException exception) {
                        DialogManager.getInstance().dismissLoading();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //Get the url of the request
                    String url = "unknown";
                    try {
                        url = joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_URL);
                    } catch (JSONException exception) {
                        DialogManager.getInstance().dismissLoading();
                    }
                    //Handle the error
                    String volleyError = handleVolleyError(error, url);
                    // Unlike the string variant, this dismisses the loading dialog for every
                    // failed URL, configure included.
                    DialogManager.getInstance().dismissLoading();
                    //Inform the callback to get an error
                    if (callbackVolley != null) {
                        callbackVolley.onError(volleyError);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("Content-Type", "application/json");
                    ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
                    SharedPreferences sharedPreferences = modelLifeCycle.getSharedPreferences(activity);
                    map.put(KEY_AUTH_TOKEN, sharedPreferences.getString("AuthToken", ""));
                    return map;
                }

                @Override
                public byte[] getBody() {
                    try {
                        //If the method is POST, get the data to be submitted from joRequest
                        if (joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_METHOD).equals(Constants.getMethod(Constants.Method.POST))) {
                            try {
                                String data = joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_DATA);
                                return data == null ? null : data.getBytes("utf-8");
                            } catch (UnsupportedEncodingException uee) {
                                return null;
                            }
                        }
                    } catch (JSONException exception) {
                        DialogManager.getInstance().dismissLoading();
                    }
                    return null;
                }
            };
            //For configure and analyzed report requests, use a 60 second timeout
            boolean contains = joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_URL).contains("/api/endpoints/getReportsAnalyzed");
            // The single | evaluates both tests, and either substring selects the custom policy;
            // all other URLs keep the policy that Volley assigns by default.
            if (joRequest.getJSONObject(KEY_REQUEST_BODY).getString(KEY_URL).contains("/configure") | contains) {
                jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                    @Override
                    public int getCurrentTimeout() {
                        // The timeout is in milliseconds, so 60000 gives the 60 seconds.
                        return 60000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        return 60000;
                    }

                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        Log.d(TAG, String.valueOf(error.getLocalizedMessage()));
                        throw error;
                    }
                });
            }
            BaseRequest.getInstance(activity).addToRequestQueue(jsonObjectRequest);
        } catch (JSONException exception) {
            DialogManager.getInstance().dismissLoading();
        }
    }

    //Handle the error from volley requests
    private static String handleVolleyError(VolleyError volleyError, String url) {
        String message = "";
        //Test if volleyError is null or it doesn't contain a message
        boolean b1 = volleyError == null;
        boolean b2 = volleyError != null && volleyError.getMessage() == null;
        if (b1 | b2) {
            message = "Volley Error: Unknown";
            return message;
        } else if (volleyError instanceof TimeoutError) {
            message = "Volley TimeoutError, URL: " + url + " Message: " + volleyError.getMessage();
            Log.e(TAG, message);
            Crashlytics.log(Log.WARN, TAG, message);
        } else if (volleyError instanceof NoConnectionError) {
            message = "Volley NoConnectionError, URL: " + url + " Message: " + volleyError.getMessage();
            Log.e(TAG, message);
            Crashlytics.log(Log.WARN, TAG, message);
        } else if (volleyError instanceof AuthFailureError) {
            message = "Volley AuthFailureError, URL: " + url + " Message: " + volleyError.getMessage();
            Log.e(TAG, message);
            Crashlytics.log(Log.WARN, TAG, message);
        } else if (volleyError instanceof ServerError) {
            message = "Volley ServerError, URL: " + url + " Message: " + volleyError.getMessage();
            Log.e(TAG, message);
            Crashlytics.log(Log.WARN, TAG, message);
        } else if (volleyError instanceof NetworkError) {
            message = "Volley NetworkError, URL: " + url + " Message: " + volleyError.getMessage();
            Log.e(TAG, message);
            Crashlytics.log(Log.WARN, TAG, message);
        } else if (volleyError instanceof ParseError) {
            message = "Volley ParseError, URL: " + url + " Message: " + volleyError.getMessage();
            Log.e(TAG, message);
            Crashlytics.log(Log.WARN, TAG, message);
        } else {
            // Other VolleyError subclasses that have a message also get the generic text here and
            // are not logged.
            message = "Volley Error: Unknown";
        }
        return message;
    }
}

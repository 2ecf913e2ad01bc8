/*
 * Creates one Volley RequestQueue on the first getInstance call and passes every request handed to
 * addToRequestQueue to it. getInstance must run before any request is added, and only the first
 * caller's context is used to build the queue.
 */
package com.calridor.cosa.base;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide Volley queue that every REST call goes through.
 */
public class BaseRequest {

    private static BaseRequest instance;

    private RequestQueue requestQueue;

    private BaseRequest(Context context) {
        // The queue outlives whichever caller created it, so it is bound to the application
        // context and does not hold on to an Activity.
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized BaseRequest getInstance(Context context) {
        // On later calls the context argument is ignored and the existing queue is returned.
        if (instance == null)
            instance = new BaseRequest(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}

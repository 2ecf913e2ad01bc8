/*
 * Declares url, method, context, hasHeader, body and type fields but no constructor, so the
 * default one leaves every field null.
 */
package com.calridor.cosa.models.requestModels;

import android.content.Context;

import com.calridor.cosa.Constants;

public class RequestModel {
    private String url;
    private Constants.Method method;
    private Context context;

    private Boolean hasHeader;
    private String body;
    private Integer type;
}

/*
 * Declares only a private String body, with no constructor, getter or setter.
 */
package com.calridor.cosa.models;

public class ModelResponse {

    private String body;
}

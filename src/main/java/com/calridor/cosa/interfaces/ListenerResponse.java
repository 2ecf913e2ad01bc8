/*
 * Single no-argument callback that carries no result or error data.
 */
package com.calridor.cosa.interfaces;

public interface ListenerResponse {
    void onResponse();
}

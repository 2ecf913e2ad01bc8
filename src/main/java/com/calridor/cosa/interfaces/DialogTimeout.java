/*
 * Single no-argument callback, named for a dialog timeout, with no data passed.
 */
package com.calridor.cosa.interfaces;

public interface DialogTimeout {
    void onTimeout();
}

/*
 * Two no-argument hooks that an implementer supplies for pausing and resuming.
 */
package com.calridor.cosa.interfaces;

public interface FragmentLifeCycle {
    void onPauseFragment();
    void onResumeFragment();
}

package com.calridor.cosa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric, with the stand-ins up, and prints each
 * screen that opens with its visible texts. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Host host = new Host();
        host.print = true;
        host.launch();
        host.run(Long.getLong("millis", 4000));
    }
}

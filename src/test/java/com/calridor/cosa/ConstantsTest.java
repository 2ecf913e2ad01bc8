/*
 * Checks Constants' fixed string mappings and UtilsDate's conversions between minutes and "HH:MM"
 * text against exact literal values.
 */
package com.calridor.cosa;

import com.calridor.cosa.utilities.UtilsDate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConstantsTest {

    @Test
    public void socketMethodsAndAcStatesMapAsTheServerExpects() {
        assertEquals("post", Constants.getMethod(Constants.Method.POST));
        assertEquals("get", Constants.getMethod(Constants.Method.PUT));
        assertEquals("cooling_high_24", Constants.AC_STATE(Constants.AcState.COOLING, Constants.AcStateLevel.HIGH, 24));
        assertEquals("cooling_auto_0", Constants.AC_STATE(Constants.AcState.ON, Constants.AcStateLevel.AUTO, 0));
    }

    @Test
    public void scheduleTimesRoundTripThroughMinutes() {
        // 7 × 60 + 30 = 450, and 450 turns back into the same text.
        assertEquals(450, UtilsDate.hoursToMinutes("07:30"));
        assertEquals("07:30", UtilsDate.minutesToHours(450));
        // 6000 minutes is 100 hours, so hours are not wrapped at 24 or cut to two digits.
        assertEquals("100:00", UtilsDate.minutesToHours(6000L));
    }
}

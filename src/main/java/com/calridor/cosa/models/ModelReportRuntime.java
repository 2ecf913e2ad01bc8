/*
 * Stores six nullable Long runtime figures for a report, a total plus home, sleep, away, custom
 * and frozen, with the same field names as ModelReportAverage but Long instead of Double.
 */
package com.calridor.cosa.models;

public class ModelReportRuntime {

    /**
     * This class fixes no units and no relation between total and the other fields; unset values
     * stay null.
     */
    private Long total;
    private Long home;
    private Long sleep;
    private Long away;
    private Long custom;
    private Long frozen;

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getHome() {
        return home;
    }

    public void setHome(Long home) {
        this.home = home;
    }

    public Long getSleep() {
        return sleep;
    }

    public void setSleep(Long sleep) {
        this.sleep = sleep;
    }

    public Long getAway() {
        return away;
    }

    public void setAway(Long away) {
        this.away = away;
    }

    public Long getCustom() {
        return custom;
    }

    public void setCustom(Long custom) {
        this.custom = custom;
    }

    public Long getFrozen() {
        return frozen;
    }

    public void setFrozen(Long frozen) {
        this.frozen = frozen;
    }
}

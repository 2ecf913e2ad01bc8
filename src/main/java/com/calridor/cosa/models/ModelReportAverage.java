/*
 * Stores six nullable Double averages for a report, one total and one each for home, sleep, away,
 * custom and frozen, read and written through plain accessors with no calculation here.
 */
package com.calridor.cosa.models;

/**
 * Model that holds the temperature average data
 */
public class ModelReportAverage {

    private Double total;
    private Double home;
    private Double sleep;
    private Double away;
    private Double custom;
    private Double frozen;

    /**
     * Nothing here ties total to the other five values; whoever fills the object decides how they
     * relate, and unset values stay null.
     */
    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getHome() {
        return home;
    }

    public void setHome(Double home) {
        this.home = home;
    }

    public Double getSleep() {
        return sleep;
    }

    public void setSleep(Double sleep) {
        this.sleep = sleep;
    }

    public Double getAway() {
        return away;
    }

    public void setAway(Double away) {
        this.away = away;
    }

    public Double getCustom() {
        return custom;
    }

    public void setCustom(Double custom) {
        this.custom = custom;
    }

    public Double getFrozen() {
        return frozen;
    }

    public void setFrozen(Double frozen) {
        this.frozen = frozen;
    }
}

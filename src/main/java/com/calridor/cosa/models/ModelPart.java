/*
 * Pairs a numeric part with an option string and orders parts by that number.
 */
package com.calridor.cosa.models;

public class ModelPart implements Comparable<ModelPart> {

    private Number part;
    private String option;

    public Number getPart() {
        return part;
    }

    public void setPart(Number part) {
        this.part = part;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    @Override
    public int compareTo(ModelPart modelPart) {
        // Parses the text of each Number, so only integer forms work: Integer 3 against 5 gives
        // -2, so 3 sorts first, while a Double 3.0 prints as "3.0" and throws
        // NumberFormatException.
        return Integer.parseInt(String.valueOf(part)) - Integer.parseInt(String.valueOf(modelPart.part));
    }
}

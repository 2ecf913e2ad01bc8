// Stand-in for the xw BubbleSeekBar library: sets the bar's min and max.
package com.xw.repo;

public class BubbleConfigBuilder {

    private final BubbleSeekBar bar;
    private float min;
    private float max;

    BubbleConfigBuilder(BubbleSeekBar bar) {
        this.bar = bar;
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    public void build() {
        bar.setRange(min, max);
    }
}

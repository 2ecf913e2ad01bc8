// Stand-in for the jjoe64 GraphView library: called when a data point is tapped.
package com.jjoe64.graphview.series;

public interface OnDataPointTapListener {
    void onTap(Series series, DataPointInterface dataPoint);
}

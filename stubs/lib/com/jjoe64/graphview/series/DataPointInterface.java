// Stand-in for the jjoe64 GraphView library: a data point of a series.
package com.jjoe64.graphview.series;

public interface DataPointInterface {
    double getX();

    double getY();
}

// Stand-in for the jjoe64 GraphView library: a data series.
package com.jjoe64.graphview.series;

public interface Series {
}

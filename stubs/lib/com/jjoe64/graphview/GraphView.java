// Stand-in for the jjoe64 GraphView library: a plain View (the app only declares a field of this type).
package com.jjoe64.graphview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GraphView extends View {

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

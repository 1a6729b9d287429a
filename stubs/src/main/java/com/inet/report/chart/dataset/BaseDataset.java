/*
 * Stand-in for the report engine's chart dataset: the values a chart shows.
 */
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;

/**
 * A chart dataset.
 */
public abstract class BaseDataset {

    private final Chart2 chart;

    BaseDataset( Chart2 chart ) {
        this.chart = chart;
    }

    /** @return the chart */
    public Chart2 getChart() {
        return chart;
    }
}

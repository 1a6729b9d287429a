/*
 * Stand-in for the report engine's plot of bar, line and area charts.
 */
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.dataset.StandardDataset;

/**
 * A plot with categories.
 */
public class StandardPlot extends AbstractPlot {

    private StandardDataset dataset;

    StandardPlot( ChartStyle style ) {
        super( style );
    }

    /** @param dataset the dataset */
    public void setDataset( StandardDataset dataset ) {
        this.dataset = dataset;
    }

    @Override
    public BaseDataset getDataset() {
        return (BaseDataset)dataset;
    }
}

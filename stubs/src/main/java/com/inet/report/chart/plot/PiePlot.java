/*
 * Stand-in for the report engine's plot of pie and ring charts.
 */
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.dataset.PieDataset;

/**
 * A pie plot.
 */
public class PiePlot extends AbstractPlot {

    private PieDataset dataset;

    PiePlot( ChartStyle style ) {
        super( style );
    }

    /** @param dataset the dataset */
    public void setDataset( PieDataset dataset ) {
        this.dataset = dataset;
    }

    @Override
    public BaseDataset getDataset() {
        return (BaseDataset)dataset;
    }
}

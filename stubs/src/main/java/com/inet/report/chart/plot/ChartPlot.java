/*
 * Stand-in for the report engine's chart plot: draws a dataset.
 */
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.BaseDataset;

/**
 * The plot of a chart.
 */
public interface ChartPlot {

    /** @return the dataset, or null */
    BaseDataset getDataset();
}

/*
 * Stand-in for the report engine's dataset of pie charts.
 */
package com.inet.report.chart.dataset;

/**
 * A dataset for a pie plot.
 */
public interface PieDataset {
}

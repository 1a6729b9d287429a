/*
 * Stand-in for the report engine's dataset of bar, line and area charts.
 */
package com.inet.report.chart.dataset;

/**
 * A dataset for a standard plot.
 */
public interface StandardDataset {
}

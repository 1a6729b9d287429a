/*
 * Stand-in for the report engine's chart element: a plot with a dataset. The stand-in keeps the
 * chart in the model; its renderer does not draw charts.
 */
package com.inet.report;

import com.inet.report.chart.plot.ChartPlot;

/**
 * A chart element.
 */
public class Chart2 extends Element {

    private ChartPlot plot;

    private String plotOrientation = "PlotOrientation.VERTICAL";

    Chart2( Section parent, ChartPlot plot, int x, int y, int width, int height ) {
        super( CHART2, parent, null, x, y, width, height );
        this.plot = plot;
    }

    /** @return the plot */
    public ChartPlot getPlot() {
        return plot;
    }

    /** @param plot the plot */
    public void setPlot( ChartPlot plot ) {
        this.plot = plot;
    }

    /** @return "PlotOrientation.VERTICAL" or "PlotOrientation.HORIZONTAL" */
    public String getPlotOrientation() {
        return plotOrientation;
    }

    /** @param plotOrientation "PlotOrientation.VERTICAL" or "PlotOrientation.HORIZONTAL" */
    public void setPlotOrientation( String plotOrientation ) {
        this.plotOrientation = plotOrientation;
    }
}

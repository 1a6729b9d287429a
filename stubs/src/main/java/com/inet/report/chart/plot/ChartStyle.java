/*
 * Stand-in for the report engine's chart style: the kind of a chart, which names its default plot.
 */
package com.inet.report.chart.plot;

/**
 * A chart style.
 */
public abstract class ChartStyle {

    private final String name;

    ChartStyle( String name ) {
        this.name = name;
    }

    /** @return a new plot of this style */
    public abstract ChartPlot getDefaultPlot();

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof ChartStyle && ((ChartStyle)obj).name.equals( name );
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

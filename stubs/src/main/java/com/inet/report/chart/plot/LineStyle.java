/*
 * Stand-in for the report engine's line chart styles.
 */
package com.inet.report.chart.plot;

/**
 * The line chart styles.
 */
public class LineStyle extends ChartStyle {

    /** line */
    public static final LineStyle LINE = new LineStyle( "LINE" );

    /** line_marker */
    public static final LineStyle LINE_MARKER = new LineStyle( "LINE_MARKER" );

    /** line_marker_percent */
    public static final LineStyle LINE_MARKER_PERCENT = new LineStyle( "LINE_MARKER_PERCENT" );

    /** line_marker_stacked */
    public static final LineStyle LINE_MARKER_STACKED = new LineStyle( "LINE_MARKER_STACKED" );

    /** line_percent */
    public static final LineStyle LINE_PERCENT = new LineStyle( "LINE_PERCENT" );

    /** line_stacked */
    public static final LineStyle LINE_STACKED = new LineStyle( "LINE_STACKED" );

    private LineStyle( String name ) {
        super( name );
    }

    @Override
    public ChartPlot getDefaultPlot() {
        return new StandardPlot( this );
    }
}

/*
 * Stand-in for the report engine's bar chart styles.
 */
package com.inet.report.chart.plot;

/**
 * The bar chart styles.
 */
public class BarStyle extends ChartStyle {

    /** bar2d */
    public static final BarStyle BAR2D = new BarStyle( "BAR2D" );

    /** bar2d_percent */
    public static final BarStyle BAR2D_PERCENT = new BarStyle( "BAR2D_PERCENT" );

    /** bar2d_stacked */
    public static final BarStyle BAR2D_STACKED = new BarStyle( "BAR2D_STACKED" );

    /** bar3d */
    public static final BarStyle BAR3D = new BarStyle( "BAR3D" );

    /** bar3d_percent */
    public static final BarStyle BAR3D_PERCENT = new BarStyle( "BAR3D_PERCENT" );

    /** bar3d_stacked */
    public static final BarStyle BAR3D_STACKED = new BarStyle( "BAR3D_STACKED" );

    private BarStyle( String name ) {
        super( name );
    }

    @Override
    public ChartPlot getDefaultPlot() {
        return new StandardPlot( this );
    }
}

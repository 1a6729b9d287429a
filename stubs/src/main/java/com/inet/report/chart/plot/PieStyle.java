/*
 * Stand-in for the report engine's pie and ring chart styles.
 */
package com.inet.report.chart.plot;

/**
 * The pie chart styles.
 */
public class PieStyle extends ChartStyle {

    /** flat pie */
    public static final PieStyle PIE2D = new PieStyle( "PIE2D" );
    /** pie in 3D */
    public static final PieStyle PIE3D = new PieStyle( "PIE3D" );
    /** flat ring */
    public static final PieStyle RING2D = new PieStyle( "RING2D" );
    /** ring in 3D */
    public static final PieStyle RING3D = new PieStyle( "RING3D" );

    private PieStyle( String name ) {
        super( name );
    }

    @Override
    public ChartPlot getDefaultPlot() {
        return new PiePlot( this );
    }
}

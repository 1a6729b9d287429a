/*
 * Stand-in for the report engine's area chart styles.
 */
package com.inet.report.chart.plot;

/**
 * The area chart styles.
 */
public class AreaStyle extends ChartStyle {

    /** area2d_percent */
    public static final AreaStyle AREA2D_PERCENT = new AreaStyle( "AREA2D_PERCENT" );

    /** area2d_stacked */
    public static final AreaStyle AREA2D_STACKED = new AreaStyle( "AREA2D_STACKED" );

    /** area3d_percent */
    public static final AreaStyle AREA3D_PERCENT = new AreaStyle( "AREA3D_PERCENT" );

    /** area3d_stacked */
    public static final AreaStyle AREA3D_STACKED = new AreaStyle( "AREA3D_STACKED" );

    private AreaStyle( String name ) {
        super( name );
    }

    @Override
    public ChartPlot getDefaultPlot() {
        return new StandardPlot( this );
    }
}

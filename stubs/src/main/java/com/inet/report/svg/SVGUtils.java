/*
 * Stand-in for the report engine's SVG export helpers. The stand-in renders no SVG (the engine
 * refuses the format), so these only read the setting and write a plain index page.
 */
package com.inet.report.svg;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SVG helpers.
 */
public class SVGUtils {

    /**
     * @param props the request properties
     * @return the seconds of the "autorefresh" property, 0 if it is not set
     */
    public static int getAutoRefresh( Properties props ) {
        try {
            return Integer.parseInt( props.getProperty( "autorefresh", "0" ).trim() );
        } catch( NumberFormatException e ) {
            return 0;
        }
    }

    /**
     * @param pageCount the number of pages
     * @param withIndex unused by the stand-in
     * @param fileName the base file name
     * @param autoRefresh the refresh seconds, 0 for none
     * @return an HTML page that links the page files 1.svg .. n.svg
     */
    public static byte[] getSvgViewerPackage( int pageCount, boolean withIndex, String fileName, int autoRefresh ) {
        StringBuilder sb = new StringBuilder( "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" ).append( fileName ).append( "</title>" );
        if( autoRefresh > 0 ) {
            sb.append( "<meta http-equiv=\"refresh\" content=\"" ).append( autoRefresh ).append( "\">" );
        }
        sb.append( "</head><body>" );
        for( int i = 1; i <= pageCount; i++ ) {
            sb.append( "<p><a href=\"" ).append( i ).append( ".svg\">" ).append( i ).append( "</a></p>" );
        }
        return sb.append( "</body></html>" ).toString().getBytes( StandardCharsets.UTF_8 );
    }
}

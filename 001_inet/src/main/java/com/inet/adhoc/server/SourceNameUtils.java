package com.inet.adhoc.server;

import com.inet.report.Database;
import com.inet.report.Datasource;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.database.DataFactory;
import com.inet.report.database.DatabaseUtils;

import java.sql.SQLException;

/**
 * Server side utilities for source names and table source types.
 */
public class SourceNameUtils {

    /**
     * Splits a complex source name into its parts.
     * @param datasource datasource to parse for
     * @param sourceName the complex name to convert
     * @return a string array with the elements in that order catalog, schema, simple name
     */
    public static String[] parseSourceName( Datasource datasource, String sourceName ) {
        // A Database factory parses the name by its own configuration rules; any other factory
        // falls back to a plain split on dots.
        DataFactory df = datasource.getDataFactory();
        if( df instanceof Database ) {
            return DatabaseUtils.parseSourceName( df.getConfiguration(), sourceName );
        }
        String schema = datasource.getSchema();
        // Only the part after the last dot is kept. Catalog and schema come from the datasource,
        // not from the name. "a.b.c" gives [catalog, schema, "c"].
        int idx = sourceName.lastIndexOf( "." );
        return new String[]{datasource.getCatalog(), schema, idx >= 0 ? sourceName.substring( sourceName.lastIndexOf( '.' ) + 1 ) : sourceName};
    }

    /**
     * Translate the type
     * @param table the table
     * @param intern if true, resolve interenal type (views and so on will have the correct value), 
     *               if false return {@link TableSource#getType()} type.
     * @return the type
     * @throws SQLException 
     * @throws ReportException 
     */
    public static int getTypeCode( TableSource table, boolean intern ) throws SQLException, ReportException {
        // Maps source types 1, 2 and 3 to 0, 2 and 3. Any other value gives -1.
        int type = intern ? DatabaseUtils.getTypeIntern( table ) : table.getType();
        switch( type ) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return -1;
        }
    }
}

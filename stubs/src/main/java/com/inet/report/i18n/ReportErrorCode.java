/*
 * Stand-in for the report engine's error codes: each code has a number and an English message
 * with {0} style arguments.
 */
package com.inet.report.i18n;

import java.text.MessageFormat;

/**
 * The errors of the report engine.
 */
public enum ReportErrorCode {
    unexpected( 1000, "Unexpected error: {0}" ),
    AccessDeniedUnknownDatasource( 1001, "Access denied to the unknown data source ''{0}''." ),
    FieldNotFound( 1002, "The field ''{0}'' was not found." ),
    dscNotDefined( 1003, "The data source configuration ''{0}'' is not defined." ),
    errorCreatingStoreHD( 1004, "The folder of the layouts could not be read." ),
    errorDatasourcesForbidden( 1005, "Access to the data sources is forbidden." ),
    errorIOReadingDataview( 1006, "The data view ''{0}'' could not be read." ),
    errorIOReadingEngine( 1007, "The report ''{0}'' could not be read." ),
    errorNoLayouts( 1008, "There are no layouts." ),
    errorReadingTableStructure( 1009, "The table structure of ''{0}'' could not be read." ),
    exportFormatNotSupported( 1010, "The export format ''{0}'' is not supported." ),
    errorReadingData( 1011, "The data could not be read: {0}" ),
    errorInFormula( 1012, "Error in the formula ''{0}'': {1}" ),
    errorWritingReport( 1013, "The report could not be written: {0}" );

    private final int number;

    private final String message;

    ReportErrorCode( int number, String message ) {
        this.number = number;
        this.message = message;
    }

    /**
     * @return the error code number
     */
    public int getErrorCodeNumber() {
        return number;
    }

    /**
     * @return the message without arguments
     */
    public String getMsg() {
        return getMsg( new Object[0] );
    }

    /**
     * @param args the message arguments
     * @return the message with the arguments filled in
     */
    public String getMsg( Object[] args ) {
        return MessageFormat.format( message, args == null ? new Object[0] : args );
    }
}

/*
 * Stand-in for the report engine's JDBC database access of a data source.
 */
package com.inet.report;

import com.inet.report.database.DataFactory;

/**
 * The JDBC access of a data source.
 */
public class Database extends DataFactory {

    Database( Datasource datasource ) {
        super( datasource );
    }
}

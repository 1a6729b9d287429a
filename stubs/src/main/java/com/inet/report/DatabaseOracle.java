/*
 * Stand-in for the report engine's Oracle database access; the stand-in never makes one, the type
 * is only tested for.
 */
package com.inet.report;

/**
 * The access of an Oracle database.
 */
public class DatabaseOracle extends Database {

    private DatabaseOracle( Datasource datasource ) {
        super( datasource );
    }
}

/*
 * Stand-in for the report engine's table source: a table, view or SQL command of a data source,
 * with the columns the report uses.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A table source.
 */
public class TableSource {

    /** a table (the AdHoc wizard's table source types are these numbers too) */
    public static final int TYPE_TABLE = 0;
    /** a view */
    public static final int TYPE_VIEW = 1;
    /** a stored procedure */
    public static final int TYPE_PROCEDURE = 2;
    /** an SQL command */
    public static final int TYPE_COMMAND = 3;

    private final Datasource datasource;

    private final String databaseIdentifier;

    private final String alias;

    final List<DatabaseField> columns = new ArrayList<>();

    private String sql;

    private boolean quoteStringPrompts;

    private int type = TYPE_TABLE;

    TableSource( Datasource datasource, String databaseIdentifier, String alias ) {
        this.datasource = datasource;
        this.databaseIdentifier = databaseIdentifier;
        this.alias = alias;
    }

    /** @return the data source */
    public Datasource getDatasource() {
        return datasource;
    }

    /** @return the name of the table in the database */
    public String getDatabaseIdentifier() {
        return databaseIdentifier;
    }

    /** @return the alias the report names the table source by */
    public String getAlias() {
        return alias;
    }

    /**
     * @param name the column name
     * @param valueType the value type
     * @return the new database field
     */
    public DatabaseField addColumn( String name, int valueType ) {
        return addColumn( name, valueType, null );
    }

    /**
     * @param name the column name
     * @param valueType the value type
     * @param label the label shown for the column, or null
     * @return the new database field
     */
    public DatabaseField addColumn( String name, int valueType, String label ) {
        DatabaseField f = new DatabaseField( this, name, valueType, label );
        columns.add( f );
        return f;
    }

    /** @return the number of columns */
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * @param index the index
     * @return the database field
     */
    public DatabaseField getDatabaseField( int index ) {
        return columns.get( index );
    }

    /**
     * @param shortName the column name
     * @return the database field, or null
     */
    public DatabaseField getDatabaseField( String shortName ) {
        for( DatabaseField f : columns ) {
            if( f.getShortName().equalsIgnoreCase( shortName ) ) {
                return f;
            }
        }
        return null;
    }

    /** @return the SQL of an SQL command, or null */
    public String getSql() {
        return sql;
    }

    /** @param sql the SQL of an SQL command */
    public void setSql( String sql ) {
        this.sql = sql;
        this.type = TYPE_COMMAND;
    }

    /** @return whether string prompts are quoted in the SQL */
    public boolean getQuoteStringPrompts() {
        return quoteStringPrompts;
    }

    /** @param quote whether string prompts are quoted in the SQL */
    public void setQuoteStringPrompts( boolean quote ) {
        this.quoteStringPrompts = quote;
    }

    /** @return TYPE_TABLE, TYPE_VIEW, TYPE_PROCEDURE or TYPE_COMMAND */
    public int getType() {
        return type;
    }
}

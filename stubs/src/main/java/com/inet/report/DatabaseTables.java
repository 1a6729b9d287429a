/*
 * Stand-in for the report engine's database tables: the data sources of an engine and the joins
 * between their table sources.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The data sources and joins of an engine.
 */
public class DatabaseTables {

    private final Engine engine;

    final List<Datasource> datasources = new ArrayList<>();

    final Vector<Join> joins = new Vector<>();

    DatabaseTables( Engine engine ) {
        this.engine = engine;
    }

    /**
     * @param configurationName the name of the data source configuration, or null
     * @return the new data source
     * @throws ReportException never in the stand-in; kept for the callers
     */
    public Datasource createDatasource( String configurationName ) throws ReportException {
        Datasource ds = new Datasource( engine, configurationName );
        datasources.add( ds );
        return ds;
    }

    /**
     * @param index the index
     * @return the data source
     */
    public Datasource getDatasource( int index ) {
        return datasources.get( index );
    }

    /**
     * @param configurationName the name of the data source configuration
     * @return the data source of that configuration, or null
     */
    public Datasource getDatasource( String configurationName ) {
        for( Datasource ds : datasources ) {
            if( configurationName != null && configurationName.equals( ds.getDataSourceConfigurationName() ) ) {
                return ds;
            }
        }
        return null;
    }

    /** @return the number of data sources */
    public int getDatasourceCount() {
        return datasources.size();
    }

    /**
     * Joins two table sources on a condition.
     * @param sourceAlias the alias of the first table source
     * @param sourceColumn the column of the first table source
     * @param targetAlias the alias of the second table source
     * @param targetColumn the column of the second table source
     * @param joinType one of the Join types
     * @param linkType one of the Join link types
     * @return the new join
     * @throws ReportException if a table source or column does not exist
     */
    public Join addJoin( String sourceAlias, String sourceColumn, String targetAlias, String targetColumn, int joinType, int linkType ) throws ReportException {
        for( String[] ref : new String[][] { { sourceAlias, sourceColumn }, { targetAlias, targetColumn } } ) {
            TableSource ts = findTableSource( ref[0] );
            if( ts == null || ts.getDatabaseField( ref[1] ) == null ) {
                throw ReportExceptionFactory.createReportException( com.inet.report.i18n.ReportErrorCode.FieldNotFound, ref[0] + "." + ref[1] );
            }
        }
        Join join = new Join( sourceAlias, targetAlias, joinType );
        join.addCondition( sourceColumn, targetColumn, linkType );
        joins.add( join );
        return join;
    }

    /** @return the joins */
    public Vector<Join> getJoinsEntries() {
        return joins;
    }

    TableSource findTableSource( String alias ) {
        for( Datasource ds : datasources ) {
            for( TableSource ts : ds.tableSources ) {
                if( ts.getAlias().equalsIgnoreCase( alias ) ) {
                    return ts;
                }
            }
        }
        return null;
    }
}

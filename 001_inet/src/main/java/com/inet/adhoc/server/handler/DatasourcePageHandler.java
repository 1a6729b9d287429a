package com.inet.adhoc.server.handler;

import java.util.ArrayList;
import java.util.List;

import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

/**
 * The page of the data source: the chosen data source configuration becomes a data source of the
 * engine, into which the linking page puts its tables. A layout's data source without a
 * configuration (a layout data source) only holds the place of the fields and is cleaned away.
 */
public class DatasourcePageHandler implements PageHandler {

    /** The scopes of the configurations offered: system and user. */
    private static final int[] SCOPES = { 1, 2 };

    /**
     * @param designer true for the remote designer, which also gets the configurations without a driver
     * @return the data source configurations to choose from
     */
    public static VOList<DatasourceVO> getAllDatasourceVOs( boolean designer ) {
        List<DatasourceVO> list = new ArrayList<>();
        for( int scope : SCOPES ) {
            for( DataSourceConfiguration config : DataSourceConfigurationManager.getDataSourceConfigurations( scope ) ) {
                // Configurations without a driver class name are offered only to the designer.
                if( designer || config.getDriverClassname() != null ) {
                    list.add( new DatasourceVO( config.getConfigurationName(), config.getDriverClassname() ) );
                }
            }
        }
        return new VOList<>( list );
    }

    /**
     * @param datasource a data source of an engine
     * @return true if it has no configuration: it only holds the place of a layout's fields
     */
    public static boolean isLayoutDatasource( Datasource datasource ) {
        // A null data source is not a layout data source. A null or empty configuration name makes
        // one.
        return datasource != null && (datasource.getDataSourceConfigurationName() == null || datasource.getDataSourceConfigurationName().isEmpty());
    }

    @Override
    public Page createPage( Engine engine, PageInfo pageInfo ) {
        // A finished report keeps its data source, so it gets no page.
        return pageInfo.isReadyReport() ? null : new Page( PageType.Datasource );
    }

    @Override
    public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) throws ReportException {
        if( vo instanceof DatasourceVO ) {
            String name = ((DatasourceVO)vo).getName();
            DatabaseTables tables = engine.getDatabaseTables();
            // A data source of the same name is reused, so filling twice does not create a second
            // one.
            Datasource datasource = tables.getDatasource( name );
            if( datasource == null ) {
                datasource = tables.createDatasource( name );
            }
            // The password is looked up by the configuration name. Without password data or a
            // stored password, the data source keeps whatever password it had.
            String password = dataInfo != null && dataInfo.getPasswordData() != null ? dataInfo.getPasswordData().getPassword( name ) : null;
            if( password != null ) {
                datasource.setPassword( password );
            }
        }
        return engine;
    }

    /**
     * Empties the layout data sources: nothing is read from them.
     * @param engine the engine
     * @throws ReportException if the engine refuses its data sources
     */
    public void clean( Engine engine ) throws ReportException {
        DatabaseTables tables = engine.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
            Datasource datasource = tables.getDatasource( i );
            if( isLayoutDatasource( datasource ) ) {
                // Removing from the last index down keeps the lower indexes valid while the count
                // shrinks.
                for( int t = datasource.getTableSourceCount() - 1; t >= 0; t-- ) {
                    datasource.removeTableSource( datasource.getTableSource( t ) );
                }
            }
        }
    }
}

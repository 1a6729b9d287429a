/*
 * Provides a visual linking command that checks datasource names against the global
 * DataSourceConfigurationManager. Engine and password handling stay in VLCommandImpl; this class
 * only adds the name check, listing and cleanup.
 */
package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.model.PasswordData;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.i18n.ReportErrorCode;

import java.util.List;

public class VLDatasourceCommand extends VLCommandImpl {

    /**
     * @param engine the engine
     * @param passwordData the passwords
     */
    public VLDatasourceCommand( Engine engine, PasswordData passwordData ) {
        super( engine, passwordData );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkDatasourceConfiguration( String name ) throws ReportException {
        if( !DataSourceConfigurationManager.exists( name ) ) {
            // An unknown name fails with dscNotDefined, and the name is passed along so the error
            // says which configuration is missing.
            throw ReportExceptionFactory.createReportException( ReportErrorCode.dscNotDefined,
                    new Object[] { name } );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getDatasourceNames( Engine engine ) {
        // clean below passes the same value 6, so keep the two calls in step.
        return collectDatasourceNames( engine, 6, true );
    }

    @Override
    public void clean() {
        cleanDatasources( 6 );
    }
}

/*
 * Checks a password sent by the client for a datasource and stores it in the session when it is
 * accepted. handleRequest decrypts the KEY_PASSWORD property and finds the datasource
 * configuration from the Datasource page choice, or else from a DataView page's AdHocDataView.
 * When that configuration needs a password and is not a layout datasource, the password is
 * validated on a temporary copy from createTempConfiguration. A rejected password yields a
 * response carrying KEY_PASSWORD_REQUIRED with the display name. Otherwise the password is stored
 * under the datasource name, also when no check was needed.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.model.AdHocDataView;
import com.inet.adhoc.server.visualdb.VLCommandClient;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.i18n.ReportErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

public class PasswordHandler implements SimpleRequestHandler
{

    private final ISessionData sessionData;

    /**
     * Constructor
     * 
     * @param sessionData session data
     */
    public PasswordHandler( ISessionData sessionData )
    {
        this.sessionData = sessionData;
    }

    /**
     * The permission is read through get() on each request. It decides whether a datasource name
     * with no registered configuration is refused.
     */
    private static final ConfigValue<Boolean> allowUnknownDatasource = new ConfigValue<Boolean>(
        ConfigKey.PERMISSION_ALLOW_UNKNOWN_DATASOURCE );

    @Override
    public IResponse handleRequest( IRequest req )
        throws ResponseException
    {
        DataSourceConfiguration dsc = null;
        String password = null;
        String dscName = null;
        String displayName = null;

        // With no KEY_PASSWORD property the password stays null and is checked or stored as null.
        if( req.getProperties() != null && req.getProperties().containsKey( "KEY_PASSWORD" ) )
        {
            password = VLCommandClient.decrypt( req.getProperties().get( "KEY_PASSWORD" ).toString() );
        }

        // get requested dataSource, we may be in DatasourcePage, or DataView Page about a user defined
        // Database, or DataView Page about a Metadata Database
        Page datasourcepage = sessionData.getPage( PageType.Datasource );
        // Datasource page choices take precedence. The DataView page is consulted only when the
        // Datasource page has none.
        if( datasourcepage != null && datasourcepage.getUserChoices() != null )
        {// DatasourcePage
            DatasourceVO datasourceVO = (DatasourceVO)datasourcepage.getUserChoices();
            dscName = datasourceVO.getName();
            displayName = datasourceVO.getName();
            dsc = DataSourceConfigurationManager.getDataSource( dscName );
            // An unknown name is refused only when the permission is off. Otherwise dsc stays null
            // and no password check runs.
            if( dsc == null && !allowUnknownDatasource.get().booleanValue() )
            {
                return new ErrorResponse( req, ReportExceptionFactory.createReportException(
                    ReportErrorCode.AccessDeniedUnknownDatasource,
                    new Object[] { displayName } ) );
            }
        }
        else
        {
            Page dataViewPage = sessionData.getPage( PageType.DataView );
            // Only AdHocDataView choices are handled. If neither page applies, dsc and dscName
            // stay null, no check runs and the password is stored under a null name.
            if( dataViewPage != null && dataViewPage.getUserChoices() instanceof AdHocDataView )
            {// DataView Page
                final AdHocDataView adHocDataView = (AdHocDataView)dataViewPage.getUserChoices();

                dscName = adHocDataView.findMissingPassword( sessionData );
                // With more than one required password the prompt shows the datasource name.
                // Otherwise it shows the view's localized display name.
                if( adHocDataView.getRequiredPasswordCount() > 1 )
                    displayName = dscName;
                else
                    displayName = adHocDataView.getDisplayName( sessionData.getUserLocale() );

                try
                {
                    // A ReportException while locating the configuration is returned to the client
                    // as an ErrorResponse.
                    dsc = findConfiguration( adHocDataView, dscName );
                }
                catch( ReportException e )
                {
                    return new ErrorResponse( req, e );
                }
            }
        }
        // if a password is needed for a datasource connection, verify it
        boolean correct = true;
        if( dsc != null && !dsc.isLayoutDataSource() && dsc.isNeedPassword() )
        {
            correct = testPassword( dsc, password );
        }
        // The response has no pages or lists, only a mutable property map that may receive the
        // password prompt.
        Response response = new Response( null, null, null, new HashMap<String, XMLSerializable>() );
        if( !correct )
        {
            response.getProperties().put( "KEY_PASSWORD_REQUIRED", new XMLSerializableString( displayName ) );
        }
        else
        {
            sessionData.setPassword( password, dscName );
        }

        return response;
    }

    /**
     * @param dv current dataview
     * @param datasourceName found datasource name
     * @return a datasource configuration
     * @throws ReportException an report exception
     */
    private DataSourceConfiguration findConfiguration( DataViewVO dv, String datasourceName )
        throws ReportException
    {
        // A configuration registered under the name is preferred. Otherwise the data view's layout
        // is loaded from its URL as a local file and its datasources are searched for that
        // configuration name.
        DataSourceConfiguration dsc = DataSourceConfigurationManager.getDataSource( datasourceName );
        if( dsc != null )
        {
            return dsc;
        }

        URL url = dv.getURL();
        // inspect layout to detect the DataSource Configuration
        try( FileInputStream in = new FileInputStream( new File( url.toURI() ) ) )
        {
            Engine engine = RDC.loadEngine( url, in, null, null );

            DatabaseTables databases = engine.getDatabaseTables();
            for( int i = 0; i < databases.getDatasourceCount(); i++ )
            {
                Datasource datasource = databases.getDatasource( i );
                if( datasourceName.equals( datasource.getDataSourceConfigurationName() ) )
                {
                    return datasource.getDataSourceConfiguration();
                }
            }
        }
        catch( Exception e )
        {
            // Any failure, including a URL that cannot be turned into a file, yields null, so no
            // password check runs for this name.
            return null;// will be handled as null later
        }
        return null;
    }

    /**
     * Test is the password is correct in the dataSourceConfiguration
     * 
     * @param dsc configuration
     * @param password password
     * @return true if the password is correct, false if not
     */
    private boolean testPassword( DataSourceConfiguration dsc, String password )
    {
        // Validation runs on a temporary copy with the candidate password, so the registered
        // configuration's own password is not set. Any Throwable from setPassword or validate
        // counts as a wrong password. The finally block deletes the copy by name with the same
        // scope value 4 used to create and save it.
        DataSourceConfiguration tempDscfg = PasswordHandler.createTempConfiguration( dsc );
        try
        {
            tempDscfg.setPassword( password );
            tempDscfg.validate();
            return true;
        }
        catch( Throwable t )
        {
            return false;
        }
        finally
        {
            if( tempDscfg != null )
            {
                DataSourceConfigurationManager.removeDatasourceConfiguration( tempDscfg.getConfigurationName(), 4 );
            }
        }
    }

    /**
     * create a temp configuration for the given configuration
     * 
     * @param dsc dataSourceConfiguration
     * @return new dataSourceConfiguration
     */
    public static DataSourceConfiguration createTempConfiguration( final DataSourceConfiguration dsc )
    {
        // The name is the hex of the current millis followed by the hex of a random int. For
        // example, millis 255 and random 16 give "ff10".
        final String name = Long.toHexString( System.currentTimeMillis() )
            + Integer.toHexString( new Random().nextInt() );
        final DataSourceConfiguration result = DataSourceConfigurationManager.createDataSourceConfiguration( name, 4 );

        copyConfiguration( result, dsc );

        // save is necessary, because callee calls validate() to the result config
        result.save( 4 );
        return result;
    }

    private static void copyConfiguration( final DataSourceConfiguration newDSC, final DataSourceConfiguration dsc )
    {
        // Copies the property map first, then each string setting only when it is non-null; the
        // boolean flags are always copied. The password is not copied here because testPassword
        // sets it on the copy.
        newDSC.addProperties( dsc.getProperties() );
        String way = dsc.getAliasToken();
        if( way != null )
        {
            newDSC.setAliasToken( way );
        }
        way = dsc.getCatalog();
        if( way != null )
        {
            newDSC.setCatalog( way );
        }
        way = dsc.getDatabaseClassname();
        if( way != null )
        {
            newDSC.setDatabaseClassname( way );
        }
        way = dsc.getDriverClassname();
        if( way != null )
        {
            newDSC.setDriverClassname( way );
        }
        way = dsc.getDriverLibrary();
        if( way != null )
        {
            newDSC.setDriverLibrary( way );
        }
        way = dsc.getIdentifierQuoteString();
        if( way != null )
        {
            newDSC.setIdentifierQuoteString( way );
        }
        way = dsc.getUrl();
        if( way != null )
        {
            newDSC.setUrl( way );
        }
        newDSC.setUseEscapeEverything( dsc.isUseEscapeEverything() );
        newDSC.setUseOrderBy( dsc.isUseOrderBy() );
        newDSC.setUseParenthesiseForJoin( dsc.isUseParenthesiseForJoin() );
        newDSC.setUseQuoteLowerCase( dsc.isUseQuoteLowerCase() );
        way = dsc.getUser();
        if( way != null )
        {
            newDSC.setUser( way );
        }
        newDSC.setUseSQL92syntax( dsc.isUseSQL92syntax() );
        newDSC.setUseWhereClause( dsc.isUseWhereClause() );
        way = dsc.getValidationQuery();
        if( way != null )
        {
            newDSC.setValidationQuery( way );
        }
    }

}

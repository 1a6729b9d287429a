/*
 * Answers the first request of an ad hoc session. It sets the user locale and the client author,
 * then checks that report layouts and data sources can be used, and returns an error response if
 * they can't. On success it marks the session as initialised and reports the active features and
 * server settings in the response properties. It also replaces the session's page list with a
 * single Report page. The property map is an instance field that is filled again on each call, so
 * repeated calls overwrite the same keys.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.model.ReportTypesMapVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableInteger;
import com.inet.adhoc.base.xml.XMLSerializableLong;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.AdHocCache.ActiveFeature;
import com.inet.adhoc.server.cache.AdHocCache.SessionView;
import com.inet.report.BaseUtils;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.i18n.ReportErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The {@link SimpleRequestHandler} for the initial request of a session.
 */
public class InitRequestHandler implements SimpleRequestHandler { // NOSONAR

    /** The supported page types */
    private static final List<PageType> allowedPageTypes = new ArrayList<PageType>();

    static {
        // Report is the only page type offered. The same list is used both as the available page
        // types and as the changed page types of the response.
        allowedPageTypes.add( PageType.Report );
    }

    /** The properties which are send with the response. */
    private final HashMap<String, XMLSerializable> responseProperties; // NOSONAR

    /** The active session . */
    private final ISessionData sessionData; // NOSONAR

    /** The cache for the actual session. */
    private final SessionView cacheStore; // NOSONAR

    /** If false, the data source configurations are not checked for remote Designer requests. */
    private final boolean allowDesignerRequests; // NOSONAR

    /**
     * Creates a new {@link SimpleRequestHandler} for the initial request.
     *
     * @param sessionData The session data.
     * @param cacheStore The cache for the actual session.
     * @param allowDesignerRequests If false, the data source configurations are not checked for remote Designer
     *            requests.
     */
    public InitRequestHandler( ISessionData sessionData, SessionView cacheStore, boolean allowDesignerRequests ) {
        this.sessionData = sessionData;
        this.cacheStore = cacheStore;
        this.allowDesignerRequests = allowDesignerRequests;
        responseProperties = new HashMap<>();
        // This entry is set once in the constructor and stays in the map for every response this
        // handler builds, including repeated calls.
        responseProperties.put( "KEY_RESPONSE", new XMLSerializableString( "VALUE_RESPONSE_OK" ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IResponse handleRequest( IRequest req ) {
        // The JVM default locale is used only if the session has none yet, so that it is set even
        // when the client sends no locale.
        if( sessionData.getUserLocale() == null ) {
            sessionData.setUserLocale( Locale.getDefault() );
        }
        HashMap<String, XMLSerializable> props = req.getProperties();
        XMLSerializable locale = props.get( "KEY_CLIENT_LOCALE" );

        if( locale != null ) {
            // A locale string such as "de_DE" is split at underscores into language, country and
            // variant. Four or more parts are ignored, and the locale set before is kept.
            String[] locs = locale.toString().split( "_" );
            if( locs.length == 1 )
                sessionData.setUserLocale( new Locale( locs[0] ) );
            else if( locs.length == 2 )
                sessionData.setUserLocale( new Locale( locs[0], locs[1] ) );
            else if( locs.length == 3 )
                sessionData.setUserLocale( new Locale( locs[0], locs[1], locs[2] ) );
        }

        XMLSerializable author = props.get( "KEY_CLIENT_AUTHOR" );

        if( author instanceof XMLSerializableString ) {
            sessionData.putCustomValue( "KEY_CLIENT_AUTHOR", ((XMLSerializableString)author).getValue() );
        }

        ReportTypesMapVO reportTypesVO = new ReportTypesMapVO();
        reportTypesVO.setReportTypesMap( cacheStore.getReportTree() );
        // The error is returned when no layouts are available, unless the client sent
        // KEY_IGNORE_NOLAYOUTS, whatever its value.
        if( !reportTypesVO.hasLayouts() && !props.containsKey( "KEY_IGNORE_NOLAYOUTS" ) ) {
            ErrorResponse er = new ErrorResponse( req, Msg.getMsg( sessionData.getUserLocale(), "error.noLayouts" ),
                                                  true );
            // reportErrorCode
            er.setErrorCode( ReportErrorCode.errorNoLayouts.getErrorCodeNumber() );
            return er;
        }

        // Data views are turned on for every request except remote Designer requests, and this is
        // set before the data-source check below reads the data view mode.
        cacheStore.setDataViewsEnabled( !req.isRemoteDesignerRequest() );
        // The error is returned in two cases. In data view mode, there are no data views and CSV
        // upload is off. Outside data view mode, data sources are forbidden, or the configuration
        // list is empty and the check is not skipped. The check is skipped only for a remote
        // Designer request when allowDesignerRequests is false.
        if( ( cacheStore.isDataViewMode() && cacheStore.getDataViews().size() == 0
                  && !cacheStore.isFeatureActive( ActiveFeature.uploadCSV ) )
                || ( !cacheStore.isDataViewMode()
                    && ( !cacheStore.allowedToUseDatasources() || ( allowDesignerRequests || !req.isRemoteDesignerRequest() ) &&
                        ( DataSourceConfigurationManager.getDataSourceConfigurationNames().length == 0 ) ) ) ) {
            String errorMessage;
            if( req.isRemoteDesignerRequest() ) {
                errorMessage = Msg.getMsg( sessionData.getUserLocale(), "error.noDatasourceWizard" );
            } else {
                errorMessage = Msg.getMsg( sessionData.getUserLocale(), "error.noDatasource" );
            }
            ErrorResponse er = new ErrorResponse( req, errorMessage, true );
            // reportErrorCode
            er.setErrorCode( ReportErrorCode.errorDatasourcesForbidden.getErrorCodeNumber() );
            return er;
        }
        // The session is marked as initialised only after both checks have passed.
        sessionData.getCustomData().put( "init.done", "init.done" );
        responseProperties.put( "KEY_LAST_UPDATE", new XMLSerializableLong( cacheStore.getLastUpdate() ) );

        responseProperties.put( "KEY_STORE_ACTIVE",
                                new XMLSerializableBoolean( cacheStore.isFeatureActive( ActiveFeature.userStore ) ) );
        responseProperties.put( "KEY_DOWNLOAD_DUMP_ACTIVE",
                                new XMLSerializableBoolean( cacheStore.isFeatureActive( ActiveFeature.downloadState ) ) );
        responseProperties.put( "KEY_DOWNLOAD_RPT_ACTIVE",
                                new XMLSerializableBoolean( cacheStore.isFeatureActive( ActiveFeature.downloadRPT ) ) );
        // Upload is reported as inactive to remote Designer requests even when the feature is on.
        responseProperties.put( "KEY_UPLOAD_ACTIVE", new XMLSerializableBoolean(
            cacheStore.isFeatureActive( ActiveFeature.uploadCSV ) && !req.isRemoteDesignerRequest() ) );
        // Despite its name, this key sends the upload size limit in KB. The CSV upload exchange
        // uses the same key for its status string.
        responseProperties.put( "KEY_UPLOAD_LIMIT",
                                new XMLSerializableInteger( cacheStore.getUploadSizeKb() ) );
        responseProperties.put( "KEY_SERVER_VERSION", new XMLSerializableString( BaseUtils.getVersion() ) );

        // The new page list holds only the Report page and replaces any pages the session had
        // before.
        Page currentPage = new Page( PageType.Report, null, reportTypesVO );
        List<Page> pagesList = new ArrayList<Page>();
        pagesList.add( currentPage );
        sessionData.setPagesList( pagesList );

        return new Response( allowedPageTypes, currentPage, allowedPageTypes, responseProperties );
    }

}

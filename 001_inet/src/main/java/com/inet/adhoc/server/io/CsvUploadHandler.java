/*
 * Turns an uploaded CSV file into a data view for the ad hoc session, in two rounds. In the first
 * round the raw bytes are analysed and stored in the session cache, and the page goes back to the
 * client with the detected columns and the status PLEASE_CONFIRM. When the client confirms with
 * COMPLETE, the cached bytes are analysed again and only the parsed rows are kept, and a data view
 * is built from them. The DataView page is then rebuilt through the page transfer dispatcher. The
 * status travels in both directions under the request property KEY_UPLOAD_LIMIT.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.CSVPropsVO;
import com.inet.adhoc.base.model.ColumnDescription;
import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.page.AHConstants;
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
import com.inet.adhoc.server.cache.AdHocCache.SessionView;
import com.inet.adhoc.server.cache.impl.upload.UploadData;
import com.inet.adhoc.server.cache.impl.userstore.UserStoreException;
import com.inet.adhoc.server.io.transfer.PageTransferDispatcher;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.adhoc.server.model.AdHocDataView;
import com.inet.report.ReportException;
import com.inet.report.database.csvdata.Analyser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the CSV upload requests.
 */
public class CsvUploadHandler implements SimpleRequestHandler { // NOSONAR

    /**
     * Session cache that holds the pending UploadData between the analyse round and the confirm
     * round.
     */
    private final SessionView cacheStore;

    /**
     * Used only on the confirm path, to rebuild the DataView page from the new data view.
     */
    private final PageTransferDispatcher pageTransfer;

    private final TransferContext transferOptions;

    /**
     * Supplies the user locale for the analyser and for error responses, and the DataView page
     * that gets replaced.
     */
    private final ISessionData sessionData;

    /**
     * @param cacheStore The cache for the actual session.
     * @param sessionData The session data.
     * @param pageTransfer The page transfer used to rebuild the data view page.
     * @param transferOptions The transfer context used with the page transfer.
     */
    public CsvUploadHandler( SessionView cacheStore, ISessionData sessionData, PageTransferDispatcher pageTransfer,
                             TransferContext transferOptions ) {
        this.cacheStore = cacheStore;
        this.sessionData = sessionData;
        this.pageTransfer = pageTransfer;
        this.transferOptions = transferOptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IResponse handleRequest( IRequest req ) throws ResponseException {
        // Only a page of type CSVData is handled; for any other page, or none, the method falls
        // through and returns null.
        Page p = req.getCurrentPage();
        if( p != null && p.getPageType() == PageType.CSVData ) {
            if( p.getUserChoices() instanceof CSVPropsVO ) {
                CSVPropsVO csv = (CSVPropsVO)p.getUserChoices();
                UploadData ud = null;
                boolean refresh = false;
                boolean confirmed = false;
                if( req.getProperties() != null ) {
                    // The client's upload status is read from this property: REQUEST_REFRESH asks
                    // for a new analysis, and COMPLETE confirms the pending upload.
                    XMLSerializable cas = req.getProperties().get( "KEY_UPLOAD_LIMIT" );
                    if( cas instanceof XMLSerializableString ) {
                        refresh = AHConstants.UploadStatus.REQUEST_REFRESH.name()
                            .equals( ((XMLSerializableString)cas).getValue() );
                        confirmed = AHConstants.UploadStatus.COMPLETE.name()
                            .equals( ((XMLSerializableString)cas).getValue() );
                    }
                }
                byte[] data;
                // On confirm the bytes always come from the cached upload. Otherwise bytes sent
                // with the page take priority, and the cache is used only when the page carries
                // none.
                if( confirmed ) {
                    ud = cacheStore.getUpload();
                    data = ud.getData();
                } else {
                    if( csv.getCsvData() != null )
                        data = csv.getCsvData();
                    else {
                        ud = cacheStore.getUpload();
                        data = ud.getData();
                    }
                }
                // An empty payload, whether it came from the page or from the cache, ends the
                // request with errorUserUploadFailed before any analysis.
                if( data.length == 0 )
                    return new ErrorResponse( req, null, ErrorCodes.errorUserUploadFailed, sessionData.getUserLocale() );
                AHConstants.UploadStatus status;
                // Since && binds tighter than ||, this reads confirmed || (no bytes on the page &&
                // !refresh). Fresh bytes on the page give false and keep the raw data; a refresh
                // without bytes also gives false and re-analyses the cached bytes; a confirm gives
                // true.
                boolean onlyAnalyse = confirmed || csv.getCsvData() == null && !refresh;
                if( !onlyAnalyse ) {
                    try {
                        // The raw bytes are kept in the cache so that a later refresh or confirm
                        // can analyse them again with changed choices.
                        ud = fillUploadData( csv, data, ud, false );
                        cacheStore.saveUpload( ud );
                    } catch( UserStoreException e ) {
                        return new ErrorResponse( req, e.getCause(), e.getErrorCode(), sessionData.getUserLocale(),
                                                  e.getParams() );
                    }
                    status = AHConstants.UploadStatus.PLEASE_CONFIRM;
                } else {
                    // From here on the cached upload holds only parsed rows and no raw bytes, and
                    // the data view is built from its column names and value types.
                    ud = fillUploadData( csv, data, ud, true );
                    ud.setDataView( createDataView( ud.getColumnNames(), ud.getValueTypes(), ud.getName() ) );
                    try {
                        cacheStore.saveUpload( ud );
                        Page dvPage = sessionData.getPage( PageType.DataView );
                        if( dvPage != null ) {
                            // Clears the old page data first, so that prepare and init build the
                            // page from nothing before the new data view is applied.
                            dvPage.setPageData( null );
                            try {
                                pageTransfer.preparePage( dvPage, transferOptions, req.isRemoteDesignerRequest() );
                                pageTransfer.initPage( dvPage, transferOptions, req.isRemoteDesignerRequest() );
                                pageTransfer.applyChangesToPage( dvPage, ud.getDataView(), transferOptions );
                                dvPage.setUserChoices( ud.getDataView() );
                            } catch( TransferException ex ) {
                                return new ErrorResponse( req, ex.getCause(), ex.getErrorCode(),
                                                          sessionData.getUserLocale() );
                            } catch( ReportException ex ) {
                                return new ErrorResponse( req, ex.getCause() );
                            }
                        }
                    } catch( UserStoreException e ) {
                        return new ErrorResponse( req, e.getCause(), e.getErrorCode(), sessionData.getUserLocale(),
                                                  e.getParams() );
                    }
                    status = AHConstants.UploadStatus.COMPLETE;
                }
                // A confirmed upload answers with the DataView page as the current page, the
                // session's available and enabled page types, and no properties. It does not send
                // back the CSV page.
                if( confirmed ) {
                    List<PageType> availablePageTypes = sessionData.getAvailablePageTypes();
                    Page cp = sessionData.getPage( PageType.DataView );
                    List<PageType> changedPages = sessionData.getEnabledPageTypes();
                    HashMap<String, XMLSerializable> prop = new HashMap<>();
                    return new Response( availablePageTypes, cp, changedPages, prop );
                }
                // UploadData stores the encoding in its file name field (fillUploadData puts it
                // there), so this hands the encoding in use back to the client.
                csv.setEncoding( ud.getFileName() );
                csv.setSeparator( ud.getSeparator() );
                csv.setColumns( Arrays.asList( ud.getColumns() ) );
                HashMap<String, XMLSerializable> prop = new HashMap<>();
                prop.put( "KEY_UPLOAD_LIMIT", new XMLSerializableString( status.name() ) );
                // The raw bytes are removed from the user choices before the page is copied, so
                // the response carries only the analysis result. A later request without bytes
                // then reads them from the cache.
                csv.setCsvData( null );
                return new Response( null, p.copy(), null, prop );
            }
            // The page carries no CSV properties, so any pending upload is dropped from the cache,
            // and the answer reports COMPLETE. A failure to clear the upload is ignored.
            try {
                cacheStore.saveUpload( null );
            } catch( UserStoreException e ) {
                // ignore
            }
            final Page copy = p.copy();
            HashMap<String, XMLSerializable> prop = new HashMap<>();
            prop.put( "KEY_UPLOAD_LIMIT", new XMLSerializableString( AHConstants.UploadStatus.COMPLETE.name() ) );
            return new Response( null, copy, null, prop );
        }
        return null;
    }

    /**
     * Analyses the given CSV data with the user choices and fills the result into the given {@link UploadData}, or
     * into a new one if none is given.
     *
     * @param userInput User data.
     * @param data the CSV data
     * @param ud old {@link UploadData}, can be null
     * @param onlyAnalyse true to keep only the analysed rows, false to keep the raw data
     * @return the filled UploadData
     */
    private UploadData fillUploadData( CSVPropsVO userInput, byte[] data, UploadData ud, boolean onlyAnalyse ) {

        // If the user gave no encoding, UTF-8 is used, and that value is also stored on the
        // UploadData.
        String encoding = userInput.getEncoding() != null ? userInput.getEncoding() : "UTF-8";
        Analyser analyser = createAnalyser( data, encoding, userInput.getSeparator(), userInput.getUsedDatePatterns() );

        if( ud == null ) {
            ud = new UploadData();
        }

        ud.setFileName( encoding );
        // The delimiter the analyser ends up using is stored, whether the user set it or it came
        // from the analyser's own constructor.
        ud.setSeparator( analyser.getDelimiter() );

        List<ColumnDescription> tempColumns = new ArrayList<>();
        List<ColumnDescription> presetColumnDefs = userInput.getColumns();

        // List of Columns
        String[] h = analyser.getHeaders();
        int[] columnTypes = analyser.getColumnTypes();
        // The names that come from the user win by position, and missing ones fall back to the
        // file header. For example, headers a,b,c with two preset columns x,y give x,y,c. The
        // types always come from the analyser, so columnTypes must be at least as long as the
        // headers.
        for( int i = 0; i < h.length; ++i ) {
            ColumnDescription col = new ColumnDescription();
            if( presetColumnDefs != null && presetColumnDefs.size() > i ) {
                col.setName( presetColumnDefs.get( i ).getName() );
            } else {
                col.setName( h[i] );
            }
            col.setType( columnTypes[i] );
            tempColumns.add( col );
        }
        ud.setColumns( tempColumns.toArray( new ColumnDescription[tempColumns.size()] ) );

        // dataName
        if( userInput.getName() != null ) {
            ud.setName( userInput.getName() );
        }

        // Rows
        if( !onlyAnalyse ) {
            // In analyse mode the raw bytes are kept and no rows are set. In the else branch the
            // bytes are dropped, and rows are set only when the analyser returns some.
            ud.setData( data );
        } else {
            ud.setData( (byte[])null );
            if( analyser.getRows() != null ) {
                ud.setRows( analyser.getRows().toArray( new Object[0][0] ) );
            }
        }
        return ud;

    }

    private Analyser createAnalyser( byte[] data, String charsetName, char separator, String[] dateFormats ) {
        Analyser analyser;
        // A zero char means no separator was chosen, so the shorter constructor is used, and in
        // that case the date patterns are not passed on.
        if( (int)separator != 0 ) {
            analyser = new Analyser( data, sessionData.getUserLocale(), charsetName, separator, dateFormats );
        } else {
            analyser = new Analyser( data, sessionData.getUserLocale(), charsetName );
        }
        return analyser;
    }

    /**
     * Creates as DataViewDefinition for given columns.
     *
     * @param columns a non null list of columns
     * @param fieldTypes the types of all columns
     * @param dataName dataName
     * @return the created data view
     */
    public DataViewVO createDataView( String[] columns, int[] fieldTypes, String dataName ) {
        // Both arrays are required and must match in length, because field i takes its name from
        // columns[i] and its type from fieldTypes[i].
        if( columns == null ) {
            throw new IllegalArgumentException( "Parameter 'columns' is null." );
        }
        if( fieldTypes == null ) {
            throw new IllegalArgumentException( "Parameter 'fieldTypes' is null." );
        }
        if( columns.length != fieldTypes.length ) {
            throw new IllegalArgumentException(
                "The count of column names is not equal to the count of column value types" );
        }

        DataViewVO dataView = null;

        // A null or blank name, for example "  ", falls back to "UserDataViewName"; the
        // description is always "UserDataViewDescription".
        dataView = new AdHocDataView( ( dataName != null ) && dataName.trim().length() > 0 ? dataName
                                                                                           : "UserDataViewName",
                                      "UserDataViewDescription" );

        List<FieldVO> fields = new ArrayList<>( columns.length );

        for( int i = 0; i < columns.length; i++ ) {
            // Each field is created with the fixed second argument "csv", and the fields keep the
            // column order.
            fields.add( new FieldVO( columns[i], "csv", fieldTypes[i] ) );
        }
        dataView.setFields( fields );

        return dataView;
    }
}

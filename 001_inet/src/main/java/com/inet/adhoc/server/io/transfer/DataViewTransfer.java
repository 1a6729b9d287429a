/*
 * Handles the data view page. Applying a choice first checks a stored view's fields or its
 * database password, then hands the chosen view's fields as page data to the column, filter,
 * groups, chart and crosstab pages, and wraps them for the summary page. preparePage fills the
 * page with the cache's data views, loading missing fields and leaving out disabled views.
 * prepareChanges replaces a client's copy with the equal server view. initPage and
 * canAdvanceFromPage reject an empty datasource list or a non-database view in data view mode.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.SumPageDataVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.handler.DataViewPageHandler;
import com.inet.adhoc.server.model.AdHocDataView;
import com.inet.report.BaseUtils;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataViewTransfer extends DefaultPageTransfer
{
    /**
     * Session data used to look up stored passwords and to find a missing one.
     */
    private final ISessionData sessionData;

    /**
     * When set, applying a view without a URL compares its fields with the stored page data
     * instead of checking passwords.
     */
    private final boolean loadMode;

    /**
     * @param sessionData the data of the current session
     * @param loadMode true while stored pages are loaded
     */
    public DataViewTransfer( ISessionData sessionData, boolean loadMode )
    {
        this.sessionData = sessionData;
        this.loadMode = loadMode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean applyChangesToPage( Page destinationPage, VO changes, TransferContext pageUpdater )
        throws TransferException
    {
        // Null changes update no page data and report failure.
        if( changes == null )
        {
            return false;
        }
        VOList columnsList;

        if( changes instanceof AdHocDataView )
        {
            // While loading, a view without a URL is compared with the field list already held by
            // the first of the column, filter, groups, chart and crosstab pages that has page
            // data.
            if( loadMode && ( (AdHocDataView)changes ).getURL() == null )
            {
                columnsList = (VOList)pageUpdater.getPageData( PageType.Column );
                if( columnsList == null )
                {
                    columnsList = (VOList)pageUpdater.getPageData( PageType.Filter );
                }
                if( columnsList == null )
                {
                    columnsList = (VOList)pageUpdater.getPageData( PageType.Groups );
                }
                if( columnsList == null )
                {
                    columnsList = (VOList)pageUpdater.getPageData( PageType.Chart );
                }
                if( columnsList == null )
                {
                    columnsList = (VOList)pageUpdater.getPageData( PageType.Crosstab );
                }
                VOList entryList = new VOList( ( (AdHocDataView)changes ).getFields() );
                // When the view's fields do not equal that stored list, the destination page's
                // choice is cleared, but the page data below is still replaced.
                if( !entryList.equals( columnsList ) )
                {
                    destinationPage.setUserChoices( null );
                }
            }
            else if( Boolean.valueOf( pageUpdater.getCustomData().getProperty( "allowPasswordCheck", "true" ) ) )
            {
                //check if password is needed
                AdHocDataView dataView = (AdHocDataView)changes;
                // The engine is loaded only when a database name comes back, the session is not a
                // preview, and no password is stored under the view's key.
                String databaseName = dataView.findMissingPassword( sessionData );
                if( databaseName != null && !pageUpdater.isPreview()
                    && sessionData.getPassword( ( (AdHocDataView)changes ).getKey() ) == null )
                {
                    URL url = dataView.getURL();
                    InputStream inputStream = null;
                    try
                    {
                        inputStream = url.openStream();
                        Engine engine = RDC.loadEngine( url, inputStream, "java", null );
                        // The choice is set before the connection attempt, so it stays set even if
                        // the checks below fail.
                        destinationPage.setUserChoices( changes );
                        Datasource datasource = engine.getDatabaseTables().getDatasource( databaseName );
                        if( datasource != null )
                        {
                            // Opening and closing a connection tests the datasource; an
                            // SQLException here is swallowed and does not reach the outer catch.
                            try (Connection ignored = datasource.getConnection())
                            {

                            }
                            catch( SQLException e )
                            {

                            }
                        }
                    }
                    catch( Exception e )
                    {
                        // On the report page a failure is ignored; on every other page it becomes
                        // a password-required error naming the database.
                        if( destinationPage.getPageType() != PageType.Report )
                        {
                            throw new TransferException( e, pageUpdater.getUserLocale(), ErrorCodes.errorPasswordRequired,
                                                         databaseName );
                        }
                    }
                    finally
                    {
                        if( inputStream != null )
                        {
                            // A failure to close the stream is ignored so that it cannot hide the
                            // result above.
                            try
                            {
                                inputStream.close();
                            }
                            catch( IOException e )
                            {

                            }
                        }
                    }
                }
            }
        }

        // From here on, changes must be a DataViewVO. In preview each page gets an empty list
        // instead of the fields, and all five pages share the same VOList instance.
        DataViewVO dataView = (DataViewVO)changes;
        columnsList = pageUpdater.isPreview() ? new VOList() : new VOList( dataView.getFields() );
        pageUpdater.setPageData( PageType.Column, columnsList );
        pageUpdater.setPageData( PageType.Filter, columnsList );
        pageUpdater.setPageData( PageType.Groups, columnsList );
        pageUpdater.setPageData( PageType.Chart, columnsList );
        pageUpdater.setPageData( PageType.Crosstab, columnsList );
        // The summary page gets the same field list wrapped in its own VO type.
        SumPageDataVO sumPageDataVO = new SumPageDataVO();
        sumPageDataVO.setFields( columnsList.getVOList() );
        pageUpdater.setPageData( PageType.Summary, sumPageDataVO );
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void canAdvanceFromPage( Page page, Locale locale, TransferContext updater ) throws TransferException
    {
        //allow only DB View
        if( !( ( (DataViewVO)page.getUserChoices() ) instanceof AdHocDataView ) && updater.isDataViewMode() )
        {
            // In data view mode only an AdHocDataView passes; a null choice also fails the
            // instanceof test and throws here.
            throw new TransferException( locale, ErrorCodes.requiresDBView );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initPage( Page page, TransferContext pageUpdater, boolean designer ) throws TransferException
    {
        // check if a datasource is available
        if( page.getPageData() != null && ( (VOList)page.getPageData() ).getSize() == 0
            && !pageUpdater.isUploadAvailable() /* upload created datasource */ )
        {
            // Reached only when page data exists but is empty and CSV upload is off; null page
            // data passes without error. The designer flag picks the wizard wording of the
            // message.
            String message;
            if( designer )
            {
                message = Msg.getMsg( pageUpdater.getUserLocale(), "error.noDatasourceWizard" );
            }
            else
            {
                message = Msg.getMsg( pageUpdater.getUserLocale(), "error.noDatasource" );
            }
            throw new TransferException( new IllegalStateException( message ), pageUpdater.getUserLocale(),
                                         ErrorCodes.noDatasource );
        }
    }

    /**
     * Fills the page data only while it is null, and not at all in preview, so a list built once
     * is kept for later calls.
     */
    @Override
    public void preparePage( Page page, TransferContext pageUpdater, boolean designer ) throws TransferException
    {
        if( pageUpdater.isPreview() )
        {
            return;
        }

        if( page.getPageData() == null )
        {
            List<DataViewVO> dbViews = pageUpdater.getDBViews();
            List<DataViewVO> dbViewsWithFields = new ArrayList<>();

            DataViewPageHandler dataViewPageHandler = new DataViewPageHandler();

            for( DataViewVO dataViewVO : dbViews )
            {
                // Each view is locked while its fields are checked and filled, so callers locking
                // the same object do not load fields at the same time.
                synchronized( dataViewVO )
                {
                    // add fields if there are none only
                    if( dataViewVO.getFields() == null || dataViewVO.getFields().size() == 0 )
                    {
                        try
                        {
                            // A view whose field loading throws ReportException is logged and left
                            // out. Disabled AdHocDataViews still receive fields but are left out
                            // in both branches.
                            dataViewVO.setFields( dataViewPageHandler.getFieldVOs( dataViewVO,
                                                                                   pageUpdater.getUserLocale() ) );
                            if( !( dataViewVO instanceof AdHocDataView ) || ( (AdHocDataView)dataViewVO ).getEnabled() )
                            {
                                dbViewsWithFields.add( dataViewVO );
                            }
                        }
                        catch( ReportException e )
                        {
                            BaseUtils.error( e );
                        }
                    }
                    else if( !( dataViewVO instanceof AdHocDataView ) || ( (AdHocDataView)dataViewVO ).getEnabled() )
                    {
                        dbViewsWithFields.add( dataViewVO );
                    }
                }
            }

            // Only enabled views with fields, or views whose loading succeeded, become the page's
            // choice list.
            page.setPageData( new VOList( dbViewsWithFields ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareChanges( Page page, TransferContext updater )
    {
        // Without a page or context there is nothing to swap, so the call does nothing.
        if( page == null || updater == null )
        {
            return;
        }
        // AdHocDataView choices are kept as they are; for other views the first server view that
        // is equal replaces the client's copy, and with no match the copy stays.
        if( !( page.getUserChoices() instanceof AdHocDataView ) )
        {
            // use the matching db view of the server instead of the client's copy
            List<DataViewVO> dbViews = updater.getDBViews();
            for( DataViewVO dv : dbViews )
            {
                if( dv.equals( page.getUserChoices() ) )
                {
                    page.setUserChoices( dv );
                    return;
                }
            }
        }
    }
}

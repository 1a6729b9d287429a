package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.PageHolder;
import com.inet.report.ReportException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Session-side state that page handlers read and change while a transfer runs.
 */
public interface TransferContext
{

    /**
     * Called with the pages being left and entered when the user changes page.
     */
    public void processChanges( Page fromPage, Page toPage );

    public PageHolder getPageHolder();

    /**
     * Set specified page data to specified page.
     *
     * @param pageType of page to set page data
     * @param pageData to set
     */
    public void setPageData( PageType pageType, VO pageData );

    /**
     * Returns the current page data of specified page type.
     *
     * @param pageType page type to get page data
     * @return page data of specified page
     */
    public VO getPageData( PageType pageType );

    /**
     * Returns the user choices of specified page.
     *
     * @param pageType to get the user choices
     * @return user choices
     */
    public VO getUserChoices( PageType pageType );

    /**
     * @return the user locale
     */
    public Locale getUserLocale();

    /**
     * Removes all pages after specified page.
     *
     * @param pageType of page, after all other pages are removed
     */
    public void cleanPagesAfter( PageType pageType );

    /**
     * Merges specified pages with existing pages of session.
     *
     * @param fromPageList the template report pages
     * @param toPageList the existing pages of session
     * @param dispatcher the page handler
     * @param layoutId the layout ID
     */
    public void merge( List<Page> fromPageList, List<Page> toPageList, PageTransferDispatcher dispatcher, int layoutId );

    /**
     * Returns the customized informations.
     *
     * @return custom data
     */
    public Properties getCustomData();

    /**
     * Returns true if this report is only a preview.
     *
     * @return true if this report is a Preview
     */
    public boolean isPreview();

    /**
     * Returns the pages.
     *
     * @param replacementAllowed see {@link Page#getPageTypeId()}
     * @return list of pages
     */
    public List<Page> getPages( int replacementAllowed );

    /**
     * returns a list with all DB connected Pages
     *
     * @return list of all DB connected {@link DataViewVO} s
     */
    public List<DataViewVO> getDBViews();

    /**
     * Returns if the datasourcepage is in Dataview mode or execute session mode.
     *
     * @return {@code true} if in Dataview mode
     */
    public boolean isDataViewMode();

    /**
     * Returns the current layoutID
     *
     * @param layoutId The ID from the request
     * @return the layout ID
     */
    public int getLayoutID( int layoutId );

    /**
     * Loads the pages of the session
     *
     * @param layoutId The id of the layout
     * @param pagesSaved the saved pages value
     * @return the list of loaded pages
     * @throws TransferException If any error during loading is occurred
     * @throws ReportException If any report error is occurred
     */
    public List<Page> loadSession( int layoutId, int pagesSaved ) throws TransferException, ReportException;

    /**
     * Replaces the pages with pages of the specific history entry
     *
     * @param historyId The history ID
     * @return The list of loaded pages
     * @throws TransferException If any error during loading is occurred
     * @throws ReportException If any report error is occurred
     */
    public List<Page> loadHistory( int historyId ) throws TransferException, ReportException;

    /**
     * Validate that the client layout matches the template layout
     *
     * @param layoutID The client layout ID
     * @param reportTypeMap a list of report types
     */
    public void checkLayout( int layoutID, Map<String, ArrayList<ReportTypeVO>> reportTypeMap );

    /**
     * Store the current history state of the session
     */
    public void storeHistoryEntry();

    /**
     * Load the pages.
     *
     * @param hashCodeCheck the page hash value
     * @param loadingPages the pages that should be loaded
     * @return the list with all loaded pages
     * @throws TransferException If any error during loading is occurred
     * @throws ReportException If any report error is occurred
     */
    public List<Page> loadPages( int hashCodeCheck, List<Page> loadingPages ) throws TransferException, ReportException;

    /**
     * @return if the upload is available
     */
    boolean isUploadAvailable();
}

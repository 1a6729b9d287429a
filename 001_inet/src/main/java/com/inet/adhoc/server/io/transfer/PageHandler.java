package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.report.ReportException;

import java.util.Locale;
import java.util.Map;

/**
 * Per-page callbacks used during client/server transfer; PageTransferDispatcher picks an
 * implementation by page type.
 */
public interface PageHandler
{

    /**
     * Prepares page data after changes on client site and before putting to client.
     *
     * @param page page contains user choices to prepare
     * @param updater the transfer writer
     */
    public void prepareChanges( Page page, TransferContext updater );

    /**
     * Merges user choices with page data of specified page.
     *
     * @param page to merge with
     * @param userChoices choices to merge
     * @param updater the transfer writer
     * @return true if changes apply to page
     * @throws TransferException if any error
     * @throws ReportException if any report error (e.g. load the page data)
     */
    public boolean applyChangesToPage( Page page, VO userChoices, TransferContext updater ) throws TransferException,
            ReportException;

    /**
     * Determines if it is possible to go to next page from the specified page.
     *
     * @param page to check
     * @param locale
     * @param updater the transfer writer
     * @throws TransferException if not possible to go to next page and the reason
     */
    public void canAdvanceFromPage( Page page, Locale locale, TransferContext updater ) throws TransferException;

    /**
     * Determines if it is possible of changing from <tt>fromPage</tt> to <tt>toPage</tt>.
     *
     * @param fromPage page, from that user is changing
     * @param toPage page, to that user is changing
     * @param locale
     * @throws TransferException exception with reason, if change not possible
     */
    public void canChangeToPage( Page fromPage, Page toPage, Locale locale ) throws TransferException;

    /**
     * Prepares page after loading on serve site (before put to client).
     *
     * @param page page to prepare
     * @param updater the transfer writer
     * @param isDesignerRequest true if the page is requested by the designer
     * @throws TransferException if any error
     * @throws ReportException if any error during load report
     */
    public void initPage( Page page, TransferContext updater, boolean isDesignerRequest ) throws TransferException,
            ReportException;

    /**
     * Prepares page for sending to client (before sending page to (Designer-)Client).
     *
     * @param page page to prepare
     * @param updater the transfer writer
     * @param isDesignerRequest true if the page is requested by the designer
     * @throws TransferException if any error on server site
     * @throws ReportException if any report error
     */
    public void preparePage( Page page, TransferContext updater, boolean isDesignerRequest ) throws TransferException,
            ReportException;

    /**
     * Final filter to prepare page before transfer set page data, to filter the page from unwanted data.
     *
     * @param page the Page that will get is page data
     * @param propretiesReceived properties from the client
     * @param userLocale the user locale
     */
    public void finalFilter( Page page, Map<String, XMLSerializable> propretiesReceived, Locale userLocale );
}

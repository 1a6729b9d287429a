package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.report.ReportException;

import java.util.Locale;
import java.util.Map;

/**
 * Default implementation for the data transfer methods used to show and transfer data between pageholder and session.
 * 
 * 
 */
public class DefaultPageTransfer implements PageHandler
{
    @Override
    public void canAdvanceFromPage( Page fromPage, Locale locale, TransferContext pageInterface )
        throws TransferException
    {
        // allow passing into the next page
    }

    @Override
    public void canChangeToPage( Page pageFrom, Page pageTo, Locale locale )
        throws TransferException
    {
        // can go to any page
    }

    /**
     * Returns true with no changes, so by default every page accepts any choice.
     */
    @Override
    public boolean applyChangesToPage( Page page, VO changes, TransferContext pageUpdater )
        throws TransferException, ReportException
    {
        // do no changes
        return true;
    }

    @Override
    public void finalFilter( Page page, Map<String, XMLSerializable> fields, Locale userLocale )
    {
        // do not change original data
    }

    @Override
    public void initPage( Page page, TransferContext pageUpdater, boolean designer )
        throws TransferException, ReportException
    {
        // do not change original data
    }

    @Override
    public void preparePage( Page page, TransferContext pageUpdater, boolean designer )
        throws TransferException, ReportException
    {
        // do not change original data
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareChanges( Page page, TransferContext pageUpdater )
    {
        // do not change original data
    }

}

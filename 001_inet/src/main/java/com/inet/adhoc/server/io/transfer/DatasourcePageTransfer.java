/*
 * Handles the datasource page. The page data lists every datasource from the handler, and initPage
 * builds that list itself when it is missing or empty, then selects the only entry when exactly
 * one exists. A changed choice asks the context to reset the pages after the datasource page, and
 * advancing needs a non-null choice.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.handler.DatasourcePageHandler;

import java.util.Locale;

/**
 * Handles the datasource page.
 * 
 */
public class DatasourcePageTransfer extends DefaultPageTransfer
{

    /**
     * A choice that equals the current one leaves later pages intact. This method never stores the
     * choice on the page itself, and it returns false only for null.
     */
    @Override
    public boolean applyChangesToPage( Page page, VO userChoices, TransferContext pageUpdater )
        throws TransferException
    {
        // if a datasource change is done, we have to ensure no further steps inherits 
        // data from next pages
        if( userChoices != null && !userChoices.equals( page.getUserChoices() ) )
        {
            pageUpdater.cleanPagesAfter( PageType.Datasource );
        }
        return userChoices != null;
    }

    /**
     * Throws requiresDatasource when no choice is set; any non-null choice passes.
     */
    @Override
    public void canAdvanceFromPage( Page page, Locale locale, TransferContext pageUpdater )
        throws TransferException
    {
        // allow only datasource
        DatasourceVO datasourceVO = (DatasourceVO)page.getUserChoices();
        if( datasourceVO == null )
        {
            throw new TransferException( locale, ErrorCodes.requiresDatasource );
        }
    }

    @Override
    public void initPage( Page page, TransferContext pageUpdater, boolean designer )
        throws TransferException
    {
        // Preview sessions skip both the list check and the automatic choice.
        if( pageUpdater.isPreview() )
        {
            return;
        }

        VOList<VO> value = (VOList<VO>)page.getPageData();
        if( value == null || value.getSize() == 0 )
        {// check if a datasource is available
            // The list is rebuilt once; if it is still null or empty afterwards, noDatasource is
            // thrown with the wording for wizard or designer use.
            preparePage( page, pageUpdater, designer );
            if( page.getPageData() == null || ( (VOList)page.getPageData() ).getSize() == 0 )
            {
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
            value = (VOList)page.getPageData();
        }

        // automatically set the user choice if there is only one available
        if( value.getSize() == 1 )
        {
            // With a single datasource, that entry becomes the choice; with two or more, the
            // current choice stays as it is.
            page.setUserChoices( value.getVOList().get( 0 ) );
        }
    }

    @Override
    public void preparePage( Page page, TransferContext pageUpdater, boolean designer )
        throws TransferException
    {
        // Every call replaces the page data with a fresh list, and the designer flag is passed on
        // to the handler.
        VOList allDatasourceVOs = DatasourcePageHandler.getAllDatasourceVOs( designer );
        page.setPageData( allDatasourceVOs );
    }
}

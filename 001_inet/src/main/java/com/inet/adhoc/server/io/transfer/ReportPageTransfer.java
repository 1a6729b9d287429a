/*
 * Handles the report-type page. preparePage insists on a chosen template outside the Report page.
 * finalFilter sends the client the tree of available report types only when the client's copy may
 * be outdated. The client's last known update time travels in the shared property map under
 * KEY_LAST_UPDATE and is overwritten with the cache's time after each filter.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.model.ReportTypesMapVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableLong;
import com.inet.adhoc.server.cache.AdHocCache.SessionView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Class describes the behavior needed during the transfer of {@link ReportTypeVO}
 * between client and server.
 *
 */
public class ReportPageTransfer extends DefaultPageTransfer
{

    private final SessionView reportTypeCache;

    /**
     * @param reportTypeCache the report type cache.
     */
    public ReportPageTransfer( SessionView reportTypeCache )
    {
        super();
        this.reportTypeCache = reportTypeCache;
    }

    /**
     * {@inheritDoc}<br />
     * Fails if no report was selected and the page type is not {@link PageType#Report}.
     */
    @Override
    public void preparePage( Page page, TransferContext updater, boolean isDesignerRequest )
            throws TransferException
    {
        NumberVO number = (NumberVO)page.getUserChoices();
        if( number == null && page.getPageType() != PageType.Report )
        {
            throw new TransferException( updater.getUserLocale(), ErrorCodes.requiresTemplate );
        }
    }

    @Override
    public void finalFilter( Page page, Map<String, XMLSerializable> props, Locale userLocale )
    {
        // A client that sends no KEY_LAST_UPDATE starts from 0, so it receives the tree whenever
        // the cache time is not negative; a value under that key must be an XMLSerializableLong.
        long time = 0;
        XMLSerializable xmlTime = props.get( "KEY_LAST_UPDATE" );
        if( xmlTime != null )
        {
            time = ( (XMLSerializableLong)xmlTime ).getValue();
        }
        ReportTypesMapVO value = null;
        long lastUpdate = reportTypeCache.getLastUpdate();
        // The tree is sent when the client time is not after the cache time: with client 500 and
        // cache 500 it is sent, while with client 600 and cache 500 the page data is set to null.
        if( time <= lastUpdate )
        {
            value = new ReportTypesMapVO();
            Map<String, ArrayList<ReportTypeVO>> reportTree = reportTypeCache.getReportTree();
            if( reportTree != null )
            {
                for( ArrayList<ReportTypeVO> types : reportTree.values() )
                {
                    if( types == null )
                    {
                        continue;
                    }
                    for( int i = 0; i < types.size(); i++ )
                    {
                        ReportTypeVO type = types.get( i );
                        ReportTypeVO newType = new ReportTypeVO( type.getId(), null, type.getDisplayName( userLocale ) );
                        newType.setThumbnail( type.getThumbnail() );
                        // Entries of the lists returned by getReportTree are replaced in place
                        // with reduced types that carry the id, the localized display name and the
                        // thumbnail.
                        types.set( i, newType );
                    }
                }
            }
            value.setReportTypesMap( reportTree );
        }
        page.setPageData( value );
        props.put( "KEY_LAST_UPDATE", new XMLSerializableLong( lastUpdate ) );
    }
}

/*
 * Fills the summary page's field and group lists from other pages while the page is initialised.
 * For a ready report the fields come from the Column page's page data. Otherwise the fields come
 * from the Column page's chosen columns and the groups from the Groups page's choices. Nothing
 * happens when the summary page has no page data.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.FormattedFieldVO;
import com.inet.adhoc.base.model.SumPageDataVO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Class describes the behavior needed during the transfer of {@link SumPageDataVO} between client and server.
 *
 */
public class SummaryPageTransfer extends DefaultPageTransfer
{

    /**
     * {@inheritDoc}<br />
     * For sync data of page and user choices the fields and groups of user choices are merged with page data.
     */
    @Override
    public void initPage( Page page, TransferContext updater, boolean isDesignerRequest )
            throws TransferException
    {
        SumPageDataVO pageData = (SumPageDataVO)page.getPageData();
        if( pageData != null )
        {
            // Groups are only taken over for reports that are not ready; a ready report keeps
            // whatever groups the page data already holds.
            if( updater.getPageHolder().getInfo().isReadyReport() )
            {
                VOList<FieldVO> summaryFields = (VOList<FieldVO>)updater.getPageData( PageType.Column );
                if( summaryFields != null )
                {
                    // A fresh list is built, so an empty Column list yields an empty field list,
                    // while missing Column page data leaves the fields unchanged.
                    List<FieldVO> fields = new ArrayList<FieldVO>();
                    if( summaryFields.getSize() > 0 )
                    {
                        for( FieldVO fieldVO : summaryFields.<FieldVO> getVOList() )
                        {
                            fields.add( fieldVO );
                        }
                    }
                    pageData.setFields( fields );
                }
            }
            else
            {
                ColumnVO cols = (ColumnVO)updater.getUserChoices( PageType.Column );
                if( cols != null )
                {
                    List<FieldVO> fields = new ArrayList<FieldVO>();
                    if( cols.getColumns() != null )
                    {
                        for( FormattedFieldVO fieldVO : cols.getColumns() )
                        {
                            // Each chosen column contributes only its underlying FieldVO, without
                            // the formatting around it.
                            fields.add( fieldVO.getField() );
                        }
                    }
                    pageData.setFields( fields );
                }
                VOList groups = (VOList)updater.getUserChoices( PageType.Groups );
                if( groups != null )
                {
                    pageData.setGroups( groups.getVOList() );
                }
            }
        }
    }

}

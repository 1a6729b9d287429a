/*
 * Applies new choices to a column page while carrying layout data over from the page's previous
 * choices. When the new choices bring their own layout, that layout takes over the old one through
 * changeLayout and keeps the old active flag. Otherwise the old layout object is reused, and for
 * two or more columns a list of equal start widths is passed through scaleWidth and
 * setMarkerAsWidth. The method returns false only for pages that are not column pages.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.LayoutVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfers the column layout between pages.
 * 
 */
public class ColumnLayoutTransfer extends DefaultPageTransfer
{
    @Override
    public boolean applyChangesToPage( Page page, VO userChoices, TransferContext pageUpdater )
        throws TransferException
    {
        // Other page types are left untouched and reported as not applied by returning false.
        if( page.getPageType() != PageType.Column )
        {
            return false;
        }
        // Both casts assume column choices; any other VO type fails here with a
        // ClassCastException.
        ColumnVO oldVO = (ColumnVO)page.getUserChoices();
        ColumnVO newLayout = (ColumnVO)userChoices;
        if( newLayout != null )
        {
            if( newLayout.getLayoutVO() != null )
            {
                // this code updates the active flag of the layout.
                if( oldVO != null && oldVO.getLayoutVO() != null )
                {
                    newLayout.getLayoutVO().changeLayout( oldVO.getLayoutVO() );
                    newLayout.getLayoutVO().setActive( oldVO.getLayoutVO().isActive() );
                }
                else
                {
                    // A new layout with no previous layout to copy from always starts inactive.
                    newLayout.getLayoutVO().setActive( false );
                }
            }
            else if( oldVO != null && oldVO.getLayoutVO() != null )
            {
                LayoutVO oldLayout = oldVO.getLayoutVO();
                // The old layout object itself becomes part of the new choices, so the width
                // changes below also alter the layout seen through the old choices.
                newLayout.setLayoutVO( oldLayout );
                // distribute the available width over the new columns
                if( newLayout.getColumns().size() >= 2 )
                {
                    // Each column starts at ten times the minimum width, for example 200 when the
                    // minimum is 20. The printable width passed to scaleWidth is the page width
                    // less both margins, for example 600 - 30 - 30 = 540.
                    List<Object> columns = new ArrayList<Object>();
                    for( int ii = 0; ii < newLayout.getColumns().size(); ++ii )
                    {
                        // create small columns to resize
                        columns.add( new Integer( oldLayout.getMinWidth() * 10 ) );
                    }
                    oldLayout.scaleWidth( columns, oldLayout.getMinWidth(), oldLayout.getPageWidth()
                        - oldLayout.getLeftMargin() - oldLayout.getRightMargin() );
                    oldLayout.setMarkerAsWidth( columns );
                }
            }
        }
        // True is returned even when the new choices are null and nothing was changed.
        return true;
    }
}

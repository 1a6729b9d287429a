package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

/**
 * Class describes the behavior needed during the transfer of {@link GroupVO}
 * between client and server.
 *
 */
public class GroupsPageTransfer extends DefaultPageTransfer
{

    /**
     * Summary fields may refer to groups that the new group choices no longer contain; those
     * references are cleared in place.
     */
    @Override
    public boolean applyChangesToPage( Page page, VO userChoices, TransferContext updater )
            throws TransferException
    {
        // remove groups from summary field that are invalid (not supported)
        VOList<GroupVO> groups = (VOList<GroupVO>)userChoices;
        // The incoming groups are checked against the summary choices already held by the context;
        // the page itself still holds the old groups until the dispatcher stores the new ones.
        VO sumVO = updater.getUserChoices( PageType.Summary );
        if( sumVO != null )
        {
            VOList<SumVO> sumFields = (VOList<SumVO>)sumVO;
            if( sumFields.getVOList() != null )
            {
                for( SumVO field : sumFields.<SumVO> getVOList() )
                {
                    if( field.getGroup() != null )
                    {
                        boolean supported = false;
                        // check if group is supported
                        if( groups != null )
                        {
                            // A group matches when the full field names are equal; no other group
                            // property is compared.
                            for( GroupVO group : groups.<GroupVO> getVOList() )
                            {
                                if( field.getGroup().getField().getFullName().equals( group.getField().getFullName() ) )
                                {
                                    supported = true;
                                    break;
                                }
                            }
                        }
                        // If groups is null, no group counts as supported, so every summary group
                        // reference is cleared.
                        if( !supported )
                        {
                            field.setGroup( null );
                        }
                    }
                }
            }
        }
        // This handler always reports success, so the dispatcher always stores the client choices.
        return true;
    }

}

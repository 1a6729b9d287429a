/*
 * Offers the groups page unless the report is finished, with an empty list as the default choice.
 * Adds one engine group for each chosen GroupVO, in list order, and sets each group's sort order
 * from its VO.
 */
package com.inet.adhoc.server.handler;

import java.util.ArrayList;
import java.util.List;

import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Group;

/**
 * The page of the groups: each chosen group groups the records by its field. A finished report
 * keeps its groups.
 */
public class GroupsPageHandler implements PageHandler {

    @Override
    public Page createPage( Engine engine, PageInfo pageInfo ) {
        if( pageInfo.isReadyReport() ) {
            return null;
        }
        Page page = new Page( PageType.Groups );
        page.setUserChoices( new VOList<GroupVO>() );
        return page;
    }

    @Override
    public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) {
        // Each item of the list must be a GroupVO, because the loop below casts every item to that
        // type.
        if( vo instanceof VOList && ((VOList<?>)vo).getVOList() != null ) {
            List<?> groups = new ArrayList<>( ((VOList<?>)vo).getVOList() );
            for( Object object : groups ) {
                GroupVO groupVO = (GroupVO)object;
                Field field = PageHandlerUtilities.getField( engine, groupVO.getField() );
                // A field that the engine does not have is skipped, so no group is added for it
                // and the later groups keep their order.
                if( field != null ) {
                    Group group = engine.addGroup( field );
                    PageHandlerUtilities.setGroupProperties( engine, group, groupVO );
                }
            }
        }
        return engine;
    }
}

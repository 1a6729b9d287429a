package com.inet.remote.gui.modules.adhoc.page.vlinking;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.Link;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.remote.gui.echo2.InetContentPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.page.VisualLinkPage;
import com.inet.remote.gui.style.AdHocStyles;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.extras.app.event.DropEvent;
import nextapp.echo2.extras.app.event.DropListener;

/**
 * Panel showing the table windows and the links between them
 *
 */
public class LinkingPanel extends InetContentPane implements DropListener {

    private List<JoinVO> joins = new ArrayList<JoinVO>();
    private final VisualLinkPage page;
    private final FieldSelection linkState = new FieldSelection();
    private final Msg messages;

    /**
     * Creates the linking panel.
     * 
     * @param page the new parent page
     * @param messages the localizer
     */
    public LinkingPanel( VisualLinkPage page, Msg messages ) {
        super();
        setRenderId( "VLComponent" );
        this.page = page;
        this.messages = messages;
        setStyleName( AdHocStyles.tableWrapperInner.getName() );
    }

    @Override
    public void dropPerformed( DropEvent e ) {
        Object source = e.getSource();
        if (source instanceof PayloadDragSource) {
            Object po = ((PayloadDragSource)source).getPayload();
            if (po instanceof TableSourceVO) {
                //ensure to copy
                final TableSourceVO ts = ((TableSourceVO)po).copy();
                ActionListener listener = new ActionListener() {
                    @Override
                    public void actionPerformed( ActionEvent ae ) {
                        @SuppressWarnings("resource")
                        IResponse ir = (IResponse)ae.getSource();
                        JoinListVO join = (JoinListVO)ir.getCurrentPage().getUserChoices();
                        @SuppressWarnings("cast")
                        TableSourceVO ts = (TableSourceVO)join.getTableSourceList().get( 0 );
                        addTable( ts, null );
                    }
                };

                // Ask the server
                List<TableSourceVO> blockers = getTableSources();
                IRequest r = page.getController().getConfig().getReqFactory().createTablesourceDetailRequest( ts, blockers );
                page.getController().sendRequest( r, listener, null, false );
            }
        }
    }

    /**
     * Cuts a link either from the linking panel or a detail table
     * 
     * @param link the VO object which holds the link. The join which owns the link is retrieved from the link as well
     * @see Link#getOwner()
     */
    public void removeLink( Link link ) {
        JoinVO vo = link.getOwner();
        vo.remove( link );
        // A join with no links left is removed, so that empty joins are not kept.
        if( vo.size() == 0 ) {
            joins.remove( vo );
        }
        if(hasMultipleTables()) {
            getPage().showJoinHint(true);
        } else {
            getPage().hideJoinHint();
        }

        updateLinks();
        page.firePropertyChange( "PROP_USER_DATA_CHANGE", page.getPageType(), page.getVO() );
    }

    /**
     * Retrieves the table sources which are currently shown within the linking panel
     * 
     * @return a non-<code>null</code> list of table sources
     */
    public List<TableSourceVO> getTableSources() {
        List<TableSourceVO> result = new ArrayList<TableSourceVO>();
        for( Component comp : getComponents() ) {
            if( comp instanceof LinkTableWindow)
                result.add( ((LinkTableWindow)comp).getTableSource() );
        }
        return result;
    }

    /**
     * Returns the table windows of the currently defined table sources
     * 
     * @return an array containing all table source windows
     */
    public LinkTableWindow[] getTableWindows() {
        List<LinkTableWindow> result = new ArrayList<LinkTableWindow>();
        for( Component comp : getComponents() ) {
            if( comp instanceof LinkTableWindow)
                result.add( (LinkTableWindow)comp );
        }
        return result.toArray(new LinkTableWindow[result.size()]);
    }

    /**
     * Returns the field selection stored in this linking panel
     * 
     * @return the field selection
     */
    public FieldSelection getLinkState() {
        return linkState;
    }

    /**
     * Setter for the joins property
     * 
     * @param joins joins
     */
    public void setJoins( List<JoinVO> joins ) {
        // Null empties the current list rather than storing null, so getJoins never returns null
        // after this call.
        if(joins == null) {
            this.joins.clear();
        } else {
            //have the joins changed?
            if(!sameJoins(this.joins, joins)) {
                for(JoinVO j: joins) {
                    for(Link l: j.getLinks()) {
                        LinkTableWindow leftTable = null, rightTable = null;
                        FieldVO firstField = l.getFirstField();
                        if(firstField != null)
                            leftTable = findWindow(firstField.getTableSourceName());
                        FieldVO secondField = l.getSecondField();
                        if(secondField != null)
                            rightTable = findWindow(secondField.getTableSourceName());
                        // A link is drawn only when both table windows exist. Links to tables not
                        // yet shown get no pane.
                        if((leftTable != null) && (rightTable != null)) {
                            VisualLinkPane vlp =  new VisualLinkPane( this, l, messages );
                            vlp.setFirstTarget( leftTable );
                            vlp.setSecondTarget( rightTable );
                            add( vlp );
                        }
                    }
                }
            }
            // The caller's list becomes the live list, so changes made through getJoins are seen
            // by that caller too.
            this.joins = joins;
        }
    }
    
    /**
     * Searches for a table window using it's originating table source name. If found,
     * the window is returned, <code>null</code> otherwise.
     * 
     * @param tsName the alias of the table source
     * @return the window or <code>null</code>
     */
    private LinkTableWindow findWindow(String tsName) {
        for( Component comp : getComponents() ) {
            if( comp instanceof LinkTableWindow) {
                LinkTableWindow w = (LinkTableWindow)comp;
                if(w.getTableSource().getAlias().equals(tsName))
                    return w;
            }
        }
        return null;
    }
    
    /**
     * Checks whether two lists of joins are equivalent
     * 
     * @param joins1 the first list
     * @param joins2 the second list
     * @return <code>true</code> if both lists have the same size and every join of the first list is in the second
     */
    private boolean sameJoins(List<JoinVO> joins1, List<JoinVO> joins2) {
        if(joins1 == null)
            return joins2 == null;
        else if(joins2 == null)
            return false;
            
        if(joins1.size() != joins2.size())
            return false;
        else {
            // This checks only one direction plus the size. Duplicates can make two lists count as
            // equal even when their contents differ.
            for(JoinVO a: joins1) {
                boolean found = false;
                for(JoinVO b: joins2) {
                    if(a.equals(b)) {
                        found = true;
                        break;
                    }
                }
                if(!found)
                    return false;
            }
            return true;
        }
    }

    /**
     * Get all joins from the linking panel.
     * 
     * @return a list of joins
     */
    public List<JoinVO> getJoins() {
        return joins;
    }

    /**
     * Checks, if two fields are compatible to be linked.
     * 
     * @param field1 first field
     * @param field2 second field
     * @return <code>true</code>, if the two fields can be linked.
     */
    public boolean canLink( FieldVO field1, FieldVO field2 ) {
        if( field1 == null || field2 == null ) {
            return false;
        }
        // check that field types are equal
        if( field1.getValueType() != field2.getValueType() ) {
            return false;
        }
        // check that fields are from different tables
        if( field1.getTableSourceName().equals( field2.getTableSourceName() ) ) {
            return false;
        }
        // Check, if a link between the two fields already exists
        boolean link1Found;
        boolean link2Found;
        // A pair already linked is refused in either order, and also across joins.
        for( JoinVO join : joins ) {
            for( Link link : join.getLinks() ) {
                link1Found = field1.equals( link.getFirstField() ) || field1.equals( link.getSecondField() );
                link2Found = field2.equals( link.getFirstField() ) || field2.equals( link.getSecondField() );

                if( link1Found && link2Found ) {
                    return false;
                }
            }
        }
        // we get here, if there was no match
        return true;
    }

    /**
     * Adds a table window to this linking panel
     * 
     * @param table the table source
     * @param point optional position of table window.
     * @return <code>true</code>, if table could be added.
     */
    public boolean addTable( TableSourceVO table, Point point ) {
        int posx, posy;
        LinkTableWindow newWindow = new LinkTableWindow( this, table, messages );
        // The height grows by 10 and the width is held between 120 and 250. Example: a 200 by 200
        // window gives 200 by 210.
        Dimension space = new Dimension(newWindow.getWidth().getValue(), newWindow.getHeight().getValue());
        space.height += 10;
        space.width = Math.max( 120, Math.min( 250, space.width ) );
        
        //find free space in the linking panel
        if( point == null) {
            // Not set, add a offset to existing windows
            posx = 50 + getComponentCount() * 15;
            posy = 10 + getComponentCount() * 10;
            // Throws if the panel's width or height Extent has not been set.
            Rectangle dropArea = new Rectangle(0,0, getWidth().getValue(), getHeight().getValue());
            List <Rectangle> windowBounds = new ArrayList<Rectangle>();
            LinkTableWindow[] wnds = getTableWindows();
            for(LinkTableWindow w: wnds)
                windowBounds.add(w.getBounds());
            if(!windowBounds.isEmpty()) {
                List<Rectangle> splitSpaces = new LinkedList<Rectangle>();
                splitSpaces.add(dropArea);
                // Every window rectangle is cut out of the panel area in turn, leaving only free
                // rectangles big enough for the new window.
                placeRectangles(splitSpaces, space, windowBounds, 0);
                if(!splitSpaces.isEmpty()) {
                    // The top-most free space wins, and on a tie the left-most.
                    Collections.sort(splitSpaces, new Comparator() {
                        public int compareRectangles(Object arg0, Object arg1) {
                            Rectangle d1 = (Rectangle)arg0;
                            Rectangle d2 = (Rectangle)arg1;
                            if(d1.y != d2.y) {
                                return Integer.valueOf(d1.y).compareTo(d2.y);
                            } else {
                                return Integer.valueOf(d1.x).compareTo(d2.x);
                            }
                        }
                        @Override
                        public int compare( Object o1, Object o2 ) {
                            return compareRectangles( o1, o2 );
                        }
                    });
                    Rectangle spaceRect = splitSpaces.get(0);
                    int widthDiff = spaceRect.width - space.width;
                    int heightDiff = spaceRect.height - space.height;
                    // The window is set in from the space's corner by up to 50 pixels horizontally
                    // and 10 vertically, but only as far as the spare room allows.
                    if(widthDiff > 0)
                        spaceRect.x += Math.min(50, widthDiff);
                    if(heightDiff > 0)
                        spaceRect.y += Math.min(10, heightDiff);
                    posx = spaceRect.x;
                    posy = spaceRect.y;
                }
            }
        } else {
            posx = point.x;
            posy = point.y;
        }
        add( newWindow );

        // set bounds after adding the window
        newWindow.applyBounds(new Rectangle(posx, posy, space.width, space.height ));
        
        if(hasMultipleTables())
            page.showJoinHint(true);
        else
            page.hideJoinHint();
        page.firePropertyChange( "PROP_USER_DATA_CHANGE", page.getPageType(), page.getVO() );
        return true;
    }

    /**
     * @return the parent page of this panel
     */
    public VisualLinkPage getPage() {
        return page;
    }
    
    /**
     * @return <code>true</code> if more than one table is used.
     */
    public boolean hasMultipleTables() {
        return getTableSources().size() >= 2;
    }

    /**
     * Puts the free space of a given dimension in rectangles which are not yet occupied.
     * 
     * @param freeSpaces the free rectangles, replaced by the remaining free rectangles
     * @param freeSpaceDim the minimum size of a free rectangle
     * @param usedSpaces the occupied rectangles
     * @param usedSpaceIndex the index of the occupied rectangle to process next
     */
    private void placeRectangles( List<Rectangle> freeSpaces, Dimension freeSpaceDim, List<Rectangle> usedSpaces, int usedSpaceIndex ) {
        // Recursion depth equals the number of windows. Each level splits every current free space
        // by one used rectangle.
        if(usedSpaceIndex >= usedSpaces.size())
            return;
        List <Rectangle> newSpaces = new LinkedList<Rectangle>();
        Rectangle used = usedSpaces.get(usedSpaceIndex);
        while(!freeSpaces.isEmpty()) {
            Rectangle rec = freeSpaces.remove(0);
            newSpaces.addAll(splitFreeSpace( freeSpaceDim, rec, used));
        }
        freeSpaces.addAll(newSpaces);
        usedSpaceIndex++;
        placeRectangles(freeSpaces, freeSpaceDim, usedSpaces, usedSpaceIndex);
    }
    
    /**
     * Splits a space into free rectangles using a single used space.
     * 
     * @param dim the minimum size of a free rectangle
     * @param space the space to split
     * @param used the occupied rectangle
     * @return the free rectangles which are at least as large as the given dimension
     */
    private List<Rectangle> splitFreeSpace(Dimension dim, Rectangle space, Rectangle used) {
        List<Rectangle> result = new ArrayList<Rectangle>();
        Rectangle inter = space.intersection(used);
        if(inter.isEmpty())
            result.add(space);
        else {
            // The four candidate spaces overlap one another. They are kept only if they can hold
            // the dimension, and a later used rectangle may split them again.
            Rectangle top = new Rectangle(space.x, space.y, space.width, inter.y - space.y);
            Rectangle right = new Rectangle(inter.x + inter.width, space.y, (space.x + space.width) - (inter.x + inter.width), space.height);
            Rectangle bottom = new Rectangle(space.x, inter.y + inter.height, space.width, (space.y + space.height) - (inter.y + inter.height));
            Rectangle left = new Rectangle(space.x, space.y, inter.x - space.x, space.height);
            if(top.width >= dim.width && top.height >= dim.height)
                result.add(top);
            if(right.width >= dim.width && right.height >= dim.height)
                result.add(right);
            if(bottom.width >= dim.width && bottom.height >= dim.height)
                result.add(bottom);
            if(left.width >= dim.width && left.height >= dim.height)
                result.add(left);
        }
        
        return result;
    }
    
    /**
     * Call this to repaint the links between the components.
     */
    public void updateLinks() {
        // Counts panes per window pair so that parallel links get growing offsets.
        HashMap<String, Integer>map = new HashMap<String, Integer>( );
        // update all links
        List<JoinVO> joins = getJoins();
        for( Component comp : getComponents() ) {
            if( comp instanceof VisualLinkPane ) {
                VisualLinkPane vlp = (VisualLinkPane)comp;
                Link link = vlp.getLink();
                // skip panes without a link
                if( link == null ) {
                    continue;
                }

                // A pane whose link no longer belongs to any join is removed, and both of its
                // windows are redrawn to drop the bold style.
                JoinVO join = JoinVO.findJoin( joins, link.getFirstField(), link.getSecondField() );
                // remove pane when there is no join
                if( join == null || !join.contains( link ) ) {
                    remove( vlp );
                    vlp.getFirstTarget().refreshTable();
                    vlp.getSecondTarget().refreshTable();
                    continue;
                }

                LinkTableWindow tw1 = vlp.getFirstTarget();
                LinkTableWindow tw2 = vlp.getSecondTarget();
                FieldVO vo1 = link.getFirstField();
                FieldVO vo2 = link.getSecondField();

                // Calculate target position & size

                int y1 = tw1.getFieldY( vo1 );
                int x1 = tw1.getPositionX().getValue();
                int width1 = tw1.getWidth().getValue();

                int y2 = tw2.getFieldY( vo2 );
                int x2 = tw2.getPositionX().getValue();
                int width2 = tw2.getWidth().getValue();

                // calculate an index for the connection of 2 windows
                // this will set how much distance between connections will
                // happen
                String titleA = tw1.getTitle();
                String titleB = tw2.getTitle();
                
                String key;
                // The key is built in title order, so A–B and B–A count as the same pair.
                if(titleA.compareTo( titleB ) < 0) { 
                    key = titleA + " --- " + titleB;
                } else {
                    key = titleB + " --- " + titleA;
                }

                if( !map.containsKey( key ) ) {
                    map.put( key, 0 );
                } else {
                    Integer c = map.get( key );
                    map.put( key, c + 1 );
                }

                // The first link of a pair gets index 1, and each later one is 30 pixels further
                // out.
                int index = map.get( key );
                index++;
                vlp.setIndex( index );
                // bounds of the linked field rows
                Rectangle rec1 = new Rectangle(x1, y1, width1, 1);
                Rectangle rec2 = new Rectangle(x2, y2, width2, 1);
                // rec1 is kept as the upper row, so the placement codes refer to the upper and
                // lower ends.
                if(rec1.getMinY() > rec2.getMinY()) {
                    Rectangle t = rec1;
                    rec1 = rec2;
                    rec2 = t;
                }
                int linkX = 0, linkY = 0;
                int distance = 30 * index;
                int bw = 30 * index;
                int width; 
                int height;
                // Placements 0 and 1 mean the windows are apart horizontally by more than the
                // offset, and the line spans the gap between them.
                if((rec1.x > rec2.getMaxX() + bw)) { //Window1 is fully right to Window2
                    linkX = (int)rec2.getMaxX();
                    width = rec1.x - linkX;
                    vlp.setPlacement( 0 );
                }  else if((rec2.x > rec1.getMaxX() + bw)) { //Window2 is fully right to Window1
                    linkX = (int)rec1.getMaxX();
                    width = rec2.x - linkX;
                    vlp.setPlacement( 1 );
                } else if(rec2.getCenterX() < rec1.getCenterX()) { //Window2 is more left than Window 1
                    linkX = Math.min(rec1.x, rec2.x) - distance;
                    width = Math.max(rec1.x, rec2.x) - linkX;
                    if(rec1.x > rec2.x)
                        vlp.setPlacement( 2 );
                    else
                        vlp.setPlacement( 3 );
                } else { //Window1 is more left or equal to Window 2
                    linkX = (int)Math.min(rec1.getMaxX(), rec2.getMaxX());
                    width = (int)Math.max(rec1.getMaxX(), rec2.getMaxX()) - linkX;
                    width += distance;
                    vlp.setPlacement( rec1.getMaxX() < rec2.getMaxX() ? 4 : 5 );
                }
                linkY = Math.min(rec1.y, rec2.y);
                height = Math.max(rec1.y, rec2.y) - linkY;
                // linkX is kept at least 15 so a loop on the left does not leave the panel. The Y
                // shift of 10 moves the line into the middle of the 20 pixel row.
                linkX = Math.max(linkX, 15);
                vlp.layout( new Rectangle( linkX, linkY + 10, width, height ) );
            }
        }
    }
}

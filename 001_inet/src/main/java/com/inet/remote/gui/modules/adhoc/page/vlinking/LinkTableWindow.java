/*
 * Shows one table source as a movable window that lists its fields inside the linking panel, each
 * row holding a type icon and the field name. A click on a field either stores it, with this
 * window, in the panel's shared field selection, or, when a field is already stored, pairs the two
 * fields into a link. That link goes into a matching join or a new join in the panel's join list,
 * and a link pane is added between the two windows. Field names render bold while they are
 * selected or used by any link. Moving, resizing, scrolling and closing the window all call the
 * panel's updateLinks, which places link lines using getFieldY; closing also drops every join
 * naming this window's alias.
 */
package com.inet.remote.gui.modules.adhoc.page.vlinking;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.Link;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.remote.gui.echo2.ScrollEventWindow;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.modules.adhoc.page.VisualLinkPage;
import com.inet.remote.gui.style.AdHocStyles;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.list.ListSelectionModel;
import nextapp.echo2.app.table.DefaultTableCellRenderer;
import nextapp.echo2.app.table.DefaultTableModel;

/**
 * Window showing the fields of a table source within the linking panel.
 *
 */
public class LinkTableWindow extends ScrollEventWindow {

    /**
     * Icons are shared by all windows; getIconFor picks one per field value type.
     */
    private final static ImageReference iconNumber = AdHocResources.getIcon("f_n_16.png");
    private final static ImageReference iconString = AdHocResources.getIcon("f_s_16.png");
    private final static ImageReference iconDate = AdHocResources.getIcon("f_d_16.png");
    private final static ImageReference iconTime = AdHocResources.getIcon("f_t_16.png");
    private final static ImageReference iconDateTime = AdHocResources.getIcon("f_dt_16.png");
    private final static ImageReference iconCurrency = AdHocResources.getIcon("f_cur_16.png");
    private final static ImageReference iconBoolean = AdHocResources.getIcon("f_b_16.png");
    private final static ImageReference iconBinary = AdHocResources.getIcon("f_bin_16.png");
    private final static ImageReference iconUnknown = AdHocResources.getIcon("f_unknown_16.png");
    
    /**
     * The panel owns the join list and the pending field selection that clicks, closing and
     * rendering all read.
     */
    private final LinkingPanel linkPanel;
    private final TableSourceVO tableSource;
    /**
     * Created in buildTable; the name renderer and the click handler resolve rows to fields
     * through it.
     */
    private FieldTableModel tableModel;
    private Table table;
    private final Msg messages;
    
    /**
     * Creates a window.
     * 
     * @param linkPanel The link linkPanel.
     * @param tableSource The table or view source
     * @param messages the localizer
     */
    public LinkTableWindow( LinkingPanel linkPanel, TableSourceVO tableSource, Msg messages ) {
        // The alias becomes the window title, and updateLinks builds its pair keys from these
        // titles. The initial 200 by 200 size is read by the panel's addTable, which then applies
        // its own bounds.
        super( tableSource.getAlias(), new Extent( 200 ), new Extent( 200 ) );

        this.messages = messages;
        setStyleName( AdHocStyles.windowVisualLinking.getName() );
        this.linkPanel = linkPanel;
        this.tableSource = tableSource;

        // Codes 0, 1 and 2 select viewIcon, spIcon and tableIcon; any other code leaves the icon
        // unset here.
        switch( tableSource.getType() ) {
            case 0:
                setIcon( VisualLinkPage.viewIcon );
                break;
            case 1:
                setIcon( VisualLinkPage.spIcon );
                break;
            case 2:
                setIcon( VisualLinkPage.tableIcon );
                break;
            default:
                break;
        }
        // This runs last because the field model reads tableSource, which must already be
        // assigned.
        buildTable();
    }

    @Override
    public void userClose() {
        super.userClose();
        // Joins are matched to this window by alias, the same name stored as each join's first or
        // second table source name.
        String alias = getTableSource().getAlias();
        List<JoinVO> joins = linkPanel.getJoins();
        List<JoinVO> toRemove = new ArrayList<JoinVO>();
        boolean clrLinks = false;
        for( JoinVO join : joins ) {
            if( alias.equals( join.getFirstTSName() ) || alias.equals( join.getSecondTSName() ) ) {
                toRemove.add( join );
                clrLinks = true;
            }
        }
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException on lists such as ArrayList.
        joins.removeAll( toRemove );
        // If the pending selection came from this window it is cleared, so a later click cannot
        // link to a window that is gone.
        if(this.equals(linkPanel.getLinkState().getDetail())) {
            linkPanel.getLinkState().clear();
            clrLinks = true;
        }
        // updateLinks removes every pane whose link is no longer in a join, which takes away the
        // lines of the joins dropped above.
        linkPanel.updateLinks();
        if(linkPanel.hasMultipleTables()) {
            linkPanel.getPage().showJoinHint(clrLinks);
        } else {
            linkPanel.getPage().hideJoinHint();
        }
        linkPanel.getPage().firePropertyChange( "PROP_USER_DATA_CHANGE", linkPanel.getPage().getPageType(), linkPanel.getPage().getVO() );
    }

    private void buildTable() {

        // The table has no header and two columns: the icon, fixed at 20 pixels, and the field
        // name. Clicks are routed to the listener below under single selection.
        this.tableModel = new FieldTableModel( tableSource );
        table = new Table( tableModel );
        table.setWidth( new Extent( 99, Extent.PERCENT ) );
        table.setHeaderVisible( false );
        table.setSelectionEnabled( true );
        table.setStyleName( AdHocStyles.tableList.getName() );
        table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // set the default cell renderer for image references
        table.setDefaultRenderer( ResourceImageReference.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row ) {
                // The cell is wrapped in a one-column grid with zero insets and a 20-pixel row;
                // getFieldY steps 20 pixels per row, so link endpoints line up with the rows.
                Component c = super.getTableCellRendererComponent( table, value, column, row );
                if( c instanceof Label ) {
                    Label l = (Label)c;
                    l.setStyleName( "plain" );
                    if( value instanceof ResourceImageReference ) {
                        l.setIcon( (ResourceImageReference)value );
                        // The text is cleared so the label shows only the icon.
                        l.setText( null );
                    }
                }
                Grid g = new Grid( 1 );
                g.setInsets( new Insets( 0 ) );
                g.setRowHeight( 0, new Extent( 20 ) );
                g.add( c );
                return g;
            }
        } );
        // make the field name bold if used in a link
        table.setDefaultRenderer( String.class, new DefaultTableCellRenderer() {
            @Override
            @SuppressWarnings("hiding")
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row ) {
                Component c = super.getTableCellRendererComponent( table, value, column, row );
                if( c instanceof Label ) {
                    Label l = (Label)c;
                    // Rows outside the field list give null, and such a label keeps the renderer's
                    // default style.
                    FieldVO field = tableModel.getFieldAt( row );
                    if( field != null ) {
                        Boolean linked = isFieldLinked( field );
                        l.setStyleName( linked ? "bold" : "plain" );
                    }
                }
                Grid g = new Grid( 1 );
                g.setInsets( new Insets( 0 ) );
                g.setRowHeight( 0, new Extent( 20 ) );
                g.add( c );
                return g;
            }
        } );
        table.getColumnModel().getColumn( 0 ).setWidth( new Extent( 20 ) );

        table.addActionListener( new ActionListener() {
            /**
             * Update the linking panel being a field of the table clicked.
             */
            @Override
            public void actionPerformed( ActionEvent e ) {
                // With fewer than two windows no link is possible, so the click is ignored and
                // nothing is stored.
                if(!(linkPanel.hasMultipleTables()))
                    return;
                FieldSelection state = linkPanel.getLinkState();
                int row = table.getSelectionModel().getMinSelectedIndex();
                // When nothing is selected, or the index falls outside the list, getFieldAt
                // returns null and the click has no effect.
                FieldVO field = tableModel.getFieldAt( row );
                if( field != null ) {
                    if( state.hasField() ) {
                        // canLink rejects null fields, differing value types, fields of the same
                        // table source, or a pair already linked in some join. When it rejects,
                        // the cleanup below still runs.
                        if( linkPanel.canLink( state.getField(), field ) ) {

                            // do we have to add the link to an existing join
                            JoinVO join = JoinVO.findJoin( linkPanel.getJoins(), state.getField(), field );
                            Link link;
                            boolean swapped = false;
                            if( join != null ) {
                                // the join already exists, so add another link to it
                                String fieldTSName = state.getField().getTableSourceName();
                                // Links keep the join's orientation. If the stored field belongs
                                // to the join's first table source it goes first; otherwise the
                                // fields are swapped and the pane targets are swapped to match.
                                if( fieldTSName.equals( join.getFirstTSName() ) ) {
                                    link = join.add( state.getField(), field, 0 );
                                } else {
                                    link = join.add( field, state.getField(), 0 );
                                    swapped = true;
                                }

                            } else {
                                // The new join runs from the stored field to the clicked one. Its
                                // first link backs the pane, and the join is appended so canLink,
                                // isFieldLinked and updateLinks see it.
                                join = new JoinVO( state.getField(), field, 0, 0 );

                                link = join.getLinks().get( 0 );

                                linkPanel.getJoins().add( join );
                            }
                            // The refresh renders the clicked field bold now that it is part of a
                            // link.
                            refreshTable();

                            // Add pane
                            VisualLinkPane vlp = new VisualLinkPane( linkPanel, link, messages );

                            // The first target must be the window owning the link's first field,
                            // because updateLinks calls getFieldY on the first target with the
                            // first field.
                            if( swapped ) {
                                vlp.setFirstTarget( LinkTableWindow.this );
                                vlp.setSecondTarget( state.getDetail() );
                            } else {
                                vlp.setFirstTarget( state.getDetail() );
                                vlp.setSecondTarget( LinkTableWindow.this );
                            }
                            linkPanel.add( vlp );
                        }
                        // Whether or not a link was made, both selections are cleared and the
                        // first window is repainted, so its field drops the pending bold unless it
                        // is now linked.
                        state.getDetail().getTable().getSelectionModel().clearSelection();
                        getTable().getSelectionModel().clearSelection();
                        state.getDetail().refreshTable();
                        state.clear();

                        linkPanel.updateLinks();
                        linkPanel.getPage().showJoinHint(true);
                    } else {
                        // First click: the field and this window are stored. After the refresh the
                        // row is selected again so the pending field stays highlighted.
                        linkPanel.getLinkState().bind( field, LinkTableWindow.this );
                        refreshTable();
                        table.getSelectionModel().setSelectedIndex( row, true );
                        linkPanel.getPage().showJoinHint(false);
                    }
                }
            }
        } );

        add( table );
    }

    /**
     * Redraw table
     */
    public void refreshTable() {
        // Re-renders every cell, so bold styles follow the current joins and selection.
        tableModel.fireTableDataChanged();
    }

    @Override
    public void processInput( @SuppressWarnings("hiding") String inputName, Object inputValue ) {
        super.processInput( inputName, inputValue );
        // Only scroll, position, size and z-order inputs from the client trigger the link redraw;
        // other inputs go only to the superclass.
        if( "horizontalScroll".equals( inputName ) || "verticalScroll".equals( inputName )
                || "positionX".equals( inputName ) || "positionY".equals( inputName )
                || "width".equals( inputName ) || "height".equals( inputName )
                || "zIndex".equals( inputName ) ) {
            // A window dragged above the panel's top edge is moved back to y 0 before the links
            // are recomputed.
            if( getPositionY().getValue() < 0 ) {
                setPositionY( new Extent( 0 ) );
            }
            linkPanel.updateLinks();
        }
    }

    /**
     * Determines the Y-position of a given field
     * 
     * @param field the field
     * @return -1 or the position of the field in the window
     */
    public int getFieldY( FieldVO field ) {
        // indexOf relies on FieldVO equality; a field not in this source gives -1 and no position.
        int columnIndex = tableSource.getFieldList().indexOf( field );
        if( columnIndex == -1 ) {
            return -1;
        }

        // The y value is the window top plus the title height (30 when unset) minus the vertical
        // scroll plus 20 per row. For example, top 100, no scroll and row 3 give 100 + 30 + 60 =
        // 190.
        int y1 = 0;
        int top = 0;

        if( getPositionY() != null ) {
            y1 += getPositionY().getValue();
            top = getPositionY().getValue();
        }
        if( getTitleHeight() != null ) {
            y1 += getTitleHeight().getValue();
        } else {
            y1 += 30;
        }
        if( getVerticalScroll() != null ) {
            y1 -= getVerticalScroll().getValue();
        }
        // The result is clamped between the window top and 10 pixels above its bottom. With top
        // 100 and height 200, row 12 would be 370 and is clamped to 290, so a row scrolled out of
        // view still anchors at the window edge.
        int maxHeight = top + getHeight().getValue() - 10;
        return Math.min( Math.max( y1 + columnIndex * 20, top ), maxHeight );
    }

    /**
     * Getter for table
     * 
     * @return table
     */
    public Table getTable() {
        return table;
    }

    /**
     * @return getTableSource
     */
    public TableSourceVO getTableSource() {
        return tableSource;
    }

    /**
     * @return the bounds of this window as {@link Rectangle}
     */
    public Rectangle getBounds() {
        // All four extents must be non-null here; applyBounds, which the panel's addTable calls
        // after adding the window, sets every one of them.
        return new Rectangle( getPositionX().getValue(), getPositionY().getValue(), getWidth().getValue(), getHeight().getValue() );
    }
    
    /**
     * Apply the boundaries of a given {@link Rectangle} to this window.
     */
    public void applyBounds(Rectangle bounds) {
        // Extents built from bare ints are pixel values, matching the pixel rectangles the panel
        // computes.
        setPositionX(new Extent(bounds.x));
        setPositionY(new Extent(bounds.y));
        setWidth(new Extent(bounds.width));
        setHeight(new Extent(bounds.height));
    }

    /**
     * Checks whether the field has been linked in a join
     * 
     * @param vo the field
     * @return <code>true</code> if the given field is part of a join
     */
    private Boolean isFieldLinked( FieldVO vo ) {
        // Gives TRUE for the pending selected field or for either end of any link in any join, and
        // FALSE for null or when no match is found.
        if( vo != null ) {
            if( linkPanel.getLinkState().hasField() && linkPanel.getLinkState().getField().equals( vo ) ) {
                return Boolean.TRUE;
            }
            List<JoinVO> joins = linkPanel.getJoins();
            if( joins != null ) {
                for( JoinVO join : joins ) {
                    for( Link link : join.getLinks() ) {
                        if( link.getFirstField().equals( vo ) || link.getSecondField().equals( vo ) ) {
                            return Boolean.TRUE;
                        }
                    }
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * a table model which shows the field list of a {@link TableSourceVO} with a type icon and the field name
     * 
     */
    private class FieldTableModel extends DefaultTableModel {

        /** the table source */
        private final TableSourceVO tableSource;

        /**
         * constructor
         * 
         * @param tableSource the table source holding the list
         */
        public FieldTableModel( TableSourceVO tableSource ) {
            // Keeps the same source as the window, so rows always reflect the source's current
            // field list.
            this.tableSource = tableSource;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass( int columnIndex ) {
            // The column class decides which default renderer the table uses: the icon renderer
            // for column 0 and the bold-aware name renderer for column 1.
            switch( columnIndex ) {
                case 0:
                    return ResourceImageReference.class;
                case 1:
                    return String.class;
            }
            return Object.class;
        }

        @Override
        public int getRowCount() {
            List<FieldVO> fields = tableSource.getFieldList();
            // A null field list gives zero rows.
            return fields == null ? 0 : fields.size();
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public Object getValueAt( int columnIndex, int rowIndex ) {
            List<FieldVO> fieldList = tableSource.getFieldList();
            if( fieldList == null ) {
                return "";
            }
            if( rowIndex < 0 || rowIndex >= fieldList.size() ) {
                return "";
            }
            final FieldVO vo = fieldList.get( rowIndex );

            switch( columnIndex ) {
                case 0:
                    // type icon
                    return getIconFor( vo );
                case 1:
                    // field
                    return vo.getName();
            }
            return "";
        }

        /**
         * Returns the field at the current row
         * 
         * @param row the row
         * @return the field
         */
        public FieldVO getFieldAt( int row ) {
            // Returns null for a null list or an out-of-range row, which callers treat as "no
            // field".
            List<FieldVO> fieldList = tableSource.getFieldList();
            if( fieldList == null ) {
                return null;
            }
            if( row < 0 || row >= fieldList.size() ) {
                return null;
            }
            return fieldList.get( row );
        }

        /**
         * Determines a suitable icon for the given field type
         * 
         * @param vo the field
         * @return the icon for the value type of the field
         */
        private ImageReference getIconFor( FieldVO vo ) {

            // Value types not listed here fall back to iconUnknown.
            switch( vo.getValueType() ) {
                case 6:
                    return iconNumber;
                case 7:
                    return iconCurrency;
                case 8:
                    return iconBoolean;
                case 9:
                    return iconDate;
                case 10:
                    return iconTime;
                case 15:
                    return iconDateTime;
                case 11:
                    return iconString;
                case 14:
                    return iconBinary;
                default:
                    return iconUnknown;
            }
        }
    }

}

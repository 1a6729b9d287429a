/*
 * Shows a datasource's tables, views and stored procedures in a tree grouped by schema and
 * catalog, beside a linking panel where tables are placed and joined. load rebuilds the tree from
 * a DatabaseVO through buildTreeLevel and addTypeGroups. The custom renderer turns each table leaf
 * into a draggable cell with a button, and both hand the table to the LinkingPanel. select pushes
 * a JoinListVO into that panel, and getVO reads the panel's tables and joins back into a new
 * JoinListVO, so the panel holds the page's link state. A hint bar above the panel is shown or
 * hidden by moving the vertical split's separator.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdHocImages;
import com.inet.remote.gui.modules.adhoc.components.TableWrapper;
import com.inet.remote.gui.modules.adhoc.page.vlinking.FieldSelection;
import com.inet.remote.gui.modules.adhoc.page.vlinking.LinkTableWindow;
import com.inet.remote.gui.modules.adhoc.page.vlinking.LinkingPanel;
import com.inet.remote.gui.modules.adhoc.page.vlinking.PayloadDragSource;
import com.inet.remote.gui.style.AdHocStyles;

import echopointng.Tree;
import echopointng.tree.DefaultMutableTreeNode;
import echopointng.tree.DefaultTreeCellRenderer;
import echopointng.tree.TreeNode;
import echopointng.tree.TreePath;

import java.util.Iterator;
import java.util.List;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.extras.app.event.DropEvent;

/**
 * Page for linking database tables visually.
 */
public class VisualLinkPage extends AdHocPage implements ActionListener {

    /**
     * Vertical split with the hint grid on top and the linking panel below; a separator position
     * of 0 hides the hint, and 30 shows it.
     */
    private SplitPane detailSplit;

    private Label hintLabel;

    private Tree tree;

    /**
     * Root of the tree; its user object is the datasource name.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

    // linking detail
    private LinkingPanel linkPanel;

    /**
     * Last DatabaseVO passed to load, kept so that loading the same database again skips the tree
     * rebuild.
     */
    private DatabaseVO database;

    /**
     * The label for a catalog or schema node without a name.
     */
    private String currentLabel;

    /**
     * Tables.
     */
    private String tableLabel;

    /**
     * Views.
     */
    private String viewLabel;

    /**
     * Stored procedures.
     */
    private String spLabel;

    /**
     * msg must be assigned before buildUi, because buildUi hands it to the LinkingPanel. The group
     * labels are read afterwards; the renderer compares node user objects against them only when
     * it draws.
     */
    public VisualLinkPage( Msg msg ) {
        super( PageType.VisualLinking );
        this.msg = msg;
        buildUi();

        currentLabel = msg.getMsg( "VisualLink.current" );
        tableLabel = msg.getMsg( "VisualLink.table" );
        viewLabel = msg.getMsg( "VisualLink.view" );
        spLabel = msg.getMsg( "VisualLink.sp" );
    }

    /**
     * Left pane: the tree, 300 pixels wide and resizable. Right pane: the hint/linking split built
     * at the end.
     */
    private void buildUi() {
        SplitPane wizSplitPane = new PreventSelectionSplitPane();
        // horizontal orientation
        wizSplitPane.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
        wizSplitPane.setSeparatorPosition( new Extent( 300 ) );
        wizSplitPane.setResizable( true );
        wizSplitPane.setStyleName( AdHocStyles.splitDefault.getName() );
        add( wizSplitPane );

        tree = new Tree( rootNode );
        wizSplitPane.add( TableWrapper.create( tree, null, null ) );

        rootNode.setAllowsChildren( true );

        // single selection
        tree.getSelectionModel().setSelectionMode( 1 );

        tree.setLinesDrawn( false );
        // Replaces the default text cell so that table nodes can render as interactive grid cells
        // rather than plain labels.
        tree.setCellRenderer( new DefaultTreeCellRenderer() {

            // The text-only path returns null; all rendering goes through
            // getTreeCellRendererComponent below.
            @Override
            public Label getTreeCellRendererText( Tree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf ) {
                return null;
            }

            @Override
            public Component getTreeCellRendererComponent( Tree tree,
                                                           Object value,
                                                           boolean selected,
                                                           boolean expanded,
                                                           boolean leaf ) {
                // Calls the superclass text renderer directly, because the override above returns
                // null, and copies its text and selection colours into a fresh label.
                Label reference = super.getTreeCellRendererText( tree, value, selected, expanded, leaf );
                Label label = new Label( reference.getText() );
                label.setBackground( reference.getBackground() );
                label.setForeground( reference.getForeground() );
                if( value instanceof DefaultMutableTreeNode ) {
                    Object node = ((DefaultMutableTreeNode)value).getUserObject();
                    if( node instanceof TableSourceVO ) {
                        // Index among siblings, used by createCell to shade every other row.
                        int position = ((DefaultMutableTreeNode)value).getParent().getIndex( (TreeNode)value );

                        label.setText( ((TableSourceVO)node).getAlias() );
                        // Types 0 to 2 get an interactive cell. Any other type falls through and
                        // returns a plain label with the alias and no icon.
                        switch( ((TableSourceVO)node).getType() ) {
                            case 0: // table
                                label.setIcon( tableIcon );
                                return createCell( label, node, position );
                            case 1: // view
                                label.setIcon( viewIcon );
                                return createCell( label, node, position );
                            case 2: // stored procedure
                                label.setIcon( spIcon );
                                return createCell( label, node, position );
                        }
                    } else if( tableLabel.equals( node ) ) {
                        label.setIcon( tableIcon );
                    } else if( viewLabel.equals( node ) ) {
                        label.setIcon( viewIcon );
                    } else if( spLabel.equals( node ) ) {
                        label.setIcon( spIcon );
                    } else {
                        // Remaining nodes are the datasource root and the schema or catalog
                        // folders; only those with children get the database icon.
                        if( !((DefaultMutableTreeNode)value).isLeaf() ) {
                            label.setIcon( dbIcon );
                        }
                    }
                }
                return label;
            }

            // Two-column grid: the drag source fills the first column, and the add button sits in
            // the 20-pixel second column.
            private Grid createCell( Label treeCellRendererText, Object userObject, int position ) {
                Grid node = new Grid();
                node.setWidth( new Extent( 99, Extent.PERCENT ) );
                node.setColumnWidth( 1, new Extent( 20 ) );

                // The drag payload is the TableSourceVO itself, so dropping on the linking panel
                // delivers the table object.
                PayloadDragSource label = new PayloadDragSource( treeCellRendererText, userObject );
                label.addDropTarget( linkPanel );
                label.addDropTargetListener( linkPanel );
                node.add( label );

                Button add = new Button( AdHocImages.getImage( "t_visuallinking_16.gif" ) );
                add.setStyleName( AdHocStyles.buttonAddColumn.getName() );

                // One listener serves both the button and a click on the label, and each fakes a
                // drop onto the linking panel, so clicking adds the table just as dragging does.
                DropActionListener listener = new DropActionListener( label, linkPanel );
                add.addActionListener( listener );
                label.addActionListener( listener );

                node.add( add );

                // Even positions, for example the first and third child (0 and 2), get a light
                // grey background, which gives alternating stripes.
                if( (position % 2) == 0 ) {
                    node.setBackground( new Color( 240, 240, 240 ) );
                    add.setBackground( new Color( 240, 240, 240 ) );
                }

                return node;
            }
        } );

        // vertical orientation
        detailSplit = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 0 ) );

        wizSplitPane.add( detailSplit );
        // Single-column grid that centres the hint label within the top pane.
        Grid hint = new Grid( 1 );
        hint.setWidth( new Extent( 99, Extent.PERCENT ) );
        hint.setHeight( new Extent( 99, Extent.PERCENT ) );
        GridLayoutData alignment = new GridLayoutData();
        alignment.setAlignment( new Alignment( Alignment.CENTER, Alignment.CENTER ) );
        hintLabel = new Label();
        hintLabel.setLayoutData( alignment );
        hintLabel.setStyleName( AdHocStyles.labelOnPageBG.getName() );
        hint.add( hintLabel );

        detailSplit.add( hint );

        // Passes this page so that the panel can call back, for example into showJoinHint and
        // hideJoinHint.
        linkPanel = new LinkingPanel( this, msg );
        detailSplit.add( TableWrapper.create( linkPanel, null, null ) );
    }

    /**
     * First clears any pending field selection and refreshes its detail window, then sets the hint
     * from whether the panel holds several tables. After that the panel is reloaded from vo unless
     * vo equals what getVO would return now.
     */
    @Override
    public void select( VO vo ) {
        FieldSelection state = linkPanel.getLinkState();
        if( state != null ) {
            LinkTableWindow detail = state.getDetail();

            state.clear();

            if( detail != null ) {
                detail.refreshTable();
            }

            if( linkPanel.hasMultipleTables() ) {
                showJoinHint( true );
            } else {
                hideJoinHint();
            }
        }

        // A null vo empties the panel and hides the hint.
        JoinListVO joins = (JoinListVO)vo;

        if( joins == null ) {
            linkPanel.removeAll();
            linkPanel.setJoins( null );
            hideJoinHint();
        } else if( !joins.equals( getVO() ) ) {
            // Rebuild order matters: clear tables and joins, add every table, then set joins and
            // call updateLinks so that joins can refer to tables already present.
            linkPanel.removeAll();
            linkPanel.setJoins( null );
            List<TableSourceVO> list = joins.getTableSourceList();
            if( list != null ) {
                Iterator<TableSourceVO> it = list.iterator();
                while( it.hasNext() ) {
                    linkPanel.addTable( it.next(), null );
                }
            }
            List<JoinVO> joinList = joins.getJoinList();
            if( joinList != null ) {
                linkPanel.setJoins( joinList );
            }

            linkPanel.updateLinks();
        }

        super.select( vo );
    }

    @Override
    public void firePropertyChange( String propertyName, Object oldValue, Object newValue ) {
        super.firePropertyChange( propertyName, oldValue, newValue );
    }

    @Override
    public void load( VO vo ) {
        DatabaseVO newDb = (DatabaseVO)vo;
        // The identity check covers two nulls; equals covers equal but distinct database objects.
        if( database == newDb || (database != null && database.equals( newDb )) ) {
            return;
        }

        DefaultMutableTreeNode selection = null;
        rootNode.removeAllChildren();
        database = newDb;

        if( newDb != null ) {
            // The root shows the datasource name, and nodeChanged refreshes only its label.
            rootNode.setUserObject( newDb.getDatasourceName() );
            tree.getModel().nodeChanged( rootNode );
            if( newDb.isEmpty() ) {
                tree.getModel().nodeStructureChanged( rootNode );
            } else {
                List<TableSourceVO> tables = newDb.getTableSourceList();
                final boolean isOracle = newDb.isOracle();

                AHBaseUtils.sortTables( tables, newDb.isOracle() );

                // The flag is set when any table has a value at the first grouping level: schema
                // for Oracle, catalog otherwise. It decides whether that level gets folder nodes.
                boolean schema = false;
                Iterator<TableSourceVO> it1 = tables.iterator();
                while( it1.hasNext() ) {
                    TableSourceVO table = it1.next();
                    Object o = isOracle ? table.getSchema() : table.getCatalog();

                    if( o != null ) {
                        schema = true;
                        break;
                    }
                }
                // The same check for the second grouping level: catalog for Oracle, schema
                // otherwise.
                boolean catalog = false;
                it1 = tables.iterator();
                while( it1.hasNext() ) {
                    TableSourceVO table = it1.next();
                    Object o = isOracle ? table.getCatalog() : table.getSchema();

                    if( o != null ) {
                        catalog = true;
                        break;
                    }
                }
                // The start level selects the nesting: 4, then 2, reads schema then catalog for
                // Oracle; 3, then 1, reads catalog then schema for others. Both reach
                // addTypeGroups at level 0 or -1.
                buildTreeLevel( rootNode, tables, isOracle ? 4 : 3, schema, catalog );

                // Walks down the first branch while the current node's first child is itself a
                // folder. For example, schema A → catalog → "Tables" stops at "Tables", whose
                // first child is a table leaf, so that group is expanded and shown.
                selection = (DefaultMutableTreeNode)rootNode.getFirstChild();
                while( selection != null && selection.getChildCount() > 0 && !selection.getFirstChild().isLeaf() ) {
                    selection = (DefaultMutableTreeNode)selection.getFirstChild();
                    final Object selectionContent = selection.getUserObject();
                    if( selectionContent instanceof TableSourceVO ) {
                        // If first element is table we don't want to open folder.
                        break;
                    }
                }
                // Set possible new data
                tree.getModel().nodeStructureChanged( rootNode );
                // Expand the first folder
                if( selection != null ) {
                    tree.expandPath( new TreePath( selection.getPath() ) );
                }
            }

        } else {
            tree.getModel().nodeStructureChanged( rootNode );
        }

    }

    /**
     * Hide the join hint bar.
     *
     */
    public void hideJoinHint() {
        detailSplit.setSeparatorPosition( new Extent( 0 ) );
    }

    /**
     * Show join hint bar.
     *
     * @param join true to show the first hint text, false to show the second one
     */
    public void showJoinHint( boolean join ) {
        if( join ) {
            hintLabel.setText( msg.getMsg( "VisualLink.JoinHint1" ) );
        } else {
            hintLabel.setText( msg.getMsg( "VisualLink.JoinHint2" ) );
        }
        detailSplit.setSeparatorPosition( new Extent( 30 ) );
    }

    /**
     * Returns null when the panel holds no tables and no joins. Otherwise it builds a new
     * JoinListVO, so callers compare results with equals rather than identity.
     */
    @Override
    public VO getVO() {
        JoinListVO result = new JoinListVO();

        List<TableSourceVO> tables = linkPanel.getTableSources();
        List<JoinVO> joins = linkPanel.getJoins();

        if( tables.isEmpty() && joins.isEmpty() ) {
            return null;
        }

        Iterator<JoinVO> it = joins.iterator();
        while( it.hasNext() ) {
            result.addJoin( it.next() );
        }

        Iterator<TableSourceVO> it1 = tables.iterator();
        while( it1.hasNext() ) {
            result.addTableSource( it1.next() );
        }

        return result;
    }

    /**
     * Forwards every action this page receives to the controller as "ACTION_NEXT", keeping the
     * original source.
     */
    @Override
    public void actionPerformed( ActionEvent arg0 ) {
        getController().actionPerformed( new ActionEvent( arg0.getSource(), "ACTION_NEXT" ) );
    }

    /**
     * Enables children on root before adding, and returns the new node so the caller can recurse
     * into it in one expression.
     */
    private DefaultMutableTreeNode appendNode( DefaultMutableTreeNode root,
                                               DefaultMutableTreeNode newNode ) {
        root.setAllowsChildren( true );
        root.add( newNode );
        return newNode;
    }

    /**
     * Levels 4 and 1 read the schema; levels 3 and 2 read the catalog.
     */
    private String getLevelName( TableSourceVO table, int level ) {
        return level == 4 || level == 1 ? table.getSchema() : table.getCatalog();
    }

    /**
     * Splits the sorted list into runs of equal names at this level and recurses two levels down
     * for each run. It relies on sorting to keep equal names contiguous, and tables.get(0)
     * requires a non-empty list.
     */
    private void buildTreeLevel( DefaultMutableTreeNode parent,
                                 List<TableSourceVO> tables,
                                 int level,
                                 boolean hasSchema,
                                 boolean hasCatalog ) {
        if( level > 0 ) {

            // Levels 4 and 3 are the first grouping level, so they use hasSchema; levels 2 and 1
            // use hasCatalog. When the flag is false, no folder is created and runs attach
            // directly to parent.
            boolean nextHas = (level == 4 || level == 3) ? hasSchema : hasCatalog;

            String currentName = getLevelName( tables.get( 0 ), level );

            int startIndex = 0;
            for( int i = 0; i < tables.size(); i++ ) {
                String newName = getLevelName( tables.get( i ), level );
                // A name change closes the run: for names A, A, B, the run at i=2 is [0,2) under
                // folder "A", and startIndex moves to 2.
                if( AHBaseUtils.compareStrings( currentName, newName, true ) != 0 ) {
                    buildTreeLevel( nextHas
                            ? appendNode( parent, new DefaultMutableTreeNode( currentName == null
                                    ? currentLabel
                                    : currentName ) )
                            : parent, tables.subList( startIndex, i ), level - 2, hasSchema, hasCatalog );
                    startIndex = i;
                }
                currentName = newName;
            }

            // Emits the last run, [2,3) under "B" in the example above. A null name is shown as
            // currentLabel.
            buildTreeLevel( nextHas
                    ? appendNode( parent, new DefaultMutableTreeNode( currentName == null
                            ? currentLabel
                            : currentName ) )
                    : parent, tables.subList( startIndex, tables.size() ), level - 2, hasSchema, hasCatalog );

        } else {
            addTypeGroups( parent, tables );
        }
    }

    /**
     * Sorts tables into table, view and procedure group nodes; types other than 0 to 2 are
     * dropped. Only non-empty groups are attached, always in that order.
     */
    private void addTypeGroups( DefaultMutableTreeNode parent, List<TableSourceVO> tables ) {

        DefaultMutableTreeNode tNode = new DefaultMutableTreeNode( tableLabel );
        DefaultMutableTreeNode vNode = new DefaultMutableTreeNode( viewLabel );
        DefaultMutableTreeNode sNode = new DefaultMutableTreeNode( spLabel );
        Iterator<TableSourceVO> it = tables.iterator();
        while( it.hasNext() ) {
            TableSourceVO table = it.next();
            DefaultMutableTreeNode child = new DefaultMutableTreeNode( table );
            // 0 = table, 1 = view, 2 = stored procedure
            if( table.getType() == 0 ) {
                tNode.add( child );
            } else if( table.getType() == 1 ) {
                vNode.add( child );
            } else if( table.getType() == 2 ) {
                sNode.add( child );
            }
        }

        // The renderer recognises these group nodes by equals on their label strings and gives
        // them the matching icon.
        if( tNode.getChildCount() > 0 ) {
            parent.add( tNode );
        }
        if( vNode.getChildCount() > 0 ) {
            parent.add( vNode );
        }
        if( sNode.getChildCount() > 0 ) {
            parent.add( sNode );
        }
    }

    /**
     * Shared 16-pixel icons; the same images mark group nodes and their table leaves.
     */
    public static final ResourceImageReference dbIcon = AdHocImages.getImage( "db_16.png" );

    public static final ResourceImageReference tableIcon = AdHocImages.getImage( "table_16.png" );

    public static final ResourceImageReference viewIcon = AdHocImages.getImage( "view_16.png" );

    public static final ResourceImageReference spIcon = AdHocImages.getImage( "sp_16.png" );

    private final Msg msg;

    /**
     * Links one tree cell to the linking panel so that a button press or label click acts like
     * dropping that cell on the panel.
     */
    private static class DropActionListener implements ActionListener {

        private final PayloadDragSource cell;

        private final LinkingPanel panel;

        public DropActionListener( PayloadDragSource label, LinkingPanel linkPanel ) {
            super();
            cell = label;
            panel = linkPanel;
        }

        @Override
        public void actionPerformed( ActionEvent arg0 ) {
            // Builds a synthetic DropEvent with the cell as the dragged component and the panel as
            // the target, which reuses the panel's drop handling.
            panel.dropPerformed( new DropEvent( cell, panel ) );
        }

    };

}

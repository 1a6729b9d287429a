/*
 * Stand-in for the EchoPointNG class Tree (the library is not served by Maven Central).
 * Here it is an Echo2 Column with one row per visible node: indent, a +/- button that expands or
 * collapses the node, and the component of the cell renderer. It rebuilds before it is rendered
 * (validate) after the model, the renderer or the expanded nodes changed.
 */
package echopointng;

import java.util.HashSet;
import java.util.Set;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

import echopointng.tree.DefaultTreeCellRenderer;
import echopointng.tree.DefaultTreeModel;
import echopointng.tree.TreeNode;
import echopointng.tree.TreePath;
import echopointng.tree.TreeSelectionModel;

/**
 * Tree of {@link TreeNode}s; the root is shown and starts expanded.
 */
public class Tree extends Column {

    private final DefaultTreeModel model;

    private final TreeSelectionModel selectionModel = new TreeSelectionModel();

    private final Set<TreeNode> expanded = new HashSet<TreeNode>();

    private boolean changed = true;

    private DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer();

    public Tree( TreeNode root ) {
        model = new DefaultTreeModel( root );
        model.addTreeModelListener( () -> changed = true );
        expanded.add( root );
    }

    public DefaultTreeModel getModel() {
        return model;
    }

    public TreeSelectionModel getSelectionModel() {
        return selectionModel;
    }

    public void setCellRenderer( DefaultTreeCellRenderer cellRenderer ) {
        this.cellRenderer = cellRenderer;
        changed = true;
    }

    public void setLinesDrawn( boolean linesDrawn ) {
        setProperty( "linesDrawn", Boolean.valueOf( linesDrawn ) );
    }

    /**
     * Expands every node on the path, so its last node is shown with its children.
     */
    public void expandPath( TreePath path ) {
        for( Object node : path.getPath() ) {
            expanded.add( (TreeNode)node );
        }
        changed = true;
    }

    /**
     * Builds the rows if something changed since they were built.
     */
    @Override
    public void validate() {
        super.validate();
        if( changed ) {
            changed = false;
            rebuild();
        }
    }

    private void rebuild() {
        removeAll();
        addRows( model.getRoot(), 0 );
    }

    private void addRows( final TreeNode node, int depth ) {
        boolean leaf = node.isLeaf();
        boolean open = expanded.contains( node );
        Row row = new Row();
        row.setInsets( new Insets( depth * 16, 0, 0, 0 ) );
        Button toggle = new Button( leaf ? " " : open ? "-" : "+" );
        if( !leaf ) {
            toggle.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    if( !expanded.remove( node ) ) {
                        expanded.add( node );
                    }
                    rebuild();
                }
            } );
        }
        row.add( toggle );
        Component cell = cellRenderer.getTreeCellRendererComponent( this, node, false, open, leaf );
        if( cell == null ) {
            cell = cellRenderer.getTreeCellRendererText( this, node, false, open, leaf );
        }
        if( cell != null ) {
            row.add( cell );
        }
        add( row );
        if( open ) {
            for( int i = 0; i < node.getChildCount(); i++ ) {
                addRows( node.getChildAt( i ), depth + 1 );
            }
        }
    }
}

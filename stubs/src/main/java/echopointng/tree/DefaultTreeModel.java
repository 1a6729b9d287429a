/*
 * Stand-in for the EchoPointNG class tree.DefaultTreeModel (the library is not served by Maven
 * Central). Here it holds the root node and passes change notices on to its listeners.
 */
package echopointng.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tree model over {@link TreeNode}s.
 */
public class DefaultTreeModel implements Serializable {

    private final TreeNode root;

    private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

    public DefaultTreeModel( TreeNode root ) {
        this.root = root;
    }

    public TreeNode getRoot() {
        return root;
    }

    public void addTreeModelListener( TreeModelListener listener ) {
        listeners.add( listener );
    }

    /**
     * The node itself changed, e.g. its user object.
     */
    public void nodeChanged( TreeNode node ) {
        fire( node );
    }

    /**
     * The children below the node changed.
     */
    public void nodeStructureChanged( TreeNode node ) {
        fire( node );
    }

    private void fire( TreeNode node ) {
        for( TreeModelListener listener : listeners ) {
            listener.treeStructureChanged( node );
        }
    }
}

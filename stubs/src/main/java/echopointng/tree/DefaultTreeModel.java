/*
 * Stand-in for the EchoPointNG class tree.DefaultTreeModel (the library is not served by Maven
 * Central). Here it holds the root node and tells its listeners when nodes changed.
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

    private final List<Runnable> listeners = new ArrayList<Runnable>();

    public DefaultTreeModel( TreeNode root ) {
        this.root = root;
    }

    public TreeNode getRoot() {
        return root;
    }

    /**
     * @param listener run when a node or the nodes below it changed
     */
    public void addTreeModelListener( Runnable listener ) {
        listeners.add( listener );
    }

    /**
     * The node itself changed, e.g. its user object.
     */
    public void nodeChanged( TreeNode node ) {
        // This stub ignores the node; the library class reports which node changed.
        listeners.forEach( Runnable::run );
    }

    /**
     * The children below the node changed.
     */
    public void nodeStructureChanged( TreeNode node ) {
        listeners.forEach( Runnable::run );
    }
}

/*
 * Stand-in for the EchoPointNG class tree.TreePath (the library is not served by Maven Central).
 * Here it is the list of nodes from the root to one node.
 */
package echopointng.tree;

import java.io.Serializable;

/**
 * Path of tree nodes, root first.
 */
public class TreePath implements Serializable {

    private final Object[] path;

    public TreePath( Object[] path ) {
        this.path = path.clone();
    }

    public Object[] getPath() {
        return path.clone();
    }
}

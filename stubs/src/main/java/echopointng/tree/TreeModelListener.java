/*
 * Stand-in for the EchoPointNG interface tree.TreeModelListener (the library is not served by
 * Maven Central). Here it tells a Tree that nodes of its model changed.
 */
package echopointng.tree;

import java.util.EventListener;

/**
 * Receives changes of a {@link DefaultTreeModel}.
 */
public interface TreeModelListener extends EventListener {

    /**
     * The node or the nodes below it changed.
     */
    void treeStructureChanged( TreeNode node );
}

/*
 * Stand-in for the EchoPointNG interface tree.TreeNode (the library is not served by Maven
 * Central). Here it is the read side of a tree node that the Tree walks.
 */
package echopointng.tree;

/**
 * Node of a tree.
 */
public interface TreeNode {

    TreeNode getParent();

    int getChildCount();

    TreeNode getChildAt( int index );

    /**
     * @return the position of the child among this node's children, -1 if it is none of them
     */
    int getIndex( TreeNode child );

    boolean isLeaf();
}

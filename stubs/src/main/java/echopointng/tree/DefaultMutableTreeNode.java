/*
 * Stand-in for the EchoPointNG class tree.DefaultMutableTreeNode (the library is not served by
 * Maven Central). Here it is a node that holds a user object and a list of child nodes.
 */
package echopointng.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tree node with a user object; a node without children is a leaf.
 */
public class DefaultMutableTreeNode implements TreeNode, Serializable {

    private final List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();

    private DefaultMutableTreeNode parent;

    private Object userObject;

    public DefaultMutableTreeNode() {
    }

    public DefaultMutableTreeNode( Object userObject ) {
        this.userObject = userObject;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject( Object userObject ) {
        this.userObject = userObject;
    }

    /**
     * @param allowsChildren false removes all children
     */
    public void setAllowsChildren( boolean allowsChildren ) {
        if( !allowsChildren ) {
            removeAllChildren();
        }
    }

    /**
     * Appends the node as last child; it is first removed from a former parent.
     */
    public void add( DefaultMutableTreeNode child ) {
        // Unlike the library, which throws IllegalArgumentException, this stub accepts a child
        // that is this node or one of its ancestors.
        if( child.parent != null ) {
            child.parent.children.remove( child );
        }
        child.parent = this;
        children.add( child );
    }

    public void removeAllChildren() {
        for( DefaultMutableTreeNode child : children ) {
            child.parent = null;
        }
        children.clear();
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public TreeNode getChildAt( int index ) {
        return children.get( index );
    }

    @Override
    public int getIndex( TreeNode child ) {
        return children.indexOf( child );
    }

    @Override
    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * @return the first child, or null if there is none
     */
    public TreeNode getFirstChild() {
        return children.isEmpty() ? null : children.get( 0 );
    }

    /**
     * @return the nodes from the root down to this node
     */
    public TreeNode[] getPath() {
        List<TreeNode> path = new ArrayList<TreeNode>();
        for( TreeNode node = this; node != null; node = node.getParent() ) {
            path.add( 0, node );
        }
        return path.toArray( new TreeNode[path.size()] );
    }

    @Override
    public String toString() {
        return userObject == null ? null : userObject.toString();
    }
}

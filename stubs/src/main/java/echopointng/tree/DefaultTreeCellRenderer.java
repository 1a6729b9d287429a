/*
 * Stand-in for the EchoPointNG class tree.DefaultTreeCellRenderer (the library is not served by
 * Maven Central). Here it renders a node as an Echo2 Label with the node's text.
 */
package echopointng.tree;

import java.io.Serializable;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;

import echopointng.Tree;

/**
 * Renders tree nodes; a null component means that the text label is shown.
 */
public class DefaultTreeCellRenderer implements Serializable {

    /**
     * @return a component for the node, or null to show the text label instead
     */
    public Component getTreeCellRendererComponent( Tree tree, Object value, boolean selected, boolean expanded, boolean leaf ) {
        return null;
    }

    /**
     * @return a label with the node's text
     */
    public Label getTreeCellRendererText( Tree tree, Object value, boolean selected, boolean expanded, boolean leaf ) {
        return new Label( value == null ? "" : String.valueOf( value ) );
    }
}

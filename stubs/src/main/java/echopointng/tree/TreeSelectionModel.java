/*
 * Stand-in for the EchoPointNG tree selection model (the library is not served by Maven
 * Central). Here it keeps the selection mode of a Tree.
 */
package echopointng.tree;

import java.io.Serializable;

/**
 * Selection settings of a tree.
 */
public class TreeSelectionModel implements Serializable {

    private int selectionMode;

    public void setSelectionMode( int selectionMode ) {
        this.selectionMode = selectionMode;
    }
}

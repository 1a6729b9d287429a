/*
 * Stand-in for the EchoPointNG tree selection model (the library is not served by Maven
 * Central). The stand-in Tree has no selection, so the selection mode is not kept.
 */
package echopointng.tree;

import java.io.Serializable;

/**
 * Selection settings of a tree.
 */
public class TreeSelectionModel implements Serializable {

    public void setSelectionMode( int selectionMode ) {
    }
}

package com.inet.remote.gui.echo2;

import nextapp.echo2.app.SplitPane;

/**
 * A split pane whose dragging of the separator does not select the text of the page.
 */
public class PreventSelectionSplitPane extends SplitPane {

    /**
     * The class adds no state or methods of its own.
     */
    private static final long serialVersionUID = 1L;
}

/*
 * Lays out a non-wrapping title, an empty spacer and a newline-aware text label in one
 * three-column row, and forwards style, enabled state and tool tip to both text labels so they
 * follow the field.
 */
package com.inet.remote.gui.echo2;

import echopointng.LabelEx;

import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;

/**
 * Three-column grid with a title label and a multiline label that fills the remaining width.
 */
public class GroupField extends Grid {

    private Label label;
    private LabelEx multilineLabel;

    /**
     * @param text the text
     */
    public GroupField(String text) {
        // Three columns, so the three children added below fill exactly one row in the order they
        // are added.
        super(3);

        setWidth(new Extent(100, Extent.PERCENT));

        setInsets(new Insets(0));
        // The title column gets no share of the width, so the spacer and text columns split the
        // percentages between them.
        setColumnWidth(0, new Extent(0, Extent.PERCENT));
        setColumnWidth(1, new Extent(2, Extent.PERCENT));
        setColumnWidth(2, new Extent(98, Extent.PERCENT));

        label = new Label(text);
        label.setLineWrap(false);
        add(label);
        // The spacer fills column 1 so that the multiline label lands in the third, 98 percent
        // column.
        add(new Label());

        multilineLabel = new LabelEx("\n");
        multilineLabel.setIntepretNewlines(true);
        add(multilineLabel);
    }

    @Override
    public void setStyleName(String newValue) {
        label.setStyleName(newValue);
        multilineLabel.setStyleName(newValue);
        super.setStyleName(newValue);
    }

    @Override
    public void setEnabled(boolean newValue) {
        label.setEnabled(newValue);
        multilineLabel.setEnabled(newValue);
        super.setEnabled(newValue);
    }

    /**
     * @param tt the tool tip text for both labels
     */
    public void setToolTipText(String tt) {
        label.setToolTipText(tt);
        multilineLabel.setToolTipText(tt);
    }
}

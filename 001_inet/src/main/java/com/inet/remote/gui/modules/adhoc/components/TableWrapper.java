/*
 * Builds a framed pane around a table-like component. The content sits left/top aligned in an
 * inner panel, optionally below a hint label in a vertical split. The inner panel is optionally
 * placed under a header row, which holds the headline and buttons, in a second split. The hint
 * label is kept so setHint can restyle it later, and setEnabled swaps the inner panel's style
 * between normal and disabled.
 */
package com.inet.remote.gui.modules.adhoc.components;

import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.template.LayoutHelper;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.layout.SplitPaneLayoutData;

/**
 * Wrapper for table-based renderers
 */
public class TableWrapper extends ContentPane {

    /**
     * Shorthand for the constructor with identical arguments.
     */
    public static TableWrapper create(Component content, String headlineText, String hintText, Button... buttons) {
        return new TableWrapper(content, headlineText, hintText, buttons);
    }

    /**
     * Stays null when no hint text was given, which turns setHint into a no-op.
     */
    private Label hintLabel = null;

    private ContentPane innerPanel;

    /**
     * Compose title, hint, content and optional buttons in a wrapper pane
     * 
     * @param content the wrapped component
     * @param headlineText the headline, may be null
     * @param hintText the hint, may be null
     * @param buttons may be empty
     */
    public TableWrapper(Component content, String headlineText, String hintText, Button... buttons) {

        // Outer styled frame. It only becomes part of the tree when a headline is present.
        ContentPane table2 = new ContentPane();
        table2.setStyleName(AdHocStyles.tableWrapperOuter.getName());

        innerPanel = new ContentPane();
        innerPanel.setStyleName(AdHocStyles.tableWrapperInner.getName());

        GridLayoutData scrollPaneLD = new GridLayoutData();
        scrollPaneLD.setAlignment(new Alignment(Alignment.LEFT, Alignment.TOP));
        content.setLayoutData(scrollPaneLD);

        if (hintText != null) {

            SplitPane split = new SplitPane(SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM);
            split.setStyleName(AdHocStyles.tableWrapperSplit.getName());
            // A 16 px separator position gives the hint a short top strip, and the content below
            // takes the remaining height.
            split.setSeparatorPosition(new Extent(16));
            split.setSeparatorHeight(new Extent(4));

            hintLabel = new Label(hintText);
            hintLabel.setStyleName(AdHocStyles.labelHintSmall.getName());
            SplitPaneLayoutData hintLD = new SplitPaneLayoutData();
            hintLD.setAlignment(new Alignment(Alignment.CENTER, Alignment.CENTER));
            hintLabel.setLayoutData(hintLD);

            split.add(hintLabel);

            // The content gets its own ContentPane as the split's second child instead of being
            // added to the split directly.
            ContentPane tmpPane = new ContentPane();
            tmpPane.add(content);
            split.add(tmpPane);

            innerPanel.add(split);
        }
        else {
            innerPanel.add(content);
        }

        // Without a headline, the buttons are never shown, since they only reach the header row.
        if (headlineText == null) {
            add(innerPanel);
        }
        else {
            table2.add(innerPanel);

            // The header row takes the top 20 px, and the framed content fills the rest.
            SplitPane split = new SplitPane(SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent(20));
            Component headerRow = LayoutHelper.createHeaderRow(headlineText, buttons);
            split.add(headerRow);
            split.add(table2);

            add(split);
        }

    }

    /**
     * Set the Text-Hint of this wrapped Element.
     * 
     * @param hintText the new hint
     * @param markup if {@code true} the given hintText will be formated with the error markup.
     */
    public void setHint(String hintText, boolean markup) {
        if (this.hintLabel != null) {
            // Markup selects the error hint style. Otherwise the normal small hint style is
            // restored, so an error look can be cleared by a later call.
            hintLabel.setStyleName(markup ? AdHocStyles.labelHintSmallError.getName() : AdHocStyles.labelHintSmall.getName());
            hintLabel.setText(hintText);
        }

    }

    @Override
    public void setEnabled(boolean newValue) {
        // Restyles the inner panel to signal the state visually before the normal enabled flag is
        // applied.
        if (newValue) {
            innerPanel.setStyleName(AdHocStyles.tableWrapperInner.getName());
        }
        else {
            innerPanel.setStyleName(AdHocStyles.tableWrapperInnerDisabled.getName());
        }
        super.setEnabled(newValue);

    }

}

/*
 * Row of four popup drop-downs, one per chart family (bar, line, area, pie and ring), each showing
 * a grid of image buttons for individual chart types. A single selectedEntry is shared by all
 * drop-downs. Clicking a button stores the entry, and selectChart marks the drop-down that holds
 * it as active and restyles the others; every registered ChangeListener is then notified. Each
 * family list also remembers its own last choice, which sets that drop-down's toggle icon even
 * while another family is active. Horizontal variants reuse the same ChartType with a flag, so
 * type and orientation together identify an entry.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.ChartVO.ChartType;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.style.AdHocStyles;

import echopointng.DropDown;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.ChangeEvent;
import nextapp.echo2.app.event.ChangeListener;
import nextapp.echo2.app.layout.RowLayoutData;

public class ChartTypeSelector extends Row {

    /**
     * Each list is filled and given a first selection in the constructor; list order is also the
     * order of the grid buttons, which actionPerformed relies on.
     */
    private ChartList<ChartEntry> barCharts = new ChartList<ChartEntry>();
    private ChartList<ChartEntry> lineCharts = new ChartList<ChartEntry>();
    private ChartList<ChartEntry> areaCharts = new ChartList<ChartEntry>();
    private ChartList<ChartEntry> ringCharts = new ChartList<ChartEntry>();
    /**
     * A set, so adding the same listener twice notifies it once; notification order is not
     * defined.
     */
    private HashSet<ChangeListener> changeListeners = new HashSet<ChangeListener>();
    /**
     * The chart chosen across all four families; compared by identity when styling buttons and
     * drop-downs.
     */
    private ChartEntry selectedEntry = null;
    private List<ChartDropDown> dropDowns = new ArrayList<ChartDropDown>(4);
    /**
     * Last button given the selected style, kept at this level so that choosing a chart in one
     * drop-down resets the button marked earlier in any drop-down.
     */
    private Component selectedButton;

    public ChartTypeSelector() {

        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar2D.png"), ChartType.Bar_2D));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar2DStacked.png"), ChartType.Bar_2D_Stacked));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar2DPercent.png"), ChartType.Bar_2D_Percent));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar3D.png"), ChartType.Bar_3D));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar3DStacked.png"), ChartType.Bar_3D_Stacked));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar3DPercent.png"), ChartType.Bar_3D_Percent));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar2D_H.png"), ChartType.Bar_2D, true));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar2DStacked_H.png"), ChartType.Bar_2D_Stacked, true));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar2DPercent_H.png"), ChartType.Bar_2D_Percent, true));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar3D_H.png"), ChartType.Bar_3D, true));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar3DStacked_H.png"), ChartType.Bar_3D_Stacked, true));
        barCharts.add(new ChartEntry(AdHocResources.getImage("chBar3DPercent_H.png"), ChartType.Bar_3D_Percent, true));
        // Every list needs a selection before buildLayout, because the drop-down constructor reads
        // it for its toggle icon.
        barCharts.selectIndex(0);

        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLine.png"), ChartType.Line));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLineStacked.png"), ChartType.Line_Stacked));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLinePercent.png"), ChartType.Line_Percent));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLine_M.png"), ChartType.Line_Marker));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLineStacked_M.png"), ChartType.Line_Marker_Stacked));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLinePercent_M.png"), ChartType.Line_Marker_Percent));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLine_H.png"), ChartType.Line, true));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLineStacked_H.png"), ChartType.Line_Stacked, true));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLinePercent_H.png"), ChartType.Line_Percent, true));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLine_M_H.png"), ChartType.Line_Marker, true));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLineStacked_M_H.png"), ChartType.Line_Marker_Stacked, true));
        lineCharts.add(new ChartEntry(AdHocResources.getImage("chLinePercent_M_H.png"), ChartType.Line_Marker_Percent, true));
        lineCharts.selectIndex(0);

        areaCharts.add(new ChartEntry(AdHocResources.getImage("chArea2DStacked.png"), ChartType.Area_2D_Stacked));
        areaCharts.add(new ChartEntry(AdHocResources.getImage("chArea2DPercent.png"), ChartType.Area_2D_Percent));
        areaCharts.add(new ChartEntry(AdHocResources.getImage("chArea3DStacked.png"), ChartType.Area_3D_Stacked));
        areaCharts.add(new ChartEntry(AdHocResources.getImage("chArea3DPercent.png"), ChartType.Area_3D_Percent));
        areaCharts.add(new ChartEntry(AdHocResources.getImage("chArea2DStacked_H.png"), ChartType.Area_2D_Stacked, true));
        areaCharts.add(new ChartEntry(AdHocResources.getImage("chArea2DPercent_H.png"), ChartType.Area_2D_Percent, true));
        areaCharts.add(new ChartEntry(AdHocResources.getImage("chArea3DStacked_H.png"), ChartType.Area_3D_Stacked, true));
        areaCharts.add(new ChartEntry(AdHocResources.getImage("chArea3DPercent_H.png"), ChartType.Area_3D_Percent, true));
        areaCharts.selectIndex(0);

        ringCharts.add(new ChartEntry(AdHocResources.getImage("chPie2D.png"), ChartType.Pie_2D));
        ringCharts.add(new ChartEntry(AdHocResources.getImage("chPie3D.png"), ChartType.Pie_3D));
        ringCharts.add(new ChartEntry(AdHocResources.getImage("chRing2D.png"), ChartType.Ring_2D));
        ringCharts.add(new ChartEntry(AdHocResources.getImage("chRing3D.png"), ChartType.Ring_3D));
        ringCharts.selectIndex(0);

        // The first bar entry, vertical 2D bar, is the initial choice; it must be set before
        // buildLayout so its button gets the selected style.
        selectedEntry = barCharts.getSelection();

        buildLayout();
    }

    private void buildLayout() {
        RowLayoutData layoutData = new RowLayoutData();
        // One zero-inset layout data object is shared by all four drop-downs.
        layoutData.setInsets(new Insets(0));
        dropDowns.add(new ChartDropDown(barCharts, "barCharts"));
        dropDowns.add(new ChartDropDown(lineCharts, "lineCharts"));
        dropDowns.add(new ChartDropDown(areaCharts, "areaCharts"));
        dropDowns.add(new ChartDropDown(ringCharts, "ringCharts"));

        for (ChartDropDown dropDown : dropDowns) {
            dropDown.setLayoutData(layoutData);
            add(dropDown);
        }
    }

    public void addChangeListener( ChangeListener listener ) {
        changeListeners.add(listener);
    }

    private void fireChangeEvent() {
        ChangeEvent changeEvent = new ChangeEvent(this);

        for (ChangeListener listener : changeListeners) {
            listener.stateChanged(changeEvent);
        }
    }

    public ChartEntry getSelectedEntry() {
        return selectedEntry;
    }

    /**
     * Selects the entry that matches both type and orientation. The labelled break stops at the
     * first match, which gets full restyling including its buttons. The second pass updates every
     * drop-down's style and icon, so families that no longer hold the selection fall back to the
     * inactive style. With no match, selectedEntry keeps its old value.
     */
    public void selectChart( ChartType type, boolean isHorizontal ) {
        search:
        for (ChartDropDown dropDown : dropDowns) {
            for (ChartEntry entry : dropDown.getItems()) {
                if (entry.getChartType() == type && entry.isHorizontal() == isHorizontal) {
                    selectedEntry = entry;
                    dropDown.updateStyle(true);
                    break search;
                }
            }
        }
        for (ChartDropDown dropDown : dropDowns) {
            dropDown.updateStyle(false);
        }
    }

    /**
     * ArrayList that also remembers one chosen element.
     */
    private static class ChartList<T> extends ArrayList<T> {

        private T selectedItem;

        /**
         * Out-of-range indexes are ignored, keeping the earlier selection.
         */
        public void selectIndex( int i ) {
            if (size() > i && i >= 0) {
                this.selectedItem = get(i);
            }
        }

        public void setSelection( T item ) {
            this.selectedItem = item;
        }

        /**
         * Returns null when nothing is selected or the remembered item is no longer in the list.
         */
        public T getSelection() {
            return contains(selectedItem) ? selectedItem : null;
        }
    }

    private class ChartDropDown extends DropDown implements ActionListener {

        private final ChartList<ChartEntry> items;
        private final Grid grid;
        private Label label;

        public ChartDropDown( ChartList<ChartEntry> items, String renderId ) {
            setPopUpOnRollover(true);
            setPopUpNextToToggle(false);
            setStyleName(AdHocStyles.dropDownChartSelect.getName());
            this.items = items;
            this.label = new Label("");
            // Half as many columns as items gives two rows: 12 bar or line entries make 6 columns,
            // 8 area entries 4, and 4 pie and ring entries 2. Buttons are added in list order, so
            // button i stands for item i.
            this.grid = new Grid(items.size() / 2);
            for (ChartEntry item : items) {
                Button button = new Button(item.getImage());
                // The render id joins the chart type's text, with underscores removed, and the
                // horizontal flag, so the vertical and horizontal variants of one type get
                // distinct ids.
                button.setRenderId(item.chartType.toString().replaceAll("_", "") + item.horizontal);
                if (item != selectedEntry) {
                    button.setStyleName("adhoc.chartpage.selectButton");
                } else {
                    button.setStyleName("adhoc.chartpage.selectButtonSelected");
                }
                button.addActionListener(this);
                this.grid.add(button);
            }

            updateIcon();

            // The label is empty, so the toggle's image is what the user sees.
            this.setTarget(label);

            this.setPopUp(grid);

            setRenderId(renderId);
        }

        public ChartList<ChartEntry> getItems() {
            return items;
        }

        /**
         * Finds the clicked button by position and stores its entry as both the shared selection
         * and this family's choice, then restyles through selectChart. The popup is collapsed and
         * listeners are notified on every click.
         */
        @Override
        public void actionPerformed( ActionEvent e ) {
            for (int i = 0; i < grid.getComponents().length; i++) {
                if ((Button)(grid.getComponents()[i]) == e.getSource()) {
                    selectedEntry = items.get(i);
                    items.selectIndex(i);
                    selectChart(selectedEntry.getChartType(), selectedEntry.isHorizontal());
                    break;
                }
            }
            this.setExpanded(false);

            fireChangeEvent();
        }

        /**
         * Uses this family's remembered choice, not the shared selection.
         */
        private void updateIcon() {
            ImageReference icon = items.getSelection().getImage();
            setToggleIcon(icon);
            setToggleRolloverIcon(icon);
            setTogglePressedIcon(icon);
        }

        /**
         * first is true only for the drop-down that holds the new selection, and only then are its
         * buttons restyled; other drop-downs just switch between the active and inactive style and
         * refresh their icon.
         */
        public void updateStyle( boolean first ) {
            if (items.contains(selectedEntry)) {
                items.setSelection(selectedEntry);
                setStyleName(AdHocStyles.dropDownChartSelectActive.getName());
            } else {
                setStyleName(AdHocStyles.dropDownChartSelect.getName());
            }
            updateIcon();

            if (!first) {
                return;
            }

            Component[] chartButtons = grid.getComponents();
            for (int i = 0; i < chartButtons.length; i++) {
                // Compared by identity with the list's selection; the button marked before,
                // possibly in another drop-down, is reset before this one is marked.
                if (items.get(i) == items.getSelection()) {
                    if (selectedButton != null) {
                        selectedButton.setStyleName(AdHocStyles.buttonChartSelect.getName());
                    }
                    chartButtons[i].setStyleName(AdHocStyles.buttonChartSelectSelected.getName());
                    selectedButton = chartButtons[i];
                } else {
                    chartButtons[i].setStyleName(AdHocStyles.buttonChartSelect.getName());
                }
            }
        }
    }

    /**
     * The constructors are private, so entries are created only by ChartTypeSelector's own lists;
     * the two-argument form makes a vertical entry.
     */
    public static class ChartEntry {

        private ImageReference image;
        private ChartType chartType;

        private boolean horizontal = false;

        private ChartEntry( ImageReference image, ChartType type ) {
            this.image = image;
            this.chartType = type;
        }

        private ChartEntry( ImageReference image, ChartType type, boolean horizontal ) {
            this.image = image;
            this.chartType = type;
            this.horizontal = horizontal;
        }

        public ImageReference getImage() {
            return image;
        }

        public ChartType getChartType() {
            return chartType;
        }

        public boolean isHorizontal() {
            return horizontal;
        }

    }

}

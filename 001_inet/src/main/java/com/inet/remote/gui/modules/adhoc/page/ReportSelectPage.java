/*
 * Shows the report choices of the ad hoc wizard as a directory list beside a grid of thumbnail
 * buttons. load turns a ReportTypesMapVO into one "all" row plus one row per category, with a
 * sorted button list per category; activating a row makes updatePreview refill the grid. A button
 * click reaches actionPerformed, which calls selectReport to record selectedId and restyle the
 * buttons, then either announces the change or, on a double click, asks the controller for the
 * next page. getVO reads the choice back as a NumberVO, and select pushes a choice in from
 * outside. selectedDirectory, allReports and selectedId act as caches that load resets together.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.model.ReportTypesMapVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.AHConstants;
import com.inet.adhoc.base.page.PageType;
import com.inet.lib.swing.image.ImageReflection;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.echo2.DoubleClickButton;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.components.TableWrapper;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.style.DefaultStyle;
import com.inet.report.repository.abstracts.AbstractResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.AwtImageReference;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Style;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.TableModelEvent;
import nextapp.echo2.app.event.TableModelListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.ListSelectionModel;
import nextapp.echo2.app.table.TableCellRenderer;
import nextapp.echo2.app.table.TableModel;

/**
 * Page for selecting a report from a list of directories with thumbnail buttons.
 */
public class ReportSelectPage extends AdHocPage implements ActionListener {

    /**
     * Right-hand grid; holds the buttons of the shown directory row followed by any spacer cells,
     * and updatePreview rebuilds it from scratch.
     */
    private Grid pictureGrid;

    /**
     * Left-hand single-selection list of directory rows backed by directoryModel; its action
     * events drive updatePreview.
     */
    private Table reportTable;

    /**
     * Maps each category key of the loaded VO to its already sorted buttons; load clears and
     * refills it, and an empty map tells load that nothing has been loaded yet.
     */
    private HashMap<String, List<ReportButton>> reportsByType = new HashMap<>();

    /**
     * Built lazily by getAllReports; null means it must be rebuilt, which load forces after every
     * reload.
     */
    private List<ReportButton> allReports;

    /**
     * Layout id of the chosen report; null means nothing is chosen, so getVO returns null. Starts
     * at -1 and is set to null by load and by select(null).
     */
    private Integer selectedId = -1;

    /**
     * Row whose buttons the grid currently shows; updatePreview compares against it to skip a
     * rebuild, so load sets it to null to force one.
     */
    private DirectoryEntry selectedDirectory;

    private SplitPane splitPane;

    /**
     * After a load, row 0 is the "all" entry and one row per category follows.
     */
    private DirectoryTableModel directoryModel = new DirectoryTableModel();

    /**
     * Button last matched by selectReport; read by getSelectedReportName and by the row lookup in
     * selectReport.
     */
    private ReportButton selectedReport;

    /**
     * Supplies the localized caption of the "all" row.
     */
    private final Msg msg;

    /**
     * Container of pictureGrid; every button reads this pane's style to colour its generated
     * thumbnail.
     */
    private ContentPane previewPane;

    /**
     * Puts buttons with id -1 ahead of the others, then orders by displayName ignoring case; used
     * for ordinary categories and the "all" list.
     */
    private Comparator<ReportButton> nameComparator = new ReportComparator() {

        /**
         * {@inheritDoc}
         *
         * @param b2
         * @param b1
         */
        @Override
        public int compare(ReportButton b2, ReportButton b1) {
            // The first argument is named b2, so a -1 here yields a negative result and sorts it
            // first.
            if (b2.reportId == -1) {
                return -1;
            }
            if (b1.reportId == -1) {
                return 1;
            }
            // Example: "beta" against "Alpha" compares "beta" with "alpha", gives a positive
            // value, and "Alpha" sorts first.
            return b2.displayName.toLowerCase().compareTo(b1.displayName.toLowerCase());
        }
    };

    /**
     * Orders by reportId descending: second argument minus first, so comparing ids 3 and 7 gives 7
     * - 3 = 4 and places 7 before 3. Used for categories whose first button is of HISTORY type.
     */
    private Comparator<ReportButton> idComparator = new ReportComparator() {

        @Override
        public int compare(ReportButton b2, ReportButton b1) {
            return b1.reportId - b2.reportId;
        }
    };

    /**
     * Single-column model over DirectoryEntry rows; clear and add2 change the list without
     * notifying, so callers must follow them with fireTableChanged.
     */
    private static class DirectoryTableModel implements TableModel {

        private List<DirectoryEntry> directories = new ArrayList<>();

        private Set<TableModelListener> listeners = new HashSet<>();

        /**
         * {@inheritDoc}
         *
         * @param listener
         */
        @Override
        public void addTableModelListener(TableModelListener listener) {
            listeners.add(listener);
        }

        /**
         * removes all directory entries
         */
        public void clear() {
            directories.clear();
        }

        /**
         * appends a directory entry
         */
        public void add2(DirectoryEntry entry) {
            directories.add(entry);
        }

        /**
         * {@inheritDoc}
         * 
         * @param columnIndex
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Every cell reports DirectoryEntry, which makes the table use the
            // DirectoryCellRenderer registered for that class.
            return DirectoryEntry.class;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getColumnCount() {
            return 1;
        }

        /**
         * {@inheritDoc}
         * 
         * @param columnIndex
         */
        @Override
        public String getColumnName(int columnIndex) {
            return "Directory";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getRowCount() {
            return directories.size();
        }

        /**
         * {@inheritDoc}
         * 
         * @param column
         * @param row
         */
        @Override
        public Object getValueAt(int column, int row) {
            // The column argument is ignored; rows outside the list yield null, which
            // updatePreview and selectLastStored check for.
            if (row < 0 || row >= directories.size()) {
                return null;
            }
            return directories.get(row);
        }

        /**
         * {@inheritDoc}
         * 
         * @param listener
         */
        @Override
        public void removeTableModelListener(TableModelListener listener) {
            listeners.remove(listener);
        }

        /**
         * notifies all listeners that the table content has changed
         */
        public void fireTableChanged() {
            // One event spanning row 0 to the list size tells listeners the whole content may have
            // changed.
            TableModelEvent event = new TableModelEvent(this, 0, directories.size());
            for (TableModelListener listener : listeners) {
                listener.tableChanged(event);
            }
        }

        /**
         * @param directory
         * @return the index or 0.
         */
        public int indexOfPath(String directory) {
            // Matches on path only, not on isAll.
            for (int i = 0; i < directories.size(); i++) {
                if (directory.equals(directories.get(i).path)) {
                    return i;
                }
            }
            // An unknown path falls back to row 0, which is the "all" row after a load.
            return 0;
        }

    }

    /**
     * Draws a row as an unwrapped label with the last path segment; nested rows are indented,
     * top-level rows are bold.
     */
    private static class DirectoryCellRenderer implements TableCellRenderer {

        /**
         * {@inheritDoc}
         * 
         * @param table
         * @param value
         * @param column
         * @param row
         */
        @Override
        public Component getTableCellRendererComponent(Table table, Object value, int column, int row) {
            Label label = new Label();
            label.setStyleName("plain");
            label.setText(value.toString());
            if (value instanceof DirectoryEntry) {
                label.setLineWrap(false);
                DirectoryEntry entry = (DirectoryEntry)value;
                if (entry.getDepth() > 0) {
                    label.setIcon(
                                  new StaticImageReference(
                                                           "/com/inet/remote/gui/template/images/space.gif"));
                    // Indents 12 per nesting level next to a spacer image; a path "x/y/z" has
                    // depth 2 and gets a margin of 24.
                    label.setIconTextMargin(new Extent(entry.getDepth() * 12));
                } else {
                    // Depth 0 means a path with no "/", such as a top-level category.
                    label.setStyleName("bold");
                }
            }
            return label;
        }

    }

    /**
     * Creates a new instance of ReportSelectPage
     */
    public ReportSelectPage(Msg msg) {
        super(PageType.Report);
        this.msg = msg;
        initComponents();
    }

    /**
     * initializes the components of this page
     */
    private void initComponents() {
        // The left side holds the directory table, the right side the preview pane with the
        // thumbnail grid.
        splitPane = new PreventSelectionSplitPane();
        splitPane.setOrientation(SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT);
        splitPane.setStyleName(AdHocStyles.splitReportSelect.getName());

        pictureGrid = new Grid();
        pictureGrid.setStyleName(AdHocStyles.gridPictograms.getName());
        reportTable = new Table(directoryModel);
        reportTable.setRenderId("dirList");
        reportTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reportTable.setSelectionEnabled(true);
        reportTable.setEnabled(true);
        reportTable.setStyleName(AdHocStyles.tableList.getName());
        // The header renderer returns no component for any column, so no header text is drawn.
        reportTable.setDefaultHeaderRenderer(new TableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(Table table, Object value, int column, int row) {
                return null;
            }
        });
        reportTable.setDefaultRenderer(DirectoryEntry.class, new DirectoryCellRenderer());
        splitPane.add(TableWrapper.create(reportTable, null, null));

        previewPane = new ContentPane();
        previewPane.setStyleName(AdHocStyles.reportSelectBackground.getName());

        previewPane.add(pictureGrid);

        splitPane.add(previewPane);
        add(splitPane);

        addTableListener();
        // Preselects row 0 while the model is still empty; load later chooses the real row.
        reportTable.getSelectionModel().setSelectedIndex(0, true);
    }

    /**
     * updates the preview when a directory row is activated
     */
    private void addTableListener() {
        // Code in this class that selects a row programmatically always follows it with its own
        // updatePreview call; this listener covers rows the user activates.
        reportTable.addActionListener(new ActionListener() {

            /**
             * {@inheritDoc}
             * 
             * @param e
             */
            @Override
            public void actionPerformed(ActionEvent e) {
                updatePreview();
            }

        });

    }

    /**
     * shows the report buttons of the selected directory
     */
    private void updatePreview() {
        // With single selection the minimum index is the selected row; -1 means none.
        int index = reportTable.getSelectionModel().getMinSelectedIndex();
        if (index < 0) {
            return;
        }
        DirectoryEntry o = (DirectoryEntry)directoryModel.getValueAt(0, index);
        // Skips the rebuild when the same row (same path and isAll) is already shown.
        if (o != null && !o.equals(selectedDirectory)) {
            selectedDirectory = o;
            // The "all" row shows the merged non-HISTORY list; other rows look up their path in
            // reportsByType.
            List buttons = o.isAll ? getAllReports() : reportsByType.get(o.path);
            pictureGrid.removeAll();
            for (Iterator it = buttons.iterator(); it.hasNext();) {
                ReportButton b = (ReportButton)it.next();
                pictureGrid.add(b);
            }
            // Pads the grid to five cells with spacer grids: two buttons get three spacers, five
            // or more get none.
            if (buttons.size() < 5) {
                // pad with spacer cells up to five entries
                for (int i = buttons.size(); i < 5; i++) {
                    Grid g = new Grid();
                    g.setStyleName(AdHocStyles.gridPreviewSpacer.getName());
                    pictureGrid.add(g);
                }
            }
        }
    }

    /**
     * loads data from value object and sets it for UI display
     * 
     * @param vo the input value object
     */
    @Override
    public void load(VO vo) {
        // A null VO, or one without a map, leaves the page unchanged.
        ReportTypesMapVO reportTypesMapVO = (ReportTypesMapVO)vo;
        // True before the first successful load, when the old row index means nothing and the
        // default row must be chosen.
        boolean forceSelect = reportsByType.size() == 0;

        Locale locale = getUserLocale();
        if (reportTypesMapVO != null && reportTypesMapVO.getReportTypesMap() != null) {
            // Drops every cache tied to the old buttons so getAllReports and updatePreview rebuild
            // from the new data.
            allReports = null;
            selectedId = null;
            selectedDirectory = null;
            reportsByType.clear();
            // Remembers the selected row before the model is emptied, to restore it if it still
            // exists.
            int index = reportTable.getSelectionModel().getMaxSelectedIndex();
            directoryModel.clear();
            // The "all" row always comes first, so category rows start at index 1, in the map's
            // iteration order.
            directoryModel.add2(new DirectoryEntry(msg.getMsg("all"), true));
            for (Map.Entry<String, ArrayList<ReportTypeVO>> category : reportTypesMapVO.getReportTypesMap().entrySet()) {
                String reportCategory = category.getKey();
                ArrayList<ReportTypeVO> nums = category.getValue();
                List<ReportButton> buttons = new ArrayList<>();
                for (ReportTypeVO reportTypeVO : nums) {
                    try {
                        // The VO name goes in as displayName (sorting and render id) and the
                        // locale display name as reportPath (tooltip, caption under the thumbnail
                        // and file-type check).
                        buttons.add(createReportButton(reportTypeVO.getId(),
                                                       reportTypeVO.getThumbnail(),
                                                       reportTypeVO.getName(),
                                                       reportTypeVO.getDisplayName(locale)));
                    } catch (Throwable e) {
                        // A failing entry is logged and left out; the rest of its category still
                        // loads.
                        AHBaseUtils.logException(e);
                    }
                }
                if (buttons.size() > 0) {
                    // The first button decides the order of the whole category: HISTORY categories
                    // sort by id descending, others by name.
                    if (AHConstants.LayoutType.getType(buttons.get(0).reportId) != AHConstants.LayoutType.HISTORY) {
                        Collections.sort(buttons, nameComparator);
                    } else {
                        Collections.sort(buttons, idComparator);
                    }
                }
                reportsByType.put(reportCategory, buttons);
                // A category whose buttons all failed still gets its row, with an empty list.
                directoryModel.add2(new DirectoryEntry(reportCategory));
            }
            directoryModel.fireTableChanged();
            // After the first load, or when the old index is past the new rows (old index 3 with 3
            // rows), the default row is chosen; otherwise the old row is kept, and an old -1
            // becomes 1, the first category.
            if (forceSelect || index >= directoryModel.getRowCount()) {
                selectDefaultRow();
            } else {
                reportTable.getSelectionModel().setSelectedIndex(index == -1 ? 1 : index, true);
            }
            // selectedDirectory was cleared above, so the grid is redrawn even if the same row
            // stays selected.
            updatePreview();
        }
    }

    /**
     * selects the first sub directory row, otherwise the first row
     */
    private void selectDefaultRow() {
        // Picks the first nested row: with rows "all", "x", "x/y" it selects index 2.
        for (int i = 0; i < directoryModel.getRowCount(); i++) {
            DirectoryEntry o = (DirectoryEntry)directoryModel.getValueAt(0, i);
            if (o.getDepth() > 0) {
                reportTable.getSelectionModel().setSelectedIndex(i, true);
                return;
            }
        }
        // Without a nested row, falls back to row 0, the "all" row after a load.
        if (directoryModel.getRowCount() > 0) {
            reportTable.getSelectionModel().setSelectedIndex(0, true);
        }
    }

    /**
     * creates a picture button for the specified report
     * 
     * @param reportId the id of the report
     * @param image the thumbnail or null
     * @param displayName the display name of the report
     * @param reportPath the file or directory path of the report
     * @return the button
     */
    private ReportButton createReportButton(int reportId, byte[] image, String displayName, String reportPath) {
        // The page listens to every button so clicks reach actionPerformed; previewPane lets the
        // button read the background and foreground colours.
        ReportButton button = new ReportButton(reportId, image, displayName, reportPath, previewPane);
        button.addActionListener(this);
        return button;
    }

    /**
     * notifies this page about being selected
     * 
     * @param vo the VO delivered by select notification
     */
    @Override
    public void select(VO vo) {
        if (vo != null) {
            // The VO must be a NumberVO carrying the layout id, or the cast fails.
            Integer layout = ((NumberVO)vo).getNumber().intValue();
            if (!layout.equals(selectedId)) {
                // Passing true also selects the row of the category holding the report and redraws
                // the grid.
                selectReport(layout, true);
            }
        } else {
            // Clearing the choice sends the directory list back to its default row.
            selectedId = null;
            selectDefaultRow();
            updatePreview();
        }
    }

    /**
     * returns the data displayed as value object
     * 
     * @return VO for this particular page
     */
    @Override
    public VO getVO() {
        return selectedId == null ? null : new NumberVO(selectedId);
    }

    public String getSelectedReportName() {
        // reportPath of the button last matched by selectReport, or null before any match.
        return selectedReport != null ? selectedReport.reportPath : null;
    }

    /**
     * @param layout the layout type
     */
    private void selectReport(Integer layout, boolean selectRow) {
        // A repeated id is ignored, so reselecting the current report does nothing.
        if (selectedId == null || !selectedId.equals(layout)) {
            selectedId = layout;
            // Walks only the merged list, which omits HISTORY buttons, so those are not restyled
            // or recorded here; with no match, selectedReport keeps its earlier value.
            for (ReportButton button : getAllReports()) {
                boolean selected = isSelected(button);
                button.applySelectedStyle(selected);
                if (selected) {
                    this.selectedReport = button;
                }
            }
            if (selectRow) {
                // Finds the category list holding the chosen button, selects that row and redraws
                // the grid.
                for (Map.Entry<String, List<ReportButton>> i : reportsByType.entrySet()) {
                    if (i.getValue().contains(selectedReport)) {
                        int index = directoryModel.indexOfPath(i.getKey());
                        reportTable.getSelectionModel().setSelectedIndex(index, true);
                        updatePreview();
                    }
                }
            }
        }
    }

    /**
     * @param button
     * @return if the specified button is in the selected layout state
     */
    private boolean isSelected(ReportButton button) {
        // Boxing the int lets a null selectedId compare as not selected instead of throwing.
        return Integer.valueOf(button.reportId).equals(selectedId);
    }

    /**
     * @return a join of all reports
     */
    private List<ReportButton> getAllReports() {
        // Built once per load, since load sets it back to null.
        if (allReports == null) {
            allReports = new ArrayList<>();
            for (Iterator it = reportsByType.values().iterator(); it.hasNext();) {
                List list = (List)it.next();
                for (Iterator i = list.iterator(); i.hasNext();) {
                    ReportButton button = (ReportButton)i.next();
                    // HISTORY buttons appear only under their own category, never in the "all"
                    // list.
                    if (AHConstants.LayoutType.getType(button.getLayoutType()) != AHConstants.LayoutType.HISTORY) {
                        allReports.add(button);
                    }
                }

            }
            // Sorted by name whatever order each category used.
            Collections.sort(allReports, nameComparator);
        }
        return allReports;
    }

    /**
     * selects the last directory row if its last report is a stored one
     */
    public void selectLastStored() {
        // With an empty model the index is -1, getValueAt returns null, and the method returns.
        int index = directoryModel.getRowCount() - 1;
        DirectoryEntry o = (DirectoryEntry)directoryModel.getValueAt(0, index);
        if (o == null || o.isAll) {
            return;
        }
        // Every category row has an entry in reportsByType, possibly an empty list.
        List l = reportsByType.get(o.path);
        if (l.size() <= 0) {
            return;
        }
        // Last in the category's sorted order, not the last one received.
        ReportButton button = (ReportButton)l.get(l.size() - 1);
        if (AHConstants.LayoutType.getType(button.reportId) != AHConstants.LayoutType.STORED) {
            return;
        }
        reportTable.getSelectionModel().setSelectedIndex(index, true);
        updatePreview();
    }

    /**
     * A specific {@link Comparator} for ReportButtons
     */
    abstract class ReportComparator implements Serializable, Comparator<ReportButton> {
    }

    /**
     * A directory row of the table
     */
    private class DirectoryEntry implements Serializable {

        /**
         * path is the full category key; name is its last "/" segment, shown in the table.
         */
        private String path, name;

        /**
         * Marks the row that lists every non-HISTORY report.
         */
        private boolean isAll;

        private int depth;

        DirectoryEntry(String path) {
            this(path, false);
        }

        DirectoryEntry(String path, boolean isAll) {
            if (path == null) {
                throw new IllegalArgumentException("path is null");
            }
            this.path = path;
            this.isAll = isAll;
            // Example: "x/y/z" gives depth 2 and name "z"; String.split drops trailing empty
            // parts, so "x/y/" gives depth 1 and name "y".
            String[] ps = path.split("/");
            depth = ps.length - 1;
            this.name = ps[ps.length - 1];
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * {@inheritDoc}
         * 
         * @param obj
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DirectoryEntry) {
                DirectoryEntry o = (DirectoryEntry)obj;
                // Both path and isAll must match, so the "all" row never equals a category row
                // even with the same text.
                return o.path.equals(path) && o.isAll == isAll;
            }
            return false;
        }

        /**
         * @return the depth
         */
        public int getDepth() {
            return depth;
        }

    }

    /**
     * A single "smart" button
     */
    static class ReportButton extends DoubleClickButton {

        /**
         * reportId
         */
        final int reportId;

        // fallback image for entries that are not report files
        private static Image noReportImage = null;

        // fallback image for report files without a thumbnail
        private static Image noThumbnailImage = null;

        /**
         * Caption font handed to createReflection for each button.
         */
        private Font labelFont = new Font("sans", Font.PLAIN, 11);

        /**
         * One renderer shared by all buttons; the static block sets its fixed options and each
         * constructor sets colour and alpha just before drawing.
         */
        private static ImageReflection reflection = new ImageReflection();

        /**
         * Shared layout that centres each button horizontally and aligns it to the top of its grid
         * cell.
         */
        private static GridLayoutData layoutData;

        /**
         * Used for name sorting and, stripped, for the render id.
         */
        final String displayName;

        /**
         * Shown as tooltip and as caption under the thumbnail, and decides which fallback image is
         * used.
         */
        private final String reportPath;

        static {
            // Thumbnails are scaled to 96 by 96 with a 25-unit reflection, a grey border that is
            // not mirrored, and a label background in the report-select colour.
            reflection.setTargetSize(96, 96, false);
            reflection.setReflectionSize(25, false);
            reflection.setBorder(1, Color.GRAY);
            reflection.setCenterMode(ImageReflection.CENTER_MODE.baseline);
            reflection.setMargin(new Insets(4, 8, 4, 8));
            reflection.setReflectBorder(false);
            Color bgColor = new Color(DefaultStyle.REPORT_SELECT_BACKGROUND_COLOR.getRgb());
            reflection.setLabelBg(bgColor, 5);
            layoutData = new GridLayoutData();
            layoutData.setAlignment(new Alignment(Alignment.CENTER, Alignment.TOP));
        }

        /**
         * Creates the button for a report
         * 
         * @param reportID id of the report
         * @param image the thumbnail image or null
         * @param displayName the name of the report
         * @param reportPath the path of the report
         * @param pane target pane used to lookup style
         */
        public ReportButton(int reportID, byte[] image, String displayName, String reportPath, ContentPane pane) {
            super();
            this.reportPath = reportPath;
            setLayoutData(layoutData);
            // Keeps only ASCII letters and digits: "My Report-1" becomes "btnMyReport1".
            setRenderId("btn" + displayName.replaceAll("[^a-zA-Z0-9]", ""));
            reportId = reportID;
            this.displayName = displayName;
            // default init image if necessary
            if (noThumbnailImage == null) {
                // load and wait for the image
                noThumbnailImage =
                                 Toolkit.getDefaultToolkit()
                                        .getImage(getClass().getResource("/com/inet/remote/gui/template/images/no_thumbnail.png"));
                // MediaTracker needs a component, so a throwaway JLabel serves; waitForAll waits
                // up to 2000 ms, and an interrupt is only logged.
                MediaTracker tracker = new MediaTracker(new JLabel());
                tracker.addImage(noThumbnailImage, 1);
                try {
                    tracker.waitForAll(2000);
                } catch (InterruptedException e) {
                    AHBaseUtils.logException(e);
                }
            }
            if (noReportImage == null) {
                // load and wait for the image
                noReportImage =
                              Toolkit.getDefaultToolkit()
                                     .getImage(getClass().getResource("/com/inet/remote/gui/template/images/no_report.png"));
                MediaTracker tracker = new MediaTracker(new JLabel());
                tracker.addImage(noReportImage, 1);
                try {
                    tracker.waitForAll(2000);
                } catch (InterruptedException e) {
                    AHBaseUtils.logException(e);
                }
            }
            setStyleName(AdHocStyles.buttonPictogram.getName());
            setToolTipText(reportPath);

            Image aImage = null;
            // The raw thumbnail bytes are decoded through ImageIcon.
            if (image != null) {
                // create reflection
                aImage = new ImageIcon(image).getImage();
            }

            nextapp.echo2.app.Color backgroundColor = DefaultStyle.REPORT_SELECT_BACKGROUND_COLOR;
            nextapp.echo2.app.Color foregroundColor = nextapp.echo2.app.Color.BLACK;
            // Needs an active application instance; Color values in the pane's style replace the
            // defaults.
            Style style = ApplicationInstance.getActive().getStyle(pane.getClass(), pane.getStyleName());
            if (style != null) {
                Object value = style.getProperty("background");
                if (value instanceof nextapp.echo2.app.Color) {
                    backgroundColor = (nextapp.echo2.app.Color)value;
                }
                value = style.getProperty("foreground");
                if (value instanceof nextapp.echo2.app.Color) {
                    foregroundColor = (nextapp.echo2.app.Color)value;
                }
            }

            // Gives the reflection the pane's background so the mirrored part blends into it.
            reflection.setReflectionBGColor(new java.awt.Color(backgroundColor.getRed(),
                                                               backgroundColor.getGreen(),
                                                               backgroundColor.getBlue()));
            // A real thumbnail starts its reflection at alpha 70; fallback images use 0xFF, that
            // is 255.
            reflection.setStartAlpha(70);
            if (aImage == null) {
                // A path accepted by the resource file filter gets the "no thumbnail" picture,
                // anything else the "no report" picture.
                if (AbstractResource.EXTENDED_RESOURCE_FILE_FILTER.accept(new File(reportPath))) {
                    aImage = noThumbnailImage;
                } else {
                    aImage = noReportImage;
                }
                reflection.setStartAlpha(0xFF);
            }

            java.awt.Color fg = new java.awt.Color(foregroundColor.getRed(),
                                                   foregroundColor.getGreen(),
                                                   foregroundColor.getBlue());

            // The caption is reportPath, drawn in the pane's foreground colour.
            Image reflect = reflection.createReflection(aImage, reportPath, fg, labelFont);

            setIcon(new AwtImageReference(reflect));
        }

        /**
         * @return the layout type
         */
        public int getLayoutType() {
            // Returns reportId, which also serves as the layout id given to LayoutType.getType and
            // compared with selectedId.
            return reportId;
        }

        /**
         * @param selected if it is selected
         */
        public void applySelectedStyle(boolean selected) {
            setStyleName(selected ? AdHocStyles.buttonPictogramSelected.getName() : AdHocStyles.buttonPictogram.getName());
        }
    }

    /**
     * @param e the action event of a report button
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only report buttons are handled; the directory table has its own listener.
        if (e.getSource() instanceof ReportButton) {
            // Passing false leaves the row as is, since the clicked button is already in the shown
            // grid.
            selectReport(((ReportButton)e.getSource()).getLayoutType(), false);
            // A double click moves the wizard on and needs setController to have run; a single
            // click announces the new choice with the page type as old value and getVO as new
            // value.
            if ("dblActionCommand".equals(e.getActionCommand())) {
                getController().actionPerformed(new ActionEvent(e.getSource(), "ACTION_NEXT"));
            } else {
                firePropertyChange("PROP_USER_DATA_CHANGE", getPageType(), getVO());
            }
        }
    }

}

/*
 * Shows an Echo2 window where the user picks an export format and, for some formats, one extra
 * option, then starts a browser download of the exported ad-hoc report. The constructor builds the
 * format list first, then the button row and the format grid, and finally adds the dialog to the
 * active window's content pane. Changing the selected format calls updateOptions, which replaces
 * the option list or hides it when the format has none. On OK, onExport gathers export properties
 * and enqueues a Download whose ExportDownloadProvider streams page bytes from an AdHocRenderData
 * kept in the HTTP session under "ahRenderData", creating and storing one if none is there.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.io.IRequestFactory;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.viewer.AdHocRenderData;
import com.inet.adhoc.viewer.AdHocRenderDataCommunicatorImpl;
import com.inet.http.servlet.SessionStore;
import com.inet.remote.gui.EchoSessionUtils;
import com.inet.remote.gui.echo2.GroupField;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.report.BaseUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.filetransfer.Download;
import nextapp.echo2.app.filetransfer.DownloadProvider;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.DefaultListModel;

/**
 * Dialog to select export format and parameter.
 */
public class ExportDialog extends WindowPane {

    /**
     * Export formats in display order, filled by buildFormats and used as the items of the format
     * select field, so index 0 (PDF) is the fallback selection.
     */
    private ArrayList<ExportFormat> formats;

    /**
     * Caption left of the option field: the selected format's property caption, or the no-property
     * message when the format has no options.
     */
    private Label optionLabel;

    private SelectField formatField;

    /**
     * Holds the choices for the selected format's single extra property; its visibility is what
     * onExport checks before adding that property.
     */
    private SelectField optionField;

    /**
     * Viewer message bundle, used for the title, buttons and every option caption.
     */
    private Msg viewerMsg;

    /**
     * Ad-hoc message bundle, used only for the "format" label and the options group caption.
     */
    private Msg adHocMsg;

    private final AdhocPanel adHocModule;

    /**
     * Format id to preselect; null or an id not in the list falls back to the first format.
     */
    private final String format;

    /**
     * Page preselected in the page option of the image formats when the report has more than one
     * page.
     */
    private final int selectedPage;

    /**
     * Number of pages; sets the length of the page option list built in buildFormats.
     */
    private final int pageCount;

    /**
     * Creates an export dialog instance.
     *
     * @param format export format
     * @param adHocModule ad-hoc module
     * @param selectedPage page to select
     * @param pageCount number of pages
     * @param posY vertical position of the window
     */
    public ExportDialog( String format, AdhocPanel adHocModule, int selectedPage, int pageCount, int posY )
    {
        setStyleName( AdHocStyles.windowDialog.getName() );
        this.format = format;
        this.adHocModule = adHocModule;
        this.selectedPage = selectedPage;
        this.pageCount = pageCount;


        // Both bundles must exist before buildFormats runs, because the option captions are read
        // from viewerMsg there.
        viewerMsg = new Msg(ApplicationInstance.getActive().getLocale(), "com.inet.viewer.i18n.LanguageResources", getClass().getClassLoader());
        adHocMsg = new Msg(ApplicationInstance.getActive().getLocale(), "com.inet.adhoc.base.i18n.LanguageResources", getClass().getClassLoader());

        setTitle(viewerMsg.getMsg("export.title"));
        setWidth(new Extent(400));
        setHeight(new Extent(180));
        setPositionY(new Extent(posY));
        // Must run before createFormatPanel, which reads the filled formats list to build the
        // select field.
        buildFormats();

        // init GUI
        SplitPane center = new SplitPane(SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent(30));
        add(center);

        // Buttons
        Grid buttonArea = new Grid(1);
        buttonArea.setWidth( new Extent(99, Extent.PERCENT));
        buttonArea.setHeight( new Extent(30, Extent.PX));
        // With bottom-to-top orientation and a 30 px separator position, this first child sits in
        // the 30 px strip at the bottom and the format grid added later fills the rest.
        center.add(buttonArea);

        Row bContainer = new Row();
        bContainer.setCellSpacing(new Extent(5));
        bContainer.setAlignment(new Alignment(Alignment.CENTER, Alignment.CENTER));
        buttonArea.add(bContainer);

        Button ok = new Button(viewerMsg.getMsg("ok"));
        ok.setStyleName( AdHocStyles.buttonSmall.getName() );
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // onExport reads formatField and optionField, so it runs before the dialog is
                // closed.
                onExport();
                userClose();
            }
        });
        bContainer.add(ok);

        Button cancel = new Button(viewerMsg.getMsg("cancel"));
        cancel.setStyleName( AdHocStyles.buttonSmall.getName() );
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                userClose();
            }
        });
        bContainer.add(cancel);


        center.add(createFormatPanel());
        // The constructor both builds and shows the dialog; callers do not add it anywhere
        // themselves.
        ApplicationInstance.getActive().getDefaultWindow().getContent().add(this); // add to the base content pane
        setVisible(true);
    }

    private void onExport()
    {
        // If nothing is selected, no download is started and OK only closes the dialog.
        Object item = formatField.getSelectedItem();
        if( item instanceof ExportFormat )
        {
            ExportFormat eFormat = (ExportFormat)item;
            Properties p = new Properties();
            // Added first, so a same-named key from the session properties or the option below
            // replaces it.
            p.put("export_fmt", eFormat.getFormatId());

            // Properties stored in the session under "ahPromptsCurrent" are merged into the
            // request when present.
            Object globalProperties = EchoSessionUtils.getEchoSession(ApplicationInstance.getActive()).getAttribute("ahPromptsCurrent");
            if (globalProperties instanceof Properties) {
                p.putAll((Properties)globalProperties);
            }

            // A hidden option field means the format has no options, so no extra key is added.
            if (optionField.isVisible()) {
                Object option = optionField.getSelectedItem();
                if( option instanceof OptionItem )
                {
                    OptionItem selected = (OptionItem)option;
                    String key = eFormat.getPropertyOption().getKey();
                    String value = selected.getKey();
                    // The PDF "none" item has a null key, so choosing it sends no navview property
                    // at all.
                    if (value != null && key != null) {
                        p.put(key, value);
                    }
                }
            }

            // The provider resolves its render data now; the page bytes are written only when the
            // client fetches the download.
            ExportDownloadProvider provider = new ExportDownloadProvider(adHocModule, p);
            ApplicationInstance.getActive().enqueueCommand(new Download(provider, true));
        }
    }

    /**
     * Builds the fixed format list; PDF, PostScript and CSV get a fixed choice list with a
     * default, and the four image formats get a page choice only when there is more than one page.
     */
    private void buildFormats()
    {
        formats = new ArrayList<ExportFormat>();

        ExportFormat pdf = new ExportFormat("pdf", "Adobe PDF");
        pdf.setPropertyOption(new OptionItem("navview", viewerMsg.getMsg("export.pdfNavigation")));
        pdf.setOptions(new OptionItem[]{new OptionItem("bookmarks", viewerMsg.getMsg("export.bookmarks")), new OptionItem("pages", viewerMsg.getMsg("export.pages")), new OptionItem(null, viewerMsg.getMsg("export.none"))},
                new OptionItem("bookmarks", viewerMsg.getMsg("export.bookmarks")));
        formats.add(pdf);

        ExportFormat ps = new ExportFormat("ps", "PostScript");
        // The PostScript property key is export_fmt itself, so the chosen level replaces the
        // format id in onExport; choosing level 2 sends export_fmt=ps2 and the file name ends in
        // ".ps2".
        ps.setPropertyOption(new OptionItem("export_fmt", viewerMsg.getMsg("export.psLevel")));
        ps.setOptions(new OptionItem[]{new OptionItem("ps", viewerMsg.getMsg("export.psLevel1")), new OptionItem("ps2", viewerMsg.getMsg("export.psLevel2")), new OptionItem("ps3", viewerMsg.getMsg("export.psLevel3"))},
                new OptionItem("ps3", viewerMsg.getMsg("export.psLevel3")));
        formats.add(ps);

        ExportFormat rtf = new ExportFormat("rtf", "RTF (Rich Text Format)");
        formats.add(rtf);

        ExportFormat xls = new ExportFormat("xls", "XLS (Excel Spreadsheet)");
        formats.add(xls);

        ExportFormat xlsx = new ExportFormat("xlsx", "XLSX (Excel Spreadsheet)");
        formats.add(xlsx);

        ExportFormat ods = new ExportFormat("ods", "ODS (Open Document Spreadsheet)");
        formats.add(ods);

        ExportFormat csv = new ExportFormat("csv", "CSV (Comma Separated Values)");
        csv.setPropertyOption(new OptionItem("delimiter", viewerMsg.getMsg("export.delimiter")));
        // The delimiter values are the literal characters comma, semicolon and tab.
        csv.setOptions(new OptionItem[]{new OptionItem(",", viewerMsg.getMsg("export.comma")), new OptionItem(";", viewerMsg.getMsg("export.semicolon")), new OptionItem("\t", viewerMsg.getMsg("export.tab"))},
                new OptionItem(",", viewerMsg.getMsg("export.comma")));
        formats.add(csv);

        ExportFormat xml = new ExportFormat("xml", "XML");
        formats.add(xml);


        // Page choices "1" to pageCount, shared by all image formats; with pageCount 3 the keys
        // are "1", "2", "3".
        OptionItem[] pageOpions = new OptionItem[pageCount];
        for( int i = 1; i <= pageCount; i++ )
        {
            pageOpions[i-1] = new OptionItem(String.valueOf(i), String.valueOf(i));
        }
        ExportFormat jpg = new ExportFormat("jpg", "JPEG");
        // With one page no option is set, so the option field is hidden and writeFile gets no
        // "page" property and writes every page.
        if( pageCount > 1 ) {
            jpg.setPropertyOption(new OptionItem("page", viewerMsg.getMsg("search.page")));
            jpg.setOptions(pageOpions, new OptionItem(String.valueOf(selectedPage), String.valueOf(selectedPage)));
        }
        formats.add(jpg);


        ExportFormat png = new ExportFormat("png", "PNG");
        if( pageCount > 1 ) {
            png.setPropertyOption(new OptionItem("page", viewerMsg.getMsg("search.page")));
            png.setOptions(pageOpions, new OptionItem(String.valueOf(selectedPage), String.valueOf(selectedPage)));
        }
        formats.add(png);

        ExportFormat bmp = new ExportFormat("bmp", "BMP");
        if( pageCount > 1 ) {
            bmp.setPropertyOption(new OptionItem("page", viewerMsg.getMsg("search.page")));
            bmp.setOptions(pageOpions, new OptionItem(String.valueOf(selectedPage), String.valueOf(selectedPage)));
        }
        formats.add(bmp);

        ExportFormat gif = new ExportFormat("gif", "GIF");
        if( pageCount > 1 ) {
            gif.setPropertyOption(new OptionItem("page", viewerMsg.getMsg("search.page")));
            gif.setOptions(pageOpions, new OptionItem(String.valueOf(selectedPage), String.valueOf(selectedPage)));
        }
        formats.add(gif);
    }

    /**
     * Creates the format panel.
     *
     * @return Grid
     */
    private Grid createFormatPanel()
    {
        // Two columns split 30/70: labels on the left, select fields on the right.
        Grid grid = new Grid(2);
        grid.setInsets(new Insets(5, 2));
        grid.setWidth(new Extent(99, Extent.PERCENT));
        grid.setColumnWidth(0, new Extent(30, Extent.PERCENT));
        grid.setColumnWidth(1, new Extent(70, Extent.PERCENT));

        // init GUI
        Label label = new Label(adHocMsg.getMsg("Export.format"));
        label.setStyleName( AdHocStyles.labelOnPageBG.getName() );
        grid.add(label);
        formatField = new SelectField(formats.toArray(new ExportFormat[formats.size()]));
        formatField.setStyleName( AdHocStyles.defaultSelect.getName() );
        formatField.setRenderId("sfFormat");
        // The loop keeps scanning after a match; the ids built in buildFormats are distinct, so at
        // most one item matches.
        if(format != null) {
            boolean found = false;
            for( ExportFormat f : formats )
            {
                if( f.getFormatId().equals(format) )
                {
                    formatField.setSelectedItem(f);
                    found = true;
                }
            }
            if( !found )
            {
                formatField.setSelectedIndex(0); // select the first if the initial format is not found
            }
        } else {
            formatField.setSelectedIndex(0); // select the first if the initial format is not set
        }
        formatField.setWidth(new Extent(99, Extent.PERCENT));
        grid.add(formatField);

        GridLayoutData glData = new GridLayoutData();
        // Spanning both columns puts the options group on its own row, so the option label and
        // field start the next row.
        glData.setColumnSpan(2);
        GroupField gf = new GroupField(adHocMsg.getMsg("Export.options"));
        gf.setStyleName( AdHocStyles.exportGroup.getName() );
        gf.setLayoutData(glData);
        grid.add(gf);

        optionLabel = new Label("");
        optionLabel.setStyleName( AdHocStyles.labelOnPageBG.getName() );
        optionLabel.setLineWrap(false);
        grid.add(optionLabel);
        optionField = new SelectField();
        optionField.setRenderId("sfOption");
        optionField.setWidth(new Extent(99, Extent.PERCENT));
        // The model is still empty here; updateOptions below sets the real model and selection.
        optionField.setSelectedIndex(0);
        optionField.setStyleName( AdHocStyles.defaultSelect.getName() );
        grid.add(optionField);

        formatField.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent event )
            {
                updateOptions();
            }
        });
        // Initial sync of the option row with the preselected format, since the listener fires
        // only on later changes.
        updateOptions();

        return grid;
    }

    private void updateOptions()
    {
        Object item = formatField.getSelectedItem();
        if( item instanceof ExportFormat )
        {
            ExportFormat option = (ExportFormat)item;
            // Options are null for formats that never got setOptions, such as RTF, XLS or XML, and
            // for image formats of a one-page report.
            if( option.getOptions() == null )
            {
                optionLabel.setText(viewerMsg.getMsg("export.noProperty"));
                optionField.setModel(new DefaultListModel());
                optionField.setVisible(false);
            } else {
                optionLabel.setText(option.getPropertyOption().toString());
                optionField.setModel(new DefaultListModel(option.getOptions()));
                // The default is selected after the model is replaced, so the new list shows it
                // instead of its first entry.
                optionField.setSelectedItem(option.getDefaultOption());
                optionField.setVisible(true);
            }
        }
    }

    /**
     * Holds an export format with its optional property and the choices for it.
     */
    private static class ExportFormat {
        /**
         * Sent as the export_fmt property and matched against the constructor's format argument.
         */
        private final String formatId;

        /**
         * Returned by toString, so it is the text the format select field shows.
         */
        private final String displayName;

        /**
         * Its key is the property name written in onExport, and its text form becomes the option
         * label.
         */
        private OptionItem propertyOption;

        private OptionItem[] options;

        private OptionItem defaultOption;

        public ExportFormat(String formatId, String displayName) {
            this.formatId = formatId;
            this.displayName = displayName;
        }

        /**
         * Leaving options null marks a format without an option row.
         */
        public void setOptions(OptionItem[] options, OptionItem defaultOption) {
            this.options = options;
            this.defaultOption = defaultOption;
        }

        public void setPropertyOption(OptionItem propertyOption) {
            this.propertyOption = propertyOption;
        }

        public OptionItem getPropertyOption() {
            return propertyOption;
        }

        public OptionItem[] getOptions() {
            return options;
        }

        public OptionItem getDefaultOption() {
            return defaultOption;
        }

        @Override
        public String toString() {
            return displayName;
        }

        public String getFormatId() {
            return formatId;
        }
    }

    /**
     * Provides the download of the exported AdHoc report.
     */
    private static class ExportDownloadProvider implements DownloadProvider {

        private final Properties properties;

        private AdHocRenderData renderData;

        /**
         * Reuses the render data stored in the session under "ahRenderData"; otherwise builds one
         * from the panel config's request handler and factory and stores it, so later exports in
         * the same session share it.
         */
        public ExportDownloadProvider(AdhocPanel adHocPanel, Properties properties) {
            this.properties = properties;
            HttpSession httpSession = EchoSessionUtils.getEchoSession(ApplicationInstance.getActive());
            Object attribute = httpSession.getAttribute("ahRenderData");
            if( attribute instanceof AdHocRenderData ) {
                renderData = (AdHocRenderData)attribute;
            } else {
                IRequestHandler requestHandler = adHocPanel.getConfig().getReqHandler();
                IRequestFactory requestFactory = adHocPanel.getConfig().getReqFactory();
                AdHocRenderDataCommunicatorImpl communication = new AdHocRenderDataCommunicatorImpl( requestHandler, requestFactory );
                renderData = new AdHocRenderData(communication);
                // store the AdHoc render data to reuse later
                httpSession.setAttribute("ahRenderData", renderData);
            }
        }

        @Override
        public String getContentType() {
            // Asks the servlet context for the MIME type of a dummy name, for example "file.pdf";
            // "application/<format>" is used only when there is no session or context.
            String format = properties.getProperty("export_fmt").toLowerCase();
            HttpSession httpSession = SessionStore.getHttpSession();
            if (httpSession != null) {
                ServletContext context = httpSession.getServletContext();
                if (context != null) {
                    // Per the servlet API, getMimeType returns null for an extension it does not
                    // know.
                    return context.getMimeType("file." + format);
                }
            }
            return "application/" + format;
        }

        @Override
        public String getFileName() {
            // A missing or empty report title falls back to "AdHoc", so a CSV export of an
            // untitled report is named "AdHoc.csv".
            String name = renderData.getReportTitle();
            if( name == null || name.length() == 0 ) {
                name = "AdHoc";
            }
            String format = properties.getProperty("export_fmt").toLowerCase();
            return name + '.' + format;
        }

        @Override
        public int getSize() {
            return -1; // size is unknown
        }

        @Override
        public void writeFile(OutputStream out) throws IOException {
            try {
                renderData.getExportChunkCount(properties); // result is not used
                int pageCount = renderData.getPageCount();
                // A count of 0 is treated as unknown; the loop then stops only when getPageData
                // returns null.
                if( pageCount == 0 ) {
                    pageCount = Integer.MAX_VALUE;
                }
                // -1 means all pages; it stays so when "page" is missing, empty, not a number, or
                // zero or negative.
                int requiredPage = -1;
                String pageProp = properties.getProperty("page");
                if( pageProp != null && pageProp.length()> 0 ) {
                    try
                    {
                        requiredPage = Integer.parseInt(pageProp);
                    }
                    catch( NumberFormatException e )
                    {
                        // invalid page number, all pages are written
                    }
                }
                // Example: page "2" writes only getPageData(2); no page writes pages 1, 2, ...
                // back to back until pageCount or until a page returns null.
                if( requiredPage <= 0 ) {
                    for( int pageIndex = 1; pageIndex <= pageCount; pageIndex++ )
                    {
                        byte[] pageData = renderData.getPageData(pageIndex);
                        if( pageData == null ) {
                            // end if page data is missing
                            return;
                        }
                        if( requiredPage <= 0 || pageIndex == requiredPage ) {
                            out.write(pageData);
                        }
                    }
                } else {
                    // A null result for the chosen page writes nothing, giving an empty download.
                    byte[] pageData = renderData.getPageData(requiredPage);
                    if( pageData != null ) {
                        out.write(pageData);
                    }
                }
            } catch( Throwable t ) {
                // Any error, including an IOException from the stream, is logged and not rethrown,
                // so the download ends with whatever was already written.
                BaseUtils.error( t );
            }
        }
    }
}

/*
 * Drives the AdHoc wizard by calling its Echo2 components' own input handlers, then checks what
 * comes out: page types, the wizard's value objects, dialogs, the XML export of the preview and
 * the bytes of downloads. Each test hands its steps to inWizard, which runs them with the Echo2
 * application active, so every helper that calls ApplicationInstance.getActive() only works inside
 * those steps. Components are found by type with find, which validates the screen first.
 * chooseDatasource and then toColumns bring a panel from the Report page to the Column page. After
 * that, tests switch pages with ActionEvents named after a PageType, or with ACTION_FINISH.
 */
package com.inet.remote.gui.modules.adhoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.CrosstabProperties;
import com.inet.adhoc.base.model.CrosstabVO;
import com.inet.adhoc.base.page.PageChecker;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.RequestFactory;
import com.inet.adhoc.server.AHRequestHandlerFactory;
import com.inet.adhoc.server.AdHocShop;
import com.inet.adhoc.viewer.AdHocRenderData;
import com.inet.adhoc.viewer.AdHocRenderDataCommunicatorImpl;
import com.inet.host.TestHost;
import com.inet.remote.gui.EchoSessionUtils;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.DateTextField;
import com.inet.remote.gui.echo2.DoubleClickButton;
import com.inet.remote.gui.echo2.DoubleClickDragSource;
import com.inet.remote.gui.echo2.DoubleClickTable;
import com.inet.remote.gui.echo2.HeightDetermineButton;
import com.inet.remote.gui.modules.adhoc.components.PasswordDialog;
import com.inet.remote.gui.modules.adhoc.components.ReportInfoDialog;
import com.inet.remote.gui.modules.adhoc.page.ExportDialog;
import com.inet.remote.gui.modules.adhoc.page.vlinking.LinkTableWindow;
import com.inet.remote.gui.modules.adhoc.page.vlinking.PayloadDragSource;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.RDC;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Command;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.filetransfer.Download;
import nextapp.echo2.app.filetransfer.UploadSelect;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.PropertyUpdateProcessor;
import nextapp.echo2.webcontainer.SynchronizePeerFactory;
import nextapp.echo2.webrender.WebRenderServlet;

/**
 * The AdHoc wizard's Echo2 screens as a user drives them: the module at /adhoc.embedded builds
 * AdHocViewerPane and AdhocPanel, and the test fires the components' own inputs (double clicks,
 * table rows, text fields, page buttons) over an H2 data source.
 */
public class AdHocWizardUiTest {

    /**
     * The folder that AdHocShop.get() returns; anUploadedCsvIsPreviewed writes a data view into it
     * and deletes that file again afterwards.
     */
    private static Path layouts;

    /**
     * Runs once before all tests; the CSV test repeats the same getInstance call after it writes
     * its file and again after it deletes it.
     */
    @BeforeAll
    static void setUp() throws Exception {
        layouts = AdHocShop.get();
        AHRequestHandlerFactory.getInstance( false, true );
    }

    /**
     * Opens /adhoc.embedded as a browser does, and runs the steps on the wizard inside a later
     * request of that client with its application active.
     */
    private static void inWizard( Consumer<AdhocPanel> steps ) throws Exception {
        // Takes the first AdHocViewerPane under the default window; get(0) throws
        // IndexOutOfBoundsException if the module built none.
        TestHost.inEcho( "/adhoc.embedded", app -> steps.accept( find( app.getDefaultWindow(), AdHocViewerPane.class ).get( 0 ).getViewer() ) );
    }

    /** The components of the type below the root, after the screen was validated as before a render. */
    private static <T> List<T> find( Component root, Class<T> type ) {
        // Validation runs before the walk, so the list holds the components as they would be
        // rendered; it needs an active application.
        ApplicationInstance.getActive().doValidation();
        List<T> found = new ArrayList<>();
        collect( root, type, found );
        return found;
    }

    /**
     * Walks depth first, visiting a parent before its children, and includes the root itself;
     * callers depend on this tree order when they take get(0) or the last element.
     */
    private static <T> void collect( Component c, Class<T> type, List<T> found ) {
        if( type.isInstance( c ) ) {
            found.add( type.cast( c ) );
        }
        for( Component child : c.getComponents() ) {
            collect( child, type, found );
        }
    }

    /** Double clicks the drag source of a column list whose label shows the name. */
    private static void doubleClickField( AdhocPanel panel, String name ) {
        // The first drag source whose child 0 is a Label with this exact text is used; a different
        // child 0 would end in a ClassCastException.
        for( DoubleClickDragSource source : find( panel.getCurrentPage(), DoubleClickDragSource.class ) ) {
            // The match is exact and case sensitive, so "NAME" does not match "Name".
            if( name.equals( ((Label)source.getComponent( 0 )).getText() ) ) {
                source.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
                return;
            }
        }
        throw new AssertionError( "no field " + name );
    }

    /** Clicks the row of a table that shows the value, as the table's client does. */
    private static void clickRow( Table table, String value ) {
        // Scans row by row and, within a row, every column, stopping at the first cell whose
        // String.valueOf equals the value; a null cell reads as "null".
        for( int row = 0; row < table.getModel().getRowCount(); row++ ) {
            for( int col = 0; col < table.getModel().getColumnCount(); col++ ) {
                // Echo2's TableModel takes the column index first and the row index second.
                if( value.equals( String.valueOf( table.getModel().getValueAt( col, row ) ) ) ) {
                    // The row is selected before the action input, so the action the table fires
                    // sees that row as selected.
                    table.getSelectionModel().setSelectedIndex( row, true );
                    table.processInput( Table.INPUT_ACTION, null );
                    return;
                }
            }
        }
        throw new AssertionError( "no row " + value );
    }

    /** The layout and the data source, double clicked as a new user chooses them. */
    private static void chooseDatasource( AdhocPanel panel, String datasource ) {
        // "btnShop" is the render id of the layout button that most tests start from.
        chooseDatasource( panel, "btnShop", datasource );
    }

    private static void chooseDatasource( AdhocPanel panel, String layoutButton, String datasource ) {
        // Precondition: the wizard must still be on its first page.
        assertEquals( PageType.Report, panel.getCurrentPage().getPageType() );
        // There is no break, so every button carrying this render id gets the double click.
        for( DoubleClickButton layout : find( panel, DoubleClickButton.class ) ) {
            if( layoutButton.equals( layout.getRenderId() ) ) {
                layout.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
            }
        }
        // A double click on the layout normally moves the wizard to Datasource; if it does not,
        // the page is asked for by name.
        if( panel.getCurrentPage().getPageType() != PageType.Datasource ) {
            // the blank reports ask for the mailing labels first
            panel.actionPerformed( new ActionEvent( panel, PageType.Datasource.name() ) );
        }
        assertEquals( PageType.Datasource, panel.getCurrentPage().getPageType() );
        // The first DoubleClickTable on the page is taken as the list of data sources; the row is
        // selected first so that the double click opens the chosen source.
        DoubleClickTable sources = find( panel.getCurrentPage(), DoubleClickTable.class ).get( 0 );
        clickRow( sources, datasource );
        sources.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
    }

    /** The layout, the data source and the two linked tables. */
    private static void toColumns( AdhocPanel panel ) {
        // Same path as chooseDatasource, continued through visual linking, for the default layout.
        toColumns( panel, "btnShop" );
    }

    private static void toColumns( AdhocPanel panel, String layoutButton ) {
        // The data source is always AdHocShop here, whose tables are CUSTOMERS and ORDERS.
        chooseDatasource( panel, layoutButton, "AdHocShop" );
        assertEquals( PageType.VisualLinking, panel.getCurrentPage().getPageType() );

        // The tables are opened in this order, and each gets a window on the linking page.
        for( String table : new String[] { "CUSTOMERS", "ORDERS" } ) {
            PayloadDragSource cell = null;
            // the tree shows the tables once their folders are open
            for( int i = 0; i < 4 && cell == null; i++ ) {
                // Up to four passes: each pass first looks for the drag source whose payload alias
                // names the table, and if none is found it clicks every "+" toggle on the page so
                // the next pass sees deeper folders.
                for( PayloadDragSource source : find( panel.getCurrentPage(), PayloadDragSource.class ) ) {
                    if( table.equals( ((TableSourceVO)source.getPayload()).getAlias() ) ) {
                        cell = source;
                    }
                }
                for( Button toggle : find( panel.getCurrentPage(), Button.class ) ) {
                    // Because the check is on cell, no toggles are clicked in a pass that already
                    // found the table.
                    if( cell == null && "+".equals( toggle.getText() ) ) {
                        toggle.doAction();
                    }
                }
            }
            // The double click puts the table on the linking page as a LinkTableWindow; the assert
            // below counts two of them.
            cell.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
        }
        List<LinkTableWindow> windows = find( panel.getCurrentPage(), LinkTableWindow.class );
        assertEquals( 2, windows.size() );
        for( LinkTableWindow window : windows ) {
            // In the ORDERS window the CUSTOMER row is clicked, in the other window the ID row.
            clickRow( find( window, Table.class ).get( 0 ), "ORDERS".equals( window.getTableSource().getAlias() ) ? "CUSTOMER" : "ID" );
        }
        // Moving to the Column page goes through the panel's action handling, just as the page
        // buttons do, with the PageType name as the command.
        panel.actionPerformed( new ActionEvent( panel, PageType.Column.name() ) );
        assertEquals( PageType.Column, panel.getCurrentPage().getPageType() );
    }

    /** Clicks the button of the current page's column list in the column of the target and the row of the field. */
    private static void addTo( AdhocPanel panel, int target, int fieldRow ) {
        for( Button button : find( panel.getCurrentPage(), Button.class ) ) {
            // The render id joins the two numbers, so addTo(panel, 2, 3) clicks "btn2x3"; the
            // first match is clicked.
            if( ( "btn" + target + "x" + fieldRow ).equals( button.getRenderId() ) ) {
                button.doAction();
                return;
            }
        }
        throw new AssertionError( "no target button " + target + "x" + fieldRow );
    }

    /** The dialog opened last. */
    private static WindowPane dialog() {
        // Depends on the newest window pane coming last in tree order, that is, being added after
        // the others.
        List<WindowPane> dialogs = find( ApplicationInstance.getActive().getDefaultWindow(), WindowPane.class );
        return dialogs.get( dialogs.size() - 1 );
    }

    /** Clicks the button of the screen whose tooltip or text is the given one. */
    private static void click( String text ) {
        // Starts at the default window, so buttons inside dialogs are found as well as those of
        // the wizard.
        click( ApplicationInstance.getActive().getDefaultWindow(), text );
    }

    private static void click( Component root, String text ) {
        for( Button button : find( root, Button.class ) ) {
            // A match on the tooltip, the text or the render id is enough; the first matching
            // button in tree order is clicked.
            if( text.equals( button.getToolTipText() ) || text.equals( button.getText() ) || text.equals( button.getRenderId() ) ) {
                button.doAction();
                return;
            }
        }
        throw new AssertionError( "no button " + text );
    }

    /** The file of the last download that the screen handed to the browser. */
    private static byte[] lastDownload() {
        // Expects the last command queued for the browser to be a Download; any other command type
        // makes the cast throw ClassCastException.
        Command[] commands = ApplicationInstance.getActive().getUpdateManager().getServerUpdateManager().getCommands();
        Download download = (Download)commands[commands.length - 1];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The provider writes the file into memory, giving the same bytes the browser would
            // receive.
            download.getProvider().writeFile( out );
        } catch( IOException e ) {
            // Consumer.accept cannot throw checked exceptions, so the IOException is wrapped to
            // keep this helper usable inside the test lambdas.
            throw new AssertionError( e );
        }
        return out.toByteArray();
    }

    /** The rows of the report as the XML export shows them. */
    private static String previewRows( AdhocPanel panel ) {
        // Finish builds the report first; the preview then talks to the same request handler as
        // the panel, so it renders this wizard's report.
        panel.actionPerformed( new ActionEvent( panel, "ACTION_FINISH" ) );
        AdHocRenderData preview = new AdHocRenderData( new AdHocRenderDataCommunicatorImpl( panel.getConfig().getReqHandler(), new RequestFactory() ) );
        Properties xml = new Properties();
        xml.setProperty( "export_fmt", "xml" );
        // The export is requested in XML before page 1 is read; this is the same sequence the
        // first preview test writes out inline.
        preview.getExportChunkCount( xml );
        return new String( preview.getPageData( 1 ), StandardCharsets.UTF_8 );
    }

    /**
     * The first page is Report, and the layout folder's Shop layout shows up as a button.
     */
    @Test
    void wizardOpensOnTheLayoutsOfTheLayoutFolder() throws Exception {
        inWizard( panel -> {
            assertEquals( PageType.Report, panel.getCurrentPage().getPageType() );
            assertTrue( find( panel, DoubleClickButton.class ).stream().anyMatch( b -> "btnShop".equals( b.getRenderId() ) ) );
        } );
    }

    /**
     * Builds a report from NAME, CITY and AMOUNT, filtered on CITY, grouped by CITY, summed over
     * AMOUNT and titled, and then reads the preview.
     */
    @Test
    void columnsFilterGroupSumAndTitleReachThePreview() throws Exception {
        inWizard( panel -> {
            toColumns( panel );
            for( String field : new String[] { "NAME", "CITY", "AMOUNT" } ) {
                doubleClickField( panel, field );
            }
            panel.actionPerformed( new ActionEvent( panel, PageType.Filter.name() ) );
            doubleClickField( panel, "CITY" );
            // The first text field of the Filter page takes the value of the CITY filter.
            find( panel.getCurrentPage(), TextField.class ).get( 0 ).setText( "Berlin" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Groups.name() ) );
            doubleClickField( panel, "CITY" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Summary.name() ) );
            doubleClickField( panel, "AMOUNT" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Document.name() ) );
            // The first text field of the Document page is expected to be the title.
            find( panel.getCurrentPage(), TextField.class ).get( 0 ).setText( "Berlin customers" );
            panel.actionPerformed( new ActionEvent( panel, "ACTION_FINISH" ) );

            AdHocRenderData preview = new AdHocRenderData( new AdHocRenderDataCommunicatorImpl( panel.getConfig().getReqHandler(), new RequestFactory() ) );
            Properties xml = new Properties();
            xml.setProperty( "export_fmt", "xml" );
            preview.getExportChunkCount( xml );
            String rows = new String( preview.getPageData( 1 ), StandardCharsets.UTF_8 );
            assertTrue( rows.contains( "Berlin customers" ), rows );
            // Anna and Bert must appear and Carl must not, so the filter value reaches the data
            // query and not only the layout.
            assertTrue( rows.contains( "Anna" ) && rows.contains( "Bert" ), rows );
            assertFalse( rows.contains( "Carl" ), rows );
        } );
    }

    /**
     * Sends the height of the split pane through the button's registered peer, as a browser would,
     * and checks that the render click resizes the preview and that polling goes on.
     */
    @Test
    void theRenderButtonsHeightSizesThePreview() throws Exception {
        inWizard( panel -> {
            toColumns( panel );
            doubleClickField( panel, "NAME" );
            // the warning of the tables that were not yet linked is closed
            click( find( ApplicationInstance.getActive().getDefaultWindow(), MessageDialog.class ).get( 0 ), "OK" );
            // the browser sends the height of the split pane with the click; the bound peer takes it
            HeightDetermineButton render = panel.getNavigationBar().getRenderButton();
            // The element mirrors a client property update: its name is the determined-height
            // property and its value is 800px.
            org.w3c.dom.Element height = AHBaseUtils.createBlankDocument().createElement( "property" );
            height.setAttribute( "name", HeightDetermineButton.PROPERTY_DETERMINED_HEIGHT );
            height.setAttribute( "value", "800px" );
            ContainerInstance container = (ContainerInstance)WebRenderServlet.getActiveConnection().getUserInstance();
            ((PropertyUpdateProcessor)SynchronizePeerFactory.getPeerForComponent( HeightDetermineButton.class )).processPropertyUpdate( container, render, height );
            // The peer only records the value; processClientUpdates applies it to the component
            // before the click.
            ApplicationInstance.getActive().getUpdateManager().processClientUpdates();
            render.doAction();
            // With 800px sent, the separator is expected at 650.
            assertEquals( new Extent( 650 ), ((SplitPane)render.getHeightComponent()).getSeparatorPosition() );
            // entered prompts restart the render, which one poll task follows past its first wait
            ApplicationInstance app = ApplicationInstance.getActive();
            // Marks the session as having its prompts entered; two rounds of queued tasks must
            // still leave a task queued, which shows that the poll task queues itself again.
            AdHocPreviewService.setRenderState( EchoSessionUtils.getEchoSession( app ), AdHocPreviewService.RenderState.promptsSet );
            app.processQueuedTasks();
            app.processQueuedTasks();
            assertTrue( app.hasQueuedTasks() );
        } );
    }

    @Test
    void aFilterDateKeepsItsTimeWhenEnterIsPressed() throws Exception {
        inWizard( panel -> {
            // Milliseconds are set to zero so that the equality check does not depend on the
            // moment the test runs.
            Calendar calendar = Calendar.getInstance();
            calendar.set( 2026, Calendar.MARCH, 14, 15, 30, 0 );
            calendar.set( Calendar.MILLISECOND, 0 );
            DateTextField field = new DateTextField();
            field.setUseTime( true );
            field.setDate( calendar.getTime() );
            ( (TextField)field.getComponent( 0 ) ).processInput( TextField.INPUT_ACTION, null );
            assertEquals( calendar.getTime(), field.getDate() );
        } );
    }

    /**
     * The AdHocSecret data source has no stored password, so opening it asks for one and the
     * wizard stays on the Datasource page.
     */
    @Test
    void aDataSourceWithoutItsPasswordAsksForIt() throws Exception {
        inWizard( panel -> {
            chooseDatasource( panel, "AdHocSecret" );
            List<PasswordDialog> dialogs = find( ApplicationInstance.getActive().getDefaultWindow(), PasswordDialog.class );
            assertEquals( 1, dialogs.size() );
            assertEquals( PageType.Datasource, panel.getCurrentPage().getPageType() );
        } );
    }
    /**
     * A blank report leads to the chart and crosstab pages; the value set on the crosstab is put
     * back through select and must survive it.
     */
    @Test
    void chartAndCrosstabOfABlankReport() throws Exception {
        inWizard( panel -> {
            toColumns( panel, "btnBlankreport" );
            // the column lists show CUSTOMERS (row 0) with ID, NAME, CITY and ORDERS (row 4) with ID, CUSTOMER, AMOUNT
            panel.actionPerformed( new ActionEvent( panel, PageType.Chart.name() ) );
            // AMOUNT becomes the chart's value, and the button with render id "Bar2Dfalse" picks
            // the chart type.
            doubleClickField( panel, "AMOUNT" );
            click( panel.getCurrentPage(), "Bar2Dfalse" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Crosstab.name() ) );
            // Puts the field in row 3 of the column lists, CITY by the layout above, into target
            // 2; the double click on AMOUNT that follows adds the summary.
            addTo( panel, 2, 3 );
            doubleClickField( panel, "AMOUNT" );
            // a crosstab that the server hands back shows its own properties, which getVO keeps
            CrosstabVO stored = (CrosstabVO)panel.getCurrentPage().getVO();
            // setCrosstabProperties stores the value under the constant's key, SuppressIfEmpty,
            // and getCrosstabProperties reads it back by the same key, so the value object only
            // has to carry its two flags.
            stored.setCrosstabProperties( CrosstabProperties.SUPPRESS_IF_EMPTY, new CrosstabProperties( true, false ) );
            panel.getCurrentPage().select( stored );
            assertTrue( ((CrosstabVO)panel.getCurrentPage().getVO()).getCrosstabProperties( CrosstabProperties.SUPPRESS_IF_EMPTY ).isColumns() );
            String rows = previewRows( panel );
            // Two per-city sums, 25 and 30, show that the crosstab groups AMOUNT by CITY.
            assertTrue( rows.contains( "Sum of AMOUNT: 25" ) && rows.contains( "Sum of AMOUNT: 30" ), rows );
            // the stand-in engine draws no charts; the report file holds it
            click( "Download the report file" );
            assertTrue( new String( lastDownload(), StandardCharsets.UTF_8 ).contains( "<chart" ) );
        } );
    }

    /**
     * Covers PDF and CSV exports, the report file, and a wizard state that is downloaded and later
     * loaded back.
     */
    @Test
    void exportsDownloadsAndTheLoadedState() throws Exception {
        inWizard( panel -> {
            toColumns( panel );
            doubleClickField( panel, "NAME" );
            panel.actionPerformed( new ActionEvent( panel, "ACTION_FINISH" ) );
            click( new ExportDialog( "pdf", panel, 1, 1, 0 ), "OK" );
            // Reading the bytes as ISO-8859-1 maps each byte to one character, so a binary PDF can
            // be checked for its %PDF header.
            assertTrue( new String( lastDownload(), StandardCharsets.ISO_8859_1 ).startsWith( "%PDF" ) );
            click( new ExportDialog( "csv", panel, 1, 1, 0 ), "OK" );
            // Carriage returns are removed so the comparison does not depend on the line ending;
            // the expected result is the header and three names.
            assertEquals( "NAME\nAnna\nBert\nCarl\n", new String( lastDownload(), StandardCharsets.UTF_8 ).replace( "\r", "" ) );

            click( "Download the report file" );
            try {
                // The report file is loaded back into an engine, and its detail area "D" must hold
                // exactly one element, the NAME column.
                assertEquals( 1, RDC.loadEngine( null, new ByteArrayInputStream( lastDownload() ), "java", null ).getArea( "D" ).getSection( 0 ).getElements().length );
            } catch( Exception e ) {
                throw new AssertionError( e );
            }
            click( "Download the state of the wizard" );
            // The state is taken while only NAME is chosen; CITY is added afterwards so that
            // loading the state can be seen to drop it again.
            byte[] state = lastDownload();
            doubleClickField( panel, "CITY" );
            click( "Load a state of the wizard" );
            find( ApplicationInstance.getActive().getDefaultWindow(), UploadSelect.class ).get( 0 ).upload( "Shop.adhocsave", "application/zip", state );
            panel.actionPerformed( new ActionEvent( panel, PageType.Column.name() ) );
            // After the upload only one visible column remains, so the loaded state replaced the
            // current choices.
            assertEquals( 1, ((ColumnVO)panel.getCurrentPage().getVO()).getVisibleColumns().size() );
        } );
    }

    /**
     * The report info dialog names the layout, and saved settings show up as a layout in their own
     * folder until they are deleted.
     */
    @Test
    void savedSettingsAreATemplateUntilDeletedAndTheReportInfo() throws Exception {
        inWizard( panel -> {
            toColumns( panel );
            doubleClickField( panel, "NAME" );
            for( Button button : find( ApplicationInstance.getActive().getDefaultWindow(), Button.class ) ) {
                // Every button whose icon resource ends in info.png is clicked.
                if( button.getIcon() instanceof ResourceImageReference && ((ResourceImageReference)button.getIcon()).getResource().endsWith( "info.png" ) ) {
                    button.doAction();
                }
            }
            ReportInfoDialog info = find( ApplicationInstance.getActive().getDefaultWindow(), ReportInfoDialog.class ).get( 0 );
            List<String> texts = find( info, Label.class ).stream().map( Label::getText ).toList();
            assertTrue( texts.contains( "Shop" ) && texts.contains( "Shop.rpt" ), texts.toString() );

            doubleClickField( panel, "CITY" );
            // Saved while NAME and CITY are chosen; the AMOUNT added afterwards must not be part
            // of the saved settings.
            click( "Save the settings" );
            find( dialog(), TextField.class ).get( 0 ).setText( "Berlin settings" );
            click( dialog(), "OK" );
            doubleClickField( panel, "AMOUNT" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Report.name() ) );
            Table folders = find( panel, Table.class ).stream().filter( t -> "dirList".equals( t.getRenderId() ) ).findFirst().get();
            clickRow( folders, "Saved settings" );
            // The settings name "Berlin settings" shows up as the button with render id
            // "btnBerlinsettings".
            DoubleClickButton saved = find( panel, DoubleClickButton.class ).stream().filter( b -> "btnBerlinsettings".equals( b.getRenderId() ) ).findFirst().get();
            // opened, the saved settings bring back their own columns
            saved.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
            panel.actionPerformed( new ActionEvent( panel, PageType.Column.name() ) );
            assertEquals( "[NAME, CITY]", ((ColumnVO)panel.getCurrentPage().getVO()).getVisibleColumns().toString() );
            panel.actionPerformed( new ActionEvent( panel, PageType.Report.name() ) );
            // A single click selects the saved settings, and deleting them then asks for
            // confirmation in a dialog.
            saved.doAction();
            click( "Delete the saved settings" );
            click( dialog(), "OK" );
            // Once deleted, the settings no longer appear on the Report page.
            assertFalse( find( panel, DoubleClickButton.class ).stream().anyMatch( b -> "btnBerlinsettings".equals( b.getRenderId() ) ) );
        } );
    }

    /**
     * A CITY filter without a value leaves Finish with the filterincomplete warning.
     */
    @Test
    void aFilterWithoutValueWarns() throws Exception {
        inWizard( panel -> {
            toColumns( panel );
            doubleClickField( panel, "NAME" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Filter.name() ) );
            doubleClickField( panel, "CITY" );
            panel.actionPerformed( new ActionEvent( panel, "ACTION_FINISH" ) );
            assertEquals( PageChecker.WARNING.filterincomplete, panel.getWarning() );
        } );
    }
    @Test
    void anUploadedCsvIsPreviewed() throws Exception {
        // a data view in the layout folder leads the wizard through the data views, where a CSV may be uploaded
        Path view = layouts.resolve( "Customers.dataview" );
        // Builds a report holding one NAME string field from CUSTOMERS of AdHocShop, placed at 0,0
        // with size 3000 by 300 in section 0 of the detail area.
        Engine engine = RDC.createEmptyEngine( "java" );
        DatabaseField name = engine.getDatabaseTables().createDatasource( "AdHocShop" ).createTableSource( "CUSTOMERS" ).addColumn( "NAME", Field.STRING );
        engine.getArea( "D" ).getSection( 0 ).addFieldElement( name, 0, 0, 3000, 300 );
        try( OutputStream out = new FileOutputStream( view.toFile() ) ) {
            RDC.saveEngine( out, engine );
        }
        // Called again once the data view file exists in the layout folder; the finally block
        // deletes the file and calls it once more, so the file does not stay behind for other
        // tests.
        AHRequestHandlerFactory.getInstance( false, true );
        try {
            inWizard( panel -> {
                // With the data view in the folder, the Shop layout now leads to the DataView page
                // instead of the data sources.
                find( panel, DoubleClickButton.class ).stream().filter( b -> "btnShop".equals( b.getRenderId() ) ).findFirst().get().processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
                assertEquals( PageType.DataView, panel.getCurrentPage().getPageType() );
                click( "Upload CSV" );
                // The CSV uses semicolons, a header line and two rows; its PRODUCT column is then
                // chosen on the Column page.
                find( dialog(), UploadSelect.class ).get( 0 ).upload( "fruit.csv", "text/csv", "PRODUCT;PRICE\nApple;3\nPear;4\n".getBytes( StandardCharsets.UTF_8 ) );
                click( dialog(), "OK" );
                panel.actionPerformed( new ActionEvent( panel, PageType.Column.name() ) );
                doubleClickField( panel, "PRODUCT" );
                String rows = previewRows( panel );
                assertTrue( rows.contains( "Apple" ) && rows.contains( "Pear" ), rows );
            } );
        } finally {
            Files.delete( view );
            AHRequestHandlerFactory.getInstance( false, true );
        }
    }
}

/*
 * Runs a two-stage CSV upload window: an upload form reads the chosen file into memory, within the
 * controller's upload limit, and sends it as a DataUpload request. The parsed CSVPropsVO in the
 * response then replaces the form with a result view: delimiter and encoding selectors plus a
 * table with one row per detected column and an editable name. Changing the delimiter or encoding
 * writes the current settings into the shared csvProps and resends them with a refresh flag, then
 * swaps in a new table model built from the reply. OK sends the same props without the flag,
 * closes and shows the page; Cancel sends a request with no props and closes when answered.
 */
package com.inet.remote.gui.modules.adhoc.components;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.model.CSVPropsVO;
import com.inet.adhoc.base.model.ColumnDescription;
import com.inet.adhoc.base.page.AHConstants;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Request;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.report.database.csvdata.CsvDelimiters;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;

import echopointng.TableEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.filetransfer.UploadEvent;
import nextapp.echo2.app.filetransfer.UploadListener;
import nextapp.echo2.app.filetransfer.UploadSelect;
import nextapp.echo2.app.layout.ColumnLayoutData;
import nextapp.echo2.app.table.DefaultTableModel;
import nextapp.echo2.app.table.TableCellRenderer;

/**
 * Display and edit property of a uploaded CSV file
 */
public class CsvUploadDialog extends WindowPane implements UploadListener {

    /**
     * Supplies the upload limit, sends every request and shows the page after OK.
     */
    private final AdhocPanel controller;

    private final Msg messages;

    /**
     * Created in the upload view and re-added to the result view, so the encoding picked before
     * uploading stays selected.
     */
    private SelectField encodingSelect;

    /**
     * Exists only after showResult, so ApplyActionListener can only run once the result view is
     * built.
     */
    private SelectField delimiterSelect;

    private Button okButton;

    private Button cancelButton;

    private TableEx previewTable;

    /**
     * Null until the first upload response arrives. It is replaced by each refresh response, and
     * ApplyActionListener writes the user's settings into it before sending.
     */
    private CSVPropsVO csvProps;

    /**
     * One item per CsvDelimiters constant, in enum order; findDelimiterItem matches items by
     * delimiter character.
     */
    private List<DelimiterItem> delimiterItems;

    /**
     * Row index to name field, filled by NameCellRenderer as rows render; a re-render replaces the
     * entry for that row, and the map is never cleared in this class.
     */
    private Map<Integer, TextField> nameFields = new HashMap<Integer, TextField>();

    private Map<Integer, SelectField> patternSelects = new HashMap<Integer, SelectField>();

    /**
     * Shared by the delimiter and encoding selects. Any event whose source is not okButton is
     * treated as a refresh request.
     */
    private ApplyActionListener applyListener = new ApplyActionListener();

    /**
     * creates a dialog to parse upload data for a
     * @param controller the AdhocPanel controller
     * @param messageBundle the context for {@link Msg#getMsg(String, Object...)} messages
     */
    public CsvUploadDialog( final AdhocPanel controller, Msg messageBundle )
    {
        this.controller = controller;
        this.messages = messageBundle;

        // the items with labels for SelectField 
        delimiterItems = new ArrayList<DelimiterItem>();
        // Built once per dialog, so every result view and refresh reuses the same item objects,
        // which setSelectedItem can then match.
        for( CsvDelimiters delimiter : CsvDelimiters.values() )
        {
            delimiterItems.add( new DelimiterItem( delimiter ) );
        }

        // The dialog starts in the upload view; showResult later replaces its whole content.
        initUploadView();
    }

    /**
     * first view with an upload form for the csv data
     */
    private void initUploadView()
    {
        setStyleName( AdHocStyles.windowDialog.getName() );
        setTitle( messages.getMsg( "csv.title" ) );
        setHeight( new Extent( 210 ) );
        setWidth( new Extent( 500 ) );

        Column column = new Column();
        column.setInsets( new Insets( 10 ) );
        column.setCellSpacing( new Extent( 5 ) );

        // Only two fixed encodings are offered, with UTF-8 preselected at index 0; the selected
        // item's toString is sent as the encoding name.
        encodingSelect = new SelectField( new String[]{ "UTF-8", "cp1252" } );
        encodingSelect.setWidth( new Extent( 99, Extent.PERCENT ) );
        encodingSelect.setSelectedIndex( 0 );
        encodingSelect.setStyleName( AdHocStyles.defaultSelect.getName() );
        // During the upload stage an encoding change needs no action. The listener stays attached
        // after showResult adds applyListener.
        encodingSelect.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // nothing to do
            }
        } );

        UploadSelect uSelect = new UploadSelect();
        uSelect.setStyleName( AdHocStyles.pageBackground.getName() );
        uSelect.setHeight( new Extent( 40 ) );
        uSelect.setWidth( new Extent( 99, Extent.PERCENT ) );

        try
        {
            // Registers this dialog so fileUpload and invalidFileUpload receive the select's
            // events.
            uSelect.addUploadListener( this );
        }
        catch( TooManyListenersException e )
        {
            // can never happen, we use a new select here
        }

        // The limit is shown only when positive: a limit of 500 gives "(max. 500 kb):", while zero
        // or a negative limit gives just ":".
        column.add( createLabel( messages.getMsg( "csv.selectFile" )
                                 + ( controller.getUploadLimit() > 0 ? " (max. " + controller.getUploadLimit() + " kb):" : ":" ) ) );
        column.add( uSelect );
        column.add( createLabel( messages.getMsg( "csv.selectEncoding" ) ) );
        column.add( encodingSelect );

        add( column );
    }

    /**
     * show a table with all columns and the parse information for each column after successful parsing
     * @param csvProps the parsed properties
     */
    private void showResult( final CSVPropsVO csvProps )
    {
        // The window grows from 210 to 370 pixels to make room for the column table.
        setHeight( new Extent( 370 ) );
        // Removing the form also removes the UploadSelect, so no further uploads can start from
        // this dialog.
        removeAll(); // clear upload form
        // add a split pane, with the buttons in one part and the settings in the other
        SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent( 30 ) );
        splitPane.setStyleName( AdHocStyles.splitDefault.getName() );

        Column columnLeft = new Column();
        columnLeft.setCellSpacing( new Extent( 5 ) );
        columnLeft.setInsets( new Insets( 10 ) );
        columnLeft.add( createLabel( messages.getMsg( "csv.result" ) ) );
        Grid grid = new Grid( 2 );
        columnLeft.add( grid );
        grid.setWidth( new Extent( 99, Extent.PERCENT ) );
        grid.add( createLabel( messages.getMsg( "csv.delimiter" ) ) );
        delimiterSelect = new SelectField( delimiterItems.toArray() );
        delimiterSelect.setWidth( new Extent( 99, Extent.PERCENT ) );
        // Preselects the separator the server detected; if no item has that character,
        // findDelimiterItem returns null.
        delimiterSelect.setSelectedItem( findDelimiterItem( csvProps.getSeparator() ) );
        delimiterSelect.addActionListener( applyListener );
        delimiterSelect.setStyleName( AdHocStyles.defaultSelect.getName() );
        grid.add( delimiterSelect );
        grid.add( createLabel( messages.getMsg( "csv.encoding" ) ) );
        // Shows the encoding the server actually used, matched against the two fixed strings.
        encodingSelect.setSelectedItem( csvProps.getEncoding() );
        // From here on, changing the encoding triggers a refresh through applyListener.
        encodingSelect.addActionListener( applyListener );
        encodingSelect.setStyleName( AdHocStyles.defaultSelect.getName() );
        grid.add( encodingSelect );

        // Centers the OK/Cancel row inside its column.
        ColumnLayoutData layoutData = new ColumnLayoutData();
        layoutData.setAlignment( new Alignment( Alignment.CENTER, Alignment.CENTER ) );

        columnLeft.add( createLabel( messages.getMsg( "csv.columns" ) ) );
        columnLeft.add( createTable( csvProps ) );

        okButton = new Button( messages.getMsg( "OK" ) );
        // A separate listener instance, but it still acts as OK because it compares the event
        // source with okButton.
        okButton.addActionListener( new ApplyActionListener() );
        okButton.setStyleName( AdHocStyles.buttonSmall.getName() );
        cancelButton = new Button( messages.getMsg( "Cancel" ) );
        cancelButton.setStyleName( AdHocStyles.buttonSmall.getName() );
        cancelButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Cancel sends a DataUpload request whose page carries no user choices. The dialog
                // closes only when the response callback runs.
                Request req = new Request( AHCommand.DataUpload, new Page( PageType.CSVData, null, null ), null );
                controller.sendRequest( req, new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        userClose();
                    }
                }, AHCommand.DataUpload.name(), false );
            }
        } );

        Row buttons = new Row();
        buttons.setCellSpacing( new Extent( 5 ) );
        buttons.setLayoutData( layoutData );
        buttons.add( okButton );
        buttons.add( cancelButton );
        Column columnRight = new Column();
        columnRight.add( buttons );

        // Order matters: the button column must be the first child to get the fixed bottom strip.
        splitPane.add( columnRight );
        splitPane.add( columnLeft );

        add( splitPane );
    }

    /**
     * creates an label with standard style
     * @param text the text
     * @return the new Label
     */
    private Label createLabel( String text )
    {
        Label label = new Label( text );
        label.setStyleName( AdHocStyles.labelOnPageBG.getName() );
        return label;
    }

    /**
     * find the single DelimiterItem for a delimiter
     * @param csvSeparator the char
     * @return found DelimiterItem or null
     */
    private DelimiterItem findDelimiterItem( char csvSeparator )
    {
        for( DelimiterItem di : delimiterItems )
        {
            // Linear scan on the enum's delimiter char; the first matching item is returned.
            if( di.getDelimiter().getDelimiter() == csvSeparator )
            {
                return di;
            }
        }
        return null;
    }

    /**
     * called after user selected a file. If the size of file is ok, the data are read in a byte[] a new request is sent.
     * If file is to large a error message is shown.
     * @see nextapp.echo2.app.filetransfer.UploadListener#fileUpload(nextapp.echo2.app.filetransfer.UploadEvent)
     */
    public void fileUpload( final UploadEvent evt )
    {
        // The limit is in kilobytes and converted to bytes, so 500 becomes 512000. A negative
        // limit means no limit, so Integer.MAX_VALUE is used.
        int limit = controller.getUploadLimit() >= 0 ? controller.getUploadLimit() * 1024 : Integer.MAX_VALUE;
        if( evt.getSize() > limit )
        {
            //  show error message
            new MessageDialog( messages.getMsg( "csv.error.title" ), messages.getMsg( "csv.error.tooLarge" ), 2 );
            try
            {
                // The rejected upload's stream is closed without reading it; close failures are
                // ignored.
                evt.getInputStream().close();
            }
            catch( IOException e )
            {
                // ignore
            }
            return;
        }

        // read the data
        InputStream is = evt.getInputStream();
        // The initial capacity comes from the reported size, so a file within the limit usually
        // needs no buffer growth.
        ByteArrayOutputStream os = new ByteArrayOutputStream( evt.getSize() );
        byte[] data = new byte[0x4000]; // 16k buffer
        try
        {
            int readed;
            // Copies in 16 KB chunks until read returns -1. A zero-length read just writes nothing
            // and continues.
            while( ( readed = is.read( data ) ) >= 0 )
            {
                os.write( data, 0, readed );
            }
            is.close();
            os.close();
        }
        catch( IOException e )
        {
            // The message includes the exception text, and the file is dropped without sending any
            // request.
            new MessageDialog( messages.getMsg( "csv.error.title" ), messages.getMsg( "csv.error.general", e.getMessage() ), e,
                               2 );
            try
            {
                evt.getInputStream().close();
            }
            catch( IOException e1 )
            {
                // ignore
            }
            return; // show the exception and ignore the file
        }
        // prepare the request for the controller
        CSVPropsVO csvProps = new CSVPropsVO();
        csvProps.setCsvData( os.toByteArray() );
        // The encoding picked in the upload form goes with the raw bytes; the server decodes them
        // with it.
        csvProps.setEncoding( encodingSelect.getSelectedItem().toString() );

        // Keeps only the part after the last slash or backslash, so "C:\data\sales.csv" becomes
        // "sales.csv". A name whose only separator is its first character is left unchanged,
        // because both checks require an index above zero.
        String fileName = evt.getFileName();
        if( fileName != null )
        {
            if( fileName.indexOf( '/' ) > 0 )
                fileName = fileName.substring( fileName.lastIndexOf( '/' ) + 1 );
            if( fileName.indexOf( '\\' ) > 0 )
                fileName = fileName.substring( fileName.lastIndexOf( '\\' ) + 1 );
        }
        csvProps.setName( fileName );

        // The first parse request carries the bytes and no metadata, unlike a refresh.
        Request req = new Request( AHCommand.DataUpload, new Page( PageType.CSVData, csvProps, null ), null );

        controller.sendRequest( req, new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                IResponse response = (IResponse)e.getSource();
                // Stores the server's parsed result as shared state before building the result
                // view that reads it.
                CsvUploadDialog.this.csvProps = (CSVPropsVO)response.getCurrentPage().getUserChoices();
                showResult( CsvUploadDialog.this.csvProps );
            }
        }, AHCommand.DataUpload.name(), false );
    }

    /**
     * @see nextapp.echo2.app.filetransfer.UploadListener#invalidFileUpload(nextapp.echo2.app.filetransfer.UploadEvent)
     */
    public void invalidFileUpload( UploadEvent evt )
    {
        // Only empty uploads produce a message; other invalid uploads return silently.
        if( evt.getSize() == 0 )
        {
            new MessageDialog( messages.getMsg( "csv.error.title" ), messages.getMsg( ErrorCodes.uploadEmpty.getI18nKey() ),
                               2 );
            try
            {
                evt.getInputStream().close();
            }
            catch( IOException e )
            {
                // ignore
            }
            return;
        }
    }

    /**
     * create the table with all column informations
     * @param csvProps the data
     * @return the TableEx
     */
    private Table createTable( CSVPropsVO csvProps )
    {
        // Each call builds a fresh model and table, and stores the table so a refresh can swap in
        // a new model.
        previewTable = new TableEx( new ColumnTableModel( csvProps ) );

        // Renderers are chosen by getColumnClass: column 0 reports Integer and gets the type
        // renderer, and column 1 reports String and gets the name editor. The cell value in both
        // is the row's ColumnDescription.
        previewTable.setDefaultRenderer( Integer.class, new TypeCellRenderer() );
        previewTable.setDefaultRenderer( String.class, new NameCellRenderer() );
        previewTable.setDefaultHeaderRenderer( new TableCellRenderer()
        {
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
            {
                // Header cells are disabled buttons that show the column name from getColumnName.
                Button btn = new Button( value.toString() );
                btn.setStyleName( AdHocStyles.buttonInTableHeader.getName() );
                btn.setEnabled( false );
                return btn;
            }
        } );

        previewTable.setStyleName( AdHocStyles.tableUpload.getName() );
        previewTable.setWidth( new Extent( 99, Extent.PERCENT ) );
        return previewTable;
    }

    /**
     * on apply the user reselect the encoding and parse the data.
     * If cancel after most selection then a new upload is started.
     */
    private class ApplyActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            // Only okButton means final submission; a delimiter or encoding change means refresh.
            final boolean ok = e.getSource() == okButton;
            // The selected item is cast to DelimiterItem; its enum's character becomes the
            // separator sent to the server.
            csvProps.setSeparator( ( (DelimiterItem)delimiterSelect.getSelectedItem() ).getDelimiter().getDelimiter() );
            csvProps.setEncoding( encodingSelect.getSelectedItem().toString() );

            // set the user names
            List<ColumnDescription> colDesc = csvProps.getColumns();
            // Copies trimmed, non-blank names back by row index, and blank fields keep the
            // existing name. The bound is the smaller of column count and field count, so with 5
            // columns and 3 rendered fields only rows 0 to 2 are read.
            for( int i = 0; i < Math.min( colDesc.size(), nameFields.size() ); i++ )
            {
                TextField field = nameFields.get( i );
                String name = field.getText();
            	if (name != null && name.trim().length() > 0) {
                	colDesc.get( i ).setName( name.trim() );
                }
            }
            // set the user patterns
            for( int i = 0; i < Math.min( colDesc.size(), patternSelects.size() ); i++ )
            {
                // Null entries are skipped; a present select's index is stored as the column's
                // pattern choice.
                SelectField field = patternSelects.get( i );
                if( field != null )
                    colDesc.get( i ).setUsePattern( field.getSelectedIndex() );
            }
            Map metaData = null;
            // A refresh is marked only by this metadata entry, whose value is the REQUEST_REFRESH
            // status name; OK sends null metadata.
            if( !ok ) // request a refresh with the changed settings
            {
                metaData = new HashMap();
                metaData.put( "KEY_UPLOAD_LIMIT", new XMLSerializableString( AHConstants.UploadStatus.REQUEST_REFRESH.name() ) );
            }
            // Refresh and OK use the same command and page type; the metadata alone tells them
            // apart.
            Request req = new Request( AHCommand.DataUpload, new Page( PageType.CSVData, csvProps, null ), metaData );
            controller.sendRequest( req, new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    IResponse response = (IResponse)e.getSource();
                    if( !ok )
                    {
                        // On refresh the re-parsed props replace the shared state. The new model
                        // re-renders rows, which refills nameFields, and both selects are synced
                        // to the settings the server used.
                        csvProps = (CSVPropsVO)response.getCurrentPage().getUserChoices();
                        previewTable.setModel( new ColumnTableModel( csvProps ) );
                        delimiterSelect.setSelectedItem( findDelimiterItem( csvProps.getSeparator() ) );
                        encodingSelect.setSelectedItem( csvProps.getEncoding() );
                    }
                    else
                    {
                        // After OK the dialog closes first, then the controller shows the page.
                        userClose();
                        controller.showPage( null, true );
                    }
                }
            }, AHCommand.DataUpload.name(), false );
        }
    }

    /**
     * renderer for type column in table
     */
    private class TypeCellRenderer implements TableCellRenderer
    {
        public Component getTableCellRendererComponent( Table table, Object value, int colid, int rowid )
        {
            // The model returns the whole ColumnDescription for every column, so the value can be
            // cast here.
            int type = ( (ColumnDescription)value ).getType();
            ImageReference icon = ColumnSourcePane.iconForType( type );
            // The text comes from key "type.adhoc.nr" followed by the type number; the icon comes
            // from ColumnSourcePane for the same type.
            Label label = new Label( messages.getMsg( "type.adhoc.nr" + type ), icon );
            label.setIconTextMargin( new Extent( 5 ) );
            label.setStyleName( "plain" );
            Column p = new Column();
            p.setInsets( new Insets( 5, 0, 5, 0 ) );
            p.add( label );
            return p;
        }
    }

    /**
     * renderer to edit name in a row of the table
     */
    private class NameCellRenderer implements TableCellRenderer
    {
        public Component getTableCellRendererComponent( Table table, Object value, int colid, final int rowid )
        {
            // A new field is created on every render, prefilled with the column's current name.
            final TextField field = new TextField();
            field.setText( ( (ColumnDescription)value ).getName() );
            field.setEnabled( true );
            field.setWidth( new Extent( 99, Extent.PERCENT ) );
            // Pressing Enter moves focus to the next row's field, or to OK after the last row.
            field.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    TextField nextField = nameFields.get( rowid + 1 );
                    if( nextField != null )
                        ApplicationInstance.getActive().setFocusedComponent( nextField );
                    else
                        ApplicationInstance.getActive().setFocusedComponent( okButton );
                }
            } );
            // Registering the field lets ApplyActionListener read the edited text later.
            nameFields.put( rowid, field );
            return field;
        }
    }

    /**
     * A TableModel that can used in 2 view, with and without patterns.
     */
    private class ColumnTableModel extends DefaultTableModel
    {
        private List<ColumnDescription> columns;

        private boolean hasPatterns;

        /**
         * creates the new Model
         * @param csvProps the data to display
         */
        public ColumnTableModel( CSVPropsVO csvProps )
        {
            // Stops at the first column with non-null patterns, since one is enough to show the
            // third column.
            columns = csvProps.getColumns();
            if( columns != null )
            {
                for( ColumnDescription desc : columns )
                {
                    if( desc.getPatterns() != null )
                    {
                        hasPatterns = true;
                        return;
                    }
                }
            }
        }

        public int getRowCount()
        {
            return columns != null ? columns.size() : 0;
        }

        public int getColumnCount()
        {
            // Three columns when any column has patterns, otherwise only type and name.
            return hasPatterns ? 3 : 2;
        }

        /**
         * Arguments are column first, then row. Every column of a row returns that row's
         * ColumnDescription, and out-of-range rows return null.
         */
        public Object getValueAt( int column, int row )
        {
            if( row < 0 )
                return null;
            if( columns == null || row >= columns.size() )
                return null;
            return columns.get( row );
        }

        /**
         * These classes only select renderers; the cell values are always ColumnDescription
         * objects.
         */
        public Class<?> getColumnClass( int column )
        {
            switch( column )
            {
                case 0:
                    return Integer.class;
                case 1:
                    return String.class;
                default:
                    return Date.class;
            }
        }

        /**
         * The header text for each column comes from the message bundle.
         */
        public String getColumnName( int column )
        {
            switch( column )
            {
                case 0:
                    return messages.getMsg( "store.upload.type" );
                case 1:
                    return messages.getMsg( "store.upload.name" );
                default:
                    return messages.getMsg( "store.upload.dateFormat" );
            }
        }

    }

    /**
     * to be able to insert delimiter constants in a drop down
     */
    private class DelimiterItem
    {
        private final CsvDelimiters delimiter;

        /**
         * a new item
         * @param delimiter the delimiter
         */
        public DelimiterItem( CsvDelimiters delimiter )
        {
            this.delimiter = delimiter;
        }

        /**
         * @return the delimiter
         */
        public CsvDelimiters getDelimiter()
        {
            return delimiter;
        }

        @Override
        public String toString()
        {
            // The SelectField displays items through toString, so each label comes from key
            // "delimiter." plus the enum constant's name.
            return messages.getMsg( "delimiter." + delimiter.name() );
        }
    }
}

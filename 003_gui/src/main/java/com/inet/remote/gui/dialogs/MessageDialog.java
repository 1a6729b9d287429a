package com.inet.remote.gui.dialogs;

import com.inet.lib.io.StringBuilderWriter;
import com.inet.remote.gui.i18n.Msg;

import echopointng.LabelEx;

import java.io.PrintWriter;
import java.util.Locale;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Font;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Style;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.layout.SplitPaneLayoutData;

/**
 * A dialog for error report, warnings, and information notices.
 */
@SuppressWarnings("serial")
public class MessageDialog extends WindowPane {

    /**
     * TYPE_UNDEFINED shows no icon and leaves no room for one in the width.
     */
    public static final int TYPE_UNDEFINED = -1;

    public static final int TYPE_INFORMATION = 0;

    public static final int TYPE_WARNING = 1;

    public static final int TYPE_ERROR = 2;

    private final int barHeight = 18;
    private final int paneHeight = 30;
    private final int rowHeight = 30;
    private final int iconSize = 32;
    private final int insetSize = 10;
    /**
     * Replaced by the constructor's width argument, which measureTextHeight uses for wrapping.
     */
    private int textWidth = 500;
    private int textHeight = 30;
    private int detailsHeight = 100;
    private int lineHeight = 16;

    /**
     * Creates a simple information without a explicit title.
     * 
     * @param message the message.
     */
    public MessageDialog( String message ) {
        this( null, message, TYPE_UNDEFINED, null );
    }

    /**
     * Create a dialog with a specific title and message. The constructor will
     * not wait for closing of the dialog.
     * 
     * @param title the title.
     * @param message the message.
     * @param type one of {@link #TYPE_ERROR} , {@link #TYPE_WARNING},
     *            {@link #TYPE_INFORMATION} or {@link #TYPE_UNDEFINED}.
     */
    public MessageDialog( String title, String message, int type ) {
        this( title, message, type, 500, null );
    }

    /**
     * Create a dialog with a specific title and message. The constructor will
     * not wait for closing of the dialog.
     * 
     * @param title the title.
     * @param message the message.
     * @param type one of {@link #TYPE_ERROR} , {@link #TYPE_WARNING},
     *            {@link #TYPE_INFORMATION} or {@link #TYPE_UNDEFINED}.
     * @param parent the parent pane that will contain the dialog
     */
    public MessageDialog( String title, String message, int type, ContentPane parent ) {
        this( title, message, type, 500, parent );
    }

    /**
     * Create a dialog with a specific title and message. The constructor will
     * not wait for closing of the dialog.
     * 
     * @param title the title
     * @param message the message
     * @param throwable the throwable for the details
     * @param type one of {@link #TYPE_ERROR} , {@link #TYPE_WARNING},
     *            {@link #TYPE_INFORMATION} or {@link #TYPE_UNDEFINED}.
     */
    public MessageDialog( String title, String message, Throwable throwable, int type ) {
        this( title, message, throwable, type, 500, null );
    }

    /**
     * Create a dialog with a specific title and message. The constructor will
     * not wait for closing of the dialog.
     * 
     * @param title the title.
     * @param message the message.
     * @param type one of {@link #TYPE_ERROR} , {@link #TYPE_WARNING},
     *            {@link #TYPE_INFORMATION} or {@link #TYPE_UNDEFINED}.
     * @param width in pixel. Used for text area.
     * @param parent the parent pane that will contain the dialog
     */
    public MessageDialog( String title, String message, int type, int width, ContentPane parent ) {
        this( title, message, null, type, width, parent );
    }

    /**
     * Create a dialog with a specific title and message. The constructor will
     * not wait for closing of the dialog.
     * 
     * @param title the title
     * @param message the message
     * @param throwable the throwable for the details
     * @param type one of {@link #TYPE_ERROR} , {@link #TYPE_WARNING},
     *            {@link #TYPE_INFORMATION} or {@link #TYPE_UNDEFINED}.
     * @param width in pixel. Used for text area.
     * @param parent the parent pane that will contain the dialog
     */
    public MessageDialog( String title, String message, Throwable throwable, int type, int width, ContentPane parent ) {
        // Modal, so the rest of the window is blocked until the dialog closes.
        setModal( true );
        textWidth = width;

        ApplicationInstance app = ApplicationInstance.getActive();
        if( app == null ) {
            // The dialog measures text, reads the locale and attaches itself to the default
            // window, all of which need an active application.
            throw new NullPointerException( "Active application not set." );
        }
        // The text area is at least as tall as the icon; for example, 2 lines of 16 px give 32,
        // plus 2 * 10 inset makes 52.
        textHeight = Math.max( iconSize, measureTextHeight( message, app ) );
        textHeight += insetSize * 2;
        // Without a throwable no details height is reserved.
        detailsHeight = throwable == null ? 0 : detailsHeight;

        Locale locale = app.getLocale();
        if( locale == null ) {
            locale = Locale.getDefault();
        }
        final Msg msg = new Msg( locale, "com.inet.remote.gui.i18n.LanguageResources", getClass().getClassLoader() );
        if( title != null ) {
            setTitle( title );
        }

        //----
        setWidth( new Extent( textWidth + 36 + ( type != TYPE_UNDEFINED ? ( insetSize + iconSize ) : 0 ), Extent.PX ) );
        // For example, 52 + 30 + 30 + 2 * 18 = 148 px for a short message.
        setHeight( new Extent( textHeight + rowHeight + paneHeight + barHeight * 2, Extent.PX ) );

        // The first pane holds the button row at a fixed rowHeight.
        final SplitPane mainSplit = new SplitPane( 6, new Extent( rowHeight, Extent.PX ) );
        mainSplit.setSeparatorColor( Color.LIGHTGRAY );
        mainSplit.setSeparatorHeight( new Extent( 2, Extent.PX ) );
        add( mainSplit );

        Grid grid = new Grid( 1 );
        grid.setWidth( new Extent( 99, Extent.PERCENT ) );
        grid.setHeight( new Extent( rowHeight, Extent.PX ) );
        mainSplit.add( grid );

        Row row = new Row();
        row.setCellSpacing( new Extent( insetSize / 2 ) );
        row.setAlignment( new Alignment( 4, 4 ) );
        grid.add( row );

        Button okButton = new Button();

        okButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                userClose();
            }
        } );
        row.add( okButton );

        //----
        final ContentPane detailsPane = null;
        // The separator starts at 0, so without an icon the icon column takes no space.
        SplitPane contentSplit = new SplitPane( 1, new Extent( 0, Extent.PX ) );
        mainSplit.add( contentSplit );

        final Grid contentGrid = new Grid( 1 );
        contentGrid.setWidth( new Extent( 99, Extent.PERCENT ) );
        contentGrid.setHeight( new Extent( 100, Extent.PERCENT ) );
        contentGrid.setInsets( new Insets( 0, insetSize ) );
        contentSplit.add( contentGrid );

        LabelEx iconLabel = new LabelEx();
        GridLayoutData gridLayoutData = new GridLayoutData();
        gridLayoutData.setAlignment( new Alignment( 5, 6 ) );
        iconLabel.setLayoutData( gridLayoutData );
        iconLabel.setIntepretNewlines( true );
        contentGrid.add( iconLabel );
        //----
        switch( type ) {
        case TYPE_INFORMATION:
            iconLabel.setIcon( new ResourceImageReference("/com/inet/remote/gui/template/images/info_32.png", new Extent( iconSize, Extent.PX ), new Extent( iconSize, Extent.PX ) ));
            // Each icon type opens the icon column to iconSize + insetSize = 42 px.
            contentSplit.setSeparatorPosition( new Extent( iconSize + insetSize, Extent.PX ) );
            break;
        case TYPE_WARNING:
            iconLabel.setIcon( new ResourceImageReference("/com/inet/remote/gui/template/images/warning_32.png", new Extent( iconSize, Extent.PX ), new Extent( iconSize, Extent.PX ) ));
            contentSplit.setSeparatorPosition( new Extent( iconSize + insetSize, Extent.PX ) );
            break;
        case TYPE_ERROR:
            iconLabel.setIcon( new ResourceImageReference("/com/inet/remote/gui/template/images/error_32.png", new Extent( iconSize, Extent.PX ), new Extent( iconSize, Extent.PX ) ));
            contentSplit.setSeparatorPosition( new Extent( iconSize + insetSize, Extent.PX ) );
            break;
        default:
            break;
        }
        //----
        SplitPane textSplit = new SplitPane( 5 );
        // The message takes the upper part up to textHeight; the details pane, if any, goes below.
        textSplit.setSeparatorPosition( new Extent( textHeight ) );
        contentSplit.add( textSplit );

        SplitPaneLayoutData splitPaneLayoutData = new SplitPaneLayoutData();
        splitPaneLayoutData.setInsets( new Insets( insetSize ) );
        splitPaneLayoutData.setAlignment( new Alignment( 3, 6 ) );

        LabelEx messageLabel = new LabelEx( message );
        messageLabel.setLayoutData( splitPaneLayoutData );
        messageLabel.setIntepretNewlines( true );
        messageLabel.setLineWrap( true );
        textSplit.add( messageLabel );

        if( throwable != null ) {
            //----
            LabelEx detailsLabel = new LabelEx();
            detailsLabel.setWidth( new Extent( 99, Extent.PERCENT ) );
            detailsLabel.setIntepretNewlines( true );

            StringBuilder sb = new StringBuilder( throwable.toString() );
            sb.append( '\n' ).append( "-------------------------" ).append( '\n' );
            final PrintWriter pw = new PrintWriter( new StringBuilderWriter( sb ) );
            throwable.printStackTrace( pw );
            pw.flush();
            // The trace above already contains the cause chain; the loop appends a short summary
            // line for each cause after a separator.
            Throwable cause = throwable;
            while( ( cause = cause.getCause() ) != null ) {
                sb.append( '\n' ).append( "-------------------------" ).append( '\n' );
                sb.append( cause.toString() );
            }

            String stacktrace = sb.toString();
            detailsLabel.setText( stacktrace );
            // Measured from the full trace text, so the dialog grows by this when details are
            // opened; measureTextHeight caps it at 500 px.
            detailsHeight = measureTextHeight( stacktrace, app );

            final ContentPane detailsPane2 = new ContentPane();
            // Starts hidden; the details button toggles it.
            detailsPane2.setVisible( false );
            detailsPane2.setLayoutData( splitPaneLayoutData );
            detailsPane2.setInsets( new Insets( insetSize ) );

            ContentPane detailsBorder = new ContentPane();
            detailsPane2.add( detailsBorder );
            detailsBorder.setBackground( Color.BLACK );
            detailsBorder.setInsets( new Insets( 1 ) );

            ContentPane detailsBackgound = new ContentPane();
            detailsBorder.add( detailsBackgound );
            detailsBackgound.setBackground( Color.WHITE );

            detailsBackgound.add( detailsLabel );

            textSplit.add( detailsPane2 );

            //---
            final Button detailsButton = new Button();
            detailsButton.addActionListener( new ActionListener() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    detailsPane2.setVisible( !detailsPane2.isVisible() );
                    int moreHeight = detailsHeight + insetSize;
                    // Height is recomputed from the base sizes plus the details block when it is
                    // visible.
                    setHeight( new Extent( textHeight + rowHeight + paneHeight + barHeight * 2 + ( detailsPane2.isVisible() ? moreHeight : 0 ), Extent.PX ) );
                    // The label key toggles between "gui.label.details" and "gui.label.nodetails".
                    detailsButton.setText( msg.getMsg( "gui.label." + ( detailsPane2.isVisible() ? "no" : "" ) + "details" ) );
                    if( parent != null ) {
                        // Removing and re-adding the dialog makes the container render it again at
                        // the new size.
                        parent.remove( MessageDialog.this );
                        parent.add( MessageDialog.this );
                    } else {
                        app.getDefaultWindow().getContent().remove( MessageDialog.this );
                        app.getDefaultWindow().getContent().add( MessageDialog.this );
                    }
                }
            } );
            detailsButton.setText( msg.getMsg( "gui.label.details" ) );
            row.add( detailsButton );
        }
        okButton.setText( msg.getMsg( "gui.label.ok" ) );
        // Without a parent the dialog is placed in the content of the application's default
        // window.
        if( parent != null ) {
            parent.add( this );
        } else {
            app.getDefaultWindow().getContent().add( this );
        }
        setVisible( true );
    }

    private int measureTextHeight( String message, ApplicationInstance app ) {
        Style style = app.getStyle( LabelEx.class, null );
        // for a font size in points, estimate the line height in pixels
        if( style != null && style.getProperty( "font" ) instanceof Font ) {
            Extent size = ( (Font)style.getProperty( "font" ) ).getSize();
            if( size.getUnits() == Extent.PT ) {
                double ptToPxConversion = 1.4;
                double pt = size.getValue();
                lineHeight = (int)Math.max( lineHeight, Math.round( pt * ptToPxConversion ) );
            }
        }

        int countLines = 0;
        // With a 16 px line a character is taken as about 8.4 px wide.
        double shortestEstimatedGlyphWidth = lineHeight / 1.9d; // estimated character width based on the line height

        for( String line : message.split( "\n" ) ) {
            int widthPx = (int)Math.round( line.length() * shortestEstimatedGlyphWidth );
            // For example, 120 characters * 8.4 = 1008 px over a 500 px width give 3 lines.
            int lines = (int)Math.ceil( widthPx / (double)textWidth ); // actual number of lines needed to display the text
            // An empty line still takes one line.
            countLines += Math.max( 1, lines ); // always consume at least one line
        }
        // The result is capped at 500 px, however long the text is.
        return Math.min( 500, lineHeight * countLines );
    }
}

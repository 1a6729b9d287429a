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
 * This class implements a configurable MessageDialog that supports standard information, warning and error messages.
 * Additionally a stackstrace can be shown too.
 */
public class MessageDialog extends WindowPane
{

    /** Constant for undefined dialog type. */
    public static final int TYPE_UNDEFINED = -1;

    /** Constant for information dialog. */
    public static final int TYPE_INFORMATION = 0;

    /** Constant for warning dialog. */
    public static final int TYPE_WARNING = 1;

    /** Constant for error dialog. */
    public static final int TYPE_ERROR = 2;

    private final int headerHeight = 18;

    private final int buttonRowHeight = 30;

    private final int footerHeight = 30;

    private final int minTextHeight = 32;

    private final int textPadding = 10;

    /**
     * Wrap width used by measureTextHeight. It must hold the final value before any text is
     * measured.
     */
    private int contentWidth = 500;

    /**
     * Overwritten in the constructor with the measured message height plus padding.
     */
    private int textHeight = buttonRowHeight;

    private int detailsHeight = 100;

    /**
     * Only ever raised, by measureTextHeight, to match a larger label font.
     */
    private int lineHeight = 16;

    /**
     * Constructor for a message without title and icon.
     *
     * @param message the information message.
     */
    public MessageDialog( String message )
    {
        this( null, message, TYPE_UNDEFINED, null );
    }

    /**
     * Alternative constructor for a custom-titled message.
     *
     * @param title the title of the dialog.
     * @param message the information message.
     * @param type dialog type.
     */
    public MessageDialog( String title, String message, int type )
    {
        this( title, message, type, 500, null );
    }

    /**
     * Alternative constructor for a custom-titled message.
     *
     * @param title the title of the dialog.
     * @param message the information message.
     * @param type dialog type.
     * @param parent the parent container of this dialog or null to use the default content pane
     */
    public MessageDialog( String title, String message, int type, ContentPane parent )
    {
        this( title, message, type, 500, parent );
    }

    /**
     * Alternative constructor for a custom-titled message.
     *
     * @param title the title of the dialog.
     * @param message the information message.
     * @param exception the exception to append stacktrace.
     * @param type dialog type.
     */
    public MessageDialog( String title, String message, Throwable exception, int type )
    {
        this( title, message, exception, type, 500, null );
    }

    /**
     * Alternative constructor for a custom-titled message.
     *
     * @param title the title of the dialog.
     * @param message the information message.
     * @param type dialog type.
     * @param contentWidth the width of the message label.
     * @param parent the parent container of this dialog or null to use the default content pane
     */
    public MessageDialog( String title, String message, int type, int contentWidth, ContentPane parent )
    {
        this( title, message, null, type, contentWidth, parent );
    }

    /**
     * Alternative constructor for a custom-titled message.
     *
     * @param title the title of the dialog.
     * @param message the information message.
     * @param exception the exception to append stacktrace.
     * @param type dialog type.
     * @param contentWidth the width of the message label.
     * @param parent the parent container of this dialog or null to use the default content pane
     */
    @SuppressWarnings("LocalVariableHidesMemberVariable")
    public MessageDialog( String title, String message, Throwable exception, int type, int contentWidth, ContentPane parent )
    {
        super();

        setModal( true );
        // Must be set before measureTextHeight below, which wraps lines at this width.
        this.contentWidth = contentWidth;

        ApplicationInstance app = ApplicationInstance.getActive();
        if( app == null )
        {
            // The active application supplies the label style, the locale and the default window.
            // Nothing works without it.
            throw new NullPointerException( "Active application not set." );
        }

        // The message must not be null, since it is split into lines. One short line at 16 px
        // gives max(32, 16) + 2 * 10 = 52.
        textHeight = Math.max( minTextHeight, measureTextHeight( message, app ) );
        textHeight += textPadding * 2;

        // Without an exception the details area takes no height.
        detailsHeight = exception == null ? 0 : detailsHeight;
        final int detailsGap = textPadding;

        Locale locale = app.getLocale();
        if( locale == null )
        {
            locale = Locale.getDefault();
        }
        final Msg messages = new Msg( locale, "com.inet.remote.gui.i18n.LanguageResources", getClass().getClassLoader() );

        if( title != null )
        {
            setTitle( title );
        }
        // Width is the content plus 36 for the window frame. Types with an icon add the 32 px icon
        // and padding, e.g. 500 gives 536 or 578.
        setWidth( new Extent( contentWidth + 36 + (type == TYPE_UNDEFINED ? 0 : textPadding + 32), Extent.PX ) );
        // Collapsed height: text, button row, footer and 36 for the frame, e.g. 52 + 30 + 30 + 36
        // = 148.
        setHeight( new Extent( textHeight + buttonRowHeight + footerHeight + 36, Extent.PX ) );

        // With bottom-to-top orientation the first child added, the button grid, takes the fixed
        // footer height at the bottom.
        SplitPane pane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent( footerHeight, Extent.PX ) );
        pane.setSeparatorColor( Color.LIGHTGRAY );
        pane.setSeparatorHeight( new Extent( 2, Extent.PX ) );
        add( pane );

        Grid grid = new Grid( 1 );
        grid.setWidth( new Extent( 99, Extent.PERCENT ) );
        grid.setHeight( new Extent( buttonRowHeight, Extent.PX ) );

        pane.add( grid );

        Row row = new Row();
        row.setCellSpacing( new Extent( 5 ) );
        row.setAlignment( new Alignment( Alignment.CENTER, Alignment.CENTER ) );

        grid.add( row );

        final Button button = new Button();
        button.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                userClose();
            }
        } );
        row.add( button );

        final ContentPane detailsPane;
        final Button detailsButton;

        // Separator at 0 leaves no icon column. Only the icon types below move it.
        SplitPane bodyPane = new SplitPane( SplitPane.ORIENTATION_HORIZONTAL_LEADING_TRAILING, new Extent( 0, Extent.PX ) );
        pane.add( bodyPane );

        Grid bodyGrid = new Grid( 1 );
        bodyGrid.setWidth( new Extent( 99, Extent.PERCENT ) );
        bodyGrid.setHeight( new Extent( 100, Extent.PERCENT ) );
        bodyGrid.setInsets( new Insets( 0, textPadding ) );

        bodyPane.add( bodyGrid );

        LabelEx imageLabel = new LabelEx();
        GridLayoutData gld = new GridLayoutData();
        gld.setAlignment( new Alignment( Alignment.RIGHT, Alignment.TOP ) );
        imageLabel.setLayoutData( gld );
        imageLabel.setIntepretNewlines( true );
        bodyGrid.add( imageLabel );

        switch( type )
        {
            case TYPE_INFORMATION:
                imageLabel.setIcon( new ResourceImageReference( "/com/inet/remote/gui/template/images/info_32.png", new Extent( 32, Extent.PX ), new Extent(
                                                                32, Extent.PX ) ) );
                bodyPane.setSeparatorPosition( new Extent( 32 + textPadding, Extent.PX ) );
                break;
            case TYPE_WARNING:
                imageLabel.setIcon( new ResourceImageReference( "/com/inet/remote/gui/template/images/warning_32.png", new Extent( 32, Extent.PX ), new Extent(
                                                                32, Extent.PX ) ) );
                bodyPane.setSeparatorPosition( new Extent( 32 + textPadding, Extent.PX ) );
                break;
            case TYPE_ERROR:
                imageLabel.setIcon( new ResourceImageReference( "/com/inet/remote/gui/template/images/error_32.png", new Extent( 32, Extent.PX ), new Extent(
                                                                32, Extent.PX ) ) );
                bodyPane.setSeparatorPosition( new Extent( 32 + textPadding, Extent.PX ) );
                break;
        }

        SplitPane textPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM );
        // The message takes exactly its measured height. The details pane, if any, fills the space
        // below it.
        textPane.setSeparatorPosition( new Extent( textHeight ) );
        bodyPane.add( textPane );

        SplitPaneLayoutData textLayout = new SplitPaneLayoutData();
        textLayout.setInsets( new Insets( textPadding ) );
        textLayout.setAlignment( new Alignment( Alignment.LEFT, Alignment.TOP ) );

        LabelEx msgLabel = new LabelEx( message );
        msgLabel.setLayoutData( textLayout );
        msgLabel.setIntepretNewlines( true );
        msgLabel.setLineWrap( true );
        textPane.add( msgLabel );

        if( exception != null )
        {
            LabelEx label = new LabelEx();
            label.setWidth( new Extent( 99, Extent.PERCENT ) );
            label.setIntepretNewlines( true );

            // Details text: the exception, a separator line, the full stack trace, then each
            // cause's text again after its own separator.
            StringBuilder stringBuilder = new StringBuilder( exception.toString() );
            stringBuilder.append( "\n-------------------------\n" );
            PrintWriter printWriter = new PrintWriter( new StringBuilderWriter( stringBuilder ) );
            exception.printStackTrace( printWriter );
            Throwable cause = exception;
            while( (cause = cause.getCause()) != null )
            {
                stringBuilder.append( "\n-------------------------\n" ).append( cause.toString() );
            }

            String labelText = stringBuilder.toString();
            label.setText( labelText );
            // Measured over the whole text and capped at 500 px by measureTextHeight.
            detailsHeight = measureTextHeight( labelText, app );

            detailsPane = new ContentPane();
            // Details start hidden, so the initial height leaves them out until the button is
            // pressed.
            detailsPane.setVisible( false );
            detailsPane.setLayoutData( textLayout );
            detailsPane.setInsets( new Insets( textPadding ) );

            ContentPane borderPane = new ContentPane();
            detailsPane.add( borderPane );
            borderPane.setBackground( Color.BLACK );
            borderPane.setInsets( new Insets( 1 ) );

            ContentPane contentPane = new ContentPane();
            borderPane.add( contentPane );
            contentPane.setBackground( Color.WHITE );
            contentPane.add( label );

            textPane.add( detailsPane );

            detailsButton = new Button();
            detailsButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    detailsPane.setVisible( !detailsPane.isVisible() );
                    // Showing adds the details height plus one padding gap. Hiding returns to the
                    // collapsed height.
                    int height = detailsHeight + detailsGap;
                    setHeight( new Extent( textHeight + buttonRowHeight + footerHeight + 36 + (detailsPane.isVisible() ? height : 0), Extent.PX ) );
                    // The label switches between "gui.label.details" and "gui.label.nodetails".
                    detailsButton.setText( messages.getMsg( "gui.label." + (detailsPane.isVisible() ? "no" : "") + "details" ) );
                    // re-add the dialog to its container
                    if( parent != null )
                    {
                        parent.remove( MessageDialog.this );
                        parent.add( MessageDialog.this );
                    }
                    else
                    {
                        app.getDefaultWindow().getContent().remove( MessageDialog.this );
                        app.getDefaultWindow().getContent().add( MessageDialog.this );
                    }
                }
            } );
            detailsButton.setText( messages.getMsg( "gui.label.details" ) );
            row.add( detailsButton );
        }

        button.setText( messages.getMsg( "gui.label.ok" ) );
        // The same container is used again when the details are toggled, so parent must not
        // change.
        if( parent != null )
        {
            parent.add( this );
        }
        else
        {
            app.getDefaultWindow().getContent().add( this );
        }

        setVisible( true );
    }

    /**
     * @postconditon <code>lineHeight</code> is raised to the line height of the label font if that is larger
     * @param text the text to measure
     * @param app the application
     * @return the height of the given text
     */
    private int measureTextHeight( String text, ApplicationInstance app )
    {
        // Only a label font given in points changes lineHeight. Other units keep the current
        // value.
        Style style = app.getStyle( LabelEx.class, null );
        Object font = style == null ? null : style.getProperty( "font" );

        if( font instanceof Font )
        {
            Extent extent = ((Font)font).getSize();
            if( extent.getUnits() == Extent.PT )
            {
                // use factor 1.4 for the height
                double fontHeight = extent.getValue() * 1.4;
                // 12 pt gives 12 * 1.4 = 16.8, rounded to 17, which replaces the default 16.
                lineHeight = (int)Math.max( lineHeight, Math.round( fontHeight ) );
            }
        }

        // find out width of the label
        int lines = 0;
        // a character is assumed to be about half as wide as a line is high
        double factor = lineHeight / 1.9;
        // Each paragraph wraps on its own and counts at least one line. Trailing newlines add
        // nothing, because split drops trailing empty strings.
        String[] paragraphs = text.split( "\n" );
        for( String p : paragraphs )
        {
            double exactWidth = Math.round( p.length() * factor );
            // At lineHeight 16 the factor is about 8.42. A 100 character paragraph is about 842
            // px, which at width 500 needs ceil(1.68) = 2 lines.
            lines += Math.max( 1, (int)Math.ceil( (double)(int)exactWidth / contentWidth ) );
        }

        // The height is capped at 500 px however long the text is.
        return Math.min( 500, lines * lineHeight );
    }

}

/*
 * Builds a toolbar row with export and snapshot buttons, an output format chooser,
 * first/previous/next/last paging buttons around a page counter, and a hidden warning button.
 * Every control but the warning button reports to this object, which forwards the action to the
 * one listener set through setActionListener. That listener tells the controls apart by action
 * command ("export", "snapshot", "changeFmt", "pageFirst" and so on). The owner calls
 * updatePageState to refresh the counter and which controls are enabled, and setWarning to show or
 * hide a warning that sends the panel to the page it refers to. The format selected at start comes
 * from the configuration.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.base.page.PageChecker;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.page.LabeledKey;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.report.BaseUtils;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.ColumnLayoutData;
import nextapp.echo2.app.layout.RowLayoutData;

/**
 * Toolbar with export, snapshot, format and paging buttons
 */
public class FormatToolbar extends ContentPane implements ActionListener {

    /**
     * Loaded once per class from the ad hoc base images folder.
     */
    private static final ImageReference warningImage = AdHocResources.getImageReference( "warning.gif" );

    /**
     * Item order matters because the configured format is read as an index into these: 0 is pdf, 1
     * is jpg, 2 is png.
     */
    private SelectField formatField = new SelectField( new LabeledKey[]{new LabeledKey( "pdf", "Adobe PDF" ),
        new LabeledKey( "jpg", "JPEG" ), new LabeledKey( "png", "PNG" )} );

    private Button prevButton = new Button();

    private Button firstButton = new Button();

    private Button nextButton = new Button();

    private Button lastButton = new Button();

    private Button snapshotButton = new Button();

    private Button exportButton = new Button();

    private Label pageCountLabel = new Label( "/" );

    private Row toolbarRow;

    /**
     * Sole receiver of forwarded actions; while null, forwarded actions are dropped.
     */
    private ActionListener actionListener;

    private Column pageCountColumn;

    /**
     * Holds the current warning in its "propertyWarning" property so its click handler knows which
     * page to open.
     */
    private Button warningButton;

    private final Msg messages;

    /**
     * Controls appear in the order they are added to toolbarRow, so reordering the calls below
     * reorders the toolbar. toolbarRow must exist before addNavButton is called.
     */
    public FormatToolbar( Msg messages, AdhocPanel panel )
    {
        this.messages = messages;
        // build navigation buttons panel:

        ContentPane navPanel = new ContentPane();
        navPanel.setStyleName( AdHocStyles.toolbarBgImageSmall.getName() );

        // set icons and size:

        firstButton.setStyleName( AdHocStyles.buttonFirst.getName() );
        firstButton.setToolTipText( messages.getMsg( "viewer.first" ) );

        prevButton.setStyleName( AdHocStyles.buttonPrev.getName() );
        prevButton.setToolTipText( messages.getMsg( "viewer.prev" ) );
        prevButton.setRenderId( "btnPagePrev" );

        nextButton.setStyleName( AdHocStyles.buttonNext.getName() );
        nextButton.setToolTipText( messages.getMsg( "viewer.next" ) );
        nextButton.setRenderId( "btnPageNext" );

        lastButton.setStyleName( AdHocStyles.buttonLast.getName() );
        lastButton.setToolTipText( messages.getMsg( "viewer.last" ) );

        exportButton.setStyleName( AdHocStyles.buttonExport.getName() );
        exportButton.setRenderId( "btnExport" );
        exportButton.setToolTipText( messages.getMsg( "viewer.export" ) );

        snapshotButton.setStyleName( AdHocStyles.buttonSnapshot.getName() );
        snapshotButton.setToolTipText( messages.getMsg( "viewer.snapshot" ) );

        toolbarRow = new Row();
        toolbarRow.setStyleName( AdHocStyles.toolbarRow.getName() );

        addNavButton( exportButton, "export" );
        addNavButton( snapshotButton, "snapshot" );

        // 15px spacer, layout shared by all spacers of this row
        Label spacer = new Label();
        RowLayoutData rowLayoutData = new RowLayoutData();
        rowLayoutData.setWidth( new Extent( 15 ) );
        rowLayoutData.setAlignment( new Alignment( Alignment.RIGHT, Alignment.CENTER ) );
        spacer.setLayoutData( rowLayoutData );
        toolbarRow.add( spacer );

        toolbarRow.add( formatField );

        Configuration config = ConfigurationManager.getInstance().getCurrent();
        // Falls back to index 1 (JPEG) when the configured value is not an integer, reporting it
        // only in paranoid mode. For example, "2" selects PNG and "abc" selects JPEG.
        int index = 1;

        String strIndex = config.get( ConfigKey.ADHOC_RENDERING_FORMAT.getKey(),
            ConfigKey.ADHOC_RENDERING_FORMAT.getDefault() );
        try
        {
            index = Integer.parseInt( strIndex );
        }
        catch( NumberFormatException e )
        {
            if( BaseUtils.isParanoid() )
            {
                BaseUtils.paranoid( "Invalid config value for adhoc.rendering.format: " + strIndex );
            }
        }

        formatField.setSelectedIndex( index );
        // Format changes reach the owner as the "changeFmt" command through actionPerformed.
        formatField.addActionListener( this );
        formatField.setActionCommand( "changeFmt" );
        formatField.setToolTipText( messages.getMsg( "viewer.format" ) );

        spacer = new Label();
        spacer.setLayoutData( rowLayoutData );
        toolbarRow.add( spacer );

        addNavButton( firstButton, "pageFirst" );
        addNavButton( prevButton, "pagePrev" );
        // page count column with fixed width and centered label
        RowLayoutData pageCountColumnLayout = new RowLayoutData();
        pageCountColumnLayout.setWidth( new Extent( 80 ) );
        pageCountColumn = new Column();
        pageCountColumn.setLayoutData( pageCountColumnLayout );

        ColumnLayoutData columnLayout = new ColumnLayoutData();
        columnLayout.setAlignment( new Alignment( Alignment.CENTER, Alignment.CENTER ) );

        pageCountLabel.setLayoutData( columnLayout );

        pageCountColumn.add( pageCountLabel );
        pageCountColumn.setStyleName( AdHocStyles.columPageCount.getName() );
        toolbarRow.add( pageCountColumn );
        addNavButton( nextButton, "pageNext" );
        addNavButton( lastButton, "pageLast" );
        // The row is attached before the last spacer and the warning button are appended; they
        // still show because they go into the same row object.
        navPanel.add( toolbarRow );
        add( navPanel );
        spacer = new Label();
        spacer.setLayoutData( rowLayoutData );
        toolbarRow.add( spacer );

        // Stays hidden until setWarning receives a non-null warning.
        warningButton = new Button( "", warningImage );
        warningButton.setVisible( false );
        warningButton.setStyleName( AdHocStyles.buttonWarning.getName() );
        // Handled here rather than forwarded: opens the page the stored warning refers to, and
        // ignores clicks when no warning is stored.
        warningButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                Object pageIndexOfWarning = warningButton.getProperty( "propertyWarning" );
                if( pageIndexOfWarning != null )
                {
                    panel.showPage( ( (PageChecker.WARNING)pageIndexOfWarning ).getRefPage(), true );
                }
            }
        } );
        toolbarRow.add( warningButton );
    }

    /**
     * Add a button to the toolbar row with the given action command
     * @param navButton the button
     * @param actionCommand the action command of the button
     */
    public void addNavButton( Button navButton, String actionCommand )
    {
        // The listener is this toolbar, so clicks arrive at actionPerformed and are forwarded from
        // there.
        navButton.setActionCommand( actionCommand );
        navButton.addActionListener( this );
        toolbarRow.add( navButton );
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        if( actionListener != null )
        {
            actionListener.actionPerformed( e );
        }
    }

    /**
     * @param actionListener the actionListener to set
     */
    public void setActionListener( ActionListener actionListener )
    {
        this.actionListener = actionListener;
    }

    /**
     * Update page count, enable/disable buttons
     * @param pageNum
     * @param pageCount
     * @param ready Whether or not page has been enumerated
     */
    public void updatePageState( int pageNum, int pageCount, boolean ready )
    {
        if( ready )
        {
            // For page 3 of 10 this shows "3 / 10". A count of 0 shows "3 / ?" because the total
            // is not known, and not ready shows only "/".
            pageCountLabel.setText( pageNum + " / " + ( pageCount > 0 ? Integer.toString( pageCount ) : "?" ) );
        }
        else
        {
            pageCountLabel.setText( "/" );
        }
        // A negative count means execution is required: paging, export, snapshot and format stay
        // disabled and the counter is greyed.
        boolean isExecteRequired = pageCount < 0;

        // Page 1 of 10 disables first/previous and enables next/last, and page 10 of 10 does the
        // reverse. A count of 1 disables all four. Page 3 with count 0 enables previous and next,
        // but last stays off since the end is unknown.
        boolean prevEnabled = pageNum != 1 && pageCount >= 0 && pageCount != 1 && ready;

        boolean nextEnabled = pageNum != pageCount && pageCount >= 0 && pageCount != 1 && ready;

        firstButton.setEnabled( prevEnabled );
        prevButton.setEnabled( prevEnabled );
        nextButton.setEnabled( nextEnabled );
        lastButton.setEnabled( nextEnabled && pageCount > 0 );

        // Export and snapshot need a known positive count and a page number above zero.
        exportButton.setEnabled( !isExecteRequired && pageNum > 0 && pageCount > 0 );
        snapshotButton.setEnabled( !isExecteRequired && pageNum > 0 && pageCount > 0 );

        formatField.setEnabled( !isExecteRequired && pageCount > 0 );
        pageCountLabel.setEnabled( !isExecteRequired );

        // The counter uses the inactive style unless the state is ready and no execution is
        // required.
        pageCountColumn.setStyleName( !isExecteRequired && ready ? AdHocStyles.columPageCount.getName()
            : AdHocStyles.columPageCountInactive.getName() );

    }

    /**
     * @return Selected format key ("pdf", "jpg" or "png")
     */
    public String getSelectedFormat()
    {
        // The cast holds because formatField is built only with LabeledKey items.
        LabeledKey key = (LabeledKey)formatField.getSelectedItem();
        return key.getKey();
    }

    /**
     * Set warning or hide all
     * @param warning
     */
    public void setWarning( PageChecker.WARNING warning )
    {
        if( warning == null )
        {
            warningButton.setVisible( false );
        }
        else
        {
            warningButton.setVisible( true );
            // Text and tooltip are looked up with the warning's toString as key, the tooltip with
            // ".tooltip" appended.
            warningButton.setText( messages.getMsg( warning.toString() ) );
            warningButton.setToolTipText( messages.getMsg( warning.toString() + ".tooltip" ) );
            warningButton.setProperty( "propertyWarning", warning );
        }
    }
}

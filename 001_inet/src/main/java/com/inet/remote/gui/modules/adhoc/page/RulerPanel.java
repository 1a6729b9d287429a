package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.FormattedFieldVO;
import com.inet.adhoc.base.model.LayoutVO;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.template.LayoutHelper;
import com.inet.report.BaseUtils;

import echopointng.ContainerEx;
import echopointng.DirectHtml;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.FillImage;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Style;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.SplitPaneLayoutData;
import nextapp.echo2.webcontainer.ContainerContext;
import nextapp.echo2.webrender.ClientProperties;

/**
 * A panel with several splitters to resize the columns of a table. The splitters always
 * consume the whole space of the panel, so if one splitter is moved, the neighborings
 * splitters are updated accordingly. In this way, the columns are adjusted in size and
 * the entire table width is constant.
 */
public class RulerPanel extends ContentPane {

    private LayoutVO layout;

    /**
     * One split per column boundary, so this holds one fewer entry than columnWidths when there
     * are at least two columns; split i sits between columns i and i+1.
     */
    private List<SplitPane> columnSplits = new ArrayList<SplitPane>();

    /**
     * Contains the display names of all columns in the same order than the columnSplits.
     */
    private List<String> columnNames = new ArrayList<String>();

    /**
     * Contains the width of all columns in the same order than the columnSplits.
     */
    private List<Integer> columnWidths = new ArrayList<Integer>();

    /**
     * Page width minus both margins, in twips; all entries of columnWidths are meant to add up to
     * this value.
     */
    private int usableWidth = 0;

    private ContainerEx centerPane;

    private ContentPane labelsPane = new ContentPane();

    private SplitPane leftMarkerSplit, rightMarkerSplit;

    private SplitPane ie6Split;

    private Set<RulerListener> listeners = new HashSet<RulerListener>();

    /**
     * Guards against a listener that changes the ruler from inside onRulerChanged and so re-enters
     * notifyListeners.
     */
    private boolean notifying = false;

    private Button verifyButton;

    /**
     * Pixel width of the marker image read in the constructor; stays 0 if the image cannot be
     * loaded, which then keeps hasMarkerImage false.
     */
    private int markerImageWidth = 0;

    private int separatorWidth;

    private boolean hasMarkerImage;

    /**
     * Minimum label width in pixels, reduced by how far the marker image is wider than the gap.
     */
    private int minColumnWidth;

    /**
     * Starts true so the background is only restyled once the fitting state actually flips.
     */
    private boolean lastFitting = true;

    /**
     * Create a new RulerPanel.
     *
     * @param msg the localized messages for translations
     */
    public RulerPanel( Msg msg ) {
        ContainerEx outer = new ContainerEx();
        outer.setScrollBarPolicy( 1 );
        outer.add( createRulerLabels() );
        SplitPane spMillimeterLabel = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent( 10 ) );
        ContentPane pane = new ContentPane();
        pane.setStyleName( isInchUnits() ? AdHocStyles.paneRulerInch.getName() : AdHocStyles.paneRulerMM.getName() );
        spMillimeterLabel.add( pane );
        spMillimeterLabel.add( outer );
        rightMarkerSplit = new SplitPane( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
        ContentPane styledAreaRight = new ContentPane();
        styledAreaRight.setStyleName( AdHocStyles.rulerMarkerBackground.getName() );
        rightMarkerSplit.add( styledAreaRight );
        rightMarkerSplit.add( labelsPane );
        leftMarkerSplit = new SplitPane( SplitPane.ORIENTATION_HORIZONTAL_RIGHT_LEFT );
        ContentPane styledAreaLeft = new ContentPane();
        styledAreaLeft.setStyleName( AdHocStyles.rulerMarkerBackground.getName() );
        leftMarkerSplit.add( styledAreaLeft );
        leftMarkerSplit.add( rightMarkerSplit );
        SplitPane spMarker = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP );
        spMarker.setSeparatorPosition( new Extent( 15 ) );
        spMarker.add( leftMarkerSplit );
        spMarker.add( spMillimeterLabel );
        // add button to verify and adjust the column widths
        verifyButton = new Button();
        verifyButton.setStyleName( AdHocStyles.buttonVerify.getName() );
        verifyButton.setToolTipText( msg.getMsg( "Ruler.verify" ) );
        verifyButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // A true result means the dragged splits overflowed and the widths were already
                // scaled, so the splits are redrawn from the corrected widths.
                if( readWidthsFromSplits() ) {
                    scaleWidths();
                    refreshSplits();
                    notifyListeners();
                }
                // Runs even when nothing was rescaled, because a plain drag can still change
                // whether the columns fit.
                notifyListeners(); // fitting state may have changed
            }
        } );
        ContentPane spSaveButton = new ContentPane();
        spSaveButton.add( verifyButton );
        spSaveButton.setInsets( new Insets( 3 ) );
        SplitPane spButton = new SplitPane( SplitPane.ORIENTATION_HORIZONTAL_RIGHT_LEFT );
        spButton.setSeparatorPosition( new Extent( 40 ) );
        spButton.add( spSaveButton );
        spButton.add( spMarker );
        SplitPane spUnits = new SplitPane( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
        spUnits.setSeparatorPosition( new Extent( 37 ) );
        spUnits.setSeparatorWidth( new Extent( 3 ) );
        spUnits.setStyleName( AdHocStyles.splitDefault.getName() );
        Label unitLabel = new Label( isInchUnits() ? "inch" : "mm" );
        SplitPaneLayoutData data = new SplitPaneLayoutData();
        data.setAlignment( new Alignment( Alignment.RIGHT, Alignment.TOP ) );
        unitLabel.setLayoutData( data );
        unitLabel.setStyleName( AdHocStyles.rulerUnits.getName() );
        spUnits.add( unitLabel );
        spUnits.add( spButton );
        ContentPane contentPane = new ContentPane();
        contentPane.add( spUnits );
        contentPane.setInsets( new Insets( 2 ) );
        // IE6 gets a horizontal split instead of the centered pane
        ClientProperties clientProperties = ( (ContainerContext)ApplicationInstance.getActive().getContextProperty(
                ContainerContext.CONTEXT_PROPERTY_NAME ) ).getClientProperties();
        String userAgent = clientProperties.getString( "navigatorUserAgent" );
        // Only the IE6 user agent gets the split layout; centerPane stays null there and
        // applyLayout relies on exactly one of centerPane and ie6Split being set.
        if( userAgent != null && userAgent.matches( ".*MSIE 6.*" ) ) {
            ie6Split = new SplitPane( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
            ie6Split.setSeparatorPosition( new Extent( 10 ) );
            ie6Split.add( contentPane );
            ie6Split.setRenderId( "rulerIE6Split" );
            add( ie6Split );
        } else {
            centerPane = LayoutHelper.createHorizontalCenteredPane( 1, 44 );
            centerPane.setRenderId( "rulerCenterFrame" );
            centerPane.add( contentPane );
            add( centerPane );
        }
        setRenderId( "rulerFrame" );
        Style rulerSplitStyle =
                ApplicationInstance.getActive().getStyleSheet().getStyle( SplitPane.class,
                        AdHocStyles.splitRulerMarkerImage.getName() );
        // Measures the marker image from the stylesheet so separators can be widened to it; any
        // failure leaves markerImageWidth at 0 and the image unused.
        if( rulerSplitStyle != null ) {
            Object image = rulerSplitStyle.getProperty( "separatorHorizontalImage" );
            if( ( image instanceof FillImage ) && ( ( (FillImage)image ).getImage() instanceof StaticImageReference ) ) {
                String resource = ( (StaticImageReference)( (FillImage)image ).getImage() ).getResource();
                if( resource != null ) {
                    InputStream is = null;
                    try {
                        is = Thread.currentThread().getContextClassLoader().getResourceAsStream( resource );
                        if( is != null ) {
                            BufferedImage bImage = ImageIO.read( is );
                            if( bImage != null ) {
                                markerImageWidth = bImage.getWidth();
                            }
                        }
                    } catch( IOException e ) {
                        if( BaseUtils.isInfo() ) {
                            BaseUtils.info( "Missing AdHoc ruler marker image. The marker image will be disabled." );
                        }
                    } finally {
                        if( is != null ) {
                            try {
                                is.close();
                            } catch( IOException e ) {
                                // ignore, the error is not recoverable anyway
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the current LayoutVO. This method can be called to get the latest value.
     *
     * @return a layout. This may be null, if the layout was not set using
     *         {@link #applyLayout(LayoutVO, List)}
     */
    public LayoutVO getLayoutVO() {
        if( layout == null ) {
            return null;
        }
        // Splits may have been dragged without pressing the verify button, so the widths are read
        // back before they are stored in the layout.
        if( readWidthsFromSplits() ) { // in case widths or margins have been changed temporarily
            scaleWidths();
            refreshSplits();
            notifyListeners(); // fitting state may have changed
        }
        layout.setMarkerAsWidth( columnWidths );
        return layout;
    }

    /**
     * Adapt all display settings to the new layout. The column widths are taken from the layout.
     * 
     * @param layout the new layout
     * @param columns the fields of the result, which belongs to the layout. It is assumed,
     *            that this list contains no display discrepancies, so the name of the columns must
     *            not be normalized
     */
    public void applyLayout( LayoutVO layout, List<FormattedFieldVO> columns ) {
        // Works on a copy, so later width changes do not touch the caller's layout until
        // getLayoutVO is called.
        this.layout = layout == null ? new LayoutVO() : layout.copy();
        this.usableWidth = this.layout.getPageWidth() - this.layout.getLeftMargin() - this.layout.getRightMargin();
        // Layout values are twips and 15 twips make one pixel; a page width of 12240 twips gives
        // 816 + 4 = 820 pixels.
        int dialogWidth = ( this.layout.getPageWidth() / 15 ) + 4;
        if( centerPane != null ) {
            // A negative left outset of half the width plus 48 pixels pulls the pane back to
            // center it; the other 40 of the extra 80 pixels go to the right.
            centerPane.setOutsets( new Insets( dialogWidth / -2 - 8 - 40, 3, 0, 0 ) );
            centerPane.setWidth( new Extent( dialogWidth + 80 ) );
            centerPane.setBorder( new Border( new Extent( 1 ), Color.LIGHTGRAY, 2 ) );
        } else {
            ie6Split.setSeparatorPosition( new Extent( dialogWidth + 80 ) );
        }
        rightMarkerSplit.setSeparatorPosition( new Extent( ( this.layout.getLeftMargin() + this.layout.getLeftGap() ) / 15 ) );
        leftMarkerSplit.setSeparatorPosition( new Extent( ( this.layout.getRightMargin() + this.layout.getLeftGap() ) / 15 ) );
        // create new list of column names and column widths
        columnNames.clear();
        for( FormattedFieldVO column : columns ) {
            columnNames.add( column.getField().getDisplayName( true ) );
        }
        if( columnNames.size() > 0 ) {
            // This list replaces the old one, so later edits to columnWidths go into the list the
            // layout handed out.
            columnWidths = this.layout.getMarkerWidth();
        } else {
            columnWidths.clear();
        }
        // Adding 7 before dividing by 15 rounds to the nearest pixel; the gap is never narrower
        // than 1 pixel.
        int newGapInPixel = Math.max( 1, ( this.layout.getLeftGap() + this.layout.getRightGap() + 7 ) / 15 );
        minColumnWidth = ( this.layout.getMinWidth() + 7 ) / 15;
        // maybe show an image on the right edge of the column (marker header)
        boolean oldHasImage = hasMarkerImage;
        // A marker image wider than the gap widens the separator to the image, and the columns
        // lose the extra pixels from their minimum width.
        if( newGapInPixel < markerImageWidth ) {
            hasMarkerImage = true;
            separatorWidth = markerImageWidth;
            minColumnWidth -= ( markerImageWidth - newGapInPixel );
        } else {
            hasMarkerImage = false;
            separatorWidth = newGapInPixel;
        }
        // restyle the existing splits only if the marker image state changed
        if( oldHasImage != hasMarkerImage ) {
            updateSeparatorStyles();
        }
        refreshSplits();
        refreshLabels();
    }

    private void updateSeparatorStyles() {
        for( SplitPane spMarker : columnSplits ) {
            if( hasMarkerImage ) {
                spMarker.setStyleName( AdHocStyles.splitRulerMarkerImage.getName() );
            } else {
                spMarker.setStyleName( AdHocStyles.splitRulerMarkerNoImage.getName() );
            }
            spMarker.setSeparatorWidth( new Extent( separatorWidth ) );
        }
    }

    /**
     * Create a text-area with numbers and units to interpret the ruler correctly.
     * 
     * @return the component displaying numbers
     */
    private Component createRulerLabels() {
        boolean inchUnits = isInchUnits();
        int numberWidth = inchUnits ? 30 : 60;
        int step = inchUnits ? 1 : 50;
        // Space between two numbers; 189 pixels per 50 mm and 96 pixels per inch match the ruler
        // background at 96 pixels per inch.
        int badge = ( inchUnits ? 96 : 189 ) - numberWidth;

        StringBuilder xml = new StringBuilder();

        Style unitStyle = ApplicationInstance.getActive().getStyle( AdHocStyles.rulerUnits.getPrimaryClass(),
                AdHocStyles.rulerUnits.getName() );
        Color color = null;
        if( unitStyle != null ) {
            Object styleColor = unitStyle.getProperty( "foreground" );
            if( styleColor instanceof Color ) {
                color = (Color)styleColor;
            }
        }

        xml.append( "<div style=\"height:14px; overflow:hidden;" );
        if( color != null ) {
            xml.append( "color: rgb(" ).append( color.getRed() ).append( "," );
            xml.append( color.getGreen() ).append( "," );
            xml.append( color.getBlue() ).append( ")" );
        }
        xml.append( "\">" );
        xml.append( "<div style=\"float:left; width:" + ( numberWidth / 2 ) + "px;" + " font-size: 12px;\">0</div>" );

        // Draws 29 numbers after the 0, that is up to 29 inches or 1450 mm.
        for( int i = step; i < step * 30; i = i + step ) {
            xml.append( "<div style=\"float:left; width:" + badge + "px;\">&nbsp;</div>" );
            xml.append( "<div style=\"float:left; width:" + numberWidth + "px;" + " text-align: center; font-size: 12px;\">" );
            xml.append( i );
            xml.append( "</div>" );
        }
        xml.append( "</div>" );

        return new DirectHtml( xml.toString() );
    }

    /**
     * @return true, if inch units are used for the current locale, false if millimeter
     *         units are used.
     */
    private boolean isInchUnits() {
        Locale locale = ApplicationInstance.getActive().getLocale();
        if( locale == null ) {
            locale = Locale.getDefault();
        }
        if( "ca".equalsIgnoreCase( locale.getCountry() ) ||
            "us".equalsIgnoreCase( locale.getCountry() ) ) {
            return true;
        }
        return false;
    }

    /**
     * Add a column to the table. The column is added at the end of the table and the
     * ruler is updated to show the new column.
     * 
     * @param name the name of the column to add
     * @return always true
     */
    public boolean addColumn( String name ) {
        if( layout == null ) {
            return true;
        }
        int numberOfColumns = columnWidths.size();
        columnNames.add( name );
        // With no columns yet, the new column gets the whole usable width instead of dividing by
        // zero.
        if( numberOfColumns == 0 ) {
            numberOfColumns = 1;
        }
        // The return value is ignored because scaleWidths follows anyway.
        readWidthsFromSplits(); // if splits were moved temporarily
        columnWidths.add( usableWidth / numberOfColumns );
        scaleWidths();
        refreshSplits();
        refreshLabels();
        notifyListeners();
        return true;
    }

    /**
     * Adjust the column widths to fit to the width of the table.
     */
    private void scaleWidths() {
        if( columnWidths.size() == 0 ) {
            return;
        }
        columnWidths = layout.scaleWidth( columnWidths, layout.getMinWidth(), usableWidth );
    }

    /**
     * Add a new splitpane. The labels on each side show the names of the last two
     * columns.
     */
    private void addColumnSplit() {
        SplitPane splitPane = new PreventSelectionSplitPane();
        splitPane.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
        // Requires at least two names; refreshSplits only calls this while there are more widths
        // than splits plus one.
        splitPane.add( createColumnLabel( columnNames.get( columnNames.size() - 2 ) ) );
        splitPane.add( createColumnLabel( columnNames.get( columnNames.size() - 1 ) ) );
        splitPane.setSeparatorWidth( new Extent( separatorWidth ) );
        if( hasMarkerImage ) {
            splitPane.setStyleName( AdHocStyles.splitRulerMarkerImage.getName() );
        } else {
            splitPane.setStyleName( AdHocStyles.splitRulerMarkerNoImage.getName() );
        }
        splitPane.setResizable( true );
        if( columnSplits.size() == 0 ) {
            // keep only one label in the top part
            labelsPane.removeAll();
            labelsPane.add( splitPane );
        } else {
            // Splits nest: each new split takes the place of the right label of the previous
            // split, so the last split always holds the last two columns.
            SplitPane lastSplit = this.columnSplits.get( this.columnSplits.size() - 1 );
            // replace the second label of the last split with the new split
            lastSplit.remove( 1 );
            lastSplit.add( splitPane );
        }
        this.columnSplits.add( splitPane );
    }

    /**
     * Create a label to display on a column. This panel is resized automatically if the
     * column is resized by changing the surrounding splitpanes.
     * 
     * @param text the text to display (text is expected to contain no markup)
     * @return the component containing the text
     */
    private Component createColumnLabel( String text ) {
        StringBuilder xml = new StringBuilder();
        xml.append( "<div style=\"height: 100%; text-align:center; overflow: hidden;\">" );
        xml.append( "<span style=\"font-size: 9px;\">" ).append( text ).append( "</span>" );
        xml.append( "</div>" );
        DirectHtml label = new DirectHtml( xml.toString() );
        SplitPaneLayoutData layoutData = new SplitPaneLayoutData();
        layoutData.setMinimumSize( new Extent( minColumnWidth ) );
        label.setLayoutData( layoutData );
        label.setProperty( "propColName", text );
        return label;
    }

    /**
     * Remove the last splitpane to adjust the table size.
     */
    private void removeLastSplit() {
        // With no columns left, the single label in the labels pane is also removed.
        if( columnWidths.size() == 0 ) {
            labelsPane.removeAll();
        }
        // no splits on single label panes
        if( columnSplits.size() == 0 ) {
            return;
        }
        // remove the split and the second label in the parent of the split
        int lastSeparatorIndex = columnSplits.size() - 1;
        SplitPane lastSplit = columnSplits.get( lastSeparatorIndex );
        // Removing the split from its parent also drops its two labels; the parent's right side is
        // filled again by refreshLabels.
        lastSplit.getParent().remove( lastSplit );
        columnSplits.remove( lastSeparatorIndex );
    }

    /**
     * Adapt the number and positions of the splitpanes to the current widths as defined
     * by {@link #columnWidths}. The method always assumes, that the columnWidths are
     * correct, even if they do not correspond to the current state of the splitpanes.
     */
    private void refreshSplits() {
        // adjust number of splitters
        while( columnSplits.size() + 1 > columnWidths.size() && columnWidths.size() != 0 ) {
            removeLastSplit();
        }
        if( columnWidths.size() == 0 ) {
            columnSplits.clear();
            labelsPane.removeAll();
        }
        // A single column has no split and shows one plain label.
        if( columnWidths.size() == 1 && labelsPane.getComponentCount() == 0 ) {
            labelsPane.add( createColumnLabel( columnNames.get( 0 ) ) );
        }
        while( columnSplits.size() + 1 < columnWidths.size() ) {
            addColumnSplit();
        }
        if( columnWidths.size() < 2 ) {
            return;
        }
        for( int i = 0; i < columnWidths.size() - 1; i++ ) {
            int columnWidth = columnWidths.get( i );
            SplitPane separator = this.columnSplits.get( i );
            // Twips are rounded to pixels; the separator takes its own width from the column, so
            // each column spans its width including the separator.
            int separatorPosition = (int)Math.round( columnWidth / 15.0 );
            // The first separator with a marker image is offset by half its width plus the left
            // gap; readWidthsFromSplits adds the same amount back.
            if( hasMarkerImage && i == 0 ) {
                separatorPosition -= separatorWidth / 2 + ( layout.getLeftGap() + 7 ) / 15;
            } else {
                separatorPosition -= separatorWidth;
            }
            // Negative positions from very narrow columns are clamped to 0.
            separator.setSeparatorPosition( new Extent( separatorPosition > 0 ? separatorPosition : 0 ) );
        }
        for( SplitPane spSplit : columnSplits ) {
            SplitPaneLayoutData splitPaneLayoutData = new SplitPaneLayoutData();
            int minSize = layout.getMinWidth() / 15;
            splitPaneLayoutData.setMinimumSize( new Extent( minSize ) );
            spSplit.setLayoutData( splitPaneLayoutData );
        }
    }

    /**
     * Update the column names according to {@link #columnNames}. The columns are matched
     * to the labels by their index.
     */
    private void refreshLabels() {
        if( columnNames.size() == 0 ) {
            labelsPane.removeAll();
            return;
        } else if( columnNames.size() == 1 ) {
            labelsPane.removeAll();
            labelsPane.add( createColumnLabel( columnNames.get( 0 ) ) );
            return;
        }
        for( int i = 0; i < columnSplits.size(); i++ ) {
            SplitPane spSplit = columnSplits.get( i );
            String columnName = columnNames.get( i );
            if( spSplit.getComponentCount() > 0 && spSplit.getComponent( 0 ) != null ) {
                // Reference comparison against the stored name; a different String instance forces
                // a new label even when the text is equal.
                if( columnName != spSplit.getComponent( 0 ).getProperty( "propColName" ) ) {
                    spSplit.remove( 0 );
                    spSplit.add( createColumnLabel( columnName ), 0 );
                }
            } else {
                spSplit.add( createColumnLabel( columnName ) );
            }
            // Only the last split carries a second label, holding the last column name.
            if( i == columnSplits.size() - 1 ) {
                columnName = columnNames.get( i + 1 );
                if( spSplit.getComponentCount() > 1 && spSplit.getComponent( 1 ) != null ) {
                    if( columnName != spSplit.getComponent( 1 ).getProperty( "propColName" ) ) {
                        spSplit.remove( 1 );
                        spSplit.add( createColumnLabel( columnName ) );
                    }
                } else {
                    spSplit.add( createColumnLabel( columnName ) );
                }
            }
        }
    }

    /**
     * Read the current setting of this panel into {@link #columnWidths}.
     * 
     * @return true, if the {@link #columnWidths} are too high and must be adjusted
     */
    private boolean readWidthsFromSplits() {
        // With fewer than two columns no split exists, so the current widths are kept as they are.
        if( columnSplits.size() == 0 ) {
            return false;
        }
        // read all widths from the splits
        columnWidths.clear();
        int totalColumnTwips = 0;
        int totalWidth = usableWidth;
        for( int i = 0; i < columnSplits.size(); i++ ) {
            int twips;
            int position = columnSplits.get( i ).getSeparatorPosition().getValue();
            if( hasMarkerImage && i == 0 ) {
                // Inverse of the position math in refreshSplits: pixels back to twips including
                // the separator, e.g. position 100 with separator 4 gives 1560 twips.
                twips = ( position + ( separatorWidth / 2 + ( layout.getLeftGap() + 7 ) / 15 ) ) * 15;
            } else {
                twips = ( position + separatorWidth ) * 15;
            }
            totalColumnTwips += twips;
            columnWidths.add( new Integer( twips ) );
        }
        // The last column has no split of its own and gets what is left of usableWidth; a negative
        // result means the dragged columns overflow.
        int lastWidth = totalWidth - totalColumnTwips; // the last column takes the remaining width
        columnWidths.add( new Integer( lastWidth ) );
        if( lastWidth < 0 ) {
            // the columns are wider than the usableWidth, so scale them down
            scaleWidths();
            return true;
        }
        return false;
    }

    /**
     * Swap two columns, so that the column with index1, get the new index2 and so on.
     * 
     * @param index1 the position of the first column to swap
     * @param index2 the position of the second column to swap
     */
    public void swapColumns( int index1, int index2 ) {
        // Only the upper bound is checked; a negative index is not caught here.
        if( index1 >= columnWidths.size() || index2 >= columnWidths.size() ) {
            return;
        }
        readWidthsFromSplits();
        Integer oldWidth = columnWidths.get( index1 );
        columnWidths.set( index1, columnWidths.get( index2 ) );
        columnWidths.set( index2, oldWidth );
        // swap also the list of members
        String oldColumn = columnNames.get( index1 );
        columnNames.set( index1, columnNames.get( index2 ) );
        columnNames.set( index2, oldColumn );
        scaleWidths();
        refreshSplits();
        refreshLabels();
        notifyListeners();
    }

    /**
     * Remove a columns.
     * 
     * @param index the index of the column to remove
     */
    public void removeColumn( int index ) {
        if( layout == null ) {
            return;
        }
        if( columnWidths.size() <= index ) {
            return;
        }
        readWidthsFromSplits();
        columnWidths.remove( index );
        columnNames.remove( index );
        scaleWidths();
        refreshSplits();
        refreshLabels();
        notifyListeners();
    }

    /**
     * Add a listener to this ruler panel.
     *
     * @param listener - the listener to add
     */
    public void addListener( RulerListener listener ) {
        this.listeners.add( listener );
    }

    /**
     * Do the current column widths fit to the width of the page.
     * 
     * @return true, if the table settings fits to the required with, false if the table
     *         width is higher than the page width.
     */
    public boolean isFitting() {
        // Ask, if the total columns widths fit to the usableWidth of the table.
        boolean fitting = true;
        if( columnWidths.size() > 1 ) {
            int width = 0;
            for( int columnWidth : columnWidths ) {
                width += columnWidth;
                // Allows one pixel (15 twips) of rounding from the twip and pixel conversion;
                // fewer than two columns always count as fitting.
                if( width > usableWidth + 15 ) { // at least a tolerance of 1 pixel
                    fitting = false;
                    break;
                }
            }
        }
        return fitting;
    }

    private void notifyListeners() {
        // The background is updated even during re-entry, so it always reflects the latest widths.
        updateBackground();
        if( notifying ) { // prevent infinite recursion
            return;
        }
        notifying = true;
        for( RulerListener listener : listeners ) {
            listener.onRulerChanged();
        }
        notifying = false;
    }

    /**
     * Update the background of the top panel, that displays the split ruler colors
     */
    private void updateBackground() {
        boolean fitting = isFitting();
        // Restyles only on a change, so an unchanged state causes no extra component update.
        if( fitting != lastFitting ) {
            String style = fitting ? AdHocStyles.wizardBackground.getName() : AdHocStyles.errorBackground.getName();
            labelsPane.setStyleName( style );
        }
        lastFitting = fitting;
    }

    /**
     * An object which listens to changes of the layout in this ruler.
     */
    public static interface RulerListener {

        /**
         * Called if the columns or its widths have been changed.
         */
        void onRulerChanged();

    }

}

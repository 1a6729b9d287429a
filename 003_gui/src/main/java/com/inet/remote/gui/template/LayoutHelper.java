package com.inet.remote.gui.template;

import com.inet.remote.gui.style.AdHocStyles;

import echopointng.ContainerEx;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.layout.GridLayoutData;

/**
 * Layout Helper
 *
 */
public class LayoutHelper
{

    /**
     * creates a pane which is centered horizontally
     *
     * @param width
     * @param hight
     * @return container
     */
    public static ContainerEx createHorizontalCenteredPane( int width, int hight )
    {
        ContainerEx content = new ContainerEx();
        content.setPosition( 2 );
        // A negative left outset of half the width together with left 50% centers the box; for
        // width 400 the outset is -200.
        content.setOutsets( new Insets( width / 2 * -1, 0, 0, 0 ) );
        content.setWidth( new Extent( width ) );
        content.setHeight( new Extent( hight ) );
        content.setLeft( new Extent( 50, Extent.PERCENT ) );
        return content;
    }

    /**
     * Creates a header row where the heading label is on the left and the controls right.
     * The grid is stretched to the size of the parent.
     *
     * @param title
     *            the label value
     * @param controls
     *            the buttons shown right of the label
     * @return the created header row
     */
    public static Grid createHeaderRow( String title, Button... controls )
    {
        Label label = new Label( title );
        label.setStyleName( AdHocStyles.tableWrapperHeader.getName() );
        Grid tableHeader = null;
        if( controls != null && controls.length > 0 )
        {
            // One extra column holds the title label so the title and every button share a single
            // row.
            tableHeader = new Grid( controls.length + 1 );
            tableHeader.add( label ); // append label on the left panel
            for( Button button : controls )
            {
                tableHeader.add( button );
            }

            // The label column claims nearly the full width, pushing the buttons to the right edge
            // at their natural size.
            tableHeader.setColumnWidth( 0, new Extent( 99, Extent.PERCENT ) );
        }
        else
        {
            tableHeader = new Grid( 1 );
            tableHeader.add( label );
        }
        GridLayoutData layoutData = new GridLayoutData();
        // Bottom alignment keeps the title on the same baseline as the buttons when the row is
        // taller than the text.
        layoutData.setAlignment( new Alignment( Alignment.LEFT, Alignment.BOTTOM ) );
        label.setLayoutData( layoutData );
        // make sure that the row element is always fully dense.
        tableHeader.setWidth( new Extent( 99, Extent.PERCENT ) );
        tableHeader.setHeight( new Extent( 99, Extent.PERCENT ) );
        return tableHeader;
    }

}

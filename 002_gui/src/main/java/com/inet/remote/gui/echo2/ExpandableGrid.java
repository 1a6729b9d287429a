package com.inet.remote.gui.echo2;

import com.inet.annotations.InternalApi;
import com.inet.remote.gui.StaticImageReference;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;

/**
 * A Grid-Component with an collapse/expand feature. Similar to an accordion.
 */
@InternalApi
public class ExpandableGrid extends Grid {

    private Grid subGrid;

    private Button expandButton;

    /**
     * Base name; "Open" or "Closed" is appended for the current state.
     */
    private String expanderStyleName = "repositorybrowser.expandableButton";

    private GridLayoutData layoutData;

    private Button spacerButton;

    /**
     * Creates the ui
     * 
     * @param title -title
     * @param subGrid -subcomponents
     * @param open -open state
     */
    public ExpandableGrid( String title, Grid subGrid, boolean open ) {
        this( title, subGrid, open, false );
    }

    /**
     * Creates the ui
     * 
     * @param title -title
     * @param subGrid -subcomponents
     * @param open -open state
     * @param alignButton create shifted button
     */
    public ExpandableGrid( String title, Grid subGrid, boolean open, boolean alignButton ) {
        super( 2 );

        setWidth( new Extent( 99, Extent.PERCENT ) );
        // With alignButton the button column takes 10% and the spacer 90%; otherwise the button
        // fills the row.
        setColumnWidth( 0, alignButton ? new Extent( 10, Extent.PERCENT ) : new Extent( 100, Extent.PERCENT ) );
        setColumnWidth( 1, alignButton ? new Extent( 90, Extent.PERCENT ) : new Extent( 0, Extent.PERCENT ) );

        this.subGrid = subGrid;
        layoutData = new GridLayoutData();
        // Span 2 lets a single component fill both columns of the grid.
        layoutData.setColumnSpan( 2 );
        expandButton = new Button( title );
        expandButton.setStyleName( "repositorybrowser.expandableButtonOpen" );
        ActionListener clickListener = new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Toggle state comes from the sub grid's visibility, so the sub grid must not be
                // null.
                setOpen( !ExpandableGrid.this.subGrid.isVisible() );
            }
        };
        expandButton.addActionListener( clickListener );
        add( expandButton );

        if( !alignButton ) {
            // Use the Layoutdata to span the buttonRow over the Size of the Grid.
            expandButton.setLayoutData( layoutData );
        } else {
            // The spacer shares the click listener, so clicking it toggles the grid too.
            spacerButton = new Button( new StaticImageReference( "/com/inet/remote/gui/template/images/space.gif" ) );
            spacerButton.setHeight( new nextapp.echo2.app.Extent( 14, Extent.PX ) );
            spacerButton.addActionListener( clickListener );
            add( spacerButton );
        }

        if( subGrid != null ) {
            // The layout data makes the sub grid span both columns below the button row.
            subGrid.setLayoutData( layoutData );
        }

        // Called while this.subGrid already equals subGrid, so the component is removed and added
        // again.
        setSubGrid( subGrid );
        setOpen( open );

    }

    /**
     * Set the title of the {@link Button}
     * 
     * @param sTitle string as title for this headline.
     */
    public void setTitle( String sTitle ) {
        expandButton.setText( sTitle );
    }

    /**
     * Set the expander Iconstyle base
     * 
     * @param sName the style part
     */
    public void setExpanderStyleName( String sName ) {
        expanderStyleName = sName;
        // Requires a non-null sub grid, since the suffix comes from its visibility.
        expandButton.setStyleName( expanderStyleName + ( subGrid.isVisible() ? "Open" : "Closed" ) );
    }

    /**
     * Set the style of the second button
     * 
     * @param sName the style name
     */
    public void setDoubleButtonStyleName( String sName ) {
        if( spacerButton != null ) {
            spacerButton.setStyleName( sName );
        }
    }

    /**
     * Set the component to be contained within the <code>Grid</code>.
     *
     * @param subGrid the <code>Grid</code> child to render
     */
    public void setSubGrid( Grid subGrid ) {
        // Only one sub grid is a child at a time; the old one is removed first.
        if( this.subGrid != null ) {
            remove( this.subGrid );
        }
        this.subGrid = subGrid;

        // The new grid does not receive the spanning layout data here.
        add( this.subGrid );
    }

    /**
     * Open the Content-part of this Component
     * 
     * @param open true -> open the content-part
     */
    public void setOpen( boolean open ) {
        // The listener is notified before visibility changes, and on every call even when the
        // state is unchanged; it is not yet set during construction.
        if( expandableListener != null ) {
            if( open ) {
                expandableListener.expanded();
            } else {
                expandableListener.collapsed();
            }
        }
        subGrid.setVisible( open );
        expandButton.setStyleName( expanderStyleName + ( open ? "Open" : "Closed" ) );
    }

    /**
     * Is the Content open
     * 
     * @return true -> the content-part is open
     */
    public boolean isOpen() {
        // Open state is the sub grid's visibility; no separate flag is kept.
        return subGrid.isVisible();
    }

    private ExpandableListener expandableListener;

    /**
     * Set the listener to inform if a component was expanded/collapsed in this grid.
     * 
     * @param listener for the {@link ExpandableGrid} component
     */
    public void setExpandableListener( ExpandableListener listener ) {
        expandableListener = listener;
    }

    /**
     *  an listener to inform if a component was expanded/collapsed in this grid.
     */
    @InternalApi
    public static interface ExpandableListener {
        /**
         * Inform that this component was expanded.
         */
        void expanded();

        /**
         * Inform that this component was collapsed.
         */
        void collapsed();
    }
}

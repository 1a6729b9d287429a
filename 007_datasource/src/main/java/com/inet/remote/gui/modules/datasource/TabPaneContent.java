package com.inet.remote.gui.modules.datasource;

import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;

/**
 * Content pane of a tab with a name and an icon.
 */
public class TabPaneContent extends ContentPane
{

    /**
     * Fixed at construction; the class has no setters for the name or the icon.
     */
    private final ImageReference icon;

    private final String name;

    /**
     * Create a new tab pane content with the given name and icon.
     * 
     * @param name
     *            the name of the tab pane
     * @param icon
     *            the icon of the tab pane
     */
    public TabPaneContent( String name, ImageReference icon )
    {
        this.name = name;
        this.icon = icon;
        // The insets and style name are set here, so every tab content gets the same padding and
        // style.
        setInsets( new Insets( 5 ) );
        setStyleName( "tabpane" );
    }

    /**
     * @return the name of the tab
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the icon of the tab
     */
    public ImageReference getIcon()
    {
        return icon;
    }
}

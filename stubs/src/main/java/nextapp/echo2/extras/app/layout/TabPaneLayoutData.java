/*
 * Stand-in for the Echo2 Extras class layout.TabPaneLayoutData (the library is not served by
 * Maven Central). The stand-in TabPane shows no tab titles, so the title is not kept.
 */
package nextapp.echo2.extras.app.layout;

import nextapp.echo2.app.LayoutData;

/**
 * Layout data of a child of a TabPane.
 */
public class TabPaneLayoutData implements LayoutData {

    public void setTitle( String title ) {
    }
}

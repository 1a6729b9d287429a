/*
 * Stand-in for the Echo2 Extras class layout.TabPaneLayoutData (the library is not served by
 * Maven Central). It keeps the title that the TabPane shows on the tab.
 */
package nextapp.echo2.extras.app.layout;

import nextapp.echo2.app.LayoutData;

/**
 * Layout data of a child of a TabPane.
 */
public class TabPaneLayoutData implements LayoutData {

    private String title;

    public void setTitle( String title ) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

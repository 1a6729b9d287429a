/*
 * Stand-in for the Echo2 Extras class TabPane (the library is not served by Maven Central).
 * Here it is an Echo2 ContentPane that holds one child per tab and shows only the active one.
 */
package nextapp.echo2.extras.app;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;

/**
 * Tabs are the children, in order.
 */
public class TabPane extends ContentPane {

    private int activeTabIndex;

    @Override
    public boolean isValidChild( Component child ) {
        return true;
    }

    @Override
    public void add( Component child, int index ) {
        super.add( child, index );
        showActiveTab();
    }

    public int getActiveTabIndex() {
        return activeTabIndex;
    }

    public void setActiveTabIndex( int activeTabIndex ) {
        int old = this.activeTabIndex;
        this.activeTabIndex = activeTabIndex;
        showActiveTab();
        firePropertyChange( "activeTabIndex", Integer.valueOf( old ), Integer.valueOf( activeTabIndex ) );
    }

    private void showActiveTab() {
        for( int i = 0; i < getComponentCount(); i++ ) {
            getComponent( i ).setVisible( i == activeTabIndex );
        }
    }
}

/*
 * Stand-in for the Echo2 Extras class TabPane (the library is not served by Maven Central).
 * Here it is an Echo2 ContentPane that holds one child per tab and shows only the active one,
 * below a row of the tab titles that TabPanePeer renders; a click on a title selects its tab.
 */
package nextapp.echo2.extras.app;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;

/**
 * Tabs are the children, in order.
 */
public class TabPane extends ContentPane {

    /** Height in pixels of the row of tab titles. */
    public static final int HEADER_HEIGHT = 26;

    /** Input name of a tab selected in the browser. */
    public static final String ACTIVE_TAB_INDEX_CHANGED_PROPERTY = "activeTabIndex";

    private int activeTabIndex;

    public TabPane() {
        setInsets( new Insets( new Extent( 0 ), new Extent( HEADER_HEIGHT ), new Extent( 0 ), new Extent( 0 ) ) );
    }

    @Override
    public boolean isValidChild( Component child ) {
        return true;
    }

    @Override
    public void add( Component child, int index ) {
        super.add( child, index );
        showActiveTab();
    }

    @Override
    public void processInput( String inputName, Object inputValue ) {
        if( ACTIVE_TAB_INDEX_CHANGED_PROPERTY.equals( inputName ) ) {
            setActiveTabIndex( ( (Integer)inputValue ).intValue() );
        } else {
            super.processInput( inputName, inputValue );
        }
    }

    public int getActiveTabIndex() {
        return activeTabIndex;
    }

    public void setActiveTabIndex( int activeTabIndex ) {
        int old = this.activeTabIndex;
        this.activeTabIndex = activeTabIndex;
        showActiveTab();
        firePropertyChange( ACTIVE_TAB_INDEX_CHANGED_PROPERTY, Integer.valueOf( old ), Integer.valueOf( activeTabIndex ) );
    }

    private void showActiveTab() {
        for( int i = 0; i < getComponentCount(); i++ ) {
            getComponent( i ).setVisible( i == activeTabIndex );
        }
    }
}

/*
 * Stand-in for the Echo2 Extras rendering peer of TabPane (the library is not served by Maven
 * Central). Here it renders the TabPane as a ContentPane whose visible child is the active tab, and
 * puts a row of tab titles (from TabPaneLayoutData) above it; a click on a title sends the index
 * of the tab as an action, which makes it the active tab.
 */
package nextapp.echo2.extras.webcontainer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.extras.app.TabPane;
import nextapp.echo2.extras.app.layout.TabPaneLayoutData;
import nextapp.echo2.webcontainer.ActionProcessor;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.syncpeer.ContentPanePeer;

/**
 * Peer of {@link TabPane}, bound in META-INF/nextapp/echo2/SynchronizePeerBindings.properties.
 */
public class TabPanePeer extends ContentPanePeer implements ActionProcessor {

    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node parentNode, Component component ) {
        super.renderHtml( rc, update, parentNode, component );
        Element pane = (Element)parentNode.getLastChild();
        Document doc = pane.getOwnerDocument();
        String id = ContainerInstance.getElementId( component );
        Element header = doc.createElement( "div" );
        header.setAttribute( "style", "position:absolute;top:0px;left:0px;right:0px;height:" + TabPane.HEADER_HEIGHT + "px;white-space:nowrap;" );
        int active = ( (TabPane)component ).getActiveTabIndex();
        for( int i = 0; i < component.getComponentCount(); i++ ) {
            Object layout = component.getComponent( i ).getLayoutData();
            Element tab = doc.createElement( "span" );
            tab.setAttribute( "id", id + "_tab_" + i );
            tab.setAttribute( "style", "display:inline-block;cursor:pointer;padding:3px 10px;margin-right:2px;border:1px solid #a0a0b0;"
                            + ( i == active ? "font-weight:bold;background-color:#ffffff;" : "background-color:#e0e0e8;" ) );
            tab.setAttribute( "onclick", "EchoClientMessage.setActionValue('" + id + "','select','" + i + "');EchoServerTransaction.connect();" );
            tab.appendChild( doc.createTextNode( layout instanceof TabPaneLayoutData ? String.valueOf( ( (TabPaneLayoutData)layout ).getTitle() ) : String.valueOf( i + 1 ) ) );
            header.appendChild( tab );
        }
        pane.insertBefore( header, pane.getFirstChild() );
    }

    @Override
    public void processAction( ContainerInstance ci, Component component, Element actionElement ) {
        component.processInput( TabPane.ACTIVE_TAB_INDEX_CHANGED_PROPERTY, Integer.valueOf( actionElement.getAttribute( ActionProcessor.ACTION_VALUE ) ) );
    }
}

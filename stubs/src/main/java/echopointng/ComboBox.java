/*
 * Stand-in for the EchoPointNG class ComboBox (the library is not served by Maven Central).
 * Here it is an Echo2 TextField that keeps its text and the list of items to choose from.
 */
package echopointng;

import nextapp.echo2.app.TextField;
import nextapp.echo2.app.list.DefaultListModel;
import nextapp.echo2.app.list.ListModel;

/**
 * Text field with a list of suggested items.
 */
public class ComboBox extends TextField {

    private ListModel listModel;

    public ComboBox( Object[] items ) {
        listModel = new DefaultListModel( items );
    }

    public ListModel getListModel() {
        return listModel;
    }

    public void setListModel( ListModel listModel ) {
        ListModel old = this.listModel;
        this.listModel = listModel;
        firePropertyChange( "listModel", old, listModel );
    }
}

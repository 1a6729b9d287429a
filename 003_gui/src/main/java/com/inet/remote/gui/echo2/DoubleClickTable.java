package com.inet.remote.gui.echo2;

import java.util.EventListener;

import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.table.TableModel;

/**
 * A table that also reports double clicks on a row: a double click fires an action event with the
 * command "dblActionCommand" (see {@link DoubleClickTablePeer}). The row is selected by the clicks
 * before.
 */
public class DoubleClickTable extends Table {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the table.
     * @param model the table model
     */
    public DoubleClickTable( TableModel model ) {
        super( model );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processInput( String inputName, Object inputValue ) {
        // The base handling runs for every input first; only the double-click input additionally
        // fires an action event, after the preceding clicks have selected the row.
        super.processInput( inputName, inputValue );
        if( DoubleClickButton.INPUT_DOUBLE_CLICK.equals( inputName ) ) {
            ActionEvent event = new ActionEvent( this, DoubleClickButton.INPUT_DOUBLE_CLICK );
            // Every registered ActionListener gets the same event, whose action command is the
            // double-click input name itself.
            for( EventListener listener : getEventListenerList().getListeners( ActionListener.class ) ) {
                ((ActionListener)listener).actionPerformed( event );
            }
        }
    }
}

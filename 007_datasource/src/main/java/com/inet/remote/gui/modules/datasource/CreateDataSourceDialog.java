/*
 * Shows a modal window in which the user enters a name for a new data source and picks one of the
 * writable configuration scopes, then reports the outcome through the getters. The constructor
 * builds the window and registers an internal closing listener ahead of the caller's listener. So
 * when the caller is told of the close, name and scope already hold their final values: the
 * entered ones after OK, or null and -1 after Cancel or any other close. show must be called to
 * put the window on screen, and it also resets the result so the same instance can be shown again.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.config.ConfigurationManager;
import com.inet.remote.gui.i18n.Msg;

import java.util.ArrayList;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.ListDataListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.ListModel;
import nextapp.echo2.webcontainer.ContainerContext;

/**
 * Dialog used to create a data source
 */
public class CreateDataSourceDialog
{
    private WindowPane windowPane;

    /**
     * Starts as the caller's scope. OK replaces it with the scope at the chosen index of the scope
     * list, and it becomes -1 when the dialog ends without OK.
     */
    private int scope;

    private Msg msg;

    /**
     * Holds the initial name until OK copies the text field into it; it is null after Cancel or a
     * plain close.
     */
    private String name;

    private SelectField scopeField;

    /**
     * Maps select-field indexes to scope numbers; the field shows the scope names, while this list
     * holds the numbers.
     */
    private ScopeListModel scopeModel;

    /**
     * Null while the dialog is open; becomes FALSE on cancel or when the window closes without OK.
     * The OK button sets it to TRUE.
     */
    private Boolean result = null;

    private TextField nameField;

    /**
     * @param name
     *            the initial name of the data source
     * @param scope
     *            the initial scope of the data source
     * @param msg
     *            access to language resources
     * @param windowPaneListener
     *            will be called, when the window is closed
     */
    public CreateDataSourceDialog( String name, int scope, Msg msg, WindowPaneListener windowPaneListener )
    {
        this.msg = msg;
        // A null initial name is shown as "new" in the name field.
        this.name = name == null ? "new" : name;
        this.scope = scope;

        // Fixed window size of 450 by 270 pixels.
        windowPane = new WindowPane( msg.getMsg( "create.EnterName" ), new Extent( 450 ), new Extent( 270 ) );
        // Added before the caller's listener, so it is told first: a close without OK or Cancel
        // turns a null result into FALSE and then reports a null name and scope -1.
        windowPane.addWindowPaneListener( new WindowPaneListener()
        {

            @Override
            public void windowPaneClosing( WindowPaneEvent e )
            {
                if( result == null )
                {
                    result = Boolean.FALSE;
                    CreateDataSourceDialog.this.name = null;
                    CreateDataSourceDialog.this.scope = -1;
                }
            }
        } );
        windowPane.addWindowPaneListener( windowPaneListener );
        // Modal, so the rest of the application cannot be used until the window closes.
        windowPane.setModal( true );

        buildLayout();
    }

    private void buildLayout()
    {
        windowPane.setInsets( new Insets( 10 ) );

        Grid grid = new Grid( 2 );
        grid.setInsets( new Insets( 5 ) );
        grid.setWidth( new Extent( 100, Extent.PERCENT ) );
        grid.setHeight( new Extent( 100, Extent.PERCENT ) );

        GridLayoutData gridLayoutData = new GridLayoutData();
        // The intro label and the button row share this span, so each fills a whole row of the
        // two-column grid.
        gridLayoutData.setColumnSpan( 2 );

        Label label = new Label( msg.getMsg( "create.EnterName_msg" ) );
        label.setLayoutData( gridLayoutData );
        grid.add( label );

        grid.add( new Label( msg.getMsg( "property_name" ) ) );
        nameField = new TextField();
        nameField.setWidth( new Extent( 100, Extent.PERCENT ) );
        grid.add( nameField );

        grid.add( new Label( msg.getMsg( "create.scope" ) ) );
        scopeModel = new ScopeListModel();
        scopeField = new SelectField( scopeModel );
        scopeField.setRenderId( "cmbScope" );
        grid.add( scopeField );

        final Row row = new Row();
        row.setAlignment( Alignment.ALIGN_RIGHT );
        row.setLayoutData( gridLayoutData );
        row.setCellSpacing( new Extent( 5 ) );
        grid.add( row );

        Button ok = new Button( msg.getMsg( "ok" ) );
        ok.addActionListener( new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                name = nameField.getText();
                int selectedIndex = scopeField.getSelectedIndex();
                // With no selection the scope keeps its previous value, which is the initial one.
                if( selectedIndex > -1 )
                {
                    scope = scopeModel.getScopes().get( selectedIndex );
                }
                // Set before userClose so the closing listener sees a non-null result and keeps
                // the entered values.
                result = Boolean.TRUE;
                windowPane.userClose();
            }
        } );

        final Button cancel = new Button( msg.getMsg( "cancel" ) );
        cancel.addActionListener( new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Set before closing so the closing listener finds a result and leaves these
                // values as set here.
                result = Boolean.FALSE;
                name = null;
                scope = -1;
                windowPane.userClose();
            }
        } );

        // the button order depends on the client platform
        String osName = ( (ContainerContext)ApplicationInstance.getActive().getContextProperty(
                                                                                               ContainerContext.CONTEXT_PROPERTY_NAME ) ).getClientProperties().getString( "navigatorPlatform" );
        // A platform string starting with "win" in any case, such as "Win32", puts OK left of
        // Cancel; every other platform gets Cancel first.
        if( osName.toLowerCase().startsWith( "win" ) )
        {
            row.add( ok );
            row.add( cancel );
        }
        else
        {
            row.add( cancel );
            row.add( ok );
        }

        windowPane.add( grid );

        // Preselects the initial scope when it is writable, otherwise the first listed scope.
        // Example: initial scope 2 with only 1 and 4 writable gives the list [1, 4]; indexOf
        // returns -1, so index 0, scope 1, is selected.
        int scopeIndex = scopeModel.getScopes().indexOf( scope );
        if( scopeIndex == -1 && scopeModel.size() > 0 )
        {
            scopeField.getSelectionModel().setSelectedIndex( 0, true );
        }
        else
        {
            scopeField.getSelectionModel().setSelectedIndex( scopeIndex, true );
        }
        nameField.setText( name );
    }

    /**
     * Show the window
     */
    public void show()
    {
        // Cleared so that a window reused after an earlier OK or Cancel again treats a plain close
        // as a cancel.
        result = null;
        ApplicationInstance.getActive().getDefaultWindow().getContent().add( windowPane );
        windowPane.setVisible( true );
    }

    /**
     * @return the selected scope
     */
    public int getScope()
    {
        // Meaningful once the window has closed; it is -1 when the window closed without OK.
        return scope;
    }

    /**
     * @return the entered name
     */
    public String getName()
    {
        // Null when the window closed without OK; otherwise the text of the name field at the
        // moment OK was pressed.
        return name;
    }

    /**
     * Fixed list of those scopes among 1, 2 and 4 that ConfigurationManager reports writable, kept
     * in that order. The list is filled in the constructor and no code here changes it afterwards,
     * so list data listeners are not kept.
     */
    private class ScopeListModel implements ListModel
    {

        private ArrayList<Integer> scopes = new ArrayList<Integer>();

        public ScopeListModel()
        {
            // system, user and temporary scope, if writeable
            if( ConfigurationManager.isWriteable( 1 ) )
                scopes.add( Integer.valueOf( 1 ) );
            if( ConfigurationManager.isWriteable( 2 ) )
                scopes.add( Integer.valueOf( 2 ) );
            if( ConfigurationManager.isWriteable( 4 ) )
                scopes.add( Integer.valueOf( 4 ) );
        }

        @Override
        public void addListDataListener( ListDataListener l )
        {
            // nothing, can not change

        }

        @Override
        public Object get( int index )
        {
            // Converts a list index to the message text for the scope stored at that index.
            return getScopeName( scopes.get( index ).intValue() );
        }

        public ArrayList<Integer> getScopes()
        {
            return scopes;
        }

        @Override
        public void removeListDataListener( ListDataListener l )
        {
            // nothing, can not change
        }

        @Override
        public int size()
        {
            return scopes.size();
        }

        private String getScopeName( int scope )
        {
            switch( scope )
            {
                case 1:
                    return msg.getMsg( "dsm.systemtab" );
                case 2:
                    return msg.getMsg( "dsm.usertab" );
                case 4:
                    return msg.getMsg( "dsm.temptab" );
                // Scope numbers other than 1, 2 and 4 get an empty label, but the constructor
                // never adds such numbers.
                default:
                    return "";
            }
        }

    }

}

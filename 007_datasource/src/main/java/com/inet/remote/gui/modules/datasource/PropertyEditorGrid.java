/*
 * Edits two Properties objects in place. Keys of the first are fixed and shown as labels; each
 * entry of the second gets an editable key field, a value field and a remove button, and an add
 * button follows at the end. Any edit in any field makes the shared listener empty both objects
 * and refill them from the current fields, so they match what is on screen. Adding or removing an
 * entry changes the second object directly, then rebuilds the whole grid from both objects.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.remote.gui.EchoSessionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.DocumentEvent;
import nextapp.echo2.app.event.DocumentListener;
import nextapp.echo2.app.layout.GridLayoutData;

/**
 * Grid showing named text fields. Every text field is editable and changes the values of the given {@link Properties}.
 */
class PropertyEditorGrid extends Grid
{

    /**
     * Maps each fixed key to its value field; rebuilt together with keyEditors on every rebuild.
     */
    private Map<String, TextField> fieldsByKey = new HashMap<String, TextField>();

    /**
     * Maps the key field of each editable row to its value field; used to read renamed keys and
     * their values.
     */
    private Map<TextField, TextField> keyEditors = new HashMap<TextField, TextField>();

    private final Properties properties;

    private final Properties renamedProperties;

    private DocumentListener changeListener = new DocumentListener()
    {
        @Override
        public void documentUpdate( DocumentEvent e )
        {
            // Clearing first drops the old name of a renamed key. Example: changing a key field
            // from "user" to "usr" leaves only "usr", with the same value. If two key fields hold
            // the same text, only one entry survives.
            properties.clear();
            renamedProperties.clear();
            for( String key : fieldsByKey.keySet() )
            {
                properties.put( key, fieldsByKey.get( key ).getText() );
            }
            for( TextField keyTextField : keyEditors.keySet() )
            {
                renamedProperties.put( keyTextField.getText(), keyEditors.get( keyTextField ).getText() );
            }
        }
    };

    /**
     * Creates a {@link PropertyEditorGrid} with the given {@link Properties} object pair.
     *
     * @param properties
     *            the properties with fixed keys
     * @param renamedProperties
     *            the properties whose keys can be edited, added and removed
     */
    public PropertyEditorGrid( Properties properties, Properties renamedProperties )
    {
        this.properties = properties;
        this.renamedProperties = renamedProperties;
        rebuild();
    }

    /**
     * Clears the fields and both maps, then lays out one row per key in case-sensitive
     * alphabetical order, with editable and fixed rows mixed together.
     */
    private void rebuild()
    {
        removeAll();
        fieldsByKey.clear();
        keyEditors.clear();
        setColumnWidth( 0, new Extent( 20, Extent.PERCENT ) );
        setColumnWidth( 1, new Extent( 80, Extent.PERCENT ) );
        // Five pixels above and below each cell, none at the sides.
        setInsets( new Insets( new Extent( 0 ), new Extent( 5 ), new Extent( 0 ), new Extent( 5 ) ) );
        Set<Object> propertiesKeySet = properties.keySet();
        Set<Object> renamedPropertiesKeySet = renamedProperties.keySet();
        List<String> keys = new ArrayList<String>();
        for( Object object : renamedPropertiesKeySet )
        {
            keys.add( (String)object );
        }
        for( Object object : propertiesKeySet )
        {
            keys.add( (String)object );
        }
        Collections.sort( keys );
        for( final String key : keys )
        {
            TextField textField = new TextField();
            // In an editable row the key field goes in column 0, and the value field and remove
            // button share a nested grid in column 1.
            if( renamedProperties.containsKey( key ) )
            {
                // editable key, value field and remove button
                Grid grid = new Grid( 2 );
                final TextField keyTextField = new TextField();
                grid.setWidth( new Extent( 100, Extent.PERCENT ) );
                textField.setText( renamedProperties.getProperty( key ) );
                Button removeButton = new Button( EchoSessionUtils.getIcon( "delete_16.png" ) );
                removeButton.addActionListener( new ActionListener()
                {
                    @Override
                    public void actionPerformed( ActionEvent e )
                    {
                        // Removes the key currently shown in the row's key field. Renames made since
                        // are already in the properties, since every edit rewrites them.
                        renamedProperties.remove( keyTextField.getText() );
                        // Rebuilding drops this row and re-reads the remaining entries from both
                        // objects.
                        rebuild();
                    }
                } );
                grid.add( textField );
                grid.add( removeButton );
                GridLayoutData layoutData = new GridLayoutData();
                layoutData.setInsets( new Insets( new Extent( 0 ), new Extent( 0 ), new Extent( 5 ), new Extent( 0 ) ) );
                textField.setLayoutData( layoutData );
                textField.setWidth( new Extent( 99, Extent.PERCENT ) );
                // Keeps column 1 of the nested grid, the button, at 1 percent so the value field
                // takes nearly all the width.
                grid.setColumnWidth( 1, new Extent( 1, Extent.PERCENT ) );
                keyTextField.setText( key );
                add( keyTextField );
                add( grid );
                // Listening on the key field as well makes a rename reach the properties as it is
                // typed.
                keyTextField.getDocument().addDocumentListener( changeListener );
                keyEditors.put( keyTextField, textField );

            }
            else
            {
                add( new Label( key ) );
                textField.setText( properties.getProperty( key ) );
                textField.setWidth( new Extent( 99, Extent.PERCENT ) );
                add( textField );
                fieldsByKey.put( key, textField );

            }
            // Every value field, fixed or editable, triggers the full refill when it changes.
            textField.getDocument().addDocumentListener( changeListener );
        }
        ResourceImageReference image = EchoSessionUtils.getIcon( "neu.gif" );
        Button addProperty = new Button( image );
        addProperty.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Finds the first free name: "key", then "key2", "key3" and so on. With "key" and
                // "key2" present, the new entry is "key3" with an empty value.
                String key = "key";
                int i = 2;
                while( renamedProperties.containsKey( key ) )
                {
                    key = "key" + i;
                    i++;
                }
                renamedProperties.put( key, "" );
                rebuild();
            }
        } );
        // An empty label fills column 0, so the add button sits in column 1 at the right edge.
        add( new Label( "" ) );
        addProperty.setAlignment( Alignment.ALIGN_RIGHT );
        Row row = new Row();
        row.add( addProperty );
        row.setAlignment( Alignment.ALIGN_RIGHT );
        add( row );
    }

}

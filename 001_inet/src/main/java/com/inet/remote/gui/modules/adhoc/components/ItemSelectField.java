package com.inet.remote.gui.modules.adhoc.components;

import com.inet.remote.gui.style.AdHocStyles;

import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.list.DefaultListModel;

/**
 * Select field that simplifies working with plain Java Objects 
 * 
 * @param <T> The type of the objects to select from 
 */
public class ItemSelectField<T> extends SelectField implements ActionListener 
{
    // the objects to select from 
    private T[] items; 
    
    // an optional listener that is notified when the user selects from this field 
    private ActionListener actionListener; 
    
    // an action command for an optional action listener 
    private String actionCommand; 
    
    // an optional callback that is notified when the user selects from this field 
    private SelectionListener<T> selectionListener; 

    /**
     * Create a new select field for the given items. The text for the selectable elements is determined by calling
     * {@link Object#toString()}.
     * 
     * @param items the items to select from 
     */
    public ItemSelectField(T[] items) 
    {
        // Each item's toString() becomes its display text, so display order and item order are the
        // same.
        super(items); 
        this.items = items; 
        configure();
    }
    
    /**
     * Create a new select field for the given items. 
     * @param items the items to select from 
     * @param labels the string labels to display for the items
     */
    public ItemSelectField(T[] items, String[] labels) 
    {
        // The labels are shown in place of the items and are matched to them by position. Both
        // arrays must have the same length and order, because getSelectedItem() maps the selected
        // index straight into items.
        super(labels);
        this.items = items; 
        configure();
    }

    /**
     * Registers this field as its own listener so user selections are passed to the optional
     * callbacks, then preselects the first entry.
     */
    private void configure()
    {
        setStyleName(AdHocStyles.defaultSelect.getName());
        setRenderId("dropDown");
        addActionListener(this); 
        // With an empty items array the range check in setSelectedIndex ignores this, leaving
        // nothing selected.
        setSelectedIndex(0); 
    }

    /**
     * @see nextapp.echo2.app.list.ListSelectionModel#setSelectedIndex(int, boolean)
     */
    @Override
    public void setSelectedIndex(int index)
    {
        // -1 clears the selection. Any other index outside the items range is silently ignored
        // rather than passed to the selection model.
        if (index == -1) {
            getSelectionModel().clearSelection();
        } else {
            if (index >= 0 && index < getItems().length) {
                getSelectionModel().setSelectedIndex(index, true);
            }
        }
    }

    /**
     * Return a copy of the items that can be selected. 
     * 
     * @return the items to select from 
     */
    public Object[] getItems() 
    {
        // Shallow copy: replacing entries in the returned array does not change this field's
        // items.
        return items.clone(); 
    }
    
    /**
     * Set the items that can be selected. The method tries to keep the previously 
     * selected index; if it is out of range for the new items, the selection is 
     * left unchanged. 
     * 
     * @param items the items to select from 
     */
    public void setItems(T[] items) 
    {
        this.items = items; 
        
        refreshModel(); 
    }

    private void refreshModel()
    {
        // Assumes the model is a DefaultListModel; any other model type causes a
        // ClassCastException here.
        DefaultListModel model = (DefaultListModel) getModel(); 

        // save old selected index 
        int oldIdx = Math.max(0, getSelectedIndex()); 
        
        // set new model values 
        model.removeAll(); 
        // The items themselves are added, so after setItems() the display text comes from their
        // toString(), even if labels were given to the constructor.
        for(Object o: items) {
            model.add(o); 
        }
        
        // try to re-set selected index 
        if(oldIdx >= 0 && oldIdx < items.length) {
            // If the new array is shorter than the old index, the old selection stays in place.
            // getSelectedItem() then returns null until a valid index is chosen.
            setSelectedIndex(oldIdx); 
        }
    }
   
    /**
     * @see nextapp.echo2.app.SelectField#setSelectedItem(java.lang.Object)
     */
    @Override
    public void setSelectedItem(Object item)
    {
        // Null or empty items: the call is ignored and the selection is unchanged.
        if (items == null || items.length == 0) {
            return;
        }
        for (int x = 0; x < items.length; ++x) {
            // Matches by identity, not equals(). An equal but distinct object is not found and
            // falls back to selecting index 0.
            if (item == items[x]) {
                setSelectedIndex(x);
                return;
            }
        }
        setSelectedIndex(0);
    }

    /**
     * Get the selected item. 
     * @return the selected item 
     */
    @Override
    @SuppressWarnings("unchecked") 
    public T getSelectedItem()
    {
        // Returns null when nothing is selected or when the index lies beyond items, e.g. after
        // setItems() with fewer entries.
        if (items == null || getSelectedIndex() >= items.length || getSelectedIndex() < 0) {
            return null;
        }
        return items[getSelectedIndex()];
    }


    /**
     * The typed selection callback runs first, then the action listener with this field as source
     * and the stored action command.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (selectionListener != null) {
            selectionListener.select(getSelectedItem()); 
        }
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, actionCommand)); 
        }
    }
    
    /**
     * Listener that is notified when the user selects a particular item 
     * from <code>this</code> select field.
     * 
     * @param <V> The type of the object values to select and to get notified about 
     */
    public interface SelectionListener<V> 
    {
        /**
         * Called when the user selects an item value. 
         * 
         * @param value The selected value 
         */
        void select(V value); 
    }
    
    /**
     * Set the action listener. This implementation allows only a single action listener to be 
     * set. 
     * 
     * @param actionListener An action listener that is notified on user interaction
     * @param actionCommand An action command for the optional action listener 
     */
    public void setActionListener(ActionListener actionListener, String actionCommand) 
    {
        this.actionListener = actionListener; 
        this.actionCommand = actionCommand; 
    }
    
    
    /**
     * Set a callback that is notified when the user selects an element from the list.
     * 
     * @param selectionListener The callback to use 
     */
    public void setSelectionListener(SelectionListener<T> selectionListener) 
    {
        this.selectionListener = selectionListener; 
    }
}

package com.inet.adhoc.base.model;

import com.inet.adhoc.base.model.diff.IDiffConsumer;
import com.inet.adhoc.base.model.filter.Expr;
import com.inet.adhoc.base.model.diff.IDiffCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of value objects as one choice or as the options of a page.
 * @param <T> the type of the elements
 */
public class VOList<T> extends VO implements IDiffCreator, IDiffConsumer {

    private List<T> voList;

    /**
     * Creates an empty list.
     */
    public VOList() {
        this( new ArrayList<T>() );
    }

    /**
     * Creates a list over the given elements.
     * @param list the elements
     */
    public VOList( List<T> list ) {
        // Null becomes an empty list. A given list is kept, not copied, so later changes to it
        // show here.
        voList = list != null ? list : new ArrayList<T>();
    }

    /**
     * @return the elements, the live list
     */
    public List<T> getVOList() {
        return voList;
    }

    /**
     * @param list the new elements
     */
    public void setVOList( List<T> list ) {
        voList = list != null ? list : new ArrayList<T>();
    }

    /**
     * @return the count of elements; for a list of lists the count of the inner elements
     */
    public int getSize() {
        int size = 0;
        for( T item : voList ) {
            // A nested VOList adds its own inner count, so a list that holds only empty lists has
            // size 0.
            size += item instanceof VOList ? ( (VOList<?>)item ).getSize() : 1;
        }
        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public VOList<T> copy() {
        return (VOList<T>)super.copy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // Counts inner elements instead of testing the fields, so a list of empty lists is empty.
        return getSize() == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<List<Object>> getRemovedElements( VO previous ) {
        List<List<Object>> result = new ArrayList<>();
        if( previous instanceof VOList ) {
            List<Object> removed = new ArrayList<>();
            // Contains uses equals, which for value objects compares field by field.
            for( Object old : ( (VOList<?>)previous ).voList ) {
                if( !voList.contains( old ) ) {
                    removed.add( old );
                }
            }
            // Nothing removed, or a previous choice that is no VOList, gives an empty result
            // rather than a list with an empty list in it.
            if( !removed.isEmpty() ) {
                result.add( removed );
            }
        }
        return result;
    }

    /**
     * Removes each element that is removed or that refers to a removed field.
     * {@inheritDoc}
     */
    @Override
    public List<List<Object>> notifyRemoval( List<List<Object>> removed ) {
        List<Object> dropped = new ArrayList<>();
        // Goes over a copy, so removing from voList during the loop throws no
        // ConcurrentModificationException.
        for( T item : new ArrayList<>( voList ) ) {
            if( refersTo( item, removed ) ) {
                // Removes the first equal element; since the copy visits every duplicate, all of
                // them go.
                voList.remove( item );
                dropped.add( item );
            }
        }
        // Null rather than an empty list when nothing was dropped, as IDiffConsumer asks.
        return dropped.isEmpty() ? null : Collections.singletonList( dropped );
    }

    /**
     * Whether an element is one of the removed elements or is built on one of them.
     * @param item the element
     * @param removed lists of removed elements
     * @return true if it refers to a removed element
     */
    static boolean refersTo( Object item, List<List<Object>> removed ) {
        for( List<Object> list : removed ) {
            for( Object gone : list ) {
                // An element without a field gives null, which equals never matches. A null entry
                // in removed throws.
                if( gone.equals( item ) || gone.equals( fieldOf( item ) ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The field that an element is built on.
     * @param item the element
     * @return the field or null
     */
    static FieldVO fieldOf( Object item ) {
        // For a summary only the first field is checked; its second field is not.
        if( item instanceof FormattedFieldVO ) {
            return ( (FormattedFieldVO)item ).getField();
        } else if( item instanceof SortVO ) {
            return ( (SortVO)item ).getField();
        } else if( item instanceof GroupVO ) {
            return ( (GroupVO)item ).getField();
        } else if( item instanceof SumVO ) {
            return ( (SumVO)item ).getFirstField();
        } else if( item instanceof Expr ) {
            return ( (Expr)item ).getField();
        }
        return null;
    }
}

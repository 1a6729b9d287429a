package com.inet.adhoc.base.model.filter;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.model.diff.IDiffConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the filter page: the conditions, grouped by field. The conditions of one field
 * are joined by their concatenation operator, the groups by "and".
 */
public class FilterVO extends VO implements IDiffConsumer {

    private VOList<VOList<Expr>> filter = new VOList<>();

    /**
     * Adds a condition to the group of its field, or as a new group.
     * @param expr the condition
     */
    public void add( Expr expr ) {
        // A group is keyed by the field of its first condition. Empty groups are passed over, so
        // they never take a new condition.
        for( VOList<Expr> group : filter.getVOList() ) {
            if( !group.getVOList().isEmpty() && group.getVOList().get( 0 ).getField().equals( expr.getField() ) ) {
                group.getVOList().add( expr );
                return;
            }
        }
        VOList<Expr> group = new VOList<>();
        group.getVOList().add( expr );
        filter.getVOList().add( group );
    }

    /**
     * @return the groups of conditions
     */
    public VOList<VOList<Expr>> getFilter() {
        return filter;
    }

    /**
     * @return the count of conditions
     */
    public int getSize() {
        return filter.getSize();
    }

    /**
     * The filter as a record selection formula, for example ({Orders.Country} = "Spain" or {Orders.Country} = "Peru")
     * and {Orders.Amount} > 100.
     * @return the formula, empty for no condition
     */
    public String toFormulaString() {
        StringBuilder formula = new StringBuilder();
        for( VOList<Expr> group : filter.getVOList() ) {
            List<Expr> exprs = group.getVOList();
            // A group left empty by a removal adds nothing, not even an "and".
            if( exprs.isEmpty() ) {
                continue;
            }
            if( formula.length() > 0 ) {
                formula.append( " and " );
            }
            StringBuilder part = new StringBuilder();
            for( int i = 0; i < exprs.size(); i++ ) {
                if( i > 0 ) {
                    // A concat operator of 0 joins with "or" and any other value with "and". The
                    // operator of a group's first condition is never read.
                    part.append( exprs.get( i ).getConcatOp() == 0 ? " or " : " and " );
                }
                part.append( exprs.get( i ).toFormulaString() );
            }
            // Brackets only for two or more conditions, so the "or" inside a group binds before
            // the "and" between groups, e.g. (a or b) and c.
            formula.append( exprs.size() > 1 ? "(" + part + ")" : part );
        }
        return formula.toString();
    }

    /**
     * Removes the conditions on removed fields.
     * {@inheritDoc}
     */
    @Override
    public List<List<Object>> notifyRemoval( List<List<Object>> removed ) {
        List<List<Object>> dropped = new ArrayList<>();
        // Loops over a copy because empty groups are removed from the live list inside the loop.
        for( VOList<Expr> group : new ArrayList<>( filter.getVOList() ) ) {
            List<List<Object>> gone = group.notifyRemoval( removed );
            if( gone != null ) {
                dropped.addAll( gone );
            }
            if( group.getVOList().isEmpty() ) {
                filter.getVOList().remove( group );
            }
        }
        // Null, not an empty list, when nothing was dropped.
        return dropped.isEmpty() ? null : dropped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return getSize() == 0;
    }
}

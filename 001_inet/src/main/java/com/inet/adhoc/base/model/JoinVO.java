package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A join between two table sources with its links. The join type 0 is the inner join.
 */
public class JoinVO extends VO {

    private String firstTSName;

    private String secondTSName;

    private int joinType;

    private List<Link> links = new ArrayList<>();

    private JoinVO() {
    }

    /**
     * Creates a join with one link.
     * @param first the field of the first table
     * @param second the field of the second table
     * @param joinType the join type
     * @param joinOp the operator of the link
     */
    public JoinVO( FieldVO first, FieldVO second, int joinType, int joinOp ) {
        // Both table source names come from the fields of this first link. Links added later
        // through add are not checked against them.
        firstTSName = first.getTableSourceName();
        secondTSName = second.getTableSourceName();
        this.joinType = joinType;
        add( first, second, joinOp );
    }

    /**
     * Finds the join between the table sources of two fields, in either direction.
     * @param joins the joins
     * @param a a field
     * @param b another field
     * @return the join or null
     */
    public static JoinVO findJoin( List<JoinVO> joins, FieldVO a, FieldVO b ) {
        // Both fields need a table source name, because a null tsA or tsB throws a
        // NullPointerException here. The order of the fields does not matter: fields of Orders and
        // Customers also find a join from Customers to Orders.
        String tsA = a.getTableSourceName();
        String tsB = b.getTableSourceName();
        for( JoinVO join : joins ) {
            if( ( tsA.equals( join.firstTSName ) && tsB.equals( join.secondTSName ) ) || ( tsB.equals( join.firstTSName ) && tsA.equals( join.secondTSName ) ) ) {
                return join;
            }
        }
        return null;
    }

    /**
     * Adds a link.
     * @param first the field of the first table
     * @param second the field of the second table
     * @param joinOp the operator
     * @return the new link
     */
    public Link add( FieldVO first, FieldVO second, int joinOp ) {
        // Each link records this join as its owner.
        Link link = new Link( this, first, second, joinOp );
        links.add( link );
        return link;
    }

    /**
     * @param link the link to remove
     */
    public void remove( Link link ) {
        // remove and contains go by Link.equals, which compares fields and operator only. An equal
        // link made for another join therefore matches as well.
        links.remove( link );
    }

    /**
     * @param link a link
     * @return true if this join has the link
     */
    public boolean contains( Link link ) {
        return links.contains( link );
    }

    /**
     * @return the count of links
     */
    public int size() {
        return links.size();
    }

    /**
     * @return the links
     */
    public List<Link> getLinks() {
        // This is the live list, so changes to it change the join.
        return links;
    }

    /**
     * @return the alias of the first table source
     */
    public String getFirstTSName() {
        return firstTSName;
    }

    /**
     * @return the alias of the second table source
     */
    public String getSecondTSName() {
        return secondTSName;
    }

    /**
     * @return the join type
     */
    public int getJoinType() {
        return joinType;
    }

    /**
     * @param joinType the join type
     */
    public void setJoinType( int joinType ) {
        this.joinType = joinType;
    }
}

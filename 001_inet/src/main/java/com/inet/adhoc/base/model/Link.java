package com.inet.adhoc.base.model;

import java.util.Objects;

/**
 * One link of a join: a field of the first table, a field of the second table and the operator
 * between them (0 is equal). It belongs to its join.
 */
public class Link extends VO {

    private FieldVO firstField;

    private FieldVO secondField;

    private int joinOp;

    private JoinVO owner;

    private Link() {
    }

    /**
     * @param owner the join
     * @param firstField the field of the first table
     * @param secondField the field of the second table
     * @param joinOp the operator
     */
    Link( JoinVO owner, FieldVO firstField, FieldVO secondField, int joinOp ) {
        // The constructor is package-private, so code outside the package gets a Link only through
        // JoinVO.add, which passes the join as owner.
        this.owner = owner;
        this.firstField = firstField;
        this.secondField = secondField;
        this.joinOp = joinOp;
    }

    /**
     * @return the field of the first table
     */
    public FieldVO getFirstField() {
        return firstField;
    }

    /**
     * @return the field of the second table
     */
    public FieldVO getSecondField() {
        return secondField;
    }

    /**
     * @return the operator
     */
    public int getJoinOp() {
        return joinOp;
    }

    /**
     * @param joinOp the operator
     */
    public void setJoinOp( int joinOp ) {
        // The operator is part of equals and hashCode, so a link must not be changed while it sits
        // in a hash set or is a key of a map.
        this.joinOp = joinOp;
    }

    /**
     * @return the join that holds this link
     */
    public JoinVO getOwner() {
        return owner;
    }

    /**
     * Compares the fields and the operator, not the join.
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj ) {
        // instanceof also returns false for a null argument.
        if( !( obj instanceof Link ) ) {
            return false;
        }
        Link other = (Link)obj;
        return joinOp == other.joinOp && Objects.equals( firstField, other.firstField ) && Objects.equals( secondField, other.secondField );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // This hashes the same three values that equals compares. A change to one method must be
        // made in the other.
        return Objects.hash( firstField, secondField, Integer.valueOf( joinOp ) );
    }
}

/*
 * Stand-in for the report engine's join: two table sources linked by one or more column
 * conditions. The data query writes it as an SQL join.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A join of two table sources.
 */
public class Join {

    /** inner join */
    public static final int JOINTYPE_INNER = 1;
    /** left outer join */
    public static final int JOINTYPE_LEFT_OUTER = 2;
    /** right outer join */
    public static final int JOINTYPE_RIGHT_OUTER = 3;
    /** full outer join */
    public static final int JOINTYPE_FULL_OUTER = 4;

    /** equal columns */
    public static final int LINK_EQUALS = 0;
    /** first column greater or equal */
    public static final int LINK_GREATER_OR_EQUALS = 5;

    private static final String[] LINK_SQL = { "=", "<>", "<", ">", "<=", ">=" };

    private final String sourceAlias;

    private final String targetAlias;

    private final int joinType;

    private final List<String[]> conditions = new ArrayList<>();

    private final List<Integer> linkTypes = new ArrayList<>();

    Join( String sourceAlias, String targetAlias, int joinType ) {
        this.sourceAlias = sourceAlias;
        this.targetAlias = targetAlias;
        this.joinType = joinType;
    }

    /**
     * @param sourceColumn the column of the first table source
     * @param targetColumn the column of the second table source
     * @param linkType one of the link types
     */
    public void addCondition( String sourceColumn, String targetColumn, int linkType ) {
        conditions.add( new String[] { sourceColumn, targetColumn } );
        linkTypes.add( linkType );
    }

    /** @return the alias of the first table source */
    public String getSourceAlias() {
        return sourceAlias;
    }

    /** @return the alias of the second table source */
    public String getTargetAlias() {
        return targetAlias;
    }

    /** @return the join type */
    public int getJoinType() {
        return joinType;
    }

    /** @return the number of conditions */
    public int getConditionCount() {
        return conditions.size();
    }

    /**
     * @param index the index
     * @return the column of the first table source
     */
    public String getConditionSourceColumn( int index ) {
        return conditions.get( index )[0];
    }

    /**
     * @param index the index
     * @return the column of the second table source
     */
    public String getConditionTargetColumn( int index ) {
        return conditions.get( index )[1];
    }

    /**
     * @param index the index
     * @return the link type
     */
    public int getConditionLinkType( int index ) {
        return linkTypes.get( index );
    }

    String getSqlJoinKeyword() {
        switch( joinType ) {
            case JOINTYPE_LEFT_OUTER:
                return "LEFT OUTER JOIN";
            case JOINTYPE_RIGHT_OUTER:
                return "RIGHT OUTER JOIN";
            case JOINTYPE_FULL_OUTER:
                return "FULL OUTER JOIN";
            default:
                return "INNER JOIN";
        }
    }

    String getSqlLink( int index ) {
        int link = linkTypes.get( index );
        return link >= 0 && link < LINK_SQL.length ? LINK_SQL[link] : "=";
    }
}

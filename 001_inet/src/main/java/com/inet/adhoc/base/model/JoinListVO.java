package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the visual linking page: the table sources and the joins between them.
 */
public class JoinListVO extends VO {

    private List<TableSourceVO> tableSources = new ArrayList<>();

    private List<JoinVO> joins = new ArrayList<>();

    /**
     * @param tableSource a table source to add
     */
    public void addTableSource( TableSourceVO tableSource ) {
        tableSources.add( tableSource );
    }

    /**
     * @param join a join to add
     */
    public void addJoin( JoinVO join ) {
        joins.add( join );
    }

    /**
     * @return the table sources, the live list
     */
    public List<TableSourceVO> getTableSourceList() {
        return tableSources;
    }

    /**
     * @return the joins, the live list
     */
    public List<JoinVO> getJoinList() {
        return joins;
    }

    /**
     * @param alias the alias
     * @return the table source with the alias or null
     */
    public TableSourceVO getTablesource( String alias ) {
        for( TableSourceVO tableSource : tableSources ) {
            // A null alias finds nothing, even when a table source has a null alias. If aliases
            // repeat, the first match wins.
            if( alias != null && alias.equals( tableSource.getAlias() ) ) {
                return tableSource;
            }
        }
        return null;
    }

    /**
     * @param other another choice
     * @return true if both have equal table sources in the same order
     */
    public boolean equalsTableSources( JoinListVO other ) {
        // List.equals compares the elements pairwise in order, so the same table sources in
        // another order count as different.
        return other != null && tableSources.equals( other.tableSources );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JoinListVO copy() {
        return (JoinListVO)super.copy();
    }
}

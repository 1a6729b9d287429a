package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The choices of the crosstab page: the groups of the columns and the rows, the summaries and the
 * properties.
 */
public class CrosstabVO extends VO {

    private List<GroupVO> columns = new ArrayList<>();

    private List<GroupVO> rows = new ArrayList<>();

    private List<SumVO> sums = new ArrayList<>();

    private Map<String, CrosstabProperties> properties = new HashMap<>();

    /**
     * @return the groups of the columns, the live list
     */
    public List<GroupVO> getColumns() {
        return columns;
    }

    /**
     * @return the groups of the rows, the live list
     */
    public List<GroupVO> getRows() {
        return rows;
    }

    /**
     * @return the summaries, the live list
     */
    public List<SumVO> getSums() {
        return sums;
    }

    /**
     * Sets a property.
     * @param property the property, one of the constants of {@link CrosstabProperties}
     * @param value its values for the columns and the rows
     */
    public void setCrosstabProperties( CrosstabProperties property, CrosstabProperties value ) {
        properties.put( property.getKey(), value );
    }

    /**
     * @param property the property, one of the constants of {@link CrosstabProperties}
     * @return its values for the columns and the rows, null if it is not set
     */
    public CrosstabProperties getCrosstabProperties( CrosstabProperties property ) {
        return properties.get( property.getKey() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CrosstabVO copy() {
        return (CrosstabVO)super.copy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return columns.isEmpty() && rows.isEmpty() && sums.isEmpty();
    }
}

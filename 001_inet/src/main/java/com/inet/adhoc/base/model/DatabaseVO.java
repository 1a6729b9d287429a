package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of the visual linking page: the table sources of a data source.
 */
public class DatabaseVO extends VO {

    private String datasourceName;

    private boolean oracle;

    private List<TableSourceVO> tableSourceList = new ArrayList<>();

    /**
     * For the XML form.
     */
    public DatabaseVO() {
    }

    /**
     * @param datasourceName the name of the data source
     * @param oracle true if the database is an Oracle database
     */
    public DatabaseVO( String datasourceName, boolean oracle ) {
        this.datasourceName = datasourceName;
        this.oracle = oracle;
    }

    /**
     * @return the name of the data source
     */
    public String getDatasourceName() {
        return datasourceName;
    }

    /**
     * @return true if the database is an Oracle database (its schemas are shown)
     */
    public boolean isOracle() {
        return oracle;
    }

    /**
     * @return the table sources
     */
    public List<TableSourceVO> getTableSourceList() {
        // There is no setter, so callers fill this live list directly.
        return tableSourceList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // Only the table sources count. The name and the flag do not.
        return tableSourceList.isEmpty();
    }
}

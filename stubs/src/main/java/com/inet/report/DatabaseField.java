/*
 * Stand-in for the report engine's database field: a column of a table source.
 */
package com.inet.report;

/**
 * A column of a table source.
 */
public class DatabaseField extends Field {

    private final TableSource tableSource;

    private final String shortName;

    private String columnLabel;

    DatabaseField( TableSource tableSource, String shortName, int valueType, String columnLabel ) {
        super( DATABASE_FIELD, tableSource.getAlias() + "." + shortName, valueType );
        this.tableSource = tableSource;
        this.shortName = shortName;
        this.columnLabel = columnLabel;
    }

    /**
     * @return the column name without the table source
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * @return the label shown for the column, or null
     */
    public String getColumnLabel() {
        return columnLabel;
    }

    /**
     * @param columnLabel the label shown for the column
     */
    public void setColumnLabel( String columnLabel ) {
        this.columnLabel = columnLabel;
    }

    /**
     * @return the table source of the column
     */
    public TableSource getTableSource() {
        return tableSource;
    }
}

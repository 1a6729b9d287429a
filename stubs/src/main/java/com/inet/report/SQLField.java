/*
 * Stand-in for the report engine's SQL expression field: an SQL expression that the data query
 * selects as one more column.
 */
package com.inet.report;

/**
 * A SQL expression field.
 */
public class SQLField extends Field {

    private final String sqlExpression;

    private final Datasource datasource;

    SQLField( String name, int valueType, String sqlExpression, Datasource datasource ) {
        super( SQL_FIELD, name, valueType );
        this.sqlExpression = sqlExpression;
        this.datasource = datasource;
    }

    @Override
    public String getRefName() {
        return "{%" + getName() + "}";
    }

    /**
     * @return the SQL expression
     */
    public String getSQLExpression() {
        return sqlExpression;
    }

    /**
     * @return the data source the expression runs on
     */
    public Datasource getDatasource() {
        return datasource;
    }
}

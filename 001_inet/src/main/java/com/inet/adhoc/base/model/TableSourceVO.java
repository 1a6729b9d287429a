package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A table source of a data source: a table, a view, a stored procedure or an SQL command.
 */
public class TableSourceVO extends VO implements Comparable<TableSourceVO> {

    private String datasource;

    private String catalog;

    private String schema;

    private String databaseIdentifier;

    private String alias;

    private int type;

    private boolean command;

    private String sqlStatement;

    private boolean quoteStringPrompts;

    /**
     * Empty by default, but setFieldList may replace it with null.
     */
    private List<FieldVO> fieldList = new ArrayList<>();

    private List<Parameter> parameters;

    /**
     * For the XML form.
     */
    public TableSourceVO() {
    }

    /**
     * A table, view or stored procedure.
     * @param datasource the name of the data source
     * @param catalog the catalog, may be null
     * @param schema the schema, may be null
     * @param databaseIdentifier the name in the database
     * @param alias the name in the report
     * @param type the kind of the table source
     */
    public TableSourceVO( String datasource, String catalog, String schema, String databaseIdentifier, String alias, int type ) {
        this.datasource = datasource;
        this.catalog = catalog;
        this.schema = schema;
        this.databaseIdentifier = databaseIdentifier;
        this.alias = alias;
        this.type = type;
    }

    /**
     * An SQL command.
     * @param datasource the name of the data source
     * @param alias the name in the report
     * @param sqlStatement the SQL
     * @param quoteStringPrompts whether string prompts are quoted in the SQL
     */
    public TableSourceVO( String datasource, String alias, String sqlStatement, boolean quoteStringPrompts ) {
        this.datasource = datasource;
        // A command has no name in the database, so its alias fills that field too.
        this.databaseIdentifier = alias;
        this.alias = alias;
        // Type 3 is the command kind; catalog and schema stay null.
        this.type = 3;
        // Only this constructor sets command. The other one leaves it false even when it is given
        // type 3.
        this.command = true;
        this.sqlStatement = sqlStatement;
        this.quoteStringPrompts = quoteStringPrompts;
    }

    /**
     * @return the name of the data source
     */
    public String getDatasource() {
        return datasource;
    }

    /**
     * @return the catalog, may be null
     */
    public String getCatalog() {
        return catalog;
    }

    /**
     * @return the schema, may be null
     */
    public String getSchema() {
        return schema;
    }

    /**
     * @return the name of the table in the database
     */
    public String getDatabaseIdentifier() {
        return databaseIdentifier;
    }

    /**
     * @return the alias in the report
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @return the type: 0 table, 1 view, 2 stored procedure, 3 command
     */
    public int getType() {
        return type;
    }

    /**
     * @return true for an SQL command
     */
    public boolean isCommand() {
        return command;
    }

    /**
     * @return the SQL of a command
     */
    public String getSqlStatement() {
        return sqlStatement;
    }

    /**
     * @return true if the prompts of a command are quoted as strings
     */
    public boolean getQuoteStringPrompts() {
        return quoteStringPrompts;
    }

    /**
     * @return the fields
     */
    public List<FieldVO> getFieldList() {
        return fieldList;
    }

    /**
     * @param fieldList the fields
     */
    public void setFieldList( List<FieldVO> fieldList ) {
        this.fieldList = fieldList;
    }

    /**
     * @param parameters the parameters the table source needs
     */
    public void setParameters( List<Parameter> parameters ) {
        this.parameters = parameters;
    }

    /**
     * Orders by alias.
     * {@inheritDoc}
     */
    @Override
    public int compareTo( TableSourceVO other ) {
        // A null alias compares as the text "null". Case is ignored, so "Orders" and "orders"
        // compare as 0 while equals over the fields still tells them apart. A null other throws.
        return String.valueOf( alias ).compareToIgnoreCase( String.valueOf( other.alias ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TableSourceVO copy() {
        return (TableSourceVO)super.copy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // May be null when the alias was never set.
        return alias;
    }
}

package com.inet.adhoc.base.model;

/**
 * A field of the data: a database column, a formula (name starting with "@") or an SQL expression
 * field (name starting with "%").
 */
public class FieldVO extends VO {

    private String name;

    private String tableSourceName;

    private int valueType;

    private String alias;

    /**
     * Creates an empty field.
     */
    public FieldVO() {
    }

    /**
     * @param name the name of the field
     * @param tableSourceName the alias of its table source, null for formula and SQL fields
     * @param valueType the value type, as the report engine numbers them (6 number, 7 currency, 8 boolean, 9 date,
     *            10 time, 11 string, 14 binary, 15 date-time)
     */
    public FieldVO( String name, String tableSourceName, int valueType ) {
        this.name = name;
        this.tableSourceName = tableSourceName;
        this.valueType = valueType;
    }

    /**
     * @return the name of the field
     */
    public String getName() {
        return name;
    }

    /**
     * @return the alias of the table source, may be null
     */
    public String getTableSourceName() {
        return tableSourceName;
    }

    /**
     * @return the value type
     */
    public int getValueType() {
        return valueType;
    }

    /**
     * @return the alias that is shown instead of the name, may be null
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @param alias the alias that is shown instead of the name
     */
    public void setAlias( String alias ) {
        this.alias = alias;
    }

    /**
     * @return true for a formula field
     */
    public boolean isFormulaField() {
        // A null name is neither a formula nor an SQL field, so both checks return false.
        return name != null && name.startsWith( "@" );
    }

    /**
     * @return true for an SQL expression field
     */
    public boolean isSQLField() {
        return name != null && name.startsWith( "%" );
    }

    /**
     * The name by which a formula refers to this field, for example {Orders.Amount} or {@Total}.
     * @return the formula reference
     */
    public String getCCName() {
        // The table source prefix is added only for a database column. Formula and SQL fields are
        // referred to by name alone even when a table source is set. For example, name Amount with
        // table source Orders gives {Orders.Amount}, and @Total gives {@Total}.
        return "{" + ( tableSourceName != null && !isFormulaField() && !isSQLField() ? tableSourceName + "." : "" ) + name + "}";
    }

    /**
     * @return the name with its table source, for example Orders.Amount
     */
    public String getFullName() {
        // Unlike getCCName, an empty table source counts as none here, and the prefix is kept for
        // formula and SQL fields. The alias is not used.
        return tableSourceName != null && !tableSourceName.isEmpty() ? tableSourceName + "." + name : name;
    }

    /**
     * The name to show.
     * @param localName true for the short name (the alias if there is one), false for the name with its table source
     * @return the display name
     */
    public String getDisplayName( boolean localName ) {
        // An empty alias falls back to the name, just as a null one does.
        String shortName = alias != null && alias.length() > 0 ? alias : name;
        // With alias Sum, table source Orders and localName false, the result is Orders.Sum.
        if( localName || tableSourceName == null || tableSourceName.isEmpty() ) {
            return shortName;
        }
        return tableSourceName + "." + shortName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FieldVO copy() {
        return (FieldVO)super.copy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getDisplayName( false );
    }
}

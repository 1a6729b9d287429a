/*
 * Stand-in for the report engine's field set: database fields of all table sources, formula, SQL
 * expression, prompt, summary and sort fields, and user functions.
 */
package com.inet.report;

import com.inet.report.formula.userfunctions.UserFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of an engine.
 */
public class Fields {

    private final Engine engine;

    final List<FormulaField> formulas = new ArrayList<>();

    final List<SQLField> sqlFields = new ArrayList<>();

    final List<PromptField> prompts = new ArrayList<>();

    final List<SummaryField> summaries = new ArrayList<>();

    final List<SortField> sortFields = new ArrayList<>();

    final List<UserFunction> functions = new ArrayList<>();

    Fields( Engine engine ) {
        this.engine = engine;
    }

    private List<DatabaseField> databaseFields() {
        List<DatabaseField> list = new ArrayList<>();
        DatabaseTables tables = engine.tables();
        for( Datasource ds : tables.datasources ) {
            for( TableSource ts : ds.tableSources ) {
                list.addAll( ts.columns );
            }
        }
        return list;
    }

    /** @return the number of database fields */
    public int getDatabaseFieldsCount() {
        return databaseFields().size();
    }

    /**
     * @param index the index
     * @return the database field
     */
    public DatabaseField getDatabaseField( int index ) {
        return databaseFields().get( index );
    }

    /**
     * @param name the name "alias.column", or the reference name "{alias.column}"
     * @return the database field, or null
     */
    public DatabaseField getDatabaseField( String name ) {
        for( DatabaseField f : databaseFields() ) {
            if( f.getName().equalsIgnoreCase( name ) || f.getRefName().equalsIgnoreCase( name ) ) {
                return f;
            }
        }
        return null;
    }

    /**
     * @param name the name
     * @param formula the formula text
     * @param formulaType FormulaField.FORMULA_USER or FORMULA_RECORD_SELECTION
     * @return the new formula field
     */
    public FormulaField addFormulaField( String name, String formula, int formulaType ) {
        FormulaField f = new FormulaField( engine, name, formula, formulaType );
        formulas.add( f );
        return f;
    }

    /**
     * @param name the name
     * @return the formula field, or null
     */
    public FormulaField getFormulaField( String name ) {
        for( FormulaField f : formulas ) {
            if( f.getName().equals( name ) ) {
                return f;
            }
        }
        return null;
    }

    /**
     * @param name the name
     * @param valueType the value type
     * @param sqlExpression the SQL expression
     * @param datasource the data source
     * @return the new SQL expression field
     */
    public SQLField addSQLField( String name, int valueType, String sqlExpression, Datasource datasource ) {
        SQLField f = new SQLField( name, valueType, sqlExpression, datasource );
        sqlFields.add( f );
        return f;
    }

    /**
     * @param name the name
     * @return the SQL expression field, or null
     */
    public SQLField getSQLExpressionField( String name ) {
        for( SQLField f : sqlFields ) {
            if( f.getName().equals( name ) ) {
                return f;
            }
        }
        return null;
    }

    /**
     * @param name the name
     * @param promptText the text shown when asking
     * @param valueType the value type
     * @return the new prompt field
     */
    public PromptField addPromptField( String name, String promptText, int valueType ) {
        PromptField f = new PromptField( name, promptText, valueType );
        prompts.add( f );
        return f;
    }

    /**
     * @param name the name
     * @return the prompt field, or null
     */
    public PromptField getPromptField( String name ) {
        for( PromptField f : prompts ) {
            if( f.getName().equals( name ) ) {
                return f;
            }
        }
        return null;
    }

    /**
     * @param index the index
     * @return the prompt field
     */
    public PromptField getPromptField( int index ) {
        return prompts.get( index );
    }

    /** @return the number of prompt fields */
    public int getPromptFieldsCount() {
        return prompts.size();
    }

    /**
     * @param name the name
     * @param formula the formula text
     * @param syntax the syntax number
     * @return the new user function
     */
    public UserFunction addFunction( String name, String formula, int syntax ) {
        UserFunction f = new UserFunction( name, formula, syntax );
        functions.add( f );
        return f;
    }

    /**
     * @param index the index
     * @return the user function
     */
    public UserFunction getFunction( int index ) {
        return functions.get( index );
    }

    /** @return the number of user functions */
    public int getFunctionsCount() {
        return functions.size();
    }

    /**
     * @param field the summarized field
     * @param operation one of the SummaryField operations
     * @param name the name of the summary
     * @return the new summary field
     */
    public SummaryField addSummaryField( Field field, int operation, String name ) {
        SummaryField f = new SummaryField( name, field, operation );
        summaries.add( f );
        return f;
    }

    /**
     * @param refName the reference name of the field to sort by
     * @param sortOrder SortField.ASCENDING or DESCENDING
     * @return the new sort field
     * @throws ReportException if no field has that name
     */
    public SortField addSortField( String refName, int sortOrder ) throws ReportException {
        Field f = findByRefName( refName );
        if( f == null ) {
            throw ReportExceptionFactory.createReportException( com.inet.report.i18n.ReportErrorCode.FieldNotFound, refName );
        }
        SortField s = new SortField( f, sortOrder );
        sortFields.add( s );
        return s;
    }

    /**
     * @param index the index
     * @return the sort field
     */
    public SortField getSortField( int index ) {
        return sortFields.get( index );
    }

    /** @return the number of sort fields */
    public int getSortFieldsCount() {
        return sortFields.size();
    }

    /**
     * @param index the index of the sort field to remove
     */
    public void removeSortField( int index ) {
        sortFields.remove( index );
    }

    /**
     * Finds a field by its reference name, such as {alias.column}, {@formula}, {%sql} or {?prompt}.
     * @param refName the reference name, with or without braces
     * @return the field, or null
     */
    Field findByRefName( String refName ) {
        String name = refName.trim();
        if( !name.startsWith( "{" ) ) {
            name = "{" + name + "}";
        }
        List<Field> all = new ArrayList<>( databaseFields() );
        all.addAll( formulas );
        all.addAll( sqlFields );
        all.addAll( prompts );
        all.addAll( summaries );
        for( Field f : all ) {
            if( f.getRefName().equalsIgnoreCase( name ) ) {
                return f;
            }
        }
        return null;
    }
}

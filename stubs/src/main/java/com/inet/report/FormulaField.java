/*
 * Stand-in for the report engine's formula field: a formula text that the stand-in's plain
 * evaluator (FormulaEvaluator) computes for each record.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A formula field.
 */
public class FormulaField extends Field implements ReferenceHolder {

    /** formula type of a formula field that the user defined */
    public static final int FORMULA_USER = 0;
    /** formula type of the record selection formula */
    public static final int FORMULA_RECORD_SELECTION = 1;

    private static final Pattern REF = Pattern.compile( "\\{[^}]*\\}" );

    private final Engine engine;

    private final int formulaType;

    private String formula;

    private int syntax;

    private int nullBehavior;

    FormulaField( Engine engine, String name, String formula, int formulaType ) {
        super( FORMULA_FIELD, name, UNKNOWN );
        this.engine = engine;
        this.formula = formula;
        this.formulaType = formulaType;
    }

    @Override
    public String getRefName() {
        return "{@" + getName() + "}";
    }

    /**
     * @return the formula text
     */
    public String getFormula() {
        return formula;
    }

    /**
     * @param formula the formula text
     */
    public void setFormula( String formula ) {
        this.formula = formula;
    }

    /**
     * @return the formula type, FORMULA_USER or FORMULA_RECORD_SELECTION
     */
    public int getFormulaType() {
        return formulaType;
    }

    /**
     * @return the syntax number of the formula
     */
    public int getSyntax() {
        return syntax;
    }

    /**
     * @param syntax the syntax number of the formula
     */
    public void setSyntax( int syntax ) {
        this.syntax = syntax;
    }

    /**
     * @return how null values are treated
     */
    public int getNullBehavior() {
        return nullBehavior;
    }

    /**
     * @param nullBehavior how null values are treated
     */
    public void setNullBehavior( int nullBehavior ) {
        this.nullBehavior = nullBehavior;
    }

    /**
     * @return whether the formula has no text
     */
    public boolean isEmpty() {
        return formula == null || formula.trim().isEmpty();
    }

    @Override
    public ReferencedObject[] getReferencedObjects() {
        List<ReferencedObject> refs = new ArrayList<>();
        if( formula != null ) {
            Matcher m = REF.matcher( formula );
            while( m.find() ) {
                Field f = engine.fields().findByRefName( m.group() );
                if( f != null && !refs.contains( f ) ) {
                    refs.add( f );
                }
            }
        }
        return refs.toArray( new ReferencedObject[0] );
    }
}

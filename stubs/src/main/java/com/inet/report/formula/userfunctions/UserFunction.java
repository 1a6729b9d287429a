/*
 * Stand-in for the report engine's user function: a named formula that other formulas may call.
 */
package com.inet.report.formula.userfunctions;

/**
 * A user defined function.
 */
public class UserFunction {

    private final String name;

    private final String formula;

    private final int syntax;

    /**
     * @param name the name
     * @param formula the formula text
     * @param syntax the syntax number
     */
    public UserFunction( String name, String formula, int syntax ) {
        this.name = name;
        this.formula = formula;
        this.syntax = syntax;
    }

    /** @return the name */
    public String getName() {
        return name;
    }

    /** @return the formula text */
    public String getFormula() {
        return formula;
    }

    /** @return the syntax number */
    public int getSyntax() {
        return syntax;
    }
}

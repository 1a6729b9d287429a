/*
 * Stand-in for the report engine's signature of a formula function: its name, return type and
 * parameter types.
 */
package com.inet.report.formula.javafunctions;

/**
 * The signature of a formula function.
 */
public class Signature {

    private final String name;

    private final int returnType;

    private final int[] parameterTypes;

    /**
     * @param name the name
     * @param returnType the value type of the result
     * @param parameterTypes the value types of the parameters
     */
    public Signature( String name, int returnType, int... parameterTypes ) {
        this.name = name;
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
    }

    /** @return the name */
    public String getName() {
        return name;
    }

    /** @return the value type of the result */
    public int getReturnType() {
        return returnType;
    }

    /** @return the value types of the parameters */
    public int[] getParameterTypes() {
        return parameterTypes.clone();
    }
}

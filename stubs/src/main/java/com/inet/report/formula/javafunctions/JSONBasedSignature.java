/*
 * Stand-in for the report engine's signature as JSON writes it: plain fields for the serializer.
 */
package com.inet.report.formula.javafunctions;

/**
 * A signature with plain fields for JSON.
 */
public class JSONBasedSignature {

    private final String name;

    private final int returnType;

    private final int[] parameterTypes;

    /**
     * @param signature the signature
     */
    public JSONBasedSignature( Signature signature ) {
        this.name = signature.getName();
        this.returnType = signature.getReturnType();
        this.parameterTypes = signature.getParameterTypes();
    }
}

/*
 * Stand-in for the host platform's parameterized type for JSON reading.
 * A plain ParameterizedType, for example HashMap<String, String>; gson reads into it.
 */
package com.inet.lib.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonParameterizedType implements ParameterizedType {

    private final Class<?> rawType;

    private final Type[] arguments;

    public JsonParameterizedType( Class<?> rawType, Type[] arguments ) {
        this.rawType = rawType;
        this.arguments = arguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return arguments;
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}

/*
 * Stand-in for the host platform's field utilities.
 * Here: resolves the first generic type argument of a class's superclass by reflection.
 */
package com.inet.field;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nonnull;

public class FieldUtils {

    /**
     * Returns the first type argument of the nearest parameterized superclass; Object if none is
     * given or it is a type variable.
     * @param clazz the class to inspect
     * @return the type, never null
     */
    @Nonnull
    public static Type getGenericTypeViaReflection( @Nonnull Class<?> clazz ) {
        for( Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass() ) {
            Type superType = c.getGenericSuperclass();
            if( superType instanceof ParameterizedType ) {
                Type arg = ((ParameterizedType)superType).getActualTypeArguments()[0];
                if( arg instanceof Class || arg instanceof ParameterizedType ) {
                    return arg;
                }
                return Object.class;
            }
        }
        return Object.class;
    }
}

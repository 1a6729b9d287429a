/*
 * Stand-in for the host platform's plug-in descriptor annotation. Only the attributes that the
 * plug-ins of this repository set are declared; the host's start reads id and dependencies, the
 * plug-in manager the version.
 */
package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo {

    String id();

    String version() default "";

    String dependencies() default "";

    String optionalDependencies() default "";

    String internal() default "";

    String packages() default "";

    String group() default "";

    String flags() default "";

    String icon() default "";

    String description() default "";

    String description_de() default "";

    String permissions() default "";
}

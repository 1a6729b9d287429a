/*
 * Stand-in for the host platform's marker annotation for internal API.
 * It only marks; nothing reads it here.
 */
package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention( RetentionPolicy.CLASS )
public @interface InternalApi {
}

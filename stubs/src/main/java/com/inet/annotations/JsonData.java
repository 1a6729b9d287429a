/*
 * Stand-in for the host platform's marker annotation for classes that are sent as JSON.
 * It only marks; com.inet.lib.json.Json serializes any class, marked or not.
 */
package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention( RetentionPolicy.RUNTIME )
public @interface JsonData {
}

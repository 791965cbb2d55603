/*
 * Runtime-visible marker for fields taking part in JSON mapping; serialize and deserialize, both
 * true by default, let a field opt out of one direction.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    boolean serialize() default true;

    boolean deserialize() default true;

}

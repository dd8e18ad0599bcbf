/*
 * Runtime-retained annotation that marks a field as a persistence key and carries its key mode.
 */
package de.jallefen.mapping.persistence.annotations;

import de.jallefen.mapping.persistence.EKeyMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface APersistableKey {
	/**
	 * If KeyMode is not set, it is AUTO.
	 */
	EKeyMode KeyMode() default EKeyMode.AUTO;
}

package de.jallefen.mapping.base.annotations;

import de.jallefen.mapping.base.EFieldMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The purpose of this annotation is to identify the class to be mapped.
 * <p>
 * Which fields of the decorated mapping class are mapped is defined by specifying one value
 * of {@link EFieldMode} for attribute {@link #FieldMode()}.
 * <p>
 * The following build-in field modes are available:
 * <ul>
 * <li>{@link EFieldMode#FULL}
 * <li>{@link EFieldMode#ANNOTATED}
 * </ul>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AMappable {
	/**
	 * Get parameter - see {@link EFieldMode} for available options.
	 * 
	 * @return field mode
	 */
	EFieldMode FieldMode() default EFieldMode.FULL;
}

package de.jallefen.mapping.base.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation identifies the fields to be mapped.
 * <p>
 * It is used when {@link EFieldMode#ANNOTATED} is the field mode of the mapped class {@link AMappable}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AMappableField {
	/**
	 * The field type used for mapping, e.g. as parameter type of the setter method.
	 * <p>
	 * By default the field's declared type is used.
	 * 
	 * @return field data type
	 */
	Class<?> Type() default Object.class;
	
	/**
	 * The unmapped field name.
	 * <p>
	 * If not specified, the name is derived from the name of the field.
	 * 
	 * @return field name
	 */
	String Name() default "";
	
	/**
	 * The name of getter method (see {@link de.jallefen.mapping.getter.FGetter} for behaviour details).
	 * <p>
	 * If not specified, the appropriate name is determined from the field name.
	 * 
	 * @return getter name
	 */
	String Getter() default "";
	
	/**
	 * The name of setter method (see {@link de.jallefen.mapping.setter.FSetter} for behaviour details).
	 * <p>
	 * If not specified, the appropriate name is determined from the field name.
	 * 
	 * @return setter name
	 */
	String Setter() default "";
	
	/**
	 * This attribute allows to specify the factory method to create new object instances for the field.
	 * <p>
	 * The factory method must be <code>public</code>, must take no arguments and its return type
	 * must be assignable to the field type.
	 * <p>
	 * <b>Note:</b> If field type also contains an enumeration class, this enumeration level is ignored
	 * while testing whether the factory method's return type is a subtype of the appropriate field type.
	 * 
	 * @return the factory method name
	 * 
	 * @see de.jallefen.mapping.FMappingSupport#isEnumerationType(de.jallefen.mapping.FMappingField)
	 */
	String FactoryMethod() default "";
}

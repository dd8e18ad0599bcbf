package de.jallefen.mapping.configuration.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  Annotation for a field that is mapped to a configuration entry.
 *  The class declaring the field is expected to be annotated with
 *  {@link AConfigurable} .
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AConfigurationEntry {
    /**
     *  name of the entry this field has in the configuration.
     *  If attribute is left blank, the field name will converted to lower case letters.
     *
     * @return  name of the entry.
     */
    public String EntryName() default "";
}

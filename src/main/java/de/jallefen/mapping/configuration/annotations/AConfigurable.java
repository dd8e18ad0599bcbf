package de.jallefen.mapping.configuration.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  Annotation for a configuration based class.
 *  This class implies that all fields, which should be mapped to a configuration
 *  entry should be annotated with the appropriate annotation
 *  {@link AConfigurationEntry}
 *  .
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AConfigurable {
    /**
     *  identifying name of the configuration element.
     *
     * @return  name of the configuration element storing the field entries.
     */
    String ConfigName();
}

/*
 * Marks a field with the PrefType of the preference it maps to. RUNTIME retention keeps the mark
 * readable by reflection while the app runs.
 */
package com.pelvorix.vbox.main.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SharedPreferences Field Annotation
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PrefField {
    PrefType value();
}

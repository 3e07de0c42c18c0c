/*
 * Returns the text that FieldAccessor.describe produces for the given reflective Method.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.helper.utils.FieldAccessor;

import java.lang.reflect.Method;

public class LibReflect {
    public static String getMethodDetails(Method method) {
        return FieldAccessor.describe(method);
    }
}

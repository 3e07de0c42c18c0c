package com.pelvorix.vbox.helper.utils;

import java.lang.reflect.Method;

/**
 * Reflection helper.
 */
public class FieldAccessor {

    /**
     * The method's full signature, e.g. "public void android.app.Activity.finish()".
     */
    public static String describe(Method method) {
        return method.toGenericString();
    }
}

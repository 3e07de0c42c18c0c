/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package com.pelvorix.vbox.main.home.misc;

public class EmptyPlaceholder {
}

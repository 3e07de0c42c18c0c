/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvorix.vbox.main.home;

public class HomeStub {
}

/*
 * Declares an empty public class that has no fields, methods or state.
 */
package com.bellevo.ui.statistics;

public class DianXinStatistics {

}

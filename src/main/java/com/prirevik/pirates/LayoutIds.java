/*
 * Holds seven layout resource id constants, 2130903040 through 2130903046, whose values match the
 * hexadecimal numbers in their names.
 */
package com.prirevik.pirates;

/**
 * Resource id constants, named by their id
 */
public final class LayoutIds {
public static final int LAYOUT_7F030000=2130903040;
public static final int LAYOUT_7F030001=2130903041;
public static final int LAYOUT_7F030002=2130903042;
public static final int LAYOUT_7F030003=2130903043;
public static final int LAYOUT_7F030004=2130903044;
public static final int LAYOUT_7F030005=2130903045;
/**
 * 0x7F030006 is the first value plus 6.
 */
public static final int LAYOUT_7F030006=2130903046;
}

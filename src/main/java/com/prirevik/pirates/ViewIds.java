/*
 * Holds fourteen resource id constants numbered consecutively, each value equal to the hexadecimal
 * number in its name.
 */
package com.prirevik.pirates;

/**
 * Resource id constants, named by their id
 */
public final class ViewIds {
/**
 * 0x7F050000 is 2130706432 plus 327680, giving 2131034112.
 */
public static final int VIEW_7F050000=2131034112;
public static final int VIEW_7F050001=2131034113;
public static final int VIEW_7F050002=2131034114;
public static final int VIEW_7F050003=2131034115;
public static final int VIEW_7F050004=2131034116;
public static final int VIEW_7F050005=2131034117;
public static final int VIEW_7F050006=2131034118;
public static final int VIEW_7F050007=2131034119;
public static final int VIEW_7F050008=2131034120;
public static final int VIEW_7F050009=2131034121;
public static final int VIEW_7F05000A=2131034122;
public static final int VIEW_7F05000B=2131034123;
public static final int VIEW_7F05000C=2131034124;
/**
 * 0x0D is 13, so this last value is 2131034112 plus 13, or 2131034125.
 */
public static final int VIEW_7F05000D=2131034125;
}

/*
 * Holds thirteen style resource id constants, each decimal value equal to the hexadecimal number
 * in its name, from 0x7F040000 through 0x7F04000C.
 */
package com.prirevik.pirates;

/**
 * Resource id constants, named by their id
 */
public final class StyleIds {
public static final int STYLE_7F040000=2130968576;
public static final int STYLE_7F040001=2130968577;
public static final int STYLE_7F040002=2130968578;
public static final int STYLE_7F040003=2130968579;
public static final int STYLE_7F040004=2130968580;
public static final int STYLE_7F040005=2130968581;
public static final int STYLE_7F040006=2130968582;
public static final int STYLE_7F040007=2130968583;
public static final int STYLE_7F040008=2130968584;
public static final int STYLE_7F040009=2130968585;
public static final int STYLE_7F04000A=2130968586;
public static final int STYLE_7F04000B=2130968587;
/**
 * 0x0C is 12, so the last value is 2130968576 plus 12, or 2130968588.
 */
public static final int STYLE_7F04000C=2130968588;
}

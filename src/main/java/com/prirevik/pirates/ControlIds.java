/*
 * Holds twenty resource id constants that run consecutively, with each decimal value equal to the
 * hexadecimal number in its name.
 */
package com.prirevik.pirates;

/**
 * Resource id constants, named by their id
 */
public final class ControlIds {
/**
 * 0x7F000000 is 2130706432 and 0x90000 is 589824, so the first value is 2131296256; each following
 * line adds one.
 */
public static final int CONTROL_7F090000=2131296256;
public static final int CONTROL_7F090001=2131296257;
public static final int CONTROL_7F090002=2131296258;
public static final int CONTROL_7F090003=2131296259;
public static final int CONTROL_7F090004=2131296260;
public static final int CONTROL_7F090005=2131296261;
public static final int CONTROL_7F090006=2131296262;
public static final int CONTROL_7F090007=2131296263;
public static final int CONTROL_7F090008=2131296264;
public static final int CONTROL_7F090009=2131296265;
public static final int CONTROL_7F09000A=2131296266;
public static final int CONTROL_7F09000B=2131296267;
public static final int CONTROL_7F09000C=2131296268;
public static final int CONTROL_7F09000D=2131296269;
public static final int CONTROL_7F09000E=2131296270;
public static final int CONTROL_7F09000F=2131296271;
public static final int CONTROL_7F090010=2131296272;
public static final int CONTROL_7F090011=2131296273;
public static final int CONTROL_7F090012=2131296274;
/**
 * 0x13 is 19, so the last value is 2131296256 plus 19, or 2131296275.
 */
public static final int CONTROL_7F090013=2131296275;
}

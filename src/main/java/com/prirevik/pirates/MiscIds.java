package com.prirevik.pirates;

/**
 * Resource id constants, named by their id
 */
public final class MiscIds {
/**
 * The value is the hex suffix in decimal: 0x7F060000 = 2131099648. Five consecutive entries
 * follow.
 */
public static final int MISC_7F060000=2131099648;
public static final int MISC_7F060001=2131099649;
public static final int MISC_7F060002=2131099650;
public static final int MISC_7F060003=2131099651;
public static final int MISC_7F060004=2131099652;
}

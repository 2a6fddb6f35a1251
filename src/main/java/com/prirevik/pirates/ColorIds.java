package com.prirevik.pirates;

/**
 * Resource id constants, named by their id
 */
public final class ColorIds {
/**
 * This is the single entry, 0x7F070000 written in decimal as 2131165184.
 */
public static final int COLOR_7F070000=2131165184;
}

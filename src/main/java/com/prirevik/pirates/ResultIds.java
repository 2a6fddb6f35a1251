package com.prirevik.pirates;

/**
 * Resource id constants, named by their id
 */
public final class ResultIds {
/**
 * The value is the hex suffix in decimal: 0x7F080000 = 2131230720. The next entry is one higher.
 */
public static final int RESULT_7F080000=2131230720;
public static final int RESULT_7F080001=2131230721;
}

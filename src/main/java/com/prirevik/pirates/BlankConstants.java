/*
 * Declares a final class that has no fields, methods or constructors.
 */
package com.prirevik.pirates;

public final class BlankConstants {
}

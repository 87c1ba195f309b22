/*
 * Declares an empty final class with no members, so nothing in it runs.
 */
package com.dalsatro.jigsaroid;

public final class PlaceholderHolder {
}

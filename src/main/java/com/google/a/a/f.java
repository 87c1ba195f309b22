/*
 * Interface extending b that adds no members of its own.
 */
package com.google.a.a;

public interface f extends b {
}

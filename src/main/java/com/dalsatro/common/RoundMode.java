package com.dalsatro.common;

/**
 * Rounding choices: down, up, or to nearest.
 */
public enum RoundMode {
	FLOOR, CEIL, ROUND;
	private RoundMode() {
	}
}

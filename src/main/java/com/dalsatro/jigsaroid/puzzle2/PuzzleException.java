/*
 * Checked exception that carries only an integer error code, which getErrorCode returns.
 */
package com.dalsatro.jigsaroid.puzzle2;

public final class PuzzleException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private int errorCode = 0;
	
	public PuzzleException(int code) {
		errorCode = code;
	}
	
	public final int getErrorCode() {
		return errorCode;
	}
}

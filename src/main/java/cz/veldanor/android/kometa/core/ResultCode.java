/*
 * Codes stored in ApiResult.code: OK after a complete parse, ERR_UNKNOWN after any failure.
 */
package cz.veldanor.android.kometa.core;

public class ResultCode {
	
	public static final int OK = 0;
	public static final int ERR_UNKNOWN = 1;
}

package cz.veldanor.android.kometa.core;

/**
 * Outcome of a parse: one of the ResultCode values.
 */
public class ApiResult {
	
	public int code;
}

package com.cyrarex.kakalib.api.beans;

/**
 * Holds only constants, and the class is final. Codes are compared as exact strings, so editing
 * any spelling or spacing changes which values match.
 */
public final class ErrorCode {

	/** success */
	public static final String SUCCESS = "SUCCESS";
	/** null param */
	public static final String PARAM_NULL = "PARAM_NULL";
	/** illegal param */
	public static final String PARAM_ILLEGAL = "PARAM_ILLEGAL";
	/** invalid operation */
	public static final String OPERATION_ILLGAL = "OPERATION_ILLGAL";
	/** operation timeout */
	public static final String OPERATION_TIMEOUT = "OPERATION_TIMEOUT";
	/** operation service error */
	public static final String OPERATION_SERVICE_ERROR = "OPERATION_SERVICE_ERROR";
	/** operation database error */
	public static final String OPERATION_DATABASE_ERROR = "OPERATION_DATABASE_ERROR";
	/** operation failed, unknown error */
	public static final String OPERATION_UNKNOWN_ERROR = "OPERATION_UNKNOWN_ERROR";
}

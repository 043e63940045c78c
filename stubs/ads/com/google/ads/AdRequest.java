/* Stand-in for the old ads SDK's AdRequest: an empty request and its error codes. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only INVALID_REQUEST exists here; the SDK's ErrorCode also has NO_FILL, NETWORK_ERROR
		 * and INTERNAL_ERROR.
		 */
		INVALID_REQUEST,
	}
}

// Stand-in for the Facebook Android SDK (com.facebook.Response): the answer of a request, here always an error.
package com.facebook;

public class Response {
	/** The error of a request. */
	public static class Error {
		private final int code;

		Error(int code) {
			this.code = code;
		}

		public int getErrorCode() {
			return code;
		}
	}

	private final Error error;

	Response(Error error) {
		this.error = error;
	}

	public Error getError() {
		return error;
	}
}

package com.bririvo.kits.http;

/**
 * A failed request: a code (HttpKit's own, such as 101 for a time-out or 210 for a reply the server
 * refused), a message and, where there was one, the reply's body. Serialized to JSON it carries the
 * code as its "status", so that HttpKit reads it back as a failure.
 */
public class HttpError {
	private String status;
	private String message;
	private String response;

	public static HttpError error(String code, Exception e) {
		// Some exceptions carry no message; toString() then gives at least the class name, so the
		// message is never null here.
		return error(code, e.getMessage() == null ? e.toString() : e.getMessage());
	}

	public static HttpError error(String code, String message) {
		// response is null for this overload and the one above; only the three-argument form
		// carries a body.
		return error(code, message, null);
	}

	public static HttpError error(String code, String message, String response) {
		HttpError error = new HttpError();
		error.status = code;
		error.message = message;
		error.response = response;
		return error;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getResponse() {
		return response;
	}
}

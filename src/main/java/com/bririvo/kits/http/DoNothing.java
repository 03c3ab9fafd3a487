package com.bririvo.kits.http;

import com.bririvo.util.PathMap;

/**
 * The reply handler of a request whose answer nobody reads.
 */
public class DoNothing implements HttpPathMapResp {
	/**
	 * One shared instance; it keeps no state, so any number of requests may use it at once.
	 */
	private static final DoNothing ONE = new DoNothing();

	public static DoNothing one() {
		return ONE;
	}

	@Override
	public void success(PathMap pathMap) {
	}

	@Override
	public void fail(HttpError error) {
	}
}

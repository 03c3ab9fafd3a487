package com.bririvo.kits.http;

import com.bririvo.util.PathMap;

/**
 * What HttpKit hands a reply to, on the main thread.
 */
public interface HttpPathMapResp {
	void success(PathMap pathMap);

	/**
	 * Called on the main thread like success, so it may touch views directly.
	 */
	void fail(HttpError error);
}

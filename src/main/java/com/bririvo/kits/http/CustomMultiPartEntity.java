/*
 * Wraps the stream a multipart body is written to, so each write also reports the running byte
 * total to the listener, on whatever thread is doing the write.
 */
package com.bririvo.kits.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart form body that tells a listener how many bytes it has written so far.
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public interface ProgressListener {
		void transferred(long num);
	}

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		// Both write forms are overridden and write straight to out, so each byte is passed on and
		// counted once.
		super.writeTo(new FilterOutputStream(out) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				// The count is cumulative: after writes of 10 and then 5 bytes, the listener sees
				// 10 and then 15.
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}
}

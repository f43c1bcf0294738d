/*
 * Multipart request body that reports upload progress. writeTo gives the parent a filter stream
 * that passes each write to the real stream, adds its size to a running total, and hands that
 * total to the listener. dataLength is part of the listener but is never called here.
 */
package com.example.baseprojct.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传时报告已写出的字节数
 */
public class ProgressOutHttpEntity extends MultipartEntity {

	public static interface HttpKitListener {
		public void onProgress(long progress);

		public void dataLength(long length);
	}

	private final HttpKitListener mListener;

	public ProgressOutHttpEntity(HttpKitListener listener) {
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// The total starts at zero on each writeTo call, so writing the body again counts up
			// from 0.
			private long mLongWritten;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Bulk writes go straight to the wrapped stream, because FilterOutputStream's
				// default would split them into single-byte writes.
				out.write(b, off, len);
				mLongWritten += len;
				mListener.onProgress(mLongWritten);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				mLongWritten++;
				mListener.onProgress(mLongWritten);
			}
		});
	}
}

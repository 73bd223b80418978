/*
 * Turns an OkHttp response into callbacks on onSuccess, onFailure and onProgress.
 * sendResponseMessage reads the body of a 2xx response into memory and posts a progress message
 * after each chunk. The body is then optionally cached, converted by onDataConvert and sent as a
 * success message; other codes become a failure message. Every message passes through sendMessage,
 * which either queues it on the Handler made in the constructor or runs handleMessage at once on
 * the calling thread. handleMessage then unpacks the Object[] payload by position, so each sender
 * and its case in handleMessage must agree on the order.
 */
package com.brinevik.applib.http;

import android.os.Handler;
import android.os.Message;

import com.brinevik.applib.utils.RLog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public abstract class HttpResponseHandler implements IResponseHandler {
	/**
	 * Assigned only in the constructor; async messages are delivered on this Handler's Looper
	 * thread.
	 */
	private Handler handler;
	/**
	 * Values for Message.what; handleMessage switches on them to choose the callback.
	 */
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int PROGRESS_MESSAGE = 2;
	protected static final int CANCEL_MESSAGE = 3;
	/**
	 * Used both as the read chunk size and as the starting buffer capacity when the body length is
	 * unknown.
	 */
	protected static final int BUFFER_SIZE = 4096;

	public HttpResponseHandler() {
		// A no-argument Handler binds to the current thread's Looper, so construct this object on
		// a thread that has one, usually the main thread.
		handler = new ResponderHandler(this);
	}

	@Override
	public void sendProgressMessage(int bytesWritten, int bytesTotal, boolean isAsync) {
		// The ints are boxed to Integer, and handleMessage unboxes them in this order.
		sendMessage(obtainMessage(PROGRESS_MESSAGE, new Object[] { bytesWritten, bytesTotal }), isAsync);
	}

	@Override
	public void sendSuccessMessage(int statusCode, Request request, byte[] responseBody, String requestUrl,
			boolean isAsync, boolean isCache) {
		// Caching runs before conversion, so if onDataConvert throws, the raw bytes are already
		// cached but the caller gets onFailure with status 0 instead of onSuccess.
		boolean isSuccess = true;
		Object data = null;
		try {
			if (isCache) {
				cacheData(requestUrl, responseBody);
			}
			data = onDataConvert(statusCode, requestUrl, request, responseBody);
		} catch (Exception e) {
			sendFailureMessage(0, request, e, requestUrl, isAsync);
			isSuccess = false;
		}

		if (isSuccess) {
			// Order {status, request, converted data, url} must match the indexes read in
			// handleMessage.
			sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { statusCode, request, data, requestUrl }), isAsync);
		}
	}

	private void cacheData(String url, byte[] responseBody) {
		CacheManager cacheManager = CacheManager.getInstance();
		cacheManager.putFileCache(url, responseBody);
	}

	@Override
	public void sendFailureMessage(final int statusCode, final Request request, final Throwable error,
			final String requestUrl, boolean isAsync) {
		// Order {status, request, error, url} must match the indexes read in handleMessage.
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { statusCode, request, error, requestUrl }), isAsync);
	}

	@Override
	public void sendResponseMessage(Response response, String requestUrl, boolean isAsync, boolean isCache)
			throws IOException {
		// A thread interrupted before reading gets no callback at all, neither success nor failure;
		// one interrupted while reading fails.
		if (!Thread.currentThread().isInterrupted()) {
			byte[] responseBody = null;
			int code = response.code();
			// For a code outside 2xx, for example 404, the body is not read and onFailure receives
			// an IOException saying "Unexpected code 404".
			if (response.isSuccessful()) {
				responseBody = getResponseData(response, isAsync);
				sendSuccessMessage(code, response.request(), responseBody, requestUrl, isAsync, isCache);
			} else {
				sendFailureMessage(code, response.request(), new IOException("Unexpected code " + code), requestUrl,
						isAsync);
			}
		}
	}

	/**
	 * Returns null when the body has no byte stream, and that null is then passed on to caching
	 * and onDataConvert.
	 */
	private byte[] getResponseData(final Response response, boolean isAsync) throws IOException {
		byte[] responseBody = null;
		ResponseBody responseBodyObj = response.body();
		InputStream instream = responseBodyObj.byteStream();
		if (instream != null) {
			long contentLength = responseBodyObj.contentLength();
			// Bodies over Integer.MAX_VALUE bytes cannot fit in a byte array or be tracked by the
			// int progress counter.
			if (contentLength > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
			}
			int buffersize = 0;
			try {
				// An unknown (-1) or zero length falls back to 4096; a declared length of 10000
				// presizes the buffer to 10000.
				if (contentLength <= 0) {
					buffersize = BUFFER_SIZE;
				} else {
					buffersize = (int) contentLength;
				}
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(buffersize);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int len = 0, count = 0;
					while ((len = instream.read(buffer)) != -1) {
						// on cancelled
						if (Thread.currentThread().isInterrupted()) {
							// On interruption reading stops early and fails like an interrupted read,
							// so the bytes read so far are neither cached nor delivered.
							throw new InterruptedIOException("thread interrupted");
						}
						count += len;
						outputStream.write(buffer, 0, len);
						// With an unknown length the total is reported as 1, so after two chunks
						// progress reads 8192 of 1 rather than a fraction.
						sendProgressMessage(count, (int) (contentLength <= 0 ? 1 : contentLength), isAsync);
					}
				} finally {
					// Both streams are closed on every exit from the loop; closing a
					// ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
					silentCloseInputStream(instream);
					silentCloseOutputStream(outputStream);
				}
				responseBody = outputStream.toByteArray();
			} catch (OutOfMemoryError e) {
				silentCloseInputStream(instream);
				System.gc();
				throw new IOException("File too large to fit into available memory");
			}
		}
		return responseBody;
	}

	/**
	 * Async messages are queued on the Handler. Sync ones run the callback inline on the calling
	 * thread and are dropped if that thread is interrupted.
	 */
	protected void sendMessage(Message msg, boolean isAsync) {
		if (isAsync) {
			handler.sendMessage(msg);
		} else {
			if (!Thread.currentThread().isInterrupted()) {
				handleMessage(msg);
			}
		}
	}

	/**
	 * With a Handler, the message gets it as its target; the null branch builds an untargeted
	 * message from the pool.
	 */
	protected Message obtainMessage(int responseMessageId, Object responseMessageData) {
		Message msg = null;
		if (handler == null) {
			msg = Message.obtain();
			if (msg != null) {
				msg.what = responseMessageId;
				msg.obj = responseMessageData;
			}
		} else {
			msg = Message.obtain(handler, responseMessageId, responseMessageData);
		}
		return msg;
	}

	/**
	 * Default only logs. For example, 2048 of 4096 logs "(50%)", and a total of 0 or less logs -1.
	 */
	public void onProgress(int bytesWritten, int totalSize) {
		RLog.v("rabbit_http", String.format("Progress %d from %d (%2.0f%%)", bytesWritten, totalSize,
				(totalSize > 0) ? (bytesWritten * 1.0 / totalSize) * 100 : -1));
	}

	public void onCancel() {
		RLog.d("rabbit_http", "Request got cancelled");
	}

	public abstract void onSuccess(final int statusCode, final String requestUrl, final Request request,
			final Object responseData);

	public abstract void onFailure(final int statusCode, final String requestUrl, final Request request,
			final Throwable error);

	/**
	 * The returned object becomes responseData in onSuccess; a thrown exception turns the result
	 * into onFailure with status 0.
	 */
	public abstract Object onDataConvert(final int statusCode, final String requestUrl, final Request request,
			byte[] responseBody) throws RuntimeException;

	/**
	 * Payloads that are null or too short are logged and dropped. Only onProgress is guarded, so
	 * exceptions from onSuccess or onFailure reach the Looper or the sync caller.
	 */
	protected void handleMessage(Message message) {
		Object[] response;

		switch (message.what) {
			case SUCCESS_MESSAGE:
				response = (Object[]) message.obj;
				if (response != null && response.length >= 4) {
					onSuccess(((Integer) response[0]).intValue(), (String) response[3], (Request) response[1],
							response[2]);
				} else {
					RLog.e("rabbit_http", "SUCCESS_MESSAGE didn't got enough params");
				}
				break;
			case FAILURE_MESSAGE:
				response = (Object[]) message.obj;
				if (response != null && response.length >= 4) {
					onFailure(((Integer) response[0]).intValue(), (String) response[3], (Request) response[1],
							(Throwable) response[2]);
				} else {
					RLog.e("rabbit_http", "FAILURE_MESSAGE didn't got enough params");
				}
				break;
			case PROGRESS_MESSAGE:
				response = (Object[]) message.obj;
				if (response != null && response.length >= 2) {
					try {
						onProgress(((Integer) response[0]).intValue(), ((Integer) response[1]).intValue());
					} catch (Throwable t) {
						RLog.e("rabbit_http", "custom onProgress contains an error", t);
					}
				} else {
					RLog.e("rabbit_http", "PROGRESS_MESSAGE didn't got enough params");
				}
				break;
			case CANCEL_MESSAGE:
				onCancel();
				break;
		}
	}

	/**
	 * A null stream is ignored and a close failure is only logged as a warning.
	 */
	public static void silentCloseInputStream(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			RLog.w("rabbit_http", "Cannot close input stream", e);
		}
	}

	public static void silentCloseOutputStream(OutputStream os) {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			RLog.w("rabbit_http", "Cannot close output stream", e);
		}
	}

	/**
	 * Static nested class that holds the responder explicitly and forwards each message to its
	 * handleMessage on the Looper thread.
	 */
	private static class ResponderHandler extends Handler {
		private HttpResponseHandler responseHandler;

		public ResponderHandler(HttpResponseHandler responseHandler) {
			this.responseHandler = responseHandler;
		}

		@Override
		public void handleMessage(Message msg) {
			responseHandler.handleMessage(msg);
		}
	}

}

/*
 * Runs GET requests on a two-thread pool and hands the results to the main thread through a
 * Handler. doGet queues request, which appends encoded query parameters, sends the headers, reads
 * the body from the normal stream below 400 and from the error stream otherwise, calls formatData
 * on the worker, then posts onSuccess; any exception posts onError instead. destroy shuts the pool
 * down and clears it, and both doGet and post check isDestroy first.
 */
package com.obrilio.nagrand.io.http;

import android.os.Handler;
import android.os.Looper;

import com.obrilio.nagrand.io.IOUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP GET 请求管理
 * 请求在线程池中执行：formatData 在工作线程中调用，onSuccess / onError 在主线程中回调。
 * 每个 HTTP 应答（包括 304、404）都会走 formatData 和 onSuccess，只有请求失败才回调 onError。
 * 响应头的名称统一为小写，如 "etag"。
 */
public class HttpManager {

	private static final int THREAD_NUMBER = 2;
	private static final int TIMEOUT = 15000;

	private volatile ThreadPool threadPool;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpManager() {
		threadPool = new ThreadPool(THREAD_NUMBER);
	}

	public void doGet(String url, CallBack callBack) {
		doGet(url, callBack, null, null);
	}

	/**
	 * @param url 请求地址
	 * @param callBack 回调
	 * @param params 查询参数，追加到 url 之后，可为 null
	 * @param headers 请求头，可为 null
	 */
	public void doGet(final String url, final CallBack callBack,
			final Map<String, String> params, final Map<String, String> headers) {
		if (isDestroy()) {
			return;
		}
		// A null callback is replaced by CallBack.DEFAULT, so the worker never has to check for
		// null.
		final CallBack target = callBack == null ? CallBack.DEFAULT : callBack;
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				request(url, target, params, headers);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void request(String url, final CallBack callBack,
			Map<String, String> params, Map<String, String> headers) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(appendParams(url, params)).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// Entries with a null name or a null value are skipped without notice.
					if (header.getKey() != null && header.getValue() != null) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
			}

			// getResponseCode sends the request; network failures and the 15-second timeouts throw
			// here and end up in onError.
			final int code = connection.getResponseCode();
			final Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The status line comes under a null name.
				if (header.getKey() != null) {
					responseHeaders.put(header.getKey().toLowerCase(Locale.US), header.getValue());
				}
			}
			// Codes of 400 and above read the error stream, which can be null when there is no
			// body; that case becomes an empty string.
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST
					? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : IOUtil.readFromStream(in);

			// formatData runs on the worker thread and its result goes unchanged to onSuccess; an
			// exception from formatData is caught below and reported through onError.
			final Object data = callBack.formatData(code, responseHeaders, body);
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(code, responseHeaders, data);
				}
			});
		} catch (final Exception e) {
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onError(new ErrorStatus(e, "request error: " + e.getMessage()));
				}
			});
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void post(Runnable runnable) {
		// Results of requests still running when destroy is called are dropped here instead of
		// being posted.
		if (!isDestroy()) {
			mainHandler.post(runnable);
		}
	}

	private static String appendParams(String url, Map<String, String> params)
			throws UnsupportedEncodingException {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// Uses '&' when the url already has a query; for example, url a?b=1 with {c: "d e"} gives
		// a?b=1&c=d+e, because URLEncoder encodes a space as '+'.
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> param : params.entrySet()) {
			sb.append(separator)
					.append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			separator = '&';
		}
		return sb.toString();
	}

	/**
	 * Stops the worker threads; requests still queued are dropped and no further callback is made.
	 */
	public void destroy() {
		if (threadPool != null) {
			threadPool.shutDown();
			threadPool = null;
		}
	}

	public boolean isDestroy() {
		return threadPool == null || threadPool.isShutDown();
	}
}

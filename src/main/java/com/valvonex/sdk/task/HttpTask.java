/*
 * Sends one HTTP GET or POST and makes the response body the task result. The constructor copies
 * the query and form fields into the task's own maps. doWork builds the URL from them, opens an
 * HttpURLConnection, writes a form-encoded body for POST, and reads the body only on a 200
 * response. Failures surface as a TaskFailureException carrying a Reason, and the connection is
 * disconnected in doWork's finally block as well as in doDestroy.
 */
package com.valvonex.sdk.task;

import android.net.Uri;
import android.text.TextUtils;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.Vlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Background task that performs an HTTP GET or POST to the specified URL
 *
 */
public class HttpTask extends BackgroundTask<String> {
	private static final String LOG_TAG = "HttpTask";
	
	public enum RequestMethod { GET, POST }

	private String urlBase = null;
	private Map<String, Object> queryParams = new HashMap<>();
	/**
	 * Kept in a field rather than a local so doDestroy can also disconnect it.
	 */
	private HttpURLConnection connection = null;
	private RequestMethod requestMethod;
	private Map<String, Object> postData = new HashMap<>();


	/**
	 * Create an HttpTask instance
	 * 
	 * @param urlBase the URL for the GET/POST request
	 * @param requestMethod request method, i.e. GET or POST
	 * @param queryParams query string fields in map format
	 * @param httpPostData POST body fields in map format
	 */
	public HttpTask(final String urlBase, RequestMethod requestMethod, final Map<String, Object> queryParams,
					final Map<String, Object> httpPostData) {
		super(LOG_TAG);
		
		// The task timeout is 500 more than the configured HTTP request timeout, in the same unit.
		this.withTimeout(Config.getHttpRequestTimeout() + 500);
		this.urlBase = urlBase;
		this.requestMethod = requestMethod;
		
		// A null map leaves the field empty; putAll copies the entries, so later changes to the
		// caller's map do not alter this request.
		if(queryParams != null) {
			this.queryParams.putAll(queryParams);
		}

		if(httpPostData != null) {
			this.postData.putAll(httpPostData);
		}
	}

	@Override
	protected void doWork() throws TaskFailureException {
		// TextUtils.isEmpty is true for both null and "", so either fails with INTERNAL_SDK before
		// any URL work.
		if (TextUtils.isEmpty(urlBase)) {
			throw new TaskFailureException(Reason.INTERNAL_SDK, "URL is empty");
		}

		Uri.Builder builder = Uri.parse(urlBase.replaceAll(" ", "%20")).buildUpon();
		// Parameter order follows HashMap iteration, not the caller's order, and a null value is
		// sent as the literal text "null", e.g. id=null.
		for (String key : queryParams.keySet()) {
			if (queryParams.get(key) != null) {
				builder.appendQueryParameter(key, queryParams.get(key).toString());
			} else {
				builder.appendQueryParameter(key, "null");
			}
		}

		String uri = builder.build().toString();

		Vlog.h(LOG_TAG, "Uri is " + uri);

		BufferedReader reader = null;
		OutputStream os = null;
		
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			// The task's own timeout, cast to int, serves as both the connect and the read
			// timeout.
			connection.setConnectTimeout((int) getTimeout());
			connection.setReadTimeout((int) getTimeout());
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			// Output is enabled only for POST, although the form Content-Type header is set for
			// both methods.
			connection.setDoOutput(requestMethod == RequestMethod.POST);
			connection.setRequestMethod(requestMethod.name());
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept","application/json; charset=utf-8");

			if (requestMethod == RequestMethod.POST) {
				// This local shadows the postData field and holds the encoded body.
				String postData = formatPostData(this.postData);

				Vlog.h(LOG_TAG, "Post data is " + postData);

				os = connection.getOutputStream();
				os.write(postData.getBytes("UTF-8"));
				os.close();
			}

			int responseCode = connection.getResponseCode();
			// Any status other than 200 fails, including other 2xx codes such as 204.
			if(responseCode != HttpURLConnection.HTTP_OK) {
				throw new TaskFailureException(Reason.UNABLE_TO_CONNECT_TO_SERVER, "HTTP GET returned with response code " + responseCode);
			}

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder buf = new StringBuilder();
			String line;
			// Each line gets "\n" appended, so "a\r\nb" is returned as "a\nb\n" with a trailing
			// newline.
			while((line = reader.readLine()) != null) {
				 buf.append(line).append("\n");
			}

			Vlog.h(LOG_TAG, "Response body: " + buf.toString());

			setResult(TaskResult.ok(buf.toString()));

		} catch (MalformedURLException e) {
			throw new TaskFailureException(Reason.INTERNAL_SDK, "Malformed URL: " + e.toString());
		} catch (IOException e) {
			throw new TaskFailureException(Reason.UNABLE_TO_CONNECT_TO_SERVER, "IO exception: " + e.toString());
		} catch (Exception e) {
			// A TaskFailureException, such as the non-200 failure above, is rethrown unchanged
			// instead of being wrapped as UNKNOWN.
			if (e instanceof TaskFailureException) {
				throw e;
			} else {
				throw new TaskFailureException(Reason.UNKNOWN, "Exception sending HTTP GET: " + e.toString());
			}
		} finally {
			// Runs on success and failure alike; close errors are only printed so they cannot
			// replace the task's outcome.
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Keys are written as given and values are URL-encoded as UTF-8, e.g. {name: "a b", x: null}
	 * gives "name=a+b&x=null" in HashMap order; an empty map gives "".
	 */
	private String formatPostData(Map<String, Object> postData) {
		StringBuilder postDataBuilder = new StringBuilder();

		for (String key : postData.keySet()) {
			if (postData.get(key) != null) {
				try {
					String value = URLEncoder.encode(postData.get(key).toString(), "UTF-8");
					postDataBuilder.append(key).append("=").append(value).append("&");
				} catch (UnsupportedEncodingException e) {
					// On an encoding error that pair is dropped from the body and the rest is
					// still sent.
					Vlog.w(LOG_TAG, "Error encoding HTTP param for " + key);
				}
			} else {
				postDataBuilder.append(key).append("=").append("null").append("&");
			}
		}

		// Delete last &
		if (postDataBuilder.length() > 0 && postDataBuilder.charAt(postDataBuilder.length() - 1) == '&') {
			postDataBuilder.deleteCharAt(postDataBuilder.length() - 1);
		}

		return postDataBuilder.toString();
	}

	@Override
	protected void doDestroy() {
		// Runs the base class cleanup first, then drops any connection still held.
		super.doDestroy();
		
		if(connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}

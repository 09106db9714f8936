/*
 * Posts a form-encoded body over HttpURLConnection and returns the response text, decoded as
 * UTF-8, wrapped in HttpResponse. The three-argument send delegates to the four-argument one with
 * a timeout of 0. The body is written before the status is read. A status outside 2xx, or any
 * IOException, becomes NetworkException, and the connection is disconnected in finally on every
 * path.
 */
package app.net.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.net.error.NetworkException;
import app.net.params.HttpParameters;
import app.util.Logger;

/**
 * Sends the parameters' toParameterString() as a form body and reads the answer as UTF-8 text.
 * An I/O failure or a status outside 2xx becomes NetworkException.
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	private static final String CHARSET = "UTF-8";

	/**
	 * Without a timeout the connection keeps HttpURLConnection's default (0, no limit).
	 */
	public HttpResponse send(String method, String url, HttpParameters params) throws NetworkException {
		return send(method, url, params, 0);
	}

	public HttpResponse send(String method, String url, HttpParameters params, int timeout) throws NetworkException {
		Logger.debug(TAG, method + " " + url);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// The same value, in milliseconds, limits both the connect and each read. A value of 0
			// means wait without limit.
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// setDoOutput has to be set before getOutputStream is called below, or writing the
			// body fails.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);

			OutputStream out = connection.getOutputStream();
			out.write(params.toParameterString().getBytes(CHARSET));
			out.close();

			int code = connection.getResponseCode();
			// Only 200..299 get through. For example, 204 reads an empty body, while 404 throws
			// before the input stream is opened.
			if (code < 200 || code > 299) {
				throw new NetworkException("http status " + code + " : " + url);
			}
			return new HttpResponse(readText(connection.getInputStream()));
		} catch (IOException e) {
			throw new NetworkException("request failed : " + url, e);
		} finally {
			// This runs after a returned response and after either exception, so the connection is
			// always released.
			if (connection != null) connection.disconnect();
		}
	}

	private String readText(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int read;
		// read returns -1 at end of stream, and only the bytes actually read are copied out of the
		// 4096-byte chunk.
		while ((read = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		in.close();
		// The bytes are decoded only once, at the end, so a multibyte UTF-8 character split across
		// two chunks still decodes correctly.
		return buffer.toString(CHARSET);
	}
}

package app.net.request;

/**
 * Status code and body text of one HttpClient request.
 */
public class HttpResponse {
	public final int code;
	public final String body;

	public HttpResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}
}

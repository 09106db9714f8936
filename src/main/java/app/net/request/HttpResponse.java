package app.net.request;

/**
 * Body text of one HttpClient request.
 */
public class HttpResponse {
	public final String body;

	public HttpResponse(String body) {
		this.body = body;
	}
}

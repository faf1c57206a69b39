/*
 * Callback for request outcomes, keyed by a caller-supplied action code.
 */
package app.net;

public interface HttpListener {

	void onFailure(String actionCode);

	void onData(HttpResponse response, String actionCode);
}

package app.net;

public interface HttpListener {

	void onFailure(String reason);

	void onData(HttpResponse response, String url);
}

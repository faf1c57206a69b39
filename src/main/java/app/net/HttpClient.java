/*
 * Performs a blocking HTTP GET for an HttpResponse that carries the URL and request headers, and
 * fills that same object with status, headers, content type and body. fetch opens the connection
 * through openConnection, records status and headers via readHeaders, reads the body only for 200
 * and 206, and closes stream and connection in finally. Failures are not thrown; their message
 * text goes into errorMessage, so callers must check both statusCode and errorMessage.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpClient {

	public static final String METHOD_GET = "GET";

	public static final String METHOD_POST = "POST";

	/**
	 * Code of the latest fetch on this client; -1 until one gets a response.
	 */
	private int responseCode = -1;

	byte[] responseBody = null;

	/**
	 * Walks header fields by index from 0 until the key is null, storing each as a two-element
	 * key/value array; on IOException it returns the pairs read so far.
	 */
	private Vector readHeaders(HttpConnection httpConn) {
		int i = 0;
		Vector vector = new Vector();
		try {
			while (httpConn.getHeaderFieldKey(i) != null) {
				String key = httpConn.getHeaderFieldKey(i);
				String value = httpConn.getHeaderField(i);
				vector.addElement(new String[] { key, value });
				i++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return vector;
	}

	private HttpConnection openConnection(HttpResponse response)
			throws Throwable {
		HttpConnection c = null;
		String url = response.getUrl();
		System.out.println(new StringBuffer().append("url===").append(url)
				.toString());
		c = (HttpConnection) Connector.open(url);
		// The method is fixed to GET; each entry in requestProperties then becomes a request
		// header.
		c.setRequestMethod(HttpConnection.GET);
		Enumeration ks = response.requestProperties.keys();
		while (ks.hasMoreElements()) {
			String k = (String) ks.nextElement();
			String v = (String) response.requestProperties.get(k);
			c.setRequestProperty(k, v);
		}
		return c;
	}

	public HttpResponse fetch(HttpResponse response) {

		HttpConnection hc = null;
		InputStream input = null;
		boolean isError = false;
		String errorMessage = "";
		int ch = 0;
		try {
			hc = openConnection(response);
			this.responseCode = hc.getResponseCode();
			response.statusCode = this.responseCode;
			response.headers = readHeaders(hc);

			// Redirect codes are accepted but not followed, and they leave body and text null.
			switch (this.responseCode) {
			case (HttpConnection.HTTP_MOVED_TEMP):
			case (HttpConnection.HTTP_MOVED_PERM):
			case (HttpConnection.HTTP_TEMP_REDIRECT):
				break;
			case (HttpConnection.HTTP_OK):
			case (HttpConnection.HTTP_PARTIAL):
				response.contentLength = hc.getLength();
				response.contentType = hc.getHeaderField("Content-Type");
				input = hc.openInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Reads one byte at a time until -1, so the size need not be known in advance;
				// contentLength may be -1 when the server sends none.
				while ((ch = input.read()) != -1) {
					out.write((byte) ch);
				}
				response.body = out.toByteArray();
				out.flush();
				
				response.setText(new String(out.toByteArray(),
						"UTF-8"));

				break;

			// Other codes set no error message, so statusCode is the only sign of the failure.
			default:
				isError = true;
				break;
			}

		} catch (IllegalArgumentException iae) {
			isError = true;
			errorMessage = (new StringBuffer())
					.append("IllegalArgumentException: ")
					.append(iae.getMessage()).toString();
		} catch (ClassCastException cce) {
			isError = true;
			errorMessage = (new StringBuffer()).append("ClassCastException")
					.append(cce.getMessage()).toString();
		} catch (ConnectionNotFoundException cne) {
			isError = true;
			errorMessage = (new StringBuffer())
					.append("ConnectionNotFoundException")
					.append(cne.getMessage()).toString();
		} catch (IOException ioe) {
			isError = true;
			errorMessage = (new StringBuffer()).append("IOException")
					.append(ioe.getMessage()).toString();
		} catch (Exception e) {
			isError = true;
			errorMessage = (new StringBuffer()).append("Exception")
					.append(e.getMessage()).toString();
		} catch (Throwable t) {
			isError = true;
			errorMessage = (new StringBuffer()).append("Throwable: ")
					.append(t.getMessage()).toString();

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ioe) {
				}
			}
			if (hc != null) {
				try {
					hc.close();
				} catch (IOException ioe) {
				}
			}

		}
		// Set on every path; an exception thrown before getResponseCode leaves statusCode at -1.
		response.errorMessage = errorMessage;
		return response;
	}

}

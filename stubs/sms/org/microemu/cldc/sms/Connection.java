// Stand-in for the operator's SMS service, which the lottery server that can't be had sits behind:
// MicroEmulator opens "sms://..." with this class, and each text sent goes to the operator's SMS
// gateway over HTTP (the JVM proxy settings route it to the server stand-in).
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	/**
	 * This phone's own number, as the gateway sees it. Ten digits by default: MicroEmulator's
	 * numeric text fields (the find-password phone) refuse a number beyond Integer.MAX_VALUE.
	 */
	static final String SENDER = System.getProperty("sms.sender", "1380013800");

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		address = name;
		return this;
	}

	/**
	 * Ignores the type and always gives a text message, whereas JSR-120 throws
	 * IllegalArgumentException for an unknown type.
	 */
	public Message newMessage(String type) {
		return new Text(address);
	}

	public void send(Message msg) throws IOException {
		Text t = (Text) msg;
		String to = t.address.substring(t.address.indexOf("://") + 3);
		HttpURLConnection c = (HttpURLConnection) new URL("http://sms.gateway.example/send?from="
				+ URLEncoder.encode(SENDER, "UTF-8") + "&to=" + URLEncoder.encode(to, "UTF-8").replace("+", "%20")
				+ "&text=" + URLEncoder.encode(t.text, "UTF-8").replace("+", "%20")).openConnection();
		try {
			if (c.getResponseCode() != 200) {
				throw new IOException("SMS gateway answered " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			while (in.read() != -1) {
			}
			in.close();
		} finally {
			c.disconnect();
		}
	}

	public void close() {
	}

	static class Text implements TextMessage {
		String address, text = "";

		Text(String address) {
			this.address = address;
		}

		public void setAddress(String addr) {
			address = addr;
		}

		public void setPayloadText(String data) {
			text = data;
		}
	}
}

/*
 * Sends one text SMS on a background thread: sendText checks the number, stores it and the
 * message, and starts a thread whose run calls sendSms. sendSms reports STATE_SENT or STATE_FAILED
 * to the listener from that thread.
 */
package app.ui;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements Runnable {

	private String number;

	private String message;

	private String address;

	private ResultListener listener = null;

	public SmsSender(ResultListener listener) {
		this.number = "1700";
		this.message = "";
		this.address = "sms://1700";
		this.listener = listener;
	}

	private void sendSms() {
		MessageConnection smsconn = null;
		try {
			// Rebuilt on each send, so the constructor's default address is never used.
			address = "sms://+86" + number;

			smsconn = (MessageConnection) Connector.open(address);

			TextMessage txtmsg = (TextMessage) smsconn.newMessage(
					MessageConnection.TEXT_MESSAGE);
			txtmsg.setPayloadText(message);
			if (address != null)
				txtmsg.setAddress(address);

			smsconn.send(txtmsg);
			if (listener != null) {
				listener.onResult(ResultListener.STATE_SENT);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onResult(ResultListener.STATE_FAILED);
			}
		} finally {
			if (smsconn != null) {
				try {
					smsconn.close();
					smsconn = null;
				} catch (Exception ex) {
					smsconn = null;
				}
			}
		}

	}

	/**
	 * Returns true only when every character is a digit, which keeps '+' and spaces out of the
	 * number.
	 */
	private boolean isDigits(String text) {
		char ch[] = text.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			if (Character.isDigit(ch[i]) == false)
				return false;
		}
		return true;
	}

	public void run() {
		sendSms();
	}

	public boolean sendText(String number, String message) {
		// Returns false without starting a thread when the number is over 20 characters or is not
		// all digits.
		if (number.length() > 20 || !isDigits(number)) {
			return false;
		}
		this.number = number;
		this.message = message;
		Thread thread = new Thread(this);
		thread.start();

		return true;
	}

}

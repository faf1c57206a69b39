/*
 * Callback receiving an SMS send outcome as STATE_SENT or STATE_FAILED.
 */
package app.ui;

public interface ResultListener {

	public static final int STATE_FAILED = 1;

	public static final int STATE_SENT = 2;

	public void onResult(int state);

}

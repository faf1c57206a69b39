package app.lottery.ui;

/**
 * Callbacks from BetPanel3: an edit form closed, the bet was submitted, or an error message
 * is ready.
 */
public interface DialogListener {
	public void onFormClosed();
	
	public void onSubmit();
	
	public void onError();
}

package app.lottery.ui;

/**
 * Callbacks for a dialog's confirm, cancel and reset actions.
 */
public interface DialogListener {
	public void onOk();
	
	public void onCancel();
	
	public void onReset();
}

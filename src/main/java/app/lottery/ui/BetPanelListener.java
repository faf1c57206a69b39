package app.lottery.ui;

/**
 * Callbacks from BetPanel: an edit form closed, the bet was submitted, or an error message
 * is ready.
 */
public interface BetPanelListener {
    void onFormClosed();

    void onSubmit();

    void onError();
}

package app.lottery.ui;

/**
 * Callbacks from BetPanel: an edit form closed, the bet was submitted, or an error message
 * is ready.
 */
public interface PagerListener {
    void onFormClosed();

    void onSubmit();

    void onError();
}

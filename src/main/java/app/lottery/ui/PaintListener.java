package app.lottery.ui;

/**
 * Callbacks from BetPanel2: an edit form closed, the bet was submitted, or an error message
 * is ready.
 */
public interface PaintListener {

   public void onError();

   public void onFormClosed();

   public void onSubmit();
}

/*
 * Receives ListPanel's touch-navigate, close, confirm and page-load notifications.
 */
package app.lottery.ui;

public interface ListListener {

    void onNavigate();

    void onClose();

    void onConfirm();

    void onPageLoad();
}

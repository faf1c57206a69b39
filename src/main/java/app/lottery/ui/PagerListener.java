package app.lottery.ui;

/**
 * Callbacks for previous, next and select page actions.
 */
public interface PagerListener {
    void onPrevPage();

    void onNextPage();

    void onSelectPage();
}

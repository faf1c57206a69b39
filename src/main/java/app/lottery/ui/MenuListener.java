/*
 * Callback pair for going back or asking for a numbered page.
 */
package app.lottery.ui;

public interface MenuListener {
	void onBack();

	void onPage(int page);
}

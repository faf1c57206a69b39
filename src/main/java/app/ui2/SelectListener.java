/*
 * Callback receiving a selected item's text together with its index.
 */
package app.ui2;

public interface SelectListener {
	void onSelect(String text, int index);
}

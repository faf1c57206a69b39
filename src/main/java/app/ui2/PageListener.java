/*
 * Receives the page number PageNavigator requests next.
 */
package app.ui2;

public abstract interface PageListener {

	public abstract void onPageChanged(int page);
}

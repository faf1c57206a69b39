/*
 * Declares two callbacks that each receive a key and a string value.
 */
package app.ui2;

public interface EntryListener {
    public void onChange(String key, String value);

	public void onConfirm(String key, String value);
}

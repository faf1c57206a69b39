/*
 * Receives an item's key when its back or OK command fires, as ValueItem does.
 */
package app.ui2;

public interface ItemActionListener {
    public void onOk(String key);

	public void onBack(String key);
}

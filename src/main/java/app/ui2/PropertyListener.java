/*
 * Declares two callbacks, each taking a string key and an untyped Object value.
 */
package app.ui2;

public interface PropertyListener {
    public void onValueSet(String key, Object value);

	public void onPropertySet(String key, Object value);
}

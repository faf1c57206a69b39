/*
 * Callback receiving a text value together with its key.
 */
package app.ui2;

public interface TextListener {
    void onText(String key, String value);
}

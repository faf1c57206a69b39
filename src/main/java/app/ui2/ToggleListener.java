/*
 * Receives a check box's key and its new checked state when it toggles.
 */
package app.ui2;

public interface ToggleListener {
    public void onToggle(String key, boolean checked);
}

/*
 * Callback that ChoiceItem calls with its option name after select.
 */
package app.ui2;

public abstract interface NameListener {

    public abstract void onNameSelected(String name);
}

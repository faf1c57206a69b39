/*
 * Declares one callback that receives a single string argument.
 */
package app.ui2;

public interface StatusListener {
    public void onStatus(String view);
}

/*
 * Declares one callback that delivers a string key together with an array of integer selections.
 */
package app.lottery.ui;

public interface ItemSelectListener {

   void onSelect(String key, int[] selected);
}

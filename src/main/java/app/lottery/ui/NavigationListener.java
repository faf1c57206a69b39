/*
 * Declares two no-argument callbacks, one named for refreshing and one for going back.
 */
package app.lottery.ui;

public interface NavigationListener {

   public void onRefresh();

   public void onBack();

}

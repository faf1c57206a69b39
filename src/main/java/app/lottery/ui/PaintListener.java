package app.lottery.ui;

/**
 * Paging callbacks for choosing a page and stepping to the previous or next page.
 */
public interface PaintListener {

   public void onSelectPage();

   public void onPrevPage();

   public void onNextPage();
}

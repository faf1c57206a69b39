/*
 * Runs a touch- and keypad-driven lottery betting panel on a MIDP canvas: it shows the number
 * grids of the chosen play, records picked numbers, and turns them into a bet count and a stake.
 * Three modes share one set of fields. Modes 0 and 2 draw and edit the grids in betItems, where a
 * buffer slot holding 1 marks a picked number. Mode 1 swaps the grids for randomPicks tickets
 * built by setMode. setPickList must run before init, because init positions pickList and paint,
 * onKey and onPress all use it. init then calls loadConfig, which sizes the cells and calls
 * layout; layout derives the scroll limits that paint, onKey and onPress read. Focus moves through
 * flags between the pick list, tab bar, grids, multiple and period items and the bet button, and
 * confirmBet reports the recomputed stake to the PaintListener.
 */
package app.lottery.ui;

import app.lottery.rules.LotteryConfig;
import app.lottery.rules.LotteryInfo;
import app.lottery.rules.Pagination;
import app.lottery.rules.Rect;
import app.lottery.util.LotteryUtils;
import app.ui2.ChoiceItem;
import app.ui2.ItemActionListener;
import app.ui2.NameListener;
import app.ui2.OptionBar;
import app.ui2.SelectListener;
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.ValueItem;
import app.ui3.AppController;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The panel implements its own controls' callbacks: onOk and onBack come from the multiple and
 * period edit forms, onNameSelected from the two choice boxes, and onSelect switches play
 * configuration. onStatus does nothing.
 */
public class BetPanel2 implements ItemActionListener, StatusListener, NameListener, SelectListener {
  /**
   * Modes 0 and 2 show editable grids and mode 1 shows random tickets. init stores 2 when its mode
   * argument is 1, and 0 otherwise.
   */
  public int mode = 0;
  /**
   * Width of the vertical label strip left of each grid. init widens it to 30 on panels wider than
   * 240 pixels.
   */
  private int labelWidth = 25;
  /**
   * Bet multiple from the "bt" form. onOk keeps it at 1 or more, and canSettle rejects values
   * above maxMultiple.
   */
  private int multiple = 1;
  /**
   * Number of periods from the "zh" form. onOk keeps it at 1 or more, and canSettle rejects values
   * above 50.
   */
  private int periods = 1;
  /**
   * Replaced by the loaded config's maximum multiple in loadConfig.
   */
  public int maxMultiple = 50;
  /**
   * Price of one combination, taken from the config's unit price. It scales every stake
   * computeStake produces.
   */
  private int unitFactor = 2;
  /**
   * Last result of computeStake. canSettle compares this stored value, not a fresh one, against
   * maxStake.
   */
  public int stake = 0;
  /**
   * Cache of the last computeCombinations result.
   */
  public int combinationCount = 0;
  public int maxStake = 100000;
  /**
   * Number of random tickets generated in mode 1. It is set from the pick-count box, whose choices
   * run from 1 to 5.
   */
  public int pickCount = 5;
  /**
   * Total scrollable height from layout, including room for the controls under the grids. It is
   * passed to drawScrollBar.
   */
  public int contentEnd = 0;
  /**
   * Visible height for scrolled content, set by loadConfig from the host's content height minus
   * the header line and tab bar.
   */
  public int viewHeight = 0;
  public String gameName = "";
  public String title = "";
  public String gameCode = "";
  /**
   * Text of the last validation problem, set by showError before listener.onError so the listener
   * can read it through getMessage.
   */
  private String message = "";
  private int headerHeight = 20;
  private int rowHeight = 20;
  private int itemGap = 2;
  /**
   * Pixel height of the grids, or of the ticket rows in mode 1. paint places the multiple and
   * period items just below it.
   */
  private int contentHeight = 0;
  /**
   * Replaced in init by the tab bar's height. Grids, tickets and the pick-count box all start
   * below it.
   */
  private int topOffset = 30;
  private int configCount = 1;
  public String selectedName = "";
  public String selectedValue = "";
  public String subtitle = "";
  /**
   * Scroll offset in grid rows, kept at zero or below. Each unit is cellSize * 2 pixels, so -2
   * shifts content up by four cell radii.
   */
  int scrollY = 0;
  /**
   * Rows by which content overflows the view, rounded up in layout. Zero or less means nothing
   * scrolls, and the scroll code checks for a value above 0.
   */
  int scrollSteps = 0;
  /**
   * Row count of the content from layout. The down-key handler compares it against the focused row
   * to decide when to scroll one row.
   */
  int contentLines = 0;
  /**
   * Focus flag for the reroll item. It exists only in mode 1's focus chain.
   */
  private boolean onRerollButton = false;
  /**
   * confirmBet sets this to true. In mode 2 the up key moves from the tab bar to the pick list
   * only while it is true.
   */
  public boolean canBet = true;
  ValueItem multipleButton;
  ValueItem periodButton;
  ValueItem helpButton;
  ChoiceItem pickList;
  TextItem rerollButton;
  String listKey;
  String[] listItems;
  String[] listValues;
  OptionBar tabBar;
  ChoiceItem pickCountBox;
  /**
   * onNameSelected and setMode match this pick-count key ("jx") against the choice box's field
   * name.
   */
  final String pickKey;
  /**
   * Ticket-count choices for mode 1, with labels and values kept parallel.
   */
  final String[] optionLabels;
  final String[] optionValues;
  /**
   * Seeded with the current time, so the random tickets differ between runs.
   */
  Random random;
  /**
   * Grids of the loaded config. loadConfig copies only the references, so picks are written into
   * the config's own Pagination objects.
   */
  private Pagination[] betItems;
  public int itemCount;
  private LotteryConfig[] configs;
  private Rect panelRect;
  /**
   * Ball radius in pixels. Each grid cell is a square of cellSize * 2.
   */
  public int cellSize;
  private String[] itemLabels;
  /**
   * True while the bet button at the bottom holds focus. paint picks the highlighted button image
   * from it.
   */
  private boolean onButtons;
  /**
   * Cursor of the last grid, saved when focus leaves that grid for the buttons. It is restored
   * when focus comes back up or left.
   */
  private int lastIndex;
  /**
   * Tickets for mode 1, indexed by ticket and then by grid. Each entry holds exactly the picks the
   * random draw set.
   */
  private Pagination[][] randomPicks;
  /**
   * Column count shared by all grids, taken from the first grid in loadConfig.
   */
  int columns;
  private PaintListener listener;
  private AppController host;

  /**
   * Builds the tab bar, pick-count box, value items and reroll item, each reporting back to this
   * panel. The pick list is not created here; setPickList builds it.
   */
  public BetPanel2(AppController host, PaintListener listener) {
    this.columns = 0;
    this.itemCount = 0;
    this.onButtons = false;
    this.lastIndex = 0;
    this.mode = 0;
    this.multipleButton = null;
    this.periodButton = null;
    this.helpButton = null;
    this.pickList = null;
    this.rerollButton = null;
    this.listKey = "qs";
    this.listItems = null;
    this.listValues = null;
    this.tabBar = null;
    this.pickCountBox = null;
    this.pickKey = "jx";
    this.optionLabels = new String[]{"1", "2", "3", "4", "5"};
    this.optionValues = new String[]{"1", "2", "3", "4", "5"};
    // Seeding with the clock gives each run different random tickets.
    this.random = new Random(System.currentTimeMillis());
    this.host = host;
    this.listener = listener;
    this.tabBar = new OptionBar(host.navigator, this);
    this.pickCountBox = new ChoiceItem(true, 2, host.navigator, this, "机选: ", "");
    this.pickCountBox.setBoxWidth(60);
    this.pickCountBox.setOptionsByIndexWithSlot("jx", 50, this.optionLabels, this.optionValues, 4);
    this.multipleButton = new ValueItem("bt", true, 2, host.navigator, this, "倍投:", "倍");
    // The multiple form accepts numeric input up to 2 characters, so values above 99 cannot be
    // typed.
    this.multipleButton.buildEditForm("倍投", "倍投数：", "1", 2, TextField.NUMERIC, new StringBuffer().append("输入您想投注的倍数,(最小1倍，最大").append(this.maxMultiple).append("倍)").toString());
    this.multipleButton.setValueWidth(30 + this.host.extraWidth);
    this.periodButton = new ValueItem("zh", true, 2, host.navigator, this, "守号:", "期");
    this.periodButton.buildEditForm("守号", "期数：", "1", 2, TextField.NUMERIC, "输入您想守号的期数,(最小1期，最大50期)");
    this.periodButton.setValueWidth(30 + this.host.extraWidth);
    this.helpButton = new ValueItem("help", true, 2, host.navigator, this, "", "");
    this.rerollButton = new TextItem(0, 0, this.host.navigator, this, "重选", "chx");
  }

  /**
   * Takes a random int, flips it to positive if negative, and reduces it modulo limit. For
   * example, nextInt -17 with limit 10 gives 17 % 10 = 7. limit must be positive, because a zero
   * divisor throws ArithmeticException.
   */
  public int randomBelow(int limit) {
    int intValue = this.random.nextInt();
    if (intValue < 0) {
      intValue = -intValue;
    }
    return intValue % limit;
  }

  /**
   * Status text from the controls needs no handling here.
   */
  public void onStatus(String text) {
  }

  /**
   * Checks mode-specific requirements first, then the multiple, the periods and the stake, in that
   * order. The first failing check reports through showError and returns false. In modes 0 and 2
   * every grid needs at least its minimum picks; mode 1 only needs tickets to exist.
   */
  public boolean canSettle() {
    if (this.mode == 0) {
      int i = 0;
      while (i < this.itemCount) {
        if (countSelected(this.betItems[i].getBuffer()) < this.betItems[i].getMinPicks()) {
          showError(1, this.betItems[i]);
          return false;
        }
        ++i;
      }
    } else if (this.mode == 1) {
      if (this.randomPicks == null) {
        showError(6, null);
        return false;
      }
    } else if (this.mode == 2) {
      int i = 0;
      while (i < this.itemCount) {
        if (countSelected(this.betItems[i].getBuffer()) < this.betItems[i].getMinPicks()) {
          showError(1, this.betItems[i]);
          return false;
        }
        ++i;
      }
    }
    if (this.multiple > this.maxMultiple) {
      showError(3, null);
      return false;
    }
    if (this.periods > 50) {
      showError(5, null);
      return false;
    }
    // A stake exactly equal to maxStake fails as well. The check reads the stored stake, which
    // confirmBet refreshes through computeStake.
    if (this.stake >= this.maxStake) {
      showError(4, null);
      return false;
    }
    return true;
  }
  /**
   * Fills the strip and then draws the text one character per line, 25 pixels apart. The starting
   * height centres the text as if each character took 20 pixels. For example, two characters in a
   * 40-pixel strip start at top + (40 - 40) / 2 = top.
   */
  public void drawVerticalLabel(Graphics gfx, String text, int left, int top, int bgWidth, int bgHeight) {
    gfx.setColor(11125975);
    gfx.fillRect(left, top, bgWidth, bgHeight);
    gfx.setColor(0);
    int charCount = text.length();
    int startY = top + (bgHeight - charCount * 20) / 2;
    int i = 1;
    while (i <= charCount) {
      gfx.drawString(text.substring(i - 1, i), left + 5, (i - 1) * 25 + startY, Graphics.TOP | Graphics.LEFT);
      i++;
    }
  }
  /**
   * Draws the header line, then the body of the current mode under a clip, then the bet button
   * image. The pick list is drawn last so its expanded drop-down lies over everything else.
   */
  public void paint(Graphics gfx) {
    int startY;
    int startX;
    gfx.setColor(0);
    int listHeight = this.pickList.getHeight();
    startY = this.topOffset + listHeight;
    // Centres the grid's columns in the area right of the label strip, leaving a 6-pixel right
    // margin. With width 240, label 25, cellSize 10 and 10 columns: (209 - 200) / 2 = 4, so startX
    // is 29.
    startX = this.labelWidth + ((this.panelRect.width - this.labelWidth - 6) - this.cellSize * 2 * this.columns) / 2;
    gfx.setColor(2774151);
    gfx.fillRect(this.panelRect.x, this.panelRect.y, this.panelRect.getWidth(), this.host.navigator.getMetrics().lineHeight);
    gfx.setColor(16777215);
    // Header text comes from the value of the chosen pick-list entry, formatted by
    // LotteryUtils.formatDeadlineSeconds.
    gfx.drawString(LotteryUtils.formatDeadlineSeconds(this.selectedValue), this.panelRect.x + 75 + this.host.extraWidth * 2 + 10, this.panelRect.y + 5, Graphics.TOP | Graphics.LEFT);
    this.tabBar.paint(gfx);
    int i;
    switch (this.mode) {
      case 0:
        // The clip keeps scrolled grids between the tab bar and the bottom bar, so they do not
        // draw over the header or buttons.
        gfx.setClip(0, this.panelRect.y + this.host.navigator.getMetrics().lineHeight + this.topOffset, this.host.getScreenWidth(), this.host.getScreenHeight() - this.host.navigator.headerHeight - this.host.navigator.getMetrics().lineHeight - this.topOffset - this.host.navigator.barHeight);
        for (int i2=0; i2<betItems.length; i2++) {
          Pagination pageList=betItems[i2];
          int maxValue = pageList.getTotal();
          // Each later grid starts below the previous grid's rows plus itemGap. startY is a
          // running total, so the grid order decides the positions.
          startY = i2 > 0 ? startY + betItems[i2 - 1].getRowCount() * this.cellSize * 2 + this.itemGap : startY;
          // Adding scrollY * cellSize * 2 moves the label, background and balls together; a
          // negative scrollY moves them up.
          drawVerticalLabel(gfx, pageList.getLabel(), 0, this.panelRect.y + startY + this.scrollY * this.cellSize * 2, this.labelWidth, pageList.getRowCount() * this.cellSize * 2);
          gfx.setColor(16777215);
          gfx.fillRect(this.labelWidth, this.panelRect.y + startY + this.scrollY * this.cellSize * 2, this.panelRect.width - this.labelWidth - 6, pageList.getRowCount() * this.cellSize * 2);
          for (int i6=0; i6<maxValue; i6++) {
            String valueText = String.valueOf(i6);
            // The number's index gives its column as index % columns and its row as index /
            // columns. With 10 columns, number 23 sits in column 3 of row 2.
            int x=this.panelRect.x + (i6 % this.columns) * this.cellSize * 2 + startX;
            int y=this.panelRect.y + (i6 / this.columns) * this.cellSize * 2 + startY + this.scrollY * this.cellSize * 2;
    // The four drawBall calls differ only in two flags: whether this cell holds the cursor, and
    // whether its buffer slot is picked.
    if (i6 == pageList.getCursor()) {
      if (pageList.buffer[i6] == 1) {
        // drawBall receives the ball's centre, which is the cell corner plus one radius.
        this.host.drawBall(gfx, x + this.cellSize, y + this.cellSize, this.cellSize, pageList.getBallType(), true, valueText, true);
      } else {
        this.host.drawBall(gfx, x + this.cellSize, y + this.cellSize, this.cellSize, pageList.getBallType(), true, valueText, false);
      }
    } else if (pageList.buffer[i6] == 1) {
      this.host.drawBall(gfx, x + this.cellSize, y + this.cellSize, this.cellSize, pageList.getBallType(), false, valueText, true);
    } else {
      this.host.drawBall(gfx, x + this.cellSize, y + this.cellSize, this.cellSize, pageList.getBallType(), false, valueText, false);
    }
  }
}
        gfx.setColor(0);
        // The multiple and period items sit 10 pixels under the grids and scroll with them. The
        // multiple item is on the left and the period item starts at mid-screen.
        this.multipleButton.paintAt(gfx, 5, this.panelRect.y + this.host.navigator.getMetrics().lineHeight + this.topOffset + this.contentHeight + 10 + this.scrollY * this.cellSize * 2);
        this.periodButton.paintAt(gfx, (this.host.getScreenWidth() / 2) + 5, this.panelRect.y + this.host.navigator.getMetrics().lineHeight + this.topOffset + this.contentHeight + 10 + this.scrollY * this.cellSize * 2);
        this.host.drawScrollBar(gfx, this.contentEnd, this.host.getScreenWidth() - 5, this.panelRect.y + this.host.navigator.getMetrics().lineHeight + this.topOffset, this.viewHeight, this.cellSize * 2, Math.abs(this.scrollY));
        // Restores the full-screen clip so the bet button image and pick list drawn later are not
        // cut off.
        gfx.setClip(0, 0, this.host.getScreenWidth(), this.host.getScreenHeight());
        break;
      case 1:
        gfx.setClip(0, this.panelRect.y + this.host.navigator.getMetrics().lineHeight + this.topOffset, this.host.getScreenWidth(), this.host.getScreenHeight() - this.host.navigator.headerHeight - this.host.navigator.getMetrics().lineHeight - this.topOffset - this.host.navigator.barHeight);
        gfx.setColor(2774151);
        // Coloured strip for the reroll row. It sits under the tab bar and scrolls with the
        // content.
        gfx.fillRect(this.panelRect.x, this.panelRect.y + this.host.navigator.getMetrics().lineHeight + this.topOffset + this.scrollY * this.cellSize * 2, this.panelRect.getWidth(), this.host.navigator.getMetrics().lineHeight);
        // Tickets start one line below the reroll strip, plus 20 pixels.
        int ticketsY = this.topOffset + this.host.navigator.getMetrics().lineHeight * 2 + 20;
        this.rerollButton.paintAt(gfx, this.panelRect.x + 110 + this.host.extraWidth, this.panelRect.y + this.topOffset + this.host.navigator.getMetrics().lineHeight + this.scrollY * this.cellSize * 2, this.onRerollButton);
        if (this.randomPicks != null) {
          i = this.randomPicks.length;
          for (int i3=0; i3<i; i3++) {
            // Ticket i3 goes to row i3 % columns and column block i3 / columns. While there are
            // fewer tickets than columns, they stack in a single column.
            int columnX = this.panelRect.x + (i3 / this.columns) * this.cellSize * 2;
            int rowY = (this.panelRect.y + (i3 % this.columns) * this.cellSize * 2) + ticketsY + this.scrollY * this.cellSize * 2;
            int currentLeft=columnX;
            Pagination[] pickRow = this.randomPicks[i3];
            Pagination pickItem;
            for (int ii=0; ii<pickRow.length; ii++) {
              pickItem = pickRow[ii];
              int cellTotal = pickItem.total;
              for (int i4=0; i4<cellTotal; i4++) {
                if (pickItem.buffer[i4] == 1) {
                  // currentLeft advances before each ball, so balls are spaced one cell apart. The
                  // balls of every grid in a ticket continue along the same row.
                  currentLeft += this.cellSize * 2;
                  String valueText = String.valueOf(i4);
                  this.host.drawBall(gfx, currentLeft, rowY, this.cellSize, pickItem.getBallType(), false, valueText, true);
                }
              }
            }
          }
        }
        gfx.setColor(0);
        // The value items sit one line lower than in mode 0, because of the reroll strip above the
        // tickets.
        this.multipleButton.paintAt(gfx, 5, this.panelRect.y + this.topOffset + this.contentHeight + this.host.navigator.getMetrics().lineHeight * 2 + 10 + this.scrollY * this.cellSize * 2);
        this.periodButton.paintAt(gfx, (this.host.getScreenWidth() / 2) + 5, this.panelRect.y + this.topOffset + this.contentHeight + this.host.navigator.getMetrics().lineHeight * 2 + 10 + this.scrollY * this.cellSize * 2);
        // The pick-count box is drawn only in mode 1, which is also the only mode where onKey and
        // onPress route input to it.
        this.pickCountBox.drawControl(gfx);
        this.host.drawScrollBar(gfx, this.contentEnd, this.host.getScreenWidth() - 5, this.panelRect.y + this.host.navigator.getMetrics().lineHeight + this.topOffset, this.viewHeight, this.cellSize * 2, Math.abs(this.scrollY));
        gfx.setClip(0, 0, this.host.getScreenWidth(), this.host.getScreenHeight());
        break;
      case 2:
        // Mode 2's clip starts under the pick list and tab bar offset. This mode draws only the
        // grids, with no multiple or period items.
        gfx.setClip(0, this.panelRect.y + this.pickList.getHeight() + this.topOffset, this.host.getScreenWidth(),
                this.host.getScreenHeight() - (this.panelRect.y + this.pickList.getHeight() + this.topOffset) - this.host.navigator.barHeight);
        for (int i2=0; i2<betItems.length; i2++) {
          Pagination pageList=betItems[i2];
          int maxValue = pageList.getTotal();
          startY = i2 > 0 ? startY + betItems[i2 - 1].getRowCount() * this.cellSize * 2 + this.itemGap : startY;
          this.drawVerticalLabel(gfx, pageList.getLabel(), 0, this.panelRect.y + startY + this.scrollY * this.cellSize * 2, this.labelWidth, pageList.getRowCount() * this.cellSize * 2);
          gfx.setColor(16777215);
          gfx.fillRect(this.labelWidth, this.panelRect.y + startY + this.scrollY * this.cellSize * 2, this.panelRect.width - this.labelWidth - 6, pageList.getRowCount() * this.cellSize * 2);
          for (int i5=0; i5<maxValue; i5++) {
            String text = String.valueOf(i5);
            i = this.panelRect.x + (i5 % this.columns) * this.cellSize * 2 + startX;
            int y = this.panelRect.y + (i5 / this.columns) * this.cellSize * 2 + startY + this.scrollY * this.cellSize * 2;
    if (i5 == pageList.getCursor()) {
        if (pageList.buffer[i5] == 1) {
            this.host.drawBall(gfx, i + this.cellSize, y + this.cellSize, this.cellSize, pageList.getBallType(), true, text, true);
        } else {
            this.host.drawBall(gfx, i + this.cellSize, y + this.cellSize, this.cellSize, pageList.getBallType(), true, text, false);
        }
    } else if (pageList.buffer[i5] == 1) {
        this.host.drawBall(gfx, i + this.cellSize, y + this.cellSize, this.cellSize, pageList.getBallType(), false, text, true);
    } else {
        this.host.drawBall(gfx, i + this.cellSize, y + this.cellSize, this.cellSize, pageList.getBallType(), false, text, false);
    }
}
        }
        // In this mode the scroll bar's top edge is fixed at 50 pixels plus the tab bar height.
        this.host.drawScrollBar(gfx, this.contentEnd, this.host.getScreenWidth() - 5, 50 + this.topOffset, this.viewHeight, this.cellSize * 2, Math.abs(this.scrollY));
        gfx.setClip(0, 0, this.host.getScreenWidth(), this.host.getScreenHeight());
        break;
      default:
        break;
    }
    // The 96-pixel button image is centred 25 pixels above the bottom edge. onPress tests taps
    // against the same horizontal span.
    if (this.onButtons) {
      gfx.drawImage(this.host.imageLoader.getImage("/touzhu.png"), (this.host.getScreenWidth() - 96) / 2, this.host.getScreenHeight() - 25, Graphics.TOP | Graphics.LEFT);
    } else {
      gfx.drawImage(this.host.imageLoader.getImage("/touzhu1.png"), (this.host.getScreenWidth() - 96) / 2, this.host.getScreenHeight() - 25, Graphics.TOP | Graphics.LEFT);
    }
    this.pickList.drawControl(gfx);
  }

  /**
   * Closing a form without OK changes no values; it only tells the listener the form has closed.
   */
  @Override
  public void onBack(String name) {
    this.listener.onFormClosed();
  }

  /**
   * Recomputes the stake from the current picks, multiple and periods before telling the listener.
   * This way onSubmit and a later canSettle see current numbers.
   */
  public void confirmBet() {
    this.canBet = true;
    computeStake();
    this.listener.onSubmit();
  }

  public int getMultiple() {
    return this.multiple;
  }

  /**
   * Divides the product of r falling terms from n by the product of s falling terms from m. With n
   * = 7 and r = m = s = 5: 2520 / 120 = 21. When n is below r, the product passes through zero, so
   * having too few picks gives 0 combinations.
   */
  public int combination(int n, int r, int m, int s) {
    int numerator = 1;
    int denominator = 1;
    for (int i = 0; i < r; i++) {
      numerator *= n - i;
    }
    for (int j = 0; j < s; j++) {
      denominator *= m - j;
    }
    return numerator / denominator;
  }
  public String getMessage() {
    return this.message;
  }

  /**
   * In mode 0, gives one line per grid: its label, " :", then each picked number through
   * LotteryUtils.padNumber(…, 2). In mode 1, the first line joins the grid labels with " || " and
   * each following line lists one ticket's picks. Mode 2 returns null.
   */
  public String[] getDescriptions() {
    if (this.mode == 0) {
      String[] strings = new String[this.itemCount];
      for (int i = 0; i < this.itemCount; i++) {
        String extra = "";
        String tmp = new StringBuffer().append(this.betItems[i].getLabel()).append(" :").toString();
        int j;
        for (j = 0; j < this.betItems[i].getTotal(); j++) {
          if (this.betItems[i].buffer[j] == 1) {
            tmp = new StringBuffer().append(tmp).append(LotteryUtils.padNumber(j, 2)).append(" ").toString();
          }
        }
        strings[i] = tmp;
      }
      return strings;
    }
    String[] strings;
    String tmp2;
    Pagination page;
    if (this.mode == 1) {
      // The array has one extra entry because index 0 holds the header of joined labels. Mode 1
      // requires randomPicks to have pickCount rows.
      strings = new String[this.pickCount + 1];
      tmp2 = "";
      for (int i = 0; i < this.itemCount; i++) {
        tmp2 = new StringBuffer().append(tmp2).append(this.betItems[i].getLabel()).toString();
        if (i < this.itemCount - 1) {
          tmp2 = new StringBuffer().append(tmp2).append(" || ").toString();
        }
      }
      strings[0] = tmp2;
      tmp2 = "";
      for (int i = 0; i < this.pickCount; i++) {
        for (int j = 0; j < this.itemCount; j++) {
          page = this.randomPicks[i][j];
          for (int k = 0; k < page.getTotal(); k++) {
            if (page.buffer[k] == 1) {
              tmp2 = new StringBuffer().append(tmp2).append(LotteryUtils.padNumber(k, 2)).append(" ").toString();
            }
          }
          if (j < this.itemCount - 1) {
            tmp2 = new StringBuffer().append(tmp2).append(" ||  ").toString();
          }
        }
        strings[i + 1] = tmp2;
        tmp2 = "";
      }
      return strings;
    }
    return null;
  }

  /**
   * Counts only slots equal to 1, so any other value in the buffer counts as unpicked.
   */
  public int countSelected(int[] arr) {
    int count = 0;
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] == 1) {
        count++;
      }
    }
    return count;
  }
  /**
   * Multiplies combinations by the unit price and the multiple, then by the periods when they are
   * positive. For example, 21 combinations × 2 × 3 × 2 periods gives 252.
   */
  public int computeStake() {
    this.stake = (computeCombinations() * this.unitFactor) * this.multiple;
    if (getPeriods() > 0) {
      this.stake *= getPeriods();
    }
    return this.stake;
  }

  /**
   * Each grid's title is split on "-" into three integers, which become r, m and s for
   * combination. Modes 0 and 2 use the grid's current pick count as n. Mode 1 uses each grid's
   * minimum picks, because every ticket holds exactly that many, and then multiplies by the ticket
   * count. With no grids the result is 1.
   */
  public int computeCombinations() {
    int total = 1;
    String[] parts;
    if (this.mode == 0) {
      for (int i = 0; i < this.itemCount; i++) {
        int selectedCount = countSelected(this.betItems[i].getBuffer());
        parts = LotteryUtils.split(this.betItems[i].getTitle(), "-");
        total *= combination(selectedCount, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
      }
    } else if (this.mode == 1) {
      for (int i = 0; i < this.itemCount; i++) {
        int minPicks = this.betItems[i].getMinPicks();
        parts = LotteryUtils.split(this.betItems[i].getTitle(), "-");
        total = total * combination(minPicks, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
      }
      // For a title of 5-5-5 and a minimum of 5 picks, each ticket counts once, so 5 tickets give
      // 5 combinations.
      total *= this.pickCount;
    } else if (this.mode == 2) {
      for (int i = 0; i < this.itemCount; i++) {
        int selectedCount = countSelected(this.betItems[i].getBuffer());
        parts = LotteryUtils.split(this.betItems[i].getTitle(), "-");
        total *= combination(selectedCount, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
      }
    }
    this.combinationCount = total;
    return this.combinationCount;
  }

/**
 * Joins the play title, a colon, and every grid's picked numbers unpadded and space-separated,
 * with "||" between grids. It reads betItems whatever the mode.
 */
public String buildSummary() {
  String summary=new StringBuffer().append(this.title).append(":").toString();
  int i = 0;
  while (i < this.itemCount) {
    int j = 0;
    while (j < this.betItems[i].getTotal()) {
      int value = this.betItems[i].buffer[j];
      if (value == 1) {
        summary = new StringBuffer().append(summary).append(j).append(" ").toString();
      }
      j++;
    }
    if (i < this.itemCount - 1) {
      summary = new StringBuffer().append(summary).append("||").toString();
    }
    i++;
  }
  return summary;
}

  public int getPeriods() {
    return this.periods;
  }
  /**
   * In modes 0 and 2, writes each grid's padded picked numbers with no separator and ends each
   * grid with "~". If padNumber yields two digits, picks 3 and 12 in one grid and 7 in the next
   * give "0312~07~". Mode 1 writes one such run per ticket and joins the tickets with "||". Any
   * other mode gives an empty string.
   */
  public String encodeSelection() {
    String encoded = "";
    int i;
    if (this.mode == 0) {
    for (i = 0; i < this.itemCount; i++) {
      int j = 0;
      while (j < this.betItems[i].getTotal()) {
          if (this.betItems[i].buffer[j] == 1) {
              encoded = new StringBuffer().append(encoded).append(LotteryUtils.padNumber(j, 2)).toString();
          }
          j++;
      }
      encoded = new StringBuffer().append(encoded).append("~").toString();
    }
    return encoded;
    }
    if (this.mode == 1) {
    i = 0;
    while (i < this.pickCount) {
    for (int j = 0; j < this.itemCount; j++) {
        for (int k = 0; k < this.randomPicks[i][j].getTotal(); k++) {
            if (this.randomPicks[i][j].buffer[k] == 1) {
                encoded = new StringBuffer().append(encoded).append(LotteryUtils.padNumber(k, 2)).toString();
            }
        }
        encoded = new StringBuffer().append(encoded).append("~").toString();
    }
    if (i < this.pickCount - 1) {
        encoded = new StringBuffer().append(encoded).append("||").toString();
    }
    i++;
}
    return encoded;
    }
    if (this.mode != 2) return encoded;
    i=0;
    while (i<this.itemCount) {
    int j=0;
    while (j<this.betItems[i].getTotal()) {
      if (this.betItems[i].buffer[j]==1) {
        encoded = new StringBuffer().append(encoded).append(LotteryUtils.padNumber(j, 2)).toString();
      }
      j++;
    }
    encoded = new StringBuffer().append(encoded).append("~").toString();
    i++;
    }
    return encoded;
  }

  /**
   * items and values must be parallel and non-empty, because entry 0 becomes the initial
   * selection. The box is rebuilt on every call and becomes the control that paint, onKey and
   * onPress use.
   */
  public void setPickList(String[] items, String[] values) {
    this.listItems = items;
    this.listValues = values;
    this.pickList = new ChoiceItem(true, 2, this.host.navigator, this, "", "");
    this.pickList.setBoxWidth(75 + this.host.extraWidth * 2);
    this.pickList.setOptionsByIndexWithSlot("qs", 60, this.listItems, this.listValues, 0);
    this.selectedName = this.listItems[0];
    this.selectedValue = this.listValues[0];
  }

  /**
   * Unpicks every number and leaves every grid unfocused with cursor -1, which no drawn cell index
   * matches.
   */
  public void clearSelection() {
    for (int i = 0; i < this.itemCount; i++) {
      for (int j = 0; j < this.betItems[i].getTotal(); j++) {
        this.betItems[i].buffer[j] = 0;
      }
      this.betItems[i].setEnabled(false);
      this.betItems[i].setCursor(-1);
    }
  }

  /**
   * Returns true only when the highlighted pick list, or in mode 1 the highlighted pick-count box,
   * reports that it handled the key. All other paths return false. Otherwise the key is mapped to
   * a direction, and each branch clears the current focus holder before setting the next one.
   */
  public boolean onKey(int key) {
    boolean handled = false;
    if (this.pickList.highlighted) {
      if (this.pickList.handleKey(key, this.host.isSonyDevice)) {
        return true;
      }
    } else if (this.pickCountBox.highlighted && this.mode == 1 && this.pickCountBox.handleKey(key, this.host.isSonyDevice)) {
      return true;
    }
    // the digit keys 2/8/4/6/5 act as up/down/left/right/fire
    int action = this.host.navigator.getGameAction(key);
    if (action == Canvas.UP || key == Canvas.KEY_NUM2) {
      if (this.mode == 0) {
        // From the bet button, the up key goes to the multiple item and scrolls to the bottom,
        // where that item is drawn.
        if (this.onButtons) {
          this.multipleButton.setHighlighted(true);
          this.onButtons = false;
          // Setting scrollY to minus scrollSteps scrolls the content fully up, so the last rows
          // and the value items are in view.
          if (this.scrollSteps > 0) {
            this.scrollY = 0 - this.scrollSteps;
          }
        } else if (this.tabBar.isActive()) {
          this.tabBar.setActive(false);
          this.pickList.highlighted = true;
        } else if (this.multipleButton.isHighlighted()) {
          // Leaving the multiple item upward restores the cursor that the last grid had when focus
          // left it.
          this.betItems[this.itemCount - 1].setCursor(this.lastIndex);
          this.betItems[this.itemCount - 1].setEnabled(true);
          this.multipleButton.setHighlighted(false);
        } else if (!this.periodButton.isHighlighted()) {
          // Scans from the last grid to find the one that holds focus. The loop breaks after
          // handling it, so only that grid moves.
          for (int rowIdx = this.itemCount - 1; rowIdx >= 0; --rowIdx) {
            if (this.betItems[rowIdx].isEnabled()) {
              // Moves up one row when the cursor is not in the top row. From the top row of grid
              // 0, focus goes to the tab bar. From the top row of a later grid, focus goes to the
              // previous grid's bottom row.
              if (this.betItems[rowIdx].getCursor() - this.columns >= 0) {
                this.betItems[rowIdx].setCursor(this.betItems[rowIdx].getCursor() - this.columns);
              } else if (rowIdx == 0) {
                this.tabBar.setActive(true);
                this.betItems[rowIdx].setEnabled(false);
                this.betItems[rowIdx].setCursor(-1);
              } else {
                this.betItems[rowIdx].setEnabled(false);
                this.betItems[rowIdx - 1].setEnabled(true);
                // Keeps the column and adds the previous grid's last-row offset. If that passes
                // its last number, the row above is used. With total 33, 10 columns and four rows,
                // cursor 5 gives 35, which is past 32, so the cursor becomes 25.
                int newCursor = this.betItems[rowIdx].getCursor() + (this.betItems[rowIdx - 1].getRowCount() - 1) * this.columns > this.betItems[rowIdx - 1].getTotal() - 1 ? this.betItems[rowIdx].getCursor() + (this.betItems[rowIdx - 1].getRowCount() - 2) * this.columns : this.betItems[rowIdx].getCursor() + (this.betItems[rowIdx - 1].getRowCount() - 1) * this.columns;
                this.betItems[rowIdx - 1].setCursor(newCursor);
                this.betItems[rowIdx].setCursor(-1);
              }
              break;
            }
          }
          // Moving up brings back one row of scroll while the view is scrolled.
          if (this.scrollSteps > 0 && this.scrollY < 0) {
            ++this.scrollY;
          }
        } else {
          this.betItems[this.itemCount - 1].setCursor(this.lastIndex);
          this.betItems[this.itemCount - 1].setEnabled(true);
          this.periodButton.setHighlighted(false);
        }
      } else if (this.mode == 1) {
        if (this.onButtons) {
          this.multipleButton.setHighlighted(true);
          this.onButtons = false;
          if (this.scrollSteps > 0) {
            this.scrollY = 0 - this.scrollSteps;
          }
        } else if (this.tabBar.isActive()) {
          this.tabBar.setActive(false);
          this.pickList.highlighted = true;
        } else if (this.pickCountBox.highlighted) {
          this.tabBar.setActive(true);
          this.pickCountBox.highlighted = false;
        } else if (this.multipleButton.isHighlighted()) {
          this.multipleButton.setHighlighted(false);
          this.pickCountBox.highlighted = true;
          this.scrollY = 0;
          this.alignPickCountBox();
        } else if (this.periodButton.isHighlighted()) {
          this.periodButton.setHighlighted(false);
          this.pickCountBox.highlighted = true;
          this.scrollY = 0;
          this.alignPickCountBox();
        } else if (this.onRerollButton) {
          this.onRerollButton = false;
          this.tabBar.setActive(true);
        }
      } else if (this.mode == 2) {
        // Mode 2 has no value items, so up from the bet button goes straight back to the last
        // grid's saved cursor.
        if (this.onButtons) {
          this.betItems[this.itemCount - 1].setCursor(this.lastIndex);
          this.betItems[this.itemCount - 1].setEnabled(true);
          this.onButtons = false;
          if (this.scrollSteps > 0) {
            this.scrollY = 0 - this.scrollSteps;
          }
        } else if (!this.tabBar.isActive()) {
          for (int rowIdx = this.itemCount - 1; rowIdx >= 0; --rowIdx) {
            if (this.betItems[rowIdx].isEnabled()) {
              if (this.betItems[rowIdx].getCursor() - this.columns >= 0) {
                this.betItems[rowIdx].setCursor(this.betItems[rowIdx].getCursor() - this.columns);
              } else if (rowIdx == 0) {
                this.tabBar.setActive(true);
                this.betItems[rowIdx].setEnabled(false);
                this.betItems[rowIdx].setCursor(-1);
              } else {
                this.betItems[rowIdx].setEnabled(false);
                this.betItems[rowIdx - 1].setEnabled(true);
                int newCursor = this.betItems[rowIdx].getCursor() + (this.betItems[rowIdx - 1].getRowCount() - 1) * this.columns > this.betItems[rowIdx - 1].getTotal() - 1 ? this.betItems[rowIdx].getCursor() + (this.betItems[rowIdx - 1].getRowCount() - 2) * this.columns : this.betItems[rowIdx].getCursor() + (this.betItems[rowIdx - 1].getRowCount() - 1) * this.columns;
                this.betItems[rowIdx - 1].setCursor(newCursor);
                this.betItems[rowIdx].setCursor(-1);
              }
              break;
            }
          }
          if (this.scrollSteps > 0 && this.scrollY < 0) {
            ++this.scrollY;
          }
        } else if (this.canBet) {
          this.tabBar.setActive(false);
          this.pickList.highlighted = true;
        }
      }
    } else if (action == Canvas.DOWN || key == Canvas.KEY_NUM8) {
      if (this.mode == 0) {
        if (this.pickList.highlighted) {
          this.tabBar.setActive(true);
          this.pickList.highlighted = false;
        } else if (this.tabBar.isActive()) {
          this.betItems[0].setCursor(0);
          this.betItems[0].setEnabled(true);
          this.tabBar.setActive(false);
        } else if (this.onButtons) {
          handled = false;
        } else if (this.multipleButton.isHighlighted()) {
          this.onButtons = true;
          this.multipleButton.setHighlighted(false);
        } else if (!this.periodButton.isHighlighted()) {
          // Counts the rows above and including the new cursor row. When that count plus
          // scrollSteps reaches contentLines, the view scrolls one row. With contentLines 9 and
          // scrollSteps 2, reaching row 7 scrolls.
          int lineCount = 0;
          for (int rowIndex = 0; rowIndex < this.itemCount; rowIndex++) {
            if (this.betItems[rowIndex].isEnabled()) {
              // The cursor is in the grid's bottom row when one more row would pass the total.
              // From there focus leaves the grid: the last grid hands it to the multiple item, and
              // any other grid hands it to the next grid.
              if (this.betItems[rowIndex].getCursor() + this.columns >= this.betItems[rowIndex].getTotal()) {
                if (rowIndex == this.itemCount - 1) {
                  this.multipleButton.setHighlighted(true);
                  if (this.scrollSteps > 0) {
                    this.scrollY = 0 - this.scrollSteps;
                  }
                  this.lastIndex = this.betItems[rowIndex].getCursor();
                } else {
                  // The next grid's cursor keeps the column. lineCount adds this grid's rows plus
                  // one for the next grid's first row.
                  this.betItems[rowIndex + 1].setCursor(this.betItems[rowIndex].getCursor() % this.columns);
                  this.betItems[rowIndex + 1].setEnabled(true);
                  lineCount += this.betItems[rowIndex].getRowCount() + 1;
                }
                this.betItems[rowIndex].setEnabled(false);
                this.betItems[rowIndex].setCursor(-1);
              } else {
                this.betItems[rowIndex].setCursor(this.betItems[rowIndex].getCursor() + this.columns > this.betItems[rowIndex].getTotal() - 1 ? this.betItems[rowIndex].getTotal() - 1 : this.betItems[rowIndex].getCursor() + this.columns);
                lineCount += this.betItems[rowIndex].getCursor() / this.columns + 1;
              }
              if (lineCount + this.scrollSteps >= this.contentLines) {
                --this.scrollY;
              }
              break;
            }
            // Grids above the focused one contribute all their rows to the count.
            lineCount += this.betItems[rowIndex].getRowCount();
          }
        } else {
          this.onButtons = true;
          this.periodButton.setHighlighted(false);
        }
      } else if (this.mode == 1) {
        // Mode 1 down order: pick list, tab bar, pick-count box, multiple item, bet button. From
        // the reroll or pick-count box, the view also scrolls fully and the box is realigned.
        if (this.pickList.highlighted) {
          this.pickList.highlighted = false;
          this.tabBar.setActive(true);
        } else if (this.tabBar.isActive()) {
          this.tabBar.setActive(false);
          this.pickCountBox.highlighted = true;
        } else if (this.onButtons) {
          handled = false;
        } else if (this.multipleButton.isHighlighted()) {
          this.onButtons = true;
          this.multipleButton.setHighlighted(false);
        } else if (this.periodButton.isHighlighted()) {
          this.onButtons = true;
          this.periodButton.setHighlighted(false);
        } else if (this.onRerollButton) {
          this.multipleButton.setHighlighted(true);
          this.onRerollButton = false;
          if (this.scrollSteps > 0) {
            this.scrollY = -this.scrollSteps;
            this.alignPickCountBox();
          }
        } else if (this.pickCountBox.highlighted) {
          this.pickCountBox.highlighted = false;
          this.multipleButton.setHighlighted(true);
          if (this.scrollSteps > 0) {
            this.scrollY = -this.scrollSteps;
            this.alignPickCountBox();
          }
        }
      } else if (this.mode == 2) {
        if (this.pickList.highlighted) {
          this.tabBar.setActive(true);
          this.pickList.highlighted = false;
        } else if (this.tabBar.isActive()) {
          this.betItems[0].setCursor(0);
          this.betItems[0].setEnabled(true);
          this.tabBar.setActive(false);
        } else if (!this.onButtons) {
          int lineCount = 0;
          for (int rowIndex = 0; rowIndex < this.itemCount; rowIndex++) {
            if (this.betItems[rowIndex].isEnabled()) {
              if (this.betItems[rowIndex].getCursor() + this.columns >= this.betItems[rowIndex].getTotal()) {
                if (rowIndex == this.itemCount - 1) {
                  this.onButtons = true;
                  if (this.scrollSteps > 0) {
                    this.scrollY = 0 - this.scrollSteps;
                  }
                  this.lastIndex = this.betItems[rowIndex].getCursor();
                } else {
                  this.betItems[rowIndex + 1].setCursor(this.betItems[rowIndex].getCursor() % this.columns);
                  this.betItems[rowIndex + 1].setEnabled(true);
                  lineCount += this.betItems[rowIndex].getRowCount() + 1;
                }
                this.betItems[rowIndex].setEnabled(false);
                this.betItems[rowIndex].setCursor(-1);
              } else {
                this.betItems[rowIndex].setCursor(this.betItems[rowIndex].getCursor() + this.columns > this.betItems[rowIndex].getTotal() - 1 ? this.betItems[rowIndex].getTotal() - 1 : this.betItems[rowIndex].getCursor() + this.columns);
                lineCount += this.betItems[rowIndex].getCursor() / this.columns + 1;
              }
              if (lineCount + this.scrollSteps >= this.contentLines) {
                --this.scrollY;
              }
              break;
            }
            lineCount += this.betItems[rowIndex].getRowCount();
          }
        }
      }
    } else if (action == Canvas.LEFT || key == Canvas.KEY_NUM4) {
      if (this.mode == 0) {
        if (this.tabBar.isActive()) {
          this.tabBar.handleKey(key, this.host.isSonyDevice);
        } else if (this.onButtons) {
          handled = false;
        } else if (this.multipleButton.isHighlighted()) {
          this.betItems[this.itemCount - 1].setCursor(this.lastIndex);
          this.betItems[this.itemCount - 1].setEnabled(true);
          this.multipleButton.setHighlighted(false);
        } else if (!this.periodButton.isHighlighted()) {
          for (int i = this.itemCount - 1; i >= 0; i--) {
            if (this.betItems[i].isEnabled()) {
              if (this.betItems[i].getCursor() > 0) {
                this.betItems[i].setCursor(this.betItems[i].getCursor() - 1);
              } else if (i != 0) {
                this.betItems[i].setCursor(-1);
                this.betItems[i].setEnabled(false);
                this.betItems[i - 1].setCursor(this.betItems[i - 1].getTotal() - 1);
                this.betItems[i - 1].setEnabled(true);
              }
              break;
            }
          }
        } else {
          this.periodButton.setHighlighted(false);
          this.multipleButton.setHighlighted(true);
        }
      } else if (this.mode == 1) {
        if (this.tabBar.isActive()) {
          this.tabBar.handleKey(key, this.host.isSonyDevice);
        } else if (this.periodButton.isHighlighted()) {
          this.multipleButton.setHighlighted(true);
          this.periodButton.setHighlighted(false);
        } else if (this.onRerollButton) {
          this.onRerollButton = false;
          this.pickCountBox.highlighted = true;
        }
      } else if (this.mode == 2) {
        if (this.tabBar.isActive()) {
          this.tabBar.handleKey(key, this.host.isSonyDevice);
        } else if (!this.onButtons) {
          for (int i = this.itemCount - 1; i >= 0; i--) {
            if (this.betItems[i].isEnabled()) {
              if (this.betItems[i].getCursor() > 0) {
                this.betItems[i].setCursor(this.betItems[i].getCursor() - 1);
              } else if (i != 0) {
                this.betItems[i].setCursor(-1);
                this.betItems[i].setEnabled(false);
                this.betItems[i - 1].setCursor(this.betItems[i - 1].getTotal() - 1);
                this.betItems[i - 1].setEnabled(true);
              }
              break;
            }
          }
        } else {
          this.betItems[this.itemCount - 1].setCursor(this.lastIndex);
          this.betItems[this.itemCount - 1].setEnabled(true);
          this.onButtons = false;
        }
      }
    } else if (action == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
      if (this.mode == 0) {
        if (this.tabBar.isActive()) {
          this.tabBar.handleKey(key, this.host.isSonyDevice);
        } else if (this.onButtons) {
          handled = false;
        } else if (this.multipleButton.isHighlighted()) {
          this.multipleButton.setHighlighted(false);
          this.periodButton.setHighlighted(true);
          handled = false;
        } else if (!this.periodButton.isHighlighted()) {
          for (int i = 0; i < this.itemCount; i++) {
            if (this.betItems[i].isEnabled()) {
              if (this.betItems[i].getCursor() < this.betItems[i].getTotal() - 1) {
                this.betItems[i].setCursor(this.betItems[i].getCursor() + 1);
              } else if (i == this.itemCount - 1) {
                this.onButtons = true;
                this.lastIndex = this.betItems[i].getCursor();
                this.betItems[i].setCursor(-1);
                this.betItems[i].setEnabled(false);
              } else {
                this.betItems[i].setCursor(-1);
                this.betItems[i].setEnabled(false);
                this.betItems[i + 1].setCursor(0);
                this.betItems[i + 1].setEnabled(true);
              }
              break;
            }
          }
        } else {
          handled = false;
        }
      } else if (this.mode == 1) {
        if (this.tabBar.isActive()) {
          this.tabBar.handleKey(key, this.host.isSonyDevice);
        } else if (this.multipleButton.isHighlighted()) {
          this.periodButton.setHighlighted(true);
          this.multipleButton.setHighlighted(false);
        } else if (this.pickCountBox.highlighted) {
          this.onRerollButton = true;
          this.pickCountBox.highlighted = false;
        }
      } else if (this.mode == 2) {
        if (this.tabBar.isActive()) {
          this.tabBar.handleKey(key, this.host.isSonyDevice);
        } else if (!this.onButtons) {
          for (int i = 0; i < this.itemCount; i++) {
            if (this.betItems[i].isEnabled()) {
              if (this.betItems[i].getCursor() < this.betItems[i].getTotal() - 1) {
                this.betItems[i].setCursor(this.betItems[i].getCursor() + 1);
              } else if (i == this.itemCount - 1) {
                this.onButtons = true;
                this.lastIndex = this.betItems[i].getCursor();
                this.betItems[i].setCursor(-1);
                this.betItems[i].setEnabled(false);
              } else {
                this.betItems[i].setCursor(-1);
                this.betItems[i].setEnabled(false);
                this.betItems[i + 1].setCursor(0);
                this.betItems[i + 1].setEnabled(true);
              }
              break;
            }
          }
        } else {
          handled = false;
        }
      }
    } else if (action == Canvas.FIRE || key == Canvas.KEY_NUM5) {
      if (this.mode == 0 || this.mode == 2) {
        if (this.onButtons) {
          confirmBet();
        } else if (this.multipleButton.isHighlighted()) {
          this.multipleButton.showForm();
        } else if (this.periodButton.isHighlighted()) {
          this.periodButton.showForm();
        } else {
          for (int i = 0; i < this.itemCount; i++) {
            if (this.betItems[i].isEnabled()) {
              int count = countSelected(this.betItems[i].getBuffer());
              // The buffer is indexed with the focused grid's cursor. Every shown path that
              // enables a grid also gives it a cursor of 0 or more.
              if (this.betItems[i].buffer[this.betItems[i].getCursor()] == 1) {
                this.betItems[i].buffer[this.betItems[i].getCursor()] = 0;
              } else if (count >= this.betItems[i].getMaxPicks()) {
                showError(2, this.betItems[i]);
              } else {
                this.betItems[i].buffer[this.betItems[i].getCursor()] = 1;
              }
              break;
            }
          }
        }
      } else if (this.mode == 1) {
        if (this.onButtons) {
          confirmBet();
        } else if (this.multipleButton.isHighlighted()) {
          this.multipleButton.showForm();
        } else if (this.periodButton.isHighlighted()) {
          this.periodButton.showForm();
        } else if (this.onRerollButton) {
          // Rerolling regenerates every ticket through setMode(1). applyMode then leaves focus on
          // the reroll item.
          setMode(1);
        }
      }
    }
    return handled;
  }

  /**
   * Taps go to an expanded drop-down first. Next, a tap on the pick list, or in mode 1 on the
   * pick-count box, opens it. Then the tab bar is tried, then the grids or mode 1 items, then the
   * bet button. It returns true only when a drop-down, the tab bar or the reroll item took the
   * tap, so a toggled number still returns false.
   */
  public boolean onPress(int x, int y) {
    if (this.pickList.isExpanded()) {
      this.pickList.onPress(x, y);
      return true;
    }
    if (this.mode == 1 && this.pickCountBox.isExpanded()) {
      this.pickCountBox.onPress(x, y);
      return true;
    }
    if (this.pickList.contains(x, y)) {
      this.pickList.setExpanded(true);
      return true;
    }
    if (this.mode == 1 && this.pickCountBox.contains(x, y)) {
      this.pickCountBox.setExpanded(true);
      return true;
    }
    if (this.tabBar.handlePointer(x, y)) {
      return true;
    }
    if (this.mode == 0) {
      // Uses the same startX, startY and scroll arithmetic as paint, so each hit box matches the
      // ball drawn there.
      int startX = this.labelWidth + ((this.panelRect.width - this.labelWidth - 6) - this.cellSize * 2 * this.columns) / 2;
      int startY = this.topOffset + this.pickList.getHeight();
      this.onButtons = false;
      this.tabBar.setActive(false);
      for (int i = 0; i < this.betItems.length; i++) {
        Pagination item = this.betItems[i];
        int total = item.getTotal();
        // Every grid loses focus before the test. A tap outside all cells therefore leaves no grid
        // focused.
        item.setCursor(-1);
        item.setEnabled(false);
        if (i > 0) {
          startY += this.betItems[i - 1].getRowCount() * this.cellSize * 2 + this.itemGap;
        }
        for (int j = 0; j < total; j++) {
          int cellX = this.panelRect.x + (j % this.columns) * this.cellSize * 2 + startX;
          int cellY = this.panelRect.y + (j / this.columns) * this.cellSize * 2 + startY + this.scrollY * this.cellSize * 2;
          // The comparisons are strict, so a tap exactly on a cell border misses both neighbouring
          // cells.
          if (x > cellX && x < cellX + this.cellSize * 2 && y > cellY && y < cellY + this.cellSize * 2) {
            item.setCursor(j);
            item.setEnabled(true);
            int selectedCount = countSelected(item.getBuffer());
            if (item.buffer[j] == 1) {
              item.buffer[j] = 0;
            } else if (selectedCount >= item.getMaxPicks()) {
              showError(2, item);
            } else {
              item.buffer[j] = 1;
            }
            break;
          }
        }
      }
      // The value items are tested after the grids. A tap can open the multiple or period form in
      // the same press.
      if (this.multipleButton.contains(x, y)) {
        this.multipleButton.setHighlighted(true);
        this.multipleButton.showForm();
      } else if (this.periodButton.contains(x, y)) {
        this.periodButton.setHighlighted(true);
        this.periodButton.showForm();
      }
    } else if (this.mode == 1) {
      // The reroll item returns at once, so the bet-button test below is not reached.
      if (this.rerollButton.contains(x, y)) {
        setMode(1);
        return true;
      }
      if (this.multipleButton.contains(x, y)) {
        this.multipleButton.setHighlighted(true);
        this.multipleButton.showForm();
      } else if (this.periodButton.contains(x, y)) {
        this.periodButton.setHighlighted(true);
        this.periodButton.showForm();
      }
    } else if (this.mode == 2) {
      int startX = this.labelWidth + ((this.panelRect.width - this.labelWidth - 6) - this.cellSize * 2 * this.columns) / 2;
      int startY = this.topOffset + this.pickList.getHeight();
      this.onButtons = false;
      this.tabBar.setActive(false);
      for (int i = 0; i < this.betItems.length; i++) {
        Pagination page = this.betItems[i];
        int totalCells = page.getTotal();
        page.setCursor(-1);
        page.setEnabled(false);
        if (i > 0) {
          startY += this.betItems[i - 1].getRowCount() * this.cellSize * 2 + this.itemGap;
        }
        for (int s = 0; s < totalCells; s++) {
          int cellX = this.panelRect.x + (s % this.columns) * this.cellSize * 2 + startX;
          int cellY = this.panelRect.y + (s / this.columns) * this.cellSize * 2 + startY + this.scrollY * this.cellSize * 2;
          if (x > cellX && x < cellX + this.cellSize * 2 && y > cellY && y < cellY + this.cellSize * 2) {
            page.setCursor(s);
            page.setEnabled(true);
            int selectedCount = countSelected(page.getBuffer());
            if (page.buffer[s] == 1) {
              page.buffer[s] = 0;
            } else if (selectedCount >= page.getMaxPicks()) {
              showError(2, page);
            } else {
              page.buffer[s] = 1;
            }
            break;
          }
        }
      }
    }
    // the bet button at the bottom centre of the screen
    if (x > (this.host.getScreenWidth() - 96) / 2 && x < ((this.host.getScreenWidth() - 96) / 2) + 96 && y > this.host.getScreenHeight() - 24) {
      // The hit band is the bottom 24 pixels across the centred 96-pixel image. Because the grid
      // and mode 1 branches fall through, a tap there submits even after the checks above.
      this.onButtons = true;
      confirmBet();
    }
    return false;
  }

/**
 * Resets the scroll and lays out for the new mode. In mode 1 it then rebuilds every ticket, resets
 * focus through applyMode, and runs layout again.
 */
public void setMode(int mode) {
  this.mode = mode;
  this.scrollY = 0;
  layout();
  if (mode == 1) {
    randomPicks = new Pagination[pickCount][itemCount];
    clearSelection();
    // A ticket count of 0 is replaced by the pick-count box's chosen value.
    if (pickCount == 0) {
      pickCount = Integer.parseInt(pickCountBox.getChosenValue());
    }
    for (int i = 0; i < pickCount; i++) {
      for (int j = 0; j < itemCount; j++) {
        // Each ticket grid copies the size, minimum picks and ball type of the matching config
        // grid, but starts with no picks.
        randomPicks[i][j] = new Pagination(betItems[j].getTotal());
        randomPicks[i][j].setMinPicks(betItems[j].getMinPicks());
        randomPicks[i][j].setBallType(betItems[j].getBallType());
        randomPicks[i][j].setTotal(betItems[j].getTotal());
        // Makes up to 100 random draws per grid and stops once exactly the minimum number of slots
        // is set. A draw on an already picked slot adds nothing, and each draw adds at most one
        // pick, so the count cannot overshoot. If the draws run out first, fewer picks remain.
        for (int attempt = 0; attempt < 100; attempt++) {
          randomPicks[i][j].buffer[randomBelow(randomPicks[i][j].getTotal())] = 1;
          if (countSelected(randomPicks[i][j].getBuffer()) == randomPicks[i][j].getMinPicks()) {
            break;
          }
        }
      }
    }
  }
  applyMode(mode);
  // The second layout uses the ticket count that is current after any update above. Mode 1 heights
  // depend on that count.
  layout();
}

  /**
   * Modes 0 and 2 unpick everything and put the cursor on the first number of grid 0. Mode 1 drops
   * the tickets, so canSettle fails with error 6 until new ones are made.
   */
  public void reset() {
    if (this.mode == 0 || this.mode == 2) {
      for (int i = 0; i < this.itemCount; i++) {
        for (int j = 0; j < this.betItems[i].getTotal(); j++) {
          this.betItems[i].buffer[j] = 0;
        }
        this.betItems[i].setEnabled(false);
        this.betItems[i].setCursor(-1);
      }
      this.betItems[0].setEnabled(true);
      this.betItems[0].setCursor(0);
      this.onButtons = false;
    } else if (this.mode == 1) {
      this.randomPicks = null;
    }
  }

  /**
   * Mode 0 clears the grids as reset does, and mode 1 draws a fresh set of tickets. Mode 2 is left
   * unchanged.
   */
  public void restart() {
    if (this.mode == 0) {
      for (int i = 0; i < this.itemCount; i++) {
        for (int j = 0; j < this.betItems[i].getTotal(); j++) {
          this.betItems[i].buffer[j] = 0;
        }
        this.betItems[i].setEnabled(false);
        this.betItems[i].setCursor(-1);
      }
      this.betItems[0].setEnabled(true);
      this.betItems[0].setCursor(0);
      this.onButtons = false;
    } else if (this.mode == 1) {
      this.randomPicks = null;
      setMode(1);
    }
  }

  /**
   * "qs" stores the chosen pick-list label and value; the value feeds paint's header text. "jx"
   * takes the new ticket count and redraws all tickets.
   */
  public void onNameSelected(String fieldName) {
    if ("qs".equals(fieldName)) {
      this.selectedValue = this.pickList.getChosenValue();
      this.selectedName = this.pickList.getChosenLabel();
    } else if ("jx".equals(fieldName)) {
      this.pickCount = Integer.parseInt(this.pickCountBox.getChosenValue());
      setMode(1);
    }
  }

  public void setMultiple(int multiple) {
    this.multiple = multiple;
  }

  /**
   * Mode 0 clears every focus flag and focuses the first number of grid 0. Mode 1 moves focus to
   * the pick-count box unless the reroll item holds it, so a reroll keeps focus on the reroll
   * item.
   */
  public void applyMode(int mode) {
    if (mode == 0) {
      this.pickList.highlighted = false;
      this.tabBar.setActive(false);
      this.onButtons = false;
      this.onRerollButton = false;
      this.pickCountBox.highlighted = false;
      this.betItems[0].setEnabled(true);
      this.betItems[0].setCursor(0);
    } else if (mode == 1 && !this.onRerollButton) {
        this.pickList.highlighted = false;
        this.pickCountBox.highlighted = true;
        this.tabBar.setActive(false);
        this.onButtons = false;
        this.onRerollButton = false;
    }
  }

  /**
   * Gives the tab bar focus, takes the chosen config's grids and limits, and derives cell size and
   * view height. It then lays out, and in mode 1 regenerates tickets for the new grids. The config
   * needs at least one grid, because grid 0 supplies the column count.
   */
  public void loadConfig(int index) {
    this.tabBar.setActive(true);
    LotteryConfig config = this.configs[index];
    Pagination[] itemsArray = config.getBets();
    this.itemCount = itemsArray.length;
    this.betItems = new Pagination[this.itemCount];
    for (int i = 0; i < this.itemCount; i++) {
      this.betItems[i] = itemsArray[i];
    }
    this.columns = this.betItems[0].getColumns();
    this.maxStake = config.getMaxAmount();
    this.unitFactor = config.getUnitPrice();
    this.maxMultiple = config.getMaxMultiple();
    this.gameName = config.getGameName();
    this.title = config.getPlayName();
    this.gameCode = config.getGameType();
    this.subtitle = config.getExtra();
    // Fits one row of columns into the width right of the label strip, minus a 6-pixel margin, and
    // halves it to get a radius. With width 240, label 25 and 7 columns: 209 / 7 = 29, and 29 / 2
    // = 14.
    this.cellSize = (this.host.getScreenWidth() - this.labelWidth - 6) / this.columns / 2;
    this.viewHeight = this.host.contentHeight - this.host.navigator.getMetrics().lineHeight - this.topOffset;
    layout();
    if (this.mode == 1) {
      setMode(1);
    }
  }

/**
 * setPickList must have run, and configArray must be non-empty, because config 0 is loaded at the
 * end. The tab bar is laid out with one label per config under the header line, and its height
 * becomes topOffset.
 */
public void init(int startX, int startY, int widthValue, int heightValue, LotteryConfig[] configArray, int modeValue) {
  if (widthValue > 240) {
    labelWidth = 30;
  }
  if (modeValue == 1) {
    mode = 2;
  } else {
    mode = 0;
  }
  panelRect = new Rect(startX, startY, widthValue, heightValue);
  configCount = configArray.length;
  itemLabels = new String[configCount];
  configs = new LotteryConfig[configCount];
    for (int i = 0; i < configCount; i++) {
    configs[i] = configArray[i];
    itemLabels[i] = configArray[i].getPlayName();
  }
  tabBar.layout(itemLabels, 0, startY + host.navigator.getMetrics().lineHeight, 1);
  topOffset = tabBar.getBarHeight();
  pickCountBox.setX(panelRect.x + 10);
  // The pick-count box sits under the tab bar, in the row mode 1 uses for its controls.
  pickCountBox.setY(panelRect.y + host.navigator.getMetrics().lineHeight + topOffset);
  pickList.setX(panelRect.x + 5);
  pickList.setY(panelRect.y);
  loadConfig(0);
}

/**
 * Counts the content rows and pixel heights for the current mode, then derives how many rows must
 * scroll. Every call scrolls back to the top.
 */
public void layout() {
  scrollY = 0;
  scrollY = 0;
  contentLines = 0;
  contentEnd = 0;
  contentHeight = 0;
  if (mode == 0) {
    for (int i = 0; i < itemCount; i++) {
      contentLines += betItems[i].getRowCount();
      contentHeight = contentHeight + betItems[i].getRowCount() * cellSize * 2 + itemGap;
    }
    // Mode 0 adds one line for the value items, and its end adds a header line plus 20 pixels of
    // room for them.
    contentLines += 1;
    contentEnd = contentHeight + host.navigator.getMetrics().lineHeight + 20;
  } else if (mode == 1) {
    // Mode 1 has one row per ticket plus the reroll row. Its end adds two lines for the reroll
    // strip and the value items.
    contentLines = pickCount + 1;
    contentHeight = pickCount * (cellSize * 2 + itemGap);
    contentEnd = contentHeight + host.navigator.getMetrics().lineHeight * 2 + 20;
  } else if (mode == 2) {
    for (int i = 0; i < itemCount; i++) {
      contentLines += betItems[i].getRowCount();
      contentHeight = contentHeight + betItems[i].getRowCount() * cellSize * 2 + itemGap;
    }
    contentLines = contentLines;
    contentEnd = contentHeight;
  }
  // Divides the overflow by the row height and rounds a partial row up. With an overflow of 90 and
  // 20-pixel rows: 4 rows plus a remainder of 10, which gives 5. Content shorter than the view
  // gives a negative remainder and a zero or negative step count, so nothing scrolls.
  scrollSteps = (contentEnd - viewHeight) / (cellSize * 2);
  if ((contentEnd - viewHeight) % (cellSize * 2) > 0) {
    scrollSteps += 1;
  }
  alignPickCountBox();
}

public void setStake(int total) {
  stake = total;
}

  /**
   * Moves the box by the same row offset as the content, so it scrolls with what is drawn under
   * the tab bar.
   */
  public void alignPickCountBox() {
    this.pickCountBox.setY(this.panelRect.y + this.topOffset + this.host.navigator.getMetrics().lineHeight + this.scrollY * this.cellSize * 2);
  }

  /**
   * Shows the rules text that LotteryInfo returns for the current game name in a message form
   * opened through the help item.
   */
  public void showRules() {
    LotteryInfo info = new LotteryInfo();
    this.helpButton.buildMessageForm("玩法介绍", info.getGameRules(this.gameName));
    this.helpButton.showForm();
  }

  /**
   * Codes 1 and 2 need the grid item, for its label and its minimum or maximum pick count. Codes 3
   * to 6 use panel limits or fixed text. An unknown code keeps the previous message but still
   * calls onError.
   */
  public void showError(int code, Pagination item) {
    switch (code) {
      case 1:
        this.message = new StringBuffer().append(item.getLabel()).append("最少选").append(item.getMinPicks()).append("个!").toString();
        break;
      case 2:
        this.message = new StringBuffer().append(item.getLabel()).append("最多选").append(item.getMaxPicks()).append("个!").toString();
        break;
      case 3:
        this.message = new StringBuffer().append("倍投数需小于").append(this.maxMultiple).toString();
        break;
      case 4:
        this.message = new StringBuffer().append("投注金额需小于").append(this.maxStake).append("元！").toString();
        break;
      case 5:
        this.message = "守号期数需小于50期";
        break;
      case 6:
        this.message = "请选择随机投注数！";
        break;
      default:
        break;
    }
    this.listener.onError();
  }

  /**
   * An empty entry, or a value below 1, is reset to 1 in both the field and the stored value.
   * Upper limits are checked later, in canSettle. Text that Integer.parseInt cannot read throws
   * NumberFormatException.
   */
  @Override
  public void onOk(String name) {
    if ("bt".equals(name)) {
      if ("".equals(this.multipleButton.getText()) || Integer.parseInt(this.multipleButton.getText()) < 1) {
        this.multipleButton.setText("1");
        this.multiple = 1;
      } else {
        this.multiple = Integer.parseInt(this.multipleButton.getText());
      }
    } else if ("zh".equals(name)) {
      if ("".equals(this.periodButton.getText()) || Integer.parseInt(this.periodButton.getText()) < 1) {
        this.periodButton.setText("1");
        this.periods = 1;
      } else {
        this.periods = Integer.parseInt(this.periodButton.getText());
      }
    }
    this.listener.onFormClosed();
  }

  /**
   * Selecting another play reloads its grids and limits through loadConfig. The current picks stay
   * in the previous config's objects.
   */
  public void onSelect(String fieldName, int index) {
    loadConfig(index);
  }
}

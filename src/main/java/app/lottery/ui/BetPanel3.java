/*
 * Lets the user build a lottery bet, either by picking numbers zone by zone on a grid (mode 0) or
 * by generating random bets (mode 1), then prices it and hands it to a DialogListener. setup must
 * run first: it stores the game configs, lays out the tab bar and calls loadGame, which takes one
 * game's Pagination zones into rows, sizes the cells and calls recalcLayout to work out content
 * height and scroll range. Key and pointer handlers move focus along selector, tab bar, grid,
 * multiple/period items and submit image, and they toggle zone buffers. setMode(1) fills
 * randomBets. submit prices the bet through computeStake and computeCombinations before calling
 * listener.onSubmit, while canSubmit checks limits and reports through showError and
 * listener.onError. The fields rows, randomBets, mode and scrollY are shared by painting, hit
 * testing and pricing.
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
import app.ui2.TextLabel;
import app.ui2.ValueItem;
import app.ui3.AppController;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 投注面板：mode 0 为自选号码，mode 1 为机选。
 */
public class BetPanel3 implements ItemActionListener, StatusListener, NameListener, SelectListener {
    /**
     * 0 selects numbers by hand, 1 shows random bets; any other value makes paint and the key
     * handlers do nothing mode-specific.
     */
    public int mode;
    /**
     * Width of the vertical zone-label column left of the grid: 25, or 30 when setup gets a width
     * above 240.
     */
    private int gridLeft;
    private int multiple;//倍数
    /**
     * The "重选" button of mode 1; pressing it or tapping it calls setMode(1), which draws a fresh
     * set of random bets.
     */
    TextItem reselectButton;
    /**
     * Half the side of one square grid cell, so a cell is cellSize * 2 pixels; loadGame derives it
     * so that rowLength cells fill the width left of gridLeft and a 6 px margin.
     */
    public int cellSize;
    private Rect area;
    int itemCount;
    /**
     * One Pagination per number zone of the current game. buffer[j] == 1 means number j+1 is
     * picked; getMinPicks() is the minimum pick count and getMaxPicks() is the bound checked before
     * adding a pick.
     */
    private Pagination[] rows;
    /**
     * Random bets indexed [bet][zone]. Null until setMode(1), and set back to null by
     * resetSelection and resetAll in mode 1; canSubmit rejects mode 1 while it is null.
     */
    private Pagination[][] randomBets;
    /**
     * Total pixel height of the grid area, including one rowGap per zone in mode 0; recalcLayout
     * sets it and paint places the multiple and period items below it.
     */
    private int gridHeight;
    /**
     * Compared against "10709" and "10710", which switch on the rule that a number may not be
     * picked in more than one zone.
     */
    public String gameCode;
    public String gameName; //彩种名称，查玩法介绍用
    /**
     * Play names of all games, shown as tabs by the OptionBar cursor.
     */
    private String[] titles;
    /**
     * Number of zones in the loaded game, equal to rows.length after loadGame.
     */
    public int rowCount;
    int lastIndex;
    /**
     * Height reserved for the tab bar; setup replaces the start value with cursor.getBarHeight().
     */
    private int headerHeight;
    private int tabCount;
    int usedCount;
    /**
     * Tag of the random-count choice; onNameSelected reacts to "jx" by regenerating bets.
     */
    final String randomKey;
    String[] optionNames;
    /**
     * Labels and values of the random-count choice, offering 1 to 5 bets.
     */
    final String[] randomOptions;
    String[] optionValues;
    final String[] randomValues;
    /**
     * Drop-down registered under tag "qs"; its chosen value becomes selectedValue and its label
     * firstOption.
     */
    ChoiceItem optionSelector;
    ChoiceItem randomItem;
    public String resultText;
    /**
     * True while the reselect button holds keypad focus in mode 1; applyMode leaves focus there
     * when regeneration started from the button.
     */
    private boolean onReselectButton;
    private DialogListener listener;
    /**
     * Numbers per grid row, read from zone 0 in loadGame and used for every zone and for the
     * random-bet layout.
     */
    int rowLength = 0;//一行有多少个
    /**
     * Tab bar for switching games; isActive() marks it as holding keypad focus.
     */
    OptionBar cursor;
    public int maxMultiple;
    public int maxStake;
    /**
     * Last error text built by showError, read through getMessage by the listener.
     */
    private String message;//选号提示
    /**
     * Hint text from the game's extra field; paint draws it only when the screen is taller than
     * 240 px.
     */
    TextLabel hintLabel;
    private LotteryConfig[] games;
    /**
     * Cursor position in the last zone, saved when focus leaves the grid for bt or the submit
     * image, and restored when UP or LEFT brings focus back.
     */
    private int savedCursor;
    /**
     * Price per combination, taken from the game in loadGame; default 2.
     */
    private int unitPrice;
    /**
     * Seeded with the current time, so each panel produces a different random sequence.
     */
    Random rng;
    /**
     * Visible height of the scrolling area, set in loadGame from the host's content height.
     */
    public int viewHeight;
    /**
     * Passed to LotteryUtils.formatDeadline to produce the text in the title strip.
     */
    int titleIndex;
    /**
     * Pixel gap added below each zone block in mode 0 and each bet row in mode 1.
     */
    private int rowGap;//每行间隔
    /**
     * How many cell heights the content may scroll; recalcLayout computes it and it is the most
     * negative scrollY used.
     */
    int scrollSteps;
    /**
     * Scroll offset in cell heights, zero or negative; every scrolled y coordinate adds scrollY *
     * cellSize * 2, so -1 moves content up one cell.
     */
    int scrollY;
    public String title;//标题
    public String firstOption;
    ValueItem bt;
    ValueItem zh;
    ValueItem rulesViewer;
    /**
     * Value of the "qs" option, a numeric string parsed by getSelectedAmount; starts as "0".
     */
    public String selectedValue;
    /**
     * Height of everything that scrolls, compared with viewHeight to get scrollSteps and passed to
     * the scroll bar.
     */
    public int contentHeight;
    /**
     * Last result of computeStake; canSubmit compares it with maxStake without recomputing it.
     */
    public int totalStake;//金额
    /**
     * Last count from computeCombinations.
     */
    public int combinations;//总注数
    /**
     * Row count of the scrolling content including one row for the multiple and period items; the
     * DOWN handler compares against it to decide when to scroll.
     */
    int contentRows;
    /**
     * True while the submit image holds keypad focus; paint then draws its focused image and FIRE
     * submits.
     */
    private boolean onButtons;
    private AppController host;
    /**
     * Number of periods entered in the "zh" form; onOk keeps it at least 1 and canSubmit rejects
     * values above 50.
     */
    private int periods;//期数
    /**
     * Bets generated by setMode(1); the "jx" choice sets it and computeCombinations multiplies by
     * it in mode 1.
     */
    public int randomCount;//随机注数

    /**
     * Sets defaults and builds all child controls on the host's navigator with this panel as their
     * listener; area and rows stay null until setup runs, so painting or key handling before setup
     * would dereference null.
     */
    public BetPanel3(AppController host, DialogListener listener) {
        this.rowCount = 0;
        this.onButtons = false;
        this.savedCursor = 0;
        this.multiple = 1;
        this.periods = 1;
        this.randomCount = 5;
        this.maxMultiple = 50;
        this.unitPrice = 2;
        this.totalStake = 0;
        this.maxStake = 100000;
        this.combinations = 0;
        this.contentHeight = 0;
        this.viewHeight = 0;
        this.gameName = "";
        this.gameCode = "";
        this.title = "";
        this.resultText = "";
        this.message = "";
        this.gridLeft = 25;
        this.rowGap = 2;
        this.gridHeight = 0;
        this.headerHeight = 25;
        this.tabCount = 1;
        this.firstOption = "";
        this.selectedValue = "0";
        this.scrollY = 0;
        this.scrollSteps = 0;
        this.contentRows = 0;
        this.onReselectButton = false;
        this.itemCount = 60;
        this.usedCount = 0;
        this.lastIndex = 0;
        this.titleIndex = 0;
        this.mode = 0;
        this.bt = null;
        this.zh = null;
        this.rulesViewer = null;
        this.hintLabel = null;
        this.optionSelector = null;
        this.reselectButton = null;
        this.cursor = null;
        this.optionNames = null;
        this.optionValues = null;
        this.randomItem = null;
        this.randomKey = "jx";
        this.randomOptions = new String[]{"1", "2", "3", "4", "5"};
        this.randomValues = new String[]{"1", "2", "3", "4", "5"};
        // Seeding from the clock gives a different random sequence per run.
        this.rng = new Random(System.currentTimeMillis());
        this.host = host;
        this.listener = listener;
        this.cursor = new OptionBar(this.host.navigator, this);
        this.randomItem = new ChoiceItem(true, 2, this.host.navigator, this, "机选:", "");
        this.randomItem.setBoxWidth(60);
        // The random-count choice is registered under "jx" so its selection reaches
        // onNameSelected.
        this.randomItem.setOptionsByIndexWithSlot("jx", 30, this.randomOptions, this.randomValues, 4);
        this.bt = new ValueItem("bt", true, 2, this.host.navigator, this, "倍投:", "倍");
        // The prompt embeds maxMultiple as it stands at construction, 50; "bt" is the key onOk
        // checks for this form.
        this.bt.buildEditForm("倍投", "倍投数：", "1", 2, TextField.NUMERIC, new StringBuffer().append("输入您想投注的倍数,(最小1倍，最大").append(this.maxMultiple).append("倍)").toString());
        // Value boxes widen by the host's extraWidth on larger screens.
        this.bt.setValueWidth(30 + this.host.extraWidth);
        this.zh = new ValueItem("zh", true, 2, this.host.navigator, this, "守号:", "期");
        // Periods form, answered through onOk with key "zh".
        this.zh.buildEditForm("守号", "期数：", "1", 2, TextField.NUMERIC, "输入您想守号的期数,(最小1期，最大50期)");
        this.zh.setValueWidth(30 + this.host.extraWidth);
        this.rulesViewer = new ValueItem("help", true, 2, this.host.navigator, this, "", "");
        // Reselect button labelled "重选" with tag "chx".
        this.reselectButton = new TextItem(0, 0, this.host.navigator, this, "重选", "chx");
        this.optionSelector = new ChoiceItem(true, 2, this.host.navigator, this, "", "");
    }

    // 取非负随机数后对 bound 取模
    public int randomInt(int bound) {
        // For non-negative v the result lies in 0 .. bound - 1; a bound of 0 makes % throw
        // ArithmeticException.
        int v = this.rng.nextInt();
        return (v < 0 ? -v : v) % bound;
    }

    /**
     * Status notifications are ignored by this panel.
     */
    public void onStatus(String str) {
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, which showError reports
     * before false is returned; only mode 0 checks the picks themselves.
     */
    public boolean canSubmit() {
        if (this.mode == 0) {
            // Each zone must have at least getMinPicks() numbers picked.
            for (int i2 = 0; i2 < this.rowCount; i2++) {
                if (countSelected(this.rows[i2].getBuffer()) < this.rows[i2].getMinPicks()) {
                    showError(1, this.rows[i2]);
                    return false;
                }
            }
            // Rows 0 and 1 are walked over rows[0].getTotal() entries, so row 1 must have at least
            // that many.
            if ("10709".equals(this.gameCode)) {
                int i3 = 0;
                while (i3 < this.rows[0].getTotal()) {
                    if (this.rows[0].buffer[i3] + this.rows[1].buffer[i3] > 1) {
                        showError(5, null);
                        return false;
                    }
                    i3++;
                }
            }
            if ("10710".equals(this.gameCode)) {
                // Here a number fails only when all three zones hold it (sum 3); the pick-time
                // check rejects any reuse across zones.
                for (int i5 = 0; i5 < this.rows[0].getTotal(); i5++) {
                    if (this.rows[0].buffer[i5] + this.rows[1].buffer[i5] + this.rows[2].buffer[i5] > 2) {
                        showError(5, null);
                        return false;
                    }
                }
            }
        } else if (this.mode == 1 && this.randomBets == null) {
            showError(6, null);
            return false;
        }
        // The stake must stay strictly below maxStake: with maxStake 100000, a totalStake of
        // exactly 100000 fails.
        if (this.multiple > this.maxMultiple) {
            showError(3, null);
            return false;
        } else if (this.periods > 50) {
            showError(7, null);
            return false;
        } else if (this.totalStake >= this.maxStake) {
            showError(4, null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when column col is picked in any zone other than exceptRow; col must be in range for
     * every zone's buffer.
     */
    public boolean isNumberUsedByOthers(int exceptRow, int col) {
        boolean found = false;
        for (int i = 0; i < this.rowCount; i++) {
            if (i != exceptRow && this.rows[i].buffer[col] == 1) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Looks only at zones 0 .. count - 1 of one random bet, the zones setMode has already filled,
     * so a zone being built does not reuse a number from an earlier one.
     */
    public boolean isPickedInRandom(int bet, int count, int col) {
        boolean found = false;
        for (int i = 0; i < count; i++) {
            if (this.randomBets[bet][i].buffer[col] == 1) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void drawLabel(Graphics g, String text, int x, int y, int w, int h) {
        g.setColor(11125975);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        int len = text.length();
        int startY = y + ((h - (len * 20)) / 2);
        for (int i = 1; i <= len; i++) {
            g.drawString(text.substring(i - 1, i), x + 5, (25 * (i - 1)) + startY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the title strip and tab bar, then the grid or the random bets clipped to the scrolling
     * area, then the submit image and the option selector outside the clip.
     */
    public void paint(Graphics g) {
        g.setColor(0);
        // Each cell is a square with side cellSize * 2, and drawBall receives its center. This
        // gives the grid width below.
        int gridWidth = this.cellSize * 2 * this.rowLength;
        // Centres the grid inside the width left after gridLeft and a 6 px margin. With width 240,
        // gridLeft 25 and rowLength 7, cellSize is 14, gridWidth 196 and gridStartX = 25 + (209 -
        // 196) / 2 = 31.
        int gridStartX = this.gridLeft + ((((this.area.width - this.gridLeft) - 6) - gridWidth) / 2);
        // Top of the first zone block relative to area.y: the header plus the option selector.
        int drawHeight = this.headerHeight + this.optionSelector.getHeight();
        g.setColor(2774151);
        g.fillRect(this.area.x, this.area.y, this.area.getWidth(), this.host.navigator.getMetrics().lineHeight);
        g.setColor(16777215);
        // The deadline text starts to the right of the option box, whose width setOptions sets to
        // 75 plus twice extraWidth.
        g.drawString(LotteryUtils.formatDeadline(this.titleIndex), this.area.x + 75 + (2 * this.host.extraWidth) + 10, this.area.y + 5, Graphics.TOP | Graphics.LEFT);
        this.cursor.paint(g);
        switch (this.mode) {
            case 0:
                // Limits drawing to the band between the title line plus header and the navigator
                // bar, so scrolled grid rows cannot paint over the tabs or the bottom bar.
                g.setClip(0, this.area.y + this.host.navigator.getMetrics().lineHeight + this.headerHeight, this.host.getScreenWidth(), (((this.host.getScreenHeight() - this.area.y) - this.host.navigator.getMetrics().lineHeight) - this.host.navigator.barHeight) - this.headerHeight);
                // blockTop grows by each earlier zone's height plus rowGap, so zones stack with a
                // gap between them.
                int blockTop = drawHeight;
                for (int i = 0; i < this.rows.length; i++) {
                    int numberCount = this.rows[i].getTotal();
                    if (i > 0) {
                        blockTop += (this.rows[i - 1].getRowCount() * (this.cellSize * 2)) + this.rowGap;
                    }
                    // Zone blocks move with scrollY, one cell height per step.
                    int blockY = this.area.y + blockTop + (this.scrollY * (this.cellSize * 2));
                    int blockHeight = this.rows[i].getRowCount() * (this.cellSize * 2);
                    drawLabel(g, this.rows[i].getLabel(), 0, blockY, this.gridLeft, blockHeight);
                    g.setColor(16777215);
                    g.fillRect(this.gridLeft, blockY, (this.area.width - this.gridLeft) - 6, blockHeight);
                    for (int j = 0; j < numberCount; j++) {
                        String text = String.valueOf(j + 1);
                        // Number j sits in column j % rowLength and row j / rowLength; with
                        // rowLength 7, number 10 (j 9) is column 2 of row 1.
                        int cellX = this.area.x + ((j % this.rowLength) * (this.cellSize * 2)) + gridStartX;
                        int cellY = (this.area.y + ((j / this.rowLength) * (this.cellSize * 2)) + blockTop) + (this.scrollY * (this.cellSize * 2));
                        int centerX = cellX + this.cellSize;
                        int centerY = cellY + this.cellSize;
                        // The four drawBall calls differ only in two flags: whether this is the
                        // cursor cell and whether the number is picked.
                        if (j == this.rows[i].getCursor()) {
                            if (this.rows[i].buffer[j] == 1) {
                                this.host.drawBall(g, centerX, centerY, this.cellSize, this.rows[i].getBallType(), true, text, true);
                            } else {
                                this.host.drawBall(g, centerX, centerY, this.cellSize, this.rows[i].getBallType(), true, text, false);
                            }
                        } else if (this.rows[i].buffer[j] == 1) {
                            this.host.drawBall(g, centerX, centerY, this.cellSize, this.rows[i].getBallType(), false, text, true);
                        } else {
                            this.host.drawBall(g, centerX, centerY, this.cellSize, this.rows[i].getBallType(), false, text, false);
                        }
                    }
                }
                g.setColor(16777215);
                // The multiple item sits at the left and the period item at half the screen width,
                // both 10 px below the grid and scrolled with it.
                this.bt.paintAt(g, 5, this.area.y + this.host.navigator.getMetrics().lineHeight + this.headerHeight + this.gridHeight + 10 + (this.scrollY * (this.cellSize * 2)));
                this.zh.paintAt(g, (this.host.getScreenWidth() / 2) + 5, this.area.y + this.gridHeight + this.headerHeight + this.host.navigator.getMetrics().lineHeight + 10 + (this.scrollY * (this.cellSize * 2)));
                if (this.host.getScreenHeight() > 240) {
                    this.hintLabel.paintText(g, 5, this.area.y + this.host.navigator.getMetrics().lineHeight + this.headerHeight + this.contentHeight, this.host.getScreenWidth() - 15);
                }
                // The scroll bar takes the scroll position as a positive count of cell steps.
                this.host.drawScrollBar(g, this.contentHeight, this.host.getScreenWidth() - 5, this.optionSelector.getHeight() + this.host.navigator.headerHeight + this.headerHeight, this.viewHeight, this.cellSize * 2, Math.abs(this.scrollY));
                // Restores the full-screen clip so the submit image and selector drawn after the
                // switch are not cut off.
                g.setClip(0, 0, this.host.getScreenWidth(), this.host.getScreenHeight());
                break;
            case 1:
                g.setClip(0, this.area.y + this.headerHeight + this.host.navigator.getMetrics().lineHeight, this.host.getScreenWidth(), (((this.host.getScreenHeight() - this.area.y) - this.host.navigator.getMetrics().lineHeight) - this.host.navigator.barHeight) - this.headerHeight);
                g.setColor(2774151);
                // Strip behind the random-count choice and reselect button, scrolled with the
                // content.
                g.fillRect(this.area.x, this.area.y + this.host.navigator.getMetrics().lineHeight + this.headerHeight + (this.scrollY * (this.cellSize * 2)), this.area.getWidth(), this.host.navigator.getMetrics().lineHeight);
                g.setColor(16777215);
                this.reselectButton.paintAt(g, this.area.x + 110 + this.host.extraWidth, this.headerHeight + this.area.y + this.optionSelector.getHeight() + (this.scrollY * (this.cellSize * 2)), this.onReselectButton);
                // Random bets start below the header, the selector, the random-count item and a 15
                // px gap.
                int randomStartY = this.headerHeight + this.optionSelector.getHeight() + this.randomItem.getHeight() + 15;
                if (this.randomBets != null) {
                    int length = this.randomBets.length;
                    for (int i2 = 0; i2 < length; i2++) {
                        // Machine bets are laid out by i2 / rowLength for x and i2 % rowLength for
                        // y. ballX moves one cell right before each picked number, so the first
                        // ball sits one cell in from columnX.
                        int columnX = this.area.x + ((i2 / this.rowLength) * (this.cellSize * 2));
                        int rowY = this.area.y + ((i2 % this.rowLength) * (this.cellSize * 2)) + randomStartY + (this.scrollY * (this.cellSize * 2));
                        int ballX = columnX;
                        for (Pagination pagination : this.randomBets[i2]) {
                            int total = pagination.total;
                            for (int k = 0; k < total; k++) {
                                if (pagination.buffer[k] == 1) {
                                    ballX += this.cellSize * 2;
                                    String numStr = String.valueOf(k + 1);
                                    this.host.drawBall(g, ballX, rowY, this.cellSize, pagination.getBallType(), false, numStr, true);
                                }
                            }
                        }
                    }
                }
                g.setColor(16777215);
                // In mode 1 the items sit below the bet rows plus two line heights, the second
                // line being the reselect strip.
                this.bt.paintAt(g, 5, this.area.y + this.gridHeight + this.headerHeight + (this.host.navigator.getMetrics().lineHeight * 2) + 5 + (this.scrollY * (this.cellSize * 2)));
                this.zh.paintAt(g, (this.host.getScreenWidth() / 2) + 5, this.area.y + this.gridHeight + this.headerHeight + (this.host.navigator.getMetrics().lineHeight * 2) + 5 + (this.scrollY * (this.cellSize * 2)));
                this.randomItem.drawControl(g);
                this.host.drawScrollBar(g, this.contentHeight, this.host.getScreenWidth() - 5, (this.area.y + this.host.navigator.getMetrics().lineHeight) + this.headerHeight, this.viewHeight, this.cellSize * 2, Math.abs(this.scrollY));
                g.setClip(0, 0, this.host.getScreenWidth(), this.host.getScreenHeight());
                break;
            default:
                break;
        }
        // The submit image switches between its focused and unfocused form depending on onButtons.
        if (this.onButtons) {
            g.drawImage(this.host.imageLoader.getImage("/touzhu.png"), (this.host.getScreenWidth() - 96) / 2, this.host.getScreenHeight() - 25, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.host.imageLoader.getImage("/touzhu1.png"), (this.host.getScreenWidth() - 96) / 2, this.host.getScreenHeight() - 25, Graphics.TOP | Graphics.LEFT);
        }
        // Drawn last so an expanded selector list covers everything painted before it.
        this.optionSelector.drawControl(g);
    }

    /**
     * Any back action closes the form, whatever id it carries.
     */
    public void onBack(String id) {
        this.listener.onFormClosed();
    }

    /**
     * Recomputes totalStake before notifying the listener so the listener sees the current amount;
     * submit does not run canSubmit itself.
     */
    public void submit() {
        computeStake();
        this.listener.onSubmit();
    }

    public int getMultiple() {
        return this.multiple;
    }

    // 按玩法参数计算注数因子
    public int choose(int n, int r, int m, int s) {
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
     * Mode 0 gives one line per zone as "label :" followed by the picked numbers, each two digits
     * and a space. Otherwise element 0 joins the zone labels with " || " and each following
     * element lists one random bet's zones the same way; that path reads randomBets, so it needs
     * setMode(1) to have run.
     */
    public String[] getTicketTexts() {
        if (this.mode == 0) {
            String[] result = new String[this.rowCount];
            for (int i = 0; i < this.rowCount; i++) {
                String line = "";
                String zoneLine = new StringBuffer().append(this.rows[i].getLabel()).append(" :").toString();
                for (int j = 0; j < this.rows[i].getTotal(); j++) {
                    if (this.rows[i].buffer[j] == 1) {
                        zoneLine = new StringBuffer().append(zoneLine).append(LotteryUtils.padNumber(j + 1, 2)).append(" ").toString();
                    }
                }
                result[i] = zoneLine;
            }
            return result;
        }
        // One slot per random bet plus one for the header line.
        String[] tickets = new String[this.randomCount + 1];
        String header = "";
        for (int i2 = 0; i2 < this.rowCount; i2++) {
            header = new StringBuffer().append(header).append(this.rows[i2].getLabel()).toString();
            if (i2 < this.rowCount - 1) {
                header = new StringBuffer().append(header).append(" || ").toString();
            }
        }
        tickets[0] = header;
        String betLine = "";
        for (int i3 = 0; i3 < this.randomCount; i3++) {
            for (int j2 = 0; j2 < this.rowCount; j2++) {
                Pagination pagination = this.randomBets[i3][j2];
                for (int k = 0; k < pagination.getTotal(); k++) {
                    if (pagination.buffer[k] == 1) {
                        betLine = new StringBuffer().append(betLine).append(LotteryUtils.padNumber(k + 1, 2)).append(" ").toString();
                    }
                }
                if (j2 < this.rowCount - 1) {
                    betLine = new StringBuffer().append(betLine).append(" || ").toString();
                }
            }
            tickets[i3 + 1] = betLine;
            // Cleared after each bet so the next line starts empty.
            betLine = "";
        }
        return tickets;
    }

    /**
     * Counts entries equal to 1; other values are ignored and an empty buffer gives 0.
     */
    public int countSelected(int[] buffer) {
        int count = 0;
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == 1) {
                count++;
            }
        }
        return count;
    }

    public int getSelectedAmount() {
        // Throws NumberFormatException if the chosen option value is not an integer.
        return Integer.parseInt(this.selectedValue);
    }

    public int computeStake() {
        // Stake = combinations * unitPrice * multiple, times the period count when it is above 0.
        // For 10 combinations, price 2 and multiple 3 that is 60; with 4 periods it becomes 240.
        this.totalStake = computeCombinations() * this.unitPrice * this.multiple;
        if (getPeriods() > 0) {
            this.totalStake *= getPeriods();
        }
        return this.totalStake;
    }

    /**
     * Each zone's title holds three numbers separated by "-", passed as r, m and s to choose; the
     * zone factors are multiplied together. A mode other than 0 or 1 leaves the count at 1.
     */
    public int computeCombinations() {
        int total = 1;
        if (this.mode == 0) {
            for (int i = 0; i < this.rowCount; i++) {
                // In mode 0 the count fed to choose is how many numbers the user picked in this
                // zone, so picking more than the minimum multiplies the combinations.
                int countSelected = countSelected(this.rows[i].getBuffer());
                String[] parts = LotteryUtils.split(this.rows[i].getTitle(), "-");
                total *= choose(countSelected, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
        } else if (this.mode == 1) {
            for (int i2 = 0; i2 < this.rowCount; i2++) {
                // In mode 1 each random bet is filled toward minPicks numbers, so the zone factor
                // uses minPicks and the product is scaled by the number of bets.
                int minPicks = this.rows[i2].getMinPicks();
                String[] parts = LotteryUtils.split(this.rows[i2].getTitle(), "-");
                total *= choose(minPicks, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
            total *= this.randomCount;
        }
        this.combinations = total;
        return this.combinations;
    }

    public int getPeriods() {
        return this.periods;
    }

    /**
     * Builds the submission code: each zone's picks as two-digit numbers with no separator, each
     * zone closed by "~". Picks 3 and 11 in zone 0 and 7 in zone 1 give "0311~07~"; in mode 1 the
     * bets are written the same way and joined by "||". Other modes give an empty string.
     */
    public String getSelectionCode() {
        String code = "";
        if (this.mode == 0) {
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.rows[i].getTotal(); j++) {
                    if (this.rows[i].buffer[j] == 1) {
                        code = new StringBuffer().append(code).append(LotteryUtils.padNumber(j + 1, 2)).toString();
                    }
                }
                code = new StringBuffer().append(code).append("~").toString();
            }
            return code;
        } else if (this.mode != 1) {
            return code;
        } else {
            for (int i2 = 0; i2 < this.randomCount; i2++) {
                for (int j2 = 0; j2 < this.rowCount; j2++) {
                    for (int k = 0; k < this.randomBets[i2][j2].getTotal(); k++) {
                        if (this.randomBets[i2][j2].buffer[k] == 1) {
                            code = new StringBuffer().append(code).append(LotteryUtils.padNumber(k + 1, 2)).toString();
                        }
                    }
                    code = new StringBuffer().append(code).append("~").toString();
                }
                if (i2 < this.randomCount - 1) {
                    code = new StringBuffer().append(code).append("||").toString();
                }
            }
            return code;
        }
    }

    /**
     * Installs the option list under tag "qs" and takes the first entry as current; both arrays
     * need at least one element or index 0 throws.
     */
    public void setOptions(String[] names, String[] values) {
        this.optionNames = names;
        this.optionValues = values;
        this.optionSelector.setBoxWidth(75 + (2 * this.host.extraWidth));
        this.optionSelector.setOptionsByIndexWithSlot("qs", 60, this.optionNames, this.optionValues, 0);
        this.firstOption = this.optionNames[0];
        this.selectedValue = this.optionValues[0];
    }

    /**
     * Zeros every zone and removes its focus; cursor -1 matches no cell index, so paint highlights
     * no cell.
     */
    public void clearSelection() {
        for (int i2 = 0; i2 < this.rowCount; i2++) {
            for (int j2 = 0; j2 < this.rows[i2].getTotal(); j2++) {
                this.rows[i2].buffer[j2] = 0;
            }
            this.rows[i2].setEnabled(false);
            this.rows[i2].setCursor(-1);
        }
    }

    /**
     * The digit keys 2, 8, 4, 6 and 5 act as UP, DOWN, LEFT, RIGHT and FIRE. Focus moves in this
     * chain: selector, tab bar, zone grid, multiple/period items, submit button.
     */
    public boolean onKeyPressed(int key) {
        boolean handled = false;
        if (this.optionSelector.highlighted) {
            if (this.optionSelector.handleKey(key, this.host.isSonyDevice)) {
                return true;
            }
        } else if (this.randomItem.highlighted && this.mode == 1 && this.randomItem.handleKey(key, this.host.isSonyDevice)) {
            return true;
        }
        // Both the device's game action and the numeric keys are checked, so either works on any
        // keypad.
        int action = this.host.navigator.getGameAction(key);
        if (action == Canvas.UP || key == Canvas.KEY_NUM2) {
            if (this.mode == 0) {
                // UP from the submit image focuses bt and scrolls to the bottom so bt is visible.
                if (this.onButtons) {
                    this.bt.setHighlighted(true);
                    this.onButtons = false;
                    if (this.scrollSteps > 0) {
                        this.scrollY = 0 - this.scrollSteps;
                    }
                } else if (this.cursor.isActive()) {
                    this.cursor.setActive(false);
                    this.optionSelector.highlighted = true;
                } else if (this.bt.isHighlighted()) {
                    this.rows[this.rowCount - 1].setCursor(this.savedCursor);
                    this.rows[this.rowCount - 1].setEnabled(true);
                    this.bt.setHighlighted(false);
                } else if (!this.zh.isHighlighted()) {
                    for (int i5 = this.rowCount - 1; i5 >= 0; i5--) {
                        if (this.rows[i5].isEnabled()) {
                            if (this.rows[i5].getCursor() - this.rowLength >= 0) {
                                this.rows[i5].setCursor(this.rows[i5].getCursor() - this.rowLength);
                            } else if (i5 == 0) {
                                this.cursor.setActive(true);
                                this.rows[i5].setEnabled(false);
                                this.rows[i5].setCursor(-1);
                            } else {
                                this.rows[i5].setEnabled(false);
                                this.rows[i5 - 1].setEnabled(true);
                                // If that column in the previous zone's last row has no number,
                                // the cursor lands one row higher. With 12 numbers in 2 rows of 7,
                                // cursor 5 gives 12 > 11 and becomes 5; cursor 3 gives 10 and
                                // stays 10.
                                int endCursor = this.rows[i5].getCursor() + ((this.rows[i5 - 1].getRowCount() - 1) * this.rowLength) > this.rows[i5 - 1].getTotal() - 1 ? this.rows[i5].getCursor() + ((this.rows[i5 - 1].getRowCount() - 2) * this.rowLength) : this.rows[i5].getCursor() + ((this.rows[i5 - 1].getRowCount() - 1) * this.rowLength);
                                this.rows[i5 - 1].setCursor(endCursor);
                                this.rows[i5].setCursor(-1);
                            }
                            break;
                        }
                    }
                    // Scrolls back up one step, never past the top.
                    if (this.scrollSteps > 0 && this.scrollY < 0) {
                        this.scrollY++;
                    }
                    return handled;
                } else {
                    this.rows[this.rowCount - 1].setCursor(this.savedCursor);
                    this.rows[this.rowCount - 1].setEnabled(true);
                    this.zh.setHighlighted(false);
                }
            } else if (this.mode == 1) {
                if (this.onButtons) {
                    this.bt.setHighlighted(true);
                    this.onButtons = false;
                    if (this.scrollSteps > 0) {
                        this.scrollY = 0 - this.scrollSteps;
                    }
                } else if (this.cursor.isActive()) {
                    this.cursor.setActive(false);
                    this.optionSelector.highlighted = true;
                } else if (this.bt.isHighlighted()) {
                    this.bt.setHighlighted(false);
                    this.randomItem.highlighted = true;
                    this.scrollY = 0;
                    alignRandomItem();
                } else if (this.zh.isHighlighted()) {
                    this.zh.setHighlighted(false);
                    this.randomItem.highlighted = true;
                    this.scrollY = 0;
                    alignRandomItem();
                } else if (this.onReselectButton) {
                    this.onReselectButton = false;
                    this.cursor.setActive(true);
                } else if (this.randomItem.highlighted) {
                    this.randomItem.highlighted = false;
                    this.cursor.setActive(true);
                }
            }
        } else if (action == Canvas.DOWN || key == Canvas.KEY_NUM8) {
            if (this.mode == 0) {
                if (this.optionSelector.highlighted) {
                    this.cursor.setActive(true);
                    this.optionSelector.highlighted = false;
                } else if (this.cursor.isActive()) {
                    // From the tab bar DOWN enters zone 0 at number 1.
                    this.rows[0].setCursor(0);
                    this.rows[0].setEnabled(true);
                    this.cursor.setActive(false);
                } else if (this.bt.isHighlighted()) {
                    this.onButtons = true;
                    this.bt.setHighlighted(false);
                } else if (this.zh.isHighlighted()) {
                    this.onButtons = true;
                    this.zh.setHighlighted(false);
                } else if (!this.onButtons) {
                    int move = 0;
                    for (int i3 = 0; i3 < this.rowCount; i3++) {
                        if (this.rows[i3].isEnabled()) {
                            // If one row down has no number the cursor leaves the zone. With 11
                            // numbers and rowLength 7, cursor 3 moves to 10 but cursor 4 leaves,
                            // since index 11 does not exist. The last zone hands focus to bt with
                            // the cursor saved; others enter the next zone in the same column.
                            if (this.rows[i3].getCursor() + this.rowLength >= this.rows[i3].getTotal()) {
                                if (i3 == this.rowCount - 1) {
                                    this.bt.setHighlighted(true);
                                    if (this.scrollSteps > 0) {
                                        this.scrollY = 0 - this.scrollSteps;
                                    }
                                    this.savedCursor = this.rows[i3].getCursor();
                                } else {
                                    this.rows[i3 + 1].setCursor(this.rows[i3].getCursor() % this.rowLength);
                                    this.rows[i3 + 1].setEnabled(true);
                                    move = move + this.rows[i3].getRowCount() + 1;
                                }
                                this.rows[i3].setEnabled(false);
                                this.rows[i3].setCursor(-1);
                            } else {
                                this.rows[i3].setCursor(this.rows[i3].getCursor() + this.rowLength > this.rows[i3].getTotal() - 1 ? this.rows[i3].getTotal() - 1 : this.rows[i3].getCursor() + this.rowLength);
                                move = move + (this.rows[i3].getCursor() / this.rowLength) + 1;
                            }
                            // Scrolls down one cell when the cursor row plus the scroll range
                            // reaches the content row count.
                            if (move + this.scrollSteps >= this.contentRows) {
                                this.scrollY--;
                            }
                            return handled;
                        }
                        // Rows of zones above the focused one are counted before the loop reaches
                        // it.
                        move += this.rows[i3].getRowCount();
                    }
                    return handled;
                } else {
                    handled = false;
                }
            } else if (this.mode == 1) {
                if (this.optionSelector.highlighted) {
                    this.optionSelector.highlighted = false;
                    this.cursor.setActive(true);
                } else if (this.cursor.isActive()) {
                    this.cursor.setActive(false);
                    this.randomItem.highlighted = true;
                } else if (this.onButtons) {
                    handled = false;
                } else if (this.bt.isHighlighted()) {
                    this.onButtons = true;
                    this.bt.setHighlighted(false);
                } else if (this.zh.isHighlighted()) {
                    this.onButtons = true;
                    this.zh.setHighlighted(false);
                } else if (this.onReselectButton) {
                    this.bt.setHighlighted(true);
                    this.onReselectButton = false;
                    if (this.scrollSteps > 0) {
                        this.scrollY = -this.scrollSteps;
                        alignRandomItem();
                    }
                } else if (this.randomItem.highlighted) {
                    this.randomItem.highlighted = false;
                    this.bt.setHighlighted(true);
                    if (this.scrollSteps > 0) {
                        this.scrollY = -this.scrollSteps;
                        alignRandomItem();
                    }
                }
            }
        } else if (action == Canvas.LEFT || key == Canvas.KEY_NUM4) {
            if (this.mode == 0) {
                if (this.cursor.isActive()) {
                    // While the tab bar has focus, LEFT and RIGHT go to the OptionBar to switch
                    // tabs.
                    this.cursor.handleKey(key, this.host.isSonyDevice);
                } else if (this.onButtons) {
                    handled = false;
                } else if (this.bt.isHighlighted()) {
                    this.rows[this.rowCount - 1].setCursor(this.savedCursor);
                    this.rows[this.rowCount - 1].setEnabled(true);
                    this.bt.setHighlighted(false);
                } else if (!this.zh.isHighlighted()) {
                    for (int i4 = this.rowCount - 1; i4 >= 0; i4--) {
                        if (this.rows[i4].isEnabled()) {
                            if (this.rows[i4].getCursor() > 0) {
                                this.rows[i4].setCursor(this.rows[i4].getCursor() - 1);
                                return handled;
                            }
                            if (i4 == 0) {
                                return handled;
                            }
                            this.rows[i4].setCursor(-1);
                            this.rows[i4].setEnabled(false);
                            this.rows[i4 - 1].setCursor(this.rows[i4 - 1].getTotal() - 1);
                            this.rows[i4 - 1].setEnabled(true);
                            return handled;
                        }
                    }
                    return handled;
                } else {
                    this.zh.setHighlighted(false);
                    this.bt.setHighlighted(true);
                }
            } else if (this.mode == 1) {
                if (this.cursor.isActive()) {
                    this.cursor.handleKey(key, this.host.isSonyDevice);
                } else if (this.zh.isHighlighted()) {
                    this.bt.setHighlighted(true);
                    this.zh.setHighlighted(false);
                } else if (this.onReselectButton) {
                    this.onReselectButton = false;
                    this.randomItem.highlighted = true;
                }
            }
        } else if (action == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
            if (this.mode == 0) {
                if (this.cursor.isActive()) {
                    this.cursor.handleKey(key, this.host.isSonyDevice);
                } else if (this.onButtons) {
                    handled = false;
                } else if (this.bt.isHighlighted()) {
                    // RIGHT from bt moves to zh.
                    this.bt.setHighlighted(false);
                    this.zh.setHighlighted(true);
                    handled = false;
                } else if (!this.zh.isHighlighted()) {
                    // RIGHT steps forward one number; past the last number of a zone it enters the
                    // next zone at number 1, and past the last zone it focuses the submit image,
                    // saving the cursor for UP to restore.
                    for (int i2 = 0; i2 < this.rowCount; i2++) {
                        if (this.rows[i2].isEnabled()) {
                            if (this.rows[i2].getCursor() < this.rows[i2].getTotal() - 1) {
                                this.rows[i2].setCursor(this.rows[i2].getCursor() + 1);
                                return handled;
                            }
                            if (i2 == this.rowCount - 1) {
                                this.onButtons = true;
                                this.savedCursor = this.rows[i2].getCursor();
                                this.rows[i2].setCursor(-1);
                                this.rows[i2].setEnabled(false);
                                return handled;
                            }
                            this.rows[i2].setCursor(-1);
                            this.rows[i2].setEnabled(false);
                            this.rows[i2 + 1].setCursor(0);
                            this.rows[i2 + 1].setEnabled(true);
                            return handled;
                        }
                    }
                    return handled;
                } else {
                    handled = false;
                }
            } else if (this.mode == 1) {
                if (this.cursor.isActive()) {
                    this.cursor.handleKey(key, this.host.isSonyDevice);
                } else if (this.bt.isHighlighted()) {
                    this.zh.setHighlighted(true);
                    this.bt.setHighlighted(false);
                } else if (this.randomItem.highlighted) {
                    // In mode 1 RIGHT moves from the random-count item to the reselect button.
                    this.onReselectButton = true;
                    this.randomItem.highlighted = false;
                }
            }
        } else if (action == Canvas.FIRE || key == Canvas.KEY_NUM5) {
            if (this.mode == 0) {
                if (this.onButtons) {
                    // FIRE on the submit image submits; on bt or zh it opens the matching edit
                    // form, whose result comes back through onOk.
                    submit();
                } else if (this.bt.isHighlighted()) {
                    this.bt.showForm();
                } else if (!this.zh.isHighlighted()) {
                    for (int i6 = 0; i6 < this.rowCount; i6++) {
                        if (this.rows[i6].isEnabled()) {
                            int count = countSelected(this.rows[i6].getBuffer());
                            // Select toggles the cell. Removing a pick is always allowed; adding
                            // one is checked against the zone bound and, in 10709 and 10710,
                            // against the other zones.
                            if (this.rows[i6].buffer[this.rows[i6].getCursor()] == 1) {
                                this.rows[i6].buffer[this.rows[i6].getCursor()] = 0;
                                return handled;
                            }
                            // count is taken before the toggle, so a zone at its maximum can still
                            // drop a pick but not add one.
                            if (count >= this.rows[i6].getMaxPicks()) {
                                showError(2, this.rows[i6]);
                                return handled;
                            }
                            if (("10709".equals(this.gameCode) || "10710".equals(this.gameCode)) && isNumberUsedByOthers(i6, this.rows[i6].getCursor())) {
                                showError(5, null);
                                return handled;
                            }
                            this.rows[i6].buffer[this.rows[i6].getCursor()] = 1;
                            return handled;
                        }
                    }
                    return handled;
                } else {
                    this.zh.showForm();
                }
            } else if (this.mode == 1) {
                if (this.onButtons) {
                    submit();
                } else if (this.bt.isHighlighted()) {
                    this.bt.showForm();
                } else if (this.zh.isHighlighted()) {
                    this.zh.showForm();
                } else if (this.onReselectButton) {
                    // Regenerates the random bets; focus stays on the button because applyMode
                    // skips mode 1 focus changes while onReselectButton is set.
                    setMode(1);
                }
            }
        }
        return handled;
    }

    /**
     * Returns true only when a popup, the selector or the tab bar used the press; grid, item and
     * submit taps return false even when they change state.
     */
    public boolean onPointerPressed(int x, int y) {
        // An open list takes the press first so a tap on its entries is not treated as a grid tap
        // underneath.
        if (this.optionSelector.isExpanded()) {
            this.optionSelector.onPress(x, y);
            return true;
        } else if (this.mode == 1 && this.randomItem.isExpanded()) {
            this.randomItem.onPress(x, y);
            return true;
        } else if (this.optionSelector.contains(x, y)) {
            this.optionSelector.setExpanded(true);
            return true;
        } else if (this.mode == 1 && this.randomItem.contains(x, y)) {
            this.randomItem.setExpanded(true);
            return true;
        } else if (this.cursor.handlePointer(x, y)) {
            return true;
        } else {
            // Every zone loses focus, then the tapped cell, if any, becomes the cursor and is
            // toggled with the same limits as FIRE.
            if (this.mode == 0) {
                // Same grid origin and zone stacking as paint, so hit areas line up with drawn
                // cells.
                int gridStartX = this.gridLeft + ((((this.area.width - this.gridLeft) - 6) - (this.cellSize * 2 * this.rowLength)) / 2);
                int drawHeight = this.headerHeight + this.optionSelector.getHeight();
                this.onButtons = false;
                this.cursor.setActive(false);
                for (int i = 0; i < this.rows.length; i++) {
                    int numberCount = this.rows[i].getTotal();
                    this.rows[i].setCursor(-1);
                    this.rows[i].setEnabled(false);
                    if (i > 0) {
                        drawHeight += (this.rows[i - 1].getRowCount() * (this.cellSize * 2)) + this.rowGap;
                    }
                    int j = 0;
                    while (true) {
                        if (j >= numberCount) {
                            break;
                        }
                        int cellX = this.area.x + ((j % this.rowLength) * (this.cellSize * 2)) + gridStartX;
                        int cellY = (this.area.y + ((j / this.rowLength) * (this.cellSize * 2)) + drawHeight) + (this.scrollY * (this.cellSize * 2));
                        // The bounds are strict, so a tap exactly on a cell edge selects no cell.
                        if (x <= cellX || x >= cellX + (this.cellSize * 2) || y <= cellY || y >= cellY + (this.cellSize * 2)) {
                            j++;
                        } else {
                            this.rows[i].setCursor(j);
                            this.rows[i].setEnabled(true);
                            int countSelected = countSelected(this.rows[i].getBuffer());
                            if (this.rows[i].buffer[j] == 1) {
                                this.rows[i].buffer[j] = 0;
                            } else if (countSelected >= this.rows[i].getMaxPicks()) {
                                showError(2, this.rows[i]);
                            } else if (("10709".equals(this.gameCode) || "10710".equals(this.gameCode)) && isNumberUsedByOthers(i, j)) {
                                showError(5, null);
                            } else {
                                this.rows[i].buffer[j] = 1;
                            }
                            break;
                        }
                    }
                }
                // bt and zh are still hit-tested after the grid, opening their edit forms.
                if (this.bt.contains(x, y)) {
                    this.bt.setHighlighted(true);
                    this.bt.showForm();
                } else if (this.zh.contains(x, y)) {
                    this.zh.setHighlighted(true);
                    this.zh.showForm();
                }
            } else if (this.mode == 1 && this.reselectButton.contains(x, y)) {
                setMode(1);
            } else if (this.bt.contains(x, y)) {
                this.bt.setHighlighted(true);
                this.bt.showForm();
            } else if (this.zh.contains(x, y)) {
                this.zh.setHighlighted(true);
                this.zh.showForm();
            }
            // The submit tap area spans 76 px from the image's left edge and the bottom 24 px of
            // the screen.
            if (x > (this.host.getScreenWidth() - 96) / 2 && x < ((this.host.getScreenWidth() - 96) / 2) + 76 && y > this.host.getScreenHeight() - 24) {
                this.onButtons = true;
                submit();
            }
            return false;
        }
    }

    /**
     * Switches mode, and for mode 1 builds randomCount fresh bets, each with one Pagination per
     * zone sized like the loaded zones.
     */
    public void setMode(int newMode) {
        this.mode = newMode;
        this.scrollY = 0;
        recalcLayout();
        if (newMode == 1) {
            // Allocated at the current randomCount before any picks are made; clearSelection then
            // drops manual picks so they do not remain behind the random bets.
            this.randomBets = new Pagination[this.randomCount][this.rowCount];
            clearSelection();
            if (this.randomCount == 0) {
                this.randomCount = Integer.parseInt(this.randomItem.getChosenValue());
            }
            for (int i = 0; i < this.randomCount; i++) {
                for (int j = 0; j < this.rowCount; j++) {
                    // Each random zone copies size, minimum picks and ball type from the loaded
                    // zone.
                    this.randomBets[i][j] = new Pagination(this.rows[j].getTotal());
                    this.randomBets[i][j].setMinPicks(this.rows[j].getMinPicks());
                    this.randomBets[i][j].setBallType(this.rows[j].getBallType());
                    this.randomBets[i][j].setTotal(this.rows[j].getTotal());
                    // 随机选号，最多尝试 100 次直到选满所需个数
                    for (int k = 0; k < 100; k++) {
                        // Drawing the same number twice leaves the buffer unchanged, so only new
                        // numbers raise the count. In games 10709 and 10710 a number already in an
                        // earlier zone of the same bet is skipped, so a zone may end with fewer
                        // than minPicks numbers after 100 draws.
                        if (!"10709".equals(this.gameCode) && !"10710".equals(this.gameCode)) {
                            this.randomBets[i][j].buffer[randomInt(this.randomBets[i][j].getTotal())] = 1;
                        } else {
                            int pick = randomInt(this.rows[j].getTotal());
                            if (!isPickedInRandom(i, j, pick)) {
                                this.randomBets[i][j].buffer[pick] = 1;
                            }
                        }
                        // Checked after each draw, so a zone stops exactly at minPicks numbers.
                        if (countSelected(this.randomBets[i][j].getBuffer()) == this.randomBets[i][j].getMinPicks()) {
                            break;
                        }
                    }
                }
            }
        }
        // applyMode sets focus, and the second recalcLayout sizes the content for the bets just
        // built and resets scrolling.
        applyMode(newMode);
        recalcLayout();
    }

    /**
     * Mode 0 clears all picks and puts the cursor on number 1 of zone 0; mode 1 drops the random
     * bets, so canSubmit reports error 6 until they are rebuilt.
     */
    public void resetSelection() {
        if (this.mode == 0) {
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.rows[i].getTotal(); j++) {
                    this.rows[i].buffer[j] = 0;
                }
                this.rows[i].setEnabled(false);
                this.rows[i].setCursor(-1);
            }
            this.rows[0].setEnabled(true);
            this.rows[0].setCursor(0);
            this.onButtons = false;
        } else if (this.mode == 1) {
            this.randomBets = null;
        }
    }

    /**
     * Like resetSelection, except that mode 1 builds a new set of random bets at once.
     */
    public void resetAll() {
        if (this.mode == 0) {
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.rows[i].getTotal(); j++) {
                    this.rows[i].buffer[j] = 0;
                }
                this.rows[i].setEnabled(false);
                this.rows[i].setCursor(-1);
            }
            this.rows[0].setEnabled(true);
            this.rows[0].setCursor(0);
            this.onButtons = false;
        } else if (this.mode == 1) {
            this.randomBets = null;
            setMode(1);
        }
    }

    /**
     * "qs" records the chosen option value and label; "jx" sets the bet count from the choice and
     * regenerates bets.
     */
    public void onNameSelected(String tag) {
        if ("qs".equals(tag)) {
            this.selectedValue = this.optionSelector.getChosenValue();
            this.firstOption = this.optionSelector.getChosenLabel();
        } else if ("jx".equals(tag)) {
            this.randomCount = Integer.parseInt(this.randomItem.getChosenValue());
            setMode(1);
        }
    }

    /**
     * Stored as given; onOk keeps it at least 1 and canSubmit checks the upper bound.
     */
    public void setMultiple(int m) {
        this.multiple = m;
    }

    /**
     * Mode 0 puts focus on number 1 of zone 0. Mode 1 focuses the random-count item unless the
     * reselect button holds focus, so regenerating from the button keeps focus on it.
     */
    public void applyMode(int m) {
        if (m == 0) {
            this.cursor.setActive(false);
            this.onButtons = false;
            this.onReselectButton = false;
            this.randomItem.highlighted = false;
            this.rows[0].setEnabled(true);
            this.rows[0].setCursor(0);
        } else if (m == 1 && !this.onReselectButton) {
            this.randomItem.highlighted = true;
            this.cursor.setActive(false);
            this.onButtons = false;
            this.onReselectButton = false;
        }
    }

    /**
     * The tab bar keeps focus after switching games.
     */
    public void loadGame(int index) {
        this.cursor.setActive(true);
        LotteryConfig game = this.games[index];
        Pagination[] bets = game.getBets();
        this.rowCount = bets.length;
        this.rows = new Pagination[this.rowCount];
        for (int i = 0; i < this.rowCount; i++) {
            // rows holds the same Pagination references the config returned.
            this.rows[i] = bets[i];
        }
        // Zone 0's column count sets the row length for all zones.
        this.rowLength = this.rows[0].getColumns();
        this.maxStake = game.getMaxAmount();
        this.unitPrice = game.getUnitPrice();
        this.maxMultiple = game.getMaxMultiple();
        this.gameName = game.getGameName();
        this.gameCode = game.getGameType();
        this.title = game.getPlayName();
        this.hintLabel = new TextLabel(game.getExtra(), 0, this.host.navigator, 0);
        // With screen width 240, gridLeft 25 and 7 columns: (240 - 25 - 6) / 7 = 29, halved to 14,
        // so each cell is 28 px.
        this.cellSize = (((this.host.getScreenWidth() - this.gridLeft) - 6) / this.rowLength) / 2;
        // Visible height is the host's content height less 25 px and the header.
        this.viewHeight = this.host.contentHeight - 25 - this.headerHeight;
        recalcLayout();
        // In mode 1 the bets are rebuilt to match the new game's zones.
        if (this.mode == 1) {
            setMode(1);
        }
    }

    /**
     * Call before painting or input; it fixes the area and games that loadGame and recalcLayout
     * read.
     */
    public void setup(int x, int y, int w, int h, LotteryConfig[] games) {
        // Wider screens get a wider label column, taller ones a taller header, though headerHeight
        // is replaced by the tab bar's height further down.
        if (w > 240) {
            this.gridLeft = 30;
        }
        if (h > 320) {
            this.headerHeight = 35;
        }
        this.area = new Rect(x, y, w, h);
        this.tabCount = games.length;
        this.titles = new String[this.tabCount];
        this.games = new LotteryConfig[this.tabCount];
        for (int i = 0; i < this.tabCount; i++) {
            this.games[i] = games[i];
            this.titles[i] = games[i].getPlayName();
        }
        // Tabs are laid out just below the title line.
        this.cursor.layout(this.titles, 0, y + this.host.navigator.getMetrics().lineHeight, 2);
        this.headerHeight = this.cursor.getBarHeight();
        // Runs after area and games are set, since loadGame and recalcLayout read both.
        loadGame(0);
        // The random-count item sits under the tab bar and selector; alignRandomItem later moves
        // its y with the scroll.
        this.randomItem.setX(this.area.x + 10);
        this.randomItem.setY(this.area.y + this.headerHeight + this.optionSelector.getHeight());
        this.optionSelector.setX(this.area.x + 5);
        this.optionSelector.setY(this.area.y);
    }

    /**
     * Recomputes content rows, grid height, content height and scroll range for the current mode,
     * and resets scrolling to the top.
     */
    public void recalcLayout() {
        this.contentRows = 0;
        this.scrollY = 0;
        this.contentHeight = 0;
        this.gridHeight = 0;
        // One extra row counts the multiple and period items below the grid or the bets.
        int extraRow = 1;
        if (this.mode == 0) {
            for (int i = 0; i < this.rowCount; i++) {
                this.contentRows += this.rows[i].getRowCount();
                // With zones of 2 and 1 rows, cellSize 14 and rowGap 2: 2 * 28 + 2 + 28 + 2 = 88
                // px of grid and 4 content rows.
                this.gridHeight += (this.rows[i].getRowCount() * (this.cellSize * 2)) + this.rowGap;
            }
            this.contentRows += extraRow;
            this.contentHeight = this.gridHeight + this.host.navigator.getMetrics().lineHeight;
        } else if (this.mode == 1) {
            this.contentRows = this.randomCount + extraRow;
            // Mode 1 uses one cell-height row plus rowGap per random bet.
            this.gridHeight = this.randomCount * (this.cellSize * 2 + this.rowGap);
            this.contentHeight = this.gridHeight + this.host.navigator.getMetrics().lineHeight * 2;
        }
        // scrollSteps = ceil((contentHeight - viewHeight) / cell height) + 2. For example, with
        // contentHeight 300, viewHeight 200 and cell height 40: 100 / 40 = 2, plus 2 gives 4, and
        // the remainder 20 adds 1, giving 5.
        this.scrollSteps = (this.contentHeight - this.viewHeight) / (this.cellSize * 2) + 2;
        if ((this.contentHeight - this.viewHeight) % (this.cellSize * 2) > 0) {
            this.scrollSteps++;
        }
        // Keeps the random-count item's y in step with the reset scroll.
        alignRandomItem();
    }

    public void setTitleIndex(int i) {
        this.titleIndex = i;
    }

    public void setTotalStake(int staked) {
        this.totalStake = staked;
    }

    /**
     * The item's y follows scrolling like the rest of the content, one cell height per step.
     */
    public void alignRandomItem() {
        this.randomItem.setY(this.area.y + this.headerHeight + this.optionSelector.getHeight() + (this.scrollY * (this.cellSize * 2)));
    }

    /**
     * Looks up the rules text under the fixed name "11选5" and shows it in a message form.
     */
    public void showRules() {
        LotteryInfo info = new LotteryInfo();
        this.rulesViewer.buildMessageForm("玩法介绍", info.getGameRules("11选5"));
        this.rulesViewer.showForm();
    }

    /**
     * Codes 1 and 2 read the zone's label and limits, so zone must not be null for them; the other
     * codes ignore it. An unknown code leaves the previous message but still calls onError.
     */
    public void showError(int code, Pagination zone) {
        switch (code) {
            case 1:
                this.message = new StringBuffer().append(zone.getLabel()).append("最少选").append(zone.getMinPicks()).append("个!").toString();
                break;
            case 2:
                this.message = new StringBuffer().append(zone.getLabel()).append("最多选").append(zone.getMaxPicks()).append("个!").toString();
                break;
            case 3:
                this.message = new StringBuffer().append("倍投数需小于").append(this.maxMultiple).toString();
                break;
            case 4:
                this.message = new StringBuffer().append("投注金额需小于").append(this.maxStake).append("元！").toString();
                break;
            case 5:
                this.message = "选号不能重复！";
                break;
            case 6:
                this.message = "请选择随机投注数！";
                break;
            case 7:
                this.message = "守号期数需小于50期";
                break;
            default:
                break;
        }
        this.listener.onError();
    }

    /**
     * Handles the OK of either edit form, then closes it; upper limits are not checked here but in
     * canSubmit.
     */
    public void onOk(String key) {
        if ("bt".equals(key)) {
            // An empty entry or one below 1 resets the text and the stored multiple or period count
            // to 1. A non-numeric entry makes parseInt throw NumberFormatException.
            if ("".equals(this.bt.getText()) || Integer.parseInt(this.bt.getText()) < 1) {
                this.bt.setText("1");
                this.multiple = 1;
            } else {
                this.multiple = Integer.parseInt(this.bt.getText());
            }
        } else if ("zh".equals(key)) {
            // Same rule as the multiple: empty or below 1 becomes 1 period.
            if ("".equals(this.zh.getText()) || Integer.parseInt(this.zh.getText()) < 1) {
                this.zh.setText("1");
                this.periods = 1;
            } else {
                this.periods = Integer.parseInt(this.zh.getText());
            }
        }
        this.listener.onFormClosed();
    }

    /**
     * A tab selection loads the game at that index; the tag is not used.
     */
    public void onSelect(String tag, int index) {
        loadGame(index);
    }
}

/*
 * Runs a lottery bet-entry screen on a MIDP Canvas, covering three entry modes: 0 for manual picks
 * with multiple and period fields, 1 for randomly generated tickets, and 2 for manual picks
 * without those fields. Each ball group is a Pagination whose buffer holds 1 where a number is
 * picked. handleKey and handlePointer move the focus and toggle picks, and paint redraws the
 * screen from the same layout numbers (area, perRow, cellSize, scrollOffset). The choosers and
 * value fields call back into onNameSelected and onOk, and submit computes the stake before
 * handing control to the listener; validateBet, encodeSelection and buildDisplayLines then read
 * the stored state. setOptions must run before setLayout, because it creates optionQs, which
 * setLayout, paint and the input handlers use; setLayout must run before painting or input,
 * because it fills balls, area and the sizes.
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
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.ValueItem;
import app.ui3.AppController;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The controls built in the constructor and in setOptions are given this object as their callback,
 * so their results arrive at onOk, onBack and onNameSelected.
 */
public class BetPanel implements ItemActionListener, StatusListener, NameListener {

    /**
     * One Pagination per ball group, copied from the config in setLayout. buffer[n] == 1 means
     * number n + 1 is picked, and the cursor of the one group being navigated is its focused
     * index.
     */
    private Pagination[] balls;     //投注球

    public int ballCount = 0;        //球的个数
    /**
     * True while focus is on the submit image at the bottom of the screen. paint then draws the
     * other image, and FIRE submits.
     */
    private boolean onButtons = false;  //是否在确定取消上
    /**
     * Cursor of the last ball group, saved when focus leaves that group for the fields or the
     * buttons and put back when UP or LEFT returns to it.
     */
    private int lastIndex = 0;

    /**
     * onOk keeps this at 1 or above. The upper bound is checked only by validateBet against
     * maxMultiple.
     */
    private int multiple = 1;           //倍数
    private int periods = 1;            //守号期数

    public int maxMultiple = 50;       //最大倍数(由配置决定)

    private int unit = 2;         //投注单位(元) (由配置决定)
    public int maxStake = 100000; //最大投注金额(由配置决定)
    public int randomCount = 5;         //随机注数
    public int combinationCount = 0; //注数
    public int contentEnd = 0;        //bet对象有效高度
    public int viewHeight = 0;       //显示区域高
    public String gameName = "";    //彩种名称，查玩法介绍用
    public String gameCode = "";

    private String message = "";   //提示消息

    /**
     * setLayout sets this to 0 or 2, and setMode switches it, including to 1. Nearly every method
     * branches on it, and any other value falls through those branches without effect.
     */
    public int mode;           //投注模式(1 为随机投注)
    private int labelWidth = 25;       //标签所占宽度
    private int gap = 20;

    private int rowHeight = 20;
    private int rowGap = 2;            //投注项间隔
    /**
     * Total pixel height of the ball rows plus rowGap per group (or per ticket in mode 1). paint
     * adds it to place the multiple and period fields below the balls.
     */
    private int contentHeight = 0;       //行数*投注项高度
    private boolean onPickButton = false;

    /**
     * submit sets this to true. In mode 2 it decides whether UP from the first row of the first
     * group may move focus to the period chooser.
     */
    public boolean canSubmit = true;                        //是否已确定

    public String selectedQsName = "";            //所选期数标签
    public String selectedQs = "";       //所选期数

    /**
     * grid[i][j] is ball group j of random ticket i, rebuilt by setMode(1). A null grid means no
     * tickets exist, which validateBet reports with hint 6.
     */
    private Pagination[][] grid;    //随机投注二维数组
    private Rect area;     //投注域矩形

    ChoiceItem optionQs = null;                    //期数选择
    ValueItem multipleField = null;                //倍数输入框
    ValueItem periodField = null;                  //守号输入框
    ValueItem helpField = null;                    //玩法说明框
    ChoiceItem optionJx;                    //选择注数
    TextItem pickButton;       //重选按钮

    String qsKey = "qs";
    final String jxKey = "jx";                     //输入标签标识

    String[] qsLabels = null;                   //期数标签
    String[] qsValues = null;                   //期数值
    final String[] jxLabels = {"1", "2", "3", "4", "5"};            //随机注数标签
    final String[] jxValues = {"1", "2", "3", "4", "5"};            //随机注数值

    /**
     * scrollOffset is zero or negative and counts ball rows. Every drawn and hit-tested y adds
     * scrollOffset * cellSize * 2, so an offset of -2 with cellSize 14 lifts the content by 56
     * pixels. contentRows is the row total that recalculate derives for the current mode.
     */
    int scrollOffset = 0, contentRows = 0;
    /**
     * Number of rows by which the content overflows viewHeight, rounded up by recalculate. The
     * scrolling code only moves scrollOffset when this is positive.
     */
    int scrollLimit = 0;
    private AppController host;
    private PagerListener listener;
    /**
     * Seeded from the clock, so each session draws different random tickets.
     */
    Random random = new Random(System.currentTimeMillis());

    /**
     * Builds the controls that do not depend on the period list. The keys "bt" and "zh" given to
     * the value items are the ones onOk tests, and optionQs is created later by setOptions.
     */
    public BetPanel(AppController host, PagerListener listener) {
        this.host = host;
        this.listener = listener;
        // Chooser for the number of random tickets, backed by the fixed values "1" to "5".
        optionJx = new ChoiceItem(true, 2, host.navigator, this, "机选: ", "");
        optionJx.setBoxWidth(60);
        optionJx.setOptionsByIndexWithSlot(jxKey, 30, jxLabels, jxValues, 4);
        //multiple input
        multipleField = new ValueItem("bt", true, 2, host.navigator, this, "倍投:", "倍");
        // The prompt embeds maxMultiple as it stands while this constructor runs, which is the
        // initial 50, because setLayout loads the configured value later.
        multipleField.buildEditForm("倍投", "倍投数：", "1", 2, TextField.NUMERIC, "输入您想投注的倍数,(最小1倍，最大" + maxMultiple + "倍)");
        multipleField.setValueWidth(30 + host.extraWidth);
        //period input
        periodField = new ValueItem("zh", true, 2, host.navigator, this, "守号:", "期");
        periodField.buildEditForm("守号", "期数：", "1", 2, TextField.NUMERIC, "输入您想守号的期数,(最小1期，最大50期)");
        periodField.setValueWidth(30 + host.extraWidth);

        // Reused by showRules to show the rules text as a message form.
        helpField = new ValueItem("help", true, 2, host.navigator, this, "", "");
        //select pattern
        pickButton = new TextItem(0, 0, host.navigator, this, "重选", "chx");
    }

    /**
     * Folds a negative draw to positive, then takes the remainder by max, so the result lands in
     * 0..max-1. For example, a draw of -70 with max 33 becomes 70, and 70 % 33 = 4. A max of 0
     * makes the remainder throw ArithmeticException.
     */
    public int randomInt(int max) {
        int num = random.nextInt();

        if (num < 0) num = -num;
        return num % max;
    }

    public void onStatus(String text) {
    }

    /**
     * Checks run in a fixed order, and the first one that fails stores a hint through setHint and
     * returns false. In modes 0 and 2, every group must hold at least getMinPicks picked numbers.
     * Mode 1 only needs the grid to exist.
     */
    public boolean validateBet() {
        if (mode == 0) {
            for (int i = 0; i < ballCount; i++) {
                if (countSelected(balls[i].getBuffer()) < balls[i].getMinPicks()) {
                    setHint(1, balls[i]);
                    return false;
                }
            }
        } else if (mode == 1) {
            if (grid == null) {
                setHint(6, null);
                return false;
            }
        } else if (mode == 2) {

            for (int i = 0; i < ballCount; i++) {
                if (countSelected(balls[i].getBuffer()) < balls[i].getMinPicks()) {
                    setHint(1, balls[i]);
                    return false;
                }
            }
        }
        // The shared limits are checked after the mode-specific checks, so a too-short selection
        // is reported before a bad multiple, period count or stake.
        if (multiple > maxMultiple) {
            setHint(3, null);
            return false;
        }
        if (periods > 50) {
            setHint(5, null);
            return false;
        }
        // Reads the stake field as last stored by computeStake or setStake. With maxStake 100000,
        // a stake of exactly 100000 is rejected, which matches the hint's wording of "less than".
        if (stake >= maxStake) {
            setHint(4, null);
            return false;
        }

        return true;
    }

    /**
     * Fills the label column with the panel colour, then draws the label one character per line.
     */
    public void drawLabel(Graphics g, String label, int x, int y, int w, int h) {
        g.setColor(0xa9c4d7);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        int len = label.length();
        // Shifts y to centre a column of 20 pixels per character. For h = 60 and a two-character
        // label, y moves down by (60 - 40) / 2 = 10, and the characters are then drawn 25 pixels
        // apart from there.
        y = y + (h - len * 20) / 2;
        for (int i = 1; i <= len; i++) {
            g.drawString(label.substring(i - 1, i), x + 5, (i - 1) * 25 + y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints the period bar first, then the content of the current mode under a clip, then the
     * submit image, and finally the period chooser. All content y values include scrollOffset *
     * cellSize * 2.
     */
    public void paint(Graphics g) {
        g.setColor(0);
        int lineHeight = host.navigator.getMetrics().lineHeight;
        int yPos = lineHeight;
        // 期数栏
        g.setColor(0x2a5487);
        // Bar across the top of the area, one line high, behind the period chooser.
        g.fillRect(area.x, area.y, area.getWidth(), lineHeight);
        g.setColor(16777215);
        // Text derived from selectedQs, placed just right of the period chooser box, whose width
        // setOptions sets to 75 + extraWidth * 2.
        g.drawString(LotteryUtils.formatDeadlineSeconds(selectedQs), area.x + 75 + host.extraWidth * 2 + 10, area.y + 5, Graphics.TOP | Graphics.LEFT);

        switch (mode) {
            case 1:

                // Clips to the band between the period bar and the bottom bar, so scrolled tickets
                // cannot cover either. The full-screen clip is restored before this case ends.
                g.setClip(0, host.navigator.headerHeight + lineHeight, host.getScreenWidth(), host.getScreenHeight() - lineHeight - host.navigator.headerHeight - host.navigator.barHeight);

                g.setColor(0x2a5487);
                // Second bar, holding the pick button. It moves with scrollOffset, like the
                // tickets below it.
                g.fillRect(area.x, area.y + lineHeight + scrollOffset * cellSize * 2, area.getWidth(), lineHeight);
                g.setColor(0);
                g.drawLine(area.x, area.y + lineHeight + scrollOffset * cellSize * 2, area.x + area.getWidth(), area.y + lineHeight + scrollOffset * cellSize * 2 + 1);
                // the 重选 button
                pickButton.paintAt(g, area.x + 110 + host.extraWidth, area.y + lineHeight + scrollOffset * cellSize * 2, onPickButton);
                // Tickets start two lines plus 20 pixels below the top of the area, leaving room
                // for the period bar and the pick bar.
                yPos = lineHeight * 2 + 20;
                if (grid != null) {
                    int j;
                    int k;
                    // Each ticket k gets its own row: while k is below perRow, k / perRow is 0 and
                    // k % perRow is k. For example, with perRow 7 and cellSize 14, ticket 2 starts
                    // at area.x and 56 pixels below the first ticket.
                    for (j = grid.length, k = 0; k < j; k++) {
                        int startX = area.x + (k / perRow) * cellSize * 2;
                        int startY = area.y + (k % perRow) * cellSize * 2 + yPos + scrollOffset * cellSize * 2;
                        int x = startX;
                        Pagination[] pags = grid[k];
                        for (Pagination pag : pags) {
                            int cnt = pag.total;
                            for (int n = 0; n < cnt; n++) {
                                // Only picked numbers are drawn, side by side, so a ticket row
                                // shows just its chosen balls and no empty cells.
                                if (pag.buffer[n] == 1) {
                                    // x advances before the first ball is drawn, so the first
                                    // number sits one cell to the right of startX.
                                    x += cellSize * 2;
                                    String text = String.valueOf(n + 1);
                                    host.drawBall(g, x, startY, cellSize, pag.getBallType(), false, text, true);
                                }

                            }

                        }


                    }

                }
                g.setColor(0);
                // Both fields sit one row below the tickets, at the left and at the middle of the
                // screen, and scroll with them.
                multipleField.paintAt(g, 5, area.y + contentHeight + lineHeight * 2 + 10 + scrollOffset * cellSize * 2);
                periodField.paintAt(g, host.getScreenWidth() / 2 + 5, area.y + lineHeight * 2 + 10 + contentHeight + scrollOffset * cellSize * 2);

                optionJx.drawControl(g);
                // The scroll bar takes the content height, the visible height, the height of one
                // row and the current number of rows scrolled.
                host.drawScrollBar(g, contentEnd, host.getScreenWidth() - 5, lineHeight + host.navigator.headerHeight, viewHeight, cellSize * 2, Math.abs(scrollOffset));
                g.setClip(0, 0, host.getScreenWidth(), host.getScreenHeight());
                break;
            case 0:
                // The unused width is split evenly on both sides of the ball grid. For example,
                // with area.width 240, labelWidth 25, perRow 7 and cellSize 14, freeWidth = 240 -
                // 25 - 6 - 196 = 13, and leftPad = 25 + 6 = 31.
                int freeWidth = (area.width - labelWidth - 6 - cellSize * 2 * perRow);
                int leftPad = labelWidth + freeWidth / 2;

                // Mode 0 clips from the bottom of the period chooser, so the balls scroll
                // underneath it.
                g.setClip(0, optionQs.getHeight() + host.navigator.headerHeight, host.getScreenWidth(), host.getScreenHeight() - lineHeight - host.navigator.headerHeight - host.navigator.barHeight);

                for (int j = 0; j < balls.length; j++) {

                    int cnt = balls[j].getTotal();
                    if (j > 0) {

                        // Each group starts below the previous group's rows plus rowGap. The same
                        // accumulation is repeated in handlePointer for hit testing.
                        yPos += balls[j - 1].getRowCount() * cellSize * 2 + rowGap;
                    }

                    // Vertical label to the left of the group, as tall as the group's rows.
                    drawLabel(g, balls[j].getLabel(), 0, area.y + yPos + scrollOffset * cellSize * 2, labelWidth, balls[j].getRowCount() * cellSize * 2);
                    g.setColor(16777215);
                    // White background for the group's ball cells, stopping 6 pixels short of the
                    // right edge, where the scroll bar is drawn.
                    g.fillRect(labelWidth, area.y + yPos + scrollOffset * cellSize * 2, area.width - labelWidth - 6, balls[j].getRowCount() * cellSize * 2);

                    for (int k = 0; k < cnt; k++) {
                        String text = String.valueOf(k + 1);
                        int x = area.x + (k % perRow) * cellSize * 2 + leftPad;
                        int y = area.y + (k / perRow) * cellSize * 2 + yPos + scrollOffset * cellSize * 2;
                        // Cell k sits at column k % perRow and row k / perRow. drawBall receives
                        // the cell centre, a flag for the cursor cell and a flag for a picked
                        // number, and the four branches cover the four combinations.
                        boolean atCursor = k == balls[j].getCursor();
                        if (atCursor) {
                            if (balls[j].buffer[k] == 1) {
                                host.drawBall(g, x + cellSize, y + cellSize, cellSize, balls[j].getBallType(), true, text, true);
                            } else {
                                host.drawBall(g, x + cellSize, y + cellSize, cellSize, balls[j].getBallType(), true, text, false);
                            }
                        } else if (balls[j].buffer[k] == 1) {
                            host.drawBall(g, x + cellSize, y + cellSize, cellSize, balls[j].getBallType(), false, text, true);
                        } else {
                            host.drawBall(g, x + cellSize, y + cellSize, cellSize, balls[j].getBallType(), false, text, false);
                        }

                    }

                }

                g.setColor(0);
                // The multiple and period fields sit one line below the last group, at the left
                // and at the middle of the screen.
                multipleField.paintAt(g, 5, area.y + contentHeight + lineHeight + 10 + scrollOffset * cellSize * 2);
                periodField.paintAt(g, host.getScreenWidth() / 2 + 5, area.y + contentHeight + lineHeight + 10 + scrollOffset * cellSize * 2);
                host.drawScrollBar(g, contentEnd, host.getScreenWidth() - 5, lineHeight + host.navigator.headerHeight, viewHeight, cellSize * 2, Math.abs(scrollOffset));
                g.setClip(0, 0, host.getScreenWidth(), host.getScreenHeight());
                break;
            case 2:
                // Same grid and cell drawing as mode 0, but this mode has no multiple or period
                // fields.
                freeWidth = (area.width - labelWidth - 6 - cellSize * 2 * perRow);
                leftPad = labelWidth + freeWidth / 2;
                g.setClip(0, lineHeight + host.navigator.headerHeight, host.getScreenWidth(), host.getScreenHeight() - lineHeight - host.navigator.headerHeight - host.navigator.barHeight);

                for (int j = 0; j < balls.length; j++) {

                    int cnt = balls[j].getTotal();
                    if (j > 0) {

                        yPos += balls[j - 1].getRowCount() * cellSize * 2 + rowGap;
                    }
                    drawLabel(g, balls[j].getLabel(), 0, area.y + yPos + scrollOffset * cellSize * 2, labelWidth, balls[j].getRowCount() * cellSize * 2);
                    g.setColor(0xffffff);
                    g.fillRect(labelWidth, area.y + yPos + scrollOffset * cellSize * 2, area.width - labelWidth - 6, balls[j].getRowCount() * cellSize * 2);
                    for (int k = 0; k < cnt; k++) {
                        String text = String.valueOf(k + 1);
                        int x = area.x + (k % perRow) * cellSize * 2 + leftPad;
                        int y = area.y + (k / perRow) * cellSize * 2 + yPos + scrollOffset * cellSize * 2;
                        boolean atCursor = k == balls[j].getCursor();
                        if (atCursor) {
                            if (balls[j].buffer[k] == 1) {
                                host.drawBall(g, x + cellSize, y + cellSize, cellSize, balls[j].getBallType(), true, text, true);
                            } else {
                                host.drawBall(g, x + cellSize, y + cellSize, cellSize, balls[j].getBallType(), true, text, false);
                            }
                        } else if (balls[j].buffer[k] == 1) {
                            host.drawBall(g, x + cellSize, y + cellSize, cellSize, balls[j].getBallType(), false, text, true);
                        } else {
                            host.drawBall(g, x + cellSize, y + cellSize, cellSize, balls[j].getBallType(), false, text, false);
                        }

                    }

                }

                // The bar's top edge here is measured from the period chooser's height instead of
                // the line height used in modes 0 and 1.
                host.drawScrollBar(g, contentEnd, host.getScreenWidth() - 5, optionQs.getHeight() + host.navigator.headerHeight, viewHeight, cellSize * 2, Math.abs(scrollOffset));
                g.setClip(0, 0, host.getScreenWidth(), host.getScreenHeight());
                break;

            default:
                break;
        }

        // The submit image is 96 pixels wide, centred, with its top 25 pixels above the bottom of
        // the screen. handlePointer hit-tests the same span.
        if (onButtons) {
            g.drawImage(host.imageLoader.getImage("/touzhu.png"), (host.getScreenWidth() - 96) / 2, host.getScreenHeight() - 25, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(host.imageLoader.getImage("/touzhu1.png"), (host.getScreenWidth() - 96) / 2, host.getScreenHeight() - 25, Graphics.TOP | Graphics.LEFT);
        }

        // Drawn last, so the chooser paints over any content drawn before it.
        optionQs.drawControl(g);
    }

    /**
     * Closing a form without confirming only tells the listener; no bet state changes.
     */
    public void onBack(String key) {
        listener.onFormClosed();
    }

    /**
     * The stake is computed before the listener is told, so the listener reads the current stake
     * field.
     */
    public void submit() {
        canSubmit = true;
        computeStake();

        listener.onSubmit();
    }

    public int getMultiple() {
        return this.multiple;
    }

    /**
     * Multiplies the r values from n down to n - r + 1, divides by the product of the s values
     * from m down to m - s + 1, and truncates. For the title "2-2-2" with 5 picked numbers, this
     * gives 5 * 4 / (2 * 1) = 10. If fewer than r numbers are picked, a factor reaches zero. For
     * example, 1 picked number with r = 2 gives 1 * 0 = 0.
     */
    public int combinations(int n, int r, int m, int s) {
        int numerator = 1, denominator = 1;
        int j = 0;

        for (j = 0; j < r; j++) {
            numerator *= (n - j);
        }
        for (j = 0; j < s; j++) {
            denominator *= (m - j);
        }
        return numerator / denominator;

    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds human-readable lines for the caller. Mode 0 gives one line per group: the label, then
     * each picked 1-based number passed to padNumber with width 2 and followed by a space. Mode 1
     * gives a header line and then one line per ticket. Mode 2 returns null.
     */
    public String[] buildDisplayLines() {
        String[] result = null;
        if (mode == 0) {
            result = new String[ballCount];

            for (int i = 0; i < ballCount; i++) {
                String line = "";
                line = balls[i].getLabel() + " :";
                for (int j = 0; j < balls[i].getTotal(); j++) {
                    if (balls[i].buffer[j] == 1) {
                        line += LotteryUtils.padNumber(j + 1, 2) + " ";
                    }
                }
                result[i] = line;
            }
        } else if (mode == 1) {
            // One slot for the header of group labels joined by " || ", then one slot per random
            // ticket, in grid order.
            result = new String[randomCount + 1];
            String line = "";
            for (int i = 0; i < ballCount; ++i) {
                line += balls[i].getLabel();
                if (i < ballCount - 1) {
                    line += " || ";
                }
            }
            result[0] = line;
            line = "";
            for (int i = 0; i < randomCount; i++) {
                for (int j = 0; j < ballCount; j++) {
                    Pagination pagination = grid[i][j];
                    for (int m = 0; m < pagination.getTotal(); m++) {
                        if (pagination.buffer[m] == 1) {
                            line += LotteryUtils.padNumber(m + 1, 2) + " ";
                        }
                    }
                    if (j < ballCount - 1) {
                        line += " || ";
                    }
                }
                result[i + 1] = line;
                line = "";
            }
        }


        return result;
    }

    /**
     * Counts entries exactly equal to 1. An empty buffer gives 0.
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

    /**
     * 投注金额
     */
    public int stake = 0;

    /**
     * For example, 10 combinations at a unit of 2 with multiple 3 give 60, and 4 periods make 240.
     * A period count of 0 or below leaves the stake unmultiplied, but onOk keeps periods at 1 or
     * more.
     */
    public int computeStake() {
        stake = computeCombinationCount() * unit * multiple; //注数 * 单价 * 倍数

        if (getPeriods() > 0) {
            stake *= getPeriods(); //期数
        }
        return stake;
    }

    /**
     * Number of single bets. Each ball's title is parsed as "r-m-s" for combinations. Modes 0 and
     * 2 use the count actually selected. Mode 1 uses the required count, so each random ticket
     * counts as the product for the minimum picks, and that product is then multiplied by the
     * number of random tickets.
     */
    public int computeCombinationCount() {
        // Starts at 1 so each group's count can be multiplied in. Any group that yields 0 makes
        // the whole count 0, and so the stake 0 as well.
        combinationCount = 1;
        if (mode == 0) {
            for (int i = 0; i < ballCount; i++) {
                int count = countSelected(balls[i].getBuffer());
                String[] temp = LotteryUtils.split(balls[i].getTitle(), "-");
                combinationCount *= combinations(count, Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
            }
        } else if (mode == 1) {
            for (int i = 0; i < ballCount; ++i) {
                int count = balls[i].getMinPicks();
                String[] temp = LotteryUtils.split(balls[i].getTitle(), "-");
                combinationCount *= combinations(count, Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
            }
            // Every random ticket is the same size, so the per-ticket count is scaled by the
            // ticket count. For example, 1 combination per ticket with 5 tickets gives 5.
            combinationCount *= randomCount;
        } else if (mode == 2) {
            for (int i = 0; i < ballCount; i++) {
                int count = countSelected(balls[i].getBuffer());
                String[] temp = LotteryUtils.split(balls[i].getTitle(), "-");
                combinationCount *= combinations(count, Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
            }
        }
        return combinationCount;
    }

    /**
     * Picked numbers of every group, each padded to width 2 and followed by a space, with " || "
     * between groups and no separator after the last group. Only the shared balls are read,
     * whatever the mode.
     */
    public String describeSelection() {
        String result = "";

        for (int i = 0; i < ballCount; i++) {
            for (int j = 0; j < balls[i].getTotal(); j++) {
                if (balls[i].buffer[j] == 1) {
                    result += LotteryUtils.padNumber(j + 1, 2) + " ";
                }
            }
            if (i < ballCount - 1) {
                result += " || ";
            }

        }

        return result;
    }

    public int getPeriods() {
        return this.periods;
    }

    /**
     * Compact form for the caller. In modes 0 and 2, each group's padded numbers are joined with
     * no separator, and "~" follows every group, including the last. Mode 1 encodes each ticket
     * the same way and puts "||" between tickets, with none after the last.
     */
    public String encodeSelection() {
        String result = "";
        if (mode == 0) {
            for (int i = 0; i < ballCount; i++) {
                for (int j = 0; j < balls[i].getTotal(); j++) {
                    if (balls[i].buffer[j] == 1) {
                        result += LotteryUtils.padNumber(j + 1, 2);
                    }
                }
                result += "~";
            }
        } else if (mode == 1) {
            for (int i = 0; i < randomCount; i++) {
                for (int j = 0; j < ballCount; j++) {
                    // Requires grid to hold randomCount tickets, as built by setMode(1). A null
                    // grid throws here.
                    Pagination ball = grid[i][j];
                    for (int k = 0; k < ball.getTotal(); k++) {
                        if (ball.buffer[k] == 1) {
                            result += LotteryUtils.padNumber(k + 1, 2);
                        }
                    }
                    result += "~";
                }
                if (i < randomCount - 1) {
                    result += "||";
                }
            }
        } else if (mode == 2) {
            for (int i = 0; i < ballCount; i++) {
                for (int j = 0; j < balls[i].getTotal(); j++) {
                    if (balls[i].buffer[j] == 1) {
                        result += LotteryUtils.padNumber(j + 1, 2);
                    }
                }
                result += "~";
            }


        }

        return result;
    }

    /**
     * Creates the period chooser, and so must run before setLayout, paint and input. The first
     * label and value become the selection, so an empty array throws at index 0.
     */
    public void setOptions(String[] labels, String[] values) {
        qsLabels = labels;
        qsValues = values;
        optionQs = new ChoiceItem(true, 2, host.navigator, this, "", "");
        optionQs.setBoxWidth(75 + host.extraWidth * 2);
        optionQs.setOptionsByIndexWithSlot(qsKey, 70 + host.extraWidth, qsLabels, qsValues, 0);
        selectedQsName = qsLabels[0];
        selectedQs = qsValues[0];

    }

    /**
     * Zeroes every pick and leaves no group enabled, each with a cursor of -1.
     */
    public void clearSelection() {
        for (int i = 0; i < ballCount; i++) {
            for (int j = 0; j < balls[i].getTotal(); j++) {
                balls[i].buffer[j] = 0;
            }
            balls[i].setEnabled(false);
            balls[i].setCursor(-1);
        }
    }

    /**
     * Keys go first to a highlighted chooser: the period chooser, or in mode 1 the ticket chooser.
     * If the chooser consumes the key, this method returns true. Otherwise the direction is mapped
     * per mode onto the focus state (enabled group and cursor, fields, pick button, buttons). Only
     * a FIRE that submits in modes 0 and 2 returns true.
     */
    public boolean handleKey(int keyCode) {
        if (optionQs.highlighted) {
            if (optionQs.handleKey(keyCode, host.isSonyDevice)) {
                return true;
            }
        } else if (optionJx.highlighted && mode == 1) {
            if (optionJx.handleKey(keyCode, host.isSonyDevice)) {
                return true;
            }

        }

        // Game actions cover the arrow keys, and the number keys 2, 8, 4, 6 and 5 act as the same
        // directions and FIRE.
        int gameAction = host.navigator.getGameAction(keyCode);
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {

            if (mode == 0) {
                if (onButtons) {
                    multipleField.setHighlighted(true);
                    onButtons = false;
                    if (scrollLimit > 0) {
                        scrollOffset = -scrollLimit;
                    }
                } else if (multipleField.isHighlighted()) {
                    // Returning from a field restores the cursor saved in lastIndex when focus
                    // left the last group.
                    balls[ballCount - 1].setCursor(lastIndex);
                    balls[ballCount - 1].setEnabled(true);
                    multipleField.setHighlighted(false);
                } else if (periodField.isHighlighted()) {
                    balls[ballCount - 1].setCursor(lastIndex);
                    balls[ballCount - 1].setEnabled(true);
                    periodField.setHighlighted(false);
                } else {
                    // Scans from the last group down to find the enabled one; the break after the
                    // move ensures only that group changes.
                    int num = ballCount - 1;
                    while (num >= 0) {
                        if (!balls[num].isEnabled()) {
                            num--;
                            continue;
                        }

                        if (balls[num].getCursor() - perRow >= 0) {
                            balls[num].setCursor((balls[num].getCursor() - perRow));
                        } else {
                            // Leaving the first group upward moves focus to the period chooser and
                            // leaves no group enabled.
                            if (num == 0) {//到期数选择
                                optionQs.highlighted = true;
                                balls[num].setEnabled(false);
                                balls[num].setCursor(-1);
                            } else {
                                balls[num].setEnabled(false);
                                balls[num - 1].setEnabled(true);
                                // Keeps the column while landing in the last row of the previous
                                // group, or in the row above it when the last row is too short.
                                // For example, with a previous group of 33 numbers, perRow 7 and
                                // getRowCount 5, cursor 6 gives 6 + 28 = 34 > 32, so it becomes 6
                                // + 21 = 27, while cursor 2 gives 30.
                                int newCursor = (balls[num].getCursor() + (balls[num - 1].getRowCount() - 1) * perRow > balls[num - 1].getTotal() - 1 ? (balls[num].getCursor() + (balls[num - 1].getRowCount() - 2) * perRow) : (balls[num].getCursor() + (balls[num - 1].getRowCount() - 1) * perRow));
                                balls[num - 1].setCursor(newCursor);

                                balls[num].setCursor(-1);
                            }
                        }
                        break;
                    }
                    // Each UP in the ball area scrolls back one row until the offset returns to 0.
                    if (scrollLimit > 0 && scrollOffset < 0) {
                        scrollOffset++;
                    }

                }
            } else if (mode == 1) {
                if (onButtons) {
                    multipleField.setHighlighted(true);
                    onButtons = false;
                    if (scrollLimit > 0) {
                        // Going back from the buttons to the fields scrolls fully down, so the
                        // fields at the bottom stay visible.
                        scrollOffset = -scrollLimit;
                    }
                } else if (multipleField.isHighlighted()) {
                    multipleField.setHighlighted(false);
                    optionJx.highlighted = true;
                    scrollOffset = 0;
                    // In mode 1 the fields lead back to the ticket chooser, which sits at the top,
                    // so the view scrolls back to the top and the chooser is repositioned.
                    alignOptionJx();

                } else if (periodField.isHighlighted()) {
                    periodField.setHighlighted(false);
                    optionJx.highlighted = true;
                    scrollOffset = 0;
                    alignOptionJx();
                } else if (optionJx.highlighted) {
                    optionQs.highlighted = true;
                    optionJx.highlighted = false;

                } else if (onPickButton) {
                    optionQs.highlighted = true;
                    onPickButton = false;

                }

            } else if (mode == 2) {
                if (!onButtons) {
                    int num = ballCount - 1;
                    while (num >= 0) {
                        if (!balls[num].isEnabled()) {
                            num--;
                            continue;
                        }

                        if (balls[num].getCursor() - perRow >= 0) {
                            balls[num].setCursor((balls[num].getCursor() - perRow));
                        } else {
                            if (num == 0) {//到期数选择
                                // In mode 2, focus may leave the first group for the period
                                // chooser only while canSubmit is true. Otherwise UP at the top
                                // row does nothing.
                                if (canSubmit) {
                                    optionQs.highlighted = true;
                                    balls[num].setEnabled(false);
                                    balls[num].setCursor(-1);
                                }
                            } else {
                                balls[num].setEnabled(false);
                                balls[num - 1].setEnabled(true);
                                int newCursor = (balls[num].getCursor() + (balls[num - 1].getRowCount() - 1) * perRow > balls[num - 1].getTotal() - 1 ? (balls[num].getCursor() + (balls[num - 1].getRowCount() - 2) * perRow) : (balls[num].getCursor() + (balls[num - 1].getRowCount() - 1) * perRow));
                                balls[num - 1].setCursor(newCursor);

                                balls[num].setCursor(-1);
                            }
                        }
                        break;
                    }
                    if (scrollLimit > 0 && scrollOffset < 0) {
                        scrollOffset++;
                    }

                } else {
                    // From the buttons, UP goes straight back to the last group at the cursor
                    // saved in lastIndex, since mode 2 has no fields.
                    balls[ballCount - 1].setCursor(lastIndex);
                    balls[ballCount - 1].setEnabled(true);
                    onButtons = false;
                    if (scrollLimit > 0) {
                        scrollOffset = -scrollLimit;
                    }
                }
            }

        } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            if (mode == 0) {
                if (optionQs.highlighted) {
                    optionQs.highlighted = false;
                    // Entering the balls from the period chooser always starts at the first number
                    // of the first group.
                    balls[0].setCursor(0);
                    balls[0].setEnabled(true);
                } else if (onButtons) {
                } else if (multipleField.isHighlighted()) {
                    onButtons = true;
                    multipleField.setHighlighted(false);
                } else if (periodField.isHighlighted()) {
                    onButtons = true;
                    periodField.setHighlighted(false);
                } else {
                    // num counts the ball rows above the new cursor position, including the row
                    // the cursor lands on. It decides below whether the view must scroll.
                    int num = 0;
                    for (int i = 0; i < ballCount; i++) {

                        if (balls[i].isEnabled()) {
                            if ((balls[i].getCursor() + perRow) >= balls[i].getTotal()) {

                                if (i == ballCount - 1) {//到倍投输入框
                                    multipleField.setHighlighted(true);
                                    if (scrollLimit > 0) {
                                        scrollOffset = -scrollLimit;
                                    }
                                    lastIndex = balls[i].getCursor();
                                } else {//到下一个球数
                                    // Moving into the next group keeps the column by taking cursor
                                    // % perRow on its first row.
                                    balls[i + 1].setCursor(balls[i].getCursor() % perRow);
                                    balls[i + 1].setEnabled(true);
                                    // Adds the rows of the group just left plus the first row of
                                    // the next group.
                                    num += balls[i].getRowCount() + 1;
                                }
                                balls[i].setEnabled(false);
                                balls[i].setCursor(-1);


                            } else {

                                balls[i].setCursor((balls[i].getCursor() + perRow > balls[i].getTotal() - 1 ? (balls[i].getTotal() - 1) : balls[i].getCursor() + perRow));
                                // Adds the rows up to and including the cursor's new row within
                                // this group.
                                num = num + balls[i].getCursor() / perRow + 1;
                            }
                            // Scrolls down one row once the cursor row plus the overflow reaches
                            // the total. For example, with contentRows 7 and scrollLimit 2,
                            // landing on row 5 gives 5 + 2 >= 7, so the view scrolls.
                            if (num + scrollLimit >= contentRows) {
                                scrollOffset--;
                            }
                            break;


                        } else {
                            // Groups above the enabled one contribute all their rows.
                            num += balls[i].getRowCount();
                        }
                    }

                }
            } else if (mode == 1) {
                if (onButtons) {
                } else if (optionQs.highlighted) {
                    optionQs.highlighted = false;
                    optionJx.highlighted = true;
                } else if (multipleField.isHighlighted()) {
                    onButtons = true;
                    multipleField.setHighlighted(false);

                } else if (periodField.isHighlighted()) {
                    onButtons = true;
                    periodField.setHighlighted(false);

                } else if (onPickButton) {// from the 重选 button

                    // Both the pick button and the ticket chooser lead down to the multiple field.
                    // The view scrolls fully down first, so the fields are visible, and the
                    // chooser is then moved with the new offset.
                    multipleField.setHighlighted(true);
                    onPickButton = false;

                    if (scrollLimit > 0) {
                        scrollOffset = -scrollLimit;
                        alignOptionJx();
                    }

                } else if (optionJx.highlighted) {
                    multipleField.setHighlighted(true);
                    optionJx.highlighted = false;
                    if (scrollLimit > 0) {
                        scrollOffset = -scrollLimit;
                        alignOptionJx();
                    }

                }


            } else if (mode == 2) {
                if (optionQs.highlighted) {
                    optionQs.highlighted = false;
                    balls[0].setCursor(0);
                    balls[0].setEnabled(true);
                } else if (!onButtons) {
                    int num = 0;

                    for (int i = 0; i < ballCount; i++) {

                        if (balls[i].isEnabled()) {
                            if ((balls[i].getCursor() + perRow) >= balls[i].getTotal()) {

                                // Mode 2 has no fields, so leaving the last group downward goes
                                // straight to the buttons, saving the cursor in lastIndex.
                                if (i == ballCount - 1) {//到确认控件
                                    onButtons = true;
                                    if (scrollLimit > 0) {
                                        scrollOffset = -scrollLimit;
                                    }
                                    lastIndex = balls[i].getCursor();
                                } else {//到下一个球数
                                    balls[i + 1].setCursor(balls[i].getCursor() % perRow);
                                    balls[i + 1].setEnabled(true);
                                    num += balls[i].getRowCount() + 1;
                                }
                                balls[i].setEnabled(false);
                                balls[i].setCursor(-1);


                            } else {

                                balls[i].setCursor((balls[i].getCursor() + perRow > balls[i].getTotal() - 1 ? (balls[i].getTotal() - 1) : balls[i].getCursor() + perRow));
                                num = num + balls[i].getCursor() / perRow + 1;
                            }
                            if (num + scrollLimit >= contentRows) {
                                scrollOffset--;
                            }
                            break;


                        } else {
                            num += balls[i].getRowCount();
                        }
                    }

                }
            }

        } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            // LEFT moves back one number. At index 0 it wraps to the last number of the previous
            // group; at index 0 of the first group nothing changes.
            if (mode == 0) {
                if (onButtons) {
                } else if (multipleField.isHighlighted()) {
                    balls[ballCount - 1].setCursor(lastIndex);
                    balls[ballCount - 1].setEnabled(true);
                    multipleField.setHighlighted(false);
                } else if (periodField.isHighlighted()) {
                    // Between the two fields, LEFT goes from the period field to the multiple
                    // field, the reverse of RIGHT.
                    periodField.setHighlighted(false);
                    multipleField.setHighlighted(true);

                } else {
                    int num = ballCount - 1;
                    while (num >= 0) {

                        if (balls[num].isEnabled()) {
                            if (balls[num].getCursor() > 0) {
                                balls[num].setCursor(balls[num].getCursor() - 1);
                            } else if (num > 0) {
                                balls[num].setCursor(-1);
                                balls[num].setEnabled(false);
                                balls[num - 1].setCursor(balls[num - 1].getTotal() - 1);
                                balls[num - 1].setEnabled(true);
                            }
                            break;
                        }

                        num -= 1;
                    }

                }
            } else if (mode == 1) {
                // In mode 1, LEFT only walks back along the rows of controls: pick button to
                // ticket chooser, and period field to multiple field.
                if (onPickButton) {
                    onPickButton = false;
                    optionJx.highlighted = true;
                } else if (periodField.isHighlighted()) {
                    multipleField.setHighlighted(true);
                    periodField.setHighlighted(false);
                }

            } else if (mode == 2) {
                if (!onButtons) {
                    int num = ballCount - 1;
                    while (num >= 0) {

                        if (balls[num].isEnabled()) {
                            if (balls[num].getCursor() > 0) {
                                balls[num].setCursor(balls[num].getCursor() - 1);
                            } else if (num > 0) {
                                balls[num].setCursor(-1);
                                balls[num].setEnabled(false);
                                balls[num - 1].setCursor(balls[num - 1].getTotal() - 1);
                                balls[num - 1].setEnabled(true);
                            }
                            break;
                        }

                        num -= 1;
                    }

                }
            }

        } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {

            // RIGHT moves forward one number. At the end of a group it moves to index 0 of the
            // next group, and from the last group it moves to the buttons.
            if (mode == 0) {
                if (onButtons) {
                } else if (multipleField.isHighlighted()) {
                    multipleField.setHighlighted(false);
                    periodField.setHighlighted(true);
                } else if (!periodField.isHighlighted()) {
                    for (int i = 0; i < ballCount; i++) {

                        if (balls[i].isEnabled()) {
                            if (balls[i].getCursor() < balls[i].getTotal() - 1) {
                                balls[i].setCursor(balls[i].getCursor() + 1);
                            } else if (i == ballCount - 1) {//到确认控件
                                onButtons = true;
                                // The cursor is saved before it is cleared, so UP from the buttons
                                // can restore it.
                                lastIndex = balls[i].getCursor();
                                balls[i].setCursor(-1);
                                balls[i].setEnabled(false);
                            } else {
                                balls[i].setCursor(-1);
                                balls[i].setEnabled(false);
                                balls[i + 1].setCursor(0);
                                balls[i + 1].setEnabled(true);
                            }
                            break;
                        }
                    }

                }
            } else if (mode == 1) {

                if (optionJx.highlighted) {
                    //go to the 重选 button
                    onPickButton = true;
                    optionJx.highlighted = false;

                } else if (multipleField.isHighlighted()) {
                    //go to periods
                    periodField.setHighlighted(true);
                    multipleField.setHighlighted(false);

                }

            } else if (mode == 2) {
                if (!onButtons) {
                    for (int i = 0; i < ballCount; i++) {

                        if (balls[i].isEnabled()) {
                            if (balls[i].getCursor() < balls[i].getTotal() - 1) {
                                balls[i].setCursor(balls[i].getCursor() + 1);
                            } else if (i == ballCount - 1) {//到确认控件
                                onButtons = true;
                                lastIndex = balls[i].getCursor();
                                balls[i].setCursor(-1);
                                balls[i].setEnabled(false);
                            } else {
                                balls[i].setCursor(-1);
                                balls[i].setEnabled(false);
                                balls[i + 1].setCursor(0);
                                balls[i + 1].setEnabled(true);
                            }
                            break;
                        }
                    }

                }
            }

        } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            if (mode == 0) {
                if (onButtons) {
                    submit();
                    return true;
                } else if (multipleField.isHighlighted()) {
                    multipleField.showForm();
                } else if (periodField.isHighlighted()) {
                    periodField.showForm();
                } else {
                    // Only the enabled group reacts. If none is enabled, FIRE does nothing.
                    for (int i = 0; i < ballCount; i++) {
                        if (balls[i].isEnabled()) {
                            int count = countSelected(balls[i].getBuffer());
                            // FIRE toggles the cursor ball. A new pick is refused with a hint once
                            // getMaxPicks numbers are already selected in that ball.
                            if (balls[i].buffer[balls[i].getCursor()] == 1) {
                                balls[i].buffer[balls[i].getCursor()] = 0;
                            } else if (count >= balls[i].getMaxPicks()) {
                                setHint(2, balls[i]);
                            } else {
                                balls[i].buffer[balls[i].getCursor()] = 1;
                            }

                            break;
                        }
                    }

                }
            } else if (mode == 1) {
                if (onButtons) {
                    submit();
                } else if (multipleField.isHighlighted()) {
                    multipleField.showForm();
                } else if (periodField.isHighlighted()) {
                    periodField.showForm();
                } else if (onPickButton) {
                    // Regenerates the random tickets. setMode calls applyMode, which resets
                    // onPickButton only when it was false, so the flag is set again afterwards.
                    setMode(1);
                    optionQs.highlighted = false;
                    onPickButton = true;

                }

            } else if (mode == 2) {
                // Mode 2 uses the same toggle and maximum-picks rule as mode 0.
                if (onButtons) {
                    submit();
                    return true;
                } else {
                    for (int i = 0; i < ballCount; i++) {
                        if (balls[i].isEnabled()) {
                            int count = countSelected(balls[i].getBuffer());
                            if (balls[i].buffer[balls[i].getCursor()] == 1) {
                                balls[i].buffer[balls[i].getCursor()] = 0;
                            } else if (count >= balls[i].getMaxPicks()) {
                                setHint(2, balls[i]);
                            } else {
                                balls[i].buffer[balls[i].getCursor()] = 1;
                            }

                            break;
                        }
                    }

                }
            }
        }
        // Navigation keys report false even when they changed the state.
        return false;
    }

    /**
     * A press first goes to an open chooser, then to the period chooser's box. Otherwise modes 0
     * and 2 hit-test every ball cell using paint's layout, and mode 1 tests its controls. Every
     * press that reaches the end is also tested against the submit image. The method returns true
     * only when a chooser or the pick button handled the press.
     */
    public boolean handlePointer(int x, int y) {
        // While a chooser list is open, it takes every press, wherever it lands.
        if (optionQs.isExpanded()) {
            optionQs.onPress(x, y);
            return true;
        }
        if (mode == 1 && optionJx.isExpanded()) {
            optionJx.onPress(x, y);
            return true;
        }
        if (optionQs.contains(x, y)) {
            optionQs.setExpanded(true);
            return true;
        }
        if (mode == 0) {
            int freeWidth = (area.width - labelWidth - 6 - cellSize * 2 * perRow);
            int leftPad = labelWidth + freeWidth / 2;
            // Hit testing starts the groups at the period chooser's height, while paint starts
            // them one line below the top of the area.
            int yPos = 0;
            yPos = optionQs.getHeight();
            // Every group is disabled and its cursor cleared before testing, so a press that
            // misses all cells leaves no group enabled.
            onButtons = false;
            periodField.setHighlighted(false);
            for (int j = 0; j < balls.length; j++) {

                int cnt = balls[j].getTotal();
                balls[j].setCursor(-1);
                balls[j].setEnabled(false);
                if (j > 0) {

                    yPos += balls[j - 1].getRowCount() * cellSize * 2 + rowGap;
                }
                for (int k = 0; k < cnt; k++) {
                    int cellX = area.x + (k % perRow) * cellSize * 2 + leftPad;
                    int cellY = area.y + (k / perRow) * cellSize * 2 + yPos + scrollOffset * cellSize * 2;
                    // The edges are strict, so a press exactly on a cell border hits neither cell.
                    // A hit moves the cursor there and applies the same toggle and maximum-picks
                    // rule as FIRE.
                    if (x > cellX && x < cellX + cellSize * 2 && y > cellY && y < cellY + cellSize * 2) {
                        balls[j].setCursor(k);
                        balls[j].setEnabled(true);
                        int count = countSelected(balls[j].getBuffer());
                        if (balls[j].buffer[k] == 1) {
                            balls[j].buffer[k] = 0;
                        } else if (count >= balls[j].getMaxPicks()) {
                            setHint(2, balls[j]);
                        } else {
                            balls[j].buffer[k] = 1;
                        }

                        break;
                    }
                }

            }
            // A press on a field highlights it and opens its edit form. The result arrives later
            // in onOk.
            if (multipleField.contains(x, y)) {
                multipleField.setHighlighted(true);
                multipleField.showForm();
            } else if (periodField.contains(x, y)) {
                periodField.setHighlighted(true);
                periodField.showForm();
            }

        } else if (mode == 1) {
            if (optionJx.contains(x, y)) {
                optionJx.highlighted = true;
                optionJx.setExpanded(true);
                return true;
            } else if (pickButton.contains(x, y)) {
                // Regenerates the tickets with the current randomCount.
                setMode(1);
                return true;
            } else if (multipleField.contains(x, y)) {
                multipleField.setHighlighted(true);
                multipleField.showForm();
            } else if (periodField.contains(x, y)) {
                periodField.setHighlighted(true);
                periodField.showForm();
            }

        } else if (mode == 2) {
            int freeWidth = (area.width - labelWidth - 6 - cellSize * 2 * perRow);
            int leftPad = labelWidth + freeWidth / 2;
            int yPos = 0;
            yPos = optionQs.getHeight();
            onButtons = false;
            periodField.setHighlighted(false);
            for (int j = 0; j < balls.length; j++) {

                int cnt = balls[j].getTotal();
                balls[j].setCursor(-1);
                balls[j].setEnabled(false);
                if (j > 0) {

                    yPos += balls[j - 1].getRowCount() * cellSize * 2 + rowGap;
                }
                for (int k = 0; k < cnt; k++) {
                    int cellX = area.x + (k % perRow) * cellSize * 2 + leftPad;
                    int cellY = area.y + (k / perRow) * cellSize * 2 + yPos + scrollOffset * cellSize * 2;
                    if (x > cellX && x < cellX + cellSize * 2 && y > cellY && y < cellY + cellSize * 2) {
                        balls[j].setCursor(k);
                        balls[j].setEnabled(true);
                        int count = countSelected(balls[j].getBuffer());
                        if (balls[j].buffer[k] == 1) {
                            balls[j].buffer[k] = 0;
                        } else if (count >= balls[j].getMaxPicks()) {
                            setHint(2, balls[j]);
                        } else {
                            balls[j].buffer[k] = 1;
                        }
                        break;
                    }
                }
            }
        }

        // Hit test for the 96-pixel submit image centred at the bottom. For example, on a
        // 240-pixel-wide screen, x must be strictly between 72 and 168, and y within the last 24
        // pixels.
        if (x > (host.getScreenWidth() - 96) / 2 && x < (host.getScreenWidth() - 96) / 2 + 96 && y > host.getScreenHeight() - 24) {
            onButtons = true;
            submit();

        }
        return false;
    }

    int perRow = 0;   //每行球数
    public int perUnit = 0;
    public int cellSize; //球所占宽度的一半


    /**
     * Switching to mode 1 rebuilds grid with randomCount tickets. Each ball of each ticket is filled
     * randomly until it holds getMinPicks numbers. recalculate runs before grid is built, using
     * the current randomCount.
     */
    public void setMode(int mode) {
        this.mode = mode;
        scrollOffset = 0;
        // Recomputes the scroll limits for the new mode, and sets scrollOffset to 0 again, before
        // the tickets are built.
        recalculate();

        if (mode == 1) {


            // The grid is sized with randomCount before the zero check below. If randomCount is 0, the array
            // has no rows and the loop that fills it would index past its end.
            grid = new Pagination[randomCount][ballCount];


            // The shared groups are emptied and disabled, so no manual picks or cursor remain
            // while tickets are shown.
            clearSelection();

            // A zero count falls back to the chooser's current chosen value.
            if (randomCount == 0) {
                randomCount = Integer.parseInt(optionJx.getChosenValue());
            }

            for (int i = 0; i < randomCount; i++) {
                for (int j = 0; j < ballCount; j++) {
                    // Each ticket group gets its own Pagination, sized and typed like the matching
                    // shared group, so the tickets never write into the shared buffers.
                    grid[i][j] = new Pagination(balls[j].getTotal());
                    grid[i][j].setMinPicks(balls[j].getMinPicks());
                    grid[i][j].setBallType(balls[j].getBallType());
                    grid[i][j].setTotal(balls[j].getTotal());

                    // 随机选号, 最多尝试100次
                    for (int k = 0; k < 100; k++) {
                        // A repeated draw hits an index that is already 1, so the count does not
                        // rise, and the loop keeps drawing until the count equals getMinPicks or
                        // the attempts run out.
                        grid[i][j].buffer[randomInt(grid[i][j].getTotal())] = 1;
                        if (countSelected(grid[i][j].getBuffer()) == grid[i][j].getMinPicks()) {
                            break;
                        }
                    }

                }

            }


        }
        // Focus is adjusted after the grid exists.
        applyMode(mode);
    }

    /**
     * Clears the picks and puts the cursor on the first number of the first group in modes 0 and
     * 2. In mode 1, only the tickets are dropped, and validateBet reports hint 6 until they are
     * rebuilt.
     */
    public void resetMode() {
        if (mode == 0 || mode == 2) {
            for (int i = 0; i < ballCount; i++) {
                for (int j = 0; j < balls[i].getTotal(); j++) {
                    balls[i].buffer[j] = 0;
                }
                balls[i].setEnabled(false);
                balls[i].setCursor(-1);
            }
            balls[0].setEnabled(true);
            balls[0].setCursor(0);
            onButtons = false;

        } else if (mode == 1) {
            grid = null;
        }


    }

    /**
     * Like resetMode, but mode 1 regenerates the tickets at once, and mode 2 is left unchanged.
     */
    public void reloadMode() {
        if (mode == 0) {
            for (int i = 0; i < ballCount; i++) {
                for (int j = 0; j < balls[i].getTotal(); j++) {
                    balls[i].buffer[j] = 0;
                }
                balls[i].setEnabled(false);
                balls[i].setCursor(-1);
            }
            balls[0].setEnabled(true);
            balls[0].setCursor(0);
            onButtons = false;

        } else if (mode == 1) {
            grid = null;
            setMode(1);
        }


    }

    /**
     * The period chooser stores its chosen value as the period value and its chosen label as the name.
     * The random chooser re-parses the ticket count and regenerates the tickets.
     */
    public void onNameSelected(String key) {
        if (qsKey.equals(key)) {
            selectedQs = optionQs.getChosenValue();
            selectedQsName = optionQs.getChosenLabel();
        } else if (jxKey.equals(key)) {
            // The chooser's values are "1" to "5", so randomCount becomes 1 to 5, and the tickets
            // are rebuilt at that count.
            randomCount = Integer.parseInt(optionJx.getChosenValue());
            setMode(1);
        }

    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    /**
     * Mode 0 focuses the first number of the first group. Mode 1 focuses the ticket chooser,
     * unless the pick button holds focus, so regenerating from that button keeps focus there. Mode
     * 2 leaves the focus as it is.
     */
    public void applyMode(int mode) {
        if (mode == 0) {
            multipleField.setHighlighted(false);
            onButtons = false;
            onPickButton = false;
            optionJx.highlighted = false;
            balls[0].setEnabled(true);
            balls[0].setCursor(0);
        } else if (mode == 1 && !onPickButton) {
            multipleField.setHighlighted(false);
            onButtons = false;
            onPickButton = false;
            optionJx.highlighted = true;
        }

    }

    public void setLayout(int x, int y, int w, int h, LotteryConfig config, int mode) {
        // Screens wider than 240 pixels get a wider label column, which also narrows the cells
        // computed below.
        if (w > 240) {
            labelWidth = 30;
        }
        // The caller's mode 1 selects this panel's mode 2, and every other value selects mode 0.
        if (mode == 1) {
            this.mode = 2;
        } else {
            this.mode = 0;
        }
        area = new Rect(x, y, w, h);

        // The references are copied into a new array, so the Pagination objects and their buffers
        // stay shared with the config.
        Pagination[] balls = config.getBets();
        ballCount = balls.length;

        this.balls = new Pagination[ballCount];

        for (int i = 0; i < ballCount; i++) {
            this.balls[i] = balls[i];
        }
        // Every ball group is laid out with the first group's columns, so all groups share one
        // column count.
        perRow = this.balls[0].getColumns();

        maxStake = config.getMaxAmount();
        unit = config.getUnitPrice();
        maxMultiple = config.getMaxMultiple();
        gameName = config.getGameName();
        gameCode = config.getGameType();

        // Half of one cell's width. For example, with w = 240 and labelWidth 25, (240 - 25 - 6) /
        // 7 / 2 = 29 / 2 = 14, so each ball takes 28 pixels.
        cellSize = (w - labelWidth - 6) / perRow / 2;
        // The visible content height excludes the period bar.
        viewHeight = h - host.navigator.getMetrics().lineHeight;

        optionJx.setX(area.x);
        // optionQs must already exist here, since setOptions creates it.
        optionJx.setY(area.y + host.navigator.getMetrics().lineHeight + scrollOffset * cellSize * 2);
        optionQs.setX(area.x + 5);
        optionQs.setY(area.y);

        // Runs last because it needs cellSize, viewHeight and the balls.
        recalculate();
    }

    /**
     * Resets scrolling and recomputes the content size for the current mode, then derives
     * scrollLimit as the overflow rounded up to whole rows.
     */
    public void recalculate() {

        scrollLimit = 0;
        scrollOffset = 0;
        contentRows = 0;
        contentEnd = 0;
        contentHeight = 0;
        // The extra row accounts for the line holding the multiple and period fields below the
        // content.
        int extraRow = 1;
        if (mode == 0) {
            for (int i = 0; i < ballCount; i++) {
                contentRows += balls[i].getRowCount();
                contentHeight += balls[i].getRowCount() * cellSize * 2 + rowGap;
            }
            // Mode 0 counts every group's rows plus the field row. Its end height adds one line
            // for the fields.
            contentRows += extraRow;
            contentEnd = contentHeight + host.navigator.getMetrics().lineHeight;

        } else if (mode == 1) {
            // One row per ticket plus the field row. The end height adds two lines, for the pick
            // bar and the fields.
            contentRows = randomCount + extraRow;
            contentHeight = randomCount * (cellSize * 2 + rowGap);
            contentEnd = contentHeight + host.navigator.getMetrics().lineHeight * 2;


        } else if (mode == 2) {
            // Mode 2 has no field row, so the end is exactly the groups' height.
            for (int i = 0; i < ballCount; i++) {
                contentRows += balls[i].getRowCount();
                contentHeight += balls[i].getRowCount() * cellSize * 2 + rowGap;
            }
            contentRows = contentRows;
            contentEnd = contentHeight;

        }
        // Overflow divided by the row height, with any remainder rounded up. For example, with
        // contentEnd 200, viewHeight 150 and 28-pixel rows, 50 / 28 = 1 with a remainder of 22, so
        // the limit is 2. When the content fits, the division truncates toward zero, the remainder
        // is not positive, and the result is 0 or below, which disables scrolling.
        scrollLimit = (contentEnd - viewHeight) / (cellSize * 2);
        if ((contentEnd - viewHeight) % (cellSize * 2) > 0) {
            scrollLimit++;
        }
        alignOptionJx();
    }


    public void setStake(int stake) {
        this.stake = stake;
    }

    public void alignOptionJx() {
        // Places the ticket chooser just below the period chooser, shifted by the current scroll
        // offset, so it moves with the tickets.
        optionJx.setY(area.y + optionQs.getHeight() + scrollOffset * cellSize * 2);
    }

    public void showRules() {
        // Looks up the rules text by gameName, which setLayout loads from the config.
        LotteryInfo info = new LotteryInfo();
        helpField.buildMessageForm("玩法介绍", info.getGameRules(gameName));
        helpField.showForm();
    }

    /**
     * Codes 1 and 2 read the label and the pick limits from the given group, so they need a
     * non-null pagination; the other codes ignore it. An unknown code keeps the previous message.
     */
    public void setHint(int code, Pagination pagination) {
        switch (code) {
            case 1:
                message = pagination.getLabel() + "最少选" + pagination.getMinPicks() + "个!";
                break;
            case 2:
                message = pagination.getLabel() + "最多选" + pagination.getMaxPicks() + "个!";
                break;
            case 3:
                message = "倍投数需小于" + maxMultiple;
                break;
            case 4:
                message = "投注金额需小于" + maxStake + "元！";
                break;
            case 5:
                message = "守号期数需小于50期";
                break;
            case 6:
                message = "请选择随机投注数！";
                break;
            default:
                break;
        }
        // The listener is notified on every call, including unknown codes, and is expected to read
        // the message through getMessage.
        listener.onError();
    }

    /**
     * Empty input or a value below 1 resets the field and the stored value to 1. Other input is
     * parsed as an int. Values above the limits pass here and are rejected later by
     * validateBet.
     */
    public void onOk(String key) {
        if ("bt".equals(key)) {
            String txt = multipleField.getText();
            // The empty check comes first, so parseInt never sees an empty string. The field is
            // numeric-only, and text that still fails to parse throws NumberFormatException.
            if ("".equals(txt) || Integer.parseInt(txt) < 1) {
                multipleField.setText("1");
                multiple = 1;
            } else {
                multiple = Integer.parseInt(multipleField.getText());

            }
        } else if ("zh".equals(key)) {
            String txt = periodField.getText();
            if ("".equals(txt) || Integer.parseInt(txt) < 1) {
                periodField.setText("1");
                periods = 1;
            } else {
                periods = Integer.parseInt(periodField.getText());

            }


        }
        // Runs for every key, after the value is stored, so the listener sees the updated multiple
        // or periods.
        listener.onFormClosed();
    }
}

/*
 * Drives one lottery purchase through the three states held in stage. A BetPanel collects the bet,
 * and onSubmit copies its checked values into this screen before setStage(1) builds a confirmation
 * list in resultPanel. The left soft key then sends the order through RequestTask.submitSell, and
 * onData moves to setStage(2) when the reply succeeds. Key and pointer input goes first to
 * whichever overlay is open (message box, request sheet, option menu) and only then to the panel
 * for the current state, with the soft-key handlers as the fallback. The add-on checkbox reprices
 * the order through onToggle, which rebuilds the confirmation list on each change.
 */
package app.groupbuy.screen;

import app.lottery.rules.LotteryConfig;
import app.lottery.ui.BetPanel;
import app.lottery.util.ImageLoader;
import app.lottery.util.LotteryUtils;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.UiText;
import app.ui2.CheckBoxItem;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.PopupMenu;
import app.ui2.PropertyListener;
import app.ui2.TextLabel;
import app.ui2.TextListener;
import app.ui2.ToggleListener;
import app.ui3.AppController;
import app.ui3.BaseScreen;
import app.lottery.ui.PagerListener;

import javax.microedition.lcdui.Graphics;

/**
 * Screen with three states: bet input (0), order confirmation (1) and purchase result (2). The
 * soft keys, key and pointer routing, and painting all branch on stage.
 */
public class LotteryBetScreen extends BaseScreen implements PagerListener,
        TextListener, HttpListener, PropertyListener, ToggleListener {


    // Current state:  0 = bet input, 1 = order confirmation, 2 = payment
    // result
    private int stage;
    /**
     * Shows notices under id "n2" and the two-button balance prompt under id "n7". Only "n7" is
     * acted on, in onPropertySet.
     */
    private MessageBox messageBox;
    /**
     * Holds the selection string from betPanel.encodeSelection(). payLabel is either this string
     * or this string with "zj~" appended, and payLabel is what submitBet sends.
     */
    String baseLabel;
    String payLabel;
    private BetPanel betPanel;
    private int maxLines;
    private int minLines;
    /**
     * Set by setSelection. paint reads its game name in state 0 and setStage(1) reads its game
     * type, so setSelection has to run before the screen is first painted.
     */
    LotteryConfig selectedItem;

    String gameCode;
    String gameName;

    /**
     * Sends the sell request and reports the reply through onData. While it is active it takes all
     * key and pointer input ahead of the screen.
     */
    private RequestTask sheet = null;
    public ImageLoader cache;
    private int index;
    private boolean enabled;
    private PopupMenu optionMenu;
    /**
     * The menu shown while betPanel.mode is 0. Codes "1" to "4" are matched by onText, so
     * their order has to stay in step with the titles.
     */
    final String[] menuTitles = new String[]{"\u6295\u6ce8", "\u673a\u9009",
            "\u53f7\u7801\u6e05\u7a7a", "\u73a9\u6cd5\u4ecb\u7ecd"};
    final String[] menuCodes = new String[]{"1", "2", "3", "4"};
    /**
     * The menu shown while betPanel.mode is 1. Only the second title differs, and the codes match
     * the primary set, so onText handles both menus the same way.
     */
    final String[] menuTitlesAlt = new String[]{"\u6295\u6ce8", "\u624b\u9009",
            "\u53f7\u7801\u6e05\u7a7a", "\u73a9\u6cd5\u4ecb\u7ecd"};
    final String[] menuCodesAlt = new String[]{"1", "2", "3", "4"};
    String pendingText;
    TextLabel lineItem;
    /**
     * Chooses which left soft-key label onSubmit shows for state 1. Only 0 gives the plain pay
     * label; any other value gives the recharge-and-pay label.
     */
    int rechargeMode;
    /**
     * Filled from parts[2] of a successful reply and shown on the last line of the state 2 list.
     */
    String ticketPassword;
    /**
     * Has the id "zhhao", which onToggle matches. It is created once here, so its ticked state
     * lasts across the list rebuilds, and onSubmit unticks it for each new order.
     */
    CheckBoxItem addOnCheck;
    CheckBoxItem stopCheck;
    String pendingCode;
    /**
     * Keeps parts[1] of a reply with code "52003" until onPropertySet passes it to the recharge
     * page.
     */
    String shortageText;
    // results panel
    ListView resultPanel;
    /**
     * Lines from betPanel.buildDisplayLines(). setStage(1) adds one list row for each line.
     */
    String[] displayLines;
    int quantity;
    String selectedCode;
    /**
     * baseAmount is the panel stake. payAmount is what is shown and sent, and it equals baseAmount
     * unless the add-on is ticked.
     */
    int baseAmount;
    int payAmount;
    private String multipleHint;
    /**
     * Copied from betPanel.selectedQsName. It is shown in the confirmation header and passed to
     * submitSell in the period position.
     */
    String drawPeriod;
    AppController host;
    String autoStopFlag;
    /**
     * The combination count from the panel. It appears in the summary row and scales the add-on
     * price in onToggle.
     */
    int noteCount;

    public LotteryBetScreen(AppController host, int index) {
        super(host);
        enabled = true;
        noteCount = 0;
        maxLines = 2;
        minLines = 1;
        stage = 0; // Start in bet input mode
        pendingCode = "";
        shortageText = "";
        drawPeriod = "";
        selectedCode = "";
        baseLabel = "";
        payLabel = "";
        quantity = 1;
        ticketPassword = "";
        gameName = "";
        gameCode = "";
        this.cache = new ImageLoader();
        selectedItem = null;
        this.multipleHint = "\u8bf7\u9009\u62e9\u4f60\u60f3\u6295\u6ce8\u7684\u500d\u6570";
        this.pendingText = "";
        this.host = host;
        this.index = index;
        // The sheet, message box and option menu all report back to this screen as their listener.
        this.sheet = new RequestTask(this.app.navigator, this);
        this.messageBox = new MessageBox(this.app.navigator, this);
        this.optionMenu = new PopupMenu(this.app.navigator, this);
        this.optionMenu.setItems("test", this.menuTitles, this.menuCodes);
        this.betPanel = new BetPanel(this.app, this);
        this.resetSoftKeys();
        // The viewport fills the space between header and bottom bar. For example, a 320-pixel
        // screen with a 30-pixel header and a 30-pixel bar gives a list 260 pixels tall.
        this.resultPanel = new ListView(host.navigator);
        this.resultPanel.setViewport(0, this.app.navigator.headerHeight,
                this.app.getScreenWidth(), this.app.getScreenHeight()
                - this.app.navigator.headerHeight
                - this.app.navigator.barHeight);

        // The add-on checkbox exists from construction but only joins the list in setStage(1) for
        // game type "113".
        this.addOnCheck = new CheckBoxItem("zhhao", this, "\u8ffd\u52a0\u6295\u6ce8", true,
                1, this.app.navigator);

    }

    /**
     * The reply is split into lines. parts[0] is the result code, parts[1] a message, parts[2] the
     * ticket password and parts[3] the new balance.
     */
    public void onData(HttpResponse response, String token) {
        // statusCode -1 is checked before the 200 test and gets its own fixed notice. Any other
        // non-200 status falls to the last branch.
        if (response.statusCode == -1) {
            this.messageBox.show("n2",
                    "\u8054\u7f51\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff0c\u5982\u9700\u5e2e\u52a9\u8bf7\u62e8\u6253\u5ba2\u670d\u7535\u8bdd");
        } else {
            if (response.statusCode == 200) {
                String[] parts = LotteryUtils.splitLines(response.text);
                if ("0".equals(parts[0])) {
                    // The password must be stored before setStage(2) runs, because that call
                    // builds the result list from it.
                    this.ticketPassword = parts[2];
                    // Updates the shared session balance from parts[3] before the screen changes
                    // state.
                    this.app.userSession.setBalance(parts[3]);
                    this.setStage(2);
                    // These labels must be set after setStage(2). In state 2 the left key returns
                    // to the main menu and the right key goes back to bet input.
                    this.setLeftRightLabels("\u786e\u8ba4", "\u7ee7\u7eed\u8d2d\u4e70");
                } else if ("52003".equals(parts[0])) {
                    // The text is kept so that the recharge page can be opened with it once the
                    // "n7" dialog reports back.
                    this.shortageText = parts[1];
                    this.messageBox.showWithButton("n7", "\u4f59\u989d\u4e0d\u8db3!\u8bf7\u5145\u503c\u540e\u4ed8\u6b3e",
                            2, "\u5145\u503c", "\u8fd4\u56de");
                } else {
                    // Any other result code shows the server's own message from parts[1] and
                    // leaves the stage unchanged.
                    this.messageBox.show("n2", parts[1]);
                }
            } else {
                this.messageBox.show("n2", "\u7f51\u7edc\u7e41\u5fd9\uff0c\u8bf7\u60a8\u7a0d\u5019\u518d\u8bd5!");
            }
        }
    }

    public void onFormClosed() {
        this.app.navigator.showScreen(this, true);
    }

    public void onValueSet(String property, Object value) {

    }

    public void onFailure(String code) {

    }

    /**
     * Copies the validated bet from the panel into this screen before setStage(1) builds the
     * confirmation list from these fields. payAmount and payLabel start equal to the base values,
     * so the add-on is off until onToggle changes them. Both checkboxes start unticked with each
     * new order.
     */
    public void onSubmit() {
        // When validation fails, nothing is copied and the stage stays 0.
        if (this.betPanel.validateBet()) {
            this.drawPeriod = this.betPanel.selectedQsName;
            this.baseAmount = this.betPanel.stake;
            this.payAmount = this.baseAmount;
            this.noteCount = this.betPanel.combinationCount;
            this.displayLines = this.betPanel.buildDisplayLines();
            this.gameName = this.betPanel.gameName;
            this.gameCode = this.betPanel.gameCode;
            this.baseLabel = this.betPanel.encodeSelection();
            this.payLabel = this.baseLabel;
            this.payAmount = this.baseAmount;
            this.payLabel = this.baseLabel;
            this.addOnCheck.setChecked(false);
            // Dropping the old checkbox makes setStage(1) create a fresh one if this order spans
            // more than one period.
            this.stopCheck = null;
            this.setStage(1);
            if (rechargeMode == 0) {
                this.setLeftRightLabels("\u4ed8\u6b3e", "\u8fd4\u56de");
            } else {
                this.setLeftRightLabels("\u5145\u503c\u5e76\u4ed8\u6b3e", "\u8fd4\u56de");
            }
        }
    }

    public void onError() {
        String message = this.betPanel.getMessage();
        this.messageBox.show("n2", message);
    }

    /**
     * Must be called before the screen is shown, since paint and setStage(1) read selectedItem.
     * The panel gets the same area as resultPanel.
     */
    public void setSelection(LotteryConfig item, String[] labels, String[] values) {
        this.selectedItem = item;
        this.betPanel.setOptions(labels, values);
        this.betPanel.setLayout(0, this.app.navigator.headerHeight,
                this.app.getScreenWidth(),
                this.app.getScreenHeight() - this.app.navigator.headerHeight
                        - this.app.navigator.barHeight, this.selectedItem, 0);
    }

    /**
     * Handles the codes sent by the option menu. Both menu sets use "1" to "4", so one switch
     * covers them.
     */
    public void onText(String title, String code) {
        if (code.equals("1")) {
            this.betPanel.submit();
        } else if (code.equals("2")) {
            // Code "2" flips the panel between its two modes and swaps in the menu whose second
            // title names the other mode.
            if (this.betPanel.mode == 0) {
                this.optionMenu.setItems("test", this.menuTitlesAlt, this.menuCodesAlt);
                this.betPanel.setMode(1);
            } else {
                this.optionMenu.setItems("test", this.menuTitles, this.menuCodes);
                this.betPanel.setMode(0);
            }
        } else if (code.equals("3")) {
            this.betPanel.resetMode();
        } else if (code.equals("4")) {
            this.betPanel.showRules();
        }
    }

    /**
     * In state 1 this sends the order, and the outcome arrives later in onData. In state 2 it
     * leaves for the main menu with this screen's index.
     */
    public void onLeftSoftKey() {
        if (this.stage == 0) {
            this.optionMenu.setVisible(true);
        } else if (this.stage == 1) {
            this.submitBet();
        } else if (this.stage == 2) {
            app.showMainMenu(this.index);
        }
    }

    /**
     * In state 0 with mode 1, this returns to mode 0 and restores the primary menu, mirroring code
     * "2" of onText. Otherwise it leaves the screen.
     */
    public void onRightSoftKey() {
        if (this.stage == 0) {
            if (this.betPanel.mode == 1) {
                // mode is written directly here, then recalculate() and applyMode(0) run, instead
                // of calling setMode(0) as onText does.
                this.betPanel.mode = 0;
                this.betPanel.recalculate();
                this.betPanel.applyMode(0);
                this.optionMenu.setItems("test", this.menuTitles, this.menuCodes);
            } else {
                app.showMainMenu(this.index);
            }
        } else if (this.stage == 1) {
            // The stage is set directly rather than through setStage, so resultPanel keeps its
            // entries. Those entries are only painted in states 1 and 2.
            this.stage = 0; // Return to bet input
            this.betPanel.recalculate();
            this.resetSoftKeys();
        } else if (this.stage == 2) {
            this.stage = 0; // Return to bet input
            this.betPanel.recalculate();
            this.resetSoftKeys();
            // After a completed purchase the panel mode is reloaded so that a new bet can start.
            this.betPanel.reloadMode();
        }
    }

    /**
     * Overlays are checked in a fixed order: message box, then request sheet, then option menu in
     * state 0. The first one that is open takes the key and nothing else sees it.
     */
    public void onKeyPressed(int keyCode) {
        if (this.messageBox.isVisible()) {
            this.messageBox.handleKey(keyCode, this.app.isSonyDevice);
            return;
        } else if (this.sheet.isActive()) {
            this.sheet.handleKey(keyCode, this.app.isSonyDevice);
            return;
        } else if (this.optionMenu.isVisible() && this.stage == 0) {
            this.optionMenu.handleKey(keyCode, this.app.isSonyDevice);
            return;
        } else if (this.stage == 0 && this.enabled) {
            // When the panel or list consumes the key the method returns. Otherwise the key falls
            // through to the soft-key checks below.
            if (this.betPanel.handleKey(keyCode)) {
                return;
            }
        } else if (this.stage == 1 || this.stage == 2) {
            if (this.resultPanel.handleKey(keyCode, this.app.isSonyDevice)) {
                return;
            }
        }

        if (this.app.navigator.isLeftSoftKey(keyCode, this.app.isSonyDevice)) {
            this.onLeftSoftKey();
        } else if (this.app.navigator.isRightSoftKey(keyCode, this.app.isSonyDevice)) {
            this.onRightSoftKey();
        }

    }

    /**
     * stopCheck is created only in setStage(1) when there is more than one period. Until then,
     * and again after onSubmit clears it for a new order, it stays null and the flag is sent as
     * "0".
     */
    public void submitBet() {
        if (this.stopCheck != null && this.stopCheck.isChecked()) {
            autoStopFlag = "1";
        } else {
            autoStopFlag = "0";
        }
        // Sends the current payLabel and payAmount, so a ticked add-on is part of the request. The
        // multiple and period count are read live from the panel.
        this.sheet.submitSell(this.host.userSession.getCode(),
                this.host.userSession.getCode(),
                this.host.userSession.getCode(), this.drawPeriod,
                this.gameCode, this.payLabel, this.payAmount,
                this.betPanel.getMultiple(), this.betPanel.getPeriods(),
                this.app.channel, this.autoStopFlag);
    }

    public void paint(Graphics g) {
        this.app.drawFrame(g);
        this.app.drawLogo(g);
        // Stages 1, 2 and any other value all draw the shared title and resultPanel.
        switch (this.stage) {
            case 0: {
                // Sets white (0xFFFFFF) for the title, then black for the panel below it.
                g.setColor(16777215);
                this.app.drawTitle(g, this.selectedItem.getGameName());
                g.setColor(0);
                if (this.enabled) {
                    this.betPanel.paint(g);
                }
                break;
            }
            case 1:
            case 2:
            default: {
                this.app.drawTitle(g, "\u5f69\u7968\u4ed8\u6b3e");
                this.resultPanel.paint(g);
                break;
            }
        }
        // Overlays are painted last and in this order, so the message box ends up above the sheet
        // and the option menu.
        this.optionMenu.paint(g);
        this.sheet.paint(g);
        this.messageBox.paint(g);
    }

    /**
     * Unlike key input, taps on the soft-key areas are checked before the content panels. Only
     * state 1 passes other taps to resultPanel, so in state 2 only the soft-key areas answer.
     */
    public void onPointerReleased(int x, int y) {
        if (this.messageBox.isVisible()) {
            this.messageBox.handlePointer(x, y);
        } else if (this.sheet.isActive()) {
            this.sheet.handlePointer(x, y);
        } else if (this.optionMenu.isVisible() && this.stage == 0) {
            this.optionMenu.handlePointer(x, y);
        } else if (this.app.navigator.isLeftSoftKeyArea(x, y)) {
            this.onLeftSoftKey();
        } else if (this.app.navigator.isRightSoftKeyArea(x, y)) {
            this.onRightSoftKey();
        } else {
            if (this.stage == 0) {
                if (this.betPanel.handlePointer(x, y)) {
                    return;
                }
            } else if (this.stage == 1) {
                if (this.resultPanel.pointerPressed(x, y)) {
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds resultPanel from scratch on every call. State 1 reads displayLines, so it needs
     * onSubmit to have filled that array first.
     */
    public void setStage(int state) {
        this.stage = state;
        this.resultPanel.clear();
        if (this.stage == 1) {
            // Rows are added in display order: payment method, game and period header, bet lines,
            // summary, optional period row and checkboxes, then the amount due.
            lineItem = new TextLabel("\u4ed8\u6b3e\u65b9\u5f0f\uff1a\u8d26\u6237\u4f59\u989d", 1, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
            lineItem = new TextLabel(this.gameName + " " + this.drawPeriod + "\u671f", 2, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
            for (int i = 0; i < this.displayLines.length; i++) {
                lineItem = new TextLabel(this.displayLines[i], i, this.app.navigator);
                lineItem.setX(5);
                this.resultPanel.addElement(lineItem);
            }
            // The summary row shows the panel multiple and noteCount, which was copied at submit
            // time.
            lineItem = new TextLabel("\u5171 " + this.betPanel.getMultiple() + " \u500d " + this.noteCount + " \u6ce8 ", 20, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
            // The period row and the stop checkbox appear only for orders that span more than one
            // period.
            if (this.betPanel.getPeriods() > 1) {
                lineItem = new TextLabel("\u5b88 " + this.betPanel.getPeriods() + " \u671f ", 20, this.app.navigator);
                lineItem.setValue(1);
                this.resultPanel.addElement(lineItem);
            }
            // The add-on checkbox is listed only when the selected game type is "113".
            if ("113".equals(this.selectedItem.getGameType())) {
                this.addOnCheck.setX(5);
                this.resultPanel.addElement(this.addOnCheck);
            }
            if (this.betPanel.getPeriods() > 1) {
                // The checkbox is created once per order, so its checked state survives the
                // rebuilds that onToggle makes.
                if (this.stopCheck == null) {
                    this.stopCheck = new CheckBoxItem("s", this, "\u4e2d\u5956\u540e\u505c\u6b62", true,
                            3, this.app.navigator);
                }
                this.stopCheck.setX(5);
                this.resultPanel.addElement(this.stopCheck);
            }
            // The amount row reads payAmount at build time, which is why onToggle rebuilds the
            // list after repricing.
            lineItem = new TextLabel("\u5e94\u4ed8\u91d1\u989d: " + this.payAmount
                    + " \u5143", 2, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
        } else if (this.stage == 2) {
            lineItem = new TextLabel("\u5f69\u7968\u8d2d\u4e70\u6210\u529f\uff01",
                    0, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
            lineItem = new TextLabel("\u795d\u60a8\u4e2d\u5956\uff01", 1,
                    this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
            lineItem = new TextLabel("\u7968\u9762\u5bc6\u7801\uff1a" + this.ticketPassword,
                    2, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
        }
    }

    /**
     * For example, with baseAmount 20, noteCount 5, multiple 2 and periods 1, ticking gives 20 + 5
     * × 2 × 1 = 30 and unticking restores 20. Toggles from stopCheck (id "s") do not match and are
     * ignored here.
     */
    public void onToggle(String id, boolean selected) {
        if ("zhhao".equals(id)) {
            if (selected) {
                this.payAmount = this.baseAmount
                        + this.noteCount * this.betPanel.getMultiple()
                        * this.betPanel.getPeriods();
                // The suffix marks the add-on in the selection string that is sent with the order.
                this.payLabel = this.baseLabel + "zj~";
            } else {
                this.payAmount = this.baseAmount;
                this.payLabel = this.baseLabel;
            }
            // The rebuild refreshes the amount row. addOnCheck and stopCheck keep their state
            // because setStage reuses both objects.
            this.setStage(1);
        }

    }

    /**
     * Restores the state 0 labels, the menu on the left and return on the right.
     */
    public void resetSoftKeys() {
        this.host.navigator.setLeftKeyLabel(UiText.labelMenu);
        this.host.navigator.setRightKeyLabel(UiText.labelReturn);
    }

    public void setLeftRightLabels(String left, String right) {
        this.host.navigator.setLeftKeyLabel(left);
        this.host.navigator.setRightKeyLabel(right);
    }

    /**
     * Only the "n7" balance dialog leads anywhere; it opens the recharge page with the kept server
     * text.
     */
    public void onPropertySet(String id, Object value) {
        if ("n7".equals(id)) {
            this.app.showRechargePage(shortageText);
        }
    }
}

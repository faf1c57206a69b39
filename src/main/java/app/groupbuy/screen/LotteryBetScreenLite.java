/*
 * Runs the same three-state purchase flow as the full bet screen, but on a BetPanel2. onSubmit
 * copies the panel's settled values, setStage(1) lists them for confirmation, the left soft key
 * sends them through RequestTask.submitSell, and onData shows the result list on success. There is
 * no add-on pricing: payAmount is the panel stake as it stands and onToggle does nothing. Taps
 * reach the state panels before the soft-key areas, whereas key presses reach overlays first and
 * then the current panel, the same as in the full screen.
 */
package app.groupbuy.screen;

import app.lottery.rules.LotteryConfig;
import app.lottery.ui.BetPanel2;
import app.lottery.ui.PaintListener;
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
import app.lottery.util.ImageLoader;

import javax.microedition.lcdui.Graphics;

/**
 * This lighter variant has the same three states in stage. It has no add-on checkbox, and it
 * sends selectedName and gameCode in the sell request.
 */
public class LotteryBetScreenLite extends BaseScreen implements PaintListener,
        TextListener, HttpListener, PropertyListener, ToggleListener {


    /**
     * Read by input routing and painting. Apart from its own list rebuild, setStage is called from
     * onSubmit (1) and onData (2), while onRightSoftKey writes 0 directly.
     */
    private int stage; // 0 = bet input, 1 = order confirmation, 2 = purchase result
    private MessageBox messageBox;
    /**
     * The encoded selection from the panel. It is sent as the bet content in submitBet.
     */
    String selection;
    private BetPanel2 betPanel;
    LotteryConfig selectedItem;

    String gameName;
    String gameCode;

    private PopupMenu optionMenu;
    final String[] menuTitles = new String[]{"\u6295\u6ce8", "\u673a\u9009",
            "\u53f7\u7801\u6e05\u7a7a", "\u73a9\u6cd5\u4ecb\u7ecd"};
    final String[] menuCodes = new String[]{"1", "2", "3", "4"};
    final String[] menuTitlesAlt = new String[]{"\u6295\u6ce8", "\u624b\u9009",
            "\u53f7\u7801\u6e05\u7a7a", "\u73a9\u6cd5\u4ecb\u7ecd"};
    final String[] menuCodesAlt = new String[]{"1", "2", "3", "4"};
    String pendingText;
    private boolean enabled;
    int rechargeMode;
    /**
     * Recreated by each setStage(1) call when the order spans more than one period. Its ticked
     * state is read only by submitBet.
     */
    CheckBoxItem stopCheck;
    TextLabel lineItem;
    String pendingCode;

    /**
     * Holds parts[1] of a "52003" reply until the "n7" dialog triggers onPropertySet.
     */
    String shortageText;
    // results panel
    ListView resultPanel;
    /**
     * Taken directly from the panel stake. This screen never adjusts it.
     */
    int payAmount;
    /**
     * Shown after the game name in the confirmation header and passed to submitSell in the period
     * position.
     */
    String selectedName;
    int noteCount;
    private RequestTask sheet = null;
    AppController host;
    String autoStopFlag;
    private String multipleHint;
    String ticketPassword;
    int minLines;
    String selectedCode;
    public ImageLoader cache;
    /**
     * The panel's bet description lines. setStage(1) adds one list row per entry, so it must be
     * set before that call.
     */
    String[] descriptions;
    private int index;

    public LotteryBetScreenLite(AppController host, int index) {
        super(host);
        enabled = true;
        stage = 0; // Start in bet input mode
        ticketPassword = "";
        selection = "";
        pendingCode = "";
        shortageText = "";
        selectedName = "";
        selectedCode = "";
        gameName = "";
        gameCode = "";
        multipleHint = "\u8bf7\u9009\u62e9\u4f60\u60f3\u6295\u6ce8\u7684\u500d\u6570";
        pendingText = "";
        this.cache = new ImageLoader();
        minLines = 1;
        selectedItem = null;
        pendingText = "";
        this.host = host;
        this.index = index;
        this.sheet = new RequestTask(this.app.navigator, this);
        this.messageBox = new MessageBox(this.app.navigator, this);
        this.optionMenu = new PopupMenu(this.app.navigator, this);
        this.optionMenu.setItems("test", this.menuTitles, this.menuCodes);
        this.betPanel = new BetPanel2(this.app, this);
        this.resetSoftKeys();
        // The list covers the area between header and bottom bar, the same area the panel gets in
        // setSelection.
        this.resultPanel = new ListView(host.navigator);
        this.resultPanel.setViewport(0, this.app.navigator.headerHeight,
                this.app.getScreenWidth(), this.app.getScreenHeight() - this.app.navigator.headerHeight - this.app.navigator.barHeight);
    }

    /**
     * Parses the reply lines the same way as the full screen: result code, message, ticket
     * password, balance.
     */
    public void onData(HttpResponse response, String token) {
        if (response.statusCode == -1) {
            this.messageBox.show("n2",
                    "\u8054\u7f51\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff0c\u5982\u9700\u5e2e\u52a9\u8bf7\u62e8\u6253\u5ba2\u670d\u7535\u8bdd");
        } else {
            if (response.statusCode == 200) {
                String[] parts = LotteryUtils.splitLines(response.text);
                if ("0".equals(parts[0])) {
                    // Both the balance and the password are stored before setStage(2), which puts
                    // the password in the result list.
                    this.app.userSession.setBalance(parts[3]);
                    this.ticketPassword = parts[2];

                    this.setStage(2);
                    this.setLeftRightLabels("\u786e\u8ba4", "\u7ee7\u7eed\u8d2d\u4e70");
                } else if ("52003".equals(parts[0])) {
                    this.shortageText = parts[1];
                    this.messageBox.showWithButton("n7", "\u4f59\u989d\u4e0d\u8db3!\u8bf7\u5145\u503c\u540e\u4ed8\u6b3e",
                            2, "\u5145\u503c", "\u8fd4\u56de");
                } else {
                    // Any unrecognised result code shows parts[1] and keeps the confirmation list
                    // on screen.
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
     * All values copied here must be in place before setStage(1), which reads descriptions,
     * gameName and selectedName to build the list.
     */
    public void onSubmit() {
        // When the panel cannot settle, nothing changes and the screen stays in state 0.
        if (this.betPanel.canSettle()) {
            this.selectedName = this.betPanel.selectedName;
            this.payAmount = this.betPanel.stake;
            this.noteCount = this.betPanel.combinationCount;
            this.descriptions = this.betPanel.getDescriptions();
            this.gameName = this.betPanel.gameName;
            this.gameCode = this.betPanel.gameCode;
            this.selection = this.betPanel.encodeSelection();
            // Clearing it means a one-period order sends "0" as the stop flag.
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
     * Keeps only the first element for the title and the game type, but passes the whole array to
     * the panel. The array must have at least one element.
     */
    public void setSelection(LotteryConfig[] item, String[] labels, String[] values) {
        this.selectedItem = item[0];
        this.betPanel.setPickList(labels, values);
        this.betPanel.init(0, this.app.navigator.headerHeight,
                this.app.getScreenWidth(),
                this.app.getScreenHeight() - this.app.navigator.headerHeight
                        - this.app.navigator.barHeight, item, 0);
    }

    public void onText(String title, String code) {
        if (code.equals("1")) {
            // Code "1" asks the panel to confirm the bet. A settled bet comes back through
            // onSubmit and a failure through onError.
            this.betPanel.confirmBet();
        } else if (code.equals("2")) {
            // Flips the panel mode and shows the menu whose second title names the other mode.
            if (this.betPanel.mode == 0) {
                this.optionMenu.setItems("test", this.menuTitlesAlt, this.menuCodesAlt);
                this.betPanel.setMode(1);
            } else {
                this.optionMenu.setItems("test", this.menuTitles, this.menuCodes);
                this.betPanel.setMode(0);
            }
        } else if (code.equals("3")) {
            this.betPanel.reset();
        } else if (code.equals("4")) {
            this.betPanel.showRules();
        }
    }

    /**
     * The stop checkbox reports here with id "" and is ignored. Its state is read directly in
     * submitBet.
     */
    public void onToggle(String id, boolean selected) {
    }

    public void resetSoftKeys() {
        this.host.navigator.setLeftKeyLabel(UiText.labelMenu);
        this.host.navigator.setRightKeyLabel(UiText.labelReturn);
    }

    public void submitBet() {
        if (this.stopCheck != null && this.stopCheck.isChecked()) {
            this.autoStopFlag = "1";
        } else {
            this.autoStopFlag = "0";
        }

        // Sends the panel stake unchanged. The multiple and period count are read from the panel
        // at send time.
        this.sheet.submitSell(this.host.userSession.getCode(),
                this.host.userSession.getCode(),
                this.host.userSession.getCode(), this.selectedName,
                this.gameCode, this.selection,
                this.payAmount, this.betPanel.getMultiple(),
                this.betPanel.getPeriods(), this.app.channel,
                this.autoStopFlag);
    }

    public void onLeftSoftKey() {
        if (this.stage == 0) {
            this.optionMenu.setVisible(true);
        } else if (this.stage == 1) {
            this.submitBet();
        } else if (this.stage == 2) {
            this.app.showMainMenu(this.index);
        }
    }

    /**
     * In state 0 with mode 1 this returns to mode 0 and restores the primary menu. Otherwise it
     * goes to the main menu.
     */
    public void onRightSoftKey() {
        if (this.stage == 0) {
            if (this.betPanel.mode == 1) {
                this.betPanel.mode = 0;
                // layout() runs before applyMode(0) so that the mode is applied to the resized
                // panel.
                this.betPanel.layout();
                this.betPanel.applyMode(0);
                this.optionMenu.setItems("test", this.menuTitles, this.menuCodes);
            } else {
                this.app.showMainMenu(this.index);
            }
        } else if (this.stage == 1) {
            // The stage is written directly, so the list keeps its rows, and the panel is not
            // relaid out on this path.
            this.stage = 0; // Return to bet input
            this.resetSoftKeys();
        } else if (this.stage == 2) {
            this.stage = 0; // Return to bet input
            this.resetSoftKeys();
            // After a completed purchase the panel restarts for a new bet.
            this.betPanel.restart();
        }
    }

    /**
     * Overlays come first in the order message box, sheet, option menu. Then comes the panel for
     * the current state, and only unconsumed keys reach the soft-key checks.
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
        } else if (this.enabled && this.stage == 0) {
            if (this.betPanel.onKey(keyCode)) {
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
     * Here the sheet is painted after the message box, so the sheet appears on top when both are
     * showing.
     */
    public void paint(Graphics g) {
        this.app.drawFrame(g);
        this.app.drawLogo(g);
        switch (this.stage) {
            case 0: {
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
        this.optionMenu.paint(g);
        this.messageBox.paint(g);
        this.sheet.paint(g);
    }

    /**
     * Overlays take the tap first. Otherwise the current panel gets it, and only a tap the panel
     * does not consume is tested against the soft-key areas.
     */
    public void onPointerReleased(int x, int y) {
        if (this.messageBox.isVisible()) {
            this.messageBox.handlePointer(x, y);
        } else if (this.sheet.isActive()) {
            this.sheet.handlePointer(x, y);
        } else if (this.optionMenu.isVisible() && this.stage == 0) {
            this.optionMenu.handlePointer(x, y);
        } else {
            if (this.stage == 0) {
                if (this.betPanel.onPress(x, y)) {
                    return;
                }
            } else if (this.stage == 1 || this.stage == 2) {
                if (this.resultPanel.pointerPressed(x, y)) {
                    return;
                }
            }
            if (this.app.navigator.isLeftSoftKeyArea(x, y)) {
                this.onLeftSoftKey();
            } else if (this.app.navigator.isRightSoftKeyArea(x, y)) {
                this.onRightSoftKey();
            }
        }

    }

    /**
     * Clears the list and rebuilds it for the new state. stopCheck is recreated unticked each time
     * the order has more than one period. onSubmit clears it first, so a one-period order has
     * none.
     */
    public void setStage(int state) {
        this.stage = state;
        this.resultPanel.clear();
        if (this.stage == 1) {
            lineItem = new TextLabel("\u4ed8\u6b3e\u65b9\u5f0f\uff1a\u8d26\u6237\u4f59\u989d", 1, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
            lineItem = new TextLabel(this.gameName + " " + this.selectedName + "\u671f", 2, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
            for (int i = 0; i < this.descriptions.length; i++) {
                lineItem = new TextLabel(this.descriptions[i], i, this.app.navigator);
                lineItem.setX(5);
                this.resultPanel.addElement(lineItem);
            }
            lineItem = new TextLabel("\u5171 " + this.betPanel.getMultiple() + " \u500d " + this.noteCount + " \u6ce8 ", 20, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
            if (this.betPanel.getPeriods() > 1) {
                lineItem = new TextLabel("\u5b88 " + this.betPanel.getPeriods() + " \u671f ", 20, this.app.navigator);
                lineItem.setValue(1);
                this.resultPanel.addElement(lineItem);

                // The checkbox is new and unticked on each rebuild. onToggle never rebuilds, so a
                // tick lasts until setStage is called again.
                this.stopCheck = new CheckBoxItem("", this, "\u4e2d\u5956\u540e\u505c\u6b62", true,
                        1, this.app.navigator);
                this.stopCheck.setX(5);
                this.resultPanel.addElement(this.stopCheck);
            }
            // The amount row is always the last row and shows the unmodified stake.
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
            // The password comes from the successful reply handled in onData.
            lineItem = new TextLabel("\u7968\u9762\u5bc6\u7801\uff1a" + this.ticketPassword,
                    2, this.app.navigator);
            lineItem.setX(5);
            this.resultPanel.addElement(lineItem);
        }
    }

    public void setLeftRightLabels(String left, String right) {
        this.host.navigator.setLeftKeyLabel(left);
        this.host.navigator.setRightKeyLabel(right);
    }

    /**
     * Only the "n7" dialog acts here, opening the recharge page with the text kept in
     * shortageText.
     */
    public void onPropertySet(String id, Object value) {
        if ("n7".equals(id)) {
            this.app.showRechargePage(shortageText);
        }
    }
}

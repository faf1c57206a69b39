/*
 * Hosts a tab bar on top and, below it, either an icon grid or a tabbed user-center form;
 * useFirstPanel chooses which one is painted and gets input. Tab values "0" to "4" arriving
 * through onConfirm and onChange switch between the two panels. Grid cells 0 to 5 and the onPage
 * types send requests through requestTask, and onData routes each reply by its tag to a parser
 * that opens another app screen or shows a message. Keys and taps go first to the topmost overlay:
 * message box, running request, then popup menu. Otherwise the soft keys open the popup menu or
 * step the tab bar, unless exitPromptShown is set, in which case they confirm or cancel the exit.
 */
package app.ui.login;

import app.lottery.ui.IconGrid;
import app.lottery.ui.MenuListener;
import app.lottery.ui.NavigationListener;
import app.lottery.ui.UserCenterScreen;
import app.lottery.util.LotteryUtils;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.ResultListener;
import app.ui.SmsSender;
import app.ui.UiText;
import app.ui2.EntryListener;
import app.ui2.TabBar;
import app.ui2.ItemActionListener;
import app.ui2.PopupMenu;
import app.ui2.MessageBox;
import app.ui2.PropertyListener;
import app.ui2.TextListener;
import app.ui2.ValueItem;
import app.ui3.AppController;
import app.ui3.BaseScreen;

import javax.microedition.lcdui.Graphics;

/**
 * 主菜单界面（功能菜单）
 *
 */
public class MainMenuScreen extends BaseScreen implements NavigationListener,
        MenuListener, TextListener, ItemActionListener, HttpListener,
        EntryListener, PropertyListener, ResultListener {

    /**
     * Top tab bar; its height sets the top edge and height of both panels below it, and the right
     * soft key steps its selection.
     */
    private TabBar infoPanel;
    private IconGrid menuPanel;
    private UserCenterScreen formPanel;
    /**
     * True while the icon grid is the active panel and false while the form is; paint, key and
     * pointer handling all branch on it.
     */
    private boolean useFirstPanel;

    private RequestTask requestTask;
    private PopupMenu listPanel;
    private MessageBox messageBox;
    /**
     * Built once in the constructor and refilled with the "about" config text each time the popup
     * menu's code "3" is chosen.
     */
    ValueItem aboutDialog;
    private SmsSender smsSender;

    /**
     * Change this only through setExitPromptShown so the soft-key labels stay in step with the
     * prompt.
     */
    private boolean exitPromptShown;

    /**
     * Grid cell read in onRefresh to pick which request to send.
     */
    int menuIndex;
    /**
     * Paired by index with mainMenuCodes in the popup menu; onText receives the chosen code "1" to
     * "5".
     */
    final String[] mainMenuTitles = {"注册", "登录/注销", "关于", "帮助",
        UiText.labelExit};
    final String[] mainMenuCodes = {"1", "2", "3", "4", "5"};

    final String searchKey = "search";
    /**
     * The array is final but its contents are not: a "3302" reply overwrites entries from index 0
     * with titles and codes from the server.
     */
    final String[] recordMenuTitles = {"充值记录查询", "付款记录查询", "返奖记录查询",
        "提现申请查询"};
    final String[] recordMenuCodes = {"3", "4", "5", "7"};

    /**
     * Both this and cookie get the session code in onRefresh.
     */
    String userToken = "";
    String cookie = "";
    /**
     * Holds the user's real name after a "3168", "3158" or "3302" reply, but onRefresh overwrites
     * it with an item code, which queryRecords then sends.
     */
    String realName = "";
    String idCard;
    String pendingAccount = "";
    String phoneNumber = "";
    /**
     * Filled from a "319a" reply and used as the destination once the "sms8" prompt is confirmed.
     */
    private String smsNumber;

    int mode = 0;

    /**
     * defaultType picks the tab bar entry and the starting panel; defaultIndex is the grid cell or
     * form row to select.
     */
    public MainMenuScreen(AppController host, int defaultType, int defaultIndex) {
        super(host);

        // The overlays are built before the panels because the panels' key and paint handling
        // below relies on them.
        requestTask = new RequestTask(app.navigator, this);
        messageBox = new MessageBox(app.navigator, this);
        smsSender = new SmsSender(this);
        listPanel = new PopupMenu(app.navigator, this);

        infoPanel = new TabBar(host, app.navigator, this);
        infoPanel.setSelected(defaultType);

        menuPanel = new IconGrid(host, this);
        // The area below the tab bar and above the navigator bar; for example, a 320-pixel screen
        // with a 40-pixel tab bar and a 30-pixel navigator bar leaves a 250-pixel-high panel.
        menuPanel.layout(0, infoPanel.getHeight(), app.getScreenWidth(), app
                .getScreenHeight()
                - infoPanel.getHeight() - app.navigator.barHeight);

        formPanel = new UserCenterScreen(host, this);
        formPanel.setBounds(0, infoPanel.getHeight(), app.getScreenWidth(), app
                .getScreenHeight()
                - infoPanel.getHeight() - app.navigator.barHeight);

        listPanel.setItems("test", mainMenuTitles, mainMenuCodes);

        // Menu and switch labels for the soft keys, the state in which no exit prompt is shown.
        setDefaultKeys();

        if (defaultType == 0) {
            // 默认列表
            useFirstPanel = true;
            menuPanel.setSelected(defaultIndex);
        } else {
            useFirstPanel = false;
            // 默认列表
            formPanel.switchTab(defaultType, defaultIndex);
            // On form tab 2, a logged-in user with a stale balance gets an account request first;
            // the "5026" reply then shows the tab.
            if (defaultType == 2) {
                if (app.isLoggedIn()) {
                    if (app.userSession.isBalanceStale()) {
                        onPage(1);
                    }
                }
            }
        }

        aboutDialog = new ValueItem("about", true,
                2, host.navigator, this, "", "");

    }

    /**
     * A status of -1 means no connection. A 200 status with a known tag is parsed by that tag's
     * branch, and any other status or tag gets the busy message.
     */
    public void onData(HttpResponse entity, String tag) {
        if (entity.statusCode == -1) {
            messageBox.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
        } else {
            // The six list tags share one parser. The number after the underscore equals both the
            // grid cell that sent the request in onRefresh and the screen type passed to
            // showScreenByType.
            if (entity.statusCode == 200 && "B001_0".equals(tag)) {
                String[] lines = LotteryUtils.splitParagraphs(entity.text);
                String[] issues;
                String[] deadlines;

                // The last paragraph of the response is never read as an entry, so N paragraphs
                // give N-1 issues; a response with no paragraphs would make a negative array size.
                issues = new String[lines.length - 1];
                deadlines = new String[lines.length - 1];

                // Each entry line must split into at least two parts, issue then deadline, or buf[1]
                // throws.
                for (int i = 0; i < lines.length - 1; i++) {
                    String[] buf = LotteryUtils.splitLines(lines[i]);
                    issues[i] = buf[0];
                    deadlines[i] = buf[1];
                }

                // 进入页面
                app.showScreenByType(0, issues, deadlines, app.getScreenWidth());
            } else if (entity.statusCode == 200 && "107_1".equals(tag)) {
                String[] lines = LotteryUtils.splitParagraphs(entity.text);
                String[] issues;
                String[] deadlines;

                issues = new String[lines.length - 1];
                deadlines = new String[lines.length - 1];

                for (int i = 0; i < lines.length - 1; i++) {
                    String[] buf = LotteryUtils.splitLines(lines[i]);
                    issues[i] = buf[0];
                    deadlines[i] = buf[1];
                }

                // 进入页面
                app.showScreenByType(1, issues, deadlines, app.getScreenWidth());
            } else if (entity.statusCode == 200 && "D3_2".equals(tag)) {
                String[] lines = LotteryUtils.splitParagraphs(entity.text);
                String[] issues;
                String[] deadlines;

                issues = new String[lines.length - 1];
                deadlines = new String[lines.length - 1];

                for (int i = 0; i < lines.length - 1; i++) {
                    String[] buf = LotteryUtils.splitLines(lines[i]);
                    issues[i] = buf[0];
                    deadlines[i] = buf[1];
                }

                // 进入页面
                app.showScreenByType(2, issues, deadlines, app.getScreenWidth());
            } else if (entity.statusCode == 200 && "113_3".equals(tag)) {
                String[] lines = LotteryUtils.splitParagraphs(entity.text);
                String[] issues;
                String[] deadlines;

                issues = new String[lines.length - 1];
                deadlines = new String[lines.length - 1];

                for (int i = 0; i < lines.length - 1; i++) {
                    String[] buf = LotteryUtils.splitLines(lines[i]);
                    issues[i] = buf[0];
                    deadlines[i] = buf[1];
                }

                // 进入页面
                app.showScreenByType(3, issues, deadlines, app.getScreenWidth());
            } else if (entity.statusCode == 200 && "108_4".equals(tag)) {
                String[] lines = LotteryUtils.splitParagraphs(entity.text);
                String[] issues;
                String[] deadlines;

                issues = new String[lines.length - 1];
                deadlines = new String[lines.length - 1];

                for (int i = 0; i < lines.length - 1; i++) {
                    String[] buf = LotteryUtils.splitLines(lines[i]);
                    issues[i] = buf[0];
                    deadlines[i] = buf[1];
                }

                // 进入页面
                app.showScreenByType(4, issues, deadlines, app.getScreenWidth());
            } else if (entity.statusCode == 200 && "QL730_5".equals(tag)) {
                String[] lines = LotteryUtils.splitParagraphs(entity.text);
                String[] issues;
                String[] deadlines;

                issues = new String[lines.length - 1];
                deadlines = new String[lines.length - 1];

                for (int i = 0; i < lines.length - 1; i++) {
                    String[] buf = LotteryUtils.splitLines(lines[i]);
                    issues[i] = buf[0];
                    deadlines[i] = buf[1];
                }

                // 进入页面
                app.showScreenByType(5, issues, deadlines, app.getScreenWidth());
            } else if (entity.statusCode == 200 && "5026".equals(tag)) {
                // Reply is a status line then the balance or an error text; "0" means success.
                String[] result = LotteryUtils.splitLines(entity.text);
                // The second line is stored as the balance, and the stale flag is cleared so later
                // visits to tab 2 skip this request.
                if ("0".equals(result[0])) {
                    // 保存余额
                    app.userSession.setBalance(result[1]);
                    // 余额已更新
                    app.userSession.setBalanceStale(false);

                    // Reveals the form, which onChange hides when entering tab 2 from another tab,
                    // and shows tab 2 at row 0.
                    formPanel.setVisible(true);
                    formPanel.switchTab(2, 0);
                } else {
                    messageBox.show("n2", result[1]);
                }
            } else if (entity.statusCode == 200 && "3168".equals(tag)) {
                // 解析用户信息
                String[] rows = LotteryUtils.splitParagraphs(entity.text);
                int length = rows.length;
                String[] result = LotteryUtils.splitLines(rows[0]);
                if ("0".equals(result[0])) {
                    realName = result[1];
                    idCard = result[2];

                    if ("".equals(realName) && "".equals(idCard)) {
                        messageBox.show("n8", "请先完善身份信息，才能操作");
                    } else {
                        if (length > 1) {
                            String[] result2 = LotteryUtils.splitLines(rows[1]);
                            // A second paragraph with status "0" carries four bank card fields.
                            if ("0".equals(result2[0])) {
                                app.showBankCardPage("1", realName, idCard,
                                        result2[1], result2[2], result2[3],
                                        result2[4]);
                            } else {
                                // Otherwise, paragraphs from the third on become title and code
                                // options; for example, five paragraphs give three options. With
                                // exactly two paragraphs and a non-zero second status, nothing is
                                // shown.
                                if (length > 2) {
                                    String[] titles;
                                    String[] codes;

                                    titles = new String[length - 2];
                                    codes = new String[length - 2];

                                    for (int i = 2; i < length; i++) {
                                        String[] buf = LotteryUtils.splitLines(rows[i]);
                                        titles[i - 2] = buf[0];
                                        codes[i - 2] = buf[1];
                                    }

                                    app.showBankCardPageWithOptions("0", realName,
                                            idCard, "", "", "", "", titles,
                                            codes);
                                }
                            }
                        }
                    }
                } else {
                    messageBox.show("n2", result[1]);
                }
            } else if (entity.statusCode == 200 && "3158".equals(tag)) {
                // The second paragraph gives the balance and the third the user name, each only
                // when its status is "0"; the fourth, when present, is split into lines for the
                // withdraw page.
                String[] lines = LotteryUtils.splitParagraphs(entity.text);
                String balance = "";
                String userName = "";
                String[] abouts = null;
                int length = lines.length;
                String[] result = LotteryUtils.splitLines(lines[0]);
                if ("0".equals(result[0])) {
                    realName = result[1];
                    idCard = result[2];

                    if ("".equals(realName) && "".equals(idCard)) {
                        messageBox.show("n8", "请先完善身份信息，才能操作");
                    } else {
                        if (length > 1) {
                            String[] result2 = LotteryUtils.splitLines(lines[1]);
                            if ("0".equals(result2[0])) {
                                balance = result2[1];
                            }
                        }
                        // The withdraw page opens only if there are at least three paragraphs;
                        // with fewer, nothing is shown.
                        if (length > 2) {
                            String[] result2 = LotteryUtils.splitLines(lines[2]);
                            if ("0".equals(result2[0])) {
                                userName = result2[1];
                            }

                            if (length > 3) {
                                abouts = LotteryUtils.splitLines(lines[3]);
                            }

                            app.showWithdrawPage(realName, abouts, userName, balance);
                        }
                    }
                } else {
                    messageBox.show("n2", result[1]);
                }
            } else if (entity.statusCode == 200 && "3302".equals(tag)) {
                // 解析记录
                String[] rows = LotteryUtils.splitParagraphs(entity.text);
                int length = rows.length;
                // A reply with a single paragraph is ignored without any message.
                if (length > 1) {
                    String[] result = LotteryUtils.splitLines(rows[0]);
                    if ("0".equals(result[0])) {
                        realName = result[1];
                        idCard = result[2];

                        if ("".equals(realName) && "".equals(idCard)) {
                            messageBox.show("n8", "请先完善身份信息，才能操作");
                        } else {
                            // Each row after the first splits on "#" into title then code and
                            // overwrites the record menu at index i-1. At most four rows fit the
                            // four-entry arrays, and with fewer rows the later default entries
                            // stay in place; for example, three rows replace entries 0 and 1 while
                            // entries 2 and 3 keep their defaults.
                            for (int i = 1; i < length; i++) {
                                String buf[] = LotteryUtils.split(rows[i], "#");
                                recordMenuTitles[i - 1] = buf[0];
                                recordMenuCodes[i - 1] = buf[1];
                            }

                            app.showBankCardPageWithOptions("0", realName, idCard,
                                    "", "", "", "", recordMenuTitles,
                                    recordMenuCodes);
                        }
                    } else {
                        messageBox.show("n2", result[1]);
                    }
                }
            } else if (entity.statusCode == 200 && "319a".equals(tag)) {
                // A status line, then either the number to text or an error text.
                String[] lines = LotteryUtils.splitLines(entity.text);
                if ("0".equals(lines[0])) {
                    // The number from the reply is kept as the SMS destination used when the "sms8"
                    // prompt is confirmed.
                    smsNumber = lines[1];
                    messageBox
                            .showWithButton(
                                    "sms8",
                                    "绑定需发送一条短信！(提示：请使用本人手机执行此操作)",
                                    2, "是", "否");
                } else {
                    messageBox.show("n2", lines[1]);
                }
            } else {
                messageBox.show("n2", "网络繁忙，请您稍候再试!");
            }
        }
    }

    public void onValueSet(String name, Object value) {
    }

    public void onFailure(String token) {
    }

    /**
     * Brings this screen back to the front.
     */
    public void onBack(String name) {
        app.navigator.showScreen(this, true);
    }

    /**
     * Sends the session code and whatever realName currently holds; the tag comes back to onData
     * to pick the parser.
     */
    public void queryRecords(String tag) {
        requestTask.listIssues(app.userSession.getCode(), realName,
                tag);
    }

    public boolean isExitPromptShown() {
        return exitPromptShown;
    }

    /**
     * Handles the codes from the popup menu.
     */
    public void onText(String name, String value) {
        if (value.equals("1")) {
            // 注册
            app
                    .showLoginScreen(1,
                            1, 0, -1);
        } else if (value.equals("2")) {
            // 登录
            app.clearSession();
            app.showLoginScreen(0, 0,
                    0, -1);
        } else if (value.equals("3")) {
            // 显示关于信息
            aboutDialog.buildMessageForm("关于", app.getConfigValue("about"));
            aboutDialog.showForm();
        } else if (value.equals("4")) {
            // 帮助
            app.showMainMenu(4, 3);
        } else if (value.equals("5")) {
            // 退出
            setExitPromptShown(true);
        }
    }

    /**
     * Called for the selected grid cell.
     */
    public void onRefresh() {
        menuIndex = menuPanel.getSelected();
        // Cell 6 opens the draw results screen without any login check; cells 0 to 5 need a
        // login and send a request.
        if (menuIndex == 6) {
            app.showDrawResultScreen(0, 6);
        } else {
            if (app.isLoggedIn()) {
                cookie = app.userSession.getCode();
                userToken = app.userSession.getCode();

                // Each case stores the item code in realName before queryRecords, because
                // queryRecords sends that field.
                switch (menuIndex) {
                    case 0:
                        realName = "B001";
                        queryRecords("B001_0");
                        break;
                    case 1:
                        realName = "107";
                        queryRecords("107_1");
                        break;
                    case 2:
                        realName = "D3";
                        queryRecords("D3_2");
                        break;
                    case 3:
                        realName = "113";
                        queryRecords("113_3");
                        break;
                    case 4:
                        realName = "108";
                        queryRecords("108_4");
                        break;
                    case 5:
                        realName = "QL730";
                        queryRecords("QL730_5");
                        break;
                    // Any other cell sends nothing.
                    default:
                        break;
                }
            } else {
                // Without a login, the cell index is passed on to the login screen.
                app.showLoginScreen(0,
                        0, 0, menuIndex);
            }

        }
    }

    /**
     * Returns focus to the tab bar.
     */
    public void onBack() {
        infoPanel.setFocused(true);
    }

    /**
     * Input goes to the first of these that applies: message box, running request, popup menu,
     * focused tab bar, then the current panel. The first two always consume the key, while the
     * others fall through to the soft-key checks below when they do not.
     */
    public void onKeyPressed(int keyCode) {
        if (messageBox.isVisible()) {
            messageBox.handleKey(keyCode, app.isSonyDevice);
            return;
        } else if (requestTask.isActive()) {
            requestTask.handleKey(keyCode, app.isSonyDevice);
            return;
        } else if (listPanel.isVisible()) {
            if (listPanel.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        } else if (infoPanel.isFocused()) {
            if (infoPanel.handleKey(keyCode, app.isSonyDevice)) {
                return;
            }
        } else {
            // While the exit prompt is up, neither panel gets keys, so only the soft keys act.
            if (!isExitPromptShown()) {
                if (useFirstPanel) {
                    // 按键输入菜单列表
                    menuPanel.handleKey(keyCode);
                } else {
                    // 按键输入表单列表
                    if (formPanel.handleKey(keyCode, app.isSonyDevice)) {
                        return;
                    }
                }
            }
        }

        // Left soft key: confirms the exit if the prompt is up, otherwise opens the popup menu.
        if (app.navigator.isLeftSoftKey(keyCode, app.isSonyDevice)) {
            if (isExitPromptShown()) {
                app.exitApp();
            } else {
                listPanel.setVisible(true);
            }
            return;
        }

        // Right soft key: cancels the exit prompt, otherwise moves the tab bar to its next entry.
        if (app.navigator.isRightSoftKey(keyCode, app.isSonyDevice)) {
            if (isExitPromptShown()) {
                setExitPromptShown(false);
            } else {
                refreshPanel();
            }
            return;
        }
    }

    /**
     * Draws the frame, the tab bar and the current panel, then at most one overlay. The exit
     * prompt ranks above the popup menu and the request here, unlike in the key order.
     */
    public void paint(Graphics g) {
        app.drawFrame(g);
        infoPanel.paint(g);

        if (useFirstPanel) {
            menuPanel.paint(g);
        } else {
            formPanel.paint(g);
        }

        if (messageBox.isVisible()) {
            messageBox.paint(g);
        } else if (isExitPromptShown()) {
            app.drawExitPrompt(g);
        } else if (listPanel.isVisible()) {
            listPanel.paint(g);
        } else if (requestTask.isActive()) {
            requestTask.paint(g);
        }
    }

    /**
     * Drags are ignored while any overlay is visible; the exit prompt does not block them.
     */
    public void onPointerDragged(int pointerX, int pointerY) {
        if (messageBox.isVisible()) {

        } else if (requestTask.isActive()) {

        } else if (listPanel.isVisible()) {

        } else {
            if (useFirstPanel) {
                menuPanel.scroll(pointerX, pointerY);
            } else {
                formPanel.handlePointerDragged(pointerX, pointerY);
            }
        }
    }

    /**
     * Taps follow the key order, except that the soft-key areas are checked before the tab bar and
     * the panels.
     */
    public void onPointerReleased(int pointerX, int pointerY) {
        if (messageBox.isVisible()) {
            messageBox.handlePointer(pointerX, pointerY);
        } else if (requestTask.isActive()) {
            requestTask.handlePointer(pointerX, pointerY);
        } else if (listPanel.isVisible()) {
            listPanel.handlePointer(pointerX, pointerY);
        } else {
            if (app.navigator.isLeftSoftKeyArea(pointerX, pointerY)) {
                if (isExitPromptShown()) {
                    app.exitApp();
                } else {
                    listPanel.setVisible(true);
                }
                return;
            }

            if (app.navigator.isRightSoftKeyArea(pointerX, pointerY)) {
                if (isExitPromptShown()) {
                    setExitPromptShown(false);
                } else {
                    refreshPanel();
                }
                return;
            }

            if (infoPanel.handlePointer(pointerX, pointerY)) {
                return;
            }

            // While the exit prompt is up, taps on the panels are dropped.
            if (!isExitPromptShown()) {
                if (useFirstPanel) {
                    menuPanel.pickCell(pointerX, pointerY);
                } else {
                    formPanel.handlePointerReleased(pointerX, pointerY);
                }
            }
        }
    }

    /**
     * STATE_SENT means binding succeeded; STATE_FAILED means it failed; other values are ignored.
     */
    public void onResult(int result) {
        if (result == STATE_SENT) {
            // Marks the mobile bind as pending and rebuilds form tab 2.
            app.userSession.setMobileBindPending(true);
            formPanel.buildTab(2);
        } else if (result == STATE_FAILED) {
            messageBox.show("n1", "绑定手机号码失败！");
        }
    }

    /**
     * Keeps the soft-key labels in step with the prompt: confirm and cancel while it shows, menu
     * and switch otherwise.
     */
    public void setExitPromptShown(boolean exitPromptShown) {
        this.exitPromptShown = exitPromptShown;
        if (exitPromptShown) {
            setExitPromptKeys();
        } else {
            setDefaultKeys();
        }
    }

    public void showError(String error) {
        messageBox.show("n1", error);
    }

    public void setDefaultKeys() {
        app.navigator.setLeftKeyLabel(UiText.labelMenu);
        app.navigator.setRightKeyLabel(UiText.labelSwitch);
    }

    public void setExitPromptKeys() {
        app.navigator.setLeftKeyLabel(UiText.labelOkThree);
        app.navigator.setRightKeyLabel(UiText.labelCancelThree);
    }

    /**
     * Bound to the right soft key when no exit prompt is shown.
     */
    public void refreshPanel() {
        infoPanel.selectNext();
    }

    /**
     * Brings this screen back after a message is confirmed.
     */
    public void onOk(String name) {
        app.navigator.showScreen(this, true);
    }

    /**
     * The SMS sender was built with this screen as its listener, so the outcome of the text sent
     * here is handled by onResult.
     */
    public void onPropertySet(String name, Object obj) {
        if ("sms8".equals(name)) {
            smsSender.sendText(smsNumber, "JHZH "
                    + app.userSession.getCode());
        } else if ("n8".equals(name)) {
            app.showAccountSecurityForm(6);
        }
    }

    /**
     * Uses the same value mapping as onChange, but passes -1 as the selection instead of 0 and
     * does not hide the form.
     */
    public void onConfirm(String contentName, String value) {
        if ("0".equals(value)) {
            useFirstPanel = true;
            menuPanel.setSelected(-1);
        } else if ("1".equals(value)) {
            useFirstPanel = false;
            formPanel.switchTab(1, -1);
        } else if ("2".equals(value)) {
            // For a logged-in user whose balance is stale after a recharge, tab 2 requests the
            // account first.
            useFirstPanel = false;
            // 充值后余额待更新时先查询账户
            if (app.isLoggedIn()) {
                if (app.userSession.isBalanceStale()) {
                    onPage(1);
                } else {
                    formPanel.switchTab(2, -1);
                }
            } else {
                formPanel.switchTab(2, -1);
            }
        } else if ("3".equals(value)) {
            useFirstPanel = false;
            formPanel.switchTab(3, -1);
        } else if ("4".equals(value)) {
            useFirstPanel = false;
            formPanel.switchTab(4, -1);
        }
    }

    /**
     * Value "0" shows the grid at cell 0; values "1" to "4" show that form tab at row 0.
     */
    public void onChange(String contentName, String value) {
        if ("0".equals(value)) {
            useFirstPanel = true;
            menuPanel.setSelected(0);
        } else if ("1".equals(value)) {
            useFirstPanel = false;
            formPanel.switchTab(1, 0);
        } else if ("2".equals(value)) {
            useFirstPanel = false;
            // 充值后余额待更新时先查询账户
            if (app.isLoggedIn()) {
                if (app.userSession.isBalanceStale()) {
                    onPage(1);
                } else {

                    // Entering tab 2 from another tab hides the form; it stays hidden until a
                    // "5026" reply shows it again.
                    if (formPanel.getTabIndex() != 2) {
                        formPanel.setVisible(false);
                    }
                    formPanel.switchTab(2, 0);
                }
            } else {
                if (formPanel.getTabIndex() != 2) {
                    formPanel.setVisible(false);
                }
                formPanel.switchTab(2, 0);
            }
        } else if ("3".equals(value)) {
            useFirstPanel = false;
            formPanel.switchTab(3, 0);
        } else if ("4".equals(value)) {
            useFirstPanel = false;
            formPanel.switchTab(4, 0);
        }
    }

    /**
     * Types 0 and 5 both request user details, 1 the account, 2 the bind number and 3 identity and
     * card; type 4 and other values do nothing. Without a login, the type is passed to the login
     * screen instead.
     */
    public void onPage(int type) {
        if (app.isLoggedIn()) {
            switch (type) {
                case 0:
                    requestTask.queryUserDetail(app.userSession.getCode(), app.userSession.getCode());
                    break;
                case 1:
                    requestTask.queryAccount(app.userSession.getCode(), app.userSession.getCode());
                    break;
                case 2:
                    requestTask.queryBindNumber(app.userSession.getCode());
                    break;
                case 3:
                    requestTask.queryIdentityAndCard(app.userSession.getCode(), app.userSession.getCode());
                    break;
                case 5:
                    requestTask.queryUserDetail(app.userSession.getCode(), app.userSession.getCode());
                    break;
                default:
                    break;
            }
        } else {
            app.showLoginScreen(0, 0, 2, type);
        }
    }
}

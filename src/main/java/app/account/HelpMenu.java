/*
 * Shows a help screen with one category of questions, lists an answer fetched from the network,
 * and lets the user go back to the question list. loadTopics fills the list with one item per
 * question, plus a feedback entry and a hotline label. Picking an item calls onStatus, which
 * either opens the feedback form or sends a help query and remembers the row. onData passes the
 * returned lines to the list and sets answerShown. The soft keys use that flag to rebuild the
 * question list, or to leave for the main menu.
 */
package app.account;

import app.lottery.util.LotteryUtils;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.UiText;
import app.ui2.ItemActionListener;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.PropertyListener;
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui3.AppController;
import app.ui3.BaseScreen;

import javax.microedition.lcdui.Graphics;

public class HelpMenu extends BaseScreen implements
	HttpListener, StatusListener, ItemActionListener,
	PropertyListener {
    // 1 while an answer text is shown in the list instead of the topics
    int answerShown;
    private MessageBox alert;
    /**
     * Row of the last question that was queried, read back from its action id, so the cursor can
     * return to it once the answer is closed.
     */
    int selectedIndex;
    final String[] questionsFirst = { "1.如何买彩票？", "2.中奖后如何领奖？",
	    "3.如何提取奖金", "4.为什么要绑定手机", "5.为什么要完善真实姓名和身份证",
	    "6.手机客户端额外收费吗？", };

    final String[] questionsSecond = { "1.如何使用银联语音充值？", "2.没有接到银联电话？",
	    "3.支付宝充值", "4.QQ卡充值卡号，密码错误", "5.手机充值卡常见问题解答", "6.骏网一卡通使用帮助",
	    "7.游戏卡使用帮助" };

    final String[] questionsThird = { "1.什么是合买？", "2.合买中奖后的奖金怎么分配？",
	    "3.如何参与合买", "4.如何发起合买", "5.什么是提成", "6.什么是保底", "7.如何撤销合买", };

    final String[] questionsFourth = { "1.什么是守号", "2.双色球玩法", "3.大乐透玩法",
	    "4.11选5玩法", "5.3D玩法", "6.七乐彩", "7.排列3玩法", "8.胜负彩玩法", "9.任选9玩法", };

    RequestTask requester = null;
    private boolean menuEnabled;
    /**
     * Values 1 to 3 pick the first three question sets; any other value shows the fourth set.
     */
    int menuType;
    ListView menuList;

    public HelpMenu(AppController app, int menutype) {
	super(app);
	alert = null;
	menuList = null;
	menuType = 0;
	answerShown = 0;
	selectedIndex = 0;
	menuEnabled = true;
	requester = new RequestTask(app.navigator, this);
	alert = new MessageBox(app.navigator, this);

	menuList = new ListView(app.navigator);
	menuList.setViewport(0, app.navigator.headerHeight, app.getScreenWidth(),
		app.getScreenHeight() - app.navigator.headerHeight
			- app.navigator.barHeight);
	menuType = menutype;
	setupCommands();

	loadTopics(menutype);
    }

    public void onData(HttpResponse response, String token) {

	// A status of -1 gets the connection-failure alert. Only a 200 reply whose token is "601"
	// counts as an answer; any other reply gets the busy alert.
	if (response.statusCode == -1) {
	    alert.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
	} else if (response.statusCode == 200 && "601".equals(token)) {
	    String[] lines = LotteryUtils.splitLines(response.text.trim());

	    menuList.addItems(lines);

	    answerShown = 1;

	} else {
	    alert.show("n2", "网络繁忙，请您稍候再试!");

	}
	return;
    }

    public void onStatus(String actionId) {
	if ("fk".equals(actionId)) {
	    app.showFeedbackForm();
	} else {
	    sendQuery(actionId);
	    // The query is sent before the row is parsed. For example, "2h5" has its "h" at index 1,
	    // so selectedIndex becomes 5. Ids with no "h" after the first character leave
	    // selectedIndex as it was.
	    if (actionId.indexOf("h") > 0) {

		String row = actionId.substring(
			actionId.indexOf("h") + 1, actionId.length());
		selectedIndex = Integer.parseInt(row);

	    }

	}

    }

    public void onValueSet(String name, Object value) {

    }

    public void onFailure(String token) {

    }

    public void onBack(String id) {

	app.navigator.showScreen(this, true);

    }

    public void showFourthTopics() {
	menuList.addItems(questionsFourth);
    }

    public void restoreSelection() {
	// Does nothing while the questions are shown; otherwise it rebuilds them for the same category
	// and clears the answer flag.
	if (answerShown != 0) {
	    loadTopics(menuType);
	    menuList.setCursor(selectedIndex);
	    answerShown = 0;
	}

    }

    public void handleBack() {
	if (answerShown == 0) {
	    // Returns to main-menu tab 4, entry 2 plus this screen's menu type.
	    app.showMainMenu(4, 2 + menuType);
	} else {
	    // When an answer is showing, going back returns to the question list instead of leaving
	    // the screen.
	    loadTopics(menuType);
	    menuList.setCursor(selectedIndex);
	    answerShown = 0;
	}

    }

    public void sendQuery(String menuId) {
	requester.loadHelp(app.userSession.getCode(), menuId);

    }

    public void onKeyPressed(int keyCode) {

	// Keys go first to a visible alert, then to a running request, then to the list. The soft keys
	// only act when none of these took the key.
	if (alert.isVisible()) {
	    alert.handleKey(keyCode, app.isSonyDevice);
	    return;
	}

	if (requester.isActive()) {
	    requester.handleKey(keyCode, app.isSonyDevice);
	    return;
	}

	if (menuEnabled && (menuList.handleKey(keyCode, app.isSonyDevice))) {
	    return;
	}

	if (app.navigator.isLeftSoftKey(keyCode, app.isSonyDevice)) {
	    restoreSelection();
	    return;
	}
	if (app.navigator.isRightSoftKey(keyCode, app.isSonyDevice)) {
	    handleBack();
	    return;
	}

    }

    protected void paint(Graphics g) {

	app.drawFrame(g);

	app.drawTitle(g, "帮助中心");
	app.drawLogo(g);
	g.setColor(0x585858);

	// The alert and the request are drawn after the list so they sit on top of it.
	if (menuEnabled)
	    menuList.paint(g);

	alert.paint(g);
	requester.paint(g);

    }

    public void onPointerDragged(int x, int y) {
	menuList.handleDrag(x, y);
    }

    public void onPointerReleased(int x, int y) {

	if (alert.isVisible()) {
	    alert.handlePointer(x, y);
	    return;
	}
	if (requester.isActive()) {
	    requester.handlePointer(x, y);
	    return;
	}

	// For pointers, the soft-key areas are checked before the list, unlike key presses.
	if (app.navigator.isLeftSoftKeyArea(x, y)) {
	    restoreSelection();
	    return;
	}

	if (app.navigator.isRightSoftKeyArea(x, y)) {
	    handleBack();
	    return;
	}
	menuList.pointerPressed(x, y);

    }

    public void setupCommands() {

	app.navigator.setLeftKeyLabel(UiText.labelOkTwo);
	app.navigator.setRightKeyLabel(UiText.labelReturn);

    }

    public void loadTopics(int type) {
	String[] topics = null;

	if (type == 1) {
	    topics = questionsFirst;
	} else if (type == 2) {
	    topics = questionsSecond;
	} else if (type == 3) {
	    topics = questionsThird;
	} else {
	    topics = questionsFourth;
	}

	// Reset list View
	menuList.clear();

	for (int i = 0; i < topics.length; i++) {
	    // Each action id is built as category, "h", then row. For example, category 2 row 3 gives
	    // "2h3", which onStatus parses back to 3. Even and odd rows get different backgrounds.
	    TextItem text = new TextItem(2, i, app.navigator, this,
		    topics[i], type + "h" + i);
	    text.setX(5);
	    if ((i % 2) == 0)
		text.setBackground(0xd8ebf9,
			menuList.getViewWidth());
	    else
		text.setBackground(0xf5fafe,
			menuList.getViewWidth());
	    menuList.addElement(text);
	}

	// The "fk" id makes onStatus open the feedback form instead of sending a query.
	TextItem feedbackItem = new TextItem(
		0,
		1,
		app.navigator,
		this,
		"给客服留言",
		"fk");

	feedbackItem.setX(5);
	menuList.addElement(feedbackItem);

	TextLabel hotlineLabel = new TextLabel(
		"没有满意答案？联系客服：400-1234567",
		false, 3, app.navigator);
	hotlineLabel.setX(5);
	menuList.addElement(hotlineLabel);

    }

    public void onPropertySet(String key, Object val) {
	if ("f12".equals(key)) {
	}
    }

    public void onOk(String token) {
	app.navigator.showScreen(this, true);

    }

}

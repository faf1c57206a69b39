package app.groupbuy.screen;

import app.lottery.ui.ListListener;
import app.lottery.ui.ListPanel;
import app.lottery.util.LotteryUtils;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.UiText;
import app.ui2.MessageBox;
import app.ui2.PropertyListener;
import app.ui3.AppController;
import app.ui3.BaseScreen;

import javax.microedition.lcdui.Graphics;

/**
 * The user's own records, a page at a time: type 1 bets, 2 group buys, 3 multi-issue (守号)
 * bets, as listed on the user centre's record tab. Each type has its own search request.
 */
public class PagingScreen extends BaseScreen implements HttpListener,
		ListListener, PropertyListener {
	RequestTask requester = null;
	private MessageBox msgBox = null;
	ListPanel recordList = null;

	final String[] titles = { "自选投注记录", "我的合买记录", "我的守号记录" };

	int type = 1;
	int pageIndex = 1;
	int pageSize = 8;

	public PagingScreen(AppController app, int type) {
		super(app);
		this.type = type;
		requester = new RequestTask(this.app.navigator, this);
		msgBox = new MessageBox(this.app.navigator, this);
		recordList = new ListPanel(app, this);
		recordList.setBounds(0, app.navigator.itemHeight, app.getScreenWidth(),
				app.contentHeight, 0);
		// One row of the list is the page line, the rest hold records.
		pageSize = app.contentHeight / app.navigator.spacing - 1;

		initSoftKeys();
		sendRequest();
	}

	/**
	 * The "type" sent is "0", all lotteries.
	 */
	public void sendRequest() {
		if (type == 1) {
			requester.searchBets(app.userSession.getCode(), app.userSession.getCode(),
					pageIndex, "0", pageSize);
		} else if (type == 2) {
			requester.searchGames(app.userSession.getCode(), app.userSession.getCode(),
					pageIndex, "0", pageSize);
		} else {
			requester.searchOrders(app.userSession.getCode(), app.userSession.getCode(),
					pageIndex, "0", pageSize);
		}
	}

	public void onData(HttpResponse response, String token) {
		if (response.statusCode == -1) {
			msgBox.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
		} else if (response.statusCode == 200 && ("506f".equals(token)
				|| "5041".equals(token) || "5027_2".equals(token))) {
			String[] head = LotteryUtils.splitLines(LotteryUtils
					.splitParagraphs(response.text)[0]);
			if ("0".equals(head[0])) {
				recordList.setData(response.text);
				recordList.setActive(true);
			} else {
				msgBox.show("n2", head[1]);
			}
		} else {
			msgBox.show("n2", "网络繁忙，请您稍候再试!");
		}
	}

	public void onFailure(String token) {
	}

	public void onNavigate() {
	}

	/**
	 * Focus leaving the top of the list has nowhere else to go, so it comes back to the list.
	 */
	public void onClose() {
		recordList.setActive(true);
	}

	/**
	 * Shows the picked record: its list line and any detail lines after the colour field.
	 */
	public void onConfirm() {
		String[] fields = recordList.getSelectedFields();
		StringBuffer detail = new StringBuffer(fields[1]);
		for (int i = 3; i < fields.length; i++) {
			detail.append(" ").append(fields[i]);
		}
		msgBox.show("n0", detail.toString());
	}

	public void onPageLoad() {
		pageIndex = recordList.getPendingPage();
		sendRequest();
	}

	public void onOkKey() {
		recordList.activate();
	}

	public void onBackKey() {
		// back to this record's entry of the user centre's record tab
		app.showDialogScreen(3, type - 1);
	}

	public void onKeyPressed(int keyCode) {
		if (msgBox.isVisible()) {
			msgBox.handleKey(keyCode, app.isSonyDevice);
			return;
		} else if (requester.isActive()) {
			requester.handleKey(keyCode, app.isSonyDevice);
			return;
		}

		if (recordList.isActive() && recordList.handleKey(keyCode)) {
			return;
		}

		if (app.navigator.isLeftSoftKey(keyCode, app.isSonyDevice)) {
			onOkKey();
		} else if (app.navigator.isRightSoftKey(keyCode, app.isSonyDevice)) {
			onBackKey();
		}
	}

	protected void paint(Graphics g) {
		app.drawBottomBar(g);
		app.drawTitle(g, titles[type - 1]);
		app.drawLogo(g);

		// The list is active from its first page on; its page line is white, so it gets a dark row.
		if (recordList.isActive()) {
			g.setColor(0x2A5487);
			g.fillRect(0, app.navigator.itemHeight, app.getScreenWidth(),
					app.navigator.spacing);
			recordList.paint(g);
		}

		msgBox.paint(g);
		requester.paint(g);
	}

	public void onPointerReleased(int x, int y) {
		if (msgBox.isVisible()) {
			msgBox.handlePointer(x, y);
			return;
		} else if (requester.isActive()) {
			requester.handlePointer(x, y);
			return;
		}

		if (app.navigator.isLeftSoftKeyArea(x, y)) {
			onOkKey();
		} else if (app.navigator.isRightSoftKeyArea(x, y)) {
			onBackKey();
		} else if (recordList.isActive()) {
			recordList.handleTouch(x, y);
		}
	}

	public void initSoftKeys() {
		app.navigator.setHeading(UiText.labelOkTwo);
		app.navigator.setSubtitle(UiText.labelReturn);
	}

	public void onPropertySet(String key, Object data) {
	}

	public void onValueSet(String key, Object value) {
	}
}

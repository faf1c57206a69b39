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
 * Draw results (开奖结果); no login is needed. Level 0 lists the latest draw of every lottery
 * ("3043"); picking one lists that lottery's past draws a page at a time ("3046"), level 1.
 */
public class ExitScreen extends BaseScreen implements HttpListener,
		ListListener, PropertyListener {
	RequestTask requester = null;
	private MessageBox msgBox = null;
	ListPanel drawList = null;

	int level = 0;
	String playName = "";
	int pageIndex = 1;
	int pageSize = 8;

	int backCode, backType; // the main-menu tab and entry it was opened from

	public ExitScreen(AppController app, int backCode, int backType) {
		super(app);
		this.backCode = backCode;
		this.backType = backType;
		requester = new RequestTask(this.app.navigator, this);
		msgBox = new MessageBox(this.app.navigator, this);
		drawList = new ListPanel(app, this);
		drawList.setBounds(0, app.navigator.itemHeight, app.getScreenWidth(),
				app.contentHeight, 0);
		// One row of the list is the page line, the rest hold draws.
		pageSize = app.contentHeight / app.navigator.spacing - 1;

		initSoftKeys();
		requestStatus();
	}

	public void requestStatus() {
		requester.queryGameStatus(app.userSession.getCode(), app.userSession.getCode());
	}

	public void requestRecords() {
		requester.listGameRecords(app.userSession.getCode(), app.userSession.getCode(),
				playName, pageIndex, pageSize);
	}

	/**
	 * The level follows the reply that arrived, so a failed request leaves the shown level as it
	 * was.
	 */
	public void onData(HttpResponse response, String token) {
		if (response.statusCode == -1) {
			msgBox.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
		} else if (response.statusCode == 200
				&& ("3043".equals(token) || "3046".equals(token))) {
			String[] head = LotteryUtils.splitLines(LotteryUtils
					.splitParagraphs(response.text)[0]);
			if ("0".equals(head[0])) {
				level = "3043".equals(token) ? 0 : 1;
				drawList.setData(response.text);
				drawList.setActive(true);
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
		drawList.setActive(true);
	}

	/**
	 * On level 0 the key of the picked row is the lottery code whose draws are listed next. On
	 * level 1 the picked draw is shown with any detail lines after the colour field.
	 */
	public void onConfirm() {
		if (level == 0) {
			playName = drawList.getSelectedText();
			pageIndex = 1;
			requestRecords();
		} else {
			String[] fields = drawList.getSelectedFields();
			StringBuffer detail = new StringBuffer(fields[1]);
			for (int i = 3; i < fields.length; i++) {
				detail.append(" ").append(fields[i]);
			}
			msgBox.show("n0", detail.toString());
		}
	}

	/**
	 * Level 0 is one page, so only the past draws are paged.
	 */
	public void onPageLoad() {
		if (level == 1) {
			pageIndex = drawList.getPendingPage();
			requestRecords();
		}
	}

	public void onOkKey() {
		drawList.activate();
	}

	public void onBackKey() {
		if (level == 1) {
			requestStatus();
		} else {
			// back to the grid cell or the user centre entry it was opened from
			app.showDialogScreen(backCode, backType);
		}
	}

	public void onKeyPressed(int keyCode) {
		if (msgBox.isVisible()) {
			msgBox.handleKey(keyCode, app.isSonyDevice);
			return;
		} else if (requester.isActive()) {
			requester.handleKey(keyCode, app.isSonyDevice);
			return;
		}

		if (drawList.isActive() && drawList.handleKey(keyCode)) {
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
		app.drawTitle(g, "开奖结果");
		app.drawLogo(g);

		// The list is active from its first page on; its page line is white, so it gets a dark row.
		if (drawList.isActive()) {
			g.setColor(0x2A5487);
			g.fillRect(0, app.navigator.itemHeight, app.getScreenWidth(),
					app.navigator.spacing);
			drawList.paint(g);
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
		} else if (drawList.isActive()) {
			drawList.handleTouch(x, y);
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

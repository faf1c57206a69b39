package app.account;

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
 * Account records of one kind, a page at a time; type 0 to 4 are the kinds of the user centre's
 * record chooser (全部/充值/付款/返奖/提现). Only one request token, "503f", is expected.
 * PagingScreen shows the bet records and ExitScreen the draw results the same way.
 */
public class DetailScreen extends BaseScreen implements HttpListener,
		ListListener, PropertyListener {
	protected RequestTask requester = null;
	private MessageBox msgBox = null;
	protected ListPanel recordList = null;

	protected String[] titles = { "全部记录", "充值记录", "付款记录", "返奖记录", "提现记录" };
	// Record kind sent as "type"; 3, 4, 5 and 7 are the codes of the main menu's record queries.
	final String[] typeCodes = { "0", "3", "4", "5", "7" };

	protected int type = 0;
	protected int pageIndex = 1;
	protected int pageSize = 8;

	/**
	 * type must be 0 to 4 for typeCodes; subclasses override sendRequest and set their own titles
	 * only after this constructor returns.
	 */
	public DetailScreen(AppController app, int type) {
		super(app);
		this.type = type;
		requester = new RequestTask(this.app.navigator, this);
		msgBox = new MessageBox(this.app.navigator, this);
		recordList = new ListPanel(app, this);
		recordList.setBounds(0, app.navigator.headerHeight, app.getScreenWidth(),
				app.contentHeight, 0);
		// One row of the list is the page line, the rest hold records.
		pageSize = app.contentHeight / app.navigator.rowHeight - 1;

		initSoftKeys();
		// Called from the constructor, so an overriding sendRequest runs before the subclass's own
		// field initialisers and sees its fields at 0 or null.
		sendRequest();
	}

	public void sendRequest() {
		requester.searchSales(app.userSession.getCode(), app.userSession.getCode(),
				pageIndex, typeCodes[type], pageSize);
	}

	public void onData(HttpResponse response, String token) {
		// -1 marks a failed connection; any other status but 200, or a token this screen does not
		// expect, gets the busy message.
		if (response.statusCode == -1) {
			msgBox.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
		} else if (response.statusCode == 200 && isRecordReply(token)) {
			// The first line of the first paragraph is the result code, "0" for success; otherwise
			// the second line is the error text shown.
			String[] head = LotteryUtils.splitLines(LotteryUtils
					.splitParagraphs(response.text)[0]);
			if ("0".equals(head[0])) {
				// The hook runs before the list takes the new data, so state a subclass keeps,
				// such as ExitScreen's level, matches the rows shown.
				onRecords(token);
				recordList.setData(response.text);
				recordList.setActive(true);
			} else {
				msgBox.show("n2", head[1]);
			}
		} else {
			msgBox.show("n2", "网络繁忙，请您稍候再试!");
		}
	}

	protected boolean isRecordReply(String token) {
		return "503f".equals(token);
	}

	/** Called with the token of a list reply that is about to be shown. */
	protected void onRecords(String token) {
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
		// Field 1 is the list line and field 2 the colour, so a row needs at least two fields.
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
		// back to the 查看 entry of the account tab
		app.showMainMenu(2, 4);
	}

	public void onKeyPressed(int keyCode) {
		// Keys go first to an open message box, then to a running request, then to the list; only
		// keys none of them takes reach the soft keys.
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
		app.drawFrame(g);
		// titles is indexed by type, so each subclass's array must reach its type.
		app.drawTitle(g, titles[type]);
		app.drawLogo(g);

		// The list is active from its first page on; its page line is white, so it gets a dark row.
		if (recordList.isActive()) {
			g.setColor(0x2A5487);
			g.fillRect(0, app.navigator.headerHeight, app.getScreenWidth(),
					app.navigator.rowHeight);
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

		// Soft key areas are checked before the list, so they work whether or not the list is
		// active.
		if (app.navigator.isLeftSoftKeyArea(x, y)) {
			onOkKey();
		} else if (app.navigator.isRightSoftKeyArea(x, y)) {
			onBackKey();
		} else if (recordList.isActive()) {
			recordList.handleTouch(x, y);
		}
	}

	public void initSoftKeys() {
		app.navigator.setLeftKeyLabel(UiText.labelOkTwo);
		app.navigator.setRightKeyLabel(UiText.labelReturn);
	}

	public void onPropertySet(String key, Object data) {
	}

	public void onValueSet(String key, Object value) {
	}
}

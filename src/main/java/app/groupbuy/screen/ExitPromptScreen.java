package app.groupbuy.screen;

import app.lottery.ui.ListListener;
import app.lottery.ui.ListPanel;
import app.lottery.util.LotteryUtils;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.UiText;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.PropertyListener;
import app.ui3.AppController;
import app.ui3.BaseScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Message centre (消息中心): the account's messages a page at a time ("3216"); picking one loads
 * and shows it ("3218"). Both replies carry the unread count, which the tab bar badge and the
 * user centre label read from the session.
 */
public class ExitPromptScreen extends BaseScreen implements HttpListener,
		ListListener, PropertyListener {
	RequestTask requester = null;
	private MessageBox msgBox = null;
	ListPanel messageList = null;
	// shows one message, line by line
	ListView contentList = null;

	// 1 while a message is shown instead of the list
	int state = 0;
	int pageIndex = 1;
	int pageSize = 8;

	public ExitPromptScreen(AppController app) {
		super(app);
		requester = new RequestTask(this.app.navigator, this);
		msgBox = new MessageBox(this.app.navigator, this);
		messageList = new ListPanel(app, this);
		messageList.setBounds(0, app.navigator.headerHeight, app.getScreenWidth(),
				app.contentHeight, 0);
		// One row of the list is the page line, the rest hold messages.
		pageSize = app.contentHeight / app.navigator.rowHeight - 1;
		contentList = new ListView(app.navigator);
		contentList.setViewport(0, app.navigator.headerHeight, app.getScreenWidth(),
				app.contentHeight);

		initSoftKeys();
		// Called from the constructor, so the screen opens on page 1 of all messages.
		requestList();
	}

	/**
	 * The message type sent is "0", every message to the account.
	 */
	public void requestList() {
		requester.listMessages(app.userSession.getCode(), app.userSession.getCode(),
				pageIndex, "0", pageSize);
	}

	public void onData(HttpResponse response, String token) {
		if (response.statusCode == -1) {
			msgBox.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
		} else if (response.statusCode == 200 && "3216".equals(token)) {
			String[] head = LotteryUtils.splitLines(LotteryUtils
					.splitParagraphs(response.text)[0]);
			if ("0".equals(head[0])) {
				// line 3 of the page line is the unread count
				app.userSession.setUnreadCount(head[3]);
				messageList.setData(response.text);
				messageList.setActive(true);
			} else {
				msgBox.show("n2", head[1]);
			}
		} else if (response.statusCode == 200 && "3218".equals(token)) {
			String[] lines = LotteryUtils.splitLines(response.text);
			// Line 1 is the unread count once this message is read; the message starts at line 2.
			if ("0".equals(lines[0])) {
				app.userSession.setUnreadCount(lines[1]);
				contentList.addItems(lines, 2);
				// The view switches only after a successful reply, so a failed load leaves the
				// list showing.
				state = 1;
			} else {
				msgBox.show("n2", lines[1]);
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
		messageList.setActive(true);
	}

	/**
	 * The key of the picked row is the message id.
	 */
	public void onConfirm() {
		// Nothing changes here until the "3218" reply arrives and switches to the message view.
		requester.loadMessage(app.userSession.getCode(), app.userSession.getCode(),
				messageList.getSelectedText());
	}

	public void onPageLoad() {
		pageIndex = messageList.getPendingPage();
		requestList();
	}

	/**
	 * From a message both soft keys go back to the list, which is reloaded so the message shows as
	 * read.
	 */
	public void onOkKey() {
		if (state == 1) {
			state = 0;
			// The old list shows again at once and is replaced when the reload arrives.
			requestList();
		} else {
			messageList.activate();
		}
	}

	public void onBackKey() {
		if (state == 1) {
			state = 0;
			requestList();
		} else {
			// back to the 消息中心 entry of the user centre's last tab
			app.showMainMenu(4, 0);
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

		// While a message is shown its keys go to the content view, never to the hidden list.
		if (state == 1) {
			if (contentList.handleKey(keyCode, app.isSonyDevice)) {
				return;
			}
		} else if (messageList.isActive() && messageList.handleKey(keyCode)) {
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
		app.drawTitle(g, "消息中心");
		app.drawLogo(g);

		if (state == 1) {
			contentList.paint(g);
		} else if (messageList.isActive()) {
			// The list is active from its first page on; its page line is white, so it gets a
			// dark row.
			g.setColor(0x2A5487);
			g.fillRect(0, app.navigator.headerHeight, app.getScreenWidth(),
					app.navigator.rowHeight);
			messageList.paint(g);
		}

		msgBox.paint(g);
		requester.paint(g);
	}

	/**
	 * Only the message view scrolls by dragging; drags over the list are ignored.
	 */
	public void onPointerDragged(int x, int y) {
		if (state == 1) {
			contentList.handleDrag(x, y);
		}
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
		} else if (state == 1) {
			contentList.pointerPressed(x, y);
		} else if (messageList.isActive()) {
			messageList.handleTouch(x, y);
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

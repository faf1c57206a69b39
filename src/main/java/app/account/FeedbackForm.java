/*
 * Collects free-text feedback in one multi-line field and sends it to the server. Text confirmed
 * in the edit form is copied into feedbackText by onOk. The left soft key then checks that text
 * and sends it through the requester, whose reply reaches onData under token 3257. Only closing
 * the success box (n0) goes anywhere, back to main menu (4, 1); after any other box the form stays
 * open.
 */
package app.account;

import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.UiText;
import app.ui2.ItemActionListener;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.PropertyListener;
import app.ui2.TextLabel;
import app.ui2.ValueItem;
import app.ui3.AppController;
import app.ui3.BaseScreen;
import app.lottery.util.LotteryUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class FeedbackForm extends BaseScreen implements HttpListener,
		ItemActionListener, PropertyListener {
	RequestTask requester = null;
	private MessageBox msgBox = null;

	ListView menu = null;
	private boolean showMenu = true;

	String feedbackText = "";
	ValueItem contentField = null;

	public FeedbackForm(AppController app) {
		super(app);
		requester = new RequestTask(this.app.navigator, this);
		msgBox = new MessageBox(this.app.navigator, this);
		menu = new ListView(app.navigator);
		menu.setViewport(0, this.app.navigator.headerHeight, this.app.getScreenWidth(),
				this.app.getScreenHeight() - this.app.navigator.headerHeight
						- this.app.navigator.barHeight);

		initSoftKeys();
		TextLabel titleLabel = new TextLabel("问题反馈", false,
				0, this.app.navigator);
		titleLabel.setX(5);
		menu.addElement(titleLabel);
		// ----------反馈内容输入框----------
		contentField = new ValueItem("content", true, 1, this.app.navigator, this, "", "");
		contentField.buildEditForm("反馈问题", "", "", 255,
				TextField.ANY,
				"注：若需客服协助解决，请填写您的联系方式，方便客服与您联系！");
		contentField.setX(5);
		// The field fills the height left under the header, the bar and one row for the title
		// label, less 10. With a height of 320, a header of 40, a bar of 30 and rows of 25, it is
		// 320 - 40 - 30 - 25 - 10 = 215.
		contentField.setHeight(app.navigator.getHeight()
				- app.navigator.headerHeight - app.navigator.barHeight
				- app.navigator.rowHeight - 10);
		// With a navigator width of 240, the value area is 220 wide.
		contentField.setValueWidth(app.navigator.getWidth() - 20);
		contentField.enableMultiLine();
		menu.addElement(contentField);
	}

	/**
	 * Only an empty string is rejected, so text made only of spaces passes.
	 */
	public boolean validateInput() {
		if ("".equals(feedbackText)) {
			msgBox.show("f10", "反馈信息不能为空！");
			return false;
		}
		return true;
	}

	/**
	 * A first line of "0" means success; otherwise the second line is shown as the server's
	 * message. A status of -1 shows the connection failure text.
	 */
	public void onData(HttpResponse response, String token) {
		if (response.statusCode == -1) {
			msgBox.show("n1",
					"联网失败，请稍候重试，如需帮助请拨打客服电话");
		} else if (response.statusCode == 200
				&& "3257".equals(token)) {// 问题反馈
			String[] fields = LotteryUtils.splitLines(response.text);
			if ("0".equals(fields[0])) {
				msgBox.show("n0", "发送成功！");
			} else {
				msgBox.show("n1", fields[1]);
			}
		} else {
			msgBox.show("n2", "网络繁忙，请您稍候再试!");
		}
	}

	public void onValueSet(String key, Object value) {
	}

	public void onFailure(String key) {
	}

	public void onBack(String token) {
		app.navigator.showScreen(this, true);
	}

	public void onSubmitKey() {
		submitFeedback();
	}

	public void onBackKey() {
		app.showMainMenu(4, 1);
	}

	/**
	 * Nothing is sent unless validateInput passes; the session code fills both of the first two
	 * arguments.
	 */
	public void submitFeedback() {
		if (validateInput()) {
			requester.sendMessage(app.userSession.getCode(), app.userSession.getCode(),
					feedbackText, 2 + "", "0", app.channel);
		}
	}

	/**
	 * A key goes to a visible message box first, then to an active request, then to the list; only
	 * keys none of them take reach the soft keys.
	 */
	public void onKeyPressed(int keyCode) {
		if (msgBox.isVisible()) {
			msgBox.handleKey(keyCode, app.isSonyDevice);
			return;
		} else if (requester.isActive()) {
			requester.handleKey(keyCode, app.isSonyDevice);
			return;
		}

		if (showMenu && menu.handleKey(keyCode, app.isSonyDevice)) {
			return;
		}

		if (app.navigator.isLeftSoftKey(keyCode, app.isSonyDevice)) {
			onSubmitKey();
		} else if (app.navigator.isRightSoftKey(keyCode, app.isSonyDevice)) {
			onBackKey();
		}
	}

	protected void paint(Graphics g) {
		app.drawFrame(g);
		app.drawTitle(g, "问题反馈");
		app.drawLogo(g);

		g.setColor(0x585858);

		if (showMenu) {
			menu.paint(g);
		}

		g.setColor(0x585858);
		msgBox.paint(g);
		requester.paint(g);

	}

	public void onPointerDragged(int x, int y) {
		menu.handleDrag(x, y);
	}

	/**
	 * Taps follow the same order as keys, and a tap outside both soft key areas goes to the list.
	 */
	public void onPointerReleased(int x, int y) {
		if (msgBox.isVisible()) {
			msgBox.handlePointer(x, y);
			return;
		} else if (requester.isActive()) {
			requester.handlePointer(x, y);
			return;
		}

		if (app.navigator
				.isLeftSoftKeyArea(x, y)) {
			onSubmitKey();
		} else if (app.navigator
				.isRightSoftKeyArea(x, y)) {
			onBackKey();
		} else {
			menu.pointerPressed(x, y);
		}
	}

	public void initSoftKeys() {
		app.navigator.setLeftKeyLabel("发送");
		app.navigator.setRightKeyLabel(UiText.labelReturn);
	}

	public void onPropertySet(String key, Object data) {
		if ("n0".equals(key)) {
			app.showMainMenu(4, 1);
		}
	}

	/**
	 * contentField is the only edit row, so every token copies its text.
	 */
	public void onOk(String token) {
		feedbackText = contentField.getText();
		app.navigator.showScreen(this, true);
	}
}

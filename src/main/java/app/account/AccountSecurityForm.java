/*
 * Drives a multi-step account screen that changes the password, fills in real name and ID number,
 * and unbinds the phone through an SMS code. showStep rebuilds the list rows for a step and
 * records it in mode, and the key, pointer, validation and submit handlers all branch on that
 * mode. Edit rows hand their typed text to onOk, which stores it in plain string fields. submit
 * checks those fields with validateInput and sends a request whose token routes the reply in
 * onData. Message box keys then come back to onPropertySet, which moves the cursor to a bad field
 * or leaves the screen.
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
import app.ui2.ScrollBar;
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui2.ValueItem;
import app.ui3.AppController;
import app.ui3.BaseScreen;
import app.lottery.util.LotteryUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class AccountSecurityForm extends BaseScreen implements HttpListener, StatusListener, ItemActionListener, PropertyListener {
	/**
	 * Sends the network requests and reports their replies to onData; while active it takes keys
	 * and taps and is painted over the screen.
	 */
	RequestTask requester = null;	
	/**
	 * Shows every result and error message; the key passed to show comes back through
	 * onPropertySet.
	 */
	private MessageBox msgBox = null;

	ListView menu = null;
	// 当前页面：2修改密码，3取消绑定第一步，6完善个人信息，8验证码已发送，9输入验证码，10取消绑定成功
	int mode = 0;
	private boolean showMenu = true;

	String pageTitle = "设置中心";

	/**
	 * Edit rows are created anew by showStep for each step; each one reports through onOk under
	 * its own token.
	 */
	ValueItem oldPwdField = null, newPwdField = null, repeatPwdField = null,
			realNameField = null, idNumberField = null, codeField = null;
	TextLabel noticeText = null;
	TextItem actionItem = null;
	ScrollBar separator = null;

	/**
	 * Last confirmed text of each edit row, copied in onOk; validateInput and submit read these
	 * strings, not the rows.
	 */
	String verifyCode = "", realName = "", oldPassword = "", newPassword = "",
			repeatPassword = "", idNumber = "";
 

	/**
	 * The mode argument picks the first step and the title; any mode other than 2 or 3 keeps the
	 * default title.
	 */
	public AccountSecurityForm(AppController app, int mode) {
		super(app);
		requester = new RequestTask(this.app.navigator, this);
		msgBox = new MessageBox(this.app.navigator, this);

		menu = new ListView(app.navigator);
		// The list fills the space between the header and the bottom soft key bar.
		menu.setViewport(0, this.app.navigator.headerHeight, this.app.getScreenWidth(),
				this.app.getScreenHeight() - this.app.navigator.headerHeight
						- this.app.navigator.barHeight);

		this.mode = mode;

		separator = new ScrollBar(this.app.navigator);

		initSoftKeys();

		if (this.mode == 2) {
			pageTitle = "修改密码";
		} else if (this.mode == 3) {
			pageTitle = "解除绑定";
		}

		showStep(this.mode);
	}

	/**
	 * Each 200 reply is split into lines: a first line of "0" means success, and otherwise the
	 * second line is shown as the server's message. A status of -1 shows the connection failure
	 * text, and any other status or any token not matched below shows the busy message.
	 */
	public void onData(HttpResponse response, String token) {
		if (response.statusCode == -1) {
			msgBox.show("n1",
					"联网失败，请稍候重试，如需帮助请拨打客服电话");
		} else if (response.statusCode == 200
				&& "3198".equals(token)) {// 提交验证码，取消绑定
			String[] fields = LotteryUtils.splitLines(response.text);
			if ("0".equals(fields[0])) {
				// The session's phone and the stored "bind" flag are both cleared, and the store is
				// saved, so the unbound state is kept after a restart.
				app.userSession.setMobile("");
				app.recordStore.put("bind",
						"0");
				app.recordStore.save();
				showStep(10);
			} else {
				msgBox.show("n2", fields[1]);
			}
		} else if (response.statusCode == 200
				&& "3112".equals(token)) {// 修改密码
			String[] fields = LotteryUtils.splitLines(response.text);
			if ("0".equals(fields[0])) {
				oldPassword = "";
				newPassword = "";
				repeatPassword = "";
				// The "su" key makes onPropertySet open the login screen once this box closes.
				msgBox.show("su", "密码已修改");
			} else {
				msgBox.show("n2", fields[1]);
			}
		} else if (response.statusCode == 200
				&& "3198_2".equals(token)) {// 获取短信验证码
			String[] fields = LotteryUtils.splitLines(response.text);
			if ("0".equals(fields[0])) {
				// The bind flag is stored as "1" before moving on to the code-sent step 8.
				app.recordStore.put("bind",
						"1");
				app.recordStore.save();
				showStep(8);
			} else {
				// Error code 52007 swaps the server text for a prompt to set a user name first.
				if ("52007".equals(fields[0])) {
					msgBox.show("n2", "请为您的账户设定一个用户名！");
				} else {
					msgBox.show("n2", fields[1]);
				}
			}
		} else if (response.statusCode == 200
				&& "3194".equals(token)) {// 设置用户名
			String[] fields = LotteryUtils.splitLines(response.text);
			if ("0".equals(fields[0])) {
				msgBox.show("n2",
						"已成功为您的系统设置了用户名,可以进入取消绑定手机号码操作！");
			} else {
				msgBox.show("n2", fields[1]);
			}
		} else if (response.statusCode == 200
				&& "3116".equals(token)) {// 完善个人信息
			String[] fields = LotteryUtils.splitLines(response.text);
			if ("0".equals(fields[0])) {
				// The session takes the values sent by submit(2), which realName and idNumber
				// still hold.
				app.userSession.setRealName(realName);
				app.userSession.setIdNumber(idNumber);
				app.userSession.setIdentityVerified(true);				
				// Closing the "n64" box sends onPropertySet to main menu (2, 0).
				msgBox.show("n64", "完善个人信息完成");
			} else {
				msgBox.show("n2", fields[1]);
			}
		} else {
			msgBox.show("n2", "网络繁忙，请您稍候再试!");
		}
	}

	/**
	 * The two actions are the tags of the TextItems built for step 3: the first asks for an SMS
	 * code, and the second moves on to the code entry step.
	 */
	public void onStatus(String action) {
		if ("getsms".equals(action)) {// 获取短信验证码
			// This runs while mode is 3, where validateInput checks nothing and returns true.
			submit(4);
		} else if ("sms".equals(action)) {// 下一步
			showStep(9);
		}
	}

	public void onValueSet(String key, Object value) {
	}

	public void onFailure(String key) {
	}

	public void onBack(String token) {
		app.navigator.showScreen(this, true);
	}

	/**
	 * Only the fields of the current mode are checked, and modes other than 2, 6 and 9 always
	 * pass. On a failure with key f21, f22, f23, f61 or f62, onPropertySet later moves the cursor
	 * to that field.
	 */
	public boolean validateInput() {
		if (mode == 2) {
			if ("".equals(oldPassword)) {
				msgBox.show("f21", "请填写密码！");
				return false;
			} else if (oldPassword.length() < 6) {
				msgBox.show("f21",
						"请输入6~20位的数字或字母的密码");
				return false;
			}

			if ("".equals(newPassword)) {
				msgBox.show("f22", "请填写新密码！");
				return false;
			} else if (newPassword.indexOf(" ") > -1) {
				msgBox.show("f11", "密码中不能包含空格！");
				return false;
			} else if (newPassword.length() < 6) {
				msgBox.show("f22",
						"请输入6~20位的数字或字母的新密码");
				return false;
			}

			if ("".equals(repeatPassword)) {
				msgBox.show("f23", "请填写重复密码！");
				return false;
			} else if (repeatPassword.indexOf(" ") > -1) {
				msgBox.show("f11", "重复密码中不能包含空格！");
				return false;
			} else if (repeatPassword.length() < 6) {
				msgBox.show("f23",
						"请输入6~20位的数字或字母的重复密码");
				return false;
			} else if (!repeatPassword.equals(newPassword)) {
				msgBox.show("f23", "两次密码输入不一致！");
				return false;
			}

		} else if (mode == 6) {
			if ("".equals(realName)) {
				msgBox.show("f61", "请填写真实姓名！");
				return false;
			} else if ("".equals(idNumber)) {
				msgBox.show("f62", "请填写身份证号！");
				return false;
			} else if (idNumber.length() != 18 && idNumber.length() != 15) {
				msgBox.show("f62", "请填写正确的身份证号！");
				return false;
			}
		} else if (mode == 9) {
			if ("".equals(verifyCode)) {
				msgBox.show("c1", "请填写验证码！");
				return false;
			}
		}
		return true;
	}

	/**
	 * The left soft key acts by mode, and in mode 3 it hands the key to the focused list row
	 * instead of submitting.
	 */
	public void onConfirmKey() {
		if (mode == 2) {
			submit(1);
		} else if (mode == 3) {
			menu.activateCurrent();
		} else if (mode == 5) {
			app.showMainMenu(2,
					4);
		} else if (mode == 6) {
			submit(2);
		} else if (mode == 8) {
			// Step 8 has no input, so it moves to step 9 without a request.
			showStep(9);
		} else if (mode == 9) {
			submit(3);
		} else if (mode == 10) {
			app.showMainMenu(2,
					2);
		}
	}

	/**
	 * Steps 8 and 9 go back to the first unbinding step, and every other mode leaves for a main
	 * menu entry.
	 */
	public void onCancelKey() {
		if (mode == 2) {
			app.showMainMenu(2,
					2);
		} else if (mode == 3) {
			app.showMainMenu(2, 5);
		} else if (mode == 5) {
			app.showMainMenu(2,
					4);
		} else if (mode == 6) {
			app.showMainMenu(2,
					4);
		} else if (mode == 8) {
			showStep(3);
		} else if (mode == 9) {
			showStep(3);
		} else if (mode == 10) {			
			app.showMainMenu(2,
					2);
		} else {
			app.showMainMenu(2,
					2);
		}
	}

	/**
	 * Nothing is sent unless validateInput passes for the current mode. The session code fills
	 * both of the first two arguments. For types 3 and 4, the token passed here is the one onData
	 * matches to route the reply.
	 */
	public void submit(int type) {
		if (validateInput()) {
			switch (type) {
			case 1:// 修改密码
				requester.changePassword(app.userSession.getCode(), app.userSession.getCode(), oldPassword, newPassword); break;
			case 2:// 完善个人信息
				requester.verifyIdentity(app.userSession.getCode(), app.userSession.getCode(), realName, idNumber); break;
			case 3:// 提交验证码
				requester.requestCheckCode(app.userSession.getCode(), app.userSession.getCode(), verifyCode, "3198"); break;
			case 4:// 获取短信验证码
				// Asks for an SMS code with an empty code value; the reply goes to the 3198_2
				// branch of onData.
				requester.requestCheckCode(app.userSession.getCode(), app.userSession.getCode(), "", "3198_2");
				break;
			}
		}
	}

	/**
	 * A key goes to the first taker: a visible message box, then an active request, then the list.
	 * Only keys that none of them take reach the soft keys.
	 */
	public void onKeyPressed(int keyCode) {
		if (msgBox.isVisible()) {
			msgBox.handleKey(keyCode, app.isSonyDevice);
			return;
		} else if (requester.isActive()) {
			requester.handleKey(keyCode, app.isSonyDevice);
			return;
		}

		if (menu.handleKey(keyCode, app.isSonyDevice)) {
			return;
		}

		if (app.navigator.isLeftSoftKey(keyCode, app.isSonyDevice)) {
			onConfirmKey();
		} else if (app.navigator.isRightSoftKey(keyCode, app.isSonyDevice)) {
			onCancelKey();
		}
	}

	/**
	 * The message box and request overlay are painted after the list, so they cover it.
	 */
	protected void paint(Graphics g) {
		app.drawFrame(g);
		app.drawTitle(g, pageTitle);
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
			onConfirmKey();
		} else if (app.navigator
				.isRightSoftKeyArea(x, y)) {
			onCancelKey();
		} else {
			menu.pointerPressed(x, y);
		}
	}

	/**
	 * Step 8 uses this for its own labels, while initSoftKeys puts the default labels back for the
	 * other steps.
	 */
	public void setSoftKeys(String left, String right) {
		app.navigator.setLeftKeyLabel(left);
		app.navigator.setRightKeyLabel(right);
	}

	public void initSoftKeys() {
		app.navigator.setLeftKeyLabel(UiText.labelOkTwo);
		app.navigator.setRightKeyLabel(UiText.labelReturn);
	}

	/**
	 * mode is set first because every handler branches on it. The list is then emptied and
	 * restarted with the separator before the step's new rows are added. A mode with no branch
	 * here, such as 5, shows only the separator.
	 */
	public void showStep(int step) {
		mode = step;
		menu.clear();
		menu.addElement(separator);

		if (mode == 2) {
			// ------------修改密码------------
			oldPwdField = new ValueItem("oldpwd", true, 1, this.app.navigator,
					this, "旧 密 码:", "");
			// Width grows with extraWidth; with an extraWidth of 10 it is 125 + 20 = 145.
			oldPwdField.setValueWidth(125 + app.extraWidth * 2);
			oldPwdField.buildEditForm("旧密码", "旧密码", "",
					20, TextField.ANY, "输入旧密码");
			oldPwdField.setX(5);
			menu.addElement(oldPwdField);

			menu.addElement(separator);

			newPwdField = new ValueItem("newpwd", true, 2, this.app.navigator,
					this, "新 密 码:", "");
			newPwdField.setValueWidth(125 + app.extraWidth * 2);
			newPwdField.buildEditForm("新密码", "新密码", "",
					20, TextField.ANY, "输入新密码");
			newPwdField.setX(5);
			menu.addElement(newPwdField);

			menu.addElement(separator);

			repeatPwdField = new ValueItem("newpwd2", true, 3,
					this.app.navigator,
					this, "重复密码:", "");
			repeatPwdField.setValueWidth(125 + app.extraWidth * 2);
			repeatPwdField.buildEditForm("重复密码", "重复密码", "",
					20, TextField.ANY, "输入重复密码");
			repeatPwdField.setX(5);
			menu.addElement(repeatPwdField);

			initSoftKeys();
		} else if (mode == 3) {// ------------第一步，取消绑定------------
			noticeText = new TextLabel(
					"点击\"获取验证码\"按钮，我们会将验证码以短信方式发送给您。", false, 1,
					this.app.navigator);
			noticeText.setX(5);
			menu.addElement(noticeText);

			// The tags getsms and sms are the actions onStatus receives from these two rows.
			actionItem = new TextItem(0, 2,
					this.app.navigator, this, "获取验证码", "getsms");
			actionItem.setX(5);
			menu.addElement(actionItem);

			ScrollBar divider = new ScrollBar(this.app.navigator);
			menu.addElement(divider);

			// actionItem is reassigned, so it keeps only this second row; the first row stays in
			// the list.
			actionItem = new TextItem(0, 3,
					this.app.navigator, this, "我已经收到验证码", "sms");
			actionItem.setX(5);
			menu.addElement(actionItem);

			initSoftKeys();

		} else if (mode == 6) {
			// ------------完善个人信息------------
			realNameField = new ValueItem("rname", true, 1,
					this.app.navigator,
					this, "真实姓名:", "");
			realNameField.setValueWidth(120 + app.extraWidth * 3);
			// Earlier confirmed values refill these fields, so coming back to this step keeps what
			// was typed.
			realNameField.buildEditForm("真实姓名", "真实姓名", realName,
					20, TextField.ANY, "输入真实姓名");
			realNameField.setX(5);
			menu.addElement(realNameField);

			idNumberField = new ValueItem("persionid", true, 2,
					this.app.navigator,
					this, "身份证号:", "");
			idNumberField.setValueWidth(120 + app.extraWidth * 3);
			idNumberField.buildEditForm("身份证号", "身份证号", idNumber,
					18, TextField.ANY, "输入身份证号");
			idNumberField.setX(5);
			menu.addElement(idNumberField);

			noticeText = new TextLabel(
					"身份信息是您中奖后的唯一领奖凭证，提交成功后不能修改", false, 3,
					this.app.navigator);
			noticeText.setX(5);
			menu.addElement(noticeText);

			initSoftKeys();

		} else if (mode == 8) {// ------------验证码已发送------------
			noticeText = new TextLabel(
					"我们已将验证码以短信的方式发送到您的手机上了，请您在收到短信后退出软件查看验证码。如果您已经查看了验证码点击下一步。",
					false, 1, this.app.navigator);
			noticeText.setX(5);
			menu.addElement(noticeText);

			setSoftKeys("下一步", "返回");

		} else if (mode == 9) {// ------------第二步，取消绑定------------
			noticeText = new TextLabel("第二步，取消绑定", false, 1,
					this.app.navigator);
			noticeText.setX(5);
			menu.addElement(noticeText);

			codeField = new ValueItem("codenum", true, 2,
					this.app.navigator,
					this, "验证码：  ", "");
			codeField.buildEditForm("验证码", "验证码", "",
					6, TextField.ANY, "输入请求取消绑定后短信发给您的验证码");
			codeField.setX(50);
			menu.addElement(codeField);

			noticeText = new TextLabel("请输入您收到的短信验证码，提交后取消绑定",
					false, 3, this.app.navigator);
			noticeText.setX(5);
			menu.addElement(noticeText);

			initSoftKeys();

		} else if (mode == 10) {// ------------取消绑定成功------------
			noticeText = new TextLabel("取消绑定成功！", false, 1,
					this.app.navigator);
			noticeText.setX(5);
			menu.addElement(noticeText);

			initSoftKeys();

		}

		menu.onShow();
	}

	/**
	 * Called when a message box is closed. Field failure keys move the cursor to the row at fault;
	 * the cursor counts the selectable fields from 0, so separator rows are skipped.
	 */
	public void onPropertySet(String key, Object data) {
		if ("su".equals(key)) {
			app.showLoginScreen(0, 0, 2, 0);
		} else if ("f21".equals(key)) {
			menu.setCursor(0);
		} else if ("f22".equals(key)) {
			menu.setCursor(1);
		} else if ("f23".equals(key)) {
			menu.setCursor(2);
		} else if ("f61".equals(key)) {
			menu.setCursor(0);
		} else if ("f62".equals(key)) {
			menu.setCursor(1);
		} else if ("n64".equals(key)) {
			app.showMainMenu(2, 0);
		}

	}

	/**
	 * The token names the edit row that was confirmed, and its text replaces the matching string
	 * that validateInput and submit read.
	 */
	public void onOk(String token) {
		if ("oldpwd".equals(token)) {
			oldPassword = oldPwdField.getText();
		} else if ("newpwd".equals(token)) {
			newPassword = newPwdField.getText();
		} else if ("newpwd2".equals(token)) {
			repeatPassword = repeatPwdField.getText();
		} else if ("rname".equals(token)) {
			realName = realNameField.getText();
		} else if ("persionid".equals(token)) {
			idNumber = idNumberField.getText();
		} else if ("codenum".equals(token)) {
			verifyCode = codeField.getText();
		}

		app.navigator.showScreen(this, true);
	}

}

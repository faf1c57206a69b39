/*
 * Runs a multi-step withdrawal screen that moves a user's balance to a bank card, with the current
 * step held in the step field and each step's form rebuilt by showStep. loadAccount picks the
 * first step: step 1 is a form to choose a bank and enter a card when no bank details are passed,
 * and step 2 is an amount form for the card passed in. Soft keys and taps go through submit and
 * goBack. From step 1 or 2, submit validates the input and asks the RequestTask for a fee quote.
 * onData reads the reply and moves to confirmation step 3 or 4, then sends the withdrawal and
 * shows success as step 5. ValueItem edits come back through onOk, which copies the typed text
 * into the String fields that validate and the requests read.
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
import app.ui2.NameListener;
import app.ui2.PropertyListener;
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui2.ValueItem;
import app.ui2.ChoiceItem;
import app.ui3.AppController;
import app.ui3.BaseScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class WithdrawPage extends BaseScreen implements ItemActionListener,
		NameListener, StatusListener, HttpListener,PropertyListener {

	/**
	 * Shows validation and network messages; while it is visible it takes every key and pointer
	 * event before the form does.
	 */
	private MessageBox messageBox = null;

	/**
	 * Set to 1 by onNameSelected when the chosen bank value is "BANKBRIEF", the value of the last
	 * two choices; step 1 then adds a free-text bank name field that validate requires.
	 */
	int otherBankMode;

	/**
	 * Ranges over 1 to 7; submit, goBack, validate and the input handlers all branch on it, and
	 * showStep is the main place that assigns it.
	 */
	int step;

	String amount;

	String bankBranch;

	String account;

	String cardNumber;

	String bankCode;

	String selectedBankCode;

	/**
	 * Set to 1 only by loadAccount, for an account that has the branch flag but no stored branch;
	 * step 2 then shows a branch input, and validate requires that input.
	 */
	int branchRequired;

	/**
	 * 1 when an opening-branch line must be entered or shown; steps 1, 3 and 4 test it, and step 1
	 * also makes the branch mandatory when it is set.
	 */
	int needsBranch;

	int bankKind;

	/**
	 * Field 4 of the account info; a chosen bank whose name occurs anywhere in this text as a
	 * substring gets a branch field.
	 */
	String branchBankList;

	String bankName;

	String selectedBankName;

	TextItem helpLink;

	ValueItem amountInput;

	ValueItem cardInput;

	ValueItem branchInput;

	ValueItem bankNameInput;

	/**
	 * Fee, arrival amount and remark come from a successful fee-quote reply and are shown on the
	 * confirmation steps 3 and 4.
	 */
	String fee;
	
	/**
	 * Sends the fee and withdrawal requests and reports back through onData; while active it gets
	 * input and is painted on top of the form.
	 */
	RequestTask submitter = null;

	final String bankKey = "bank";
	
	/**
	 * Parallel to bankCodes by index, 20 entries each, so a label at index i is submitted with the
	 * code at the same index.
	 */
	final String[] bankNames = {
			"中国银行","工商银行","农业银行","建设银行","招商银行",
			"中信银行","深圳发展银行","华夏银行","兴业银行","浦发银行",
			"民生银行","光大银行","交通银行","北京银行","上海银行",
			"广东发展银行","渤海银行","邮政储蓄" ,"农村信用社","其他银行"
	};
	
	/**
	 * The last two entries share "BANKBRIEF", which onNameSelected treats as the free-text "other
	 * bank" case.
	 */
	final String[] bankCodes = {
			"CHINA","ICBC","AGRICULTURAL","CONSTRUCTION","MERCHANTS",
			"CITIC","SDEVELOPMENT","HUAXIA","INDUSTRIAL","SPD",
			"CMBC","EVERBRIGHT","COMMUNICATION","00050","00084",
			"00052","00095","00051","BANKBRIEF","BANKBRIEF"
	};
	
	ChoiceItem bankChooser;
	
	/**
	 * Set true in the constructor; when false, the form list gets no key events.
	 */
	private boolean listEnabled;

	String openingBank;

	String remark;

	String realName;

	ListView formContainer = null;

	TextLabel label;

	String otherBankName;

	String arrivalAmount;

	String availableBalance;

	/**
	 * -1 means no saved step, so goBack from step 1 leaves for the main menu.
	 */
	int savedStep;

	/**
	 * Starts at step 1 with every text field empty; loadAccount must be called next to fill in the
	 * account data and build the first form.
	 */
	public WithdrawPage(AppController controller) {
		super(controller);
		this.bankChooser = null;
		this.listEnabled = true;
		this.step = 1;
		this.savedStep = -1;
		this.otherBankMode = 0;
		this.amount = "";
		this.fee = "";
		this.arrivalAmount = "";
		this.remark = "";
		this.realName = "";
		this.openingBank = "";
		this.bankName = "";
		this.bankBranch = "";
		this.account = "";
		this.bankCode = "";
		this.selectedBankName = "";
		this.otherBankName = "";
		this.cardNumber = "";
		this.selectedBankCode = "";
		this.availableBalance = "";
		this.branchRequired = 0;
		this.needsBranch = 0;
		this.bankKind = 0;
		this.branchBankList = "";
		this.submitter = new RequestTask(app.navigator,this);
		this.messageBox = new MessageBox(app.navigator,this);
		this.bankChooser = new ChoiceItem(true,1,app.navigator,this, "", "");
		// Loads the 20 label/code pairs into the chooser with index 0 preselected.
		this.bankChooser.setOptionsByIndexWithSlot("fs",100,bankNames,bankCodes,0);
		this.bankChooser.setX(10);
		// Reading the chooser here means step 1 starts with the first bank (code "CHINA") already
		// selected, so the bank-name check in validate passes before any choice is made.
		this.selectedBankCode = bankChooser.getChosenValue();
		this.selectedBankName = bankChooser.getChosenLabel();
		
		this.formContainer = new ListView(controller.navigator);
		// The list fills the space between the header and the soft-key bar; for example, a
		// 320-pixel screen with a 30-pixel header and a 30-pixel bar gives a list 260 pixels high.
		this.formContainer.setViewport(0, app.navigator.headerHeight, app
				.getScreenWidth(), app.getScreenHeight()
				- app.navigator.headerHeight - app.navigator.barHeight);
		this.initSoftKeys();
	}

	/**
	 * Each failure shows a message box with an id ("f1x" for step 1, "f2x" for step 2) and returns
	 * false; steps other than 1 and 2 always pass. The checks run in order, so the user sees only
	 * the first problem.
	 */
	public boolean validate() {
		if (this.step == 2) {
			if ((this.branchRequired == 1) && ("".equals(this.openingBank))) {
				this.messageBox.show("f21", "请输入开户行名称");
				return false;
			}
			if ("".equals(this.amount)) {
				this.messageBox.show("f22", "请输入提现金额！");
				return false;
			}
			// The empty check above guarantees substring(0, 1) has a character; an amount that
			// starts with zero, such as "0" or "05", is rejected.
			if ("0".equals(this.amount.substring(0, 1))) {
				this.messageBox.show("f22", "请输入正确的提现金额");
				return false;
			}
			return true;
		} else if (this.step == 1) {
			if ("".equals(this.selectedBankName)) {
				this.messageBox.show("f11", "请选择开户银行！");
				return false;
			}
			if ((this.otherBankMode == 1) && ("".equals(this.otherBankName))) {
				this.messageBox.show("f12", "请输入银行名称");
				return false;
			}
			if ((this.needsBranch == 1) && ("".equals(this.openingBank))) {
				this.messageBox.show("f13", "请输入开户行名称");
				return false;
			}
			if ("".equals(this.cardNumber)) {
				this.messageBox.show("f14", "请输入银行卡号");
				return false;
			}
			if ("".equals(this.amount)) {
				this.messageBox.show("f15", "请输入提现金额");
				return false;
			}
			if ("0".equals(this.amount.substring(0, 1))) {
				this.messageBox.show("f15", "请输入正确的提现金额");
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

	public void onData(HttpResponse response, String token) {
		if (response.statusCode == -1) {
			this.messageBox.show("n1", "联网失败，请稍候重试，如需帮助请拨打客服电话");
		} else if ((response.statusCode == 200) && ("5050".equals(token))) {
			String[] parts = LotteryUtils.splitLines(response.text);
			if ("0".equals(parts[0])) {
				this.fee = parts[1];
				this.arrivalAmount = parts[2];
				this.remark = parts[3];
				// The fee reply picks the confirmation step from the form that asked for it: step
				// 2 (saved card) goes to 4, and step 1 (new card) goes to 3.
				if (this.step == 2) {
					this.showStep(4);
				} else {
					this.showStep(3);
				}
			} else
				this.messageBox.show("n2", parts[1]);
		} else if ((response.statusCode == 200) && ("5022".equals(token))) {
			String[] parts = LotteryUtils.splitLines(response.text);
			if ("0".equals(parts[0])) {
				this.app.userSession.setBalance(parts[1]);
				this.showStep(5);
			} else
				this.messageBox.show("n2", parts[1]);
		} else {
			this.messageBox.show("n2", "网络繁忙，请您稍候再试!");
		}
	}

	/**
	 * Status strings come from the help links: "kefu" is the step 2 link, which opens help step 6,
	 * and "help" is the step 1 link, which opens help step 7.
	 */
	public void onStatus(String status) {
		if ("kefu".equals(status)) {
			this.showStep(6);
		} else if ("help".equals(status)) {
			this.showStep(7);
		}
	}

	public void onValueSet(String key, Object value) {
	}

	public void onFailure(String token) {
	}

	/**
	 * Re-displays this screen when a child view such as an edit form goes back.
	 */
	public void onBack(String key) {
		this.app.navigator.showScreen(this, true);
	}

	/**
	 * accountInfo is split on "*" and needs at least five fields: field 3 is the branch flag and
	 * field 4 the branch bank list. When bankInfo is given it needs name, branch, account and code
	 * at indices 0 to 3.
	 */
	public void loadAccount(String realName, String[] bankInfo,
			String accountInfo, String balance) {
		this.realName = realName;
		this.availableBalance = balance;
		String[] infoParts = LotteryUtils.split(accountInfo, "*");
		this.branchBankList = infoParts[4];
		if (bankInfo == null) {
			this.step = 1;
			// With no saved card, step 1 starts on the preselected first bank, so that bank's
			// branch need is checked here as onNameSelected would check it.
			if (this.branchBankList.indexOf(this.selectedBankName) >= 0) {
				this.needsBranch = 1;
			}
		} else {
			this.step = 2;
			this.bankName = bankInfo[0];
			this.bankBranch = bankInfo[1];
			this.account = bankInfo[2];
			this.bankCode = bankInfo[3];
			// A flag of "1" shows a branch line either way: with no stored branch the user must
			// type one, and with a stored branch it is copied into openingBank for display and
			// sending.
			if (("1".equals(infoParts[3])) && ("".equals(this.bankBranch))) {
				this.branchRequired = 1;
				this.needsBranch = 1;
			}
			if (("1".equals(infoParts[3])) && (!("".equals(this.bankBranch)))) {
				this.openingBank = this.bankBranch;
				this.needsBranch = 1;
			}
		}
		this.showStep(this.step);
	}

	/**
	 * Steps 1 and 2 validate and then ask for a fee quote, and steps 3 and 4 send the withdrawal.
	 * Step 5 leaves the screen, and help steps 6 and 7 return to the form they were opened from.
	 */
	public void submit() {
		if (this.step == 1) {
			if (this.validate())
				this.checkFee();
		} else if (this.step == 2) {
			if (this.validate())
				this.checkFee();
		} else if (this.step == 3) {
			this.sendWithdraw();
		} else if (this.step == 4) {
			this.sendWithdraw();
		} else if (this.step == 5) {
			this.app.showMainMenu(2, 1);
		} else if (this.step == 6) {
			this.showStep(2);
		} else if (this.step == 7) {
			this.showStep(1);
		}
	}

	/**
	 * Mirrors submit: the confirmation steps go back to their forms, the help steps go back to the
	 * form whose link opened them, and the top-level steps leave for the main menu.
	 */
	public void goBack() {
		if (step == 1) {
			if (savedStep == -1){
				app.showMainMenu(2, 1);
			}else {
				// Only the step number is restored here; showStep is not called, so the list keeps
				// its current items.
				step = savedStep;
			}
		} else if (step == 2)
			app.showMainMenu(2, 1);
		else if (step == 3)
			showStep(1);
		else if (step == 4)
			showStep(2);
		else if (step == 4)
			app.showMainMenu(2, 1);
		else if (step == 5)
			app.showMainMenu(2, 1);
		else if (step == 6)
			showStep(2);
		else if (step == 7)
			showStep(1);
	}

	/**
	 * In steps 3 and 4 validate has no checks and passes. Both userId and token take the session
	 * code.
	 */
	public void sendWithdraw() {
		if (this.validate()) {
			// An empty branch is sent as the literal text "null", and the field keeps that value
			// afterwards.
			if ("".equals(this.openingBank)) {
				this.openingBank = "null";
				
			}
			String userId = app.userSession.getCode();
			String token = app.userSession.getCode();
			
			// Step 4 sends the saved card's bank and account; step 3 sends the bank chosen on the
			// form and the typed card number.
			if (this.step == 4) {
				this.submitter.submitWithdraw(userId, token, amount, bankCode, bankName,
						openingBank, realName, this.account);
			} else {
				this.submitter.submitWithdraw( userId, token, amount, selectedBankCode,
						selectedBankName, openingBank, realName, cardNumber);
			}
		}
	}
	
	/**
	 * Keys go to the first taker in this order: message box, active request, expanded bank chooser
	 * on step 1, form list, and then the soft keys. An item that consumes a key stops the soft-key
	 * handling.
	 */
	public void onKeyPressed(int key){
		if(this.messageBox.isVisible()){
			this.messageBox.handleKey(key, app.isSonyDevice);
			return;
		}
		if(this.submitter.isActive()){
			this.submitter.handleKey(key, app.isSonyDevice);
			return;
		}
		// While the chooser is expanded on step 1, a key it does not consume skips the list and
		// falls through to the soft-key checks.
		if(this.step == 1 && this.bankChooser.isExpanded()){
			if(this.bankChooser.handleKey(key, app.isSonyDevice))
				return;
		}else if (listEnabled){
			if(formContainer.handleKey(key, app.isSonyDevice))
				return;
		}
		if (app.navigator.isLeftSoftKey(key, app.isSonyDevice)) {
			this.submit();
			return;
		}
		if (app.navigator.isRightSoftKey(key, app.isSonyDevice)) {
			this.goBack();
			return;
		}
	}
	
	/**
	 * Painted back to front, so the message box and request overlay are drawn over the form.
	 */
	public void paint(Graphics graphics){
		this.app.drawFrame(graphics);
		this.app.drawTitle(graphics, "账户提现");
		this.app.drawLogo(graphics);
		this.formContainer.paint(graphics);
		this.messageBox.paint(graphics);
		this.submitter.paint(graphics);
	}
	
	/**
	 * Drags go to the expanded chooser on step 1, and the list scrolls as well.
	 */
	public void onPointerDragged(int x,int y){
		if(step == 1 && this.bankChooser.isExpanded()){
			this.bankChooser.onDrag(x,y);
		}
		this.formContainer.handleDrag(x,y);
	}
	
	/**
	 * Uses the same order as onKeyPressed. A tap reaches the form list only when it misses both
	 * soft-key areas.
	 */
	public void onPointerReleased(int x,int y)
	{
		if(this.messageBox.isVisible()){
			this.messageBox.handlePointer(x,y);
			return;
		}
		
		if(this.submitter.isActive()){
			this.submitter.handlePointer(x,y);
			return;
		}
		if(this.bankChooser.isExpanded() && step == 1) {
			this.bankChooser.onPress(x,y);
			return;
		}
		if (this.app.navigator.isLeftSoftKeyArea(x,y)) {
			this.submit();
			return;
		}
		if (this.app.navigator.isRightSoftKeyArea(x,y)) {
			this.goBack();
			return;
		}
		this.formContainer.pointerPressed(x,y);
	}

	/**
	 * queryWithdrawFee answers with token 5050, which onData uses to move on to a confirmation
	 * step.
	 */
	public void checkFee() {
		if (this.validate()) {
			String userId = app.userSession.getCode();
			String token = app.userSession.getCode();
			// Step 1 quotes with the code chosen on the form; the other steps use the saved card's
			// code from loadAccount.
			if (this.step == 1) {
				this.submitter.queryWithdrawFee(userId, token, amount,
						selectedBankCode);
			} else {
				this.submitter.queryWithdrawFee(userId, token, amount, bankCode);
			}
		}
	}
	
	/**
	 * Empties the list and adds new items for the given step, so ValueItems are newly created on
	 * each call. Text already entered lives in the String fields that onOk fills.
	 */
	public void showStep(int step) {
		this.step = step;
		this.formContainer.clear();
		if (this.step == 1) {
			this.label = new TextLabel("真实姓名： "
					+ (this.realName), false, 0, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("须使用本人银行卡", false, 10,
					app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.formContainer.addElement(this.bankChooser);
			// The optional rows added here and for the branch shift the positions of the card and
			// amount inputs that follow.
			if (this.otherBankMode == 1) {
				this.bankNameInput = new ValueItem("otherbankname1", true,2, app.navigator, this,"银行名称:", "");
				this.bankNameInput.buildEditForm("银行名称","银行名称：","",50,TextField.ANY,"输入银行名称");
				this.bankNameInput.setX(10);
				this.formContainer.addElement(this.bankNameInput);
			}
			if (this.needsBranch == 1) {
				this.label = new TextLabel("开户行(**分行**支行):", false, 5,
						app.navigator);
				this.label.setX(5);
				this.formContainer.addElement(this.label);
				this.branchInput = new ValueItem("kfbank1", true, 3, app.navigator, this,"", "");
				this.branchInput.buildEditForm("开户行","开户行：","",80,TextField.ANY,"输入开户行");
				this.branchInput.setX(10);
				this.formContainer.addElement(this.branchInput);
				// One of three codes adds a service-hotline line under the branch input.
				if ("AGRICULTURAL".equals(selectedBankCode)) {
					this.label = new TextLabel("农行客服电话95599", false, 1,
							app.navigator);
					label.setX(5);
					this.formContainer.addElement(this.label);
				} else if ("COMMUNICATION".equals(selectedBankCode)) {
					this.label = new TextLabel("交行客服电话95559", false, 1,
							app.navigator);
					label.setX(5);
					this.formContainer.addElement(this.label);
				} else if ("00051".equals(selectedBankCode)) {
					this.label = new TextLabel("邮政客服电话95580", false, 1,
							app.navigator);
					label.setX(5);
					this.formContainer.addElement(this.label);
				}
			}
			this.label = new TextLabel("银行卡号:", false, 4, app.navigator);
			this.label.setX(5);
			this.formContainer.addElement(this.label);
			this.cardInput = new ValueItem("bankcard1", true, 5, app.navigator, this,"", "");
			// Card numbers are numeric, up to 20 characters; amounts below are numeric, up to 10.
			this.cardInput.buildEditForm("银行卡号","银行卡号：","",20,TextField.NUMERIC,"输入银行卡号");
			this.cardInput.setX(10);
			this.formContainer.addElement(this.cardInput);
			this.label = new TextLabel("提现金额", false, 1, app.navigator);
			this.label.setX(5);
			this.formContainer.addElement(this.label);
			this.amountInput = new ValueItem("backNum", true, 6, app.navigator, this,"", "元");
			this.amountInput.setValueWidth(60+app.extraWidth);
			this.amountInput.buildEditForm("提现金额","提现金额：","",10,TextField.NUMERIC,"输入提现金额");
			this.amountInput.setX(10);
			this.formContainer.addElement(this.amountInput);
			
			this.label = new TextLabel("可提现金额:  "
					 + (this.availableBalance) + "元", false, 4,
					app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			// Its status "help" makes onStatus open step 7, and submit or goBack on step 7 returns
			// to step 1.
			this.helpLink = new TextItem(1, 3, app.navigator, this,
					"提现需要帮助，请联系客服", "help");
			this.helpLink.setX(5);
			this.formContainer.addElement(this.helpLink);
		} else if (this.step == 2) {
			this.label = new TextLabel("真实姓名： "
					+ (this.realName), false, 0, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("银行名称："
					+ (this.bankName), false, 1, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("账号："
					+ (this.account), false, 2, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			if (this.branchRequired == 1) {
				this.label = new TextLabel("开户行(**分行**支行):", false, 5,
						app.navigator);
				this.label.setX(5);
				this.formContainer.addElement(this.label);
				// On the saved-card form the branch input allows 50 characters, where step 1
				// allows 80.
				this.branchInput = new ValueItem("kfbank1", true,2, app.navigator, this,"", "");
				this.branchInput.buildEditForm("开户行","开户行：","",50,TextField.ANY,"输入开户行");
				this.branchInput.setX(10);
				this.formContainer.addElement(this.branchInput);
				if ("AGRICULTURAL".equals(this.bankCode)) {
					this.label = new TextLabel("农行客服电话95599", false, 1,
							app.navigator);
					label.setX(5);
					this.formContainer.addElement(this.label);
				} else if ("COMMUNICATION".equals(this.bankCode)) {
					this.label = new TextLabel("交行客服电话95559", false, 1,
							app.navigator);
					label.setX(5);
					this.formContainer.addElement(this.label);
				} else if ("00051".equals(this.bankCode)) {
					this.label = new TextLabel("邮政客服电话95580", false, 1,
							app.navigator);
					label.setX(5);
					this.formContainer.addElement(this.label);
				}
			}
			this.label = new TextLabel("提现金额", false, 5, app.navigator);
			this.label.setX(5);
			this.formContainer.addElement(this.label);
			this.amountInput = new ValueItem("backNum", true, 6, app.navigator, this,"", "元");
			this.amountInput.setValueWidth(60+app.extraWidth);
			this.amountInput.buildEditForm("提现金额","提现金额：","",10,TextField.NUMERIC,"输入提现金额");
			this.amountInput.setX(10);
			this.formContainer.addElement(this.amountInput);
			
			this.label = new TextLabel("可提现金额:  "
					 + (this.availableBalance) + "元", false, 4,
					app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			// Its status "kefu" opens step 6, and submit or goBack on step 6 returns to step 2.
			this.helpLink = new TextItem(1, 8, app.navigator, this,
					"提现需要帮助,联系客服", "kefu");
			this.formContainer.addElement(this.helpLink);
		} else if (this.step == 3) {
			this.label = new TextLabel("真实姓名： "
					+ (this.realName), false, 0, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("银行名称："
					+ (this.selectedBankName), false, 1, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			// Step 3 reviews the new-card data (chosen bank and typed card number); step 4 reviews
			// the saved bankName and account.
			if (this.needsBranch == 1) {
				this.label = new TextLabel("开户行:" + (this.openingBank), false,
						2, app.navigator);
				label.setX(5);
				this.formContainer.addElement(this.label);
			}
			this.label = new TextLabel("账号："
					+ (this.cardNumber), false, 3, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("欲提金额: "
					+ (this.amount), false, 4, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("手续费："
					+ this.fee + " 元", false, 5, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("实际到账金额："
					+ this.arrivalAmount + " 元", false, 6, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("备注:"
					+ (this.remark), false, 7, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("提示： 请确认您的提现资料正确，错误的资料会导致提现失败！",
					false, 8, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
		} else if (this.step == 4) {
			this.label = new TextLabel("真实姓名： "
					+ (this.realName), false, 0, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("银行名称："
					+ (this.bankName), false, 1, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			if (this.needsBranch == 1) {
				this.label = new TextLabel("开户行:" + (this.openingBank), false,
						2, app.navigator);
				label.setX(5);
				this.formContainer.addElement(this.label);
			}
			this.label = new TextLabel("账号："
					+ (this.account), false, 3, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("欲提金额: "
					+ (this.amount), false, 4, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("手续费："
					+ this.fee + " 元", false, 5, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("实际到账金额："
					+ this.arrivalAmount + " 元", false, 6, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("备注:"
					+ (this.remark), false, 7, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
		} else if (this.step == 5) {
			this.label = new TextLabel("申请提交成功 我们会在最短的时间处理您的请求。款项汇出后一般会在2~4个工作日内到达您的银行账户。请您注意查收",
					false, 0, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
		} else if (this.step == 6) {
			this.label = new TextLabel("(1)为保证您的账户资金安全，您只能使用您本人的银行卡进行提现。",
					false, 0, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel(
					"(2)使用特定不能提现的充值渠道（如手机充值卡）充值的金额或活动赠送彩金均不能提现。", false, 1,
					app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("更多服务，请联系客服：4001234567", false, 2, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
		} else if (this.step == 7) {
			this.label = new TextLabel("(1)为保证您的账户资金安全，您只能使用您本人的银行卡进行提现。",
					false, 0, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel(
					"(2)使用特定不能提现的充值渠道（如手机充值卡）充值的金额或活动赠送彩金均不能提现。", false, 1,
					app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
			this.label = new TextLabel("更多服务，请联系客服：4001234567", false, 2, app.navigator);
			label.setX(5);
			this.formContainer.addElement(this.label);
		}
	}

	/**
	 * Called when the bank chooser selection changes. It updates the other-bank mode, name, code
	 * and branch need from the new choice, then rebuilds step 1 to add or drop the optional rows.
	 */
	public void onNameSelected(String name) {
		if ("BANKBRIEF".equals(bankChooser.getChosenValue())){
			this.otherBankMode = 1;
		}else {
			this.otherBankMode = 0;
		}
		this.selectedBankName = bankChooser.getChosenLabel();
		this.selectedBankCode = bankChooser.getChosenValue();
		if (this.branchBankList.indexOf(this.selectedBankName) >= 0) {
			this.needsBranch = 1;
		} else {
			this.needsBranch = 0;
		}
		this.showStep(1);
	}
	
	/**
	 * Sets the labels of the left soft key (submit) and the right soft key (goBack).
	 */
	public void initSoftKeys() {
		this.app.navigator.setLeftKeyLabel(UiText.labelOkTwo);
		this.app.navigator.setRightKeyLabel(UiText.labelReturn);
	}
	
	/**
	 * Keys match the message ids from validate. For some of them the list cursor moves to a fixed
	 * index (1, 4 or 6), whatever optional rows showStep added; for "f15" the chooser highlight is
	 * cleared.
	 */
	public void onPropertySet(String key, Object value)
	{
		if("f12".equals(key))
		{
			this.formContainer.setCursor(1);
		}
		else if("f13".equals(key))
		{
			this.formContainer.setCursor(4);
		}
		else if("f14".equals(key))
		{
			this.formContainer.setCursor(6);
		}
		else if("f15".equals(key))
		{
			if(this.bankChooser.highlighted)
			{
				this.bankChooser.highlighted = false;
			}
		}
		else if("f21".equals(key))
		{
		}
		else if("f22".equals(key))
		{
		}
	}
	
	/**
	 * Keys are the ids of the ValueItems built in showStep; each copies its edited text into the
	 * field that validate and the requests read.
	 */
	public void onOk(String key)
	{
		if("otherbankname1".equals(key))
		{
			this.otherBankName = this.bankNameInput.getText();
		}
		else if("kfbank1".equals(key))
		{
			this.openingBank = this.branchInput.getText();
		}
		else if("bankcard1".equals(key))
		{
			this.cardNumber = this.cardInput.getText();
		}
		else if("backNum".equals(key))
		{
			this.amount = this.amountInput.getText();
		}
		// Returns the display to this screen after editing, whichever key was confirmed.
		this.app.navigator.showScreen(this, true);
	}
}

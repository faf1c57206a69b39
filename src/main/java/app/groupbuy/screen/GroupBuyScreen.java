/*
 * Runs a group-buy lottery screen: it pages through open plans from the server, shows one plan's
 * detail so shares can be bought, and lets a logged-in user pick numbers and start a new plan. The
 * field state5 selects the mode: 0 is the plan list, 1 is number picking, 2 is plan setup and 3 is
 * plan detail. buildView refills the one shared ListView for modes 0, 2 and 3, and the key and
 * pointer handlers route input by mode and by whichever overlay is open. Every server call goes
 * through sendRequest, which runs validateInput first, and each reply arrives in onData under an
 * id that decides how its text is parsed and which view is built next. Picked bets collect in
 * entries, and recalcTotals then recalcPayment derive the totals, order strings, split options and
 * amount to pay from them.
 */
package app.groupbuy.screen;

import app.lottery.rules.TextStyle;
import app.lottery.util.LotteryUtils;
import app.net.HttpListener;
import app.net.HttpResponse;
import app.net.RequestTask;
import app.ui.UiText;
import app.ui2.CheckBoxItem;
import app.ui2.ChoiceItem;
import app.ui2.ItemActionListener;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.NameListener;
import app.ui2.PopupMenu;
import app.ui2.PageListener;
import app.ui2.PageNavigator;
import app.ui2.PropertyListener;
import app.ui2.ScrollBar;
import app.ui2.StatusListener;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui2.TextListener;
import app.ui2.ToggleListener;
import app.ui2.ValueItem;
import app.ui3.AppController;
import app.ui3.BaseScreen;
import app.lottery.ui.BetPanel;
import app.lottery.ui.BetPanel2;
import app.lottery.ui.PagerListener;
import app.lottery.ui.PaintListener;

import javax.microedition.lcdui.Graphics;

public class GroupBuyScreen extends BaseScreen implements PagerListener,
		PaintListener, HttpListener, TextListener, NameListener,
		StatusListener, ItemActionListener, PropertyListener, PageListener,
		ToggleListener {
	/**
	 * Dialog for errors and confirmations; a confirmed dialog reports its key to onPropertySet,
	 * where "sss" reloads the list and "queren" buys shares.
	 */
	private MessageBox dialogs = null;

	/**
	 * Pager for a plan's number pages, filled from reply 30b9; while active it takes keys ahead of
	 * everything except the dialog and the request task.
	 */
	private PageNavigator numberPad = null;

	/**
	 * Number panel for types 0, 1 and 3; it stays null until initOptions runs on reply 3079.
	 */
	private BetPanel buyView = null;

	/**
	 * Number panel for types 2 and 4, the only types that use it; null until initOptions runs.
	 */
	private BetPanel2 lotteryView = null;

	/**
	 * Sends every server request and reports each reply to onData with the request id.
	 */
	private RequestTask sender = null;

	/**
	 * The single list reused by modes 0, 2 and 3; buildView resets it and adds every item again.
	 */
	ListView menu = null;

	ChoiceItem typeChooser = null;

	private boolean menuVisible = true;

	/**
	 * Lottery type 0 to 4 given to the constructor; it picks productCode, the title and which
	 * panel is used, and types 2 and 4 share one code.
	 */
	int type = 0;

	private int savedIndex = 0;

	/**
	 * Current mode: 0 list, 1 number picking, 2 plan setup, 3 plan detail; onOk, onCancel,
	 * onStatus, the input handlers and paint all branch on it.
	 */
	int state5 = 0;

	int pageSize = 30;

	/**
	 * List filter value, "0" or "2" from typeValues, sent with request 1; in detail mode "0" also
	 * decides whether the buy field appears.
	 */
	String chooserType = "0";

	TextItem button = null;

	TextLabel label = null;

	String[] spareLabels;

	/**
	 * Paragraphs of the list reply: index 0 is the page header and each later row has lines plan
	 * token, two text lines and a hex colour.
	 */
	String[] orderList;

	/**
	 * Lines of the detail reply: 0 product, 1 share price, 2 remaining shares, 3 note, then text
	 * lines shown from index 4 up to the second last.
	 */
	String[] resultParts;

	/**
	 * Token of the row last opened from the list; requests 3, 5 and 6 send it.
	 */
	String planId;

	int emptyCount = 0;

	String[] typeLabels = { "未满员", "满员" };

	String[] typeValues = { "0", "2" };

	ScrollBar footer = new ScrollBar(app.navigator, 10);

	ChoiceItem splitChooser = null;

	final String fsKey = "fs";

	ChoiceItem secretChooser = null;

	ValueItem reserveField = null;

	ValueItem multipleField = null;

	/**
	 * Share count editor for buying into a plan, key "rg"; it is created once and added again each
	 * time the detail view is built.
	 */
	ValueItem amountField = new ValueItem("rg", true, 0, app.navigator, this,
			"我要认购", "份");

	ValueItem countField = null;

	ValueItem commissionField = null;

	ValueItem titleField = null;

	/**
	 * Amount due as text, the share price times copies, shown in the detail view and the confirm
	 * dialog.
	 */
	String payAmount = "0";

	/**
	 * Text of the starter's payment computed by recalcPayment.
	 */
	String totalPayText = "0";

	/**
	 * Add-on checkbox, key "zhhao"; it is shown only when productCode is "113".
	 */
	CheckBoxItem addOnCheck = null;

	// 是否有上一页
	private boolean hasPrevPage = true;

	// 是否有下一页
	private boolean hasNextPage = true;

	/**
	 * Set by onToggle; when true, recalcTotals scales totals by 3/2 and extends orderSummary.
	 */
	boolean addOn = false;

	/**
	 * Popup opened in mode 1 whose values "1" submit the bet and "2" clear the numbers, both
	 * handled in onText.
	 */
	private PopupMenu panel = null;

	final String tcKey = "tc";

	final String bmKey = "bm";

	final String[] purchaseLabels = { "合买投注", "号码清空" };

	final String[] purchaseValues = { "1", "2" };

	/**
	 * Three share-split options filled by recalcTotals and offered by splitChooser under key "fs".
	 */
	String[] splitLabels = new String[3];

	String[] splitValues = new String[3];

	final String[] commissionOptions = { "无", "1%", "2%" };

	final String[] commissionValues = { "0", "1", "2" };

	final String[] secretLabels = { "所有人可见", "参与人可见", "完全保密" };

	final String[] secretValues = { "0", "1", "2" };

	/**
	 * Rows requested per list page.
	 */
	int listPageSize = 10;

	/**
	 * One-based list page number, moved by the "prepage" and "nextpage" tokens.
	 */
	int pageIndex = 1;

	/**
	 * Rows per number page, derived from the screen height in the constructor.
	 */
	int codeRows = 10;

	/**
	 * Number page sent with request 6; it is reset to 1 when the user opens the numbers.
	 */
	int codePage = 1;

	/**
	 * Shares to buy as typed text; a new detail resets it to "1".
	 */
	String copies = "1";

	/**
	 * Shares still open in the plan; validateInput caps copies at this value.
	 */
	int remaining = 0;

	float price;

	String pendingText = "";

	/**
	 * Entries joined as gameCode*selection with "||" between them.
	 */
	String orderText = "";

	/**
	 * Order string sent with request 2; it equals orderText, plus "11~" when addOn is set.
	 */
	String orderSummary = "";

	int defaultCount = 1;

	int savedCount = 0;

	int pageFlag = 0;

	String note = "";

	int sum = 0;

	String issueTime = "";

	String product;

	String productCode;

	String sourceId = "";

	String lotteryTitle = "";

	/**
	 * Menu cursor at the moment a plan was opened, restored when going back to the list.
	 */
	int selectedIndex = 0;

	String ticketInfo;

	/**
	 * Plan total shown as "共 N 元": the stake sum times multiple, scaled by 3/2 with addOn.
	 */
	int totalCount = 0;

	/**
	 * Sum of entry stakes, scaled by 3/2 with addOn but not multiplied by multiple.
	 */
	int totalAmount = 0;

	int multiple = 1;

	String reserveCount = "0";

	String secretType = "0";

	/**
	 * Number of shares the plan is split into, as text; it is set by recalcTotals or the split
	 * chooser and divides totalCount in recalcPayment and validateInput.
	 */
	String perUnit = "0";

	/**
	 * Money per share, totalCount / perUnit, set only when request 2 passes validation.
	 */
	float ratio = 0.0F;

	String ticketKey = "";

	/**
	 * Shares the starter buys, as typed text; empty counts as zero in recalcPayment but fails
	 * validation.
	 */
	String fundCount = "";

	String commissionRate = "0";

	/**
	 * Plan declaration text; onSubmit presets it to the period name plus "期".
	 */
	String declaration = "";

	/**
	 * Bets collected for the new plan, in the order they were added; null until the first bet is
	 * added.
	 */
	private TextStyle[] entries;

	/**
	 * Sets product code and title for the type, builds the shared widgets and immediately asks for
	 * the first list page.
	 */
	public GroupBuyScreen(AppController app, int type) {
		super(app);
		this.type = type;
		if (type == 0) {
			productCode = "B001";
			lotteryTitle = "  双色球";
		} else if (type == 1) {
			productCode = "113";
			lotteryTitle = "  大乐透";
		} else if (type == 2) {
			lotteryTitle = "  3D";
			productCode = "D3";
		} else if (type == 3) {
			lotteryTitle = "  七乐彩";
			productCode = "QL730";
		} else if (type == 4) {
			lotteryTitle = "  3D";
			productCode = "D3";
		}
		sender = new RequestTask(app.navigator, this);

		dialogs = new MessageBox(app.navigator, this);
		numberPad = new PageNavigator(app.navigator, this);
		addOnCheck = new CheckBoxItem("zhhao", this, "追加投注", true, 1,
				app.navigator);
		panel = new PopupMenu(app.navigator, this);
		panel.setItems("test", purchaseLabels, purchaseValues);
		menu = new ListView(app.navigator);
		menu.setViewport(0, app.navigator.headerHeight, app.getScreenWidth(),
				app.getScreenHeight() - app.navigator.headerHeight
						- app.navigator.barHeight);
		// Rows fit between header, one row, a 20 pixel gap and the soft key bar; for example
		// height 320, header 30, row 20 and bar 30 give (320-30-20-20-30)/20 = 11.
		codeRows = (app.getScreenHeight() - app.navigator.headerHeight
				- app.navigator.rowHeight - 20 - app.navigator.barHeight)
				/ app.navigator.rowHeight;
		setOkSoftKeys();
		typeChooser = new ChoiceItem(true, 0, app.navigator, this, "", "");
		// The list loads at once with page 1 and filter "0"; the reply builds mode 0.
		sendRequest(1);
	}

	/**
	 * Pager callback: stores the requested page and fetches it with request 6.
	 */
	public void onPageChanged(int page) {
		this.codePage = page;
		sendRequest(6);
	}

	/**
	 * Appends one bet by copying into an array one longer, so order is kept and duplicates are
	 * allowed; a null array starts at length 1.
	 */
	public void addEntry(TextStyle item) {
		if (entries != null) {
			int size = entries.length;
			TextStyle[] temp = new TextStyle[size];
			for (int i = 0; i < size; i++) {
				temp[i] = entries[i];
			}
			entries = new TextStyle[size + 1];
			for (int i = 0; i < size; i++) {
				entries[i] = temp[i];
			}
			entries[size] = item;
		} else {
			entries = new TextStyle[1];
			entries[0] = item;
		}
	}

	/**
	 * The id tells which request replied. 3085 is the hall list, 30c3 the plan detail, 3083 and
	 * 3081 buy results, 30b9 the number pages and 3079 the open issues. A statusCode of -1 means
	 * the connection failed. Any other non-200 code, or an unknown id, shows a busy message.
	 */
	public void onData(HttpResponse httpResult, String id) {
		if (httpResult.statusCode == -1) {
			dialogs.show("n2", "联网失败，请稍候重试，如需帮助请拨打客服电话");
		} else if (httpResult.statusCode == 200 && "3085".equals(id)) {
			// 解析合买列表及分页信息
			String data = httpResult.text;
			// The page header is read before the rows so the paging buttons match this reply.
			parsePageInfo(data);
			String[] result = LotteryUtils.splitParagraphs(data);
			// The list is kept only when more than the header paragraph arrived. Otherwise no
			// plan is listed and the empty message is shown.
			if (result.length > 1) {
				orderList = result;
			} else {
				orderList = null;
			}
			// The list view is rebuilt with the cursor at the top for either outcome.
			buildDefaultView(0);
		} else if (httpResult.statusCode == 200 && "30c3".equals(id)) {
			resultParts = LotteryUtils.splitLines(httpResult.text);
			// Indexes 0 to 3 are read, so a detail has at least 4 lines. A shorter reply is an
			// error, and its last line is shown. A new detail resets copies to 1 and payAmount to
			// one share's price.
			if (resultParts.length > 3) {
				product = resultParts[0];
				price = Float.parseFloat(resultParts[1]);
				remaining = Integer.parseInt(resultParts[2]);
				note = resultParts[3];
				payAmount = String.valueOf(price);
				copies = "1";
				buildDefaultView(3);
			} else {
				// The last line of a short reply is taken as the server's message.
				dialogs.show("n2", resultParts[resultParts.length - 1]);
			}
		} else if (httpResult.statusCode == 200 && "3083".equals(id)) {
			String[] lines = LotteryUtils.splitLines(httpResult.text);
			if ("0".equals(lines[0])) {
				app.userSession.setBalance(lines[2]);
				dialogs.show("sss", "合买成功！");
			} else {
				dialogs.show("n2", lines[1]);
			}
		} else if (httpResult.statusCode == 200 && "3081".equals(id)) {
			String[] lines = LotteryUtils.splitLines(httpResult.text);
			if ("0".equals(lines[0])) {
				app.userSession.setBalance(lines[2]);
				dialogs.show("sss", "发起合买成功！");
			} else {
				dialogs.show("n2", lines[1]);
			}
		} else if (httpResult.statusCode == 200 && "30b9".equals(id)) {
			String data = httpResult.text;
			String[] paragraphs = LotteryUtils.splitParagraphs(data);
			// The status sits in the first paragraph, but the pager is given the whole reply text.
			String[] result = LotteryUtils.splitLines(paragraphs[0]);
			if ("0".equals(result[0])) {
				numberPad.loadPages(data);
			} else {
				dialogs.show("n2", result[1]);
			}
		} else if (httpResult.statusCode == 200 && "3079".equals(id)) {
			String data = httpResult.text;
			String[] items = LotteryUtils.splitParagraphs(data);
			String[] labels = new String[items.length - 1];
			String[] values = new String[items.length - 1];
			for (int i = 0; i < labels.length; i++) {
				String[] result = LotteryUtils.splitLines(items[i]);
				labels[i] = result[0];
				values[i] = result[1];
			}
			initOptions(labels, values);
			// With the panel built, the screen enters number picking and the left key opens the
			// popup.
			state5 = 1;
			setMenuSoftKeys();
		} else {
			dialogs.show("n2", "网络繁忙，请您稍候再试!");
		}
	}

	public void onFormClosed() {
		app.navigator.showScreen(this, true);
	}

	/**
	 * Handles tokens from the list buttons; the same token means different things in each mode.
	 */
	public void onStatus(String token) {
		if (state5 == 0) {
			// Starting a plan needs a login; a guest goes to the login screen instead.
			if ("set".equals(token)) {
				if (app.isLoggedIn()) {
					menuVisible = false;
					requestIssues(productCode);
				} else {
					app.navigator.showScreen(this, true);
					app.showLoginScreen(0, 0, 10, savedIndex);
				}
			} else if ("prepage".equals(token)) {
				pageIndex -= 1;
				sendRequest(1);
			} else if ("nextpage".equals(token)) {
				pageIndex += 1;
				sendRequest(1);
			} else {
				// Any other token in list mode is a plan row's token, row[0], so it becomes planId
				// and its detail is requested.
				this.planId = token;
				selectedIndex = menu.getCursor();
				sendRequest(3);
			}
		} else if (state5 == 2) {
			if (!"cont".equals(token)) {
				// Delete buttons carry "u_" plus the entry index, matching the tokens buildView
				// gives them.
				for (int i = 0; i < entries.length; i++) {
					if (new StringBuffer().append("u_").append(i).toString()
							.equals(token)) {
						removeEntry(i);
					}
				}
			} else {
				// "cont" returns to number picking with the panel cleared and not ready to submit.
				menuVisible = false;
				if (this.type != 2 && this.type != 4) {
					buyView.canSubmit = false;
					buyView.resetMode();
				} else {
					lotteryView.canBet = false;
					lotteryView.reset();
				}
				state5 = 1;
				setMenuSoftKeys();
			}
		} else if (state5 == 3) {
			// Numbers are always viewed from page 1.
			if ("code".equals(token)) {
				codePage = 1;
				sendRequest(6);
			} else if ("own".equals(token)) {
				sendRequest(5);
			}
		}
	}

	public void onValueSet(String type, Object text) {

	}

	public void onFailure(String id) {

	}

	/**
	 * A bet is added only when the panel validates it. The period name plus "期" also overwrites
	 * declaration, the text the 宣言 field starts with.
	 */
	public void onSubmit() {
		// Types 2 and 4 use lotteryView; every other type uses buyView, and the two branches fill
		// the bet the same way.
		if (this.type != 2 && this.type != 4) {
			if (buyView.validateBet()) {
				declaration = new StringBuffer().append(
						buyView.selectedQsName).append("期").toString();
				TextStyle item = new TextStyle();
				item.setSelection(buyView.encodeSelection());
				item.setDescription(buyView.describeSelection());
				item.setIssue(buyView.selectedQsName);
				item.setStake(buyView.computeStake());
				item.setBetCount(buyView.computeCombinationCount());
				item.setGameCode(buyView.gameCode);
				addEntry(item);
				// recalcTotals ends by building mode 2, so each accepted bet moves the screen to
				// plan setup.
				recalcTotals();
			}
		} else {
			if (lotteryView.canSettle()) {
				declaration = new StringBuffer().append(
						lotteryView.selectedName).append("期").toString();
				TextStyle item = new TextStyle();
				item.setSelection(lotteryView.encodeSelection());
				item.setDescription(lotteryView.buildSummary());
				item.setIssue(lotteryView.selectedName);
				item.setStake(lotteryView.computeStake());
				item.setBetCount(lotteryView.computeCombinations());
				item.setGameCode(lotteryView.gameCode);
				addEntry(item);
				recalcTotals();
			}
		}
	}

	/**
	 * Panel callback for a bet that failed its check; it shows the panel's own message.
	 */
	public void onError() {
		if (this.type != 2 && this.type != 4) {
			dialogs.show("n2", buyView.getMessage());
		} else {
			dialogs.show("n2", lotteryView.getMessage());
		}
	}

	/**
	 * Rebuilds entries without the given index, keeping order, then recomputes totals and shows
	 * the setup view from its top.
	 */
	public void removeEntry(int index) {
		if (entries.length >= 1) {
			int size = entries.length;
			TextStyle[] temp = new TextStyle[size - 1];
			int len = 0;
			for (int i = 0; i < size; i++) {
				if (i != index) {
					temp[len] = entries[i];
					len++;
				}
			}
			entries = new TextStyle[len];
			for (int i = 0; i < len; i++) {
				entries[i] = temp[i];
			}
		}
		// recalcTotals already builds mode 2; the call after it repeats the build with the cursor
		// at 0.
		recalcTotals();
		buildDefaultView(2);
	}

	/**
	 * Callback that only returns the display to this screen.
	 */
	public void onBack(String attr) {
		app.navigator.showScreen(this, true);
	}

	/**
	 * Rebuilds every derived total from entries. totalAmount sums entry stakes, totalCount is that
	 * sum times multiple, and orderText joins each entry as gameCode*selection with "||" between
	 * entries.
	 * The split options and perUnit are recomputed, so any change to entries, multiple or
	 * addOn must come through here. entries must be non-null.
	 */
	public void recalcTotals() {
		totalCount = 0;
		totalAmount = 0;
		orderText = "";
		// Each stake adds to totalAmount and each entry adds its order part; two entries A*x and
		// B*y give "A*x||B*y".
		for (int i = 0; i < entries.length; i++) {
			totalAmount += entries[i].getStake();
			orderText = new StringBuffer().append(orderText)
					.append(entries[i].getGameCode()).append("*")
					.append(entries[i].getSelection()).toString();
			if (i < entries.length - 1) {
				orderText = new StringBuffer().append(orderText).append("||")
						.toString();
			}
		}
		totalCount = totalAmount * multiple;
		// With addOn, orderSummary gets "11~" appended and both totals are scaled by 3/2. The
		// halving runs first in integer division, so an odd total loses one before scaling. For
		// example, totalCount 7 becomes 7/2*3 = 9, not 10.5.
		if (addOn) {
			orderSummary = new StringBuffer().append(orderText)
					.append("11~").toString();
			totalCount = totalCount / 2 * 3;
			totalAmount = totalAmount / 2 * 3;
		} else {
			orderSummary = orderText;
		}
		// Options use the first divisor of 2, 3 or 5 that fits totalCount; for example 12 gives 6
		// shares at 2.0, 12 at 1.0 and 24 at 0.5, with perUnit "6". A total of 0 takes this branch
		// and sets perUnit to "0".
		if (totalCount % 2 == 0) {
			splitLabels[0] = new StringBuffer().append(totalCount / 2)
					.append("份").append(" (2.0元/份)").toString();
			splitValues[0] = String.valueOf(totalCount / 2);
			splitLabels[1] = new StringBuffer().append(totalCount)
					.append("份").append(" (1.0元/份)").toString();
			splitValues[1] = String.valueOf(totalCount);
			splitLabels[2] = new StringBuffer().append(totalCount * 2)
					.append("份").append(" (0.5元/份)").toString();
			splitValues[2] = String.valueOf(totalCount * 2);
			perUnit = String.valueOf(totalCount / 2);
		} else if (totalCount % 3 == 0) {
			splitLabels[0] = new StringBuffer().append(totalCount / 3)
					.append("份").append(" (3.0元/份)").toString();
			splitValues[0] = String.valueOf(totalCount / 3);
			splitLabels[1] = new StringBuffer().append(totalCount)
					.append("份").append(" (1.0元/份)").toString();
			splitValues[1] = String.valueOf(totalCount);
			splitLabels[2] = new StringBuffer().append(totalCount * 2)
					.append("份").append(" (0.5元/份)").toString();
			splitValues[2] = String.valueOf(totalCount * 2);
			perUnit = String.valueOf(totalCount / 3);
		} else if (totalCount % 5 == 0) {
			splitLabels[0] = new StringBuffer().append(totalCount / 5)
					.append("份").append(" (5.0元/份)").toString();
			splitValues[0] = String.valueOf(totalCount / 5);
			splitLabels[1] = new StringBuffer().append(totalCount)
					.append("份").append(" (1.0元/份)").toString();
			splitValues[1] = String.valueOf(totalCount);
			splitLabels[2] = new StringBuffer().append(totalCount * 2)
					.append("份").append(" (0.5元/份)").toString();
			splitValues[2] = String.valueOf(totalCount * 2);
			perUnit = String.valueOf(totalCount / 5);
		} else {
			splitLabels[0] = new StringBuffer().append(totalCount)
					.append("份").append(" (1.0元/份)").toString();
			splitValues[0] = String.valueOf(totalCount);
			splitLabels[1] = new StringBuffer().append(totalCount * 2)
					.append("份").append(" (0.5元/份)").toString();
			splitValues[1] = String.valueOf(totalCount * 2);
			splitLabels[2] = new StringBuffer().append(totalCount * 5)
					.append("份").append(" (0.2元/份)").toString();
			splitValues[2] = String.valueOf(totalCount * 5);
			perUnit = String.valueOf(totalCount);
		}
		recalcPayment();
		buildView(2, -1);
	}

	/**
	 * Asks for the open issues of a product; the reply id 3079 builds the number panel.
	 */
	public void requestIssues(String code) {
		sender.listIssues(app.userSession.getCode(), code, "3079");
	}

	/**
	 * Payment is money per share times the shares bought plus reserved; totalCount 12, perUnit
	 * "6", fundCount "2" and reserveCount "1" give 2.0 * 3 = "6.0". Empty fields count as zero,
	 * and the float division does not throw, so perUnit "0" gives NaN or Infinity text.
	 */
	public void recalcPayment() {
		int bought = 0;
		int reserved = 0;
		if (!"".equals(fundCount)) {
			bought = Integer.parseInt(fundCount);
		}
		if (!"".equals(reserveCount)) {
			reserved = Integer.parseInt(reserveCount);
		}
		totalPayText = String.valueOf(totalCount / Float.parseFloat(perUnit)
				* (bought + reserved));
		buildView(2, -1);
	}

	/**
	 * Builds the number panel for the type from the issue options; types 0, 1 and 3 each pass a
	 * different ticket layout to BetPanel, while types 2 and 4 build BetPanel2 with the same one.
	 */
	public void initOptions(String[] options, String[] values) {
		// 根据彩种创建选号面板
		if (type == 0) {
			buyView = new BetPanel(app, this);
			String issue = "888";
			String deadline = "500";
			buyView.setOptions(options, values);
			buyView.setLayout(0, app.navigator.headerHeight, app.getScreenWidth(),
					app.getScreenHeight() - app.navigator.headerHeight
							- app.navigator.barHeight,
					LotteryUtils.createDoubleColorTicket(issue, deadline,
							app.getScreenWidth()), 1);
		} else if (type == 1) {
			buyView = new BetPanel(app, this);
			String issue = "888";
			String deadline = "500";
			buyView.setOptions(options, values);
			buyView.setLayout(0, app.navigator.headerHeight, app.getScreenWidth(),
					app.getScreenHeight() - app.navigator.headerHeight
							- app.navigator.barHeight,
					LotteryUtils.createDaLeTouTicket(issue, deadline,
							app.getScreenWidth()), 1);
		} else if (type == 2) {
			lotteryView = new BetPanel2(app, this);
			String issue = "888";
			String deadline = "500";
			lotteryView.setPickList(options, values);
			lotteryView.init(0, app.navigator.headerHeight,
					app.getScreenWidth(), app.getScreenHeight()
							- app.navigator.headerHeight
							- app.navigator.barHeight,
					LotteryUtils.create3DTickets(issue, deadline,
							app.getScreenWidth()), 1);
		} else if (type == 3) {
			buyView = new BetPanel(app, this);
			String deadline = "500";
			String issue = "888";
			buyView.setOptions(options, values);
			buyView.setLayout(0, app.navigator.headerHeight, app.getScreenWidth(),
					app.getScreenHeight() - app.navigator.headerHeight
							- app.navigator.barHeight,
					LotteryUtils.createQiLeCaiTicket(issue, deadline,
							app.getScreenWidth()), 1);
		} else if (type == 4) {
			lotteryView = new BetPanel2(app, this);
			String deadline = "500";
			String issue = "888";
			lotteryView.setPickList(options, values);
			lotteryView.init(0, app.navigator.headerHeight,
					app.getScreenWidth(), app.getScreenHeight()
							- app.navigator.headerHeight
							- app.navigator.barHeight,
					LotteryUtils.create3DTickets(issue, deadline,
							app.getScreenWidth()), 1);
		}
	}

	/**
	 * Runs before every sendRequest. Only requests 2 and 4 are checked, and every other request passes
	 * straight through. Returning false stops the request after showing a dialog.
	 */
	public boolean validateInput(int request) {
		if (request == 2) {// 认购份数不能为空，且不得小于1
			if ("".equals(fundCount)) {// 认购份数不能为空
				dialogs.show("f01", "请填写认购份数！");
				return false;
			} else if (multiple < 1) {
				dialogs.show("f01", "请填正确的倍投数！");
				return false;
			} else if (totalCount < 8) {// 限定合买金额不得少于8元.
				dialogs.show("f1", "合买发单不能低于8元");
				return false;
			} else if (!"".equals(commissionRate)
					&& !"0".equals(commissionRate)) {
				// Any commission over 10 is refused before the share minimum is checked.
				if (Integer.parseInt(commissionRate) > 10) {
					dialogs.show("f01", "发起合买中提成最高是10%！");
					return false;
				}
				// 计算合买份数的总数的比例
				int minShares = LotteryUtils
						.percentCeil(perUnit, commissionRate);
				if (Integer.parseInt(fundCount) < minShares) {
					dialogs.show("f01", "认购份数不能低于合买份数的"
							+ commissionRate + "%(即" + minShares + "份)！");
					return false;
				}
			} else {
				// Without a commission the minimum comes from ceilHundreds of perUnit and is
				// reported as 1%.
				int minShares = LotteryUtils.ceilHundreds(perUnit);
				if (Integer.parseInt(fundCount) < minShares) {
					dialogs.show("f01", "认购份数不能低于合买份数的1%(即"
							+ minShares + "份)！");
					return false;
				}
			}
			// A non-zero reserve must reach the same ceilHundreds minimum; empty or "0" skips the
			// check.
			if (!"".equals(reserveCount) && !"0".equals(reserveCount)) {// 保底份数是否为空
				int minReserve = LotteryUtils.ceilHundreds(perUnit);// 得到合买份数的1%的比例份数
				if (Integer.parseInt(reserveCount) < minReserve) {// 如果保底份数小于总份数的1%,则不允许提交
					dialogs.show("f02", "保底份数不能低于合买份数的1%(即"
							+ minReserve + "份)！");
					return false;
				}
			}
			// ratio and ticketKey are computed only after validation passes, so they are only
			// fresh when used by request 2. ticketKey uses the issue of the first entry only.
			ratio = totalCount / Float.parseFloat(perUnit);
			ticketKey = new StringBuffer().append(entries[0].getIssue())
					.append(":").append(multiple).toString();
		} else if (request == 4) {
			// Request 4 checks the typed copies; for example with remaining 5, "6" is refused and
			// "3" passes.
			if ("".equals(copies)) {
				dialogs.show("f01", "请填写认购份数！");
				return false;
			}
			if (Integer.parseInt(copies) < 1) {
				dialogs.show("f01", "请填写正确的认购份数！");
				return false;
			}
			if (Integer.parseInt(copies) > remaining) {
				dialogs.show("f01", "剩余份数为" + remaining
						+ "份，最大认购份数为" + remaining + "份");
				return false;
			} else {
				// A passing check shows the confirm dialog "queren", whose confirm sends request 5
				// through onPropertySet.
				dialogs.showWithButton("queren", "应付金额" + payAmount + "元, 点击确认付款", 2,
						"确认", "返回");
			}
		}
		return true;
	}

	/**
	 * Receives the popup choice: "1" submits the picked bet to the panel, "2" clears it.
	 */
	public void onText(String key, String text) {
		if (text.equals("1")) {
			if (type != 2 && type != 4) {
				buyView.submit();
			} else {
				lotteryView.confirmBet();
			}
		} else if (text.equals("2")) {
			if (type != 2 && type != 4) {
				buyView.resetMode();
			} else {
				lotteryView.reset();
			}
		}
	}

	/**
	 * Left soft key, acting by mode: activate the list item, open the popup, submit the plan, or
	 * buy from the detail.
	 */
	public void onOk() {
		if (state5 == 0) {
			menu.activateCurrent();
		} else if (state5 == 1) {
			panel.setVisible(true);
		} else if (state5 == 2) {
			sendRequest(2);
		} else if (state5 == 3) {
			if ("0".equals(chooserType)) {
				// On item 1 of the detail the item is activated instead of buying.
				if (menu.getCursor() == 1) {
					menu.activateCurrent();
				} else {
					if (app.isLoggedIn()) {
						sendRequest(4);
					} else {
						app.navigator.showScreen(this, true);
						app.showLoginScreen(0, 0, 10, savedIndex);
					}
				}
			} else {
				// A plan from the other filter cannot be bought, so the left key just returns to
				// the list.
				buildDefaultView(0);
				menu.setCursor(selectedIndex);
			}
		}
	}

	/**
	 * Right soft key, stepping back by mode: to the main menu, to the list, to number picking, or
	 * to the list at the saved cursor.
	 */
	public void onCancel() {
		if (state5 == 0) {
			app.showMainMenu(1, type);
		} else if (state5 == 1) {
			menuVisible = true;
			buildDefaultView(0);
		} else if (state5 == 2) {
			state5 = 1;
			setMenuSoftKeys();
		} else if (state5 == 3) {
			buildDefaultView(0);
			menu.setCursor(selectedIndex);
		}
	}

	/**
	 * request selects the server call: 1 list, 2 start plan, 3 detail, 5 buy shares, 6 number pages.
	 * Request 4 has no case and only runs validateInput.
	 */
	public void sendRequest(int request) {
		// A failed check stops the request; it has already shown its dialog.
		if (validateInput(request)) {
			switch (request) {
			case 1:
				sender.listGameHalls("", "", productCode, chooserType,
						pageIndex, listPageSize);
				break;
			case 2:
				sender.submitGameRoom(app.userSession.getCode(),
						app.userSession.getCode(),
						app.userSession.getNickname(), productCode, orderSummary,
						ticketKey, totalCount, perUnit, ratio, fundCount,
						reserveCount, commissionRate, secretType, declaration,
						totalAmount, app.channel);
				break;
			case 3:
				sender.queryGameDetail(app.userSession.getCode(),
						app.userSession.getCode(), planId);
				break;
			case 5:
				sender.buyPlayGame(app.userSession.getCode(),
						app.userSession.getCode(), planId, copies,
						payAmount, product, app.userSession.getNickname());
				break;
			case 6:
				sender.queryPlanCodes(app.userSession.getCode(),
						app.userSession.getCode(), planId, product,
						note, codePage, codeRows);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keys go to the first open layer: dialog, request task, pager, then the mode's chooser, popup
	 * or panel, then the list; only unconsumed keys reach the soft key checks.
	 */
	public void onKeyPressed(int code) {
		if (dialogs.isVisible()) {
			dialogs.handleKey(code, app.isSonyDevice);
			return;
		}
		if (sender.isActive()) {
			sender.handleKey(code, app.isSonyDevice);
			return;
		}
		if (numberPad.isActive()) {
			numberPad.handleKey(code, app.isSonyDevice);
			return;
		}
		// A chooser that does not consume the key lets it fall through to the soft key checks.
		if (state5 == 0 && typeChooser.isExpanded()) {
			if (typeChooser.handleKey(code, app.isSonyDevice)) {
				return;
			}
		} else if (state5 == 1 && panel.isVisible()) {
			panel.handleKey(code, app.isSonyDevice);
			return;
		} else if (state5 == 2 && splitChooser.isExpanded()) {
			if (splitChooser.handleKey(code, app.isSonyDevice)) {
				return;
			}
		} else if (state5 == 2 && secretChooser.isExpanded()) {
			if (secretChooser.handleKey(code, app.isSonyDevice)) {
				return;
			}
		} else if (state5 == 1) {
			if (type != 2 && type != 4) {
				if (buyView.handleKey(code)) {
					return;
				}
			} else {
				if (lotteryView.onKey(code)) {
					return;
				}
			}
		} else if (menuVisible) {
			if (menu.handleKey(code, app.isSonyDevice)) {
				return;
			}
		} else if (panel.isVisible() && state5 == 4) {
			panel.handleKey(code, app.isSonyDevice);
			return;
		}
		// Soft keys act only when no layer above returned.
		if (app.navigator.isLeftSoftKey(code, app.isSonyDevice)) {
			onOk();
			return;
		}
		if (app.navigator.isRightSoftKey(code, app.isSonyDevice)) {
			onCancel();
		}
	}

	public void parsePageInfo(String data) {
		String[] result = LotteryUtils.splitParagraphs(data);
		if (result.length >= 1) {
			String[] head = LotteryUtils.splitLines(result[0]);
			int currentPage = Integer.parseInt(head[1]);
			int lastPage = Integer.parseInt(head[2]);
			if (currentPage == 1) {
				if (currentPage < lastPage) {
					hasNextPage = true;
					hasPrevPage = false;
				} else {
					hasNextPage = false;
					hasPrevPage = false;
				}
			} else if (currentPage > 1) {
				if (currentPage < lastPage) {
					hasNextPage = true;
					hasPrevPage = true;
				} else {
					hasPrevPage = true;
					hasNextPage = false;
				}
			}
		}
	}

	/**
	 * Draws the frame and the mode's content, then the pager, popup, dialog and request task last
	 * so they sit on top.
	 */
	public void paint(Graphics g) {
		app.drawFrame(g);
		app.drawTitle(g, new StringBuffer().append(lotteryTitle).append("合买")
				.toString());
		app.drawLogo(g);
		switch (state5) {
		case 3:
			menu.paint(g);
			break;
		case 1:
			if (type != 2 && type != 4) {
				buyView.paint(g);
			} else {
				lotteryView.paint(g);
			}
			break;

		default:
			if (menuVisible) {
				menu.paint(g);
			}
			break;
		}
		numberPad.paintPager(g);
		panel.paint(g);
		dialogs.paint(g);
		sender.paint(g);
	}

	/**
	 * Drags go to the pager when it is open in detail mode, otherwise they scroll the list in
	 * modes 0, 2 and 3.
	 */
	public void onPointerDragged(int mx, int my) {
		if (state5 == 3 && numberPad.isActive()) {
			numberPad.handlePointerPress(mx, my);
		} else {
			if (state5 == 0 || state5 == 2 || state5 == 3) {
				menu.handleDrag(mx, my);
			}
		}
	}

	/**
	 * Releases follow the same priority as keys; the soft key areas are checked before the panel
	 * or list gets the point.
	 */
	public void onPointerReleased(int mx, int my) {
		if (dialogs.isVisible()) {
			dialogs.handlePointer(mx, my);
		} else if (sender.isActive()) {
			sender.handlePointer(mx, my);
		} else if (state5 == 0 && typeChooser.isExpanded()) {
			typeChooser.onPress(mx, my);
		} else if (state5 == 1 && panel.isVisible()) {
			panel.handlePointer(mx, my);
		} else if (state5 == 2 && splitChooser.isExpanded()) {
			splitChooser.onPress(mx, my);
		} else if (state5 == 2 && secretChooser.isExpanded()) {
			secretChooser.onPress(mx, my);
		} else if (state5 == 3 && numberPad.isActive()) {
			numberPad.handlePointerRelease(mx, my);
		} else {
			if (app.navigator.isLeftSoftKeyArea(mx, my)) {
				onOk();
				return;
			} else if (app.navigator.isRightSoftKeyArea(mx, my)) {
				onCancel();
				return;
			} else if (state5 == 1) {
				if (type != 2 && type != 4) {
					buyView.handlePointer(mx, my);
				} else {
					lotteryView.onPress(mx, my);
				}
			} else {
				menu.pointerPressed(mx, my);
			}

		}
	}

	/**
	 * Sets the mode, clears the list and adds the items of that mode; buildDefaultView passes 0 as
	 * the selection and the recalculations pass -1.
	 */
	public void buildView(int state, int defaultSelection) {
		state5 = state;
		menuVisible = true;
		setOkSoftKeys();
		menu.reset(defaultSelection);
		if (state5 == 0) {
			// 合买列表页
			typeChooser.setBoxWidth(90 + app.extraWidth);
			typeChooser.setOptionsByValueWithSlot("utype", 100,
					typeLabels, typeValues, chooserType);
			typeChooser.setX(10);
			menu.addElement(typeChooser);
			button = new TextItem(0, 0, app.navigator,
					this, "发起合买", "set");
			button.setValue(10 + app.extraWidth + app.extraWidth);
			menu.addElement(button);
			label = new TextLabel("发起人      总金额    进度  ", false,
					1, app.navigator);
			label.setX(5);
			menu.addElement(label);
			if (orderList != null) {
				String[] row;
				// Rows start at index 1 because index 0 is the page header.
				for (int j = 1; j < orderList.length; j++) {
					row = LotteryUtils.splitLines(orderList[j]);
					button = new TextItem(6, j + 3, app.navigator, this,
							new StringBuffer().append(row[1]).append("</br>")
									.append(row[2]).toString(), row[0]);
					button.setX(5);// 设置行间的间隔
					// Alternate rows get one of two background colours by row parity.
					if (j % 2 == 0) {
						button.setBackground(14216185, menu.getViewWidth());
					} else {
						button.setBackground(16120574, menu.getViewWidth());
					}
					String color = row[3];
					// The row's fourth line is parsed as a hex colour.
					button.setTextColor(Integer.parseInt(color, 16));
					menu.addElement(button);
				}
				// 是否有上一页
				if (hasPrevPage) {
					button = new TextItem(0, 15,
							app.navigator, this, "上一页", "prepage");
					button.setX(15);
					menu.addElement(button);
				}
				// 是否有下一页
				if (hasNextPage) {
					button = new TextItem(0, 15,
							app.navigator, this, "下一页", "nextpage");
					button.setValue(app.navigator.getWidth()
							- ((button.getWidth() * 2) + 40));
					menu.addElement(button);
				}
			} else {
				label = new TextLabel("暂无合买信息！", false,
						2, app.navigator);
				label.setX(5);
				menu.addElement(label);
			}

		} else if (state5 == 2) {
			// 方案设置页
			button = new TextItem(0, 5, app.navigator, this,
					"继续选号", "cont");
			button.setX(80);
			menu.addElement(button);
			// Each bet shows its description, its count of combinations and a delete button whose
			// token "u_" plus index leads back to onStatus.
			for (int j = 0; j < entries.length; j++) {
				label = new TextLabel(entries[j].getDescription(), false,
						8, app.navigator);
				label.setX(5);
				menu.addElement(label);
				label = new TextLabel(new StringBuffer().append("共 ")
						.append(entries[j].getBetCount()).append(" 注 ")
						.toString(), false, 7,
						app.navigator);
				label.setX(5);
				menu.addElement(label);
				button = new TextItem(1,
						7, app.navigator, this, "删除",
						new StringBuffer().append("u_").append(j).toString());
				button.setValue(1);
				menu.addElement(button);
			}
			label = new TextLabel(new StringBuffer().append("共 ").append(
					totalCount).append(" 元").toString(), false,
					0, app.navigator);
			label.setX(5);
			menu.addElement(label);
			if ("113".equals(productCode)) {
				addOnCheck.setX(5);
				menu.addElement(addOnCheck);
			}
			multipleField = new ValueItem("bt", true, 2, app.navigator, this,
					"倍   投:   ", "倍");
			multipleField.setValueWidth(50 + app.extraWidth);
			multipleField.buildEditForm("倍投", "倍投数：", String.valueOf(multiple),
					10, 2, "输入您想投注的倍数");
			multipleField.setX(10);
			menu.addElement(multipleField);
			titleField = new ValueItem("title", true, 1, app.navigator, this,
					"宣   言:   ", "");
			titleField.setValueWidth(120 + app.extraWidth
					+ app.extraWidth);
			titleField.buildEditForm("合买宣言", "合买宣言", declaration, 15,
					0, "输入合买宣言");
			titleField.setX(10);
			menu.addElement(titleField);
			splitChooser = new ChoiceItem(true, 3, app.navigator,
					this, "分   为:   ", "");
			splitChooser.setBoxWidth(120 + app.extraWidth
					+ app.extraWidth);
			// The split chooser preselects perUnit, so a split kept by the user survives a rebuild
			// only when it is still one of the three options.
			splitChooser.setOptionsByValueWithSlot("fs", 100,
					splitLabels, splitValues, perUnit);
			splitChooser.setX(10);
			menu.addElement(splitChooser);
			secretChooser = new ChoiceItem(true, 2, app.navigator,
					this, "保   密:   ", "");
			secretChooser.setBoxWidth(120 + app.extraWidth
					+ app.extraWidth);
			secretChooser.setOptionsByValueWithSlot("bm", 100,
					secretLabels, secretValues, secretType);
			secretChooser.setX(10);
			menu.addElement(secretChooser);
			commissionField = new ValueItem("tc", true, 3, app.navigator,
					this, "提   成:   ", "%");
			commissionField.setValueWidth(50 + app.extraWidth);
			commissionField.buildEditForm("提成", "提成数：", String
					.valueOf(commissionRate), 2, 2,
					"输入提成数");
			commissionField.setX(10);
			menu.addElement(commissionField);
			countField = new ValueItem("rgfs", true, 4, app.navigator, this,
					"认购数:   ", "份");
			countField.setValueWidth(50 + app.extraWidth);
			countField.buildEditForm("认购数", "认购数", fundCount, 10,
					2, "输入认购数");
			countField.setX(10);
			menu.addElement(countField);
			reserveField = new ValueItem("bdfs", true, 5, app.navigator, this,
					"保底数:   ", "份");
			reserveField.setValueWidth(50 + app.extraWidth);
			reserveField.buildEditForm("保底数", "保底数", reserveCount, 10,
					2, "输入保底数");
			reserveField.setX(10);
			menu.addElement(reserveField);
			label = new TextLabel(new StringBuffer().append("认购金额：")
					.append(totalPayText).append("元").toString(),
					2, app.navigator);
			label.setX(5);
			menu.addElement(label);
		} else if (state5 == 3) {
			// Detail lines from index 4 up to the second last become labels; for example with 10
			// lines, indexes 4 to 8 are shown.
			for (int j = 4; j < resultParts.length - 1; j++) {
				label = new TextLabel(resultParts[j], false, j,
						app.navigator);
				label.setX(5);
				menu.addElement(label);
				if (j == 7) {
					if ("0".equals(chooserType)) {
						amountField.buildEditForm("认购份数", "认购份数", copies, 10,
								2, "请输入认购份数");
						amountField.setValueWidth(60 + app.extraWidth);
						amountField.setX(5);
						menu.addElement(amountField);
						label = new TextLabel(new StringBuffer()
								.append("应付金额：").append(payAmount).append("元")
								.toString(), 2,
								app.navigator);
						label.setX(5);
						menu.addElement(label);
					}
				}
				if (j == 8) {
					label = new TextLabel("选号内容：  ", false,
							1, app.navigator);
					label.setX(5);
					menu.addElement(label);
					button = new TextItem(1,
							1, app.navigator, this,
							"查看>>", "code");
					button.setValue(1);
					menu.addElement(button);
				}
			}
			menu.addElement(footer);
		}
	}

	/**
	 * Builds the view for a mode with 0 passed as the selection.
	 */
	public void buildDefaultView(int state) {
		buildView(state, 0);
	}

	/**
	 * The add-on checkbox changes totals, so recalcTotals rebuilds the setup view.
	 */
	public void onToggle(String key, boolean on) {
		if ("zhhao".equals(key)) {
			addOn = on;
			recalcTotals();
		}
	}

	/**
	 * Receives choices from the choosers by the key each was set up with.
	 */
	public void onNameSelected(String name) {
		if ("fs".equals(name)) {
			perUnit = splitChooser.getChosenValue();
			recalcPayment();
		} else if ("bm".equals(name)) {
			// Only stored; it is sent with request 2.
			secretType = secretChooser.getChosenValue();
		} else if ("utype".equals(name)) {
			// A new filter reloads the list but keeps the current pageIndex.
			chooserType = typeChooser.getChosenValue();
			sendRequest(1);
		}
	}

	/**
	 * Soft keys used in modes 0, 2 and 3.
	 */
	public void setOkSoftKeys() {
		app.navigator.setLeftKeyLabel(UiText.labelOkTwo);
		app.navigator.setRightKeyLabel(UiText.labelReturn);
	}

	/**
	 * Soft keys used in number picking, where the left key opens the popup.
	 */
	public void setMenuSoftKeys() {
		app.navigator.setLeftKeyLabel(UiText.labelMenu);
		app.navigator.setRightKeyLabel(UiText.labelReturn);
	}

	/**
	 * Receives the text of each edit form by its key; an empty multiple or buy count is ignored.
	 */
	public void onOk(String key) {
		if ("rgfs".equals(key)) {
			fundCount = countField.getText();// 取到用户输入的认购份数
			recalcPayment();
		} else if ("bdfs".equals(key)) {
			// 对输入的份数进行计算
			reserveCount = reserveField.getText();
			recalcPayment();
		} else if ("tc".equals(key)) {
			// The rate is only stored here and checked later in validateInput.
			commissionRate = commissionField.getText();
		} else if ("bt".equals(key)) {
			if (!"".equals(multipleField.getText())) {
				multiple = Integer.parseInt(multipleField.getText());
				// recalcTotals rebuilds the split chooser, so perUnit is then read back from its
				// current choice.
				recalcTotals();
				perUnit = splitChooser.getChosenValue();
			}
		} else if ("title".equals(key)) {
			declaration = titleField.getText();
		} else if ("rg".equals(key) && !"".equals(amountField.getText())) {
			copies = amountField.getText();
			// Amount due is copies times share price; "3" at 2.0 gives "6.0".
			payAmount = String.valueOf(Integer.parseInt(copies) * price);
			buildView(3, -1);
		}

		// After any edit form the display returns to this screen.
		app.navigator.showScreen(this, true);
	}

	/**
	 * Dialog confirmations: "sss" follows a successful buy or plan start and rebuilds and reloads
	 * the list, "queren" confirms paying for shares.
	 */
	public void onPropertySet(String id, Object value) {
		if ("sss".equals(id)) {
			buildDefaultView(0);
			sendRequest(1);
		} else if ("queren".equals(id)) {
			sendRequest(5);
		}
	}
}

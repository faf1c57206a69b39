package app.groupbuy.screen;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import app.account.RechargePage;
import app.lottery.rules.Rect;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.PopupMenu;
import app.ui2.TextLabel;
import app.ui2.ValueItem;
import app.ui3.BaseScreen;
import app.ui3.Emu;
import stub.server.State;

/** Buying tickets of the six games from the lottery hall, against the server stand-in. */
public class BuyTicketsTest {
	/**
	 * Runs once per class; the accounts and server state it sets up are shared by every test
	 * below.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	/** The user open() logged in. */
	static State.Account a;

	/** Logs a new user in and opens the bet screen of the hall's cell. */
	static BaseScreen open(String user, long yuan, int cell, Class type) {
		return open(user, yuan, cell, type, null);
	}

	/** The same, with the issue closing 3 seconds after the cell is pressed. */
	static BaseScreen open(String user, long yuan, int cell, Class type, State.Issue closing) {
		// The name is unique to each test, so lastSale sees only this test's sales although the
		// server state is shared.
		a = Emu.login("BuyTicketsTest" + user, yuan);
		if (closing != null) {
			synchronized (Emu.server.state) {
				// Written under the state's lock, as every access to the state here is; the
				// deadline counts from the server clock, before the cell is pressed.
				closing.deadline = Emu.server.state.now() + 3000;
			}
		}
		// cell is the number of RIGHT presses from the hall's first cell; here 0 双色球, 1 11运夺金, 2
		// 3D, 3 大乐透, 4 排列三, 5 七乐彩.
		Emu.keys(Emu.RIGHT, cell);
		Emu.key(Emu.FIRE);
		return Emu.waitFor(type);
	}

	/** Chooses item i of the screen's menu by tapping its row. */
	static void menu(BaseScreen s, String field, int i) {
		Emu.key(Emu.SOFT_LEFT);
		PopupMenu m = (PopupMenu) Emu.get(s, field);
		assertTrue(m.isVisible());
		// Each row is lineHeight plus 4 pixels tall.
		int itemH = ((Integer) Emu.get(m, "lineHeight")).intValue() + 4;
		// The menu opens upward from top, so its first row starts contentHeight above it; with top
		// 300, contentHeight 100 and lineHeight 16, item 2 is tapped at 200 + 40 + 10 = 250.
		int top = ((Integer) Emu.get(m, "top")).intValue() - ((Integer) Emu.get(m, "contentHeight")).intValue();
		Emu.tap(10, top + i * itemH + itemH / 2);
	}

	/** Waits until the device shows a displayable of the type (the LCDUI switch is asynchronous). */
	static Displayable onDisplay(Class type) {
		// At most 100 polls 20 ms apart, about two seconds, before failing with what is shown.
		for (int i = 0; i < 100; i++) {
			Displayable d = Emu.app().navigator.getDisplay().getCurrent();
			if (type.isInstance(d)) {
				return d;
			}
			Emu.sleep(20);
		}
		throw new AssertionError("the display shows " + Emu.app().navigator.getDisplay().getCurrent());
	}

	/** Presses 返回 on the 玩法介绍 form of the panel's ValueItem and checks the rules it showed. */
	static void rulesShown(Object panel, String field, String text) {
		Form d = (Form) onDisplay(Form.class);
		assertEquals("玩法介绍", d.getTitle());
		String shown = ((javax.microedition.lcdui.StringItem) d.get(0)).getText();
		assertTrue(shown, shown.contains(text));
		ValueItem help = (ValueItem) Emu.get(panel, field);
		// The command is fired on the item itself, as the device's 返回 key would; the canvas must
		// be back before the next key.
		help.commandAction((Command) Emu.get(help, "backCommand"), d);
		onDisplay(app.ui3.GameCanvas.class);
	}

	/** Types text into the form of the focused 倍投/守号 field, which FIRE opened, and presses 确认. */
	static void enter(Object panel, String field, String text) {
		ValueItem item = (ValueItem) Emu.get(panel, field);
		Form form = (Form) Emu.get(item, "form");
		// Fails if FIRE opened another field's form, or none.
		assertSame(form, onDisplay(Form.class));
		((TextField) Emu.get(item, "textField")).setString(text);
		item.commandAction((Command) Emu.get(item, "okCommand"), form);
		onDisplay(app.ui3.GameCanvas.class);
	}

	/** Taps the box of the panel's 倍投/守号 field, which opens its form with the text field taking keys. */
	static void tapField(Object panel, String field) {
		ValueItem item = (ValueItem) Emu.get(panel, field);
		// Five pixels past the label lands inside the value box.
		Emu.tap(item.getX() + ((Integer) Emu.get(item, "labelWidth")).intValue() + 5, item.getY() + 5);
		// The form shown a second time loses its focus (-2), and the device's next key on it throws.
		assertEquals(0, Emu.get(onDisplay(Form.class), "focusItemIndex"));
	}

	/** Taps ball k of zone z of a BetPanel (双色球, 大乐透, 七乐彩). */
	static void tapBall(Object panel, int z, int k) {
		Rect area = (Rect) Emu.get(panel, "area");
		// A ball cell is twice cellSize across and down.
		int cell = ((Integer) Emu.get(panel, "cellSize")).intValue() * 2;
		int perRow = ((Integer) Emu.get(panel, "perRow")).intValue();
		int label = ((Integer) Emu.get(panel, "labelWidth")).intValue();
		// Balls start below the issue chooser; each earlier zone adds its rows plus a 2 pixel gap.
		int y = area.y + ((app.ui2.ChoiceItem) Emu.get(panel, "optionQs")).getHeight();
		app.lottery.rules.Pagination[] balls = (app.lottery.rules.Pagination[]) Emu.get(panel, "balls");
		for (int j = 0; j < z; j++) {
			y += balls[j].getRowCount() * cell + 2;
		}
		// The grid is centred in the width left after the label and 6 pixels: with width 240,
		// label 30, cell 24 and 7 per row it starts 18 pixels in, and ball 9 is column 2 of row 1.
		int x = area.x + label + (area.width - label - 6 - cell * perRow) / 2 + (k % perRow) * cell;
		Emu.tap(x + cell / 2, y + (k / perRow) * cell + cell / 2);
	}

	/** The lines a ListView shows. */
	static String shown(BaseScreen s, String field) {
		ListView v = (ListView) Emu.get(s, field);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.getItemCount(); i++) {
			Object item = v.itemAt(i);
			// Rows other than TextLabels keep their text in a label field.
			b.append(item instanceof TextLabel ? ((TextLabel) item).getText() : Emu.get(item, "label")).append('\n');
		}
		return b.toString();
	}

	static void shows(BaseScreen s, String field, String text) {
		String shown = shown(s, field);
		assertTrue(shown, shown.contains(text));
	}

	static String message(BaseScreen s) {
		MessageBox box = (MessageBox) Emu.get(s, "messageBox");
		return box.isVisible() ? (String) Emu.get(box, "message") : null;
	}

	/** The stand-in's last sale of the account, or null. */
	static State.Sale lastSale() {
		synchronized (Emu.server.state) {
			State.Sale last = null;
			// The last match wins, so this is the latest sale; null means the account never
			// bought.
			for (State.Sale x : Emu.server.state.sales) {
				if (x.account.equals(a.id)) {
					last = x;
				}
			}
			return last;
		}
	}

	/** Pays on the confirm page and checks the sale reached the stand-in and the balance fell by its price. */
	static State.Sale pay(BaseScreen s, String play, String code, long yuan) {
		// a.balance is read again after paying, so the server's debit shows in it.
		long before = a.balance;
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		State.Sale sale = lastSale();
		assertNotNull("no sale reached the stand-in", sale);
		assertEquals(play, sale.play);
		assertEquals(code, sale.code);
		// Amounts and balances are in hundredths of a yuan: 168 元 is 16800.
		assertEquals(yuan * 100, sale.amount);
		assertEquals(before - yuan * 100, a.balance);
		// The balance the app shows must equal the server's, as State.yuan formats it.
		assertEquals(State.yuan(a.balance), Emu.app().userSession.getBalance());
		return sale;
	}

	/** Taps digit k of zone z of a BetPanel2 (3D, 排列三). */
	static void tapDigit(Object panel, int z, int k) {
		Rect area = (Rect) Emu.get(panel, "panelRect");
		int cell = ((Integer) Emu.get(panel, "cellSize")).intValue() * 2;
		int columns = ((Integer) Emu.get(panel, "columns")).intValue();
		int label = ((Integer) Emu.get(panel, "labelWidth")).intValue();
		// Unlike BetPanel, the digit grid starts topOffset down, below the play chooser.
		int y = area.y + ((Integer) Emu.get(panel, "topOffset")).intValue() + ((app.ui2.ChoiceItem) Emu.get(panel, "pickList")).getHeight();
		app.lottery.rules.Pagination[] zones = (app.lottery.rules.Pagination[]) Emu.get(panel, "betItems");
		for (int j = 0; j < z; j++) {
			y += zones[j].getRowCount() * cell + 2;
		}
		int x = area.x + label + (area.width - label - 6 - cell * columns) / 2 + (k % columns) * cell;
		Emu.tap(x + cell / 2, y + (k / columns) * cell + cell / 2);
	}

	/** FIRE on the current cell, then RIGHT, n times: picks n numbers in a row. */
	static void pickRow(int n) {
		for (int i = 0; i < n; i++) {
			Emu.key(Emu.FIRE);
			Emu.key(Emu.RIGHT);
		}
	}

	@Test
	public void doubleColourByKeysAndPointerWithMultipleAndPeriods() {
		BaseScreen s = open("ssq", 200, 0, LotteryBetScreen.class);
		Object panel = Emu.get(s, "betPanel");
		pickRow(7);
		tapBall(panel, 1, 0);
		tapBall(panel, 1, 9);
		Emu.key(Emu.DOWN);
		// DOWN leaves the blue zone for the 倍投 field; FIRE opens its form.
		Emu.key(Emu.FIRE);
		enter(panel, "multipleField", "3");
		Emu.key(Emu.FIRE);
		enter(panel, "multipleField", "0"); // shows 1, and the stake follows it
		assertEquals(1, Emu.get(panel, "multiple"));
		Emu.key(Emu.FIRE);
		enter(panel, "multipleField", "00"); // no zero stake either
		assertEquals(1, Emu.get(panel, "multiple"));
		Emu.key(Emu.FIRE);
		enter(panel, "multipleField", "2");
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE);
		enter(panel, "periodField", "3");
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertEquals("付款", Emu.app().navigator.getLeftKeyLabel());
		Emu.key(Emu.FIRE); // ticks 中奖后停止
		// Seven reds and two blues are C(7,6) × 2 = 14 tickets; 14 × 2 倍 × 2 元 × 3 期 = 168 元.
		shows(s, "resultPanel", "双色球 " + Emu.get(panel, "selectedQsName") + "期\n红球 :01 02 03 04 05 06 07 \n蓝球 :01 10 \n"
				+ "共 2 倍 14 注 \n守 3 期 \n中奖后停止\n应付金额: 168 元\n");
		// Reds, then blues, each zone closed by ~.
		State.Sale sale = pay(s, "B001", "01020304050607~0110~", 168);
		assertEquals(2, sale.multiple);
		assertEquals(3, sale.issues.size());
		assertTrue(sale.winStop);
		shows(s, "resultPanel", "票面密码：" + sale.password);
	}

	@Test
	public void doubleColourRulesRandomTicketsAndClear() {
		BaseScreen s = open("ssqjx", 100, 0, LotteryBetScreen.class);
		Object panel = Emu.get(s, "betPanel");
		// 确认 with nothing picked.
		menu(s, "optionMenu", 0);
		assertEquals("红球最少选6个!", message(s));
		Emu.key(Emu.SOFT_LEFT);

		menu(s, "optionMenu", 3);
		rulesShown(panel, "helpField", "双色球分为红色球");

		menu(s, "optionMenu", 1); // 机选: five tickets, then the chooser picks two
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		menu(s, "optionMenu", 2); // 号码清空 drops them
		menu(s, "optionMenu", 0);
		// After clearing, 确认 asks for a count again; 重选 then picks one.
		assertEquals("请选择随机投注数！", message(s));
		Emu.key(Emu.SOFT_LEFT);
		Emu.key(Emu.RIGHT); // 重选
		Emu.key(Emu.FIRE);
		menu(s, "optionMenu", 0);
		// Two random tickets at one stake: 2 × 2 元.
		shows(s, "resultPanel", "共 1 倍 2 注 \n应付金额: 4 元");
		String code = (String) Emu.get(s, "payLabel");
		// Each random ticket is six reds as 12 digits and one blue; tickets are joined by ||.
		assertTrue(code, code.matches("(\\d{12}~\\d\\d~)\\|\\|(\\d{12}~\\d\\d~)"));
		pay(s, "B001", code, 4);
	}

	@Test
	public void bigLottoOffersTheAddOn() {
		BaseScreen s = open("dlt", 10, 3, LotteryBetScreen.class);
		pickRow(5);
		// The cursor sits on the sixth front cell; four DOWNs land on 后区 06.
		Emu.keys(Emu.DOWN, 4);
		pickRow(2);
		menu(s, "optionMenu", 0);
		shows(s, "resultPanel", "前区 :01 02 03 04 05 \n后区 :06 07 \n共 1 倍 1 注 \n追加投注\n应付金额: 2 元");
		Emu.key(Emu.FIRE);
		// 追加投注 raises the one ticket from 2 to 3 元 and adds zj~ to the code.
		assertTrue(shown(s, "resultPanel").endsWith("应付金额: 3 元\n"));
		pay(s, "113", "0102030405~0607~zj~", 3);
	}

	@Test
	public void bigLottoConfirmPageKeepsItsTicksInStepWithTheAmount() {
		BaseScreen s = open("dltzh", 20, 3, LotteryBetScreen.class);
		pickRow(5);
		Emu.keys(Emu.DOWN, 4);
		pickRow(2);
		// Screen position of the 守号 field in the emulator's layout.
		Emu.tap(175, 257); // 守号
		enter(Emu.get(s, "betPanel"), "periodField", "2");
		menu(s, "optionMenu", 0);
		Emu.key(Emu.FIRE); // 追加投注
		shows(s, "resultPanel", "追加投注\n中奖后停止\n应付金额: 6 元");
		Emu.key(Emu.SOFT_RIGHT);
		menu(s, "optionMenu", 0); // a new confirmation starts without the add-on
		// Two issues: 2 × 2 = 4 元 without the add-on, 2 × 3 = 6 元 with it.
		shows(s, "resultPanel", "应付金额: 4 元");
		Emu.key(Emu.FIRE);
		shows(s, "resultPanel", "应付金额: 6 元");
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // 中奖后停止, kept while the add-on is unticked and ticked again
		Emu.key(Emu.UP);
		Emu.keys(Emu.FIRE, 2);
		assertTrue(((app.ui2.CheckBoxItem) Emu.get(s, "stopCheck")).isChecked());
		assertTrue(pay(s, "113", "0102030405~0607~zj~", 6).winStop);
	}

	@Test
	public void sevenLotteryByPointer() {
		BaseScreen s = open("qlc", 20, 5, LotteryBetScreen.class);
		Object panel = Emu.get(s, "betPanel");
		// Ball indexes 20 to 27 are the numbers 21 to 28.
		for (int k = 20; k < 28; k++) {
			tapBall(panel, 0, k);
		}
		menu(s, "optionMenu", 0);
		// Eight balls of a seven-number game are C(8,7) = 8 tickets, 16 元.
		shows(s, "resultPanel", "球号 :21 22 23 24 25 26 27 28 \n共 1 倍 8 注 \n应付金额: 16 元");
		pay(s, "QL730", "2122232425262728~", 16);
	}

	@Test
	public void threeDStraightGroupThreeAndGroupSix() {
		BaseScreen s = open("3d", 30, 2, LotteryBetScreenLite.class);
		Emu.keys(Emu.DOWN, 3); // tab bar, 百位, its second row, then 十位's first cell
		Emu.key(Emu.LEFT); // back to 百位's last cell
		Emu.key(Emu.FIRE);
		Emu.key(Emu.RIGHT);
		Emu.keys(Emu.RIGHT, 4);
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE);
		menu(s, "optionMenu", 0);
		shows(s, "resultPanel", "3D " + Emu.get(Emu.get(s, "betPanel"), "selectedName") + "期\n百位 :09 \n十位 :04 \n个位 :05 \n共 1 倍 1 注 \n应付金额: 2 元");
		pay(s, "D3", "09~04~05~", 2);

		Emu.key(Emu.SOFT_RIGHT); // 继续购买
		Emu.key(Emu.UP);
		Emu.key(Emu.RIGHT); // 组三
		Emu.key(Emu.DOWN);
		pickRow(3);
		menu(s, "optionMenu", 0);
		// 组三 counts each ordered pair of distinct digits, one doubled: three digits give 3 × 2 = 6
		// tickets, 12 元.
		shows(s, "resultPanel", "组三 :00 01 02 \n共 1 倍 6 注 \n应付金额: 12 元");
		pay(s, "D301", "000102~", 12);

		Emu.key(Emu.SOFT_RIGHT);
		Emu.key(Emu.UP);
		Emu.key(Emu.RIGHT); // 组六
		Emu.key(Emu.DOWN);
		pickRow(2);
		menu(s, "optionMenu", 0);
		// Two digits are refused; two more make four.
		assertEquals("组六最少选3个!", message(s));
		Emu.key(Emu.SOFT_LEFT);
		pickRow(2);
		menu(s, "optionMenu", 0);
		// Four digits give C(4,3) = 4 tickets, 8 元.
		shows(s, "resultPanel", "共 1 倍 4 注 \n应付金额: 8 元");
		pay(s, "D302", "00010203~", 8);
	}

	@Test
	public void arrangeThreeSingleByPointerAndRandomGroupThree() {
		BaseScreen s = open("pl3", 30, 4, LotteryBetScreenLite.class);
		Object panel = Emu.get(s, "betPanel");
		tapDigit(panel, 0, 1);
		tapDigit(panel, 1, 2);
		tapDigit(panel, 2, 3);
		tapDigit(panel, 2, 8);
		menu(s, "optionMenu", 0);
		// 1 × 1 × 2 digits are two tickets.
		shows(s, "resultPanel", "排列三 " + Emu.get(panel, "selectedName") + "期\n百位 :01 \n十位 :02 \n个位 :03 08 \n共 1 倍 2 注 \n应付金额: 4 元");
		pay(s, "108", "01~02~0308~", 4);

		Emu.key(Emu.SOFT_RIGHT);
		Emu.key(Emu.UP);
		Emu.key(Emu.RIGHT); // 组三
		menu(s, "optionMenu", 1); // 机选
		Emu.key(Emu.FIRE);
		Emu.key(Emu.FIRE); // one ticket
		tapField(panel, "multipleButton");
		enter(panel, "multipleButton", "5");
		tapField(panel, "multipleButton");
		enter(panel, "multipleButton", "00"); // shows 1, and the stake follows it
		menu(s, "optionMenu", 0);
		// Two digits give 2 × 1 = 2 组三 tickets at multiple 1, so 4 元; two digits make the
		// four-character code.
		shows(s, "resultPanel", "共 1 倍 2 注 \n应付金额: 4 元");
		String code = (String) Emu.get(s, "selection");
		assertTrue(code, code.matches("\\d{4}~"));
		pay(s, "10801", code, 4);
	}

	@Test
	public void elevenFivePlaysAndSubmit() {
		BaseScreen s = open("11x5", 30, 1, BetScreen.class);
		Object panel = Emu.get(s, "betPanel");
		assertEquals("10704", Emu.get(panel, "gameCode")); // the first tab of the default order
		Emu.key(Emu.RIGHT);
		assertEquals("10705", Emu.get(panel, "gameCode"));
		Emu.key(Emu.DOWN);
		pickRow(6);
		menu(s, "testMenu", 0);
		// Six numbers for 任五 are C(6,5) = 6 tickets, 12 元.
		shows(s, "payView", "11运夺金(任五) " + Emu.get(panel, "firstOption") + "期\n号码 :01 02 03 04 05 06 \n共 1 倍 6 注 \n应付金额: 12 元");
		pay(s, "10705", "010203040506~", 12);

		Emu.key(Emu.SOFT_RIGHT);
		Emu.key(Emu.UP);
		Emu.keys(Emu.RIGHT, 4); // 前2直
		// In these tests gameCode is 10701 plus the play's index: index 3 gives 10704, index 8
		// gives 10709.
		assertEquals("10709", Emu.get(panel, "gameCode"));
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		Emu.keys(Emu.DOWN, 2);
		// The same number in both places is refused.
		Emu.key(Emu.FIRE);
		assertEquals("选号不能重复！", message(s));
		Emu.key(Emu.SOFT_LEFT);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE);
		tapField(panel, "bt");
		enter(panel, "bt", "5");
		tapField(panel, "bt");
		enter(panel, "bt", "00"); // shows 1, and the stake follows it
		menu(s, "testMenu", 0);
		shows(s, "payView", "共 1 倍 1 注 \n应付金额: 2 元");
		pay(s, "10709", "01~02~", 2);

		Emu.key(Emu.SOFT_RIGHT);
		menu(s, "testMenu", 4); // 玩法介绍
		rulesShown(panel, "rulesViewer", "任选二中2");
	}

	@Test
	public void elevenFiveCountsDownToTheDeadlineThenOffersTheNextIssue() {
		State.Issue first, next;
		synchronized (Emu.server.state) {
			// The first issue is closed early; the second is offered after it.
			java.util.List<State.Issue> open = Emu.server.state.games.get("107").open(Emu.server.state.now(), 2);
			first = open.get(0);
			next = open.get(1);
		}
		BaseScreen s = open("11x5cd", 10, 1, BetScreen.class, first);
		Object panel = Emu.get(s, "betPanel");
		assertEquals(first.label, Emu.get(panel, "firstOption"));
		// At most 100 × 50 ms = 5 s, past the 3 s deadline; titleIndex must stay within 2 s of the
		// seconds left.
		for (int i = 0; i < 100 && message(s) == null; i++) {
			Emu.sleep(50);
			int left = ((Integer) Emu.get(panel, "titleIndex")).intValue();
			assertTrue(left + "s left", Math.abs(left * 1000L - (first.deadline - System.currentTimeMillis())) < 2000);
		}
		assertEquals(first.label + "期已结期,是否转下一期？", message(s));
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertEquals(next.label, Emu.get(panel, "firstOption"));
		// Over a second, so the countdown now runs to the next issue's deadline.
		Emu.sleep(1100);
		int left = ((Integer) Emu.get(panel, "titleIndex")).intValue();
		assertTrue(left + "s left", Math.abs(left * 1000L - (next.deadline - System.currentTimeMillis())) < 2000);
	}

	@Test
	public void aTooLowBalanceIsRefusedAndOffersTheRecharge() {
		BaseScreen s = open("poor", 1, 0, LotteryBetScreen.class);
		// One ticket of 2 元 against a 1 元 balance, 100 in hundredths.
		pickRow(6);
		Emu.keys(Emu.DOWN, 4);
		Emu.key(Emu.FIRE);
		menu(s, "optionMenu", 0);
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertEquals("余额不足!请充值后付款", message(s));
		assertNull(lastSale());
		assertEquals(100, a.balance);
		Emu.key(Emu.SOFT_LEFT); // 充值
		Emu.waitFor(RechargePage.class);
	}

	@Test
	public void elevenFiveSettingsPutTheTickedPlaysFirst() {
		BaseScreen s = open("x5set", 10, 1, BetScreen.class);
		try {
			// Scrolls the tab bar off its start, so the check below sees it scroll back.
			Emu.keys(Emu.RIGHT, 5); // the bar scrolls
			menu(s, "testMenu", 3); // 设置
			Emu.keys(Emu.RIGHT, 8);
			Emu.key(Emu.FIRE); // 前2直
			Emu.key(Emu.SOFT_LEFT);
			// Ticking index 8 moves it to the front and keeps the rest in order; each entry ends
			// in a comma.
			assertEquals("8,0,1,2,3,4,5,6,7,9,10,11,", Emu.app().recordStore.getString("list"));
			assertEquals("10709", Emu.get(Emu.get(s, "betPanel"), "gameCode"));
			Object bar = Emu.get(Emu.get(s, "betPanel"), "cursor");
			// 0 means scrolled back to the start with the first tab chosen.
			assertEquals("the bar shows that play", 0, (Integer) Emu.get(bar, "scrollOffset") + (Integer) Emu.get(bar, "selectedIndex"));
		} finally {
			// The record store outlives the test; elevenFivePlaysAndSubmit expects this order's
			// first tab, 10704.
			Emu.app().recordStore.put("list", "3,4,5,6,7,8,9,10,11,0,1,2,"); // the default order
			Emu.app().recordStore.save();
		}
	}
}

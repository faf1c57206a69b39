/*
 * Drives the group-buy hall of the user centre through Emu with key presses and taps, then checks
 * both what the screen shows and the server State behind it. Tests seed accounts and plans
 * straight into Emu.server.state while holding its lock, open the hall with open(), and call
 * Emu.idle() after each action that reaches the server. The helpers read the hall's ListView field
 * "menu" through Emu.get: item finds a row by its TextItem command, which is the plan id, rows
 * counts the plan rows, texts joins the TextLabel texts and dialog returns the visible MessageBox
 * message or null. Plan ids carry the GroupBuyTest prefix, which is what rows counts by.
 */
package app.groupbuy.screen;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.login.LoginScreen;
import app.ui.login.MainMenuScreen;
import app.ui2.BaseItem;
import app.ui2.ChoiceItem;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.PageNavigator;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui2.ValueItem;
import app.ui3.Emu;
import stub.server.State;

/** The user centre's 合买 tab: the hall, joining a plan, starting a plan. */
public class GroupBuyTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@Test
	public void hallListsPlansPageByPageAndByChooser() {
		// Eleven 大乐透 plans with 1 of 10 shares sold, so the first page holds ten of them and the
		// second page the remaining one.
		for (int i = 0; i < 11; i++) {
			plan("GroupBuyTestH" + i, "113", 10, 1, 200, "113*0102030405~0102~");
		}
		// All 10 of 10 shares are sold, so this plan stays off the default listing and appears
		// only once the chooser's type "2" is chosen.
		plan("GroupBuyTestFull", "113", 10, 10, 200, "113*0102030405~0102~");
		GroupBuyScreen s = open(1);
		assertEquals(10, rows(s));
		// The first page has a nextpage row but no prepage row, and the last page is the other way
		// round.
		assertNull(item(s, "prepage"));
		focus(s, item(s, "nextpage"));
		Emu.key(Emu.FIRE);
		Emu.idle();
		assertEquals(1, rows(s));
		// The test expects the first plan made (H0) on the last page and H10 on the first.
		assertNotNull(item(s, "GroupBuyTestH0"));
		assertNull(item(s, "nextpage"));

		tap(s, item(s, "prepage"));
		Emu.idle();
		assertEquals(10, rows(s));
		assertNotNull(item(s, "GroupBuyTestH10"));

		ChoiceItem chooser = (ChoiceItem) Emu.get(s, "typeChooser");
		// x lands just right of the chooser's left label. The tap at y+5 hits its first row and
		// expands it, and y + 2h + h/2 is the middle of the row two below, which selects type "2".
		int x = (Integer) Emu.get(chooser, "originX") + (Integer) Emu.get(chooser, "leftLabelWidth") + 5;
		int y = (Integer) Emu.get(chooser, "originY"), h = (Integer) Emu.get(chooser, "rowHeight");
		Emu.tap(x, y + 5);
		assertTrue(chooser.isExpanded());
		Emu.tap(x, y + 2 * h + h / 2);
		Emu.idle();
		assertEquals("2", Emu.get(s, "chooserType"));
		assertEquals(1, rows(s));
		assertNotNull(item(s, "GroupBuyTestFull"));

		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor(MainMenuScreen.class);
	}

	@Test
	public void aWithdrawnPlanAndAnEmptyChooserShowTheirMessages() {
		plan("GroupBuyTestGone", "B001", 10, 1, 200, "B001*010203040506~01~");
		GroupBuyScreen s = open(0);
		// The plan is removed after the hall has listed it, so opening it fails with 方案不存在 and
		// state5 returns to 0, the list.
		synchronized (Emu.server.state) {
			Emu.server.state.plans.remove("GroupBuyTestGone");
		}
		focus(s, item(s, "GroupBuyTestGone"));
		Emu.key(Emu.FIRE);
		Emu.idle();
		assertEquals("方案不存在", dialog(s));
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(0, Emu.get(s, "state5"));

		focus(s, (ChoiceItem) Emu.get(s, "typeChooser"));
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // 满员: no 双色球 plan is full
		Emu.idle();
		assertEquals(0, rows(s));
		assertTrue(texts(s).contains("暂无合买信息！"));
	}

	@Test
	public void hallType4Offers3DNumbers() { // no tab opens it, but its title and code are 3D's
		Emu.login("GroupBuyTestType4", 10);
		Emu.app().showGroupBuyScreen(4);
		GroupBuyScreen s = (GroupBuyScreen) Emu.waitFor(GroupBuyScreen.class);
		Emu.idle();
		Emu.key(Emu.RIGHT); // 发起合买
		Emu.key(Emu.FIRE);
		Emu.idle();
		Emu.key(Emu.SOFT_LEFT); // 合买投注 with nothing picked
		Emu.key(Emu.FIRE);
		// Type 4 opens the 3D bet panel, whose first check is on 百位.
		assertEquals("百位最少选1个!", dialog(s));
		Emu.key(Emu.SOFT_LEFT);
	}

	@Test
	public void joinShowsTheNumbersPageByPageAndBuysShares() {
		State.Account buyer = Emu.login("GroupBuyTestBuyer", 100);
		String code = "";
		for (int i = 1; i <= 12; i++) { // 12 tickets in 3 schemes (机选 tickets are joined by || too)
			// Trace: i=1 gives "B001*010203040501~01~", and i=5 and i=9 also get the "B001*"
			// prefix, so the 12 tickets form three schemes of four. i=12 gives "...0512~01~",
			// which page 2 shows as "01 02 03 04 05 12 | 01".
			code += (i == 1 ? "" : "||") + (i % 4 == 1 ? "B001*" : "") + "0102030405" + (i < 10 ? "0" : "") + i + "~01~";
		}
		// 10 shares at 200 with 2 sold leaves 8, hence 剩余8份.
		State.Plan p = plan("GroupBuyTestJoin", "B001", 10, 2, 200, code);
		GroupBuyScreen s = open(0);
		int rowsPerPage = (Integer) Emu.get(s, "codeRows");
		focus(s, item(s, p.id));
		Emu.key(Emu.FIRE);
		Emu.idle();
		assertTrue(texts(s).contains("剩余8份"));

		Emu.key(Emu.DOWN); // 查看>>
		Emu.key(Emu.FIRE);
		Emu.idle();
		PageNavigator pager = (PageNavigator) Emu.get(s, "numberPad");
		assertTrue(pager.isVisible());
		// The 1/2 and 2/2 checks hold only while codeRows is at least 6 and under 12.
		assertEquals(rowsPerPage, pager.extraCount);
		assertTrue(texts(pager).contains("1/2"));
		Emu.key(Emu.FIRE); // 下一页
		Emu.idle();
		assertEquals(12 - rowsPerPage, pager.extraCount);
		assertTrue(texts(pager).contains("2/2"));
		assertTrue(texts(pager).contains("01 02 03 04 05 12 | 01"));
		Emu.key(Emu.SOFT_RIGHT);
		assertFalse(pager.isVisible());

		// 3 shares at 200 each come to 600, shown as 6.0元.
		enter(s, "amountField", "3");
		assertTrue(texts(s).contains("应付金额：6.0元"));
		Emu.key(Emu.UP); // from 查看>> back to the 认购份数 field
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("应付金额6.0元, 点击确认付款", dialog(s));
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertEquals("合买成功！", dialog(s));
		// 100 yuan is 10000, minus 600 gives 9400. Sold goes from 2 to 5 of 10 shares, which the
		// row shows as 50%.
		assertEquals(9400, buyer.balance);
		assertEquals(5, p.sold);
		assertEquals("94.00", Emu.app().userSession.getBalance());
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertEquals(0, Emu.get(s, "state5"));
		assertTrue(((TextItem) item(s, p.id)).text.contains("50%"));
	}

	@Test
	public void joinRefusesTooManySharesAZeroCountAndTooLowABalance() {
		// The balance of 3 yuan is 300, and each share costs 500. With 2 of 4 sold, asking for 3
		// shares exceeds the 2 left, 0 is refused as a count, and 1 share is more than the
		// balance.
		State.Account buyer = Emu.login("GroupBuyTestPoor", 3);
		State.Plan p = plan("GroupBuyTestDear", "B001", 4, 2, 500, "B001*010203040506~01~");
		GroupBuyScreen s = open(0);
		focus(s, item(s, p.id));
		Emu.key(Emu.FIRE);
		Emu.idle();

		enter(s, "amountField", "3");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("剩余份数为2份，最大认购份数为2份", dialog(s));
		Emu.key(Emu.SOFT_LEFT);
		enter(s, "amountField", "0");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("请填写正确的认购份数！", dialog(s));
		Emu.key(Emu.SOFT_LEFT);

		enter(s, "amountField", "1");
		Emu.key(Emu.SOFT_LEFT);
		// The first SOFT_LEFT brings up the payment confirmation and the second confirms it.
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertTrue(dialog(s), dialog(s).startsWith("余额不足"));
		Emu.key(Emu.SOFT_LEFT);
		// A refused payment changes neither the buyer's balance nor the plan's sold count.
		assertEquals(300, buyer.balance);
		assertEquals(2, p.sold);
	}

	@Test
	public void oneAccountStartsAPlanAndAnotherFindsAndJoinsIt() {
		State.Account starter;
		synchronized (Emu.server.state) {
			// The account is made directly in the server state, and clearSession logs the app out,
			// so 发起合买 must pass through LoginScreen. The same GroupBuyScreen instance then comes
			// back.
			starter = Emu.server.state.addAccount("GroupBuyTestStarter", "secret1");
			starter.balance = 5000;
		}
		Emu.app().clearSession();
		GroupBuyScreen s = open(2);
		Emu.key(Emu.RIGHT); // 发起合买 asks for a login first, then comes back
		Emu.key(Emu.FIRE);
		app.ui3.BaseScreen login = Emu.waitFor(LoginScreen.class);
		Emu.set(login, "userName", starter.name);
		Emu.set(login, "password", "secret1");
		Emu.key(Emu.SOFT_LEFT);
		assertSame(s, Emu.waitFor(GroupBuyScreen.class));
		Emu.key(Emu.FIRE);
		Emu.idle();
		// In these tests state5 is 0 for the list, 1 for the bet panel and 2 for the plan
		// settings.
		assertEquals(1, Emu.get(s, "state5"));
		Emu.key(Emu.SOFT_LEFT); // 合买投注 with nothing picked
		Emu.key(Emu.FIRE);
		assertEquals("百位最少选1个!", dialog(s));
		Emu.key(Emu.SOFT_LEFT);
		Emu.key(Emu.DOWN); // 百位 0
		Emu.key(Emu.FIRE);
		for (int i = 0; i < 2; i++) { // 十位 0, 个位 0 (two rows of digits each)
			Emu.keys(Emu.DOWN, 2);
			Emu.key(Emu.FIRE);
		}
		Emu.keys(Emu.RIGHT, 10); // past 个位's last digit onto 投注
		Emu.key(Emu.LEFT); // back onto that digit, where FIRE picks it and does not bet
		Emu.key(Emu.FIRE);
		// Still 1: FIRE on a digit picks it instead of submitting the bet.
		assertEquals(1, Emu.get(s, "state5"));
		Emu.key(Emu.FIRE); // drops it again
		Emu.key(Emu.SOFT_LEFT);
		Emu.key(Emu.FIRE);
		assertEquals(2, Emu.get(s, "state5"));

		// One 3D ticket of 2 yuan at multiple 5 makes 10 yuan, which is total 1000. The second
		// split option cuts that into 10 shares of 1.0元.
		enter(s, "multipleField", "5");
		ChoiceItem split = (ChoiceItem) Emu.get(s, "splitChooser");
		focus(s, split);
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // 10份 (1.0元/份)
		assertEquals("10", Emu.get(s, "perUnit"));
		enter(s, "titleField", "GroupBuyTest3D");
		enter(s, "commissionField", "5");
		enter(s, "countField", "2");
		enter(s, "reserveField", "1");
		// Count 2 plus reserve 1 is 3 shares at 1.0元, so 3.0元, and the starter's 5000 falls to
		// 4700.
		assertTrue(texts(s).contains("认购金额：3.0元"));
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertEquals("发起合买成功！", dialog(s));
		assertEquals(4700, starter.balance);
		State.Plan p = null;
		synchronized (Emu.server.state) {
			for (State.Plan q : Emu.server.state.plans.values()) {
				if ("GroupBuyTest3D".equals(q.title)) {
					p = q;
				}
			}
		}
		assertEquals("D3*00~00~00~", p.code);
		assertEquals(starter.id, p.creator);
		assertEquals(1000, p.total);
		assertEquals(10, p.shares);
		assertEquals(2, p.sold);
		assertEquals(1, p.guarantee);
		assertEquals(5, p.commission);
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertNotNull(item(s, p.id));

		// At 100 per share, 4 shares take the joiner from 2000 to 1600 and raise sold from 2 to 6.
		State.Account joiner = Emu.login("GroupBuyTestJoiner", 20);
		s = open(2);
		tap(s, item(s, p.id));
		Emu.idle();
		assertTrue(texts(s).contains("发起人：GroupBuyTestStarter"));
		enter(s, "amountField", "4");
		Emu.key(Emu.SOFT_LEFT);
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertEquals("合买成功！", dialog(s));
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(6, p.sold);
		assertEquals(1600, joiner.balance);
	}

	@Test
	public void planSettingsAreCheckedBeforeSending() {
		State.Account a = Emu.login("GroupBuyTestChecker", 100);
		GroupBuyScreen s = open(0);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE);
		Emu.idle();
		Emu.key(Emu.FIRE);
		for (int i = 0; i < 5; i++) { // 红球 01, then 02-06
			Emu.key(Emu.RIGHT);
			Emu.key(Emu.FIRE);
		}
		Emu.keys(Emu.DOWN, 4); // 蓝球 06
		Emu.key(Emu.FIRE);
		Emu.key(Emu.SOFT_LEFT);
		Emu.key(Emu.FIRE);
		assertEquals(2, Emu.get(s, "totalCount"));

		// The refusals come one at a time in the order the screen checks them. Each step fixes
		// only the field the last message named.
		assertRefused(s, "请填写认购份数！");
		enter(s, "countField", "1");
		// At multiple 1 the single ticket comes to 2 yuan, under the 8 yuan floor. Multiple 5
		// lifts it to 10.
		assertRefused(s, "合买发单不能低于8元");
		enter(s, "multipleField", "0");
		assertRefused(s, "请填正确的倍投数！");
		enter(s, "multipleField", "5");
		enter(s, "commissionField", "11");
		assertRefused(s, "发起合买中提成最高是10%！");
		enter(s, "commissionField", "10");
		ChoiceItem split = (ChoiceItem) Emu.get(s, "splitChooser");
		focus(s, split);
		Emu.key(Emu.FIRE);
		Emu.keys(Emu.DOWN, 2);
		Emu.key(Emu.FIRE); // 20份 (0.5元/份)
		// 10% of 20 shares is 2, so a count of 1 is refused.
		assertRefused(s, "认购份数不能低于合买份数的10%(即2份)！");
		// None of the refused attempts may have created a plan for this account.
		synchronized (Emu.server.state) {
			for (State.Plan p : Emu.server.state.plans.values()) {
				assertNotEquals(a.id, p.creator);
			}
		}
		Emu.keys(Emu.SOFT_RIGHT, 3); // settings -> bet panel -> hall -> user centre
		Emu.waitFor(MainMenuScreen.class);
	}

	// ---- helpers ----

	static void assertRefused(GroupBuyScreen s, String message) {
		// SOFT_LEFT submits, and the second SOFT_LEFT closes the message so the next step starts
		// with no dialog showing.
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(message, dialog(s));
		Emu.key(Emu.SOFT_LEFT);
	}

	/** Opens the hall from the user centre's 合买 tab (0 双色球, 1 大乐透, 2 3D). */
	static GroupBuyScreen open(int type) {
		// The main menu opens on the tab and hall type given, FIRE enters the hall, and idle lets
		// the plan list load before the caller reads it.
		Emu.app().showMainMenu(1, type);
		Emu.waitFor(MainMenuScreen.class);
		Emu.key(Emu.FIRE);
		GroupBuyScreen s = (GroupBuyScreen) Emu.waitFor(GroupBuyScreen.class);
		Emu.idle();
		return s;
	}

	/**
	 * Builds the plan on the first open issue of the game at the state's current time, with
	 * creator and nickname both set to the id. Total is price times shares, for example 200 × 10 =
	 * 2000.
	 */
	static State.Plan plan(String id, String game, int shares, int sold, long price, String code) {
		State st = Emu.server.state;
		synchronized (st) {
			State.Plan p = new State.Plan();
			p.id = id;
			p.creator = p.nickname = id;
			p.game = game;
			p.issue = st.games.get(game).open(st.now(), 1).get(0).label;
			p.code = code;
			p.title = "GroupBuyTest";
			p.multiple = 1;
			p.shares = shares;
			p.sold = sold;
			p.price = price;
			p.total = price * shares;
			st.plans.put(p.id, p);
			return p;
		}
	}

	static ListView menu(GroupBuyScreen s) {
		return (ListView) Emu.get(s, "menu");
	}

	/**
	 * Returns null when no row carries the command, which the tests use to check that paging rows
	 * are absent.
	 */
	static BaseItem item(GroupBuyScreen s, String command) {
		ListView m = menu(s);
		for (int i = 0; i < m.getItemCount(); i++) {
			if (m.itemAt(i) instanceof TextItem && command.equals(((TextItem) m.itemAt(i)).command)) {
				return m.itemAt(i);
			}
		}
		return null;
	}

	/** Number of plan rows shown in the hall. */
	static int rows(GroupBuyScreen s) {
		ListView m = menu(s);
		int n = 0;
		for (int i = 0; i < m.getItemCount(); i++) {
			// Counting by the id prefix leaves out the prepage and nextpage rows and any other
			// items.
			if (m.itemAt(i) instanceof TextItem && ((TextItem) m.itemAt(i)).command.startsWith("GroupBuyTest")) {
				n++;
			}
		}
		return n;
	}

	static String texts(Object owner) {
		// A PageNavigator keeps its lines in "list", while the screen keeps them in "menu". Only
		// TextLabel items are joined.
		ListView m = (ListView) Emu.get(owner, owner instanceof PageNavigator ? "list" : "menu");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < m.getItemCount(); i++) {
			if (m.itemAt(i) instanceof TextLabel) {
				b.append(Emu.get(m.itemAt(i), "text")).append('\n');
			}
		}
		return b.toString();
	}

	static String dialog(GroupBuyScreen s) {
		MessageBox d = (MessageBox) Emu.get(s, "dialogs");
		// Null whenever the MessageBox is hidden, so tests can tell that no message is up.
		return d.isVisible() ? (String) Emu.get(d, "message") : null;
	}

	/** Moves the list cursor onto the item with the arrow keys. */
	static void focus(GroupBuyScreen s, BaseItem item) {
		ListView m = menu(s);
		// The cursor moves one position per key, so the loops walk it onto the item's position
		// from either side.
		while (m.getCursor() < item.getPosition()) {
			Emu.key(Emu.DOWN);
		}
		while (m.getCursor() > item.getPosition()) {
			Emu.key(Emu.UP);
		}
	}

	/** Taps the item's row in the list, found by the list's own layout walk (the items keep no y until tapped). */
	static void tap(GroupBuyScreen s, BaseItem item) {
		ListView m = menu(s);
		// Starts from the list's top plus the scrolled rows. Items sharing the previous item's
		// index sit on that row and add no height. Trace: for indices 0, 0, 1 of height 20, the
		// third item lands at the top + 20.
		int y = (Integer) Emu.get(m, "viewY") + (Integer) Emu.get(m, "scrollOffset") * (Integer) Emu.get(m, "rowHeight");
		int last = -1, lastHeight = 0;
		for (int i = 0; m.itemAt(i) != item; i++) {
			y += m.itemAt(i).index == last ? 0 : lastHeight;
			last = m.itemAt(i).index;
			lastHeight = m.itemAt(i).getHeight();
		}
		y += item.index == last ? 0 : lastHeight;
		Emu.tap(item.getX() + 10, y + item.getHeight() / 2);
	}

	/** Types into a field's form and presses its 确认, as the device's text box would. */
	static void enter(GroupBuyScreen s, String field, String text) {
		// Sets the text field and fires 确认 with no displayable, and Emu.paint redraws the screen
		// before the next key or check.
		ValueItem item = (ValueItem) Emu.get(s, field);
		((TextField) Emu.get(item, "textField")).setString(text);
		item.commandAction((Command) Emu.get(item, "okCommand"), null);
		Emu.paint();
	}
}

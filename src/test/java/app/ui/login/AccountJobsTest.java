/*
 * Drives account tasks end to end in the emulator against the stub server: login with a wrong and
 * a right password, remembered credentials, login before a hall cell opens, the new-version page,
 * logout, password recovery by SMS code, phone binding, account refresh and its cancel, the
 * record-type drop-down, and registration. Helpers reach UI state by reflection: item finds a row
 * by its text, fire moves the list cursor to it with keys, tap finds a pixel inside it, and type
 * fills a text field through its form. Server state is read and changed under a lock on
 * Emu.server.state. swap replaces a request handler to hold or count replies, and the real one is
 * put back in finally.
 */
package app.ui.login;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import app.lottery.ui.IconGrid;
import app.net.RequestTask;
import app.rms.PersistentCache;
import app.ui2.BaseItem;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.TabBar;
import app.ui2.ValueItem;
import app.ui3.Emu;
import stub.server.LotteryServer;
import stub.server.State;

/** The account jobs of issue 4, driven through the login page, the main menu and the account tab. */
public class AccountJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	static MainMenuScreen mainMenu() {
		Emu.app().showMainMenu(0, 0);
		return (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
	}

	/** 菜单 -> entry n (1 注册, 2 登录/注销), by keys. */
	static LoginScreen menu(int n) {
		// The menu opens on entry 1, so n - 1 DOWN presses reach entry n.
		Emu.key(Emu.SOFT_LEFT);
		Emu.keys(Emu.DOWN, n - 1);
		Emu.key(Emu.FIRE);
		return (LoginScreen) Emu.waitFor(LoginScreen.class);
	}

	static ListView list(Object screen) {
		// The login screen keeps its list in "menu", other screens in "menuList".
		return (ListView) Emu.get(screen, screen instanceof LoginScreen ? "menu" : "menuList");
	}

	static int stage(LoginScreen ls) {
		return ((Integer) Emu.get(ls, "stage")).intValue();
	}

	/** The item of the list showing this text (label, link, field or check box). */
	static BaseItem item(ListView l, String text) {
		for (int i = 0; i < l.getItemCount(); i++) {
			BaseItem it = l.itemAt(i);
			// Walks up from the item's class to BaseItem because getDeclaredField only sees fields
			// declared in that one class, and "text" or "label" may be declared in any class
			// between.
			for (Class c = it.getClass(); c != BaseItem.class; c = c.getSuperclass()) {
				for (String f : new String[] { "text", "label" }) {
					try {
						c.getDeclaredField(f);
						// trim lets padded captions match; the first match wins, and null is
						// returned when none does.
						if (String.valueOf(Emu.get(it, f)).trim().equals(text)) {
							return it;
						}
					} catch (NoSuchFieldException e) {
					}
				}
			}
		}
		return null;
	}

	/** Moves the list cursor onto the item with DOWN and presses FIRE, as a user would. */
	static void fire(ListView l, BaseItem it) {
		// At most 30 DOWN presses, then FIRE whether or not the cursor reached the item.
		for (int i = 0; i < 30 && l.itemAt(l.entryAt(l.getCursor()) == null ? -1 : l.entryAt(l.getCursor()).getWidth()) != it; i++) {
			Emu.key(Emu.DOWN);
		}
		Emu.key(Emu.FIRE);
	}

	/** Taps the item where the list lays it out (the list's own walk sets the item's y). */
	static void tap(ListView l, BaseItem it) {
		// The press at (-1, -1) makes the list walk its items, so getY is current before the scan.
		l.pointerPressed(-1, -1);
		// Scans the item's rows from its top, within 240 × 290, and taps the first pixel that
		// contains accepts; fails when no pixel of it is visible.
		for (int y = it.getY(); y < it.getY() + it.getHeight() && y < 290; y++) {
			for (int x = 0; x < 240; x++) {
				if (it.contains(x, y)) {
					Emu.tap(x, y);
					return;
				}
			}
		}
		fail("not on screen: " + it.getY());
	}

	/** Types into a text field through its form, as the device's OK command does. */
	static void type(ValueItem f, String text) {
		// Setting the device field and then sending the OK command makes the item take the text as
		// after real input; paint redraws the screen.
		f.showForm();
		((TextField) Emu.get(f, "textField")).setString(text);
		f.commandAction((Command) Emu.get(f, "okCommand"), (Displayable) Emu.get(f, "form"));
		Emu.paint();
	}

	/** Emu.idle() returns when the task turns inactive, just before RequestTask hands the reply on. */
	static String message(Object screen) {
		MessageBox box = (MessageBox) Emu.get(screen, "messageBox");
		// null when no box is visible, so a test can assert that the box is gone.
		return box.isVisible() ? (String) Emu.get(box, "message") : null;
	}

	static void login(LoginScreen ls, String name, String pwd) {
		type((ValueItem) Emu.get(ls, "userNameField"), name);
		type((ValueItem) Emu.get(ls, "passwordField"), pwd);
		Emu.key(Emu.SOFT_LEFT);
		// idle waits for the login request to finish.
		Emu.idle();
	}

	static State.Account account(String name) {
		synchronized (Emu.server.state) {
			return Emu.server.state.account(name);
		}
	}

	/** Opens the account tab by tapping it. */
	static ListView accountTab() {
		MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		TabBar tabs = (TabBar) Emu.get(mm, "infoPanel");
		// All tabs share one width; tapping the middle of the third tab, index 2, opens the
		// account tab.
		int w = ((Integer) Emu.get(tabs, "tabWidth")).intValue();
		Emu.tap(w * 2 + w / 2, tabs.getHeight() / 2);
		Emu.idle();
		return list(Emu.get(mm, "formPanel"));
	}

	/** Taps a cell of the lottery hall. */
	static void tapCell(int i) {
		IconGrid grid = (IconGrid) Emu.get(Emu.screen(), "menuPanel");
		int w = ((Integer) Emu.get(grid, "cellWidth")).intValue(), h = ((Integer) Emu.get(grid, "cellHeight")).intValue();
		int cols = ((Integer) Emu.get(grid, "gridColumns")).intValue();
		app.lottery.rules.Rect r = (app.lottery.rules.Rect) Emu.get(grid, "bounds");
		// Cell i sits in column i % cols and row i / cols, and the tap hits its centre; with cols
		// 3 and w 80, cell 4 is column 1, at x = r.x + offsetX + 120.
		Emu.tap(r.x + (Integer) Emu.get(grid, "offsetX") + i % cols * w + w / 2, r.y + 5 + i / cols * h + h / 2);
	}

	@Test
	public void loginRefusesAWrongPasswordAndRemembersTheRightOne() {
		synchronized (Emu.server.state) {
			Emu.server.state.addAccount("AccountJobsTest_li", "secret3");
		}
		mainMenu();
		LoginScreen ls = menu(2);
		login(ls, "AccountJobsTest_li", "secret4");
		// A wrong password shows the server's message and leaves the session logged out.
		assertEquals("用户名或密码错误", message(ls));
		assertFalse(Emu.app().isLoggedIn());
		// Closes the message box.
		Emu.key(Emu.SOFT_LEFT);
		// FIRE flips the check box, so it is toggled only when it is off.
		if (!ls.rememberPwdCheckBox.isChecked()) {
			fire(list(ls), ls.rememberPwdCheckBox);
		}
		login(ls, "AccountJobsTest_li", "secret3");
		Emu.waitFor(MainMenuScreen.class);
		assertTrue(Emu.app().isLoggedIn());
		// A right login with remember on stores the name and password in the RECORD store under
		// these keys.
		PersistentCache rms = PersistentCache.open("RECORD", 0);
		assertEquals("AccountJobsTest_li", rms.getString("sysdlname"));
		assertEquals("secret3", rms.getString("sysdlpass"));
		// Reopening the login screen fills both fields from that store.
		ls = menu(2);
		assertEquals("AccountJobsTest_li", ((ValueItem) Emu.get(ls, "userNameField")).getText());
		assertEquals("secret3", ((ValueItem) Emu.get(ls, "passwordField")).getText());
		// Leaves the login screen so the next test starts from the main menu.
		Emu.key(Emu.SOFT_RIGHT);
	}

	@Test
	public void aCellThatNeedsLoginOpensItsLotteryAfterLoginAndANewerVersionShowsTheVersionPage() {
		synchronized (Emu.server.state) {
			Emu.server.state.addAccount("AccountJobsTest_lc", "secret1");
		}
		Emu.app().clearSession();
		mainMenu();
		// Cell 0 needs a login, so tapping it shows the login screen, and after login the app goes
		// on to that cell's bet screen.
		tapCell(0);
		LoginScreen ls = (LoginScreen) Emu.waitFor(LoginScreen.class);
		login(ls, "AccountJobsTest_lc", "secret1");
		Emu.waitFor(app.groupbuy.screen.LotteryBetScreen.class);

		synchronized (Emu.server.state) {
			// A newer version on the server makes the login stop at stage 20, the version page;
			// finally puts back "007" for the other tests.
			Emu.server.state.latestSmallVersion = "008";
		}
		try {
			mainMenu();
			ls = menu(2);
			login(ls, "AccountJobsTest_lc", "secret1");
			assertEquals(20, stage(ls));
			assertNotNull(item(list(ls), "最新版本: v002.008 版本"));
			Emu.key(Emu.SOFT_RIGHT); // 暂不升级
			Emu.waitFor(MainMenuScreen.class);
			assertTrue(Emu.app().isLoggedIn());
		} finally {
			synchronized (Emu.server.state) {
				Emu.server.state.latestSmallVersion = "007";
			}
		}
	}

	@Test
	public void logoutClearsTheSessionAndCellsAskForLoginAgain() {
		Emu.login("AccountJobsTest_lo", 0);
		LoginScreen ls = menu(2);
		// menu(2) on a logged-in session logs out, and the session code becomes empty.
		assertFalse(Emu.app().isLoggedIn());
		assertEquals("", Emu.app().userSession.getCode());
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor(MainMenuScreen.class);
		tapCell(3);
		ls = (LoginScreen) Emu.waitFor(LoginScreen.class);
		// fromMode holds the cell that asked for the login, here 3.
		assertEquals(3, ls.fromMode);
		Emu.key(Emu.SOFT_RIGHT);
	}

	@Test
	public void findPasswordSetsANewPasswordThroughTheSmsCode() {
		State.Account a;
		synchronized (Emu.server.state) {
			a = Emu.server.state.addAccount("AccountJobsTest_fp", "secret1");
			a.phone = "1390000004";
		}
		mainMenu();
		LoginScreen ls = menu(2);
		tap(list(ls), item(list(ls), ">>  忘记密码"));
		// Stage 10 is the phone page; sending it moves to stage 12 and the server stores a code
		// for that phone.
		assertEquals(10, stage(ls));
		type((ValueItem) Emu.get(ls, "phoneField"), "1390000004");
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		assertEquals(12, stage(ls));
		String code;
		synchronized (Emu.server.state) {
			// The test reads the SMS code straight from the server state.
			code = Emu.server.state.findPasswordCodes.get("1390000004");
		}
		// The tap at the lower right moves to stage 11, the page for the code and the new
		// password.
		Emu.tap(235, 315); // 下一步
		assertEquals(11, stage(ls));
		assertNotNull("page 11 is shown", item(list(ls), "验  证 码:"));
		type((ValueItem) Emu.get(ls, "codeField"), code);
		type((ValueItem) Emu.get(ls, "newPwdField"), "secret5");
		type((ValueItem) Emu.get(ls, "findCheckPwdField"), "secret5");
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		// Stage 13 confirms the change; after it the old password is refused and the new one logs
		// in.
		assertEquals(13, stage(ls));
		Emu.key(Emu.SOFT_LEFT);
		Emu.waitFor(MainMenuScreen.class);

		ls = menu(2);
		login(ls, "AccountJobsTest_fp", "secret1");
		assertEquals("用户名或密码错误", message(ls));
		Emu.key(Emu.SOFT_LEFT);
		login(ls, "AccountJobsTest_fp", "secret5");
		assertTrue(Emu.app().isLoggedIn());
	}

	@Test
	public void bindPhoneFromTheAccountTabSendsTheSmsAndTheTabShowsThePhone() {
		State.Account a = Emu.login("AccountJobsTest_bp", 0);
		ListView tab = accountTab();
		tap(tab, item(tab, "绑定手机"));
		Emu.idle();
		MainMenuScreen mm = (MainMenuScreen) Emu.screen();
		// Binding first asks in a message box whether to send the SMS.
		assertNotNull("the SMS prompt", message(mm));
		Emu.key(Emu.SOFT_LEFT); // 是
		// Polls up to 5 s, 100 × 50 ms, for the 处理中 row while the SMS goes out on its own thread.
		for (int i = 0; i < 100 && item(tab, "处理中") == null; i++) {
			Emu.sleep(50);
		}
		assertNotNull(item(tab, "处理中"));
		assertFalse("".equals(a.phone));
		// menu(2) logs out; logging in again rebuilds the tab, which then shows the bound phone.
		LoginScreen ls = menu(2);
		login(ls, "AccountJobsTest_bp", "secret1");
		assertNotNull("the account tab shows the bound phone", item(accountTab(), a.phone));
	}

	@Test
	public void accountTabShowsNameAndBalanceAndRefreshRereadsThem() {
		State.Account a = Emu.login("AccountJobsTest_ac", 25);
		ListView tab = accountTab();
		assertNotNull(item(tab, "AccountJobsTest_ac"));
		assertNotNull(item(tab, "25.00元"));
		synchronized (Emu.server.state) {
			// The balance is kept in hundredths: 3050 shows as 30.50元.
			a.balance = 3050;
		}
		tap(tab, item(tab, "刷 新"));
		Emu.idle();
		assertNotNull(item(tab, "30.50元"));
	}

	/** Puts h in place of the stand-in's handler for the request key, and returns the old one. */
	static LotteryServer.Handler swap(String key, LotteryServer.Handler h) {
		// Map.put returns the handler it replaces, so putting null first reads the real one before
		// the wrapper goes in.
		return ((java.util.Map<String, LotteryServer.Handler>) Emu.get(Emu.server, "handlers")).put(key, h);
	}

	@Test
	public void aCancelledRefreshIsDroppedAndTheNextRefreshRunsOn() {
		State.Account a = Emu.login("AccountJobsTest_cr", 25);
		ListView tab = accountTab();
		RequestTask task = (RequestTask) Emu.get(Emu.screen(), "requestTask");
		synchronized (Emu.server.state) {
			a.balance = 3050;
		}
		String key = LotteryServer.CLIENT + "user2.jsp?cmd=304";
		// Permits start at 0, so each answer to this request waits until the test releases one.
		java.util.concurrent.Semaphore gate = new java.util.concurrent.Semaphore(0);
		LotteryServer.Handler real = swap(key, null);
		swap(key, q -> {
			gate.acquireUninterruptibly(); // the stand-in holds each answer until the test lets it go
			return real.handle(q);
		});
		try {
			tap(tab, item(tab, "刷 新"));
			// The first refresh is cancelled while its answer is held, then a second refresh
			// starts.
			Emu.key(Emu.SOFT_RIGHT); // 取消
			tap(tab, item(tab, "刷 新"));
			// Releases the first answer, then waits until Emu.requests() falls to 1, so the
			// cancelled reply has come back.
			gate.release();
			for (int i = 0; i < 100 && Emu.requests() > 1; i++) {
				Emu.sleep(50);
			}
			assertTrue("the second refresh still waits", task.isActive());
			// The released answer already carries 30.50 but belongs to the cancelled refresh, so
			// the tab must not show it.
			assertNull("the cancelled answer is not shown", item(tab, "30.50元"));
			gate.release();
			Emu.idle();
			assertNotNull(item(tab, "30.50元"));
		} finally {
			swap(key, real);
			// release(10) frees any thread still waiting in the wrapper so it cannot hang later
			// tests.
			gate.release(10);
		}
	}

	@Test
	public void aCancelledBindCheckLeavesNoDelayAndSendsNothingLater() {
		synchronized (Emu.server.state) {
			Emu.server.state.addAccount("AccountJobsTest_cb", "secret1");
		}
		String key = LotteryServer.CLIENT + "user.jsp?cmd=008";
		// An array so that the lambda can count the login requests.
		int[] logins = { 0 };
		LotteryServer.Handler real = swap(key, null);
		swap(key, q -> {
			logins[0]++;
			return real.handle(q);
		});
		try {
			Emu.app().clearSession();
			mainMenu();
			LoginScreen ls = menu(2);
			ls.bindSmsOk(); // the bind check asks 10 s later
			Emu.sleep(500); // its thread is waiting, as when a user cancels
			Emu.key(Emu.SOFT_RIGHT); // 取消
			type((ValueItem) Emu.get(ls, "userNameField"), "AccountJobsTest_cb");
			type((ValueItem) Emu.get(ls, "passwordField"), "secret1");
			Emu.key(Emu.SOFT_LEFT);
			// Polls up to 5 s; the login must not wait out the cancelled check's 10-second delay.
			for (int i = 0; i < 100 && !Emu.app().isLoggedIn(); i++) {
				Emu.sleep(50);
			}
			assertTrue("logged in within 5 s", Emu.app().isLoggedIn());
			Emu.idle(); // the cancelled check's thread ends
			// Only the user's own login reached the server; the cancelled check sent none.
			assertEquals(1, logins[0]);
		} finally {
			swap(key, real);
		}
	}

	@Test
	public void aTapOnTheRecordTypeRowOfTheScrolledDropDownClosesItAndKeepsTheType() {
		Emu.login("AccountJobsTest_rt", 0);
		accountTab();
		app.ui2.ChoiceItem box = (app.ui2.ChoiceItem) Emu.get(Emu.get(Emu.screen(), "formPanel"), "searchBox");
		// originY is where the closed box sits, and taps there open and close the drop-down.
		int x = box.getX() + 20, y = (Integer) Emu.get(box, "originY") + 5;
		Emu.tap(x, y);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertEquals("充值记录", box.shownLabel);
		Emu.tap(x, y);
		// After three DOWN presses the list has scrolled, so the tap at the same point now lands
		// on the record type row, which must close the list and keep the choice.
		Emu.keys(Emu.DOWN, 3); // the list scrolls a row, under the record type row
		Emu.tap(x, y);
		assertFalse(box.isExpanded());
		assertEquals("充值记录", box.shownLabel);
	}

	@Test
	public void registerRefusesEmptyNameDifferentPasswordsAndATakenName() {
		synchronized (Emu.server.state) {
			Emu.server.state.addAccount("AccountJobsTest_tk", "secret1");
		}
		mainMenu();
		LoginScreen ls = menu(1);
		assertEquals(1, stage(ls));
		// With all fields empty, the name check is the first to fail.
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("用户名不能为空！", message(ls));
		Emu.key(Emu.SOFT_LEFT);
		type((ValueItem) Emu.get(ls, "registNameField"), "AccountJobsTest_tk");
		type((ValueItem) Emu.get(ls, "registPassField"), "secret1");
		type((ValueItem) Emu.get(ls, "registCheckField"), "secret2");
		// Mismatched passwords are refused on the device: the message is there without waiting for
		// a request.
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("两次密码不一致！", message(ls));
		Emu.key(Emu.SOFT_LEFT);
		type((ValueItem) Emu.get(ls, "registCheckField"), "secret1");
		Emu.key(Emu.SOFT_LEFT);
		// Only the taken-name check needs the server, hence idle.
		Emu.idle();
		assertEquals("用户名已存在", message(ls));
		Emu.key(Emu.SOFT_LEFT);
		// Closing the message leaves the register page, stage 1, open.
		assertEquals(1, stage(ls));
	}

	@Test
	public void registerFromTheLoginPageSendsTheBindSmsAndTheNewAccountLogsInWithItsPhone() {
		mainMenu();
		LoginScreen ls = menu(2);
		// The register link switches the login screen to the register page, stage 1.
		fire(list(ls), item(list(ls), ">>  注册用户"));
		assertEquals(1, stage(ls));
		type((ValueItem) Emu.get(ls, "registNameField"), "AccountJobsTest_nw");
		type((ValueItem) Emu.get(ls, "registPassField"), "secret9");
		type((ValueItem) Emu.get(ls, "registCheckField"), "secret9");
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
		// A successful register moves to stage 2 and shows the bind SMS prompt.
		assertEquals(2, stage(ls));
		State.Account a = account("AccountJobsTest_nw");
		assertNotNull(a);
		assertNotNull("the bind SMS prompt", message(ls));
		Emu.key(Emu.SOFT_LEFT); // 是: "JHZH <account>" goes to the gateway
		app.net.RequestTask bindCheck = (app.net.RequestTask) Emu.get(ls, "smsHelper");
		// Polls up to 5 s until the bind check is active; by then the SMS has bound the phone.
		for (int i = 0; i < 100 && !bindCheck.isActive(); i++) {
			Emu.sleep(50); // the SMS goes out on its own thread, then the bind check starts
		}
		assertFalse("the SMS bound the phone", "".equals(a.phone));
		Emu.idle(); // the bind check, 10 s later
		assertNull(message(ls));
		Emu.key(Emu.SOFT_LEFT); // 确定 still works after the bind check
		// 确定 returns to stage 0, the login page, already filled with the new account.
		assertEquals(0, stage(ls));
		// The login is timed to show that the bind check's delay is not added to it.
		long t = System.currentTimeMillis();
		Emu.key(Emu.SOFT_LEFT); // 登录 with the registered name and password
		Emu.idle();
		assertTrue(Emu.app().isLoggedIn());
		assertTrue("the bind check's 10 s delay is not left on the login", System.currentTimeMillis() - t < 5000);
		ListView tab = accountTab();
		assertNotNull("the account tab shows the bound phone", item(tab, a.phone));
		// A bound phone makes the tab offer 解绑.
		assertNotNull(item(tab, "解绑"));
	}
}

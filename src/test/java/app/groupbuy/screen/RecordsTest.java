/*
 * Drives the client in the headless emulator against the stub server and checks the paged record
 * lists: bet records (single sales, group-buy plans, multi-issue sales), draw results, the message
 * centre with its unread count, and account records of a chosen kind. Each test first seeds server
 * state with plain HTTP requests through call and sell. It then moves the UI with keys and taps
 * and reads the list rows by reflection through rows. Server state is shared with the emulator's
 * request threads, so every read of it locks Emu.server.state.
 */
package app.groupbuy.screen;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.account.DetailScreen;
import app.lottery.ui.ListPanel;
import app.lottery.ui.UserCenterScreen;
import app.ui.login.LoginScreen;
import app.ui.login.MainMenuScreen;
import app.ui2.ChoiceItem;
import app.ui2.MessageBox;
import app.ui2.TextLabel;
import app.ui3.BaseScreen;
import app.ui3.Emu;
import stub.server.State;

/** Account and bet records, draw results and the message centre, against the server stand-in. */
public class RecordsTest {
	/**
	 * Starts the emulator and the stub server once for all tests of the class, so accounts and
	 * sales made by one test stay on the server for the next.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	/** Sends one request to the stand-in, as the client would; returns the reply text. */
	static String call(String pathAndQuery) throws Exception {
		InputStream in = new URL("http://client.lotto.example:8080/main2/" + pathAndQuery).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the reply one byte at a time until read returns -1 at end of stream; the bytes
		// are decoded as UTF-8 only at the end, so a multi-byte character is never cut in two.
		for (int c; (c = in.read()) >= 0;) {
			out.write(c);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Label of the issue that the game's open(now, 1) lists first; the lock keeps the emulator's
	 * request threads from changing the games while it is read.
	 */
	static String openIssue(String game) {
		synchronized (Emu.server.state) {
			return Emu.server.state.games.get(game).open(Emu.server.state.now(), 1).get(0).label;
		}
	}

	/**
	 * A reply starting with "0" is taken as success. periods fills the zh parameter and yuan fills
	 * paymoney, so sell(a, "D3", "1,2,3", 3, 6) makes a 3-issue sale of 6 yuan.
	 */
	static void sell(State.Account a, String game, String code, int periods, int yuan) throws Exception {
		assertTrue(call("playgame.jsp?cmd=112&account=" + a.id + "&playname=" + game + "&selltermcode=" + openIssue(game)
				+ "&zs=1&zh=" + periods + "&paymoney=" + yuan + "&code=" + code + "&winstop=1&sellchannel=1").startsWith("0"));
	}

	/** The text lines of the list's rows on the shown page. */
	static String rows(ListPanel list) {
		StringBuilder b = new StringBuilder();
		// items is read by reflection; only its first itemCount entries belong to the page that is
		// shown.
		String[] items = (String[]) Emu.get(list, "items");
		for (int i = 0; i < list.itemCount; i++) {
			// Each item keeps its lines joined by "</br>", and the second piece is the row text
			// the asserts compare.
			b.append(items[i].split("</br>")[1]).append('\n');
		}
		return b.toString();
	}

	/** Opens entry i of the user centre's tab, on which the cursor is, and waits for its list. */
	static ListPanel open(Class type, String field) {
		// FIRE opens the entry under the cursor, waitFor blocks until a screen of the given type
		// is shown, and idle lets its list request finish before the field is read.
		Emu.key(Emu.FIRE);
		BaseScreen s = Emu.waitFor(type);
		Emu.idle();
		return (ListPanel) Emu.get(s, field);
	}

	static MainMenuScreen back(int tab) {
		// The assert checks that the user centre comes back on the same tab, which the DOWN
		// presses that follow rely on.
		Emu.key(Emu.SOFT_RIGHT);
		MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		assertEquals(tab, ((UserCenterScreen) Emu.get(mm, "formPanel")).getTabIndex());
		return mm;
	}

	@Test
	public void betRecordsListTheSalesThePlansAndTheMultiIssueSales() throws Exception {
		State.Account a = Emu.login("RecordsTestBets", 100);
		// Nine single sales plus the 3-issue sale make 10 sales, more than one page holds.
		for (int i = 0; i < 9; i++) {
			sell(a, "B001", "01,02,03,04,05,06+07", 1, 2);
		}
		sell(a, "D3", "1,2,3", 3, 6);
		// A group-buy plan for game 113; it is listed under the tab's second entry, not among the
		// sales.
		assertTrue(call("playgame2.jsp?cmd=502&account=" + a.id + "&playname=113&hminfo=" + openIssue("113")
				+ ":1&allmoney=10&fs=10&rgfs=2&bdfs=0&tc=0&bm=0&code=01,02,03,04,05+01,02&title=RecordsTest").startsWith("0"));

		Emu.app().showMainMenu(3, 0);
		Emu.waitFor(MainMenuScreen.class);
		ListPanel list = open(PagingScreen.class, "recordList");
		// 10 sales at 8 rows a page: page one holds 8 rows led by the last sale, the 3D one, and
		// page two holds the remaining 2 双色球 sales.
		assertEquals(8, list.itemCount);
		assertTrue(rows(list), rows(list).startsWith("3D " + openIssue("D3") + "期 6元\n双色球 "));
		Emu.tap(175, 40); // 下一页
		Emu.idle();
		assertEquals(2, Emu.get(list, "page"));
		assertEquals("双色球 " + openIssue("B001") + "期 2元\n双色球 " + openIssue("B001") + "期 2元\n", rows(list));
		back(3);

		// DOWN moves to the entry below, whose list holds only the plan: one row with its
		// H-numbered code and 2 shares.
		Emu.key(Emu.DOWN);
		list = open(PagingScreen.class, "recordList");
		assertTrue(rows(list), rows(list).matches("大乐透 H\\d+ 认购2份\n"));
		back(3);

		Emu.key(Emu.DOWN);
		list = open(PagingScreen.class, "recordList");
		// The 3-issue sale is listed as a follow plan with none of its issues drawn yet.
		assertEquals("3D 守3期 已开0期\n", rows(list));
		back(3);
	}

	@Test
	public void drawResultsListTheDrawnIssuesOfEachLotteryWithoutLogin() throws Exception {
		// clearSession logs out, so the draw results must open without a login.
		Emu.app().clearSession();
		Emu.app().showMainMenu(6);
		Emu.waitFor(MainMenuScreen.class);
		ListPanel list = open(ExitScreen.class, "recordList");
		// One row per lottery, 6 in all; row index 4 is 排列3, game 108, showing its latest drawn
		// issue.
		assertEquals(6, list.itemCount);
		assertFalse("the stand-in starts with drawn issues", rows(list).contains("暂未开奖"));
		List<State.Issue> draws;
		synchronized (Emu.server.state) {
			draws = Emu.server.state.games.get("108").drawn();
		}
		assertEquals("排列3 " + draws.get(0).label + "期", rows(list).split("\n")[4]);

		// Row k starts at y = 26 + 29 * (k + 1), as the one-row tap in the account-records test
		// also uses; for row 4 that is 171, and 3 pixels more keeps the tap inside the row.
		Emu.tap(100, 26 + 29 * 5 + 3); // the top of row 4
		Emu.idle();
		// Level 1 is the issue list of one lottery, 8 issues a page, so the next page starts with
		// draws.get(8).
		assertEquals(1, Emu.get(Emu.screen(), "level"));
		assertEquals(draws.get(0).label + " " + draws.get(0).draw, rows(list).split("\n")[0]);
		Emu.key(Emu.FIRE); // 下一页
		Emu.idle();
		assertEquals(draws.get(8).label + " " + draws.get(8).draw, rows(list).split("\n")[0]);
		// LEFT moves the focus from the next-page control to the previous-page one before FIRE.
		Emu.key(Emu.LEFT); // 上一页
		Emu.key(Emu.FIRE);
		Emu.idle();
		assertEquals(draws.get(0).label + " " + draws.get(0).draw, rows(list).split("\n")[0]);

		// The first SOFT_RIGHT goes back from the issue list to level 0 and the second leaves for
		// the main menu.
		Emu.key(Emu.SOFT_RIGHT);
		Emu.idle();
		assertEquals(0, Emu.get(Emu.screen(), "level"));
		Emu.key(Emu.SOFT_RIGHT);
		MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		assertEquals("back on the grid cell it came from", 6, Emu.get(Emu.get(mm, "menuPanel"), "selected"));
		assertEquals(Boolean.TRUE, Emu.get(mm, "useFirstPanel"));
	}

	@Test
	public void theMessageCentreOpensMessagesAndCountsTheUnreadDown() throws Exception {
		State.Account a = Emu.login("RecordsTestMessages", 0);
		// One feedback message, then nine recharges; the login reply later counts 9 unread, and
		// with the feedback the account holds 10 messages, 8 on page one and 2 on page two.
		assertEquals("0</br>发送成功", call("message.jsp?cmd=303&account=" + a.id + "&content=hello&msgtype=2"));
		for (int i = 0; i < 9; i++) {
			call("pay.jsp?cmd=701&account=" + a.id + "&money=10&cardid=7200" + i + "&cardpwd=1234&cardname=0");
		}
		// Logs in again through the login screen so that the unread count comes from the login
		// reply.
		Emu.app().clearSession();
		Emu.app().showLoginScreen(0, 0, 0, -1);
		BaseScreen login = Emu.waitFor(LoginScreen.class);
		// The fields are set by reflection instead of typed.
		Emu.set(login, "userName", a.name);
		Emu.set(login, "password", "secret1");
		Emu.key(Emu.SOFT_LEFT);
		Emu.waitFor(MainMenuScreen.class);
		assertEquals("the login reply's count", "9", Emu.app().userSession.getUnreadCount());

		Emu.app().showMainMenu(4, 0);
		// The user centre's help label carries the unread count in brackets.
		assertEquals("消息中心(9)", label((MainMenuScreen) Emu.waitFor(MainMenuScreen.class)));
		ListPanel list = open(ExitPromptScreen.class, "messageList");
		assertEquals(8, list.itemCount);
		Emu.key(Emu.DOWN); // from 下一页 to the newest message
		Emu.key(Emu.FIRE);
		Emu.idle();
		// The third item of the message screen's content list is the message body.
		TextLabel body = (TextLabel) ((app.ui2.ListView) Emu.get(Emu.screen(), "contentList")).itemAt(2);
		assertEquals("中国移动充值卡充值10元，余额90.00元", body.getText());
		// Opening one unread message lowers the client's count to 8 and marks the newest server
		// message, index 9, read.
		assertEquals("8", Emu.app().userSession.getUnreadCount());
		synchronized (Emu.server.state) {
			assertTrue(a.messages.get(9).read);
		}
		Emu.key(Emu.SOFT_RIGHT);
		Emu.idle();
		// Back on the list, it is still on page 1.
		assertEquals(Integer.valueOf(1), Emu.get(list, "page"));
		assertTrue(((String[]) Emu.get(list, "items"))[0].contains("666666"));

		Emu.tap(175, 40); // 下一页
		Emu.idle();
		// Page two holds the oldest recharge, its text cut with an ellipsis, and the feedback;
		// showing it leaves the count at 8.
		assertEquals("中国移动充值卡充值10…\n我的反馈：hello\n", rows(list));
		assertEquals("8", Emu.app().userSession.getUnreadCount());
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals("消息中心(8)", label(back(4)));
	}

	static String label(MainMenuScreen mm) {
		return ((String[]) Emu.get(Emu.get(mm, "formPanel"), "helpLabels"))[0];
	}

	@Test
	public void theChosenKindOfRecordIsShownPageByPage() throws Exception {
		// Balance 10 yuan, one 2-yuan sale, then nine 10-yuan recharges, so the oldest recharge
		// leaves 10 - 2 + 10 = 18 yuan.
		State.Account a = Emu.login("AccountRecordsTest1", 10);
		sell(a, "B001", "01,02,03,04,05,06+07", 1, 2);
		for (int i = 0; i < 9; i++) {
			assertEquals("0</br>充值请求已提交", call("pay.jsp?cmd=701&account=" + a.id + "&money=10&cardid=7100" + i
					+ "&cardpwd=1234&cardname=0"));
		}

		Emu.app().showMainMenu(2, 3);
		MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		Emu.idle();
		ChoiceItem chooser = (ChoiceItem) Emu.get(Emu.get(mm, "formPanel"), "searchBox");
		// FIRE opens the record-kind chooser, DOWN moves one kind on, FIRE picks it.
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertEquals("充值记录", chooser.shownLabel);
		// UP three times reaches the refresh entry; refreshing rebuilds the tab, and the chooser
		// must keep the chosen kind.
		Emu.keys(Emu.UP, 3);
		Emu.key(Emu.FIRE); // 刷新 rebuilds the tab
		Emu.idle();
		assertEquals("the rebuilt chooser shows the choice", "充值记录", chooser.shownLabel);
		// DOWN four times reaches the view entry.
		Emu.keys(Emu.DOWN, 4);
		Emu.key(Emu.FIRE); // 查看

		DetailScreen d = (DetailScreen) Emu.waitFor(DetailScreen.class);
		Emu.idle();
		ListPanel list = (ListPanel) Emu.get(d, "recordList");
		assertEquals(8, list.itemCount);
		// Splitting on the recharge text gives one piece more than there are matches, so 8
		// recharge rows and no sale row.
		assertEquals(8, rows(list).split("充值 \\+10\\.00").length - 1);
		Emu.key(Emu.FIRE); // 下一页
		Emu.idle();
		assertEquals(2, Emu.get(list, "page"));
		// 9 recharges at 8 a page leave 1 row on page two.
		assertEquals("the oldest recharge, nothing else", 1, list.itemCount);
		assertTrue(rows(list), rows(list).endsWith("充值 +10.00\n"));

		Emu.tap(100, 26 + 29 + 3); // the top of the one row
		// Tapping the row shows a message box with the balance after that record, the 18 yuan
		// worked out above.
		MessageBox box = (MessageBox) Emu.get(d, "msgBox");
		assertTrue(box.isVisible());
		assertTrue((String) Emu.get(box, "message"), ((String) Emu.get(box, "message")).contains("余额 18.00元"));
		Emu.key(Emu.SOFT_LEFT);
		assertFalse(box.isVisible());

		// Leaving the record screen must return to tab 2, the one it was opened from.
		Emu.key(Emu.SOFT_RIGHT);
		mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		assertEquals(2, ((UserCenterScreen) Emu.get(mm, "formPanel")).getTabIndex());
	}
}

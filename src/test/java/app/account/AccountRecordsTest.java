package app.account;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import app.lottery.ui.ListPanel;
import app.lottery.ui.UserCenterScreen;
import app.ui.login.MainMenuScreen;
import app.ui2.ChoiceItem;
import app.ui2.MessageBox;
import app.ui3.Emu;
import stub.server.State;

/** The account records of the user centre's account tab, against the server stand-in. */
public class AccountRecordsTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	/** Sends one request to the stand-in, as the client would; returns the reply text. */
	static String call(String pathAndQuery) throws Exception {
		InputStream in = new URL("http://client.lotto.example:8080/main2/" + pathAndQuery).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;) {
			out.write(c);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** The text lines of the list's rows on the shown page. */
	static String rows(ListPanel list) {
		StringBuilder b = new StringBuilder();
		String[] items = (String[]) Emu.get(list, "items");
		for (int i = 0; i < list.itemCount; i++) {
			b.append(items[i].split("</br>")[1]).append('\n');
		}
		return b.toString();
	}

	@Test
	public void theChosenKindOfRecordIsShownPageByPage() throws Exception {
		State.Account a = Emu.login("AccountRecordsTest1", 10);
		String issue;
		synchronized (Emu.server.state) {
			issue = Emu.server.state.games.get("B001").open(Emu.server.state.now(), 1).get(0).label;
		}
		assertTrue(call("playgame.jsp?cmd=112&account=" + a.id + "&playname=B001&selltermcode=" + issue
				+ "&zs=1&zh=1&paymoney=2&code=01,02,03,04,05,06+07&winstop=0&sellchannel=1").startsWith("0"));
		for (int i = 0; i < 9; i++) {
			assertEquals("0</br>充值请求已提交", call("pay.jsp?cmd=701&account=" + a.id + "&money=10&cardid=7100" + i
					+ "&cardpwd=1234&cardname=0"));
		}

		Emu.app().showDialogScreen(2, 3);
		MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		Emu.idle();
		ChoiceItem chooser = (ChoiceItem) Emu.get(Emu.get(mm, "formPanel"), "searchBox");
		Emu.key(Emu.FIRE);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertEquals("充值记录", chooser.currentValue);
		Emu.keys(Emu.UP, 3);
		Emu.key(Emu.FIRE); // 刷新 rebuilds the tab
		Emu.idle();
		assertEquals("the rebuilt chooser shows the choice", "充值记录", chooser.currentValue);
		Emu.keys(Emu.DOWN, 4);
		Emu.key(Emu.FIRE); // 查看

		DetailScreen d = (DetailScreen) Emu.waitFor(DetailScreen.class);
		Emu.idle();
		ListPanel list = (ListPanel) Emu.get(d, "recordList");
		assertEquals(8, list.itemCount);
		assertEquals(8, rows(list).split("充值 \\+10\\.00").length - 1);
		Emu.key(Emu.FIRE); // 下一页
		Emu.idle();
		assertEquals(2, Emu.get(list, "page"));
		assertEquals("the oldest recharge, nothing else", 1, list.itemCount);
		assertTrue(rows(list), rows(list).endsWith("充值 +10.00\n"));

		Emu.tap(100, 26 + 29 + 3); // the top of the one row
		MessageBox box = (MessageBox) Emu.get(d, "msgBox");
		assertTrue(box.isVisible());
		assertTrue((String) Emu.get(box, "message"), ((String) Emu.get(box, "message")).contains("余额 18.00元"));
		Emu.key(Emu.SOFT_LEFT);
		assertFalse(box.isVisible());

		Emu.key(Emu.SOFT_RIGHT);
		mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		assertEquals(2, ((UserCenterScreen) Emu.get(mm, "formPanel")).getTabIndex());
	}
}

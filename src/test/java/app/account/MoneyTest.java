/*
 * Drives the recharge and withdraw screens end to end in the shared emulator: it presses keys and
 * fills items, then checks the message boxes shown and the balances and records the server keeps.
 * Static helpers do the common steps. They open a page from the account tab, move to a menu entry
 * or a choice option, fill an item the way its edit form's OK would, and submit with the left soft
 * key. They also read message boxes and form texts by reflection through Emu.get. Each test logs
 * in under its own account name, so its balance starts from a known value. A listener registered
 * once before all tests collects the MIDlet's platformRequest URLs, which awaitUrl polls.
 */
package app.account;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.login.MainMenuScreen;
import app.ui2.ChoiceItem;
import app.ui2.ItemActionListener;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.ValueItem;
import app.ui3.Emu;
import stub.server.State;

/** Recharge (seven ways) and withdraw, through the screens against the server stand-in. */
public class MoneyTest {
	/**
	 * Written by the emulator's message listener and read by awaitUrl, so both sides lock on the
	 * list itself. It is never cleared, so a URL reported during an earlier test also matches.
	 */
	static final List<String> platformUrls = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
		// MicroEmulator's headless host reports each platformRequest as an info message
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			// Every info message is recorded, not only platform requests; awaitUrl tells them
			// apart by the ending of the text.
			public void showMessage(int level, String title, String text, Throwable t) {
				synchronized (platformUrls) {
					platformUrls.add(text);
				}
			}
		});
	}

	/**
	 * The balance given in yuan comes back in fen from the server state, so account(name, 100,
	 * ...) starts at 10000. An empty real name also leaves the ID number empty, which is the case
	 * noRealNameOffersCompletingIdentity uses to get the n8 prompt.
	 */
	static State.Account account(String name, long yuan, String realName) {
		State.Account a = Emu.login(name, yuan);
		synchronized (Emu.server.state) {
			a.realName = realName;
			a.idNumber = "".equals(realName) ? "" : "110101199001011234";
		}
		return a;
	}

	/** User centre (account tab) -> 充值. */
	static RechargePage openRecharge() {
		Emu.app().showMainMenu(2, 1);
		Emu.waitFor(MainMenuScreen.class);
		Emu.idle(); // the tab re-reads the balance after a recharge
		// The tab's cursor starts on entry 1 (提现), so RIGHT moves it to 充值 before FIRE;
		// openWithdraw presses FIRE without moving.
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE);
		return (RechargePage) Emu.waitFor(RechargePage.class);
	}

	/** Opens entry n of the recharge menu (page 0). */
	static void entry(int n) {
		// The DOWN presses count from wherever the menu cursor is. On the first visit that is the
		// top, but after coming back from a page the cursor stays on that page's entry, so
		// rechargeCardErrors reaches entry 3 from entry 2 with entry(1).
		Emu.keys(Emu.DOWN, n);
		Emu.key(Emu.FIRE);
	}

	/** User centre (account tab) -> 提现. */
	static WithdrawPage openWithdraw() {
		Emu.app().showMainMenu(2, 1);
		Emu.waitFor(MainMenuScreen.class);
		Emu.idle();
		Emu.key(Emu.FIRE);
		Emu.idle();
		return (WithdrawPage) Emu.waitFor(WithdrawPage.class);
	}

	/** Sets the item's text and hands it on as the OK of its edit form does. */
	static void fill(ValueItem item, String text) {
		// Calling the listener's onOk with the item's key is what the page reacts to, so the value
		// reaches the page without its edit form being shown.
		item.setText(text);
		((ItemActionListener) Emu.get(item, "listener")).onOk((String) Emu.get(item, "key"));
	}

	static void choose(ChoiceItem c, int index) {
		// Expanding first sends the following DOWN and FIRE presses to the choice's options rather
		// than to the form.
		c.setExpanded(true);
		Emu.keys(Emu.DOWN, index);
		Emu.key(Emu.FIRE);
	}

	static void submit() {
		// Emu.idle follows the key so that a request the submit starts can finish before the test
		// reads the box or the balance.
		Emu.key(Emu.SOFT_LEFT);
		Emu.idle();
	}

	/** Title and text of the message box open on the current screen, or null. */
	static String box() {
		// Only fields declared on the screen's own class are searched, and the first one of type
		// MessageBox is used whatever its name. The result joins title and message, e.g. "f14
		// 请输入银行卡号".
		for (Field f : Emu.screen().getClass().getDeclaredFields()) {
			if (f.getType() == MessageBox.class) {
				MessageBox m = (MessageBox) Emu.get(Emu.screen(), f.getName());
				return m.isVisible() ? Emu.get(m, "title") + " " + Emu.get(m, "message") : null;
			}
		}
		return null;
	}

	static String texts(ListView form) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < form.getItemCount(); i++) {
			Object item = form.itemAt(i);
			// Items with no text field make Emu.get fail with an AssertionError, and those items
			// are left out, so the result joins only the text-bearing items, each followed by '|'.
			try {
				b.append(Emu.get(item, "text")).append('|');
			} catch (AssertionError e) {
			}
		}
		return b.toString();
	}

	static String userCentre() {
		// Valid only while the main menu screen is current, since it reads that screen's
		// formPanel.
		return texts((ListView) Emu.get(Emu.get(Emu.screen(), "formPanel"), "menuList"));
	}

	static long balance(State.Account a) {
		synchronized (Emu.server.state) {
			return a.balance;
		}
	}

	static String lastRecord(State.Account a) {
		synchronized (Emu.server.state) {
			// Throws when the account has no records. The text is kind, amount in fen and note,
			// e.g. "recharge 5000 中国联通...".
			State.Record r = a.records.get(a.records.size() - 1);
			return r.kind + " " + r.amount + " " + r.note;
		}
	}

	@Test
	public void menuAndPhoneCard() {
		State.Account a = account("MoneyTestPhone", 0, "");
		RechargePage p = openRecharge();
		assertEquals(7, Emu.get(p.form, "entryCount"));
		entry(1);
		assertEquals(1, p.pageIndex);
		choose(p.mobileTypeSelector, 1); // 中国联通
		choose(p.faceValueSelector, 4); // 50
		fill(p.cardNumberField, "1234567890");
		fill(p.passwordField, "9876543210");
		submit();
		// The box text is passed as the assertion message, so a wrong box shows its title and text
		// when the test fails.
		assertTrue(box(), box().startsWith("ss3"));
		assertEquals(5000, balance(a));
		assertTrue(lastRecord(a), lastRecord(a).startsWith("recharge 5000 中国联通"));
		// Dismissing the success box returns from the card page to the recharge menu, which
		// pageIndex 0 stands for.
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(0, p.pageIndex);
	}

	@Test
	public void bankVoiceWithChooserThenBoundCard() {
		State.Account a = account("MoneyTestBank", 0, "张三");
		openRecharge();
		entry(0);
		Emu.idle();
		BankCardPage b = (BankCardPage) Emu.waitFor(BankCardPage.class);
		assertEquals(0, Emu.get(b, "mode"));
		choose(b.bankChooser, 1); // 农业银行
		fill(b.regionField, "广东省广州市");
		fill(b.cardField, "6228480012345678");
		fill(b.amountField, "100");
		fill(b.mobileField, "1380013800");
		Emu.key(Emu.SOFT_LEFT);
		// Mode 0 is the form for an account with no bound card. The left soft key goes on to the
		// confirmation page (mode 2) without contacting the server.
		assertEquals("the confirmation page", 2, Emu.get(b, "mode"));
		assertTrue(texts(b.form).contains("银行卡号:6228480012345678"));
		submit();
		assertTrue(box(), box().startsWith("n10"));
		assertEquals("the reply comes with the deposit's code", "6104", Emu.get(Emu.get(b, "paymentTask"), "actionCode"));
		Emu.key(Emu.SOFT_RIGHT); // 充值完成
		Emu.waitFor(MainMenuScreen.class);
		Emu.idle();
		assertEquals(10000, balance(a));
		assertTrue(userCentre().contains("100.00元"));
		synchronized (Emu.server.state) {
			assertEquals("AGRICULTURAL 6228480012345678 广东省广州市", a.card.bankCode + " " + a.card.cardNo + " " + a.card.region);
		}

		// The first deposit bound the card, so the second visit opens in mode 1 with the bank
		// shown and asks only for amount and phone; 10000 plus 5000 gives 15000.
		openRecharge();
		entry(0);
		Emu.idle();
		b = (BankCardPage) Emu.waitFor(BankCardPage.class);
		assertEquals("the bound card", 1, Emu.get(b, "mode"));
		assertTrue(texts(b.form).contains("开户银行: 农业银行"));
		fill(b.amountField, "50");
		fill(b.mobileField, "1380013800");
		submit();
		assertTrue(box(), box().startsWith("n10"));
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor(MainMenuScreen.class);
		assertEquals(15000, balance(a));
		assertEquals(2, a.records.size());
	}

	@Test
	public void junnetQqAndGameCards() {
		State.Account a = account("MoneyTestCards", 0, "");
		RechargePage p = openRecharge();
		entry(2); // 骏网一卡通
		choose(p.faceValueSelector, 5); // 100元
		fill(p.cardNumberField, "1111222233");
		fill(p.passwordField, "1555666677");
		submit();
		assertTrue(box(), box().startsWith("ss3"));
		Emu.key(Emu.SOFT_LEFT);
		assertTrue(lastRecord(a), lastRecord(a).startsWith("recharge 8000 骏网一卡通充值100元"));

		entry(3); // QQ卡, first face value 5元
		fill(p.cardNumberField, "123456789");
		fill(p.passwordField, "1234567890");
		submit();
		Emu.key(Emu.SOFT_LEFT);
		assertTrue(lastRecord(a), lastRecord(a).startsWith("recharge 400 QQ卡充值5元"));

		entry(5); // 游戏点卡: the chooser shows 盛大 first
		fill(p.cardNumberField, "SD0001");
		fill(p.passwordField, "PW0001");
		submit();
		Emu.key(Emu.SOFT_LEFT);
		assertTrue(lastRecord(a), lastRecord(a).startsWith("recharge 400 盛大卡充值5元"));

		entry(5);
		choose(p.gameSelector, 1); // 征途
		choose(p.faceValueSelector, 9); // 100元
		fill(p.cardNumberField, "ZT0001");
		fill(p.passwordField, "PW0002");
		submit();
		Emu.key(Emu.SOFT_LEFT);
		assertTrue(lastRecord(a), lastRecord(a).startsWith("recharge 8000 征途卡充值100元"));
		// A card credits 80 fen per yuan of face value here: the 100元 cards give 8000 and the 5元
		// cards 400. That makes 8000 + 400 + 400 + 8000 = 16800.
		assertEquals(16800, balance(a));
	}

	@Test
	public void alipayVoiceInstantAndWapBank() {
		State.Account a = account("MoneyTestAlipay", 0, "");
		RechargePage p = openRecharge();
		entry(4); // 支付宝, 语音充值
		fill(p.mobileField, "1390013900");
		fill(p.amountField, "30");
		submit();
		assertTrue(box(), box().startsWith("n10"));
		Emu.key(Emu.SOFT_RIGHT); // 充值完成
		assertEquals(0, p.pageIndex);
		assertEquals(3000, balance(a));

		entry(4);
		choose(p.payModeSelector, 1); // 即时充值
		fill(p.cardNumberField, "buyer@pay.example");
		fill(p.amountField, "20");
		Emu.key(Emu.SOFT_LEFT);
		// Instant payment leaves the app through platformRequest, so the check looks for a
		// reported URL ending with the account id, amount and buyer account.
		awaitUrl("getZfbMclientJsz.do?account=" + a.id + "&total_fee=20&buyer_account_name=buyer@pay.example");

		Emu.key(Emu.SOFT_RIGHT);
		entry(6); // wap网银
		Emu.key(Emu.FIRE); // 点击进入
		awaitUrl("x_depoIndex.do");
	}

	static void awaitUrl(String part) {
		// Polls up to 100 times, 50 ms apart, about five seconds in all. On a timeout it fails
		// with every text collected so far.
		for (int i = 0; i < 100; i++) {
			synchronized (platformUrls) {
				for (String u : platformUrls) {
					if (u.endsWith(part)) {
						return;
					}
				}
			}
			Emu.sleep(50);
		}
		fail("no platformRequest for " + part + " in " + platformUrls);
	}

	@Test
	public void withdrawToNewCardThenBoundCard() {
		State.Account a = account("MoneyTestWithdraw", 100, "李四");
		WithdrawPage w = openWithdraw();
		assertEquals(1, w.step);
		choose(w.bankChooser, 4); // 招商银行, a bank of the voice recharge
		fill(w.cardInput, "622202001");
		fill(w.amountInput, "50");
		submit();
		// Step 3 is the confirmation page. It shows the 2.00 fee, yet the balance below drops by
		// exactly the 5000 fen asked for.
		assertEquals(3, w.step);
		assertTrue(texts(w.formContainer).contains("手续费：2.00 元"));
		submit();
		assertEquals(5, w.step);
		assertEquals(5000, balance(a));
		assertTrue(lastRecord(a), lastRecord(a).startsWith("withdrawal -5000 提现50.00元到招商银行"));
		Emu.key(Emu.SOFT_LEFT);
		Emu.waitFor(MainMenuScreen.class);
		assertTrue(userCentre().contains("50.00元"));

		w = openWithdraw();
		// Step 2 is the form for an already bound card, so only the amount is filled. Step 4 is
		// its confirmation, and the right soft key goes back to the form with the amount still
		// listed.
		assertEquals("the bound card", 2, w.step);
		assertTrue(texts(w.formContainer).contains("账号：622202001"));
		fill(w.amountInput, "20");
		submit();
		assertEquals(4, w.step);
		Emu.key(Emu.SOFT_RIGHT); // back to the form
		assertTrue(w.formContainer.getItemCount() > 0 && texts(w.formContainer).contains("提现金额|"));
		submit();
		assertEquals(4, w.step);
		submit();
		assertEquals(5, w.step);
		assertEquals(3000, balance(a));

		Emu.key(Emu.SOFT_LEFT);
		openRecharge();
		// The bound card here has nine digits, and bank recharge still opens in mode 1 with it and
		// credits 2000, from 3000 to 5000.
		entry(0); // 银联语音 takes the bound card, whatever its length
		Emu.idle();
		BankCardPage b = (BankCardPage) Emu.waitFor(BankCardPage.class);
		assertEquals(1, Emu.get(b, "mode"));
		fill(b.amountField, "20");
		fill(b.mobileField, "1380013800");
		submit();
		assertTrue(box(), box().startsWith("n10"));
		assertEquals(5000, balance(a));
	}

	@Test
	public void noRealNameOffersCompletingIdentity() {
		account("MoneyTestNoName", 100, "");
		openRecharge();
		entry(0);
		Emu.idle();
		assertTrue(box(), box().startsWith("n8"));
		Emu.key(Emu.SOFT_LEFT);
		// Mode 6 of the security form is the real-name and ID entry that SettingsTest fills.
		assertEquals(6, Emu.get(Emu.waitFor(AccountSecurityForm.class), "mode"));

		Emu.app().showMainMenu(2, 1); // 提现
		Emu.waitFor(MainMenuScreen.class);
		Emu.key(Emu.FIRE);
		Emu.idle();
		assertTrue(box(), box().startsWith("n8"));
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(6, Emu.get(Emu.waitFor(AccountSecurityForm.class), "mode"));
	}

	@Test
	public void withdrawErrors() {
		State.Account a = account("MoneyTestWdErr", 100, "王五");
		WithdrawPage w = openWithdraw();
		fill(w.amountInput, "50");
		Emu.key(Emu.SOFT_LEFT);
		// The card number is checked on the phone before any request; the empty card gives f14,
		// and a leading zero in "05" gives f15.
		assertEquals("f14 请输入银行卡号", box());
		Emu.key(Emu.SOFT_LEFT);
		fill(w.cardInput, "6222020012345678");
		fill(w.amountInput, "05");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("f15 请输入正确的提现金额", box());
		Emu.key(Emu.SOFT_LEFT);
		fill(w.amountInput, "500");
		submit();
		// An amount above the balance passes the local checks and is refused by the server, which
		// leaves the page on step 1 and the balance at 10000.
		assertEquals("above the balance", "n2 提现金额须在10.00元到可用余额100.00元之间", box());
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(1, w.step);
		assertEquals(10000, balance(a));

		// a server whose branch banks include the preselected 中国银行
		Emu.app().showWithdrawPage("王五", null, "MoneyTestWdErr*10.00*2.00*0*中国银行,农业银行", "100.00");
		w = Emu.app().withdrawPage;
		// The branch row appears with an empty value, and leaving it empty stops the submit with
		// f13.
		assertTrue(texts(w.formContainer).contains("开户行(**分行**支行):|"));
		fill(w.cardInput, "6222020012345678");
		fill(w.amountInput, "50");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("f13 请输入开户行名称", box());
	}

	@Test
	public void rechargeCardErrors() {
		State.Account a = account("MoneyTestCardErr", 0, "");
		RechargePage p = openRecharge();
		entry(2);
		fill(p.cardNumberField, "1111222233334444");
		Emu.key(Emu.SOFT_RIGHT); // back to the menu, cursor on 骏网一卡通
		entry(1);
		assertEquals(3, p.pageIndex);
		Emu.key(Emu.SOFT_LEFT);
		// The card number typed on the 骏网 page stays behind on that page: the phone card page
		// starts empty and asks for its own.
		assertEquals("the 骏网 card is not carried over", "c02 请输入充值卡卡号", box());
		Emu.key(Emu.SOFT_LEFT);
		fill(p.cardNumberField, "12345678");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("c03 请输入充值卡密码", box());
		Emu.key(Emu.SOFT_LEFT);
		fill(p.passwordField, "12345678");
		submit();
		assertTrue("any digits pass", box().startsWith("ss3"));
		Emu.key(Emu.SOFT_LEFT);
		entry(3);
		fill(p.cardNumberField, "12345678");
		fill(p.passwordField, "12345678");
		submit();
		assertEquals("n2 该充值卡已使用", box());
		Emu.key(Emu.SOFT_LEFT);
		// Only the first phone card was credited, at 400 fen for its first face value. Reusing its
		// number and password on the QQ page was refused and added no record.
		assertEquals(400, balance(a));
		assertEquals(1, a.records.size());
	}
}

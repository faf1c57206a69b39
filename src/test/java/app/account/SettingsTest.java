/*
 * Drives account settings, feedback, help, about and exit through their screens in the shared
 * emulator, checking server state, account tab rows and message box texts. enter fills a ValueItem
 * by setting its TextField and calling commandAction with its OK command, so the item's own OK
 * handling runs. message finds the screen's box under one of three field names. Replies arrive on
 * their own, so awaitMessage and until poll for about five seconds. The exit test swaps
 * MicroEmulator's static emulator and the thread's MIDlet context for a single key press and
 * restores them in a finally block, so the tests after it still run on the real emulator.
 */
package app.account;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import app.lottery.ui.UserCenterScreen;
import app.ui.login.LoginScreen;
import app.ui.login.MainMenuScreen;
import app.ui2.ListView;
import app.ui2.MessageBox;
import app.ui2.ValueItem;
import app.ui3.BaseScreen;
import app.ui3.Emu;
import stub.server.State;

/** Account settings, feedback, help, about and exit, driven through their screens. */
public class SettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	/** Types the text into the item's edit form and presses its OK command, as the user would. */
	static void enter(ValueItem item, String text) {
		((TextField) Emu.get(item, "textField")).setString(text);
		// Unlike MoneyTest.fill, this goes through commandAction with the item's own okCommand and
		// form, so whatever the item does on OK runs as it would for the user.
		item.commandAction((Command) Emu.get(item, "okCommand"), (Displayable) Emu.get(item, "form"));
	}

	static ValueItem field(Object screen, String name) {
		return (ValueItem) Emu.get(screen, name);
	}

	/** The open message box's text on the current screen, or null when none is open. */
	static String message() {
		BaseScreen s = Emu.screen();
		// Screens name their box differently. A missing field makes Emu.get throw AssertionError,
		// which moves on to the next name. Finding none is a failure rather than null, and only
		// the message is returned, not the title.
		for (String name : new String[] { "msgBox", "alert", "messageBox" }) {
			try {
				MessageBox box = (MessageBox) Emu.get(s, name);
				return box.isVisible() ? (String) Emu.get(box, "message") : null;
			} catch (AssertionError e) {
			}
		}
		throw new AssertionError("no message box on " + s);
	}

	/** Waits for the reply's message box: the request task turns idle just before it hands on the reply. */
	static String awaitMessage() {
		Emu.idle();
		until(() -> message() != null);
		return message();
	}

	static void until(java.util.function.BooleanSupplier condition) {
		// At most 100 checks 50 ms apart. The final assertTrue checks the condition once more, so
		// a timeout fails the test instead of passing silently.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Emu.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The texts of a list's rows, one per line. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// Reads the list's items Vector directly and skips rows without text. Each row ends with
		// '\n', so contains("...\n") matches the end of a whole row.
		for (Object item : (Vector) Emu.get(list, "items")) {
			try {
				b.append(Emu.get(item, "text")).append('\n');
			} catch (AssertionError e) {
			}
		}
		return b.toString();
	}

	static String accountTab() {
		UserCenterScreen uc = (UserCenterScreen) Emu.get(Emu.waitFor(MainMenuScreen.class), "formPanel");
		// Checking the tab index makes sure the rows come from the account tab and not from
		// another tab of the same screen.
		assertEquals(2, uc.getTabIndex());
		return rows((ListView) Emu.get(uc, "menuList"));
	}

	/** Opens a main-menu tab with the cursor on an entry and presses FIRE, as the user would. */
	static BaseScreen openFromTab(int tab, int entry, Class screen) {
		// The entry puts the cursor before FIRE. Tab 2 entries 5, 6 and 7 open the phone,
		// real-name and password modes of AccountSecurityForm, and tab 4 entries 1, 3 and 4 open
		// feedback and help.
		Emu.app().showMainMenu(tab, entry);
		Emu.waitFor(MainMenuScreen.class);
		Emu.key(Emu.FIRE);
		return Emu.waitFor(screen);
	}

	static void submitLogin(String name, String password) {
		BaseScreen login = Emu.waitFor(LoginScreen.class);
		// The login fields are set by reflection instead of through their edit forms, then the
		// left soft key submits.
		Emu.set(login, "userName", name);
		Emu.set(login, "password", password);
		Emu.key(Emu.SOFT_LEFT);
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneDoesNot() {
		State.Account a = Emu.login("SettingsTest_pw", 0);
		BaseScreen form = openFromTab(2, 7, AccountSecurityForm.class);
		assertEquals(2, Emu.get(form, "mode"));
		// "secret1" is the password Emu.login gives the account; errorsTheFormsCheck checks
		// a.password against the same value.
		enter(field(form, "oldPwdField"), "secret1");
		enter(field(form, "newPwdField"), "newpass1");
		enter(field(form, "repeatPwdField"), "newpass1");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("密码已修改", awaitMessage());
		// Dismissing the success box leads to the login screen, where the old password is refused
		// and the new one reaches the main menu.
		Emu.key(Emu.SOFT_LEFT);

		submitLogin(a.name, "secret1");
		assertEquals("用户名或密码错误", awaitMessage());
		Emu.key(Emu.SOFT_LEFT);
		submitLogin(a.name, "newpass1");
		Emu.waitFor(MainMenuScreen.class);
		assertTrue(Emu.app().isLoggedIn());
	}

	@Test
	public void realNameAndIdShowOnTheAccountTab() {
		State.Account a = Emu.login("SettingsTest_id", 0);
		BaseScreen form = openFromTab(2, 6, AccountSecurityForm.class);
		assertEquals(6, Emu.get(form, "mode"));
		enter(field(form, "realNameField"), "张三");
		enter(field(form, "idNumberField"), "11010119900101123X");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("完善个人信息完成", awaitMessage());
		synchronized (Emu.server.state) {
			assertEquals("张三", a.realName);
			assertEquals("11010119900101123X", a.idNumber);
		}
		Emu.key(Emu.SOFT_LEFT);
		String tab = accountTab();
		assertTrue(tab, tab.contains("张三\n"));
		// The account tab shows the ID only up to its first characters, masks the rest, and drops
		// the 完善信息 entry once both values are set.
		assertTrue(tab, tab.contains("11010119***********\n"));
		assertFalse(tab, tab.contains("完善信息"));
	}

	@Test
	public void unbindingThePhoneOffersBindingAgain() {
		State.Account a;
		synchronized (Emu.server.state) {
			// The account is made directly in server state with a phone already bound, and a fresh
			// login lets the account tab show 解绑.
			a = Emu.server.state.addAccount("SettingsTest_phone", "secret1");
			a.phone = "13800138001";
		}
		Emu.app().clearSession();
		Emu.app().showLoginScreen(0, 0, 2, 0);
		submitLogin(a.name, "secret1");
		assertTrue(accountTab().contains("解绑"));

		BaseScreen form = openFromTab(2, 5, AccountSecurityForm.class);
		assertEquals(3, Emu.get(form, "mode"));
		Emu.key(Emu.FIRE); // 获取验证码
		// Mode 8 follows the reply to the code request. The left soft key then opens code entry
		// (mode 9), and a correct code leads to mode 10 with the phone cleared on the server.
		until(() -> Emu.get(form, "mode").equals(8));
		Emu.key(Emu.SOFT_LEFT); // 下一步
		assertEquals(9, Emu.get(form, "mode"));
		String code;
		synchronized (Emu.server.state) {
			code = a.unbindCode; // what the stand-in sent as the SMS
		}
		enter(field(form, "codeField"), code);
		Emu.key(Emu.SOFT_LEFT);
		until(() -> Emu.get(form, "mode").equals(10));
		synchronized (Emu.server.state) {
			assertEquals("", a.phone);
		}
		Emu.key(Emu.SOFT_LEFT);
		String tab = accountTab();
		assertTrue(tab, tab.contains("绑定手机"));
		assertFalse(tab, tab.contains("解绑"));
	}

	@Test
	public void feedbackReachesTheServer() {
		State.Account a = Emu.login("SettingsTest_fb", 0);
		BaseScreen form = openFromTab(4, 1, FeedbackForm.class);
		enter(field(form, "contentField"), "开奖结果 更新太慢"); // the space is sent too
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("发送成功！", awaitMessage());
		synchronized (Emu.server.state) {
			// The feedback is stored as the account's last message, of kind FEEDBACK, with the
			// text unchanged, space included.
			State.Message m = a.messages.get(a.messages.size() - 1);
			assertEquals(State.Message.FEEDBACK, m.kind);
			assertEquals("开奖结果 更新太慢", m.text);
		}
		Emu.key(Emu.SOFT_LEFT);
		UserCenterScreen uc = (UserCenterScreen) Emu.get(Emu.waitFor(MainMenuScreen.class), "formPanel");
		assertEquals(4, uc.getTabIndex());
	}

	@Test
	public void helpTopicShowsItsAnswerAndBackReturnsToTopicsThenTab4() {
		BaseScreen help = openFromTab(4, 4, HelpMenu.class); // 充值帮助
		ListView list = (ListView) Emu.get(help, "menuList");
		assertTrue(rows(list).startsWith("1.如何使用银联语音充值？\n"));
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		String[] answer;
		synchronized (Emu.server.state) {
			// The expected answer rows come from the server's help texts, so the test needs no
			// copy of them.
			answer = Emu.server.state.helpTexts.get("2h1");
		}
		until(() -> rows(list).equals(String.join("\n", answer) + "\n"));
		Emu.key(Emu.SOFT_RIGHT);
		// The first right soft key swaps the answer back for the topic list with the cursor on the
		// picked topic; the second returns to tab 4 with its cursor on the help entry.
		assertTrue(rows(list).startsWith("1.如何使用银联语音充值？\n2.没有接到银联电话？\n"));
		assertEquals(1, list.getCursor());
		Emu.key(Emu.SOFT_RIGHT);
		UserCenterScreen uc = (UserCenterScreen) Emu.get(Emu.waitFor(MainMenuScreen.class), "formPanel");
		assertEquals(4, uc.getTabIndex());
		assertEquals(4, ((ListView) Emu.get(uc, "menuList")).getCursor());
	}

	/** Opens the main menu's 菜单 and picks the entry at the index (注册 登录/注销 关于 帮助 退出). */
	static MainMenuScreen openMenuItem(int index) {
		// The left soft key opens the 菜单 list, and the DOWN presses count from its first entry.
		Emu.app().showMainMenu(0, 0);
		MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		Emu.key(Emu.SOFT_LEFT);
		Emu.keys(Emu.DOWN, index);
		Emu.key(Emu.FIRE);
		return mm;
	}

	@Test
	public void aboutShowsTheIntroText() {
		MainMenuScreen mm = openMenuItem(2);
		Displayable shown = Emu.app().navigator.getDisplay().getCurrent();
		assertTrue(shown instanceof Form);
		assertEquals("关于", shown.getTitle());
		// About shows an LCDUI Form instead of a canvas screen; its first item must carry
		// LotteryInfo's intro text.
		assertEquals(new app.lottery.rules.LotteryInfo().getIntroText(), ((StringItem) ((Form) shown).get(0)).getText());
		ValueItem about = (ValueItem) Emu.get(mm, "aboutDialog");
		about.commandAction((Command) Emu.get(about, "backCommand"), shown);
		// The back command returns to the navigator canvas later, so the loop waits up to 40 times
		// 50 ms for it to be current.
		for (int i = 0; i < 40 && Emu.app().navigator.getDisplay().getCurrent() != Emu.app().navigator; i++) {
			Emu.sleep(50);
		}
		assertSame(Emu.app().navigator, Emu.app().navigator.getDisplay().getCurrent());
	}

	@Test
	public void exitAsksFirstCancelReturnsAndOkEndsTheMidlet() throws Exception {
		MainMenuScreen mm = openMenuItem(4);
		assertTrue(mm.isExitPromptShown());
		Emu.key(Emu.SOFT_RIGHT); // 取消
		assertFalse(mm.isExitPromptShown());
		assertEquals(app.ui.UiText.labelMenu, Emu.app().navigator.getLeftKeyLabel());

		mm = openMenuItem(4);
		assertTrue(mm.isExitPromptShown());
		// 确定: the MIDlet's notifyDestroyed reaches the emulator, here a recording one on a
		// throwaway context, so the shared emulator keeps running.
		final List<String> calls = new ArrayList<String>();
		// MIDletBridge keeps the emulator in a private static field and each thread's MIDlet
		// context in a ThreadLocal; both are saved so they can be put back.
		Field emu = MIDletBridge.class.getDeclaredField("emulator");
		emu.setAccessible(true);
		final MicroEmulator real = (MicroEmulator) emu.get(null);
		Field tl = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
		tl.setAccessible(true);
		ThreadLocal contexts = (ThreadLocal) tl.get(null);
		Object savedContext = contexts.get();
		MIDlet midlet = Emu.app().navigator.getMidlet();
		// The proxy records notifyDestroyed and destroyMIDletContext and returns null instead of
		// passing them on. Every other call goes to the real emulator, so the key press is still
		// handled normally.
		emu.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { MicroEmulator.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						if (m.getName().startsWith("notifyDestroyed") || m.getName().startsWith("destroyMIDletContext")) {
							calls.add(m.getName());
							return null;
						}
						return m.invoke(real, args);
					}
				}));
		// The MIDlet's private destroyed flag shows whether the MIDlet ended. It is read after the
		// key press and then reset, so the shared MIDlet stays usable.
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		Object ended;
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		try {
			Emu.key(Emu.SOFT_LEFT);
		} finally {
			// Restoring in finally keeps the real emulator, the saved context, the flag and a
			// hidden prompt for later tests even when the key press throws.
			emu.set(null, real);
			contexts.set(savedContext);
			ended = destroyed.get(midlet);
			destroyed.set(midlet, Boolean.FALSE);
			mm.setExitPromptShown(false);
		}
		assertEquals(Boolean.TRUE, ended);
		// Exactly these two calls, once each and in this order: notifyDestroyed first, then
		// destroyMIDletContext.
		assertEquals("[notifyDestroyed, destroyMIDletContext]", calls.toString());
	}

	@Test
	public void errorsTheFormsCheck() {
		State.Account a = Emu.login("SettingsTest_err", 0);
		// change password: empty fields, new passwords that differ, a wrong old password
		BaseScreen form = openFromTab(2, 7, AccountSecurityForm.class);
		// Empty fields are refused on the phone, so message() is read at once rather than awaited.
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("请填写密码！", message());
		Emu.key(Emu.SOFT_LEFT);
		enter(field(form, "oldPwdField"), "secret1");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("请填写新密码！", message());
		Emu.key(Emu.SOFT_LEFT);
		enter(field(form, "newPwdField"), "newpass1");
		enter(field(form, "repeatPwdField"), "newpass2");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("两次密码输入不一致！", message());
		Emu.key(Emu.SOFT_LEFT);
		// Only the old and repeat fields are entered again; the new password field still holds
		// newpass1. The check therefore passes locally, and the wrong old password is refused by
		// the server.
		enter(field(form, "oldPwdField"), "wrongpw1");
		enter(field(form, "repeatPwdField"), "newpass1");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("原密码错误", awaitMessage());
		Emu.key(Emu.SOFT_LEFT);
		synchronized (Emu.server.state) {
			assertEquals("secret1", a.password);
		}

		// real name: an ID number of neither 15 nor 18 characters
		form = openFromTab(2, 6, AccountSecurityForm.class);
		enter(field(form, "realNameField"), "李四");
		// Sixteen characters is neither 15 nor 18, so the form refuses it before sending.
		enter(field(form, "idNumberField"), "1101011990010112");
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("请填写正确的身份证号！", message());
		Emu.key(Emu.SOFT_LEFT);

		// feedback, opened from the help topics' 给客服留言: empty text is refused before sending
		BaseScreen help = openFromTab(4, 3, HelpMenu.class);
		// Six DOWN presses from the first help topic reach 给客服留言, which opens the feedback form.
		Emu.keys(Emu.DOWN, 6);
		Emu.key(Emu.FIRE);
		Emu.waitFor(FeedbackForm.class);
		int before;
		synchronized (Emu.server.state) {
			before = a.messages.size();
		}
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("反馈信息不能为空！", message());
		Emu.key(Emu.SOFT_LEFT);
		synchronized (Emu.server.state) {
			// Comparing the message count with the one before shows the empty feedback never
			// reached the server.
			assertEquals(before, a.messages.size());
		}
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor(MainMenuScreen.class);
	}
}

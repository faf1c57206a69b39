package app.ui3;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import stub.server.LotteryServer;
import stub.server.State;

/**
 * Test harness: runs Main in MicroEmulator's headless mode (one emulator per JVM, as the device
 * has one MIDlet), against the server stand-in reached through the JVM's proxy setting.
 */
public final class Emu {
	/**
	 * These are the key codes that key() feeds to the navigator.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static LotteryServer server;

	private Emu() {
	}

	/**
	 * Only the first call starts the server and the emulator. Later calls return the running
	 * controller.
	 */
	public static synchronized AppController start() throws java.io.IOException {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = LotteryServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system",
					"--resizableDevice", "240", "320", "Main" });
			// start returns only once the app has reached its main menu.
			waitFor(app.ui.login.MainMenuScreen.class);
		}
		return AppController.instance;
	}

	public static AppController app() {
		return AppController.instance;
	}

	public static BaseScreen screen() {
		return (BaseScreen) get(app().navigator, "currentScreen");
	}

	/** Paints the current screen into an image, as the device would, so that paint errors surface. */
	public static Image paint() {
		// The image is always 240x320, even after onSizeChanged.
		Image img = Image.createImage(240, 320);
		// This paints under the navigator's lock, as other code that locks it does.
		synchronized (app().navigator) {
			app().navigator.paint(img.getGraphics());
		}
		return img;
	}

	public static void key(int keyCode) {
		app().navigator.keyPressed(keyCode);
		app().navigator.keyReleased(keyCode);
		paint();
	}

	public static void keys(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			key(keyCode);
		}
	}

	public static void tap(int x, int y) {
		app().navigator.pointerPressed(x, y);
		app().navigator.pointerReleased(x, y);
		paint();
	}

	/** A release whose press was not on the canvas, as when an edit form's 确认 makes the canvas current. */
	public static void release(int x, int y) {
		app().navigator.pointerReleased(x, y);
		paint();
	}

	/** Waits until the current screen is of the given class, and returns it. */
	public static BaseScreen waitFor(Class type) {
		// 200 tries of 50 ms each give up after about 10 s.
		for (int i = 0; i < 200; i++) {
			// app() is null until Main has made its controller.
			BaseScreen s = app() == null ? null : screen();
			if (type.isInstance(s)) {
				paint();
				return s;
			}
			sleep(50);
		}
		throw new AssertionError("screen is " + (app() == null ? null : screen()) + ", not " + type.getName());
	}

	/** Makes a new account on the stand-in with the balance (in yuan) and logs it in through the login page. */
	public static State.Account login(String name, long balanceYuan) {
		State.Account a;
		// This locks the state the server's handlers share.
		synchronized (server.state) {
			a = server.state.addAccount(name, "secret1");
			// Balances are kept in hundredths. For example, 12 yuan is stored as 1200.
			a.balance = balanceYuan * 100;
		}
		app().clearSession();
		app().showLoginScreen(0, 0, 0, -1);
		BaseScreen login = waitFor(app.ui.login.LoginScreen.class);
		set(login, "userName", name);
		set(login, "password", "secret1");
		key(SOFT_LEFT);
		waitFor(app.ui.login.MainMenuScreen.class);
		// Reaching the main menu alone does not prove the login worked.
		if (!app().isLoggedIn()) {
			throw new AssertionError("login failed for " + name);
		}
		return a;
	}

	/**
	 * Waits until a request sent from the current screen has been answered: the task clears its
	 * active flag before it hands the reply to the screen, so this also waits for its thread.
	 */
	public static void idle() {
		// 400 tries of 50 ms each give up after about 20 s.
		for (int i = 0; i < 400; i++) {
			Object task = find(screen(), app.net.RequestTask.class);
			// Both checks are needed: a cleared flag can precede the end of the thread's run.
			if ((task == null || !((app.net.RequestTask) task).isActive()) && requests() == 0) {
				paint();
				return;
			}
			sleep(50);
		}
		throw new AssertionError("request still running on " + screen());
	}

	/** Threads still in RequestTask.run. */
	public static int requests() {
		int n = 0;
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
			for (int i = 0; i < trace.length; i++) {
				if ("app.net.RequestTask".equals(trace[i].getClassName()) && "run".equals(trace[i].getMethodName())) {
					n++;
					// Each thread is counted at most once.
					break;
				}
			}
		}
		return n;
	}

	/**
	 * This returns the value of the first field whose type fits, looking in the class before its
	 * superclasses. It gives null when there is no such field.
	 */
	private static Object find(Object o, Class type) {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			Field[] fs = c.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				if (type.isAssignableFrom(fs[i].getType())) {
					fs[i].setAccessible(true);
					try {
						return fs[i].get(o);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		return null;
	}

	public static void set(Object o, String name, Object value) {
		try {
			for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					f.set(o, value);
					return;
				} catch (NoSuchFieldException e) {
				}
			}
			throw new AssertionError("no field " + name + " in " + o.getClass());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A field declared in a subclass is found before one with the same name in a superclass.
	 */
	public static Object get(Object o, String name) {
		try {
			for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(o);
				} catch (NoSuchFieldException e) {
				}
			}
			throw new AssertionError("no field " + name + " in " + o.getClass());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}

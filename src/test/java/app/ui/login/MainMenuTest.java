/*
 * Drives the running app through the Emu harness: each test opens a screen, sends synthetic keys,
 * taps or drags, then reads private fields by reflection to check focus, selection and scroll
 * state. All tests share one emulator and app instance, so each test first navigates to the screen
 * it needs. The grid test changes the screen size and restores 240×320 in a finally block so later
 * tests see the default layout.
 */
package app.ui.login;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import app.lottery.ui.IconGrid;
import app.ui2.ListView;
import app.ui2.PopupMenu;
import app.ui2.TabBar;
import app.ui3.Emu;

public class MainMenuTest {
	@BeforeClass
	public static void start() throws Exception {
		// Starts the server and the headless emulator on the first call only, and returns once the
		// main menu is current.
		Emu.start();
	}

	@Test
	public void startsOnTheMainMenuAndMovesThroughTabsGridAndMenu() {
		Emu.app().showMainMenu(0, 0);
		MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		// These casts depend on the private field names; renaming a field makes Emu.get throw an
		// AssertionError.
		TabBar tabs = (TabBar) Emu.get(mm, "infoPanel");
		IconGrid grid = (IconGrid) Emu.get(mm, "menuPanel");
		PopupMenu menu = (PopupMenu) Emu.get(mm, "listPanel");
		assertEquals(0, Emu.get(tabs, "selectedIndex"));
		assertEquals(Boolean.TRUE, Emu.get(mm, "useFirstPanel"));

		// RIGHT moves the grid selection from 0 to 1, which shows that the grid, not the tab bar,
		// takes keys at first.
		Emu.key(Emu.RIGHT);
		assertEquals(1, Emu.get(grid, "selected"));
		Emu.key(Emu.UP);
		assertTrue("UP from the first row focuses the tabs", tabs.isFocused());
		// With the tabs focused, RIGHT selects tab 1 and switches useFirstPanel to false.
		Emu.key(Emu.RIGHT);
		assertEquals(1, Emu.get(tabs, "selectedIndex"));
		assertEquals(Boolean.FALSE, Emu.get(mm, "useFirstPanel"));

		Emu.key(Emu.SOFT_LEFT);
		assertTrue(menu.isVisible());
		Emu.key(Emu.SOFT_RIGHT);
		assertFalse(menu.isVisible());

		int w = ((Integer) Emu.get(tabs, "tabWidth")).intValue();
		// Taps the middle of the fifth tab: x = 4w + w/2, so with w = 48 the tap lands at x = 216,
		// inside index 4.
		Emu.tap(w * 4 + w / 2, tabs.getHeight() / 2);
		assertEquals(4, Emu.get(tabs, "selectedIndex"));
		Emu.release(w / 2, tabs.getHeight() / 2);
		assertEquals("a release alone taps nothing", 4, Emu.get(tabs, "selectedIndex"));
		Emu.tap(w / 2, tabs.getHeight() / 2);
		assertEquals(0, Emu.get(tabs, "selectedIndex"));
		assertEquals(Boolean.TRUE, Emu.get(mm, "useFirstPanel"));
		// This point is near the bottom-left corner of the 240×320 screen.
		Emu.tap(5, 315);
		assertTrue("the left soft key opens the menu", menu.isVisible());
		// Closes the menu so the next test does not start with it open.
		Emu.key(Emu.SOFT_RIGHT);
	}

	@Test
	public void draggingTheGridsScrollBarUpStopsAtTheTop() {
		Emu.app().onSizeChanged(176, 220); // 2 columns, 4 rows of 76 px in a 168 px view
		try {
			MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
			Emu.tap(170, 150); // on the scroll bar strip, right of the icons: drags are measured from here
			mm.onPointerDragged(170, 190); // down one row
			Emu.tap(170, 190); // the drag's release
			// A drag downward gives a negative scrollRows.
			assertEquals(-1, Emu.get(Emu.get(mm, "menuPanel"), "scrollRows"));
			mm.onPointerDragged(170, 110); // up two rows
			// The two-row upward drag is clamped at 0 instead of reaching +1.
			assertEquals(0, Emu.get(Emu.get(mm, "menuPanel"), "scrollRows"));
		} finally {
			Emu.app().onSizeChanged(240, 320);
		}
	}

	@Test
	public void aFieldsEditFormIsShownReadyForKeys() {
		Emu.app().showLoginScreen(0, 0, 0, -1);
		Emu.waitFor(LoginScreen.class);
		Emu.key(Emu.FIRE); // the focused 用户名 field opens its edit form
		// Reads what the display shows now; the cast holds only if FIRE opened a Form.
		Form form = (Form) Emu.app().navigator.getDisplay().getCurrent();
		// A form made current twice is left hidden (-2) by the emulator, and its next key fails.
		assertEquals(0, Emu.get(form, "focusItemIndex"));
		// Returns to the main menu, the screen the other tests start from.
		Emu.app().showMainMenu(0, 0);
		Emu.waitFor(MainMenuScreen.class);
	}

	@Test
	public void aTappedTabTakesKeysBeforeARowIsChosen() {
		Emu.app().showMainMenu(0, 0);
		MainMenuScreen mm = (MainMenuScreen) Emu.waitFor(MainMenuScreen.class);
		TabBar tabs = (TabBar) Emu.get(mm, "infoPanel");
		int w = ((Integer) Emu.get(tabs, "tabWidth")).intValue();
		// Taps the middle of the second tab, at x = 1.5w.
		Emu.tap(w + w / 2, tabs.getHeight() / 2); // no row chosen yet
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.DOWN);
		// RIGHT and DOWN went to the tab bar, so the list cursor in formPanel stays at 0.
		assertEquals(0, ((ListView) Emu.get(Emu.get(mm, "formPanel"), "menuList")).getCursor());
	}

	@Test
	public void helpTopicsScrollBackOnlyWhenDraggedUp() {
		Emu.app().showHelpMenu(4);
		// Waits until the help request has been answered, so the topic list is filled before it is
		// read.
		Emu.idle();
		ListView topics = (ListView) Emu.get(Emu.waitFor(app.account.HelpMenu.class), "menuList");
		// x = 235 lies within the last 5 px of the 240 px wide screen.
		Emu.tap(235, 150); // the scroll strip
		Emu.screen().onPointerDragged(235, 175);
		assertEquals(-1, Emu.get(topics, "scrollOffset"));
		Emu.screen().onPointerDragged(235, 152);
		assertEquals("a tiny move keeps the row", -1, Emu.get(topics, "scrollOffset"));
		Emu.screen().onPointerDragged(235, 130);
		// Dragging up past the starting point of 150 scrolls the list back to offset 0.
		assertEquals(0, Emu.get(topics, "scrollOffset"));
	}
}

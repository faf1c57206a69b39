/*
 * Named colour constants as packed 0xRRGGBB ints, the form lcdui Graphics.setColor takes; the
 * private constructor blocks instantiation.
 */
package app.ui;

public class ColorTheme {

	public static final int COLOR_DARK_BLUE = 13209;

	public static final int COLOR_BASE = 0;

	public static final int COLOR_SLATE = 2177884;

	public static final int COLOR_DARK_GREY = 5197647;

	public static final int COLOR_DIM_GREY = 6908265;

	public static final int COLOR_GREY = 5789784;

	public static final int COLOR_LIGHT_BLUE = 8369383;

	public static final int COLOR_BRIGHT_BLUE = 1869550;

	public static final int COLOR_GREEN = 6737152;

	public static final int COLOR_OLIVE = 6916898;

	public static final int COLOR_RED = 13369344;

	public static final int COLOR_MID_BLUE = 13260;

	public static final int COLOR_BLUE = 255;

	public static final int COLOR_NAVY = 8535;

	public static final int COLOR_WHITE = 16777215;

	public static final int COLOR_HIGHLIGHT = 11166248;

	public static final int COLOR_YELLOW = 16763904;

	/**
	 * Unlike the rest, COLOR_PANEL and COLOR_ACCENT are not final, so code can change them at run
	 * time.
	 */
	public static int COLOR_PANEL = 3329330;

	public static int COLOR_ACCENT = 2263842;
	
	private ColorTheme() {
	}
}

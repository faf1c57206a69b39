/*
 * Screen-size-dependent layout metrics, plus colour constants; the constructor sets defaults and
 * setScreenSize picks one of three size tiers.
 */
package app.ui;

public class LayoutConfig {

	public static final int COLOR_A = 37119;

	public static final int COLOR_B = 1603518;

	public static final int COLOR_C = 16711680;

	public static final int COLOR_D = 2243164;

	public static final int COLOR_E = 10724259;

	public static final int COLOR_F = 16771584;

	public static final int COLOR_G = 16771584;

	public static final int COLOR_H = 16777215;

	public static final int COLOR_I = 16777215;

	public static final int COLOR_J = 0;

	public static final int COLOR_K = 0;

	public static final int COLOR_L = 0;

	public static final int COLOR_M = 10724259;

	public static final int COLOR_N = 41727;

	public static final int COLOR_O = 16777215;

	public static final int COLOR_P = 4754623;

	static final int MODE_ZERO = 0;

	static final int MODE_ONE = 1;

	static final int MODE_TWO = 2;

	int fontSize;

	public int lineHeight;

	public int headerHeight;

	int buttonHeight;

	public int rowHeight;

	public int gap;

	public int choiceWidth;

	public int valueWidth;

	private int screenWidth;

	private int screenHeight;


	public LayoutConfig() {
		rowHeight = 30;
		lineHeight = 26;
		headerHeight = 26;
		gap = 10;
		fontSize = 20;
		valueWidth = 120;
		buttonHeight = 20;
		choiceWidth = 100;

	}

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Checked from the largest tier down: 360x480 or larger gets the biggest metrics, otherwise
	 * width alone picks the 320 or 240 tier, so 360x400 fails the height test and lands in the 320
	 * tier. Widths below 240 change nothing and keep the constructor values or those of an earlier
	 * call.
	 */
	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;

		if (width >= 360 && height >= 480) {
			rowHeight = 40;
			lineHeight = 40;
			headerHeight = 40;
			gap = 20;
			fontSize = 30;
			buttonHeight = 30;
			// Widths are written as an offset plus a base; in this tier choiceWidth is 130 and
			// valueWidth is 240.
			choiceWidth = (30 + 100);
			valueWidth = (30 + 210);
		} else if (width >= 320) {
			rowHeight = 30;
			lineHeight = 26;
			headerHeight = 26;
			gap = 15;
			fontSize = 20;
			buttonHeight = 20;
			choiceWidth = (40 + 100);
			valueWidth = (40 + 140);
		} else if (width >= 240) {
			rowHeight = 29;
			lineHeight = 26;
			headerHeight = 26;
			gap = 10;
			fontSize = 20;
			buttonHeight = 20;
			choiceWidth = (30 + 100);
			valueWidth = (30 + 150);
		}

	}
}

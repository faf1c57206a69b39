package app.lottery.util;

import javax.microedition.lcdui.Font;

/**
 * The font shared by the whole UI. GameCanvas.paint draws with defaultFont and the widgets
 * measure with the other names, so every name refers to the same Font.
 */
public class Fonts {

	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	/**
	 * Aliases of one object, so a width measured through any name matches what is drawn.
	 */
	public static final Font TextMetrics = defaultFont;

	public static final Font textMetrics = defaultFont;

	public static final Font font = defaultFont;

	public static int getHeight() {
		return defaultFont.getHeight();
	}

	public static int stringWidth(String s) {
		return defaultFont.stringWidth(s);
	}
}

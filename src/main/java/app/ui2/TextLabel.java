/*
 * A list item that draws its text on one line, or on several once updateLayout has wrapped it,
 * optionally over a highlight bar. updateLayout computes width, lines and height from the text, x
 * and rightPadding. It must run before paint, because paint reads lines.length. The four-argument
 * constructor and setX call it; the other two constructors do not. Row height comes from the
 * canvas metrics, and text is centred vertically within the first row.
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.lottery.util.LotteryUtils;
import app.ui.LayoutConfig;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends BaseItem {

    private final GameCanvas canvas;
    LayoutConfig style = null;
    boolean focusable = false, highlighted = false;
    /**
     * rightPadding is the space kept free at the right edge when wrapping.
     */
    int highlightColor = 0, highlightWidth = 0, rowHeight = 0, rightPadding = 20;
    int textColor = 0x000000, borderWidth = 2;

    String text;
    String lines[] = null;
    public int lineHeight = Fonts.TextMetrics.getHeight();
    public int indent = 20;

    public TextLabel(String s, boolean focusable, int index, GameCanvas screen) {
        super(focusable, index, (byte) 0);
        this.focusable = focusable;

        canvas = screen;
        text = s;
        style = canvas.getMetrics();
        rowHeight = style.rowHeight;
    }

    public TextLabel(String s, int index, GameCanvas screen, int ht) {
        super(false, index, (byte) 0);

        canvas = screen;
        text = s;
        style = canvas.getMetrics();
        rowHeight = style.rowHeight;

        updateLayout();
    }

    public TextLabel(String s, int index, GameCanvas screen) {
        super(false, index, (byte) 0);

        canvas = screen;
        text = s;
        style = canvas.getMetrics();
        rowHeight = style.rowHeight;
    }
  
    public void paintText(Graphics g, int x, int y, int w) {
        // Centres the first line in the row; for example, rowHeight 30 and lineHeight 16 give 7.
        int ty = (rowHeight - lineHeight) / 2;

        g.setColor(textColor);

        if (lines.length >= 2) {
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], x, y + ty + (lineHeight + 5) * i, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            // A single line draws text directly rather than lines[0].
            g.drawString(text, x, y + ty, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void paint(int y, int cursor, Graphics g) {
        if (highlighted) {
            g.setColor(highlightColor);
            // The highlight starts at x 0 and covers the full height, wrapped lines included. No
            // method in this class clears highlighted once it is set.
            g.fillRect(0, y, highlightWidth, height);
        }

        int ty = (rowHeight - lineHeight) / 2;

        g.setColor(textColor);

        if (lines.length >= 2) {
            for (int i = 0; i < lines.length; i++) {
                // Draws at the item's own x field, unlike paintText, which takes x as a parameter.
                g.drawString(lines[i], x, y + ty + (lineHeight + 5) * i, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            g.drawString(text, x, y + ty, Graphics.LEFT | Graphics.TOP);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public void updateLayout() {
        // width is the unwrapped width of the whole text, so it can exceed the width of the
        // wrapped lines.
        width = Fonts.TextMetrics.stringWidth(text);

        // The wrap width depends on x and rightPadding. setX lays the text out again, but
        // setRightPadding does not, so call updateLayout after changing the padding.
        lines = LotteryUtils.wrapText(canvas.getWidth() - rightPadding - x, text);
        if (lines.length < 2) {
            height = style.rowHeight;
        } else {
            // Each extra line adds lineHeight + 5, e.g. row height 30, a 16 px font and 3 lines give
            // 30 + 42 = 72.
            height = style.rowHeight + (lineHeight + 5) * (lines.length - 1);
        }

    }

    public boolean isFocusable() {
        return focusable;
    }
    
    /**
     * Reports no hit for any point, so pointer input never selects this item.
     */
    public boolean contains(int px, int py) {
        return false;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setHighlight(int foreground, int width) {
        highlighted = true;
        highlightWidth = width;
        highlightColor = foreground;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setErrorColor() {
        textColor = 0xff0000;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setRightPadding(int padding) {
        rightPadding = padding;
    }
    
    public void setX(int x) {
        super.setX(x);
        updateLayout();
    }
}

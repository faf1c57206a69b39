/*
 * Selectable list item that shows a text in one of several styles: a rounded button, a link, a
 * list row, an icon row, a framed label or a radio option. The constructor measures the text with
 * Fonts.TextMetrics and wraps it to the canvas width with LotteryUtils.wrapLines. It sets the
 * height to the row height plus one step for each extra line. paint chooses colours by whether
 * position equals the list cursor. activate hands the command string to the status listener given
 * at construction.
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.lottery.util.ImageLoader;
import app.lottery.util.LotteryUtils;
import app.ui.LayoutConfig;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem extends BaseItem {

    /**
     * Style codes chosen in paint, paintAt and contains. STYLE_BLANK has no branch, so such an
     * item paints only its background, if one is set, and never matches contains.
     */
    private static final int STYLE_BUTTON = 0;
    private static final int STYLE_LINK = 1;
    private static final int STYLE_LIST = 2;
    private static final int STYLE_BLANK = 3;
    private static final int STYLE_ICON = 4;
    private static final int STYLE_FRAME = 5;
    private static final int STYLE_RADIO = 6;
    /**
     * Width of the full-row fill used by focused list, icon and radio items, and the right limit
     * of their hit area less the canvas padding. It is 0 until setBackground.
     */
    int backgroundWidth;
    String[] lines;
    private final GameCanvas canvas;
    boolean hasBackground;
    int backgroundColor;
    int textColor;
    LayoutConfig layout;
    public String text;
    public int lineHeight;
    public String command;
    /**
     * Font height plus 4: the height of the button and link boxes, which textOffset centres in the
     * row.
     */
    int boxHeight;
    int style;
    int wrapWidth;
    Image icon;
    int iconWidth;
    public ImageLoader imageLoader;
    int fontHeight;
    int textWidth;
    int textOffset;
    int rowHeight;
    int radioHeight;
    int inset;
    private StatusListener listener;

    public TextItem(int style, int position, final GameCanvas canvas, final StatusListener listener, final String text, final String command) {
        // The position argument becomes the row index. The focus position stays -1 until
        // ListView.addElement assigns one.
        super(true, position, (byte)8);
        this.imageLoader = new ImageLoader();
        this.lineHeight = Fonts.TextMetrics.getHeight();
        this.textOffset = 2;
        this.layout = null;
        this.lines = null;
        this.hasBackground = false;
        this.backgroundColor = 0;
        this.textColor = 5789784;
        this.backgroundWidth = 0;
        this.iconWidth = 0;
        this.wrapWidth = 0;
        this.radioHeight = 0;
        this.rowHeight = 0;
        this.canvas = canvas;
        this.listener = listener;
        this.style = style;
        this.text = text;
        this.command = command;
        this.layout = this.canvas.getMetrics();
        // width is the text width plus 10 pixels. Button painting adds another 10, while textWidth
        // keeps the bare text width.
        this.width = Fonts.TextMetrics.stringWidth(text) + 10;
        this.textWidth = Fonts.TextMetrics.stringWidth(text);
        this.fontHeight = Fonts.TextMetrics.getHeight();
        this.height = this.layout.rowHeight;
        this.rowHeight = this.layout.rowHeight;
        this.boxHeight = this.fontHeight + 4;
        // Centres the text box vertically in the row. For example, with a row height of 30 and a font
        // height of 16, the box is 20 and the offset is 5.
        this.textOffset = (this.rowHeight - this.boxHeight) / 2;
        // Radio text wraps 20 pixels narrower than the other styles, matching the 20 pixels its
        // text is drawn to the right of the radio image.
        if (STYLE_RADIO == this.style) {
            this.wrapWidth = this.canvas.getWidth() - 30;
        }
        else {
            this.wrapWidth = this.canvas.getWidth() - 10;
        }
        this.lines = LotteryUtils.wrapLines(this.wrapWidth, text);
        if (this.lines.length < 2) {
            this.height = this.layout.rowHeight;
        }
        else {
            // Each extra wrapped line adds lineHeight + 5. For example, 3 lines with a row height of
            // 30 and lineHeight 16 gives 30 + 21*2 = 72.
            this.height = this.layout.rowHeight + (this.lineHeight + 5) * (this.lines.length - 1);
        }
    }

    public void activate() {
        // Forwards the command given at construction, so the listener must not be null.
        this.listener.onStatus(this.command);
    }

    public void paint(int y, final int cursor, final Graphics graphics) {
        // top is where the text box starts, centred in the row by textOffset.
        final int top = y + this.textOffset;
        // The optional background is drawn first, so every style's content lies on top of it.
        if (this.hasBackground) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(0, y, this.backgroundWidth, this.height);
        }
        if (STYLE_BUTTON == this.style) {
            // Focused buttons use warm fills with dark text; unfocused ones use cool fills with
            // white text. Three nested round rectangles, each based on width + 10, form a
            // one-pixel border and an inner bevel. Text is centred: a 50-pixel string gives width
            // 60 and a box of 70, so the text starts at x + 10.
            if (this.position == cursor) {
                graphics.setColor(13196544);
                graphics.fillRoundRect(this.x - 1, top - 1, this.width + 10 + 2, this.boxHeight + 2, 5, 5);
                graphics.setColor(16774061);
                graphics.fillRoundRect(this.x, top, this.width + 10, this.boxHeight, 5, 5);
                graphics.setColor(16771584);
                graphics.fillRoundRect(this.x + 1, top + 1, this.width + 10 - 2, this.boxHeight - 2, 5, 5);
                graphics.setColor(10307840);
                final int stringWidth = Fonts.TextMetrics.stringWidth(this.text);
                graphics.drawString(this.text, this.x + (this.width + 10 - stringWidth) / 2, top + 2, 20);
            }
            else {
                graphics.setColor(2245228);
                graphics.fillRoundRect(this.x - 1, top - 1, this.width + 10 + 2, this.boxHeight + 2, 5, 5);
                graphics.setColor(7973349);
                graphics.fillRoundRect(this.x, top, this.width + 10, this.boxHeight, 5, 5);
                graphics.setColor(4027839);
                graphics.fillRoundRect(this.x + 1, top + 1, this.width + 10 - 2, this.boxHeight - 2, 5, 5);
                graphics.setColor(16777215);
                final int stringWidth2 = Fonts.TextMetrics.stringWidth(this.text);
                graphics.drawString(this.text, this.x + (this.width + 10 - stringWidth2) / 2, top + 2, 20);
            }
        }
        else if (STYLE_LINK == this.style) {
            // A focused link gets a filled box with an outline of the same size. An unfocused link
            // is drawn as text only, inset by 5 pixels.
            if (this.position == cursor) {
                graphics.setColor(16776383);
                graphics.fillRect(this.x, top, this.width, this.boxHeight);
                graphics.setColor(16728576);
                graphics.drawRect(this.x, top, this.width, this.boxHeight);
                graphics.setColor(16728576);
                graphics.drawString(this.text, this.x + 5, top + 2, 20);
            }
            else {
                graphics.setColor(4027840);
                graphics.drawString(this.text, this.x + 5, top + 2, 20);
            }
        }
        else if (STYLE_LIST == this.style) {
            if (this.position == cursor) {
                graphics.setColor(4754623);
                graphics.fillRect(0, y, this.backgroundWidth, this.height);
                graphics.setColor(16777215);
                // Multiline text is drawn one wrapped line per lineHeight + 5 step, the same step
                // the constructor used for the height. A single line uses the unwrapped text.
                if (this.lines.length >= 2) {
                    for (int i = 0; i < this.lines.length; ++i) {
                        graphics.drawString(this.lines[i], this.x + 5, top + (this.lineHeight + 5) * i, 20);
                    }
                }
                else {
                    graphics.drawString(this.text, this.x + 5, top, 20);
                }
            }
            else {
                graphics.setColor(5789784);
                if (this.lines.length >= 2) {
                    for (int j = 0; j < this.lines.length; ++j) {
                        graphics.drawString(this.lines[j], this.x + 5, top + (this.lineHeight + 5) * j, 20);
                    }
                }
                else {
                    graphics.drawString(this.text, this.x + 5, top, 20);
                }
            }
        }
        else if (STYLE_ICON == this.style) {
            if (this.position == cursor) {
                graphics.setColor(4754623);
                graphics.fillRect(0, y, this.backgroundWidth, this.height);
                // The icon is centred vertically in the item's height, and the text starts 5
                // pixels past it. setIcon must have been called first.
                graphics.drawImage(this.icon, this.x, y + (this.height - this.icon.getHeight()) / 2, 20);
                graphics.setColor(16777215);
                graphics.drawString(this.text, this.x + this.iconWidth + 5, top, 20);
            }
            else {
                graphics.drawImage(this.icon, this.x, y + (this.height - this.icon.getHeight()) / 2, 20);
                graphics.setColor(5789784);
                graphics.drawString(this.text, this.x + this.iconWidth + 5, top, 20);
            }
        }
        else if (STYLE_FRAME == this.style) {
            // Only a focused frame draws its outline, inset one pixel from the item's top and
            // bottom edges.
            if (this.position == cursor) {
                graphics.setColor(4754623);
                graphics.drawRect(this.x, y + 1, this.width, this.height - 2);
                graphics.setColor(1603518);
                graphics.drawString(this.text, this.x + 5, top, 20);
            }
            else {
                graphics.setColor(5789784);
                graphics.drawString(this.text, this.x + 5, top, 20);
            }
        }
        else if (STYLE_RADIO == this.style) {
            if (this.position == cursor) {
                // The radio height is set as a side effect of paint. A focused radio expands to
                // show all lines, and an unfocused one shows only the first line at row height.
                // getHeight therefore returns 0 until the first paint.
                this.radioHeight = this.height;
                graphics.setColor(4754623);
                graphics.fillRect(0, y, this.backgroundWidth, this.radioHeight);
                // A different image path is loaded through imageLoader on every paint for the
                // focused state. All wrapped lines are drawn 20 pixels right of the image.
                graphics.drawImage(this.imageLoader.load("/radioed.png"), this.x + 5, top, 20);
                graphics.setColor(16777215);
                for (int k = 0; k < this.lines.length; ++k) {
                    graphics.drawString(this.lines[k], this.x + 5 + 20, top + (this.lineHeight + 5) * k, 20);
                }
            }
            else {
                this.radioHeight = this.layout.rowHeight;
                graphics.drawImage(this.imageLoader.load("/radio.png"), this.x + 5, top, 20);
                graphics.setColor(this.textColor);
                // An unfocused radio shows only the first wrapped line, in textColor.
                graphics.drawString(this.lines[0], this.x + 5 + 20, top, 20);
            }
        }
    }

    /**
     * Draws the button style at a given place and selection state instead of comparing position
     * with a cursor. It also stores x and y so contains can test hits. Other styles draw nothing
     * here.
     */
    public void paintAt(final Graphics graphics, final int x, final int y, final boolean selected) {
        this.x = x;
        this.y = y;
        final int top = y + this.textOffset;
        if (STYLE_BUTTON == this.style) {
            if (selected) {
                graphics.setColor(13196544);
                graphics.fillRoundRect(x - 1, top - 1, this.width + 10 + 2, this.boxHeight + 2, 5, 5);
                graphics.setColor(16774061);
                graphics.fillRoundRect(x, top, this.width + 10, this.boxHeight, 5, 5);
                graphics.setColor(16771584);
                graphics.fillRoundRect(x + 1, top + 1, this.width + 10 - 2, this.boxHeight - 2, 5, 5);
                graphics.setColor(10307840);
                final int stringWidth = Fonts.TextMetrics.stringWidth(this.text);
                graphics.drawString(this.text, x + (this.width + 10 - stringWidth) / 2, top + 2, 20);
            }
            else {
                graphics.setColor(2245228);
                graphics.fillRoundRect(x - 1, top - 1, this.width + 10 + 2, this.boxHeight + 2, 5, 5);
                graphics.setColor(7973349);
                graphics.fillRoundRect(x, top, this.width + 10, this.boxHeight, 5, 5);
                graphics.setColor(4027839);
                graphics.fillRoundRect(x + 1, top + 1, this.width + 10 - 2, this.boxHeight - 2, 5, 5);
                graphics.setColor(16777215);
                final int stringWidth2 = Fonts.TextMetrics.stringWidth(this.text);
                graphics.drawString(this.text, x + (this.width + 10 - stringWidth2) / 2, top + 2, 20);
            }
        }
    }

    public int getHeight() {
        if (STYLE_RADIO == this.style) {
            return this.radioHeight;
        }
        // Every style except radio returns the height fixed in the constructor from the wrapped
        // line count.
        return this.height;
    }

    public int getValue() {
        return this.value;
    }

    public int getWidth() {
        return this.width;
    }

    public int getX() {
        return this.x;
    }

    /**
     * Hit areas differ by style. Button and frame test the span from x over width; link tests only
     * the text box height; list, icon and radio test the whole row from 0 to backgroundWidth minus
     * the canvas padding. Bounds are strict, and y comes from ListView.pointerPressed or paintAt.
     */
    public boolean contains(final int px, final int py) {
        return this.selectable && ((STYLE_BUTTON == this.style && px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.getHeight()) || (STYLE_LINK == this.style && px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.boxHeight) || (STYLE_LIST == this.style && px > 0 && px < this.backgroundWidth - this.canvas.padding && py > this.y && py < this.y + this.getHeight()) || (STYLE_ICON == this.style && px > 0 && px < this.backgroundWidth - this.canvas.padding && py > this.y && py < this.y + this.getHeight()) || (STYLE_FRAME == this.style && px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.getHeight()) || (STYLE_RADIO == this.style && px > 0 && px < this.backgroundWidth - this.canvas.padding && py > this.y && py < this.y + this.getHeight()));
    }

    public void setBackground(final int color, final int width) {
        // Turns on the fill painted behind every style, and sets the row width used by the focus
        // highlights and hit tests.
        this.hasBackground = true;
        this.backgroundWidth = width;
        this.backgroundColor = color;
    }

    public void setTextColor(final int color) {
        this.textColor = color;
    }

    public void setIcon(final String s) {
        // iconWidth follows the loaded image and moves the icon style's text to the right of it.
        this.icon = this.imageLoader.load(s);
        this.iconWidth = this.icon.getWidth();
    }

    public void setValue(final int value) {
        this.value = value;
    }
}

/*
 * A check box row that draws a 16-pixel box image and a label, keeps checked and enabled flags,
 * and reports each toggle to a ToggleListener under the key given at construction. The constructor
 * takes the row height from the screen's layout metrics and derives vertical offsets that both
 * paint methods use. paint picks the image from the checked flag and draws a focus frame when its
 * position matches the given index. paintAt draws only the frame and label at a caller-given
 * position.
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.lottery.util.ImageLoader;
import app.ui.LayoutConfig;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class CheckBoxItem extends BaseItem {
    boolean checked;
    boolean enabled;
    int checkOffset;
    int textOffset;
    int textColor;
    int fontHeight;
    String label;
    LayoutConfig style = null;
    private String key;
    public ImageLoader imageLoader;
    private ToggleListener toggleListener;
    public int itemHeight;
    public int minHeight;
    private final GameCanvas screen;

    public CheckBoxItem(String key, ToggleListener toggleListener, String label, boolean selectable, int position, GameCanvas screen) {
        super(selectable, position, (byte)9);
        this.itemHeight = Fonts.font.getHeight() + 2;
        this.imageLoader = new ImageLoader();
        this.minHeight = 20;
        this.textColor = 0;
        this.enabled = true;
        this.checked = false;
        this.key = key;
        this.toggleListener = toggleListener;
        this.label = label;
        this.screen = screen;
        this.style = screen.getMetrics();
        // Height follows the layout's row height; width is the label width plus 40, which covers
        // the image at x+8 and the label starting at x+30.
        this.height = this.style.rowHeight;
        this.width = Fonts.font.stringWidth(label) + 40;
        this.fontHeight = Fonts.font.getHeight();
        // Both offsets center their content vertically in the row: with a row height of 30 and a
        // 16-pixel font, textOffset is 7, and the 16-pixel image gets checkOffset 7 as well.
        this.textOffset = (this.height - this.fontHeight) / 2;
        this.checkOffset = (this.height - 16) / 2;
    }

    public void paintAt(Graphics graphics, int left, int top, int width) {
        int textY = top + this.textOffset;
        // In paintAt the frame depends on enabled rather than focus, and no image is drawn;
        // unselectable items draw the label at the raw top without the text offset.
        if (this.selectable) {
            if (this.enabled) {
                graphics.setColor(37119);
                graphics.drawRect(left, top - 1, width, this.height - 2);
            }

            graphics.setColor(1603518);
            graphics.drawString(this.label, left + 30, textY, 20);
        } else {
            graphics.setColor(this.textColor);
            graphics.drawString(this.label, left, top, 20);
        }

    }

    @Override
    public void paint(int top, int index, Graphics graphics) {
        int textY = top + this.textOffset;
        if (this.checked) {
            graphics.drawImage(this.imageLoader.load("/checked.png"), this.x + 8, top + this.checkOffset, 20);
        } else {
            graphics.drawImage(this.imageLoader.load("/check.png"), this.x + 8, top + this.checkOffset, 20);
        }

        if (this.selectable) {
            // The focus frame appears only on the row whose position equals the index passed in.
            if (this.position == index) {
                graphics.setColor(37119);
                graphics.drawRect(this.x, top - 1, this.width, this.height - 2);
            }

            graphics.setColor(1603518);
            graphics.drawString(this.label, this.x + 30, textY, 20);
        } else {
            graphics.setColor(this.textColor);
            graphics.drawString(this.label, this.x + 30, top, 20);
        }

    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getX() {
        return this.x;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * The hit test uses strict bounds, so edge pixels miss, and an unselectable item never reports
     * a hit.
     */
    public boolean contains(int px, int py) {
        return this.selectable && px > this.x && px < this.x + this.width
            && py > this.y && py < this.y + this.height;
    }

    public void notifyToggle(boolean checked) {
        this.toggleListener.onToggle(this.key, checked);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Flipping before notifying means the listener always receives the new state; setChecked
     * changes the state without notifying anyone.
     */
    public void toggle() {
        if (this.checked) {
            this.checked = false;
        } else {
            this.checked = true;
        }

        this.notifyToggle(this.checked);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}

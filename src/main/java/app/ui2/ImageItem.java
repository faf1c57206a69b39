/*
 * Selectable list item that draws an image at x, or a plain string instead when text is set.
 * Setting an image clears any text and takes the width and height from the image. Before that, the
 * height is the canvas metrics' row height and the width stays 0. alignX uses the canvas width to
 * move the item to the right edge or the centre.
 */
package app.ui2;

import app.lottery.util.ImageLoader;
import app.ui.LayoutConfig;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Type 1 item showing an image, or a text string if text is set. Its height starts at the layout
 * row height until an image is set.
 */
public class ImageItem extends BaseItem {

    Image image;
    public ImageLoader imageLoader;
    LayoutConfig style;
    String tag;
    String text;
    private final GameCanvas canvas;

    public ImageItem(final boolean selectable, final int index, final GameCanvas canvas) {
        super(selectable, index, (byte)1);
        this.style = null;
        this.imageLoader = new ImageLoader();
        this.canvas = canvas;
        this.style = canvas.getMetrics();
        this.height = this.style.rowHeight;
    }

    public void paint(final int y, final int cursor, final Graphics graphics) {
        if (this.text != null) {
            graphics.drawString(this.text, this.x, y, 20);
        }
        else {
            // Focus highlight: when this item's position matches the cursor, a red rectangle one
            // pixel larger on every side is filled behind the image.
            if (this.selectable && this.position == cursor) {
                graphics.setColor(16711680);
                graphics.fillRect(this.x - 1, y - 1, this.width + 2, this.height + 2);
            }
            graphics.drawImage(this.image, this.x, y, 20);
        }
    }

    public int getHeight() {
        return this.height;
    }

    public String getTag() {
        return this.tag;
    }

    public int getWidth() {
        if (this.text != null) {
            // In text mode the reported width is a fixed 20, whatever the string's length.
            return 20;
        }
        return this.width;
    }

    public boolean contains(final int px, final int py) {
        // Bounds are strict, so a point on the border misses. Unselectable items never match. y
        // must have been set, as ListView.pointerPressed does, before this is tested.
        return this.selectable && px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.height;
    }

    public void alignX(final int align) {
        // 2 aligns to the right edge and 1 centres. For a canvas 240 wide and an image 100 wide,
        // centring gives x = 70. Any other value leaves x unchanged.
        if (align == 2) {
            this.x = this.canvas.getWidth() - this.width;
        }
        else if (align == 1) {
            this.x = (this.canvas.getWidth() - this.width) / 2;
        }
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setImagePath(final String path) {
        this.image = this.imageLoader.load(path);
        this.text = null;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }

    public void setImage(final Image image) {
        this.image = image;
        this.text = null;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }
}

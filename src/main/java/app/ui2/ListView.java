/*
 * Scrollable list of BaseItem rows drawn inside a clipped viewport, with keypad and pointer
 * navigation. Items are appended with addElement. Each selectable one also gets an entry whose
 * number becomes its focus position, and the cursor steps through these entries. paint lays the
 * items out top to bottom, putting consecutive items with equal index on one row, then recomputes
 * contentHeight and maxScroll. handleKey and handleDrag use that maxScroll to keep scrollOffset, a
 * row count that is 0 or negative, within range. Activation dispatches on the item's type code to
 * the matching subclass action.
 */
package app.ui2;

import app.ui3.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ListView {

    /**
     * Number of items in items. addElement and reset keep it in step; setItems leaves it
     * unchanged.
     */
    private int itemCount = 0;
    private Vector items;
    private int paintedCount;
    /**
     * One entry per selectable item, in the order added. The code reads an entry's getWidth() as
     * the index of its item in items.
     */
    private Vector entries;
    /**
     * Focus position of the selected entry, or -1 after setCursor(-1).
     */
    private int cursor;
    int pressedIndex = -1;
    private boolean active;
    int pointerX;
    int pointerY;
    int padding;
    private final GameCanvas canvas;
    private int entryCount;
    int rowHeight;
    private int touchedIndex;
    int contentHeight = 0;
    /**
     * Rows by which the content overflows the viewport, recomputed at the end of each paint. While
     * it is 0 or less, key and drag scrolling do nothing.
     */
    int maxScroll = 0;
    int viewHeight;
    /**
     * Scroll in rows, from 0 down to -maxScroll. Layout starts at viewY + scrollOffset *
     * rowHeight.
     */
    int scrollOffset;
    private int viewX;
    private int viewY;
    int viewWidth;
    int extraX;
    int extraY;

    public ListView(GameCanvas canvas) {
        this.scrollOffset = 0;
        this.rowHeight = 30;
        this.padding = 10;
        this.canvas = canvas;
        // The canvas padding replaces the default of 10. It marks the strip at the right of the
        // view where the scroll bar is drawn and where drags are accepted.
        this.padding = canvas.padding;
        this.items = new Vector();
        this.entries = new Vector();
    }

    public void addItem(String text) {
        TextLabel label = new TextLabel(text, this.itemCount, this.canvas);
        label.setX(5);
        this.addElement(label);
    }

    public void addItems(String[] array, int start) {
        // Replaces all content and resets the cursor and scroll. Labels take the array position as
        // their index, so start 2 on a five-element array adds three labels with indexes 2, 3 and
        // 4.
        this.clear();
        for (int i = start; i < array.length; ++i) {
            TextLabel label = new TextLabel(array[i], i, this.canvas);
            label.setX(5);
            this.addElement(label);
        }
    }

    public void addItemsAt(int x, String[] array) {
        this.clear();
        for (int i = 0; i < array.length; ++i) {
            TextLabel label = new TextLabel(array[i], i, this.canvas);
            label.setX(x);
            this.addElement(label);
        }
    }

    public void addItems(String[] array) {
        this.addItemsAt(5, array);
    }

    public void addElement(BaseItem item) {
        // Only selectable items get a focus position, numbered by the entry count before this add.
        // For example, an unselectable item followed by two selectable ones gets positions -1, 0
        // and 1, and entries pointing to items 1 and 2.
        if (item.selectable) {
            item.setPosition(this.entryCount);
            this.addEntry(new Size(this.itemCount, this.entryCount));
        }
        this.items.addElement(item);
        ++this.itemCount;
    }

    public void addEntry(Size entry) {
        this.entries.addElement(entry);
        ++this.entryCount;
    }

    public void paintRow(Graphics graphics, int row, int x, int y, int width, int height) {
        if (row % 2 == 0) {
            graphics.setColor(0xD8EBF9);
        }
        else {
            graphics.setColor(0xF5FAFE);
        }
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Moves the cursor to the item's position, then dispatches on type. Type 0 consumes the event
     * with no action; types 8, 2, 9 and 5 cast to their subclass and trigger it; any other type
     * returns false.
     */
    public boolean activate(BaseItem item, int index) {
        this.cursor = item.getPosition();
        if (item.type == 0) {
            return true;
        }
        if (item.type == 8) {
            ((TextItem)item).activate();
            return true;
        }
        if (item.type == 2) {
            ((ValueItem)item).showForm();
            return true;
        }
        if (item.type == 9) {
            ((CheckBoxItem)item).toggle();
            return true;
        }
        if (item.type == 5) {
            ((ChoiceItem)item).setExpanded(true);
            return true;
        }
        return false;
    }

    public boolean activateCurrent() {
        // With no entry at the cursor, such as an empty list or cursor -1, there is nothing to
        // activate.
        if (this.entryAt(this.cursor) == null) {
            return false;
        }
        // Same type dispatch as activate, but the item comes from the cursor's entry and the
        // cursor is left where it is.
        BaseItem item = this.itemAt(this.entryAt(this.cursor).getWidth());
        if (item.type == 0) {
            return true;
        }
        if (item.type == 8) {
            ((TextItem)item).activate();
            return true;
        }
        if (item.type == 2) {
            ((ValueItem)item).showForm();
            return true;
        }
        if (item.type == 9) {
            ((CheckBoxItem)item).toggle();
            return true;
        }
        if (item.type == 5) {
            ((ChoiceItem)item).setExpanded(true);
            return true;
        }
        return false;
    }

    public BaseItem itemAt(final int index) {
        if (index < 0 || index >= this.itemCount) {
            return null;
        }
        return (BaseItem)this.items.elementAt(index);
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public Size entryAt(final int index) {
        if (index < 0 || index >= this.entryCount) {
            return null;
        }
        return (Size)this.entries.elementAt(index);
    }

    public int getCursor() {
        return this.cursor;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public boolean handleKey(final int keyCode, final boolean isSonyDevice) {
        final int gameAction = this.canvas.getGameAction(keyCode);
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            // When every item is selectable, one row per entry is assumed, so the view scrolls up
            // only once the cursor is within maxScroll of the top.
            if (this.itemCount == this.entryCount) {
                if (this.cursor > 0) {
                    --this.cursor;
                    if (this.maxScroll > 0 && this.scrollOffset < 0 && this.cursor <= this.maxScroll) {
                        ++this.scrollOffset;
                    }
                    return true;
                }
            }
            else {
                // In a mixed list, each press scrolls up a row while not at the top, even if the
                // cursor cannot move. The press counts as handled only if the cursor moved.
                if (this.maxScroll > 0 && this.scrollOffset < 0) {
                    ++this.scrollOffset;
                }
                if (this.cursor > 0) {
                    --this.cursor;
                    return true;
                }
            }
            return false;
        }
        if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            if (this.itemCount == this.entryCount) {
                if (this.cursor < this.entryCount - 1) {
                    ++this.cursor;
                    // Example: 10 items, all selectable, maxScroll 3. Once the cursor reaches 7,
                    // each step down scrolls one row until scrollOffset is -3.
                    if (this.maxScroll > 0 && Math.abs(this.scrollOffset) < this.maxScroll && this.cursor >= this.itemCount - this.maxScroll) {
                        --this.scrollOffset;
                    }
                    return true;
                }
            }
            else {
                // Down in a mixed list always returns true. It scrolls while room remains and
                // moves the cursor unless it is already on the last entry.
                if (this.maxScroll > 0 && Math.abs(this.scrollOffset) < this.maxScroll) {
                    --this.scrollOffset;
                }
                if (this.cursor < this.entryCount - 1) {
                    ++this.cursor;
                }
                return true;
            }
            return false;
        }
        if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            // Left and right move only between neighbouring entries whose items share an index,
            // that is, items on the same row. Both keys always report the press as handled.
            if (this.cursor > 0) {
                final BaseItem current = this.itemAt(this.entryAt(this.cursor).getWidth());
                if (current.index == this.itemAt(this.entryAt(this.cursor - 1).getWidth()).index) {
                    --this.cursor;
                }
            }
            return true;
        }
        if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            if (this.cursor >= 0 && this.cursor < this.entryCount - 1) {
                final BaseItem current = this.itemAt(this.entryAt(this.cursor).getWidth());
                if (current.index == this.itemAt(this.entryAt(this.cursor + 1).getWidth()).index) {
                    ++this.cursor;
                }
            }
            return true;
        }
        // Fire activates the current entry, but the method still returns false.
        if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            this.activateCurrent();
        }
        return false;
    }

    public void paint(final Graphics graphics) {
        int i = 0;
        this.contentHeight = 0;
        this.touchedIndex = -1;
        // The start is shifted by whole rows. With rowHeight 30 and scrollOffset -2, the first
        // item is drawn 60 pixels above viewY.
        int y = this.viewY + this.scrollOffset * this.rowHeight;
        int lastIndex = -1;
        int lastHeight = 0;
        int nextX = 0;
        int rowX = 0;
        graphics.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
        while (i < this.itemCount) {
            final BaseItem item = (BaseItem)this.items.elementAt(i);
            // A spacer adds its height and breaks the row, so the next item starts a fresh row
            // even if its index matches the previous one.
            if (item.type == BaseItem.TYPE_SPACER) {
                lastIndex = -1;
                y += item.getHeight();
                this.contentHeight += item.getHeight();
            }
            else {
                // items sharing an index stay on the previous item's row
                if (lastIndex == item.index) {
                    // Step back to the previous item's top so this item shares its row. It adds
                    // nothing to contentHeight, and a positive value places it that many pixels
                    // right of the previous item.
                    y -= lastHeight;
                    if (item.getValue() > 0) {
                        item.setX(nextX + item.getValue());
                    }
                    item.paint(y, this.cursor, graphics);
                }
                else {
                    if (lastIndex == -1) {
                        rowX = item.getX();
                        item.paint(y, this.cursor, graphics);
                    }
                    else {
                        rowX += item.getX();
                        item.paint(y, this.cursor, graphics);
                    }
                    this.contentHeight += item.getHeight();
                }
                nextX = item.getX() + item.getWidth();
                lastHeight = item.getHeight();
                y += item.getHeight();
                lastIndex = item.index;
            }
            ++i;
        }
        // The expanded dropdown of a focused choice item is drawn after all rows so it lies over
        // them, still inside the viewport clip.
        if (this.entryAt(this.cursor) != null) {
            final BaseItem current = this.itemAt(this.entryAt(this.cursor).getWidth());
            if (current.type == 5 && ((ChoiceItem)current).isExpanded()) {
                ((ChoiceItem)current).paintDropdown(graphics);
            }
        }
        this.paintedCount = i;
        // Overflow is rounded up to whole rows. contentHeight 200, viewHeight 130 and rowHeight 30
        // give 70 / 30 = 2, plus 1 for the remainder, so 3. Content shorter than the view gives 0
        // or a negative value.
        this.maxScroll = (this.contentHeight - this.viewHeight) / this.rowHeight;
        if ((this.contentHeight - this.viewHeight) % this.rowHeight > 0) {
            ++this.maxScroll;
        }
        this.canvas.drawScrollBar(graphics, this.contentHeight, this.viewWidth - this.padding, this.viewY, this.viewHeight, this.rowHeight, Math.abs(this.scrollOffset));
        // The clip is reset to the whole canvas so that later drawing is not cut to the viewport.
        graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }

    public boolean handleDrag(final int x, final int y) {
        // Both the press point and the current point must lie vertically inside the view and to
        // the right of viewWidth - padding, in the scroll bar strip. Anything else is ignored.
        if (this.viewWidth - this.padding >= this.pointerX || this.viewWidth - this.padding >= x || this.viewY >= this.pointerY || this.viewY >= y || this.viewY + this.viewHeight <= this.pointerY || this.viewY + this.viewHeight <= y) {
            return false;
        }
        // A move of more than 10 pixels down scrolls one row, and one of more than 10 pixels up
        // scrolls back one row.
        if (y - this.pointerY > 10) {
            // pointerY keeps the press point, so every later move event more than 10 pixels away
            // from it scrolls one more row.
            if (this.maxScroll > 0 && Math.abs(this.scrollOffset) < this.maxScroll) {
                --this.scrollOffset;
                return true;
            }
        }
        else if (y - this.pointerY < -10 && this.maxScroll > 0 && this.scrollOffset < 0) {
            ++this.scrollOffset;
            return true;
        }
        return false;
    }

    /**
     * Repeats paint's layout walk without drawing, setting each item's y, which paint does not
     * set. It activates the first item in add order whose contains accepts the point. Items after
     * the hit keep their old y.
     */
    public boolean pointerPressed(final int px, final int py) {
        this.pointerX = px;
        this.pointerY = py;
        int i = 0;
        this.touchedIndex = -1;
        int y = this.viewY + this.scrollOffset * this.rowHeight;
        int x = this.viewX;
        int lastIndex = -1;
        int lastHeight = 0;
        int nextX = 0;
        while (i < this.itemCount) {
            final BaseItem item = (BaseItem)this.items.elementAt(i);
            if (item.type == BaseItem.TYPE_SPACER) {
                lastIndex = -1;
                y += item.getHeight();
            }
            else {
                if (lastIndex == item.index) {
                    y -= lastHeight;
                    if (item.getValue() > 0) {
                        item.setX(nextX + item.getValue());
                    }
                    item.setY(y);
                    if (item.contains(px, py)) {
                        return this.activate(item, i);
                    }
                }
                else if (lastIndex == -1) {
                    x += item.getX();
                    item.setY(y);
                    if (item.contains(px, py)) {
                        return this.activate(item, i);
                    }
                }
                else {
                    x += item.getX();
                    item.setY(y);
                    if (item.contains(px, py)) {
                        return this.activate(item, i);
                    }
                }
                nextX = item.getX() + item.getWidth();
                lastHeight = item.getHeight();
                y += item.getHeight();
                lastIndex = item.index;
            }
            ++i;
        }
        return false;
    }

    public void onShow() {
    }

    /**
     * Mode 0 also resets the cursor, scroll and counters. Any other mode keeps the cursor and
     * scroll offset, so a rebuilt list stays where it was.
     */
    public void reset(final int mode) {
        this.entries.removeAllElements();
        this.items.removeAllElements();
        this.itemCount = 0;
        this.entryCount = 0;
        if (mode == 0) {
            this.cursor = 0;
            this.touchedIndex = 0;
            this.paintedCount = 0;
            this.scrollOffset = 0;
            this.maxScroll = 0;
        }
    }

    public void clear() {
        this.reset(0);
    }

    public void setItems(final Vector items) {
        // itemCount and entries are left as they were, so paint and itemAt keep using the old
        // count.
        this.items = items;
    }

    public void setCursor(final int cursor) {
        // -1 clears the selection. Values from 1 to entryCount - 1 are kept; anything else,
        // including 0, becomes 0.
        if (cursor == -1) {
            this.cursor = -1;
        }
        else if (0 < cursor && cursor < this.entryCount) {
            this.cursor = cursor;
        }
        else {
            this.cursor = 0;
        }
    }

    /**
     * Must be set before paint: this rectangle is the clip, and its height drives maxScroll.
     */
    public void setViewport(final int x, final int y, final int width, final int height) {
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
    }
}

/*
 * Abstract base for items that ListView lays out and paints. Each item carries a type code, a row
 * index, a focus position among selectable items, and its geometry. Subclasses supply painting,
 * size and hit testing. ListView reads index, type and value and writes x, y and position through
 * the setters.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

public abstract class BaseItem {

    /**
     * Type codes kept in the type field. ListView checks most types as raw numbers, but it uses
     * TYPE_SPACER by name: a spacer adds vertical space and ends the current row.
     */
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_TEXT = 1;
    public static final byte TYPE_LABEL = 2;
    public static final byte TYPE_IMAGE = 3;
    public static final byte TYPE_LINK = 4;
    public static final byte TYPE_CHECK = 5;
    public static final byte TYPE_RADIO = 6;
    public static final byte TYPE_BUTTON = 7;
    public static final byte TYPE_HEADER = 8;
    public static final byte TYPE_SEPARATOR = 9;
    public static final byte TYPE_GROUP_END = 10;
    public static final byte TYPE_SPACER = 11;
    public byte type;
    public int height;
    /**
     * Row key: ListView draws consecutive items that share this index on one row, each after the
     * previous one.
     */
    public int index;
    /**
     * Focus number among selectable items, compared with the list cursor when painting. It is -1
     * until ListView.addElement assigns one.
     */
    public int position;
    public boolean selectable;
    /**
     * Horizontal gap for items sharing a row: when positive, ListView places the item this many
     * pixels after the previous item's right edge.
     */
    public int value;

    public int width;
    public int x;
    public int y;

    protected BaseItem(final boolean selectable, final int index, final byte type) {
        this.value = 0;
        this.position = -1;
        this.selectable = selectable;
        this.index = index;
        this.type = type;
    }

    protected BaseItem(final boolean selectable, final int position, final int index, final byte type) {
        this.value = 0;
        this.position = -1;
        this.selectable = selectable;
        this.index = index;
        this.type = type;
    }

    public abstract void paint(final int y, final int cursor, final Graphics graphics);

    public abstract int getHeight();

    public int getPosition() {
        return this.position;
    }

    public int getValue() {
        return this.value;
    }

    public abstract int getWidth();

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public abstract boolean contains(final int x, final int y);

    public void setPosition(final int position) {
        this.position = position;
    }

    public void setValue(final int value) {
        this.value = value;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public void setY(final int y) {
        this.y = y;
    }
}

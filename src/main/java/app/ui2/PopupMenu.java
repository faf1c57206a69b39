/*
 * A numbered list menu drawn upward from the top edge of the canvas's bottom bar, driven by keys
 * or by the pointer. setItems must run before paint or input, because it supplies the items,
 * actions, width and height. setVisible(true) saves the soft-key labels and installs select and
 * cancel labels. activate takes the selected row's action as command and its text as title, hides
 * the menu, restores the labels and sends heading and command to the listener. close hides the
 * menu and restores the labels without notifying anyone.
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.lottery.util.ImageLoader;
import app.ui.UiText;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PopupMenu {

    /**
     * The constructor replaces top with the bar's top edge, and rows are placed above it. width
     * starts at 0 and grows in setItems.
     */
    int left = 2, top = 154 + 33, width;
    protected int linePadding = 2;
    private int lineHeight;
    private Font font;
    protected int padding = 8;
    String title, items[], command, actions[], heading;

    private final GameCanvas canvas;
    private boolean visible;
    private TextListener listener;
    public ImageLoader imageCache = new ImageLoader();

    int selectedIndex = 0;
    int contentHeight;
    int textColor = 0xffffff;

    // soft-key labels shown before the menu opened, restored when it closes
    private String savedLeft = "", savedRight = "";

    public PopupMenu(GameCanvas screen, TextListener textListener) {
        canvas = screen;
        listener = textListener;

        font = Fonts.TextMetrics;
        lineHeight = font.getHeight();
        top = canvas.getHeight() - canvas.barHeight;
    }

    public void close() {
        setVisible(false);
        canvas.setLeftKeyLabel(savedLeft);
        canvas.setRightKeyLabel(savedRight);
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }

        int itemH = lineHeight + linePadding * 2;
        g.setColor(0x1a7ec9);
        // The background starts 5 px above the first row and ends at top.
        g.fillRect(left, top - contentHeight - 5, width, contentHeight + 5);

        for (int i = 0; i < items.length; i++) {
            // Rows are stacked so the last one ends at top. For example, lineHeight 16 and
            // linePadding 2 give itemH 20; with 3 items contentHeight is 60, so with top 290 the
            // rows start at 230, 250 and 270.
            int y = top - contentHeight + i * itemH;
            if (i == selectedIndex) {
                g.setColor(0x13476e);
                g.fillRect(left + 2, y, width - 4, itemH - 2);
            }
            g.setColor(0xffffff);
            g.drawString(new StringBuffer().append(i + 1).append(".").append(items[i]).toString(), left + padding, y + linePadding, Graphics.LEFT | Graphics.TOP);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getCommand() {
        return command;
    }

    public void setItems(String title, String[] list, String[] actions) {
        if (title != null) {
            this.heading = title;
        }

        if (list != null) {
            items = list;
            for (int i = 0, length = list.length; i < length; i++) {
                // Each row is measured with one digit and a dot added, plus padding on both sides.
                // width only grows, so a shorter later list keeps the earlier, wider width.
                int rowWidth = font.stringWidth(list[i] + (i % 10) + ".") + padding * 2;
                if (rowWidth > width) {
                    width = rowWidth;
                }
            }
        }

        if (actions != null) {
            this.actions = actions;
        }
        // Recomputed from the current items even when list is null, so items must already be set
        // by an earlier call.
        contentHeight = items.length * (lineHeight + linePadding * 2);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean handleKey(int key, boolean isSonyDevice) {
        int act = canvas.getGameAction(key);

        if (!visible) {
            return false;
        } else if (items.length == 0) {
        } else if (canvas.isLeftSoftKey(key, isSonyDevice)) {
            activate();
            return true;
        } else if (canvas.isRightSoftKey(key, isSonyDevice)) {
            close();
            return true;
        } else if (act == Canvas.UP || key == Canvas.KEY_NUM2) {
            // Up on the first row wraps to the last, and down on the last row wraps to the first.
            selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : items.length - 1;
            canvas.repaint();
            return true;
        } else if (act == Canvas.DOWN || key == Canvas.KEY_NUM8) {
            selectedIndex = (selectedIndex < items.length - 1) ? selectedIndex + 1 : 0;
            canvas.repaint();
            return true;
        } else if (act == Canvas.FIRE || key == Canvas.KEY_NUM5) {
            activate();
            canvas.repaint();
            return true;
        }
        return false;
    }

    public void activate() {
        // items and actions are parallel arrays, so actions needs at least as many entries as
        // items.
        setCommand(actions[selectedIndex]);
        setTitle(items[selectedIndex]);
        setVisible(false);
        canvas.setLeftKeyLabel(savedLeft);
        canvas.setRightKeyLabel(savedRight);
        // The listener receives the heading from setItems, not the chosen row's text, which is
        // kept in title.
        listener.onText(heading, command);
    }

    public boolean handlePointer(int x, int y) {
        if (!visible) {
            return false;
        }

        int itemH = lineHeight + linePadding * 2;
        for (int i = 0; i < items.length; i++) {
            int sy = top - contentHeight + i * itemH;
            // A hit needs a point strictly inside the row band, so a tap exactly on a row edge
            // misses.
            if (x > left + 2 && x < left + 2 + width && y > sy && y < sy + itemH) {
                selectedIndex = i;
                activate();
                return true;
            }
        }

        // A tap outside every row is checked against the soft-key areas next.
        if (canvas.isLeftSoftKeyArea(x, y)) {
            activate();
            return true;
        } else if (canvas.isRightSoftKeyArea(x, y)) {
            close();
            return true;
        }

        return false;
    }

    public void setVisible(boolean v) {
        visible = v;

        if (v) {
            savedLeft = canvas.getLeftKeyLabel();
            savedRight = canvas.getRightKeyLabel();

            canvas.setLeftKeyLabel(UiText.labelSelectAlt);
            canvas.setRightKeyLabel(UiText.labelCancelTwo);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCommand(String cmd) {
        command = cmd;
    }
}

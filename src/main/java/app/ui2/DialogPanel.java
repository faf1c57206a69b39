/*
 * The panel's content comes from setItems, which splits a text into lines, turns each line into a
 * white, unselectable TextLabel inside a ListView and then opens the panel. Key input goes to the
 * list view first, and only keys it leaves unused are tested as soft keys; pointer drags and
 * releases are forwarded to it in the same way. Closing by either soft key first restores the
 * saved labels and then hides the panel.
 */
package app.ui2;

import app.lottery.util.LotteryUtils;
import app.ui.UiText;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Overlay that lists text lines in a scrolling panel. While it is open, the screen's soft key
 * labels become its OK and back labels; the originals are saved and restored on close.
 */
public class DialogPanel {
    int panelHeight = 0;
    int panelWidth;
    int margin = 5;
    ListView scrollPanel = null;
    TextLabel itemLabel = null;
    private boolean visible = false;
    String caption;
    String itemsText;
    private Focusable focus;
    private String savedLeft = "";
    private String savedRight = "";
    int top = 0;
    private String okLabel;
    private String backLabel;
    private final GameCanvas screen;

    public DialogPanel(GameCanvas screen, Focusable focus) {
        this.okLabel = UiText.labelOkAlt;
        this.backLabel = "返回";
        this.screen = screen;
        this.focus = focus;
        // The panel leaves margin pixels at each side and fills the space between header and
        // bottom bar less 10; on a 240-pixel screen panelWidth is 230.
        this.panelWidth = screen.getWidth() - 2 * this.margin;
        this.panelHeight = screen.getHeight() - screen.headerHeight - screen.barHeight - 10;
        this.top = screen.headerHeight + 10;
        this.scrollPanel = new ListView(screen);
        // The list viewport sits 10 pixels inside the panel's left and top edges.
        this.scrollPanel.setViewport(this.margin + 10, this.top + 10, this.panelWidth, this.panelHeight - 10);
    }

    public void applyChanges() {
        // Applying and reverting both restore the saved soft key labels, so either soft key
        // leaves the screen labels as they were before the dialog opened.
        this.screen.setLeftKeyLabel(this.savedLeft);
        this.screen.setRightKeyLabel(this.savedRight);
    }

    public void paint(Graphics graphics) {
        // Three stacked rounded rectangles, each one pixel smaller than the last, draw the outline
        // and fill before the list paints over them.
        if (this.visible) {
            graphics.setColor(2377559);
            graphics.fillRoundRect(this.margin - 1, this.top - 1, this.panelWidth + 2, this.panelHeight + 2, 5, 5);
            graphics.setColor(2707095);
            graphics.fillRoundRect(this.margin, this.top, this.panelWidth, this.panelHeight, 5, 5);
            graphics.setColor(2774151);
            graphics.fillRoundRect(this.margin + 1, this.top + 1, this.panelWidth - 2, this.panelHeight - 2, 5, 5);
            graphics.setColor(16777215);
            this.scrollPanel.paint(graphics);
        }

    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isOpen() {
        return this.visible;
    }

    /**
     * Returns true when the key was consumed, so the caller stops handling it; a closed panel
     * consumes nothing.
     */
    public boolean handleKey(int keyCode, boolean isSonyDevice) {
        if (!this.visible) {
            return false;
        } else if (this.scrollPanel.handleKey(keyCode, isSonyDevice)) {
            return true;
        } else if (this.screen.isLeftSoftKey(keyCode, isSonyDevice)) {
            this.revertChanges();
            this.setVisible(false);
            return true;
        } else if (this.screen.isRightSoftKey(keyCode, isSonyDevice)) {
            this.applyChanges();
            this.setVisible(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drags scroll the list but return false, leaving the event for the caller as well.
     */
    public boolean handlePointer(int px, int py) {
        if (!this.visible) {
            return false;
        } else {
            this.scrollPanel.handleDrag(px, py);
            return false;
        }
    }

    /**
     * A release in a soft key area closes the panel; any other release is passed to the list as a
     * press and returns false.
     */
    public boolean handlePointerRelease(int px, int py) {
        if (!this.visible) {
            return false;
        } else if (this.screen.isLeftSoftKeyArea(px, py)) {
            this.revertChanges();
            this.setVisible(false);
            return true;
        } else if (this.screen.isRightSoftKeyArea(px, py)) {
            this.applyChanges();
            this.setVisible(false);
            return true;
        } else {
            this.scrollPanel.pointerPressed(px, py);
            return false;
        }
    }

    /**
     * Hiding restores nothing here, which is why the handlers call applyChanges or revertChanges
     * before setVisible(false). Opening saves the current labels before replacing them.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            this.savedLeft = this.screen.getLeftKeyLabel();
            this.savedRight = this.screen.getRightKeyLabel();
            this.screen.setLeftKeyLabel(this.okLabel);
            this.screen.setRightKeyLabel(this.backLabel);
        }

    }

    /**
     * Ignored while the panel is open, so shown content is not replaced underneath it. Each
     * label's position is its line index, and itemLabel ends up holding the last one.
     */
    public void setItems(String caption, String itemsText) {
        if (!this.visible) {
            this.caption = caption;
            this.itemsText = itemsText;
            String[] lines = LotteryUtils.splitLines(itemsText);
            this.scrollPanel.clear();

            for(int i = 0; i < lines.length; ++i) {
                this.itemLabel = new TextLabel(lines[i], false, i, this.screen);
                this.itemLabel.setX(this.margin + 10);
                this.itemLabel.setTextColor(16777215);
                this.scrollPanel.addElement(this.itemLabel);
            }

            this.setVisible(true);
        }

    }

    /**
     * Restores exactly the same saved labels as applyChanges.
     */
    public void revertChanges() {
        this.screen.setLeftKeyLabel(this.savedLeft);
        this.screen.setRightKeyLabel(this.savedRight);
    }
}

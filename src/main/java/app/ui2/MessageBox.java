/*
 * Shows a modal message dialog near the bottom of the canvas and handles soft-key and pointer
 * input while it is visible. A show method stores the title, message and button labels, then calls
 * setVisible(true), which saves the canvas's current soft-key labels and installs the box's own.
 * Accepting calls confirm and cancelling calls dismiss; each puts the saved labels back and
 * reports the title to the listener, and then the input handlers hide the box. The show methods do
 * nothing while the box is already visible, so a second message cannot replace the first or
 * overwrite its saved labels.
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.ui.UiText;
import app.ui3.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MessageBox {

    private final GameCanvas canvas;
    private boolean visible;
    String title, message;
    private PropertyListener listener;

    /**
     * leftLabel and rightLabel are the labels the box installs; savedLeft and savedRight hold the
     * canvas labels captured when it opened.
     */
    private String leftLabel = UiText.labelOkAlt, rightLabel = "", savedLeft = "", savedRight = "";

    /**
     * kind 2 is the only value the input handlers treat specially: it lets the right soft key
     * cancel. The starting value of top is replaced in the constructor.
     */
    int margin = 2, top = 154 + 63, width, dialogHeight = 82, kind = 1;

    public MessageBox(GameCanvas screen, PropertyListener editorListener) {
        canvas = screen;
        listener = editorListener;
        width = canvas.getWidth() - 2 * margin;
        // Puts the dialog's bottom 3 px above the canvas bar. For example, height 320 and
        // barHeight 30 give 320 - 30 - 82 - 3 = 205.
        top = canvas.getHeight() - canvas.barHeight - dialogHeight - 3;
    }

    /**
     * Reports through onValueSet, while confirm uses onPropertySet, so cancel and accept reach
     * different listener methods.
     */
    public void dismiss() {
        canvas.setLeftKeyLabel(savedLeft);
        canvas.setRightKeyLabel(savedRight);

        listener.onValueSet(title, null);
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }

        // Three rounded rectangles, each inset by 1 px, give a two-tone border around the fill.
        g.setColor(0x244757);
        g.fillRoundRect(margin - 1, top - 1, width + 2, dialogHeight + 2, 5, 5);

        g.setColor(0x294e97);
        g.fillRoundRect(margin, top, width, dialogHeight, 5, 5);

        g.setColor(0x2a5487);
        g.fillRoundRect(margin + 1, top + 1, width - 2, dialogHeight - 2, 5, 5);

        g.setColor(0xffffff);

        String[] lines = wrapText(width - 10, message);
        int len = lines.length;
        // A single line is drawn 30 px below top. Several lines start 10 px below top and are
        // spaced 20 px apart.
        int tx = 0, ty = len == 1 ? 30 : 10;
        for (int i = 0; i < len; i++) {
            // Only the first line is measured, so every later line starts at the x that centres
            // the first line.
            if (i == 0) {
                int lineWidth = Fonts.TextMetrics.stringWidth(lines[i]);
                tx = (width - lineWidth) / 2 + margin;
            }

            g.drawString(lines[i], tx, top + ty + i * 20, Graphics.LEFT | Graphics.TOP);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActive() {
        return visible;
    }

    public boolean handleKey(int key, boolean isSonyDevice) {
        if (!visible) {
            return false;
        } else if (canvas.isLeftSoftKey(key, isSonyDevice)) {
            // setVisible(false) does not touch the soft-key labels, so they are restored only by
            // confirm here and by dismiss below.
            confirm();
            setVisible(false);
            return true;
        } else if (canvas.isRightSoftKey(key, isSonyDevice)) {
            // only a kind 2 box can be cancelled
            if (kind == 2) {
                dismiss();
                setVisible(false);
            }
            // The right key is consumed even when kind is not 2, so the box stays open and the key
            // does not reach other handlers.
            return true;
        }
        return false;
    }

    public boolean handlePointer(int x, int y) {
        if (!visible) {
            return false;
        } else if (canvas.isLeftSoftKeyArea(x, y)) {
            confirm();
            setVisible(false);
            return true;
        } else if (canvas.isRightSoftKeyArea(x, y)) {
            if (kind == 2) {
                dismiss();
                setVisible(false);
            }
            return true;
        }
        return false;
    }

    public void setVisible(boolean v) {
        visible = v;
        if (v) {
            // The show methods call this only while the box is hidden, so the saved labels belong
            // to the screen beneath.
            savedLeft = canvas.getLeftKeyLabel();
            savedRight = canvas.getRightKeyLabel();

            canvas.setLeftKeyLabel(leftLabel);
            canvas.setRightKeyLabel(rightLabel);
        }
    }

    public void show(String title, String message) {
        if (!this.visible) {
            this.title = title;
            this.message = message;
            leftLabel = UiText.labelOkAlt;
            rightLabel = "";

            setVisible(true);
        }
    }

    /**
     * kind persists after this call, because show() does not reset it; a box once shown with kind
     * 2 stays cancellable on later show() calls.
     */
    public void showWithButton(String title, String message, int kind, String leftLabel, String rightLabel) {
        if (!this.visible) {
            this.title = title;
            this.message = message;
            this.kind = kind;
            this.leftLabel = leftLabel;
            this.rightLabel = rightLabel;

            setVisible(true);
        }
    }

    public void showWithKind(String title, String message, int kind) {
        if (!this.visible) {
            this.title = title;
            this.message = message;
            this.kind = kind;
            leftLabel = UiText.labelOkAlt;
            rightLabel = "";

            setVisible(true);
        }
    }

    /**
     * Breaks by character. Once a prefix is wider than maxWidth, the line ends one character earlier and
     * the next line starts there. An empty or one-character string yields one line.
     */
    public String[] wrapText(int maxWidth, String text) {
        int end = 0, start = 0, len = text.length();
        Vector lines = new Vector();
        // end runs from 1 to len. When the text from start to end is too wide, the line ends just
        // before end. Example: if maxWidth fits 3 characters, "abcdefg" breaks at end 4 into "abc"
        // and at end 7 into "def", and the tail "g" is added below.
        for (; ++end <= len;) {
            if (Fonts.TextMetrics.stringWidth(text.substring(start, end)) > maxWidth) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        lines.addElement(text.substring(start, len));
        String result[] = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    public void confirm() {
        canvas.setLeftKeyLabel(savedLeft);
        canvas.setRightKeyLabel(savedRight);

        listener.onPropertySet(title, null);
    }
}

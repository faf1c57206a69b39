/*
 * A row that draws a label, a bordered white value box and a suffix, and edits its text through an
 * LCDUI Form. buildEditForm or buildMessageForm creates the form and its two commands, showForm
 * displays it, and commandAction stores the result and reports the item's key to the
 * ItemActionListener. Three paint variants share this layout. paint(int, int, Graphics) takes
 * focus from the given index and clips single-line text. The other two wrap the text and size the
 * box by line count.
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.lottery.util.LotteryUtils;
import app.ui.LayoutConfig;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class ValueItem extends BaseItem implements CommandListener {
    int valueWidth;
    int suffixWidth;
    int labelWidth;
    String label = "";
    String suffix = "";
    String text = "";
    private Command backCommand;
    private Command okCommand;
    private Form form;
    private TextField textField;
    String key = "";
    private ItemActionListener listener;
    Display display;
    /**
     * Cleared by buildMessageForm, so OK on a message form empties the text instead of reading a
     * field.
     */
    private boolean editable = true;
    /**
     * Must be set through enableMasking before buildEditForm for the field to get the password
     * constraint; the index-driven paint also checks it.
     */
    private boolean masked = false;
    private boolean multiLine = false;
    boolean highlighted;
    private final GameCanvas screen;
    LayoutConfig style = null;

    public ValueItem(String key, boolean selectable, int position, GameCanvas screen,
            ItemActionListener listener, String label, String suffix) {
        super(selectable, position, (byte) 2);
        this.screen = screen;
        this.style = screen.getMetrics();
        this.key = key;
        this.display = screen.getDisplay();
        this.listener = listener;
        this.label = label;
        this.suffix = suffix;
        // The box width starts from the layout's valueWidth and the row height from its rowHeight;
        // setValueWidth and setHeight can override both later.
        this.valueWidth = this.style.valueWidth;
        this.height = this.style.rowHeight;
        // Three extra pixels separate the label from the value box.
        this.labelWidth = Fonts.font.stringWidth(label) + 3;
        this.suffixWidth = Fonts.font.stringWidth(suffix);
    }

    /**
     * Builds a read-only form that shows the message with back and confirm commands; commandAction
     * later tells the two apart by identity.
     */
    public void buildMessageForm(String title, String message) {
        this.form = new Form(title);
        this.editable = false;
        this.backCommand = new Command("返回", Command.EXIT, 1);
        this.okCommand = new Command("确认", Command.SCREEN, 1);
        this.form.append(message);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.okCommand);
        this.form.setCommandListener(this);
    }

    public void buildEditForm(String title, String fieldLabel, String text, int maxSize,
            int constraints, String hint) {
        this.form = new Form(title);
        this.text = text;
        // When masked, the caller's constraints are replaced by TextField.PASSWORD, so the field
        // hides what is typed.
        if (this.masked) {
            constraints = TextField.PASSWORD;
        }

        // Under MIDP the TextField constructor throws IllegalArgumentException when the text
        // exceeds maxSize or breaks the constraints.
        this.textField = new TextField(fieldLabel, text, maxSize, constraints);
        this.backCommand = new Command("返回", Command.EXIT, 1);
        this.okCommand = new Command("确认", Command.SCREEN, 1);
        this.form.append(this.textField);
        this.form.append(hint);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.okCommand);
        this.form.setCommandListener(this);
    }

    /**
     * Back reports the key without touching the text. OK stores the text first and then calls
     * onOk, so the listener can read the new value through getText.
     */
    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.listener.onBack(this.key);
        } else if (command == this.okCommand) {
            if (this.editable) {
                this.setText(this.textField.getString());
            } else {
                this.setText("");
            }

            this.listener.onOk(this.key);
        }

    }

    public void paint(Graphics graphics, int left, int top, int width) {
        // Box height is the font size times the line count, while lines are drawn 20 pixels apart.
        // With three lines and a font size of 16, the box is 48 pixels tall and the lines start at
        // top+2, top+22 and top+42.
        String[] lines = LotteryUtils.wrapText(this.valueWidth, this.text);
        int lineCount = lines.length;
        int boxHeight = this.style.getFontSize() * lineCount;
        graphics.setColor(0);
        graphics.drawString(this.label, left, top + 3, 20);
        // The suffix starts one suffix width past the box's right edge.
        graphics.drawString(this.suffix, left + this.labelWidth + this.valueWidth
                + this.suffixWidth, top + 3, 20);
        graphics.setColor(10724259);
        graphics.drawRect(left + this.labelWidth - 1, top - 1, this.valueWidth + 2,
                boxHeight + 2);
        graphics.drawRect(left + this.labelWidth - 1 - 1, top - 1 - 1,
                this.valueWidth + 2 + 2, boxHeight + 2 + 2);
        graphics.setColor(16777215);
        graphics.fillRect(left + this.labelWidth, top, this.valueWidth, boxHeight);
        // Highlighting redraws the same two frames in blue over the grey ones.
        if (this.highlighted) {
            graphics.setColor(41727);
            graphics.drawRect(left + this.labelWidth - 1, top - 1,
                    this.valueWidth + 2, boxHeight + 2);
            graphics.drawRect(left + this.labelWidth - 1 - 1, top - 1 - 1,
                    this.valueWidth + 2 + 2, boxHeight + 2 + 2);
        }

        graphics.setColor(0);

        for (int i = 0; i < lineCount; ++i) {
            graphics.drawString(lines[i],
                    left + this.labelWidth + 5, top + i * 20 + 2, 20);
        }

    }

    public void paintAt(Graphics graphics, int x, int y) {
        // Storing the drawn position lets contains hit-test where the item was last painted.
        this.x = x;
        this.y = y;
        String[] lines = LotteryUtils.wrapText(this.valueWidth, this.text);
        int lineCount = lines.length;
        int boxHeight = this.style.getFontSize() * lineCount;
        graphics.setColor(0);
        graphics.drawString(this.label, x, y + 3, 20);
        // Here the suffix sits 3 pixels further left than in the other paint.
        graphics.drawString(this.suffix, x + this.labelWidth + this.valueWidth
                + this.suffixWidth - 3, y + 3, 20);
        graphics.setColor(10724259);
        graphics.drawRect(x + this.labelWidth - 1, y - 1, this.valueWidth + 2,
                boxHeight + 2);
        graphics.drawRect(x + this.labelWidth - 2, y - 2, this.valueWidth + 4,
                boxHeight + 4);
        graphics.setColor(16777215);
        graphics.fillRect(x + this.labelWidth, y, this.valueWidth, boxHeight);
        if (this.highlighted) {
            graphics.setColor(41727);
            graphics.drawRect(x + this.labelWidth - 1, y - 1,
                    this.valueWidth + 2, boxHeight + 2);
            graphics.drawRect(x + this.labelWidth - 2, y - 2,
                    this.valueWidth + 4, boxHeight + 4);
        }

        graphics.setColor(0);

        for (int i = 0; i < lineCount; ++i) {
            graphics.drawString(lines[i],
                    x + this.labelWidth + 5, y + i * 20 + 2, 20);
        }

    }

    @Override
    public void paint(int top, int index, Graphics graphics) {
        String[] lines = LotteryUtils.wrapText(this.valueWidth - 10, this.text);
        int lineCount = lines.length;
        String shown = "";
        if (this.masked) {
            // Masking shows one star per character, so only the text's length is visible.
            for (int i = 0; i < this.text.length(); ++i) {
                shown = shown + "*";
            }
        } else {
            shown = this.text;
        }

        // Box height follows the row height rather than the line count.
        int boxHeight = this.height - 6;
        graphics.setColor(0);
        graphics.drawString(this.label, this.x, top + 3, 20);
        graphics.drawString(this.suffix, this.x + this.labelWidth + this.valueWidth + 5, top + 3, 20);
        graphics.setColor(10724259);
        graphics.drawRect(this.x + this.labelWidth - 1, top - 1, this.valueWidth + 2, boxHeight + 2);
        graphics.setColor(16777215);
        graphics.fillRect(this.x + this.labelWidth, top, this.valueWidth, boxHeight);
        if (this.position == index) {
            graphics.setColor(41727);
            graphics.drawRect(this.x + this.labelWidth - 1, top - 1, this.valueWidth + 2, boxHeight + 2);
            graphics.drawRect(this.x + this.labelWidth - 2, top - 2, this.valueWidth + 4, boxHeight + 4);
        }

        graphics.setColor(0);
        // Multi-line mode draws the wrapped lines of the text itself, wrapped at valueWidth - 10.
        // The single-line path draws the shown string clipped to the box.
        if (this.multiLine) {
            for (int i = 0; i < lineCount; ++i) {
                graphics.drawString(lines[i], this.x + this.labelWidth + 5, top + i * 20 + 2, 20);
            }
        } else {
            shown = this.clipText(shown, this.valueWidth);
            graphics.drawString(shown, this.x + this.labelWidth + 5, top + 2, 20);
        }

    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * Keeps the end of the string by dropping leading characters until the rest measures under
     * maxWidth - 5. If no tail fits, only the last character is returned.
     */
    public String clipText(String source, int maxWidth) {
        if (Fonts.font.stringWidth(source) < maxWidth) {
            return source;
        } else {
            String tail = "";

            for (int i = 0; i < source.length(); ++i) {
                int length = source.length();
                tail = source.substring(i, length);
                if (Fonts.font.stringWidth(tail) < maxWidth - 5) {
                    break;
                }
            }

            return tail;
        }
    }

    public String getText() {
        return this.text;
    }

    public int getWidth() {
        return this.valueWidth + this.labelWidth + this.suffixWidth;
    }

    public int getX() {
        return this.x;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * Only the value box counts horizontally, not the label or suffix. Bounds are strict, and an
     * unselectable item never reports a hit.
     */
    public boolean contains(int px, int py) {
        return this.selectable && px > this.x + this.labelWidth
            && px < this.x + this.labelWidth + this.valueWidth && py > this.y
            && py < this.y + this.height;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * The form is shown through the screen, which makes it current once: a form made current
     * twice in a row is left hidden on MicroEmulator, and its next key press then fails.
     */
    public void showForm() {
        // form is null until one of the build methods has run.
        this.screen.showDisplayable(this.form, false);
    }

    /**
     * Changes the index-driven paint's box height, which is height - 6, and the hit area.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Affects wrapping, the box width, suffix placement, getWidth and contains.
     */
    public void setValueWidth(int valueWidth) {
        this.valueWidth = valueWidth;
    }

    public void enableMultiLine() {
        this.multiLine = true;
    }

    public void enableMasking() {
        this.masked = true;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Shows a framed, paged list panel. loadPages parses a text block into a page header and entries,
 * then rebuilds a ListView with previous and next buttons, a page indicator and one label per
 * entry. The buttons carry the commands "pp" and "np", which onStatus turns into a PageListener
 * request for the page before or after the current one. setShown(true) saves the canvas soft key
 * labels and sets its own; either soft key, pressed or touched, puts the saved labels back and
 * hides the panel.
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.lottery.util.LotteryUtils;
import app.ui.UiText;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class PageNavigator implements StatusListener {
    int width;
    int height;
    int margin = 5;
    int top = 0;
    TextLabel pageLabel = null;
    String title;
    String[] labels;
    ListView list = null;
    private int currentPage;
    private int pageCount;
    private boolean visible = false;
    private PageListener listener;
    private final GameCanvas canvas;
    private String leftKeyText = UiText.labelOkAlt;
    private String backLabel = "\u8fd4\u56de";
    private String savedLeftKey = "", savedRightKey = "";
    TextItem prevButton = null;
    TextItem nextButton = null;
    /**
     * Set by loadPages from the page numbers; a current page below 1 leaves them as they were.
     */
    private boolean hasNext = true;
    private boolean hasPrev = true;

    /**
     * Entry paragraphs that followed the header in the last loaded data.
     */
    public int extraCount = 0;

    public PageNavigator(GameCanvas canvas,
            PageListener listener) {
        this.canvas = canvas;
        this.listener = listener;
        // The panel spans the canvas width less a margin on each side and the height between
        // header and bottom bar less 10, starting 10 pixels below the header; the list sits 10
        // pixels further in.
        width = canvas.getWidth() - 2 * this.margin;
        height = canvas.getHeight() - canvas.headerHeight
                - canvas.barHeight - 10;
        top = canvas.headerHeight + 10;
        this.list = new ListView(canvas);
        list.setViewport(this.margin + 10, top + 10, width, height - 10);
    }

    /**
     * Both commands ask for an adjacent page; currentPage itself changes only on the next
     * loadPages.
     */
    public void onStatus(String command) {
        if ("pp".equals(command)) {
            listener.onPageChanged(currentPage - 1);
        } else if ("np".equals(command)) {
            listener.onPageChanged(currentPage + 1);
        }
    }

    public void restoreSoftKeys() {
        this.canvas.setLeftKeyLabel(savedLeftKey);
        this.canvas.setRightKeyLabel(savedRightKey);
    }

    public void paintPager(Graphics graphics) {
        if (visible) {
            graphics.setColor(0x244757);
            graphics.fillRoundRect(margin - 1, top - 1, width + 2,
                    height + 2, 5, 5);
            graphics.setColor(0x294E97);
            graphics.fillRoundRect(margin, top, width, height, 5, 5);
            graphics.setColor(0x2A5487);
            graphics.fillRoundRect(margin + 1, top + 1, width - 2,
                    height - 2, 5, 5);

            graphics.setColor(0xFFFFFF);
            list.paint(graphics);
        }
    }

    public boolean isActive() {
        return visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean handleKey(int keyCode, boolean isSonyDevice) {
        if (!visible)
            return false;
        // The list gets each key first; only keys it leaves unhandled reach the soft key checks.
        if (list.handleKey(keyCode, isSonyDevice))
            return true;
        if (canvas.isLeftSoftKey(keyCode, isSonyDevice)) {
            resetSoftKeys();

            setShown(false);

            return true;
        }
        if (canvas.isRightSoftKey(keyCode, isSonyDevice)) {
            restoreSoftKeys();

            setShown(false);

            return true;
        }
        return false;
    }

    public boolean handlePointerPress(int x, int y) {
        // Forwards the point to the list's drag handling whether or not the panel is visible, and
        // never reports it as handled.
        this.list.handleDrag(x, y);
        return false;

    }

    public boolean handlePointerRelease(int x, int y) {
        if (!visible)
            return false;
        if (canvas.isLeftSoftKeyArea(x, y)) {

            resetSoftKeys();
            setShown(false);
            return true;
        }
        if (canvas.isRightSoftKeyArea(x, y)) {

            restoreSoftKeys();
            setShown(false);
            return true;
        }

        // Other releases go to the list as presses and are reported as unhandled.
        list.pointerPressed(x, y);
        return false;
    }

    /**
     * Hiding does not restore the soft keys, so callers put the saved labels back before passing
     * false.
     */
    public void setShown(boolean shown) {
        visible = shown;

        if (shown) {
            this.savedLeftKey = canvas.getLeftKeyLabel();
            this.savedRightKey = canvas.getRightKeyLabel();
            canvas.setLeftKeyLabel(leftKeyText);
            canvas.setRightKeyLabel(backLabel);
        }
    }

    public void loadPages(String pageData) {

        // Shows the panel only when hidden, since a second setShown(true) would save the panel's
        // own labels over the originals.
        if (!visible) {
            setShown(true);
        }

        // The first paragraph must hold at least three lines, with the current page at line index
        // 1 and the page count at index 2; otherwise parseInt or the array access throws.
        String[] paragraphs = LotteryUtils.splitParagraphs(pageData);
        int count = paragraphs.length;

        // parse page info
        if (count >= 1) {
            String[] headerLines = LotteryUtils.splitLines(paragraphs[0]);
            this.currentPage = Integer.parseInt(headerLines[1]);
            this.pageCount = Integer.parseInt(headerLines[2]);
            // With only the header present extraCount is 0, so labels left from earlier data are
            // never read.
            extraCount = count - 1;
        }

        // parse entries
        if (count > 1) {
            labels = new String[count - 1];
            for (int i = 0; i < count - 1; i++) {
                labels[i] = paragraphs[i + 1];
            }
        }

        // determine navigation flags
        if (currentPage == 1) {
            if (currentPage < pageCount) {
                hasNext = true;
                hasPrev = false;
            } else {
                hasNext = false;
                hasPrev = false;
            }
        } else if (currentPage > 1) {
            if (currentPage < pageCount) {
                hasNext = true;
                hasPrev = true;
            } else {
                hasPrev = true;
                hasNext = false;
            }
        }


        // rebuild list
        list.clear();

        if (hasPrev) {
            prevButton = new TextItem(0, 1, canvas, this, "\u4e0a\u4e00\u9875", "pp");
            prevButton.setX(margin + 16);
            list.addElement(prevButton);
        }


        int infoWidth = Fonts.stringWidth(currentPage + "/" + pageCount);
        pageLabel = new TextLabel("" + currentPage + "/" + pageCount, false, 1, canvas);
        // Centers the indicator on the canvas; 30-pixel-wide text on a 240-pixel canvas starts at
        // x 105.
        int centerX = (canvas.getWidth() - infoWidth) / 2;

        pageLabel.setX(centerX);
        pageLabel.setTextColor(0xFFFFFF);
        list.addElement(pageLabel);

        if (hasNext) {
            nextButton = new TextItem(0, 1, canvas, this, "\u4e0b\u4e00\u9875", "np");
            nextButton.setX(canvas.getWidth() - 80);
            list.addElement(nextButton);
        }

        // Only the first line of each entry paragraph is shown, and pageLabel ends up referring to
        // the last entry label.
        for (int j = 0; j < extraCount; ++j) {
            String[] itemLines = LotteryUtils.splitLines(labels[j]);
            pageLabel = new TextLabel(itemLines[0], false, j, canvas);
            pageLabel.setX(margin + 10);
            pageLabel.setTextColor(0xFFFFFF);
            list.addElement(pageLabel);
        }
    }

    public void resetSoftKeys() {
        this.canvas.setLeftKeyLabel(savedLeftKey);
        this.canvas.setRightKeyLabel(savedRightKey);
    }

}

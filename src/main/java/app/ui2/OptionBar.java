/*
 * A horizontal strip of option cells that shows a window of visibleCount options starting at
 * scrollOffset, with arrows when more options lie to either side. layout must run before paint or
 * any input handling, since it sets the options, geometry and window. selectedIndex counts within
 * the window, and each change goes to the SelectListener as the absolute index selectedIndex +
 * scrollOffset. Pointer input works whether or not the bar is active, while keys are handled only
 * after setActive(true).
 */
package app.ui2;

import app.lottery.util.Fonts;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionBar {
    String[] options;
    int visibleCount;
    int scrollOffset;
    /**
     * Index within the visible window, from 0 to visibleCount - 1, not an index into options.
     */
    int selectedIndex;
    int itemWidth;
    int maxTextWidth;
    boolean active;
    int x;
    int y;
    int barHeight;
    private final GameCanvas screen;
    private SelectListener callback;
    String key;
    String title;
    int optionCount;
    public int fontHeight;
    int padding;

    public OptionBar(GameCanvas screen, SelectListener callback) {
        this.fontHeight = Fonts.font.getHeight();
        // Provisional bar height; layout sets 35 or 65 depending on the screen width.
        this.barHeight = 35;
        this.optionCount = 0;
        this.active = false;
        this.gap = 0;
        this.selectedIndex = 0;
        this.maxTextWidth = 0;
        this.visibleCount = 0;
        this.scrollOffset = 0;
        this.padding = 15;
        this.scrollableLeft = false;
        this.scrollableRight = false;
        this.screen = screen;
        this.callback = callback;
    }

    public int getBarHeight() {
        return this.barHeight;
    }

    /**
     * maxTextWidth is never reset, so calling layout again keeps the widest text seen so far. The
     * window and selection go back to the first option, which the callers load next.
     */
    public void layout(String[] options, int x, int y, int mode) {
        this.options = options;
        this.x = x;
        this.y = y;
        this.optionCount = options.length;
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.scrollableLeft = false;
        this.scrollableRight = false;

        for (int i = 0; i < this.optionCount; ++i) {
            int width = Fonts.font.stringWidth(options[i]);
            if (this.maxTextWidth <= width) {
                this.maxTextWidth = width;
            }
        }

        // Screens 360 pixels wide or more get wider gaps and a taller bar.
        if (this.screen.getWidth() >= 360) {
            this.gap = 15;
            this.barHeight = 65;
        } else {
            this.gap = 10;
            this.barHeight = 35;
        }

        // Mode 1 uses fixed cell widths; any other mode sizes cells to the widest text plus 10.
        if (mode == 1) {
            if (this.screen.getWidth() >= 360) {
                this.itemWidth = 65;
            } else {
                this.itemWidth = 60;
            }
        } else {
            this.itemWidth = this.maxTextWidth + 10;
        }

        // n cells and n-1 gaps must fit in the width minus both paddings, and adding one gap to
        // each side gives this test. With a 240-pixel screen, cells of 60 and a gap of 10, the
        // limit is 220, so five options (350) overflow and visibleCount is 220 / 70 = 3.
        if ((this.itemWidth + this.gap) * this.optionCount > this.screen.getWidth() - this.padding - this.padding + this.gap) {
            this.visibleCount = (this.screen.getWidth() - this.padding - this.padding + this.gap) / (this.itemWidth + this.gap);
        } else {
            this.visibleCount = this.optionCount;
        }

        // scrollOffset was just reset to 0, so the right arrow shows exactly when some options do
        // not fit.
        if (this.visibleCount < this.optionCount && this.scrollOffset < this.optionCount - this.visibleCount) {
            this.scrollableRight = true;
        }

    }

    public boolean isActive() {
        return this.active;
    }

    public boolean handlePointer(int px, int py) {
        // The left arrow zone spans the padding from the screen's left edge and the cell band from
        // y+3 to y+barHeight-5. Stepping back puts the selection on the first visible cell.
        if (this.scrollableLeft && px > 0 && px < this.padding && py > this.y + 3
            && py < this.y + 3 + (this.barHeight - 8)) {
            if (this.scrollOffset > 0) {
                this.selectedIndex = 0;
                --this.scrollOffset;
                this.scrollableRight = true;
            }

            if (this.scrollOffset == 0) {
                this.scrollableLeft = false;
            }

            this.notifyChange();
            return true;
        } else if (this.scrollableRight && px > this.x + this.visibleCount * (this.itemWidth + this.gap) + 5
            && px < this.x + this.visibleCount * (this.itemWidth + this.gap) + 5 + this.padding
            && py > this.y + 3 && py < this.y + 3 + (this.barHeight - 8)) {
            // The right arrow zone starts 5 pixels past the last cell slot; stepping forward puts
            // the selection on the last visible cell.
            if (this.scrollOffset < this.optionCount - this.visibleCount) {
                this.selectedIndex = this.visibleCount - 1;
                ++this.scrollOffset;
                this.scrollableLeft = true;
            }

            if (this.scrollOffset == this.optionCount - this.visibleCount) {
                this.scrollableRight = false;
            }

            this.notifyChange();
            return true;
        } else {
            // Cells are hit-tested with the same geometry paint uses, with their edges excluded.
            for (int i = 0; i < this.visibleCount; ++i) {
                if (px > this.x + this.padding + i * (this.itemWidth + this.gap) && px < this.x
                    + this.padding + i * (this.itemWidth + this.gap) + this.itemWidth && py > this.y + 3
                    && py < this.y + 3 + (this.barHeight - 8)) {
                    this.selectedIndex = i;
                    this.notifyChange();
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Up and down, or keys 2 and 8, are left alone; every path returns false, including those that
     * moved the selection.
     */
    public boolean handleKey(int keyCode, boolean isSonyDevice) {
        if (!this.active) {
            return false;
        } else {
            int gameAction = this.screen.getGameAction(keyCode);
            if (gameAction != Canvas.UP && keyCode != Canvas.KEY_NUM2) {
                if (gameAction != Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
                    if (gameAction != Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                        if (gameAction != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                            if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                                this.notifyChange();
                            }

                            return false;
                        } else {
                            // Right moves within the window first and scrolls only from its last
                            // cell. With 5 options and 3 visible, starting at cell 2 with offset
                            // 0, one press makes offset 1 with the right arrow still shown, and
                            // the next makes offset 2 and hides it.
                            if (this.selectedIndex < this.visibleCount - 1) {
                                ++this.selectedIndex;
                            } else if (this.scrollOffset < this.optionCount - this.visibleCount) {
                                ++this.scrollOffset;
                                this.scrollableLeft = true;
                                this.scrollableRight = this.scrollOffset < this.optionCount - this.visibleCount;
                            } else {
                                this.scrollableRight = false;
                            }

                            // The callback fires on each press, even when nothing moved.
                            this.notifyChange();
                            return false;
                        }
                    } else {
                        // Left mirrors right: the selection moves first, then the window scrolls
                        // back, and a press at the first option clears the left arrow.
                        if (this.selectedIndex > 0) {
                            --this.selectedIndex;
                        } else if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                            this.scrollableRight = true;
                        } else {
                            this.scrollableLeft = false;
                        }

                        this.notifyChange();
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public void paint(Graphics graphics) {
        graphics.setColor(2774151);
        // The background spans the full screen width from x, not just the cells.
        graphics.fillRect(this.x, this.y, this.screen.getWidth(), this.barHeight);
        graphics.setColor(2196416);
        if (this.scrollableLeft) {
            graphics.fillTriangle(this.x + 5, this.y + this.barHeight / 2, this.x + 12, this.y + 5, this.x + 12, this.y + (this.barHeight - 10));
        }

        if (this.scrollableRight) {
            graphics.fillTriangle(this.x + this.padding + this.visibleCount * (this.itemWidth + this.gap), this.y + 5, this.x + this.padding + this.visibleCount * (this.itemWidth + this.gap), this.y + (this.barHeight - 10), this.x + this.padding + this.visibleCount * (this.itemWidth + this.gap) + 7, this.y + this.barHeight / 2);
        }

        for (int i = 0; i < this.visibleCount; ++i) {
            if (this.selectedIndex == i) {
                graphics.setColor(2196416);
            } else {
                graphics.setColor(16777215);
            }

            graphics.fillRect(this.x + this.padding + i * (this.itemWidth + this.gap), this.y + 3, this.itemWidth, this.barHeight - 8);
            // The selected cell is always filled blue, but the inner white frame marks it only
            // while the bar is active.
            if (this.active && this.selectedIndex == i) {
                graphics.setColor(16777215);
                graphics.drawRect(this.x + this.padding + i * (this.itemWidth + this.gap) + 3, this.y + 3 + 3, this.itemWidth - 6, this.barHeight - 8 - 6);
            }

            graphics.setColor(0);
            // Texts come from options[i + scrollOffset]; anchor 20 is TOP | LEFT.
            graphics.drawString(this.options[i + this.scrollOffset], this.x + this.padding + i * (this.itemWidth + this.gap) + 5, this.y + (this.barHeight - this.fontHeight) / 2, 20);
        }

        graphics.setColor(2196416);
        // A 5-pixel stripe closes the bar's bottom edge.
        graphics.fillRect(this.x, this.y + (this.barHeight - 5), this.screen.getWidth(), 5);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void notifyChange() {
        this.callback.onSelect(this.key, this.selectedIndex + this.scrollOffset);
    }

    protected int gap = 0;
    private boolean scrollableLeft;
    private boolean scrollableRight;
}

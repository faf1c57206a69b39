/*
 * Paints a row of image tabs over a banded gradient and turns left and right keys, fire and taps
 * into selection changes. The constructor fixes the geometry from the canvas width: 360 px or
 * wider gives 75 px height and the ftab images, and narrower canvases keep 40 px and the tab
 * images. Selection changes go to listener.onConfirm. Leaving the bar with the down key or through
 * selectNext clears focus and goes to onChange. Both calls pass name and the index as a string.
 * paint also draws a badge when the app's user session reports an unread count other than "" or
 * "0".
 */
package app.ui2;

import app.lottery.util.ImageLoader;
import app.ui3.AppController;
import app.ui3.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A row of tabCount image tabs along the top. focused means the bar holds key focus and uses the
 * light palette, and it uses the dark palette otherwise.
 */
public class TabBar {
    private AppController app;

    /**
     * Replaced by 75 in the wide layout.
     */
    int height = 40;
    private final GameCanvas canvas;
    private boolean focused;
    private boolean wideLayout = false;
     
    String name, selectedValue;
    private EntryListener listener;
     
    /**
     * tabCount sets the selection wrap-around and the tab image names, from 0 up to tabCount - 1.
     */
    int tabCount = 5, selectedIndex = 0, tabWidth;
    protected int leftOffset = 0;

    public ImageLoader imageCache = new ImageLoader();
    
    public TabBar(AppController controller, GameCanvas screen, EntryListener editorListener) {
        app = controller;
        canvas = screen;
        listener = editorListener;
        
        if (canvas.getWidth() >= 360) {
            // Integer division sets the spacing. Width 360 gives leftOffset 0 and tabWidth 71,
            // which is 355 px for 5 tabs, and width 480 gives 12 and 95. On the narrow path, width
            // 240 gives leftOffset 9 and tabWidth 48, which fills 240 px.
            leftOffset = (canvas.getWidth() - 355) / 10;
            height = 75;
            tabWidth = 71 + leftOffset * 2;
            wideLayout = true;
        } else {
            leftOffset = (canvas.getWidth() - 150) / 10;
            tabWidth = 30 + leftOffset * 2;
        }
    }

    public void paintDayBar(Graphics g, int textHeight) {
        int barHeight = 37;
        // The colour bands below barY add up to exactly 37 px, so they end at textHeight and
        // everything above them is one solid fill.
        int barY = textHeight - barHeight;
        
        g.setColor(0x95bddd);
        g.fillRect(0, 0, canvas.getWidth(), textHeight - barHeight);
        
        g.setColor(0x92badb);
        g.fillRect(0, barY, canvas.getWidth(), 3);
        
        g.setColor(0x8eb8d9);
        g.fillRect(0, barY += 3, canvas.getWidth(), 3);
        g.setColor(0x88b4d7);
        g.fillRect(0, barY += 3, canvas.getWidth(), 3);
        g.setColor(0x87b3d6);
        g.fillRect(0, barY += 2, canvas.getWidth(), 3);
        g.setColor(0x84b1d5);
        g.fillRect(0, barY += 3, canvas.getWidth(), 3);
        g.setColor(0x71a7cd);

        g.fillRect(0, barY += 3, canvas.getWidth(), 1);
        g.setColor(0x6ca3ca);
        g.fillRect(0, barY += 1, canvas.getWidth(), 4);
        g.setColor(0x6ba1c8);
        g.fillRect(0, barY += 4, canvas.getWidth(), 3);
        g.setColor(0x6b9fc6);
        g.fillRect(0, barY += 3, canvas.getWidth(), 3);
        g.setColor(0x6b9ec4);
        g.fillRect(0, barY += 3, canvas.getWidth(), 4);
        g.setColor(0x6a9cc2);
        g.fillRect(0, barY += 4, canvas.getWidth(), 5);
        g.setColor(0x74b2de);
        g.fillRect(0, barY += 5, canvas.getWidth(), 2);
        g.setColor(0x6998be);
        g.fillRect(0, barY += 2, canvas.getWidth(), 1);
    }

    /**
     * Uses the same band geometry as paintDayBar with a darker palette; paint uses it when the bar
     * is not focused.
     */
    public void paintNightBar(Graphics g, int textHeight) {
        int barHeight = 37;
        int barY = textHeight - barHeight;

        g.setColor(0x5ba8e1);
        g.fillRect(0, 0, canvas.getWidth(), textHeight - barHeight);

        g.setColor(0x52a2de);
        g.fillRect(0, barY, canvas.getWidth(), 3);
        
        g.setColor(0x4a9ddb);
        g.fillRect(0, barY += 3, canvas.getWidth(), 3);
        g.setColor(0x459ad8);
        g.fillRect(0, barY += 3, canvas.getWidth(), 3);
        g.setColor(0x4298d7);
        g.fillRect(0, barY += 2, canvas.getWidth(), 3);
        g.setColor(0x3d95d6);
        g.fillRect(0, barY += 3, canvas.getWidth(), 3);
        g.setColor(0x2a89d1);

        g.fillRect(0, barY += 3, canvas.getWidth(), 1);
        g.setColor(0x1a7ec9);
        g.fillRect(0, barY += 1, canvas.getWidth(), 4);
        g.setColor(0x1a7dc5);
        g.fillRect(0, barY += 4, canvas.getWidth(), 3);
        g.setColor(0x1979c0);
        g.fillRect(0, barY += 3, canvas.getWidth(), 3);
        g.setColor(0x1875bb);
        g.fillRect(0, barY += 3, canvas.getWidth(), 4);
        g.setColor(0x1672b5);
        g.fillRect(0, barY += 4, canvas.getWidth(), 5);
        g.setColor(0x259ae9);
        g.fillRect(0, barY += 5, canvas.getWidth(), 2);
        g.setColor(0x156aad);
        g.fillRect(0, barY += 2, canvas.getWidth(), 1);
    }

    public int getHeight() {
        return height;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean handleKey(int key, boolean isSonyDevice) {
        // While the bar is unfocused every key falls through, so other handlers get it.
        if (!focused) {
            return false;
        }

        int act = canvas.getGameAction(key);
        if (act == Canvas.UP || key == Canvas.KEY_NUM2) {
            // up is ignored while the bar has focus
        } else if (act == Canvas.DOWN || key == Canvas.KEY_NUM8) {
            unfocusAndNotify();
            return true;
        } else if (act == Canvas.LEFT || key == Canvas.KEY_NUM4) {
            selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : tabCount - 1;
            notifySelectionChanged();
        } else if (act == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
            selectedIndex = (selectedIndex < tabCount - 1) ? selectedIndex + 1 : 0;
            notifySelectionChanged();
        } else if (act == Canvas.FIRE || key == Canvas.KEY_NUM5) {
            notifySelectionChanged();
        }
        // Only down reports the key as consumed; left, right and fire change or report the
        // selection but still return false.
        return false;
    }

    public void paint(Graphics g) {
        if (focused) {
            paintDayBar(g, height);
        } else {
            paintNightBar(g, height);
        }

        for (int i = 0; i < tabCount; i++) {
            String s;
            if (i == selectedIndex) {
                g.setColor(0x00518b);
                // The selection highlight is drawn before the tab image so the icon shows on top
                // of it.
                g.fillRect(tabWidth * i, 0, tabWidth, height);
            }

            if (wideLayout) {
                s = "/ftab" + i + ".png";
                g.drawImage(imageCache.load(s), tabWidth * i + leftOffset, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                s = "/tab" + i + ".png";
                g.drawImage(imageCache.load(s), tabWidth * i + leftOffset, 0, Graphics.TOP | Graphics.LEFT);
            }

            // From the second tab on, a separator image sits 3 px left of each tab boundary.
            if (i > 0) {
                s = wideLayout ? "/line2.png" : "/line.png";
                g.drawImage(imageCache.load(s), tabWidth * i - 3, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        String unread = app.userSession.getUnreadCount();

        if (! "".equals(unread) && !"0".equals(unread)) {
            // The badge is drawn 26 px in from the right edge, over the tab row.
            g.drawImage(imageCache.load("/news.png"), canvas.getWidth() - 26, 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    public boolean handlePointer(int px, int py) {
        // Taps are handled whether or not the bar is focused. Bounds are strict, so a tap exactly
        // on a tab boundary or right of the last tab selects nothing.
        for (int i = 0; i < tabCount; i++) {
           if (px > tabWidth * i && px < tabWidth * (i + 1) && py < height) {
                selectedIndex = i;
                notifySelectionChanged();
                return true;
            }
        }
        return false;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setSelected(int i) {
        selectedIndex = i;
    }

    /**
     * Moves to the next tab, wrapping from the last back to 0, and reports through onChange, not
     * onConfirm.
     */
    public void selectNext() {
        selectedIndex = (selectedIndex < tabCount - 1) ? selectedIndex + 1 : 0;
        unfocusAndNotify();
    }

    public void notifySelectionChanged() {
        // The index is sent as decimal text, for example "2" for the third tab.
        selectedValue = String.valueOf(selectedIndex);
        listener.onConfirm(name, selectedValue);
    }

    public void unfocusAndNotify() {
        selectedValue = String.valueOf(selectedIndex);

        setFocused(false);
        listener.onChange(name, selectedValue);
    }
}

/*
 * A non-focusable spacer item, built with index -1 and TYPE_SPACER, that paints nothing; only its
 * height matters, taken from the constructor argument or from gap, which is 20. contains answers
 * true for any point.
 */
package app.ui2;

import app.ui3.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class ScrollBar extends BaseItem {

    private final GameCanvas screen;
    
    public int gap = 20;


    public ScrollBar(GameCanvas screen, int height) {
        super(false, -1, TYPE_SPACER);

        this.screen = screen;

        this.height = height;
    }

    public ScrollBar(GameCanvas screen) {
        super(false, -1, TYPE_SPACER);

        this.screen = screen;

        height = gap;
    }

    public void paint(int y, int cursor, Graphics g) {
        
    }

    public int getHeight() {
        return height;
    }
    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }
    
    public boolean contains(int px, int py) {
        return true;
    }
}

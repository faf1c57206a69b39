/*
 * Hosts one BaseScreen at a time on a full-screen canvas, passing key, pointer and paint events to
 * it, and keeps a navigation stack that mixes BaseScreen entries with other Displayables.
 * showScreen and showDisplayable make a target current and can push it. goBack and popTo unwind
 * the stack to an earlier entry and show it again, which pushes it back on top. A Timer-driven
 * TickTask counts ticks and repaints the active screen's region once every getRepaintPeriod ticks,
 * between startTimer and stopTimer. Sizes come from LayoutConfig and are copied into public fields
 * by syncMetrics, and painting is offset and clipped to a bounds rectangle that setBounds can
 * change.
 */
package app.ui3;

import app.lottery.rules.Rect;
import app.lottery.util.Fonts;
import app.ui.LayoutConfig;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas {
    /**
     * Event type codes that dispatchKey uses to pick which BaseScreen key handler runs.
     */
    private static final int PRESSED = 0;
    private static final int RELEASED = 1;
    private static final int REPEATED = 2;
    public int barHeight;
    public int headerHeight;
    public int rowHeight;
    public int padding;

    /**
     * Drawing area in canvas coordinates. It starts as the whole canvas and is changed only by
     * setBounds, and getWidth and getHeight report it instead of the physical canvas size.
     */
    private Rect bounds;
    LayoutConfig metrics = null;
    /**
     * Written only inside the synchronized startTimer and stopTimer, but read without the lock by
     * isRunning, hence volatile.
     */
    private volatile boolean running;
    private MIDlet midlet;
    private BaseScreen currentScreen;
    private BaseScreen nextScreen;
    private int tickInterval; // timer interval
    private int timeoutMs;
    /**
     * Incremented on the timer thread by TickTask and reset to 0 by setTickInterval.
     */
    private int ticks = 0;

    private String leftKeyLabel;
    private String rightKeyLabel;
    /**
     * Holds BaseScreen and Displayable entries; the navigation methods guard it with its own
     * monitor.
     */
    private Stack screenStack;
    private Timer timer;
    private TickTask ticker;
    /**
     * Set by pointerPressed and consumed by pointerReleased.
     */
    private boolean pressed;

    public GameCanvas(MIDlet midlet) {
        barHeight = 10;
        headerHeight = 10;
        rowHeight = 20;
        padding = 10;
        this.midlet = null;
        tickInterval = 100;
        ticks = 0;
        timeoutMs = 200;
        timer = null;
        ticker = null;
        screenStack = new Stack();
        running = false;
        leftKeyLabel = "";
        rightKeyLabel = "";
        this.midlet = midlet;
        metrics = new LayoutConfig();
        // Full-screen mode is set before the size is read, so the initial bounds use the
        // full-screen size, which can differ from the normal size.
        setFullScreenMode(true);
        bounds = new Rect(0, 0, super.getWidth(), super.getHeight());
    }

    /**
     * If the stack top is what is on display, it is popped and the entry below it is shown; a
     * single-entry stack is left as is. Otherwise the top itself is shown again. Example: with
     * stack [A, B] and B showing, B is popped, then popTo(A) pops A and shows it with a push,
     * leaving [A].
     */
    public void goBack() {
        synchronized (screenStack) {
            if (screenStack.empty()) {
                return;
            }
            Object top = screenStack.peek();
            Displayable current = getDisplay().getCurrent();
            if (current == null) {
                return;
            }
            // When the canvas is current, what the user sees is currentScreen, so the stack top is
            // compared with it rather than with the Displayable.
            if (current.equals(GameCanvas.this)) {
                // if current in top, back to last
                if (top.equals(currentScreen)) {
                    if (screenStack.size() > 1) {
                        screenStack.pop();
                        popTo(screenStack.peek());
                    }
                } else {
                    // Here, screenStack.peek() is a Displayable
                    popTo(top);
                }
            } else {
                if (top.equals(current)) {
                    if (screenStack.size() > 1) {
                        screenStack.pop();
                        popTo(screenStack.peek());
                    }
                } else {
                    // here, current is another Displayable
                    // back to screenStack.peek()
                    popTo(top);
                }
            }
        }
    }

    // back to the given entry
    public void popTo(Object target) {
        synchronized (screenStack) {
            // Stack.search returns -1 only when target is absent, so the loop below always stops on
            // target and never empties the stack past it. Entries above target are dropped.
            if (screenStack.search(target) != -1) {
                Object popped = null;
                do {
                    popped = screenStack.pop();
                } while (!popped.equals(target));

                // The target is shown with a push, so it ends up back on top of the entries below
                // it.
                if (popped instanceof BaseScreen) {
                    showScreen((BaseScreen) popped, true);
                } else {
                    showDisplayable((Displayable) popped, true);
                }
            }
        }
    }

    /**
     * Shows the screen stored by setNextScreen without pushing it; if none is stored, only the
     * canvas becomes current.
     */
    public void showNextScreen() {
        showScreen(nextScreen, false);
    }

    /**
     * Draws only the 10-pixel-wide thumb at (x, y) within a track that is visible pixels tall;
     * offset counts scroll steps, not pixels.
     */
    public void drawScrollBar(Graphics g, int total, int x, int y,
            int visible, int step, int offset) {
        int thumbWidth = 10;
        if (total <= visible) {
            return;
        }
        // The thumb height is scaled by the visible share. For example, total 300 and visible 100
        // give thumbHeight = 100 / 300 * 100 = 33.
        int thumbHeight = (int) ((double) visible / total * visible);
        // Both divisions round up. With total 300, visible 100 and step 10: steps = ceil(200 / 10)
        // = 20 and thumbStep = ceil(67 / 20) = 4. step must be non-zero.
        int steps = (total - visible) / step;
        if ((total - visible) % step > 0) {
            steps++;
        }
        // steps is at least 1 here because total exceeds visible, so this division cannot be by
        // zero.
        int thumbStep = (visible - thumbHeight) / steps;
        if ((visible - thumbHeight) % steps > 0) {
            thumbStep++;
        }

        g.setColor(0x2295e5);
        // Because thumbStep is rounded up, offset * thumbStep can pass the track end, so the thumb
        // is clamped to the bottom.
        if (thumbStep * offset < visible - thumbHeight) {
            g.fillRoundRect(x, y + offset * thumbStep, thumbWidth, thumbHeight, 5, 5);
        } else {
            // Continuing the example, offset 17 gives 17 * 4 = 68, which is not below 67, so the
            // thumb is drawn at y + 67.
            g.fillRoundRect(x, y + visible - thumbHeight, thumbWidth, thumbHeight, 5, 5);
        }
    }

    public int getBarHeight() {
        return barHeight;
    }

    public Rect getBounds() {
        return new Rect(bounds);
    }

    public LayoutConfig getMetrics() {
        return metrics;
    }

    public int getTicks() {
        return ticks;
    }

    public Display getDisplay() {
        return Display.getDisplay(midlet);
    }

    /**
     * Digits, '#' and '*' give -1, so they never count as game actions; a code the platform
     * rejects with IllegalArgumentException also gives -1.
     */
    public int getGameAction(int keyCode) {
        // DIAL key
        int ret = -1;
        if (!isDialKey(keyCode)) {
            try {
                ret = super.getGameAction(keyCode);
            } catch (IllegalArgumentException ex) {
            }
        }
        return ret;
    }

    /**
     * Overrides Canvas to report the bounds height; getCanvasHeight gives the physical height.
     */
    public int getHeight() {
        return bounds.height;
    }

    public MIDlet getMidlet() {
        return midlet;
    }

    public String getLeftKeyLabel() {
        return leftKeyLabel;
    }

    public String getRightKeyLabel() {
        return rightKeyLabel;
    }

    public int getCanvasHeight() {
        return super.getHeight();
    }

    public int getCanvasWidth() {
        return super.getWidth();
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getWidth() {
        return bounds.width;
    }

    /**
     * Copies the LayoutConfig values into the public fields. setBounds calls it after
     * setScreenSize; until then the constructor defaults apply.
     */
    public void syncMetrics() {
        barHeight = metrics.lineHeight;
        headerHeight = metrics.headerHeight;
        rowHeight = metrics.rowHeight;
        padding = metrics.gap;
    }

    /**
     * region is relative to bounds, so it is shifted by the bounds origin to canvas coordinates.
     */
    public void repaintRegion(Rect region) {
        this.repaint(bounds.x + region.x, bounds.y + region.y,
                region.width, region.height);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isLeftSoftKey(int keyCode, boolean isSonyDevice) {
        if (isSonyDevice) {
            // On a Sony device, keyCode carries a soft-key identifier, and either sign matches.
            if (Math.abs(keyCode) == 6) {
                return true;
            }
        } else {
            // A code the platform rejects yields -1 here, so it fails the action test below.
            int action = getGameAction(keyCode);
            if ((action == 0 || action == Canvas.FIRE || action == Canvas.GAME_A)
                    && (keyCode == -21 || keyCode == 21 || keyCode == -6)) {
                return true;
            }
            // LEFT_SOFTKEY
        }
        return false;
    }

    public boolean isLeftSoftKeyArea(int x, int y) {
        // The hit area is the left key label plus 10 pixels, limited to the bottom bar of height
        // barHeight.
        if (x < 10 + Fonts.defaultFont.stringWidth(leftKeyLabel)
                && y > getHeight() - barHeight) {
            return true;
        }
        return false;
    }

    public boolean isDialKey(int keyCode) {
        return ((keyCode >= '0') && (keyCode <= '9'))
                || (keyCode == '#' || keyCode == '*');
    }

    public boolean isRightSoftKey(int keyCode, boolean isSonyDevice) {
        if (isSonyDevice) {
            if (Math.abs(keyCode) == 7) {
                return true;
            }
        } else {
            int action = getGameAction(keyCode);
            if ((action == 0 || action == Canvas.FIRE || action == Canvas.GAME_B)
                    && (keyCode == -22 || keyCode == 22 || keyCode == -7)) {
                return true;
            }
            // RIGHT_SOFTKEY
        }
        return false;
    }

    /**
     * Mirrors the left area: x must lie within the label width plus 10 pixels of the right edge of
     * bounds, and y must be in the bottom bar.
     */
    public boolean isRightSoftKeyArea(int x, int y) {
        int stringWidth = Fonts.defaultFont.stringWidth(rightKeyLabel);
        if (x > getWidth() - (stringWidth + 10)
                && y > getHeight() - barHeight) {
            return true;
        }
        return false;
    }

    /**
     * Keys are dropped while no screen is set.
     */
    private void dispatchKey(int keyCode, int type) {
        if (currentScreen == null) {
            return;
        }
        switch (type) {
        case PRESSED:
            currentScreen.onKeyPressed(keyCode);
            break;
        case RELEASED:
            currentScreen.onKeyReleased(keyCode);
            break;
        case REPEATED:
            currentScreen.onKeyRepeated(keyCode);
            break;
        }
    }

    protected void keyPressed(int keyCode) {
        dispatchKey(keyCode, PRESSED);
    }

    protected void keyReleased(int keyCode) {
        dispatchKey(keyCode, RELEASED);
    }

    protected void keyRepeated(int keyCode) {
        dispatchKey(keyCode, REPEATED);
    }

    protected void paint(Graphics g) {
        g.setFont(Fonts.defaultFont);
        // Only a positive origin is translated, so screens draw in bounds-relative coordinates;
        // the clip then keeps drawing inside bounds.
        if (bounds.x > 0 || bounds.y > 0) {
            g.translate(bounds.x, bounds.y);
        }
        g.setClip(0, 0, bounds.width, bounds.height);
        if (currentScreen != null) {
            currentScreen.paint(g);
        }
    }

    /**
     * Pointer coordinates are passed unchanged in canvas coordinates, not shifted by the bounds
     * origin.
     */
    protected void pointerDragged(int x, int y) {
        if (currentScreen != null) {
            currentScreen.onPointerDragged(x, y);
        }
    }

    protected void pointerPressed(int x, int y) {
        pressed = true;
        if (currentScreen != null) {
            currentScreen.onPointerPressed(x, y);
        }
    }

    // A release is a tap only after a press on the canvas, not after one on a form that made the
    // canvas current.
    protected void pointerReleased(int x, int y) {
        boolean tap = pressed;
        pressed = false;
        if (tap && currentScreen != null) {
            currentScreen.onPointerReleased(x, y);
        }
    }

    public void setNextScreen(BaseScreen screen) {
        nextScreen = screen;
    }

    // (x, y) top-left corner
    public void setBounds(int x, int y, int width, int height) {
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
        metrics.setScreenSize(width, height);
        syncMetrics();
        repaint();
    }

    public void showScreen(BaseScreen screen, boolean pushReturnTo) {
        setFullScreenMode(true);
        // The canvas becomes current even when screen is null.
        getDisplay().setCurrent(this);
        if (screen == null) {
            return;
        }
        BaseScreen wasScreen = currentScreen;
        currentScreen = screen;
        if (wasScreen != null) {
            wasScreen.onShow(false);
        }
        // The outgoing screen is given onShow(false) and the incoming one onHide(false).
        currentScreen.onHide(false);
        // Pushing makes this screen the entry that goBack and popTo can return to.
        if (pushReturnTo) {
            synchronized (screenStack) {
                screenStack.push(currentScreen);
            }
        }
    }

    public void showDisplayable(Displayable disp, boolean pushReturnTo) {
        if (disp == null) {
            return;
        }
        getDisplay().setCurrent(disp);
        if (pushReturnTo) {
            synchronized (screenStack) {
                screenStack.push(disp);
            }
        }
        // The calling thread is blocked for 100 ms after the switch; an interruption just ends the
        // wait early.
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
    }

    // tick interval in milliseconds
    public void setTickInterval(int interval) {
        tickInterval = interval;
        ticks = 0;
        synchronized (this) {
            if (running) {
                ticker.cancel();
                ticker = new TickTask(GameCanvas.this);
                timer.schedule(ticker, tickInterval, tickInterval);
            }
        }
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setLeftKeyLabel(String leftKeyLabel) {
        this.leftKeyLabel = leftKeyLabel;
    }

    public void setRightKeyLabel(String rightKeyLabel) {
        this.rightKeyLabel = rightKeyLabel;
    }

    /**
     * The alert returns to the stack top. A BaseScreen top is not a Displayable, so the canvas
     * stands in for it, and an empty stack falls back to whatever is current.
     */
    public void showAlert(Alert alert) {
        Display display = getDisplay();
        Object lastScreen = null;
        try {
            lastScreen = screenStack.peek();
        } catch (EmptyStackException ex) {
        }
        if (lastScreen == null) {
            lastScreen = display.getCurrent();
        } else if (lastScreen instanceof BaseScreen) {
            lastScreen = this;
        }
        // The cast holds because entries other than BaseScreen are pushed only by showDisplayable.
        display.setCurrent(alert, (Displayable) lastScreen);
    }

    /**
     * Each start makes a new Timer, because a cancelled Timer cannot schedule again; a call while
     * running is ignored.
     */
    public synchronized void startTimer() {
        if (running) {
            return;
        }
        timer = new Timer();
        ticker = new TickTask(GameCanvas.this);
        timer.schedule(ticker, tickInterval, tickInterval);
        running = true;
    }

    public synchronized void stopTimer() {
        if (!running) {
            return;
        }
        // Cancelling the Timer ends its thread and any further ticks; ticks keeps its count.
        timer.cancel();
        timer = null;
        ticker = null;
        running = false;
    }

    /**
     * Runs on the Timer thread and reads currentScreen without a lock through an explicit
     * reference to the canvas.
     */
    private static class TickTask extends TimerTask {
        private final GameCanvas outer;

        private TickTask(GameCanvas outer) {
            this.outer = outer;
        }

        public void run() {
            // Example: with a repaint period of 5, ticks 5, 10 and 15 repaint the screen's region
            // and the others do not.
            outer.ticks++;
            if (outer.currentScreen != null) {
                if (outer.currentScreen.isActive()) {
                    // The repaint period must be non-zero or the modulo throws.
                    if (outer.ticks % outer.currentScreen.getRepaintPeriod() == 0) {
                        outer.repaintRegion(outer.currentScreen.getBounds());
                    }
                }
            }
        }
    }
}

package app.ui3;

import app.lottery.rules.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * A base class for all screens that are shown by the GameCanvas.
 * 
 */
public abstract class BaseScreen {

	/** The controller; each screen keeps a link back to it. */
	protected AppController app;
	
	protected String title = "";
	protected String subtitle = "";
	/** The area this screen covers, in its own coordinates. */
	protected Rect bounds;
	private boolean isActive = true;
	private int repaintPeriod = 1;
	
	public BaseScreen(AppController app) {
		this.app = app;
		// The bounds copy the navigator's bounds but are moved to the origin, so screens draw in
		// local coordinates.
		this.bounds = new Rect(app.navigator.getBounds());
		this.bounds.x = 0;
		this.bounds.y = 0;
	}
	
	
	
	

	
	/**
	 * Returns a copy, so callers can change it without moving the screen's own bounds.
	 */
	public Rect getBounds() {
	return new Rect(bounds);
}

/**
 * Event callback made when a screen becomes visible or invisible.
 * Derived screens should override this method to handle the event. 
 * @param show true if screen is going to be shown, false otherwise
 */
public void onShow(boolean show) {}

public void onHide(boolean show) {};

/**
 * Paints the screen.
 * @param g graphics context for the GUI
 */
protected abstract void paint(Graphics g);

/**
 * Callback for key press events.
 * @param code key code
 */
protected void onKeyPressed(int code) {}

/**
 * Callback for key release events.
 * @param code key code
 */
protected void onKeyReleased(int code) {} 

/**
 * Callback for key repeat events.
 * @param code key code
 */
protected void onKeyRepeated(int code) {}

/**
 * Event callback for pointer pressed.
 * Derived screens should override this method to handle the event. 
 * @param x x coordinate of pointer
 * @param y y coordinate of pointer
 */
protected void onPointerPressed(int x, int y) {};

/**
 * Event callback for pointer dragged.
 * Derived screens should override this method to handle the event. 
 * @param x x coordinate of pointer
 * @param y y coordinate of pointer
 */
public void onPointerDragged(int x, int y) {};

/**
 * Event callback for pointer released.
 * Derived screens should override this method to handle the event. 
 * @param x x coordinate of pointer
 * @param y y coordinate of pointer
 */
public void onPointerReleased(int x, int y) {};

/**
 * Returns how many timer ticks pass between repaints of the screen.
 * @return the repaint period in ticks
 */
public int getRepaintPeriod() {
	return repaintPeriod;
}

/**
 * Returns whether the screen is active or not.
 * @return true if the screen is active false otherwise
 */
public boolean isActive() {
	return isActive;
}

/**
 * Makes the screen active or inactive.
 * @param isActive true if active
 */
public void setActive(boolean isActive) {
	this.isActive = isActive;
}

/**
 * Sets how many timer ticks pass between repaints of the screen.
 */
public void setRepaintPeriod(int repaintPeriod) {
	this.repaintPeriod = repaintPeriod;
}
	
}

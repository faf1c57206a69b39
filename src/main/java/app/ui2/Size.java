/*
 * Holds a width and height pair with getters; only this package or subclasses can construct it.
 */
package app.ui2;

public class Size {
    public int width;
    public int height;

    protected Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }
}

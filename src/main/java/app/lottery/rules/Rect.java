/*
 * Holds a mutable integer rectangle given by its top-left corner and size, with tests for whether
 * a point or another rectangle lies inside it.
 */
package app.lottery.rules;

public class Rect {

    public int x=0;
    public int y=0;
    public int width=0;
    public int height=0;

    public Rect(int x, int y, int width, int height){
        this.x=x;
        this.y=y;
        this.width=width;
        this.height=height;
    }
    /**
     * Copies the four fields of r, which must not be null.
     */
    public Rect(Rect r){
        this.x=r.x;
        this.y=r.y;
        this.width=r.width;
        this.height=r.height;
    }

    public Rect(){
    }

    /**
     * The far edges are excluded: Rect(0,0,10,5) contains (9,4) but not (10,4), and a zero width
     * or height contains no point.
     */
    public boolean contains(int x, int y) {
        return (x >= this.x) &&
                (x < this.x + this.width) &&
                (y >= this.y) &&
                (y < this.y + this.height);
    }

    public int getX(){return x;}
    public int getY(){return y;}
    public int getHeight(){return height;}
    public int getWidth(){return width;}

    /**
     * Unlike contains, this compares edges inclusively, so a rectangle contains itself and
     * Rect(0,0,10,5) contains Rect(5,0,5,5).
     */
    public boolean containsRect(Rect r) {
        return (r.x >= this.x) && ((r.x + r.width) <= (this.x + this.width)) &&
                (r.y >= this.y) && ((r.y + r.height) <= (this.y + this.height));
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}

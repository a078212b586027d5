/*
 * Plain serializable box of four ints for an area: x and y, width and height. The tests read one
 * back from NodeInfo's getScreen, where a test device reports 320 by 240.
 */
package com.ti.eps.navnet;

import java.io.Serializable;

/**
 * Screen area of a node, as NodeInfo and getNodeScreen carry it.
 */
public class Rectangle implements Serializable {
	/**
	 * Package-private, so code in this package may set them without the setters.
	 */
	int x;
	int y;
	int width;
	int height;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

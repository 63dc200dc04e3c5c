// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.bean;

/** A place on the label, in dots from its top left corner. */
public class Position {
    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

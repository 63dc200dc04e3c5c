// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.enumerate;

/** Clockwise; the ordinal times 90 is the angle. */
public enum PrintRotation {
    Rotate0, Rotate90, Rotate180, Rotate270
}

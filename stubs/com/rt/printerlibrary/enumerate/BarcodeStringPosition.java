// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.enumerate;

/** Where the human-readable text goes; the ordinal is the ESC/POS code. */
public enum BarcodeStringPosition {
    NONE, ABOVE_BARCODE, BELOW_BARCODE, ABOVE_BELOW_BARCODE
}

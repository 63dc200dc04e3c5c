// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.enumerate;

public enum BmpPrintMode {
    MODE_SINGLE_COLOR, MODE_MULTI_COLOR
}

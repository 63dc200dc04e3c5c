// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.enumerate;

/** ESC/POS fonts; the ordinal is the n of ESC M n. */
public enum ESCFontTypeEnum {
    FONT_A_12x24, FONT_B_9x24, FONT_C_9x17, FONT_D_8x16
}

// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.enumerate;

/** QR error correction; the ordinal is the ESC/POS level. */
public enum QrcodeEccLevel {
    L, M, Q, H
}

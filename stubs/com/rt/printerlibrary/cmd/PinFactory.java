// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

/** Makes the command builder of ESC/P, for dot-matrix printers. */
public class PinFactory {
    public Cmd create() {
        return new PinCmd();
    }
}

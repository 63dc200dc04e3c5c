// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

/** Makes the command builder of ZPL, for label printers. */
public class ZplFactory {
    public Cmd create() {
        return new ZplCmd();
    }
}

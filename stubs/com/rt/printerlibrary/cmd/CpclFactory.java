// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

/** Makes the command builder of CPCL, for label printers. */
public class CpclFactory {
    public Cmd create() {
        return new CpclCmd();
    }
}

// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

/** Makes the command builder of TSPL, for label printers. */
public class TscFactory {
    public Cmd create() {
        return new TscCmd();
    }
}

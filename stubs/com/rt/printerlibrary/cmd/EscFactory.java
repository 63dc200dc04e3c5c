// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

/** Makes the command builder of ESC/POS, for receipt printers. */
public class EscFactory {
    public Cmd create() {
        return new EscCmd();
    }
}

// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.exception;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}

// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.enumerate;

import java.util.regex.Pattern;

/** The symbologies, each with the content that it can carry. */
public enum BarcodeType {
    UPC_A("\\d{11,12}"),
    UPC_E("\\d{6,8}|\\d{11,12}"),
    EAN13("\\d{12,13}"),
    EAN14("\\d{13,14}"),
    EAN8("\\d{7,8}"),
    CODE39("[0-9A-Z $%*+\\-./]+"),
    ITF("(\\d\\d)+"),
    CODABAR("[A-Da-d][0-9$+\\-./:]+[A-Da-d]|[0-9$+\\-./:]+"),
    CODE93("[\\x00-\\x7f]+"),
    CODE128("[\\x00-\\x7f]+"),
    GS1("[\\x00-\\x7f]+"),
    QR_CODE("(?s).{1,2953}");

    private final Pattern content;

    BarcodeType(String content) {
        this.content = Pattern.compile(content);
    }

    public boolean canCarry(String text) {
        return text != null && content.matcher(text).matches();
    }
}

// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.SettingEnum;

/** How text prints; each language uses the settings that it has. */
public class TextSetting {
    private int align = 0;
    private int fontStyle = 0;
    private int pinPrintMode = 0;
    private ESCFontTypeEnum escFontType = ESCFontTypeEnum.FONT_A_12x24;
    private SettingEnum bold = SettingEnum.Disable;
    private SettingEnum italic = SettingEnum.Disable;
    private SettingEnum underline = SettingEnum.Disable;
    private SettingEnum doublePrinting = SettingEnum.Disable;
    private SettingEnum doubleWidth = SettingEnum.Disable;
    private SettingEnum doubleHeight = SettingEnum.Disable;
    private SettingEnum isAntiWhite = SettingEnum.Disable;
    private SettingEnum isEscSmallCharactor = SettingEnum.Disable;
    private PrintRotation printRotation = PrintRotation.Rotate0;
    private Position txtPrintPosition = new Position(0, 0);

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getPinPrintMode() {
        return pinPrintMode;
    }

    public void setPinPrintMode(int pinPrintMode) {
        this.pinPrintMode = pinPrintMode;
    }

    public ESCFontTypeEnum getEscFontType() {
        return escFontType;
    }

    public void setEscFontType(ESCFontTypeEnum escFontType) {
        this.escFontType = escFontType;
    }

    public SettingEnum getBold() {
        return bold;
    }

    public void setBold(SettingEnum bold) {
        this.bold = bold;
    }

    public SettingEnum getItalic() {
        return italic;
    }

    public void setItalic(SettingEnum italic) {
        this.italic = italic;
    }

    public SettingEnum getUnderline() {
        return underline;
    }

    public void setUnderline(SettingEnum underline) {
        this.underline = underline;
    }

    public SettingEnum getDoublePrinting() {
        return doublePrinting;
    }

    public void setDoublePrinting(SettingEnum doublePrinting) {
        this.doublePrinting = doublePrinting;
    }

    public SettingEnum getDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(SettingEnum doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public SettingEnum getDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(SettingEnum doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public SettingEnum getIsAntiWhite() {
        return isAntiWhite;
    }

    public void setIsAntiWhite(SettingEnum isAntiWhite) {
        this.isAntiWhite = isAntiWhite;
    }

    public SettingEnum getIsEscSmallCharactor() {
        return isEscSmallCharactor;
    }

    public void setIsEscSmallCharactor(SettingEnum isEscSmallCharactor) {
        this.isEscSmallCharactor = isEscSmallCharactor;
    }

    public PrintRotation getPrintRotation() {
        return printRotation;
    }

    public void setPrintRotation(PrintRotation printRotation) {
        this.printRotation = printRotation;
    }

    public Position getTxtPrintPosition() {
        return txtPrintPosition;
    }
}

// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.UnsupportedEncodingException;

/** ESC/P2, the language of 24-pin dot-matrix printers. */
public class PinCmd extends Cmd {
    @Override
    public byte[] getHeaderCmd() {
        return new Bytes().add(ESC, '@').get();
    }

    /** Form feed: ejects the page. */
    @Override
    public byte[] getEndCmd() {
        return new Bytes().add(0x0C).get();
    }

    @Override
    public byte[] getSelfTestCmd() {
        // ESC/P has no self-test command: the printer's panel starts it
        return new byte[0];
    }

    @Override
    public byte[] getBeepCmd() {
        return new Bytes().add(0x07).get();
    }

    @Override
    public byte[] getAllCutCmd() {
        // dot-matrix printers have no cutter
        return new byte[0];
    }

    @Override
    public byte[] getHalfCutCmd() {
        // dot-matrix printers have no cutter
        return new byte[0];
    }

    /**
     * ESC x print quality (pinPrintMode: 0 draft, 1 letter quality), ESC k typeface (fontStyle),
     * ESC a justification, ESC E/F bold, ESC 4/5 italic, ESC - underline, ESC G/H double strike,
     * ESC W double width and ESC w double height.
     */
    @Override
    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        return new Bytes()
                .add(ESC, 'x', setting.getPinPrintMode())
                .add(ESC, 'k', setting.getFontStyle())
                .add(ESC, 'a', setting.getAlign())
                .add(ESC, setting.getBold() == SettingEnum.Enable ? 'E' : 'F')
                .add(ESC, setting.getItalic() == SettingEnum.Enable ? '4' : '5')
                .add(ESC, '-', on(setting.getUnderline()))
                .add(ESC, setting.getDoublePrinting() == SettingEnum.Enable ? 'G' : 'H')
                .add(ESC, 'W', on(setting.getDoubleWidth()))
                .add(ESC, 'w', on(setting.getDoubleHeight()))
                .add(encode(text))
                .get();
    }

    /**
     * ESC * 39: 24-dot bands at 180 dpi, each column three bytes with the top dot in the top bit,
     * the bands 24/180 inch apart (ESC 3 24); ESC 2 restores the line spacing.
     */
    @Override
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        boolean[][] dots = toDots(setting, bitmap);
        int width = dots[0].length;
        Bytes bytes = new Bytes().add(ESC, '3', 24);
        for (int top = 0; top < dots.length; top += 24) {
            bytes.add(ESC, '*', 39, width & 0xFF, width >> 8);
            for (int x = 0; x < width; x++) {
                for (int group = 0; group < 3; group++) {
                    int column = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + group * 8 + bit;
                        if (y < dots.length && dots[y][x]) {
                            column |= 0x80 >> bit;
                        }
                    }
                    bytes.add(column);
                }
            }
            bytes.add('\r', '\n');
        }
        return bytes.add(ESC, '2').get();
    }

    /**
     * ESC ( B: k type, m module width, s space adjustment, v1 v2 bar length, c flags (bit 1:
     * no human-readable text). ESC/P2 has no CODABAR, CODE93, GS1-128 or QR code.
     */
    @Override
    public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content) throws SdkException {
        int kind = symbology(type);
        if (kind < 0) {
            throw new SdkException("ESC/P can't print " + type);
        }
        byte[] data = barcodeData(type, content);
        if (type == BarcodeType.CODE128) {
            data = new Bytes().add('B').add(data).get();
        }
        int x = setting.getPosition().x;
        int height = setting.getHeightInDot();
        int length = data.length + 6;
        int flags = setting.getBarcodeStringPosition() == BarcodeStringPosition.NONE ? 2 : 0;
        return new Bytes().add(ESC, '$', x & 0xFF, x >> 8)
                .add(ESC, '(', 'B', length & 0xFF, length >> 8, kind, setting.getBarcodeWidth(), 0,
                        height & 0xFF, height >> 8, flags)
                .add(data).get();
    }

    /** ESC/P2's k for each type; EAN14 prints as ITF-14; -1 for what it can't print. */
    private static int symbology(BarcodeType type) {
        switch (type) {
            case EAN13:
                return 0;
            case EAN8:
                return 1;
            case ITF:
            case EAN14:
                return 2;
            case UPC_A:
                return 3;
            case UPC_E:
                return 4;
            case CODE39:
                return 5;
            case CODE128:
                return 6;
            default:
                return -1;
        }
    }
}

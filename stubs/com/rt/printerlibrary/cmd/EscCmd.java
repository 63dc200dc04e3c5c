// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.UnsupportedEncodingException;

/** ESC/POS, the language of receipt printers. */
public class EscCmd extends Cmd {
    @Override
    public byte[] getHeaderCmd() {
        return new Bytes().add(ESC, '@').get();
    }

    @Override
    public byte[] getEndCmd() {
        // ESC/POS has no end-of-job command: a receipt ends with its last line
        return new byte[0];
    }

    @Override
    public byte[] getSelfTestCmd() {
        return new Bytes().add(GS, '(', 'A', 2, 0, 0, 2).get();
    }

    @Override
    public byte[] getBeepCmd() {
        // ESC B n t: n beeps of t x 50 ms
        return new Bytes().add(ESC, 'B', 3, 2).get();
    }

    @Override
    public byte[] getAllCutCmd() {
        return new Bytes().add(GS, 'V', 0).get();
    }

    @Override
    public byte[] getHalfCutCmd() {
        return new Bytes().add(GS, 'V', 1).get();
    }

    @Override
    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        int rotation = setting.getPrintRotation().ordinal();
        int size = (on(setting.getDoubleWidth()) << 4) | on(setting.getDoubleHeight());
        int font = on(setting.getIsEscSmallCharactor()) == 1 ? 1 : setting.getEscFontType().ordinal();
        return new Bytes()
                .add(ESC, 'a', setting.getAlign())
                .add(ESC, 'M', font)
                .add(ESC, 'E', on(setting.getBold()))
                .add(ESC, '-', on(setting.getUnderline()))
                .add(ESC, 'G', on(setting.getDoublePrinting()))
                .add(GS, '!', size)
                .add(GS, 'B', on(setting.getIsAntiWhite()))
                .add(ESC, 'V', rotation % 2)
                .add(ESC, '{', rotation / 2)
                .add(encode(text))
                .get();
    }

    /** GS v 0: the picture as one raster image. */
    @Override
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        boolean[][] dots = toDots(setting, bitmap);
        int rowBytes = (dots[0].length + 7) / 8;
        Bytes bytes = new Bytes().add(GS, 'v', '0', 0, rowBytes & 0xFF, rowBytes >> 8, dots.length & 0xFF, dots.length >> 8);
        for (boolean[] row : dots) {
            bytes.add(pack(row));
        }
        return bytes.get();
    }

    @Override
    public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content) throws SdkException {
        byte[] data = barcodeData(type, content);
        int x = setting.getPosition().x;
        Bytes bytes = new Bytes().add(ESC, '$', x & 0xFF, x >> 8);
        if (type == BarcodeType.QR_CODE) {
            int length = data.length + 3;
            return bytes.add(GS, '(', 'k', 4, 0, 49, 65, 50, 0)
                    .add(GS, '(', 'k', 3, 0, 49, 67, setting.getQrcodeDotSize())
                    .add(GS, '(', 'k', 3, 0, 49, 69, 48 + setting.getQrcodeEccLevel().ordinal())
                    .add(GS, '(', 'k', length & 0xFF, length >> 8, 49, 80, 48).add(data)
                    .add(GS, '(', 'k', 3, 0, 49, 81, 48)
                    .get();
        }
        if (type == BarcodeType.CODE128) {
            data = new Bytes().add("{B").add(data).get();
        }
        return bytes.add(GS, 'w', setting.getBarcodeWidth())
                .add(GS, 'h', setting.getHeightInDot())
                .add(GS, 'H', setting.getBarcodeStringPosition().ordinal())
                .add(GS, 'k', symbology(type), data.length).add(data)
                .get();
    }

    /** The m of GS k m n for each type; EAN14 prints as ITF-14. */
    private static int symbology(BarcodeType type) {
        switch (type) {
            case UPC_A:
                return 65;
            case UPC_E:
                return 66;
            case EAN13:
                return 67;
            case EAN8:
                return 68;
            case CODE39:
                return 69;
            case CODABAR:
                return 71;
            case CODE93:
                return 72;
            case CODE128:
                return 73;
            case GS1:
                return 74;
            default:
                return 70;
        }
    }
}

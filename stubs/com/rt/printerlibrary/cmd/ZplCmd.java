// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.UnsupportedEncodingException;

/** ZPL, the language of label printers: a label from ^XA to ^XZ, each field placed with ^FO. */
public class ZplCmd extends Cmd {
    /** ZPL's field orientations: normal, rotated 90, inverted 180 and read from the bottom 270. */
    private static final char[] ORIENTATION = {'N', 'R', 'I', 'B'};
    private static final int FONT_DOTS = 24;

    @Override
    public byte[] getHeaderCmd() {
        return new Bytes().add("^XA").get();
    }

    @Override
    public byte[] getEndCmd() {
        return new Bytes().add("^XZ").get();
    }

    /** ~WC prints the configuration label. */
    @Override
    public byte[] getSelfTestCmd() {
        return new Bytes().add("~WC").get();
    }

    @Override
    public byte[] getBeepCmd() {
        // ZPL has no beeper command
        return new byte[0];
    }

    @Override
    public byte[] getAllCutCmd() {
        // ZPL has no cut command: the printer's print mode (^MM) decides where it cuts
        return new byte[0];
    }

    @Override
    public byte[] getHalfCutCmd() {
        // ZPL has no cut command: the printer's print mode (^MM) decides where it cuts
        return new byte[0];
    }

    /** ^FO place, ^A0 scalable font with its orientation, height and width, ^FR reverse, ^FD text. */
    @Override
    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        Position position = setting.getTxtPrintPosition();
        return new Bytes().add("^FO" + position.x + "," + position.y
                        + "^A0" + ORIENTATION[setting.getPrintRotation().ordinal()] + ","
                        + FONT_DOTS * (on(setting.getDoubleHeight()) + 1) + "," + FONT_DOTS * (on(setting.getDoubleWidth()) + 1)
                        + (on(setting.getIsAntiWhite()) == 1 ? "^FR" : "") + "^FD")
                .add(encode(text)).add("^FS").get();
    }

    /** ^GFA: the rows of dots as hexadecimal text. */
    @Override
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        boolean[][] dots = toDots(setting, bitmap);
        Position position = setting.getPrintPosition();
        int rowBytes = (dots[0].length + 7) / 8;
        int total = rowBytes * dots.length;
        StringBuilder hex = new StringBuilder();
        for (boolean[] row : dots) {
            for (byte b : pack(row)) {
                hex.append(String.format("%02X", b & 0xFF));
            }
        }
        return new Bytes().add("^FO" + position.x + "," + position.y + "^GFA," + total + "," + total + ","
                + rowBytes + "," + hex + "^FS").get();
    }

    /** ^BY module width, then the type's own command: orientation, height, text below, text above. */
    @Override
    public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content) throws SdkException {
        byte[] data = barcodeData(type, content);
        Position position = setting.getPosition();
        Bytes bytes = new Bytes().add("^FO" + position.x + "," + position.y);
        if (type == BarcodeType.QR_CODE) {
            return bytes.add("^BQN,2," + setting.getQrcodeDotSize() + "^FD" + setting.getQrcodeEccLevel() + "A,")
                    .add(data).add("^FS").get();
        }
        BarcodeStringPosition text = setting.getBarcodeStringPosition();
        String letter = symbology(type);
        // ^B3 and ^BK take a check digit flag before the height
        String checkDigit = letter.equals("3") || letter.equals("K") ? "N," : "";
        return bytes.add("^BY" + setting.getBarcodeWidth()
                        + "^B" + letter + ORIENTATION[setting.getPrintRotation().ordinal()] + "," + checkDigit
                        + setting.getHeightInDot() + ","
                        + (text == BarcodeStringPosition.NONE ? "N" : "Y") + ","
                        + (text == BarcodeStringPosition.ABOVE_BARCODE || text == BarcodeStringPosition.ABOVE_BELOW_BARCODE ? "Y" : "N")
                        + (type == BarcodeType.GS1 ? ",N,D" : "")
                        + "^FD")
                .add(data).add("^FS").get();
    }

    /** The letter of each type's ^B command; EAN14 prints as ITF-14. */
    private static String symbology(BarcodeType type) {
        switch (type) {
            case UPC_A:
                return "U";
            case UPC_E:
                return "9";
            case EAN13:
                return "E";
            case EAN8:
                return "8";
            case CODE39:
                return "3";
            case CODABAR:
                return "K";
            case CODE93:
                return "A";
            case CODE128:
            case GS1:
                return "C";
            default:
                return "2";
        }
    }
}

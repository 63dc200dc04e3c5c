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

/** TSPL, the language of label printers: one command a line, the label printed by PRINT. */
public class TscCmd extends Cmd {
    @Override
    public byte[] getHeaderCmd() {
        return new Bytes().add("CLS\r\n").get();
    }

    @Override
    public byte[] getEndCmd() {
        return new Bytes().add("PRINT 1,1\r\n").get();
    }

    @Override
    public byte[] getSelfTestCmd() {
        return new Bytes().add("SELFTEST\r\n").get();
    }

    @Override
    public byte[] getBeepCmd() {
        return new Bytes().add("SOUND 5,200\r\n").get();
    }

    @Override
    public byte[] getAllCutCmd() {
        return new Bytes().add("CUT\r\n").get();
    }

    @Override
    public byte[] getHalfCutCmd() {
        // TSPL has no partial cut
        return new byte[0];
    }

    /** TEXT x,y,"font",rotation,x-multiplication,y-multiplication,alignment,"content" */
    @Override
    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        Position position = setting.getTxtPrintPosition();
        return new Bytes().add("TEXT " + position.x + "," + position.y + ",\"3\","
                        + setting.getPrintRotation().ordinal() * 90 + ","
                        + (on(setting.getDoubleWidth()) + 1) + "," + (on(setting.getDoubleHeight()) + 1) + ","
                        + (setting.getAlign() + 1) + ",\"")
                .add(encode(text)).add("\"\r\n").get();
    }

    /** BITMAP x,y,width in bytes,height,mode,data; in TSPL's data a 0 bit is a black dot. */
    @Override
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        boolean[][] dots = toDots(setting, bitmap);
        Position position = setting.getPrintPosition();
        Bytes bytes = new Bytes().add("BITMAP " + position.x + "," + position.y + ","
                + (dots[0].length + 7) / 8 + "," + dots.length + ",0,");
        for (boolean[] row : dots) {
            byte[] packed = pack(row);
            for (int i = 0; i < packed.length; i++) {
                packed[i] = (byte) ~packed[i];
            }
            bytes.add(packed);
        }
        return bytes.add("\r\n").get();
    }

    @Override
    public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content) throws SdkException {
        byte[] data = barcodeData(type, content);
        Position position = setting.getPosition();
        int rotation = setting.getPrintRotation().ordinal() * 90;
        if (type == BarcodeType.QR_CODE) {
            return new Bytes().add("QRCODE " + position.x + "," + position.y + "," + setting.getQrcodeEccLevel()
                            + "," + setting.getQrcodeDotSize() + ",A," + rotation + ",\"")
                    .add(data).add("\"\r\n").get();
        }
        // TSPL prints the human-readable text below the bars only: 0 none, 2 centred
        int readable = setting.getBarcodeStringPosition() == BarcodeStringPosition.NONE ? 0 : 2;
        int narrow = setting.getBarcodeWidth();
        boolean twoWidths = type == BarcodeType.CODE39 || type == BarcodeType.ITF || type == BarcodeType.CODABAR;
        return new Bytes().add("BARCODE " + position.x + "," + position.y + ",\"" + symbology(type) + "\","
                        + setting.getHeightInDot() + "," + readable + "," + rotation + ","
                        + narrow + "," + (twoWidths ? 2 * narrow : narrow) + ",\"")
                .add(data).add("\"\r\n").get();
    }

    private static String symbology(BarcodeType type) {
        switch (type) {
            case UPC_A:
                return "UPCA";
            case UPC_E:
                return "UPCE";
            case CODE39:
                return "39";
            case ITF:
                return "25";
            case CODABAR:
                return "CODA";
            case CODE93:
                return "93";
            case CODE128:
                return "128";
            case GS1:
                return "EAN128";
            default:
                return type.name();
        }
    }
}

// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.UnsupportedEncodingException;

/** CPCL, the language of mobile label printers: a label from "! ..." to PRINT. */
public class CpclCmd extends Cmd {
    /** The label's height in dots, which the CPCL header needs and no caller sets. */
    private static final int LABEL_HEIGHT = 400;

    private static final String[] ALIGN = {"LEFT", "CENTER", "RIGHT"};
    private static final String[] TEXT = {"TEXT", "TEXT90", "TEXT180", "TEXT270"};

    @Override
    public byte[] getHeaderCmd() {
        return new Bytes().add("! 0 200 200 " + LABEL_HEIGHT + " 1\r\n").get();
    }

    @Override
    public byte[] getEndCmd() {
        return new Bytes().add("FORM\r\nPRINT\r\n").get();
    }

    @Override
    public byte[] getSelfTestCmd() {
        // CPCL has no self-test command: the printer's keys start it
        return new byte[0];
    }

    @Override
    public byte[] getBeepCmd() {
        // BEEP n: n eighths of a second
        return new Bytes().add("BEEP 2\r\n").get();
    }

    @Override
    public byte[] getAllCutCmd() {
        // CPCL has no cutter command
        return new byte[0];
    }

    @Override
    public byte[] getHalfCutCmd() {
        // CPCL has no cutter command
        return new byte[0];
    }

    @Override
    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        Position position = setting.getTxtPrintPosition();
        return new Bytes().add(ALIGN[setting.getAlign()] + "\r\n"
                        + "SETMAG " + (on(setting.getDoubleWidth()) + 1) + " " + (on(setting.getDoubleHeight()) + 1) + "\r\n"
                        + "SETBOLD " + on(setting.getBold()) * 2 + "\r\n"
                        + "UNDERLINE " + (on(setting.getUnderline()) == 1 ? "ON" : "OFF") + "\r\n"
                        + TEXT[setting.getPrintRotation().ordinal()] + " 4 0 " + position.x + " " + position.y + " ")
                .add(encode(text)).add("\r\n").get();
    }

    /** CG width in bytes, height, x, y, then the rows of dots as binary. */
    @Override
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        boolean[][] dots = toDots(setting, bitmap);
        Position position = setting.getPrintPosition();
        Bytes bytes = new Bytes().add("CG " + (dots[0].length + 7) / 8 + " " + dots.length + " "
                + position.x + " " + position.y + " ");
        for (boolean[] row : dots) {
            bytes.add(pack(row));
        }
        return bytes.add("\r\n").get();
    }

    /** CPCL prints barcodes across (BARCODE) or up the label (VBARCODE) only. */
    @Override
    public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content) throws SdkException {
        byte[] data = barcodeData(type, content);
        Position position = setting.getPosition();
        PrintRotation rotation = setting.getPrintRotation();
        String command = rotation == PrintRotation.Rotate90 || rotation == PrintRotation.Rotate270 ? "VBARCODE" : "BARCODE";
        if (type == BarcodeType.QR_CODE) {
            return new Bytes().add(command + " QR " + position.x + " " + position.y + " M 2 U " + setting.getQrcodeDotSize()
                            + "\r\n" + setting.getQrcodeEccLevel() + "A,")
                    .add(data).add("\r\nENDQR\r\n").get();
        }
        String readable = setting.getBarcodeStringPosition() == BarcodeStringPosition.NONE ? "OFF" : "7 0 5";
        return new Bytes().add("BARCODE-TEXT " + readable + "\r\n"
                        + command + " " + symbology(type) + " " + setting.getBarcodeWidth() + " 1 "
                        + setting.getHeightInDot() + " " + position.x + " " + position.y + " ")
                .add(data).add("\r\n").get();
    }

    /** CPCL's name of each type; EAN14 prints as ITF-14. */
    private static String symbology(BarcodeType type) {
        switch (type) {
            case UPC_A:
                return "UPCA";
            case UPC_E:
                return "UPCE";
            case CODE39:
                return "39";
            case ITF:
            case EAN14:
                return "I2OF5";
            case CODE93:
                return "93";
            case CODE128:
                return "128";
            case GS1:
                return "UCCEAN128";
            default:
                return type.name();
        }
    }
}

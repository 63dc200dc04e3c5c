// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.BmpPrintMode;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Builds the command bytes of one printer language. Text is encoded in the charset named with
 * setChartsetName; append, getAppendCmds and clear keep a buffer of raw bytes.
 */
public abstract class Cmd {
    protected static final int ESC = 0x1B;
    protected static final int GS = 0x1D;

    private String chartsetName = "GBK";
    private final ByteArrayOutputStream appendCmds = new ByteArrayOutputStream();

    public abstract byte[] getHeaderCmd();

    public abstract byte[] getEndCmd();

    public abstract byte[] getSelfTestCmd();

    public abstract byte[] getBeepCmd();

    public abstract byte[] getAllCutCmd();

    public abstract byte[] getHalfCutCmd();

    public abstract byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException;

    public abstract byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException;

    public abstract byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content) throws SdkException;

    public byte[] getLFCmd() {
        return new byte[]{'\n'};
    }

    public byte[] getCRCmd() {
        return new byte[]{'\r'};
    }

    public byte[] getLFCRCmd() {
        return new byte[]{'\n', '\r'};
    }

    public void setChartsetName(String chartsetName) {
        this.chartsetName = chartsetName;
    }

    public String getChartsetName() {
        return chartsetName;
    }

    public void append(byte[] bytes) {
        appendCmds.write(bytes, 0, bytes.length);
    }

    public byte[] getAppendCmds() {
        return appendCmds.toByteArray();
    }

    public void clear() {
        appendCmds.reset();
    }

    protected byte[] encode(String text) throws UnsupportedEncodingException {
        return text.getBytes(chartsetName);
    }

    /** The barcode's content in the charset set, once the symbology is known to carry it. */
    protected byte[] barcodeData(BarcodeType type, String content) throws SdkException {
        if (!type.canCarry(content)) {
            throw new SdkException(type + " can't carry \"" + content + "\"");
        }
        try {
            return encode(content);
        } catch (UnsupportedEncodingException e) {
            throw new SdkException("unknown charset " + chartsetName);
        }
    }

    protected static int on(SettingEnum setting) {
        return setting == SettingEnum.Enable ? 1 : 0;
    }

    /**
     * The picture as rows of dots, true for black, narrowed to the width limit when wider: single
     * colour by a threshold, multi colour dithered (Floyd-Steinberg). Transparent parts are white.
     */
    protected static boolean[][] toDots(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        if (bitmap == null) {
            throw new SdkException("no picture");
        }
        int width = Math.min(bitmap.getWidth(), setting.getBimtapLimitWidth());
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        float[][] grey = new float[height + 1][width + 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x * bitmap.getWidth() / width, y * bitmap.getHeight() / height);
                float luminance = 0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel);
                grey[y][x + 1] = 255 - Color.alpha(pixel) * (255 - luminance) / 255;
            }
        }
        boolean dither = setting.getBmpPrintMode() == BmpPrintMode.MODE_MULTI_COLOR;
        boolean[][] dots = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float old = grey[y][x + 1];
                dots[y][x] = old < 128;
                if (dither) {
                    float error = old - (dots[y][x] ? 0 : 255);
                    grey[y][x + 2] += error * 7 / 16;
                    grey[y + 1][x] += error * 3 / 16;
                    grey[y + 1][x + 1] += error * 5 / 16;
                    grey[y + 1][x + 2] += error / 16;
                }
            }
        }
        return dots;
    }

    /** A row of dots packed 8 to a byte, the leftmost dot in the top bit. */
    protected static byte[] pack(boolean[] row) {
        byte[] packed = new byte[(row.length + 7) / 8];
        for (int x = 0; x < row.length; x++) {
            if (row[x]) {
                packed[x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return packed;
    }

    /** Collects command bytes: numbers as single bytes, strings as ASCII. */
    protected static final class Bytes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bytes add(int... values) {
            for (int value : values) {
                out.write(value);
            }
            return this;
        }

        Bytes add(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        Bytes add(String ascii) {
            return add(ascii.getBytes(StandardCharsets.US_ASCII));
        }

        byte[] get() {
            return out.toByteArray();
        }
    }
}

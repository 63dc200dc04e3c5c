package com.ixranex.rongta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class CmdTest {
    private static final int ESC = 1, TSC = 2, CPCL = 3, ZPL = 4, PIN = 5;
    private static final int B = 0xFF000000, W = 0xFFFFFFFF, CLEAR = 0x00000000;

    private final AirHost air = new AirHost();

    /** A command's bytes, one char each. */
    private static String bytes(FREObject base64) {
        return new String(Base64.getDecoder().decode(base64.getAsString()), StandardCharsets.ISO_8859_1);
    }

    private int create(int language) {
        return air.call("createCmd", language).getAsInt();
    }

    private String text(int cmd, String settings, String text) {
        return bytes(air.call("cmd_getTextCmd", cmd, settings, text));
    }

    private FREObject barcode(int cmd, int type, String settings, String content) {
        return air.call("cmd_getBarcodeCmd", cmd, type, settings, content);
    }

    private String picture(int cmd, String settings, int width, int... pixels) {
        return bytes(air.call("cmd_getBitmapCmd", cmd, settings, new FREBitmapData(width, pixels.length / width, pixels)));
    }

    @Test
    public void escTextFollowsItsSettingsAndCharset() {
        int esc = create(ESC);
        assertEquals(0, esc);
        assertEquals("GBK", air.call("cmd_getChartsetName", esc).getAsString());
        assertEquals("\u001ba\0\u001bM\0\u001bE\0\u001b-\0\u001bG\0\u001d!\0\u001dB\0\u001bV\0\u001b{\0\u00d6\u00d0",
                text(esc, "{}", "中"));

        air.call("cmd_setChartsetName", esc, "UTF-8");
        assertEquals("UTF-8", air.call("cmd_getChartsetName", esc).getAsString());
        assertEquals("\u001ba\1\u001bM\2\u001bE\1\u001b-\1\u001bG\1\u001d!\u0011\u001dB\1\u001bV\1\u001b{\1\u00c3\u00a9",
                text(esc, "{\"align\":1,\"escFontType\":2,\"bold\":true,\"underline\":true,\"doublePrinting\":true,"
                        + "\"doubleWidth\":true,\"doubleHeight\":true,\"isAntiWhite\":true,\"rotation\":3}", "é"));
        // small characters are font B whatever the font type
        assertTrue(text(esc, "{\"escFontType\":0,\"isEscSmallCharactor\":true}", "A").startsWith("\u001ba\0\u001bM\1"));
        // a value of the wrong type keeps the settings read before it and the defaults after it
        assertTrue(text(esc, "{\"align\":2,\"bold\":\"maybe\",\"underline\":true}", "A")
                .startsWith("\u001ba\2\u001bM\0\u001bE\0\u001b-\0"));
        // a charset the builder can't encode with gives null, as a barcode or picture it can't make does
        air.call("cmd_setChartsetName", esc, "NO-SUCH-CHARSET");
        assertNull(air.call("cmd_getTextCmd", esc, "{}", "A").getAsString());
    }

    @Test
    public void labelAndPinTextFollowTheirSettings() {
        assertEquals("TEXT 0,0,\"3\",90,2,1,3,\"Hi\"\r\n",
                text(create(TSC), "{\"rotation\":1,\"doubleWidth\":true,\"align\":2,\"bold\":true}", "Hi"));
        assertEquals("CENTER\r\nSETMAG 1 2\r\nSETBOLD 2\r\nUNDERLINE ON\r\nTEXT180 4 0 0 0 Hi\r\n",
                text(create(CPCL), "{\"align\":1,\"bold\":true,\"underline\":true,\"doubleHeight\":true,\"rotation\":2}", "Hi"));
        assertEquals("^FO0,0^A0B,48,24^FR^FDHi^FS",
                text(create(ZPL), "{\"rotation\":3,\"doubleHeight\":true,\"isAntiWhite\":true}", "Hi"));
        assertEquals("\u001bx\1\u001bk\2\u001ba\0\u001bE\u001b4\u001b-\0\u001bH\u001bW\1\u001bw\0Hi",
                text(create(PIN), "{\"pinPrintMode\":1,\"fontStyle\":2,\"bold\":true,\"italic\":true,\"doubleWidth\":true}", "Hi"));
    }

    @Test
    public void eachLanguageHasItsOwnFixedCommands() {
        String[] commands = {"cmd_getHeaderCmd", "cmd_getEndCmd", "cmd_getSelfTestCmd", "cmd_getBeepCmd",
                "cmd_getAllCutCmd", "cmd_getHalfCutCmd", "cmd_getLFCmd", "cmd_getCRCmd", "cmd_getLFCRCmd"};
        String[][] expected = {
                {"\u001b@", "", "\u001d(A\2\0\0\2", "\u001bB\3\2", "\u001dV\0", "\u001dV\1"},
                {"CLS\r\n", "PRINT 1,1\r\n", "SELFTEST\r\n", "SOUND 5,200\r\n", "CUT\r\n", ""},
                {"! 0 200 200 400 1\r\n", "FORM\r\nPRINT\r\n", "", "BEEP 2\r\n", "", ""},
                {"^XA", "^XZ", "~WC", "", "", ""},
                {"\u001b@", "\f", "", "\u0007", "", ""}};
        for (int language = ESC; language <= PIN; language++) {
            int cmd = create(language);
            String[] got = new String[commands.length];
            for (int i = 0; i < commands.length; i++) {
                got[i] = bytes(air.call(commands[i], cmd));
            }
            String[] want = Arrays.copyOf(expected[language - 1], commands.length);
            System.arraycopy(new String[]{"\n", "\r", "\n\r"}, 0, want, 6, 3);
            assertEquals("language " + language, Arrays.asList(want), Arrays.asList(got));
        }
    }

    @Test
    public void appendedBytesComeBackInOrderUntilCleared() {
        int cmd = create(TSC);
        air.call("cmd_append", cmd, AirHost.base64("\u001b@"));
        air.call("cmd_append", cmd, AirHost.base64("AB"));
        assertEquals("\u001b@AB", bytes(air.call("cmd_getAppendCmds", cmd)));
        air.call("cmd_clear", cmd);
        assertEquals("", bytes(air.call("cmd_getAppendCmds", cmd)));
    }

    @Test
    public void barcodesAndQrCodesFollowTheirSettings() {
        int esc = create(ESC);
        assertEquals("\u001b$\b\0\u001dw\3\u001dhP\u001dH\2\u001dkC\u000c123456789012",
                bytes(barcode(esc, 2, "{\"coordinateX\":8,\"coordinateY\":0,\"coordinateW\":3,\"barcodeStringPosition\":2}", "123456789012")));
        assertEquals("\u001b$\0\0\u001d(k\4\0" + "1A2\0\u001d(k\3\0" + "1C\6\u001d(k\3\0" + "1E3\u001d(k\5\0" + "1P0hi\u001d(k\3\0" + "1Q0",
                bytes(barcode(esc, 11, "{\"coordinateX\":0,\"coordinateY\":0,\"coordinateW\":2,\"qrcodeDotSize\":6,\"qrcodeEccLevel\":3}", "hi")));

        int tsc = create(TSC);
        assertEquals("BARCODE 10,20,\"128\",80,0,90,2,2,\"AB-1\"\r\n",
                bytes(barcode(tsc, 9, "{\"coordinateX\":10,\"coordinateY\":20,\"coordinateW\":2,\"rotation\":1,\"barcodeStringPosition\":0}", "AB-1")));
        assertEquals("QRCODE 10,20,M,4,A,0,\"hi\"\r\n",
                bytes(barcode(tsc, 11, "{\"coordinateX\":10,\"coordinateY\":20,\"coordinateW\":2,\"qrcodeDotSize\":4,\"qrcodeEccLevel\":1}", "hi")));
        assertEquals("BARCODE-TEXT OFF\r\nVBARCODE EAN8 1 1 80 5 6 1234567\r\n",
                bytes(barcode(create(CPCL), 4, "{\"coordinateX\":5,\"coordinateY\":6,\"coordinateW\":1,\"rotation\":1,\"barcodeStringPosition\":0}", "1234567")));
        assertEquals("^FO5,6^BY2^B3N,N,80,Y,Y^FDABC^FS",
                bytes(barcode(create(ZPL), 5, "{\"coordinateX\":5,\"coordinateY\":6,\"coordinateW\":2,\"barcodeStringPosition\":3}", "ABC")));
    }

    @Test
    public void contentThatTheSymbologyRefusesGivesNull() {
        String settings = "{\"coordinateX\":0,\"coordinateY\":0,\"coordinateW\":2}";
        int esc = create(ESC);
        assertNull("letters in EAN13", barcode(esc, 2, settings, "12345abc9012"));
        assertNull("short UPC-A", barcode(create(TSC), 0, settings, "123"));
        assertNull("lower case in CODE39", barcode(esc, 5, settings, "abc"));
        assertNull("odd length ITF", barcode(esc, 6, settings, "123"));
        assertNull("empty QR code", barcode(esc, 11, settings, ""));
        assertNull("no QR code in ESC/P", barcode(create(PIN), 11, settings, "hi"));
    }

    @Test
    public void picturesBecomeTheLanguagesRasterCommand() {
        int[] pixels = {
                B, W, W, W, W, CLEAR, W, W, W, B,
                B, B, B, B, B, B, B, B, B, B};
        assertEquals("\u001dv0\0\2\0\2\0\u0080\u0040\u00ff\u00c0", picture(create(ESC), "{}", 10, pixels));
        assertEquals("BITMAP 0,0,2,2,0,\u007f\u00bf\0\u003f\r\n", picture(create(TSC), "{}", 10, pixels));
        assertEquals("^FO0,0^GFA,4,4,2,8040FFC0^FS", picture(create(ZPL), "{}", 10, pixels));
        // narrowed to 5 dots, and to 1 row to keep its shape
        assertEquals("\u001dv0\0\1\0\1\0\u0080", picture(create(ESC), "{\"bimtapLimitWidth\":5}", 10, pixels));
    }

    @Test
    public void multiColourDithersWhatSingleColourThresholds() {
        int[] grey = new int[64];
        Arrays.fill(grey, 0xFF808080);
        int esc = create(ESC);
        String single = picture(esc, "{\"bmpPrintMode\":0}", 8, grey);
        String multi = picture(esc, "{\"bmpPrintMode\":1}", 8, grey);
        assertEquals("\u001dv0\0\1\0\u0008\0" + new String(new char[8]), single);
        int black = 0;
        for (char dots : multi.substring(8).toCharArray()) {
            black += Integer.bitCount(dots);
        }
        assertTrue("about half the dots: " + black, black >= 24 && black <= 40);
    }
}

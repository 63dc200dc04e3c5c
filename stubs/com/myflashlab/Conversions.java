// Small working replacement for the AIR/Java value conversion library that the extension calls.
package com.myflashlab;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;

import java.nio.IntBuffer;

public class Conversions {
    public static String AirToJava_String(FREObject object) {
        return object.getAsString();
    }

    public static int AirToJava_Integer(FREObject object) {
        return object.getAsInt();
    }

    /** Copies the BitmapData's ARGB pixels into a new ARGB_8888 bitmap. */
    public static Bitmap AirToJava_Bitmap(FREObject object) {
        FREBitmapData bitmapData = (FREBitmapData) object;
        bitmapData.acquire();
        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();
        int[] pixels = new int[width * height];
        IntBuffer bits = bitmapData.getBits().asIntBuffer();
        bits.get(pixels);
        bitmapData.release();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static FREObject JavaToAir_String(String value) {
        return FREObject.newObject(value);
    }

    public static FREObject JavaToAir_Integer(int value) {
        return FREObject.newObject(value);
    }

    public static FREObject JavaToAir_Boolean(boolean value) {
        return FREObject.newObject(value);
    }
}

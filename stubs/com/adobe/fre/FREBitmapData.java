// Stand-in for the AIR runtime's Java API (host program): an ActionScript BitmapData, whose
// pixels are 32-bit ARGB words in the machine's byte order, row after row.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FREBitmapData extends FREObject {
    private final int width;
    private final int height;
    private final ByteBuffer bits;

    public FREBitmapData(int width, int height, int[] argbPixels) {
        super(null);
        this.width = width;
        this.height = height;
        this.bits = ByteBuffer.allocate(argbPixels.length * 4).order(ByteOrder.nativeOrder());
        bits.asIntBuffer().put(argbPixels);
    }

    /**
     * Empty here, unlike AIR, where acquire locks the BitmapData so its bits can be read until
     * release.
     */
    public void acquire() {
    }

    public void release() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getBits() {
        return bits.duplicate().order(ByteOrder.nativeOrder());
    }
}

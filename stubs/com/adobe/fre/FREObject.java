// Stand-in for the AIR runtime's Java API (host program): an ActionScript value.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    protected FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    /**
     * A value of another type throws ClassCastException here, unlike AIR's
     * FRETypeMismatchException.
     */
    public String getAsString() {
        return (String) value;
    }

    public int getAsInt() {
        return ((Number) value).intValue();
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

/*
 * Entry point that AIR creates. createContext builds a fresh ExtensionContext and keeps it in the
 * static AS3_CONTEXT, which toDispatch uses to send status events and which dispose clears. Only
 * the most recent context is kept, so each new createContext takes over event delivery.
 */
package com.ixranex.rongta;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's start: AIR creates it, calls initialize and createContext, and then calls the
 * context's one function, an AirCommand. Status events go back to AIR through that context.
 */
public class MyExtension implements FREExtension {
    public static final String ANE_NAME = "com.ixranex.rongta";

    public static final String CHOOSE_DIALOG_RESULT = "CHOOSE_DIALOG_RESULT";
    public static final String DEVICES_DIALOG_RESULT = "DEVICES_DIALOG_RESULT";
    public static final String DEVICE_CONNECTION_STATE = "DEVICE_CONNECTION_STATE";

    public static ExtensionContext AS3_CONTEXT;

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String contextType) {
        AS3_CONTEXT = new ExtensionContext();
        return AS3_CONTEXT;
    }

    @Override
    public void dispose() {
        AS3_CONTEXT = null;
    }

    /** Sends a status event to AIR, with the event code and its text in level. */
    public static void toDispatch(String code, String level) {
        // Needs createContext to have run and dispose not since; otherwise AS3_CONTEXT is null and
        // this throws NullPointerException.
        AS3_CONTEXT.dispatchStatusEventAsync(code, level);
    }
}

/*
 * Holds the function table that AIR looks up by name: one entry, an AirCommand registered under
 * FUNCTION_NAME when the context is built, and dispose releases nothing.
 */
package com.ixranex.rongta;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/** The context that MyExtension creates: its one function, "command", is the AirCommand. */
public class ExtensionContext extends FREContext {
    public static final String FUNCTION_NAME = "command";

    private final Map<String, FREFunction> functions = new HashMap<>();

    public ExtensionContext() {
        functions.put(FUNCTION_NAME, new AirCommand());
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        return functions;
    }

    @Override
    public void dispose() {
    }
}

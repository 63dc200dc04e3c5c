// Stand-in for the AIR runtime's Java API (host program): the entry point that AIR loads.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}

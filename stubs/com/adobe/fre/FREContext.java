// Stand-in for the AIR runtime's Java API (host program). The host's part hands over the
// activity with setActivity and receives the status events through setStatusEventListener.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    /** Receives what the extension sends with dispatchStatusEventAsync, as AIR's StatusEvent. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setStatusEventListener(StatusEventListener listener) {
        this.statusEventListener = listener;
    }

    /**
     * Calls the listener at once on the caller's thread, unlike AIR, which queues the event for
     * ActionScript.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEventListener != null) {
            statusEventListener.onStatusEvent(code, level);
        }
    }
}

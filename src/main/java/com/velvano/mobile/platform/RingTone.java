/*
 * Abstract ring tone player bound to the app; subclasses implement starting and stopping the tone.
 */
package com.velvano.mobile.platform;

public abstract class RingTone {
    MobileApp _app;

    protected RingTone(MobileApp app) {
        _app = app;
    }

    public MobileApp app() {
        return _app;
    }

    public abstract void startTone();

    public abstract void stopTone();
}

/*
 * Entry MIDlet that shows the splash screen on start and keeps a static handle to itself. Other
 * screens use that handle for Display.getDisplay and for exit.
 */
package app.call;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CheaterMidlet extends MIDlet {
    SplashCanvas splashCanvas;
    /**
     * Set in the constructor and cleared by exit, so it is valid only while the MIDlet runs.
     */
    static CheaterMidlet instance;

    public CheaterMidlet() {
        this.splashCanvas = new SplashCanvas();
        CheaterMidlet.instance = this;
    }

    public void pauseApp() {
    }

    public static void exit() {
        CheaterMidlet.instance.destroyApp(true);
        CheaterMidlet.instance.notifyDestroyed();
        // Cleared after notifyDestroyed, so any later Display lookup through it fails.
        CheaterMidlet.instance = null;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(this.splashCanvas);
    }

    public void destroyApp(final boolean unconditional) {
    }
}

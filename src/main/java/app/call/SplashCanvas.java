/*
 * Full-screen splash that draws an image centred on white. Any key press replaces it with a new
 * ManagerForm.
 */
package app.call;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
    private Image splashImage;
    private int width;
    private int height;

    public SplashCanvas() {
        try {
            this.loadSplash();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadSplash() throws Exception {
        // Full-screen mode hides the command area, so only key presses can move on.
        this.setFullScreenMode(true);
        try {
            this.splashImage = Image.createImage("/res/splash.png");
        }
        catch (IOException ex) {
        }
    }

    /**
     * Every key press builds a fresh ManagerForm.
     */
    protected void keyPressed(int key) {
        Display.getDisplay(CheaterMidlet.instance).setCurrent(new ManagerForm());
    }

    protected void paint(final Graphics g) {
        this.width = this.getWidth();
        this.height = this.getHeight();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.width, this.height);
        // Anchoring on HCENTER|VCENTER at half width and height centres the image on any screen
        // size.
        g.drawImage(this.splashImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}

/*
 * Checks the launch screen: the splash runs in full-screen mode and paints. Any key opens the
 * manager form with its title, numeric minutes field, seven caller choices and two commands.
 */
package app.call;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class SplashCanvasTest {
    @Before
    public void start() {
        Phone.start();
    }

    @Test
    public void launchShowsTheFullScreenSplash() {
        SplashCanvas splash = (SplashCanvas) Phone.current();
        assertTrue(Phone.display().isFullScreenMode());
        Image screen = Image.createImage(splash.getWidth(), splash.getHeight());
        // Only checks that painting does not throw.
        splash.paint(screen.getGraphics()); // draws res/splash.png
    }

    @Test
    public void anyKeyOpensTheManager() {
        // The star key shows that a non-digit key also leaves the splash, not only the 1 used
        // elsewhere.
        Phone.display().keyPressed(Canvas.KEY_STAR);
        Phone.await(() -> Phone.current() instanceof ManagerForm);
        ManagerForm form = (ManagerForm) Phone.current();
        assertEquals("Call Cheater Manager", form.getTitle());
        assertEquals(TextField.NUMERIC, ((TextField) form.get(0)).getConstraints());
        ChoiceGroup callers = (ChoiceGroup) form.get(1);
        // A random entry at index 0 followed by six others.
        assertEquals(7, callers.size());
        assertEquals("\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u044b\u0439", callers.getString(0)); //Случайный
        assertEquals(new HashSet<>(Arrays.asList("\u0412\u044b\u0445\u043e\u0434", "\u0412\u044b\u0431\u0440\u0430\u0442\u044c")), //Выход, Выбрать
                Phone.commandLabels());
    }
}

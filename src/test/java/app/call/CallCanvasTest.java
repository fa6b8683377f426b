/*
 * Exercises the incoming-call screen in the headless emulator. Before each test the MIDlet is
 * started and a CallCanvas built with caller 1 is made current. The tests then drive it through
 * Phone by sending commands of a given type and reading its private fields by reflection. They
 * cover ringing, answering then ending, rejecting, the unanswered timeout and the random caller.
 */
package app.call;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class CallCanvasTest {
    private CallCanvas call;

    @Before
    public void ring() {
        Phone.start();
        this.call = new CallCanvas(1); // as ManagerForm.run makes it for the first named caller
        Phone.show(this.call);
    }

    @Test
    public void callRingsWithAMelodyAndShowsTheCaller() throws Exception {
        assertEquals(Player.STARTED, this.call.player.getState());
        int melody = (Integer) Phone.field(this.call, "melodyIndex");
        // The index must fall in 0..7 so that it names one of the eight resources /res/0.mid to
        // /res/7.mid.
        assertTrue(melody >= 0 && melody <= 7);
        // getSequence throws if the resource is missing or is not valid MIDI, and that exception
        // fails the test.
        MidiSystem.getSequence(CallCanvas.class.getResourceAsStream("/res/" + melody + ".mid"));
        assertEquals("\u041e\u0442\u0435\u0446", Phone.caller(this.call)); //Отец
        assertEquals(new HashSet<>(Arrays.asList("\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c", "\u041e\u0442\u0431\u043e\u0439")), //Ответить, Отбой
                Phone.commandLabels());
        // Painting into an off-screen image of the canvas size only checks that paint runs without
        // throwing; no pixels are compared.
        Image screen = Image.createImage(this.call.getWidth(), this.call.getHeight());
        this.call.paint(screen.getGraphics()); // draws res/llamada.png
        // Answers at the end so the melody stops before the next test starts the emulator again.
        Phone.command(this.call, Command.OK);
    }

    @Test
    public void answerStopsTheRingingThenEndCallQuits() throws Exception {
        Phone.command(this.call, Command.OK);
        // Checking for not STARTED accepts both a paused and a closed player.
        assertNotEquals(Player.STARTED, this.call.player.getState());
        assertFalse((Boolean) Phone.field(this.call, "ringing")); // paints "( ... )"
        // The end-call command appears after the answer is handled, so the test polls until it is
        // the only soft key.
        Phone.await(() -> Phone.commandLabels().equals(Collections.singleton("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0432\u044b\u0437\u043e\u0432"))); //Завершить вызов
        assertFalse(Phone.exited());
        // SCREEN is the end-call command's type; handling it ends the MIDlet, which clears the
        // static instance.
        Phone.command(this.call, Command.SCREEN);
        assertTrue(Phone.exited());
    }

    @Test
    public void rejectStopsTheMelodyAndQuits() {
        // EXIT is the reject command's type.
        Phone.command(this.call, Command.EXIT);
        assertNotEquals(Player.STARTED, this.call.player.getState());
        assertTrue(Phone.exited());
    }

    @Test
    public void unansweredCallHangsUpAfter47Seconds() {
        long rang = System.currentTimeMillis();
        // Allows up to 52 s, and the next line demands at least 46 s. The clock starts after setUp
        // has already shown the canvas, so the measured time runs a little short of the real
        // ringing time; the 1 s below 47 s covers that.
        Phone.await(52000, Phone::exited);
        assertTrue(System.currentTimeMillis() - rang >= 46000);
        assertNotEquals(Player.STARTED, this.call.player.getState());
    }

    @Test
    public void randomCallerCanBeAnyOfTheTwelveNames() throws Exception {
        // The setUp call is answered first so its melody stops before the extra canvases are
        // built.
        Phone.command(this.call, Command.OK);
        Set<String> callers = new HashSet<>();
        // Stops as soon as twelve distinct names are seen, or after 500 tries. A name that never
        // comes up fails the assertion below.
        for (int i = 0; i < 500 && callers.size() < 12; i++) {
            CallCanvas random = new CallCanvas(0);
            callers.add(Phone.caller(random));
            // The random canvas is never shown, so Phone.command finds no OK soft key on the
            // current screen. It then passes a blank OK command, which answers and stops that
            // canvas's player.
            Phone.command(random, Command.OK);
        }
        assertEquals(12, callers.size());
    }
}

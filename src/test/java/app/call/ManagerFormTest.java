/*
 * Tests the setup form reached by pressing a key on the splash. Item 0 is the minutes field and
 * item 1 the caller choice group, which the form replaces with a notice once a call is scheduled.
 * Invalid minutes, exit, and a scheduled call that rings are checked.
 */
package app.call;

import java.util.Collections;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class ManagerFormTest {
    private ManagerForm form;

    @Before
    public void openManager() {
        Phone.start();
        // Any key leaves the splash; 1 is used here.
        Phone.display().keyPressed(Canvas.KEY_NUM1);
        Phone.await(() -> Phone.current() instanceof ManagerForm);
        this.form = (ManagerForm) Phone.current();
    }

    @Test
    public void emptyZeroOrMinusDelayShowsTheErrorAndKeepsTheForm() {
        // Empty, zero and a lone minus sign each give no positive minute count.
        for (String minutes : new String[] {"", "0", "-"}) {
            ((TextField) this.form.get(0)).setString(minutes);
            Phone.command(this.form, Command.OK);
            Alert alert = (Alert) Phone.current();
            assertEquals("\u0427\u0435\u043b\u043e\u0432\u0435\u043a \u043e\u0448\u0438\u0431\u0441\u044f", alert.getTitle()); //Человек ошибся
            assertTrue(alert.getString().startsWith("\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c")); //Разрешить
            // A rejected value leaves both items in place; only a valid one swaps the choice group
            // for the notice.
            assertEquals(2, this.form.size());
            assertTrue(this.form.get(1) instanceof ChoiceGroup);
            // The alert replaced the form, and Phone.command reads the current screen's soft keys,
            // so the form is shown again before the next value.
            Phone.show(this.form);
        }
    }

    @Test
    public void exitQuits() {
        Phone.command(this.form, Command.EXIT);
        assertTrue(Phone.exited());
    }

    @Test
    public void scheduledCallRingsWhenTheMinutesAreUp() throws Exception {
        ((TextField) this.form.get(0)).setString("1");
        ((ChoiceGroup) this.form.get(1)).setSelectedIndex(2, true);
        Phone.command(this.form, Command.OK);
        assertEquals(2, this.form.size());
        assertTrue(this.form.get(1) instanceof StringItem); // the notice about background mode
        Phone.await(() -> Phone.commandLabels().equals(Collections.singleton("\u0412\u044b\u0445\u043e\u0434"))); //Выход: a second Select would start a second countdown
        // One minute is 60 000 ms, so 65 s leaves a few seconds for the emulator to switch
        // screens.
        Phone.await(65000, () -> Phone.current() instanceof CallCanvas);
        CallCanvas call = (CallCanvas) Phone.current();
        assertEquals("\u0411\u043e\u0441\u0441", Phone.caller(call)); //Босс
        // Rejects the scheduled call so its melody stops.
        Phone.command(call, Command.EXIT);
    }
}

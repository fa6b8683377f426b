/*
 * Boots the MIDlet in headless MicroEmulator and lets tests act on its screens from the test
 * thread. Screen changes happen on the emulator's event thread, so state checks go through await,
 * which polls until a condition holds or a deadline passes. Commands are delivered by calling the
 * screen's commandAction directly, and private fields are read by reflection. start must come
 * first, because display() relies on the MIDlet access it sets up.
 */
package app.call;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;

/** Starts CheaterMidlet in MicroEmulator headless, as the phone does, and drives its screens. */
final class Phone {
    private Phone() {
    }

    static void start() {
        // The system class loader makes the MIDlet's classes the same ones the tests use. Casts to
        // CallCanvas then work, and CheaterMidlet.instance is the static that exited reads.
        Headless.main(new String[] {"--appclassloader", "system", "app.call.CheaterMidlet"});
        // start returns only once the splash is current.
        await(() -> current() instanceof SplashCanvas);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void show(Displayable displayable) {
        display().setCurrent(displayable);
        // setCurrent takes effect asynchronously, so this waits for the switch.
        await(() -> current() == displayable);
    }

    /** Gives a screen a command of the type its commandAction checks: the one on the soft keys, if shown. */
    static void command(Displayable screen, int type) {
        // With no soft key of this type, a blank command of the type is sent. If several match,
        // the last one found wins.
        Command command = new Command("", type, 1);
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            if (((CommandUI) ui).getCommand().getCommandType() == type) {
                command = ((CommandUI) ui).getCommand();
            }
        }
        ((CommandListener) screen).commandAction(command, screen);
    }

    static Set<String> commandLabels() {
        Set<String> labels = new HashSet<>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    static boolean exited() {
        return CheaterMidlet.instance == null;
    }

    /** Waits up to 5 s for the emulator's event thread to get there. */
    static void await(BooleanSupplier condition) {
        await(5000, condition);
    }

    static void await(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms until the condition holds or the deadline passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException ex) {
                // An interrupt becomes a test failure rather than being ignored.
                throw new AssertionError(ex);
            }
        }
        // One last check turns a timeout into an assertion failure; it also passes a condition
        // that turns true at the deadline.
        assertTrue(condition.getAsBoolean());
    }

    /** The name the call screen shows. */
    static String caller(CallCanvas call) throws ReflectiveOperationException {
        // Looks up the shown name by indexing the names array with the index field.
        return ((String[]) field(call, "callerNames"))[(Integer) field(call, "callerIndex")];
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, not its superclasses;
        // setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

/*
 * Shows a fake incoming-call screen for a chosen or random caller. Construction calls startCall,
 * which resolves the caller, starts a looping MIDI ringtone, arms a one-shot 47-second hangup
 * timer and starts a thread that vibrates and flashes the backlight while the ringing flag stays
 * true. Answering clears that flag, stops the tone and cancels the timer so the call screen stays
 * up. Rejecting, ending the call or letting the timer fire exits the MIDlet. The flag, the player
 * and the timer are shared between the UI thread, the vibration thread and the timer task.
 */
package app.call;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class CallCanvas extends Canvas implements CommandListener, Runnable {
    private Command answerCommand;
    private Command rejectCommand;
    private Command endCallCommand;
    private Display display;
    /**
     * Package-private so HangupTask can stop it. It is null until playMelody creates it and stays
     * null if creation fails, which is why every stop is guarded.
     */
    Player player;
    /**
     * Set to null by whichever runs first: answer, reject or the hangup task.
     */
    private Timer timer;
    private HangupTask hangupTask;
    private Image callImage;
    private int width;
    private int height;
    /**
     * Holds the constructor argument until startCall turns it into a 0-based index into
     * callerNames.
     */
    private int callerIndex;
    private int melodyIndex;
    private String[] callerNames;
    /**
     * True from construction until answer or reject. It ends the loop in run, picks the status
     * line in paint and decides whether the hangup task exits the app.
     */
    private boolean ringing;
    private final Random random;

    public CallCanvas(final int index) {
        this.player = null;
        this.callerNames = new String[]{
            "\u041e\u0442\u0435\u0446", //Отец
            "\u0411\u043e\u0441\u0441", //Босс
            "\u0428\u0442\u0430\u0431-\u043a\u0432\u0430\u0440\u0442\u0438\u0440\u0430", //Штаб-квартира
            "\u0420\u0435\u0431\u0435\u043d\u043e\u043a", //Ребенок
            "\u041b\u044e\u0431\u0438\u043c\u0430\u044f", //Любимая
            "\u041f\u0440\u043e\u0444\u0435\u0441\u0441\u043e\u0440", //Профессор
            "\u0421\u0435\u043a\u0441 \u0443\u0441\u043b\u0443\u0433\u0438", //Секс услуги
            "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439", //Неизвестный
            "\u0416\u0438\u0440\u0438\u043d\u043e\u0432\u0441\u043a\u0438\u0439", //Жириновский
            "5550100",
            "+70005550100",
            "\u041c\u043e\u0440\u0433"  //Морг
        };
        this.random = new Random();
        this.ringing = true;
        // commandAction branches on these command types (OK, EXIT, SCREEN) rather than on the
        // objects.
        this.answerCommand = new Command("\u041e\u0442\u0432\u0435\u0442\u0438\u0442\u044c", Command.OK, 1); //Ответить
        this.rejectCommand = new Command("\u041e\u0442\u0431\u043e\u0439", Command.EXIT, 1); //Отбой
        this.endCallCommand = new Command("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0432\u044b\u0437\u043e\u0432", Command.SCREEN, 1); //Завершить вызов
        this.display = Display.getDisplay(CheaterMidlet.instance);
        this.callerIndex = index;
        try {
            this.startCall();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.ringing = false;
            this.repaint();
            try {
                if (this.player != null) {
                    this.player.stop();
                }
            }
            catch (MediaException ex) {}
            this.removeCommand(this.answerCommand);
            this.removeCommand(this.rejectCommand);
            this.addCommand(this.endCallCommand);
            // Cancelling here stops the hangup task from closing the app during an answered call.
            this.timer.cancel();
            this.timer = null;
        }
        if (command.getCommandType() == Command.EXIT) {
            this.ringing = false;
            try {
                if (this.player != null) {
                    this.player.stop();
                }
            }
            catch (MediaException ex) {}
            this.timer.cancel();
            this.timer = null;
            CheaterMidlet.exit();
        }
        // Only endCallCommand has SCREEN type, and it exists only after answering.
        if (command.getCommandType() == Command.SCREEN) {
            CheaterMidlet.exit();
        }
    }

    private void startCall() throws Exception {
        try {
            this.callImage = Image.createImage("/res/llamada.png");
        }
        catch (IOException ex) {
        }
        // 0 draws from all twelve names, including ones the form never offers. Otherwise the value
        // is shifted down because the form's list has an extra first entry; a selection of 3 gives
        // callerNames[2].
        if (this.callerIndex == 0) {   // Случайный
            this.callerIndex = this.random.nextInt(this.callerNames.length);
        }
        else {
            --this.callerIndex;
        }
        // Masking the low three bits gives 0 to 7 even for negative nextInt values, so only
        // /res/0.mid to /res/7.mid can be requested.
        this.melodyIndex = (this.random.nextInt() & 7);
        this.setCommandListener(this);
        this.addCommand(this.answerCommand);
        this.addCommand(this.rejectCommand);
        this.playMelody();
        this.timer = new Timer();
        this.hangupTask = new HangupTask(this);
        // First run is after 47 s. HangupTask cancels the timer on that run, so the fixed-rate
        // repeat never happens.
        this.timer.scheduleAtFixedRate(this.hangupTask, 47000L, 47000L);
        // Vibration runs on its own thread so the constructor returns and the canvas can be shown.
        final Thread t = new Thread(this);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    protected void paint(final Graphics g) {
        this.width = this.getWidth();
        this.height = this.getHeight();
        g.setColor(0, 204, 255);
        g.fillRect(0, 0, this.width, this.height);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(255, 255, 255);
        // On a 320-pixel-high screen the card spans y 250 to 310, with the name at 260 and the
        // status at 280.
        g.fillRect(5, this.height - 70, this.width - 10, 60);
        g.setColor(0, 0, 0);
        g.drawRect(5, this.height - 70, this.width - 10, 60);
        g.drawString(this.callerNames[this.callerIndex], 15, this.height - 60, Graphics.TOP | Graphics.LEFT);
        if (this.ringing) {
            g.drawString("\u0412\u044b\u0437\u043e\u0432...", 15, this.height - 40, Graphics.TOP | Graphics.LEFT); //Вызов...
        }
        else {
            g.drawString("( ... )", 15, this.height - 40, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(this.callImage, this.width - 40, this.height - 55, Graphics.TOP | Graphics.LEFT);
    }

    private void playMelody() {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/res/" + this.melodyIndex + ".mid"), "audio/midi");
            this.player.prefetch();
            // A loop count of -1 repeats the tone until stop is called.
            this.player.setLoopCount(-1);
            ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(100);
            this.player.start();
        }
        catch (Exception ex) {}
    }

    public void run() {
        // Each pass asks for 300 ms of vibration and flashing, then sleeps 1.2 s, so the pulses
        // repeat about every 1.2 s.
        while (this.ringing) {
            this.display.vibrate(300);
            this.display.flashBacklight(300);
            try {
                Thread.sleep(1200L);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    static class HangupTask extends TimerTask {
        private final CallCanvas owner;

        HangupTask(final CallCanvas owner) {
            this.owner = owner;
        }

        public void run() {
            // Cancelling first makes the task fire once. The timer is nulled even when the call
            // was answered.
            this.owner.timer.cancel();
            this.owner.timer = null;
            // After an answer this does nothing more, so only an unanswered ring ends the app.
            if (this.owner.ringing) {
                try {
                    if (this.owner.player != null) {
                        this.owner.player.stop();
                    }
                }
                catch (MediaException ex) {}
                CheaterMidlet.exit();
            }
        }
    }
}

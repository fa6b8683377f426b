/*
 * Form for scheduling the fake call: the user enters a delay of 1 to 99 minutes and picks a
 * caller. OK validates the delay, replaces the caller list with a notice, removes itself and
 * starts a thread. That thread sleeps one minute per step and shows a CallCanvas when the count
 * reaches the delay. The display is set to null so MIDP can move the app to the background
 * meanwhile. Invalid input shows a modal error alert and keeps the form.
 */
package app.call;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ManagerForm extends Form implements CommandListener, Runnable {
    private boolean running;
    private Alert alert;
    private ChoiceGroup callerChoice;
    /**
     * Minutes counted so far by run; reset to 0 before each countdown.
     */
    private int elapsed;
    private int delayMinutes;
    /**
     * Index 0 means random. Indices 1 to 6 match CallCanvas names 0 to 5, which is why CallCanvas
     * subtracts one.
     */
    private String[] names;
    private int selectedIndex;
    private StringItem infoItem;
    private TextField minutesField;

    public ManagerForm() {
        super("Call Cheater Manager");
        this.minutesField = null;
        this.callerChoice = null;
        this.infoItem = null;
        this.running = true;
        this.names = new String[]{
            "\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u044b\u0439", //Случайный
            "\u041e\u0442\u0435\u0446", //Отец
            "\u0411\u043e\u0441\u0441", //Босс
            "\u0428\u0442\u0430\u0431-\u043a\u0432\u0430\u0440\u0442\u0438\u0440\u0430", //Штаб-квартира
            "\u0420\u0435\u0431\u0435\u043d\u043e\u043a", //Ребенок
            "\u041b\u044e\u0431\u0438\u043c\u0430\u044f", //Любимая
            "\u041f\u0440\u043e\u0444\u0435\u0441\u0441\u043e\u0440" //Профессор
        };
        try {
            this.buildForm();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            // An empty field goes straight to the error alert.
            if (minutesField.size() >= 1) {
                try {
                    delayMinutes = Integer.parseInt(minutesField.getString());
                }
                catch (NumberFormatException ex) {
                    delayMinutes = 0;   // a lone minus sign
                }
                // Zero and negative values are rejected. The field's two-character limit caps
                // input at 99.
                if (delayMinutes >= 1) {
                    elapsed = 0;
                    selectedIndex = callerChoice.getSelectedIndex();
                    // Position 1 is the caller list, since minutesField was appended first at
                    // position 0.
                    delete(1);
                    append(infoItem);
                    removeCommand(command);   // one countdown only
                    Thread t = new Thread(this);
                    t.setPriority(Thread.MAX_PRIORITY);
                    t.start();
                    // Under MIDP, a null displayable asks for the application to go to the
                    // background.
                    Display.getDisplay(CheaterMidlet.instance).setCurrent(null);
                }
                else {
                    // The alert has no timeout, so it stays until dismissed and then returns to
                    // this form.
                    Display.getDisplay(CheaterMidlet.instance).setCurrent(alert, this);
                }
            }
            else {
                Display.getDisplay(CheaterMidlet.instance).setCurrent(alert, this);
            }
        }
        if (command.getCommandType() == Command.EXIT) {
            CheaterMidlet.exit();
        }
    }

    private void buildForm() throws Exception {
        this.alert = new Alert("\u0427\u0435\u043b\u043e\u0432\u0435\u043a \u043e\u0448\u0438\u0431\u0441\u044f"); //Человек ошибся
        this.alert.setString("\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c \u043f\u043e\u043b\u043d\u044b\u0439 \u0434\u0438\u0430\u043f\u0430\u0437\u043e\u043d \u043e\u0442 1 - 99 \u043c\u0438\u043d\u0443\u0442!"); //Разрешить полный диапазон от 1 - 99 минут!
        this.alert.setType(AlertType.ERROR);
        this.alert.setTimeout(Alert.FOREVER);
        // Maximum size 2 limits the entry to two digits.
        this.minutesField = new TextField("\u0412\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u043e\u0437\u0432\u043e\u043d\u0438\u0442\u044c \u0447\u0435\u0440\u0435\u0437 \u0441\u043a\u043e\u043b\u044c\u043a\u043e \u043c\u0438\u043d\u0443\u0442? [1-99]", "", 2, TextField.NUMERIC); //Вы хотите позвонить через сколько минут? [1-99]
        this.callerChoice = new ChoiceGroup("\u0417\u0432\u043e\u043d\u0438\u0442\u044c \u043e\u0442 \u043a\u043e\u0433\u043e?", Choice.EXCLUSIVE, this.names, null); //Звонить от кого?
        this.infoItem = new StringItem("", "\u041f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430 \u0431\u0443\u0434\u0435\u0442 \u0441\u0432\u0435\u0440\u043d\u0443\u0442\u0430 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u043e\u0431\u0440\u0430\u0442\u043d\u043e\u0433\u043e \u043e\u0442\u0441\u0447\u0435\u0442\u0430 \u0432 \u0444\u043e\u043d\u043e\u0432\u044b\u0439 \u0440\u0435\u0436\u0438\u043c. \u0415\u0441\u043b\u0438 \u0432\u044b \u0432\u0438\u0434\u0438\u0442\u0435 \u044d\u0442\u0438 \u0441\u043b\u043e\u0432\u0430, \u0437\u043d\u0430\u0447\u0438\u0442 \u0432\u0430\u0448 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442 \u043c\u043d\u043e\u0433\u043e\u0437\u0430\u0434\u0430\u0447\u043d\u043e\u0441\u0442\u044c!"); //Программа будет свернута во время обратного отсчета в фоновый режим. Если вы видите эти слова, значит ваш телефон не поддерживает многозадачность!
        this.append(this.minutesField);
        this.append(this.callerChoice);
        this.setCommandListener(this);
        this.addCommand(new Command("\u0412\u044b\u0445\u043e\u0434", Command.EXIT, 1)); //Выход
        this.addCommand(new Command("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", Command.OK, 1)); //Выбрать
    }

    public void run() {
        while (this.running) {
            try {
                Thread.sleep(60000L);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            ++this.elapsed;
            // elapsed starts at 0 and delayMinutes is at least 1, so equality is reached. A delay
            // of 5 fires after the fifth sleep, about five minutes in.
            if (this.delayMinutes == this.elapsed) {
                this.running = false;
                // Passes the raw form index; CallCanvas maps 0 to random and shifts the rest.
                Display.getDisplay(CheaterMidlet.instance).setCurrent(new CallCanvas(this.selectedIndex));
            }
        }
    }
}

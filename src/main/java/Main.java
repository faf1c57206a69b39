/*
 * MIDlet entry point: the device calls startApp on launch and on each resume; the first call
 * builds the single AppController, and every call then runs its init.
 */
import app.ui3.AppController;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public String platform;
    private boolean firstStart = true;
    private AppController app = null;
    public Display display;
    public static Main instance;

    public Main() {
        this.platform = "j2me";
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        // firstStart keeps a resume from replacing the existing controller.
        if (this.firstStart) {
            this.app = new AppController(this);
            this.firstStart = false;
        }
        this.app.init();
    }
}

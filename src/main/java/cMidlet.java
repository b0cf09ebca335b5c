/*
 * MIDlet entry point. The first startApp creates the shared GameCanvas and calls startGame. Every
 * startApp call then shows that canvas, so resuming reuses the same game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class cMidlet extends MIDlet {
    public static cMidlet instance;
    public static GameCanvas gameCanvas;
    public cMidlet() {
        instance = this;
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }

    public final void pauseApp() {
    }

    public final void startApp() throws MIDletStateChangeException {
        // The null check makes the canvas and startGame run once, even across repeated startApp
        // calls.
        if (gameCanvas == null) {
            Display.getDisplay(this);
            gameCanvas = new GameCanvas();
            gameCanvas.startGame();
        }

        Display.getDisplay(instance).setCurrent(gameCanvas);
    }
}

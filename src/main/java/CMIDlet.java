/*
 * Entry point that creates one Game screen on first start, keeps it in a static field so it is
 * shown again on each resume, and clears both static fields on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

public static Game mainScreen;
public static CMIDlet instance;

public CMIDlet() { 
	super();
	instance = this; 
} 

public final void startApp() {
	if (mainScreen == null) {
		mainScreen = new Game();
	}
	Display.getDisplay(instance).setCurrent(mainScreen);
}

public final void pauseApp() {

}

public final void destroyApp(boolean unconditional) {
	instance.notifyDestroyed();
	instance = null;
	mainScreen = null;
}
}

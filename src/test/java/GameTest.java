import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class GameTest {
    public static void stopTicking() throws Exception {
        CMIDlet.mainScreen.hideNotify();
        Thread.sleep(300);
    }

    @Test
    public void startsOnTheMenu() {
        assertSame(CMIDlet.mainScreen, Display.getDisplay(CMIDlet.instance).getCurrent());
        assertEquals(Game.MENU, Game.screen);
        Game.newGame();
        assertNotNull(Game.player);
        System.out.println("classloader " + GameTest.class.getClassLoader() + " " + TileMap.pixelWidth);
    }
}

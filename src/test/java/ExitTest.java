/*
 * Up from item 0 wraps to item 4, whose choice destroys the MIDlet, leaving CMIDlet's instance and
 * mainScreen null.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class ExitTest {
    @Test
    public void theLastItemEndsTheMidlet() {
        Game.screen = Game.MENU;
        Game.menuIndex = 0;
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        assertNull(CMIDlet.instance);
        assertNull(CMIDlet.mainScreen);
    }
}

/*
 * Checks the menu: the MIDlet shows Game, up and down wrap over five items, the soft keys enter
 * and leave About and Help, and resuming keeps the same game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class MenuTest {
    @Test
    public void theMidletShowsGameAsItsScreen() {
        assertSame(CMIDlet.mainScreen, Display.getDisplay(CMIDlet.instance).getCurrent());
        assertTrue(CMIDlet.mainScreen.isShown());
    }

    @Test
    public void upAndDownMoveTheChoiceAroundTheFiveItems() {
        Game.screen = Game.MENU;
        Game.menuIndex = 0;
        // Up from 0 wraps to 4; two downs then give 0 and then 1.
        Play.press(Play.UP);
        assertEquals(4, Game.menuIndex);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(1, Game.menuIndex);
    }

    @Test
    public void aboutAndHelpShowUntilTheRightSoftKey() {
        Game.screen = Game.MENU;
        Game.menuIndex = 2;
        // The left soft key selects, just as fire does.
        Play.press(Play.LEFT_SOFT);
        assertEquals(Game.ABOUT, Game.screen);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(Game.MENU, Game.screen);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(Game.HELP, Game.screen);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(Game.MENU, Game.screen);
    }

    @Test
    public void theGameMenuResumesTheSameGame() {
        Play.newGame();
        assertEquals(Game.PLAY, Game.screen);
        Player player = Game.player;
        Play.press(Play.RIGHT_SOFT);
        assertEquals(Game.MENU, Game.screen);
        // newGame left menuIndex at 0, so one down reaches item 1, which resumes.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(Game.PLAY, Game.screen);
        assertSame(player, Game.player);
    }
}

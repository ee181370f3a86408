/*
 * Checks the two timed events: the Hero's path that starts with a new game, and the Trigger's
 * camera pan. Both must end and hand the camera back to the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class EventTest {
    @Test
    public void theHerosTimedEventWalksItsPathAtTheStart() {
        Game.screen = Game.MENU;
        Game.menuIndex = 0;
        Play.press(Play.FIRE);
        Hero hero = (Hero) Play.find(Hero.class, 0);
        assertSame(hero, Game.activeSprite);
        Play.ticks(16);
        // y 56 lies midway between the path's 24 at time 0 and 88 at time 10.
        assertEquals(136, hero.attrs[8]);
        assertEquals(56, hero.attrs[9]);
        assertTrue(hero.hasFlag(16));
        assertEquals(136 - 88, Game.viewBounds[0]);
        for (int i = 0; i < 100 && Game.activeSprite != null; i++) {
            Play.ticks(1);
        }
        assertNull(Game.activeSprite);
        assertEquals(-1, hero.pathIndex);
        assertFalse(hero.hasFlag(16));
        // Back on the player at x 56, the camera clamps to 0.
        assertEquals(0, Game.viewBounds[0]);
    }

    @Test
    public void theTouchTriggerPansTheCameraAlongItsPathAndBackOnce() {
        Play.newGame();
        Trigger trigger = (Trigger) Play.find(Trigger.class, 0);
        Play.place(Game.player, 264, 200, 1);
        Play.ticks(1);
        assertSame(trigger, Game.activeTrigger);
        assertSame(trigger, Game.activeSprite);
        Play.ticks(60);
        assertEquals(392 - 88, Game.viewBounds[0]);
        // 360 - 110 is clamped to the map's 448 - 220.
        assertEquals(448 - 220, Game.viewBounds[1]);
        for (int i = 0; i < 100 && Game.activeSprite != null; i++) {
            Play.ticks(1);
        }
        assertNull(Game.activeSprite);
        assertEquals(264 - 88, Game.viewBounds[0]);
        // Standing on the trigger does not start it again.
        Play.ticks(5);
        assertNull(Game.activeSprite);
    }
}

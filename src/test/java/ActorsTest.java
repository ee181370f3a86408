import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class ActorsTest {
    Player player;

    @Before
    public void newGame() {
        Play.newGame();
        player = Game.player;
    }

    @Test
    public void aWanderingPatrollerRunsFromThePlayer() {
        Patroller critter = (Patroller) Play.find(Patroller.class, 0);
        Play.place(critter, 56, 200, 0);
        Play.place(player, 30, 200, 1);
        for (int i = 0; i < 12 && critter.attrs[3] != 9; i++) {
            Play.ticks(1);
        }
        assertEquals(9, critter.attrs[3]);
        assertEquals(1, critter.attrs[14]);
        int x = critter.attrs[8];
        Play.ticks(1);
        assertEquals(x + 2, critter.attrs[8]);
    }

    @Test
    public void aStartledPatrollerFliesOffAndComesHomeOutOfView() {
        Patroller bird = (Patroller) Play.find(Patroller.class, 1);
        Play.place(player, 100, 264, 1);
        Play.ticks(5);
        assertEquals(1, bird.attrs[3]);
        assertTrue(bird.attrs[8] > 120 && bird.attrs[9] < 264);
        Play.place(player, 450, 40, 1);
        Play.ticks(2);
        assertEquals(120, bird.attrs[8]);
        assertEquals(264, bird.attrs[9]);
        assertEquals(0, bird.attrs[3]);
    }

    @Test
    public void theLurkingEnemyShowsOnlyWhileThePlayerIsNear() {
        Enemy lurker = (Enemy) Play.find(Enemy.class, 0);
        assertFalse(lurker.hasFlag(16));
        Play.place(player, 150, 60, 1);
        Play.ticks(1);
        assertTrue(lurker.hasFlag(16));
        Play.place(player, 56, 56, 1);
        Play.ticks(1);
        assertFalse(lurker.hasFlag(16));
    }

    @Test
    public void theHeroAppearsWhenApproachedThenLeaves() {
        Hero hero = (Hero) Play.find(Hero.class, 0);
        assertFalse(hero.hasFlag(16));
        Play.place(player, 140, 60, 2);
        Play.ticks(1);
        assertTrue(hero.hasFlag(16));
        Play.ticks(72);
        assertTrue(hero.hasFlag(256));
        assertFalse(hero.hasFlag(16));
    }
}

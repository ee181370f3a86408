import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class RulesTest {
    @Test
    public void directionsFollowTheAngleCircleAndItsBorders() {
        assertEquals(1, Sprite.directionOf(10, 0));
        assertEquals(0, Sprite.directionOf(-10, 0));
        assertEquals(3, Sprite.directionOf(0, 10));
        assertEquals(2, Sprite.directionOf(0, -10));
        assertEquals(32, Collision.angle(5, 5));
        assertEquals(3, Sprite.directionOf(5, 5));
        assertEquals(3, Sprite.directionOf(-5, 5));
        assertEquals(0, Sprite.directionOf(-5, -5));
        assertEquals(1, Sprite.directionOf(5, -5));
        assertEquals(15, Collision.projectX(15, 0));
        assertEquals(-15, Collision.projectY(15, 192));
    }

    @Test
    public void anAnimationRestsAtZeroOnlyAfterItsLastTick() {
        Play.newGame();
        short[] state = new short[2];
        for (int i = 0; i < 6; i++) {
            Sprite.animations[2].advance(6, state);
        }
        assertEquals(2, state[0]);
        assertEquals(2, state[1]);
        Sprite.animations[2].advance(6, state);
        assertEquals(0, state[0]);
        assertEquals(0, state[1]);
    }

    @Test
    public void theBulletPoolTakesTheLowestFreeSlotUpToTwenty() {
        Play.newGame();
        assertNull(Bullet.add2(null, 5, 3, 18, -1, 100, 100, 0, 0, 360, 15, null));
        Bullet first = Bullet.add2(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null);
        Bullet second = Bullet.add2(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null);
        assertEquals(1, second.attributes[0]);
        first.advance();
        assertSame(first, Bullet.add2(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null));
        for (int i = 2; i < 20; i++) {
            assertNotNull(Bullet.add2(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null));
        }
        assertNull(Bullet.add2(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null));
        assertEquals(20, Bullet.count);
    }

    @Test
    public void damageIsRolledAndCutByDefenceAndDeathClampsHp() {
        Play.newGame();
        Player player = Game.player;
        int hp = player.bounds[4];
        int damage = player.takeDamage(100, 500);
        assertTrue(damage >= 45 && damage <= 54);
        assertEquals(hp - damage, player.bounds[4]);
        player.changeHp(-1000);
        assertTrue(player.hasFlag(128));
        assertEquals(0, player.bounds[4]);
    }

    @Test
    public void floorsAreWalkableAndWallsAreNot() {
        Play.newGame();
        assertTrue(TileMap.isWalkable(56, 56));
        assertFalse(TileMap.isWalkable(8, 56));
        assertFalse(TileMap.isWalkable(264, 120));
        assertTrue(TileMap.isWalkable(264, 200));
    }

    @Test
    public void aHeldKeyCountsAsPressedOnce() {
        KeyInput.reset();
        KeyInput.keyState = KeyInput.keyToBit(-5);
        KeyInput.update();
        assertTrue(KeyInput.isPressed(16384));
        KeyInput.update();
        assertFalse(KeyInput.isPressed(16384));
        assertTrue(KeyInput.isHeld(16384));
    }
}

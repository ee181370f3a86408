/*
 * Checks game rules against the data MakeRes generates: direction and angle math, animation
 * ticking, the twenty-slot bullet pool and wall stops, map drawing, byte-at-a-time animation
 * loading, damage and death, walkability and key edges. Most tests start with Play.newGame, and
 * the key test starts with KeyInput.reset, before touching shared static state.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class RulesTest {
    @Test
    public void directionsFollowTheAngleCircleAndItsBorders() {
        // Each axis-aligned offset maps to its own direction.
        assertEquals(1, Sprite.directionOf(10, 0));
        assertEquals(0, Sprite.directionOf(-10, 0));
        assertEquals(3, Sprite.directionOf(0, 10));
        assertEquals(2, Sprite.directionOf(0, -10));
        assertEquals(32, Collision.angle(5, 5));
        // Exact diagonals lie on direction borders, and these checks pin which side each one
        // takes.
        assertEquals(3, Sprite.directionOf(5, 5));
        assertEquals(3, Sprite.directionOf(-5, 5));
        assertEquals(0, Sprite.directionOf(-5, -5));
        assertEquals(1, Sprite.directionOf(5, -5));
        // projectX(15, 0) keeps the full length on x, and projectY(15, 192) is expected to give
        // the full length negated.
        assertEquals(15, Collision.projectX(15, 0));
        assertEquals(-15, Collision.projectY(15, 192));
    }

    @Test
    public void anAnimationRestsAtZeroOnlyAfterItsLastTick() {
        Play.newGame();
        short[] state = new short[2];
        for (int i = 0; i < 6; i++) {
            // MakeRes gives sequence 6 frames of 2, 2 and 3 ticks, seven in all. Six calls leave
            // both state entries at 2, and the seventh returns them to 0.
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
        // A call with 360 in this argument position is expected to be refused, while the same call
        // with 0 succeeds.
        assertNull(Bullet.add(null, 5, 3, 18, -1, 100, 100, 0, 0, 360, 15, null));
        Bullet first = Bullet.add(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null);
        Bullet second = Bullet.add(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null);
        // attributes[0] holds the slot index, so the second bullet lands in slot 1.
        assertEquals(1, second.attributes[0]);
        // After the first bullet advances, the next add is expected to return that same object for
        // slot 0 rather than take a higher slot.
        first.advance();
        assertSame(first, Bullet.add(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null));
        // Slots 0 and 1 are taken, so eighteen more adds fill slots 2 to 19 and the twenty-first
        // is refused.
        for (int i = 2; i < 20; i++) {
            assertNotNull(Bullet.add(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null));
        }
        assertNull(Bullet.add(null, 5, 3, 18, -1, 100, 100, 0, 0, 0, 15, null));
        assertEquals(20, Bullet.count);
    }

    @Test
    public void aWallBlockedBulletStopsBeforeAWall() {
        Play.newGame();
        // Starting at x 40, the bullet is expected to end freed (slot -1) with attributes[6] at
        // 16. That is the first x past border column 0, which covers x 0 to 15 with 16-pixel
        // tiles.
        Bullet bullet = Bullet.add(null, 3, 3, 18, -1, 40, 56, 0, 0, 180, 8, null);
        for (int i = 0; i < 10; i++) {
            Bullet.updatePool();
        }
        assertEquals(-1, bullet.attributes[0]);
        assertEquals(16, bullet.attributes[6]);
    }

    @Test
    public void theMapDrawsTwentyBulletsAndSkipsBuildValuesOfNoBlock() {
        Play.newGame();
        TileMap.setLayerValue((byte) 1, 120, 40, (byte) -50);
        for (int i = 0; i < 20; i++) {
            // Places twenty bullets in two rows of ten, 16 pixels apart, from x 24 to 168 at y 88
            // and 120.
            Bullet.add(null, 5, 3, 18, -1, 24 + i % 10 * 16, 88 + i / 10 * 32, 0, 0, 0, 0, null);
        }
        Image image = Image.createImage(176, 220);
        Play.game.paint(image.getGraphics());
        int[] rgb = new int[1];
        // World point (168, 116) is 4 pixels above the twentieth bullet at (168, 120). 0xFFF0A0 is
        // the second palette colour MakeRes gives every animation sheet.
        image.getRGB(rgb, 0, 1, 168 - Game.viewBounds[0], 116 - Game.viewBounds[1], 1, 1);
        assertEquals(0xFFF0A0, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void animationsLoadFromAStreamThatReadsOneByteAtATime() throws Exception {
        Play.newGame();
        final InputStream file = "".getClass().getResourceAsStream("/res/anim.bin");
        // Bulk reads return at most one byte, so the loaded data matches only if Animation.load
        // copes with short reads.
        DataInputStream in = new DataInputStream(new InputStream() {
            public int read() throws IOException {
                return file.read();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return file.read(b, off, Math.min(len, 1));
            }
        });
        // The leading byte is the animation count, one per entry of LOOKS in MakeRes.
        assertEquals(8, in.readByte());
        for (int i = 0; i < 8; i++) {
            assertArrayEquals(Sprite.animations[i].data, Animation.load(in).data);
        }
    }

    @Test
    public void damageIsRolledAndCutByDefenceAndDeathClampsHp() {
        Play.newGame();
        Player player = Game.player;
        int hp = player.bounds[4];
        // The roll is expected to fall between 45 and 54 for these arguments and to come off hp in
        // bounds[4] in full.
        int damage = player.takeDamage(100, 500);
        assertTrue(damage >= 45 && damage <= 54);
        assertEquals(hp - damage, player.bounds[4]);
        // Losing far more than the remaining hp is expected to set flag 128 and leave hp at 0, not
        // negative.
        player.changeHp(-1000);
        assertTrue(player.hasFlag(128));
        assertEquals(0, player.bounds[4]);
    }

    @Test
    public void floorsAreWalkableAndWallsAreNot() {
        Play.newGame();
        // With 16-pixel tiles, (56, 56) is floor at column 3, row 3, and (8, 56) is border column
        // 0. (264, 120) is column 16, row 7 of the divider, while (264, 200) falls in its gap at
        // row 12.
        assertTrue(TileMap.isWalkable(56, 56));
        assertFalse(TileMap.isWalkable(8, 56));
        assertFalse(TileMap.isWalkable(264, 120));
        assertTrue(TileMap.isWalkable(264, 200));
    }

    @Test
    public void aHeldKeyCountsAsPressedOnce() {
        KeyInput.reset();
        KeyInput.keyState = KeyInput.keyToBit(-5);
        // The first update after the key goes down reports a press. The second, with the key still
        // down, reports only a hold.
        KeyInput.update();
        assertTrue(KeyInput.isPressed(16384));
        KeyInput.update();
        assertFalse(KeyInput.isPressed(16384));
        assertTrue(KeyInput.isHeld(16384));
    }
}

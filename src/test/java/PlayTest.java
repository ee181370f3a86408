/*
 * Each test starts from a new game with its opening event already run out. It moves actors with
 * Play.place, ticks, and checks positions, actions, hp and flags against scene 0's table.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class PlayTest {
    Player player;

    @Before
    public void newGame() {
        Play.newGame();
        player = Game.player;
    }

    @Test
    public void newGameLoadsSceneZeroWithEveryActorClass() {
        // The map is 512 by 448 pixels.
        assertEquals(512, TileMap.pixelWidth);
        assertEquals(448, TileMap.pixelHeight);
        // The player's actor id is 0, so register puts it in slot 0.
        assertSame(player, Game.sprites[0]);
        assertSame(player, Game.players[0]);
        assertEquals(8, Sprite.animations.length);
        Class<?>[] classes = {Enemy.class, EnemyActor.class, Boss.class, Pickup.class, Patroller.class, Hero.class, Trigger.class};
        // Each count matches that class's rows in scene 0. Finding index count - 1 but not index
        // count pins the count exactly.
        int[] counts = {1, 2, 1, 3, 2, 1, 1};
        for (int i = 0; i < classes.length; i++) {
            assertNotNull(classes[i].getName(), Play.find(classes[i], counts[i] - 1));
            assertNull(classes[i].getName(), Play.find(classes[i], counts[i]));
        }
    }

    @Test
    public void arrowKeysWalkThePlayerUntilAWall() {
        // From (56, 56) the player stops against walls at x 21 and then y 21. Direction 0 faces
        // left.
        Play.hold(Play.LEFT, 10);
        assertEquals(0, player.attrs[14]);
        assertEquals(21, player.attrs[8]);
        assertEquals(56, player.attrs[9]);
        Play.hold(Play.UP, 10);
        assertEquals(21, player.attrs[9]);
    }

    @Test
    public void paintDrawsTheMapAndThePlayerAtTheCamera() {
        Image image = Image.createImage(176, 220);
        Play.game.paint(image.getGraphics());
        int[] rgb = new int[1];
        // Four pixels above the player's feet, in screen coordinates, must be the player's colour,
        // and map pixel (2, 2) must be the tile's colour.
        image.getRGB(rgb, 0, 1, player.attrs[8] - Game.viewBounds[0], player.attrs[9] - Game.viewBounds[1] - 4, 1, 1);
        assertEquals(0x3060E0, rgb[0] & 0xFFFFFF);
        image.getRGB(rgb, 0, 1, 2 - Game.viewBounds[0], 2 - Game.viewBounds[1], 1, 1);
        assertEquals(0x6B5A4A, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void hitsLowerAnEnemysHpAndKillItForExperienceAndALevel() {
        EnemyActor enemy = (EnemyActor) Play.find(EnemyActor.class, 0);
        // Both are placed afresh each round, since classFlags gives EnemyActor knockback. Each
        // round must either lower hp or kill.
        enemy.bounds[23] = 0;
        int hp = enemy.bounds[4];
        for (int i = 0; i < 10 && !enemy.hasFlag(256); i++) {
            Play.place(player, 92, 72, 1);
            Play.place(enemy, 118, 72, 0);
            Play.press(Play.FIRE);
            Play.ticks(10);
            assertTrue(enemy.bounds[4] < hp || enemy.hasFlag(256));
            hp = enemy.bounds[4];
        }
        assertTrue(enemy.hasFlag(256));
        assertEquals(0, enemy.bounds[4]);
        assertEquals(2, player.bounds[0]);
        assertEquals(5, player.bounds[12]);
        assertEquals(1, Play.sparks());
    }

    @Test
    public void theChestOpensWhenFacedAndItsHealIsPickedUp() {
        // The chest is actor 1 at (104, 40), just above the player, who faces 2. hp 100 becomes
        // 150, matching the row's attrs[16] of 50, and no Spark is left.
        Pickup chest = (Pickup) Play.find(Pickup.class, 0);
        Play.place(player, 104, 56, 2);
        player.bounds[4] = 100;
        Play.press(Play.FIRE);
        Play.ticks(2);
        assertEquals(2, chest.attrs[3]);
        assertEquals(150, player.bounds[4]);
        assertEquals(0, Play.sparks());
    }

    @Test
    public void aBreakableBreaksWhenHitAndDropsAHealIfASlotIsFree() {
        // The jar is actor 3 at (72, 104), to the player's right. The other breakable is actor 2
        // at (40, 104), to the left.
        Pickup jar = (Pickup) Play.find(Pickup.class, 2);
        Play.place(player, 56, 104, 1);
        Play.press(Play.FIRE);
        Play.ticks(10);
        assertTrue(jar.hasFlag(256));
        assertEquals(1, Play.sparks());
        Pickup other = (Pickup) Play.find(Pickup.class, 1);
        // Raises attrs[17] from the row's 50 to 100, then fills every free slot with Sparks, so
        // the drop finds no room.
        other.attrs[17] = 100;
        while (Spark.spawn((byte) -1, 0) != null) {
        }
        int sparks = Play.sparks();
        Play.place(player, 56, 104, 0);
        Play.press(Play.FIRE);
        Play.ticks(10);
        assertTrue(other.hasFlag(256));
        assertEquals(sparks, Play.sparks());
    }

    @Test
    public void theRangedEnemyWakesAndItsBulletsHurtThePlayer() {
        // (200, 130) lies inside the ranged EnemyActor's bounds, 128..240 by 112..224. At most one
        // of its bullets is out at a time.
        Play.place(player, 200, 130, 3);
        int fired = 0;
        for (int i = 0; i < 60 && player.bounds[4] == player.bounds[5]; i++) {
            Play.ticks(1);
            fired = Math.max(fired, Bullet.count);
        }
        assertEquals(1, fired);
        assertTrue(player.bounds[4] < player.bounds[5]);
        assertEquals(6, player.attrs[3]);
    }

    @Test
    public void enemiesLeaveAHiddenPlayerAlone() {
        // Once the archer is awake (action 5), clearing the player's flag 16 must stop both the
        // archer's bullets and the boss placed right beside the player.
        EnemyActor archer = (EnemyActor) Play.find(EnemyActor.class, 1);
        Boss boss = (Boss) Play.find(Boss.class, 0);
        Play.place(player, 200, 130, 3);
        for (int i = 0; i < 60 && archer.attrs[3] != 5; i++) {
            Play.ticks(1);
        }
        assertEquals(5, archer.attrs[3]);
        player.clearFlag(16);
        Play.place(boss, 208, 130, 0);
        Play.ticks(40);
        assertEquals(0, Bullet.count);
        assertEquals(player.bounds[5], player.bounds[4]);
        assertEquals(0, boss.attrs[3]);
    }

    @Test
    public void theBossAttacksThePlayerInItsRoom() {
        Boss boss = (Boss) Play.find(Boss.class, 0);
        // Forty pixels above the boss puts the player inside its room, 304..496 by 304..432.
        Play.place(player, boss.attrs[8], boss.attrs[9] - 40, 3);
        for (int i = 0; i < 100 && player.bounds[4] == player.bounds[5]; i++) {
            Play.ticks(1);
        }
        assertTrue(player.bounds[4] < player.bounds[5]);
    }

    @Test
    public void aKilledBossDropsHeals() {
        Boss boss = (Boss) Play.find(Boss.class, 0);
        // hp is refilled each round so the player survives the fight.
        boss.bounds[25] = 0;
        for (int i = 0; i < 200 && !boss.hasFlag(256); i++) {
            player.bounds[4] = player.bounds[5];
            Play.place(player, boss.attrs[8] - 26, boss.attrs[9], 1);
            Play.press(Play.FIRE);
            Play.ticks(6);
        }
        assertTrue(boss.hasFlag(256));
        assertTrue(Play.sparks() >= 1);
    }

    @Test
    public void theGameIsOverWhenThePlayersDeathEnds() {
        Play.place(player, 200, 130, 3);
        // The player has one hp beside the archer. The death ends play, and item 1 then refuses to
        // resume because inGame is false.
        player.bounds[4] = 1;
        for (int i = 0; i < 100 && Game.screen == Game.PLAY; i++) {
            Play.ticks(1);
        }
        assertTrue(player.hasFlag(256));
        assertEquals(Game.MENU, Game.screen);
        Game.menuIndex = 1;
        Play.press(Play.FIRE);
        assertEquals(Game.MENU, Game.screen);
    }

    @Test
    public void aWanderingPatrollerRunsFromThePlayer() {
        // With the player 26 pixels to its left, the critter flees right (direction 1) at 2 pixels
        // a tick.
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
        // Moving the player to (450, 40) takes the camera to x 336, y 0, away from the bird's home
        // at (120, 264). The bird then goes back there and rests.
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
        // The lurker is actor 9 at (152, 40). Standing at (150, 60) shows it, and going back to
        // the start hides it.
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
        // The Hero at (136, 24) is hidden after the opening event. Approaching shows it, and
        // within 72 ticks it ends with flag 256 and is hidden.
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

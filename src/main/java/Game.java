/*
 * Runs the MIDlet's canvas. A thread started by showNotify calls step about every 66 ms, which
 * either moves through the menu screens or plays one tick, then repaints. Play keeps its world in
 * static arrays: scene rows become sprites in numbered slots, each tick updates them in slot
 * order, re-sorts them by y for drawing and moves the camera. While a timed event (activeSprite)
 * runs, nothing else moves until its path ends. newGame must run before play, because play reads
 * player.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {
    /**
     * Values of screen. choose sends menu items 0, 2 and 3 to PLAY, ABOUT and HELP, and paint
     * draws the map only on PLAY.
     */
    public static final int MENU = 0, ABOUT = 1, HELP = 2, PLAY = 3;

    /**
     * Sprite slots; a scene actor's slot is its actor id attrs[1], Sparks take free ones.
     */
    public static Sprite[] sprites = new Sprite[40];
    /**
     * Maps an actor id to its slot. register writes each id to itself, so getSpriteById(id)
     * returns sprites[id].
     */
    public static short[] spriteIndices = new short[40];
    /**
     * Holds just the keyed player. register replaces the array whenever a sprite with class id 5
     * registers.
     */
    public static Player[] players = new Player[0];
    /**
     * The player the keys drive, class id 5.
     */
    public static Player player;
    /**
     * The live slots, sorted by y for drawing.
     */
    public static short[] spriteOrder = new short[40];
    /**
     * How many leading entries of spriteOrder are valid. paint draws only those.
     */
    public static int spriteCount;
    /**
     * Per class id: 1 hit by the player's attack and by bullets with bits 8 or 16, 2 damaged like
     * the player, 4 damaged and knocked away by angle, 16 frames not advanced. Class ids: 0 Spark,
     * 1 Enemy, 2 EnemyActor, 3 Boss, 4 Pickup, 5 Player, 7 Patroller, 8 Hero, 9 Trigger.
     */
    public static final byte[] classFlags = {0, 0, 5, 5, 1, 2, 0, 0, 0, 16};
    /**
     * The map's rectangle and the camera's, in map pixels: {left, top, right, bottom}.
     */
    public static short[] area = new short[4];
    public static short[] viewBounds = new short[4];
    /**
     * The sprite whose event checkTrigger started last. Nothing here clears it when that event
     * ends.
     */
    public static Sprite activeTrigger;
    /**
     * The sprite whose path runs as the current event; null while none runs.
     */
    public static Sprite activeSprite;
    /**
     * -1 marks an event that has only just started, so that play's next tick restarts tick at 0.
     * play then sets it to 0.
     */
    public static int activeIndex;
    public static int sceneIndex;
    /**
     * Event time advances one step per three ticks, so tick 16 gives 5.
     */
    public static int pathTime;
    /**
     * Counts play ticks. newGame and each event's first tick reset it to 0. After an event it runs
     * on from the event's count.
     */
    public static int tick;
    public static short[] statusLevels = new short[8];
    public static Image numberFont;
    private static Image icons;
    /**
     * Animations of the shared effects: [1] is the heal drop that Spark shows.
     */
    public static final short[] animationIds = {0, 1};

    /**
     * Scene actors, one row each: the constructor's mode or kind, then the attrs: class id, actor
     * id, flags, action, priority, path, animation, sequence, x, y, bounds (left, top, right,
     * bottom), direction, then what the class's init reads.
     */
    public static final short[][][] scenes = {{
        {0, 5, 0, 24, 0, 0, -1, 2, 2, 56, 56, 0, 0, 0, 0, 3},
        {0, 4, 1, 24, 0, 0, -1, 5, 0, 104, 40, 0, 0, 0, 0, 3, 0, 50, 100},
        {1, 4, 2, 24, 0, 0, -1, 5, 0, 40, 104, 0, 0, 0, 0, 3, 0, 30, 50},
        {2, 4, 3, 24, 0, 0, -1, 5, 1, 72, 104, 0, 0, 0, 0, 3, 0, 30, 100},
        {0, 2, 4, 24, 0, 0, -1, 3, 2, 184, 72, 112, 16, 240, 144, 3,
            0, 1, 60, 100, 100, 3, 10, 16, 20, 40, 40, 10, -1, 0, 0},
        {2, 2, 5, 24, 0, 0, -1, 3, 18, 200, 184, 128, 112, 240, 224, 3,
            11, 1, 60, 100, 80, 3, 12, 32, 80, 20, 30, 10, -1, 160, 160},
        {0, 3, 6, 24, 0, 0, -1, 4, 2, 392, 360, 304, 304, 496, 432, 3,
            0, 60, 100, 40, 0, 0, 0, 0, 0, 3, 300, 20, 80, 50, 100, 100, 32, 24, 128, 128, 10},
        {0, 7, 7, 24, 0, 0, -1, 6, 0, 56, 200, 24, 168, 120, 232, 1, 0, 2},
        {1, 7, 8, 24, 0, 0, -1, 6, 0, 120, 264, 88, 232, 152, 296, 1, 0, 3},
        {0, 1, 9, 24, 0, 0, -1, 7, 0, 152, 40, 120, 16, 200, 80, 3, 0, 2},
        {0, 8, 10, 24, 0, 0, 1, 0, 0, 136, 24, 120, 8, 168, 72, 3},
        {0, 9, 11, 24, 0, 0, 0, -1, 1, 264, 200, 256, 176, 288, 240, 3},
    }};
    /**
     * Per scene, per path: 9-byte entries of time (2 bytes), frame, 0, x (2), y (2) and flags
     * (1 face right, 2 or 4 hidden, 8 end), built from rows of {time, frame, x, y, flags}.
     */
    public static final byte[][][] paths = {{
        path(new int[] {0, 1, 264, 200, 0, 15, 1, 392, 360, 0, 25, 1, 392, 360, 0, 40, 1, 264, 200, 0, 41, 1, 264, 200, 8}),
        path(new int[] {0, 0, 136, 24, 0, 10, 0, 136, 88, 0, 20, 0, 136, 88, 0, 30, 0, 136, 24, 0, 31, 0, 136, 24, 10}),
    }};

    public static int screen;
    public static int menuIndex;
    public static boolean inGame;
    /**
     * The loop's token. run continues only while this field holds its own thread, so clearing it
     * ends the loop after the current frame. volatile makes that change visible to the looping
     * thread.
     */
    private static volatile Thread thread;

    /**
     * Fills the screen and loads the digit strip and the icon strip. A load failure is printed,
     * and the field it was loading stays null.
     */
    public Game() {
        setFullScreenMode(true);
        try {
            numberFont = Image.createImage("/res/number.png");
            icons = Image.createImage("/res/icon.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs rows of five ints into 9-byte path entries and leaves byte 3 at 0. For example, the
     * row {15, 1, 392, 360, 0} becomes 0, 15, 1, 0, then 1 and -120 for x (392 is 0x188), then 1
     * and 104 for y, then 0.
     */
    private static byte[] path(int[] rows) {
        byte[] b = new byte[rows.length / 5 * 9];
        for (int i = 0, j = 0; i < rows.length; i += 5, j += 9) {
            b[j] = (byte) (rows[i] >> 8);
            b[j + 1] = (byte) rows[i];
            b[j + 2] = (byte) rows[i + 1];
            b[j + 4] = (byte) (rows[i + 2] >> 8);
            b[j + 5] = (byte) rows[i + 2];
            b[j + 6] = (byte) (rows[i + 3] >> 8);
            b[j + 7] = (byte) rows[i + 3];
            b[j + 8] = (byte) rows[i + 4];
        }
        return b;
    }

    /**
     * Joins two path bytes. Masking lo stops its sign from spreading, so (1, -120) gives 256 | 136
     * = 392.
     */
    public static final short toShort(byte hi, byte lo) {
        return (short) (hi << 8 | lo & 0xFF);
    }

    /**
     * Reorders the arguments into MIDP's drawRegion order, where the transform comes before the
     * destination.
     */
    public static final void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /**
     * Icons are 8 by 8 pixels side by side in one strip, drawn centred on (x, y).
     */
    public static final void drawIcon(Graphics g, int id, int x, int y) {
        drawRegion(g, icons, id << 3, 0, 8, 8, x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
    }

    /**
     * Puts s in the slot named by its actor id, replacing whatever was there. It also starts s's
     * path at attrs[5]; -1 is the value play treats as no path.
     */
    public static final void register(Sprite s) {
        sprites[s.attrs[1]] = s;
        spriteIndices[s.attrs[1]] = s.attrs[1];
        s.pathIndex = s.attrs[5];
        if (s.attrs[0] == 5) {
            player = (Player) s;
            players = new Player[] {player};
        }
    }

    public static final Sprite getSpriteById(int id) {
        return sprites[spriteIndices[id]];
    }

    /**
     * Returns the first empty slot, or -1 when all 40 slots are taken.
     */
    public static final int allocSlot() {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts s's timed event as a touch Trigger does, unless an event is running.
     */
    public static final void checkTrigger(Sprite s) {
        // A trigger that arrives while an event runs is ignored, not queued.
        if (activeSprite == null) {
            activeTrigger = s;
            activeSprite = s;
            // Makes play restart tick at the event's first step.
            activeIndex = -1;
            s.triggered = true;
        }
    }

    /**
     * Order matters here. The map loads first because area and the camera read its size, and
     * animations load before the actors are built. The slot array is replaced, so sprites from an
     * earlier game are dropped.
     */
    public static final void newGame() {
        Bullet.destroyAll();
        sceneIndex = 0;
        TileMap.loadMap(sceneIndex);
        // right and bottom are inclusive, hence the minus one: a 512 by 448 map gives {0, 0, 511,
        // 447}.
        area = new short[] {0, 0, (short) (TileMap.pixelWidth - 1), (short) (TileMap.pixelHeight - 1)};
        try {
            // The file starts with a count byte and then holds that many animations. A read error
            // is printed and leaves the later entries null.
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/res/anim.bin"));
            Sprite.animations = new Animation[in.readByte()];
            for (int i = 0; i < Sprite.animations.length; i++) {
                Sprite.animations[i] = Animation.load(in);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sprites = new Sprite[40];
        activeTrigger = activeSprite = null;
        tick = 0;
        Sprite.walkingCount = 0;
        KeyInput.reset();
        short[][] scene = scenes[sceneIndex];
        for (int i = 0; i < scene.length; i++) {
            // Drops the row's first value, the constructor's mode, so that attrs[0] is the class
            // id.
            short[] attrs = new short[scene[i].length - 1];
            System.arraycopy(scene[i], 1, attrs, 0, attrs.length);
            create(attrs[0], scene[i][0]).init(attrs);
        }
        sortSprites();
        // Game sets player only in register, and centreOn reads it here.
        centreOn(player);
        inGame = true;
    }

    /**
     * Only EnemyActor, Pickup and Patroller receive the mode. Any class id not listed, 9 included,
     * makes a Trigger.
     */
    private static Sprite create(int classId, int mode) {
        switch (classId) {
            case 1:
                return new Enemy();
            case 2:
                return new EnemyActor(mode);
            case 3:
                return new Boss();
            case 4:
                return new Pickup(mode);
            case 5:
                return new Player();
            case 7:
                return new Patroller(mode);
            case 8:
                return new Hero();
            default:
                return new Trigger();
        }
    }

    /**
     * Insertion sort of the occupied slots by y (attrs[9]). The strict comparison keeps sprites
     * with equal y in slot order, so the later slot draws on top.
     */
    private static void sortSprites() {
        spriteCount = 0;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                continue;
            }
            // k starts at the end of the sorted part, and entries with a larger y shift up one
            // place.
            int k = spriteCount++;
            while (k > 0 && sprites[spriteOrder[k - 1]].attrs[9] > sprites[i].attrs[9]) {
                spriteOrder[k] = spriteOrder[k - 1];
                k--;
            }
            spriteOrder[k] = (short) i;
        }
    }

    /**
     * Puts s in the middle of a 176 by 220 view, clamped to the map. On a 512 by 448 map, a sprite
     * at (392, 360) gives x 304 and y min(250, 228) = 228. A map narrower than 176 pins x at 0.
     */
    private static void centreOn(Sprite s) {
        int x = Math.max(0, Math.min(s.attrs[8] - 88, TileMap.pixelWidth - 176));
        int y = Math.max(0, Math.min(s.attrs[9] - 110, TileMap.pixelHeight - 220));
        viewBounds[0] = (short) x;
        viewBounds[1] = (short) y;
        viewBounds[2] = (short) (x + 176);
        viewBounds[3] = (short) (y + 220);
    }

    /**
     * One tick of play. While an event runs only its path moves; otherwise every sprite with flag 8
     * updates and plays its frame, then the bullets move and the camera follows the player.
     */
    public static final void play() {
        if (activeSprite != null) {
            // First tick of a new event: the clock restarts so that path time begins at 0.
            if (activeIndex == -1) {
                tick = 0;
                activeIndex = 0;
            }
            pathTime = tick / 3;
            activeSprite.followPath();
            tick++;
            // A pathIndex of -1 ends the event, and the camera goes back to the player.
            if (activeSprite.pathIndex == -1) {
                activeSprite = null;
                centreOn(player);
            } else {
                centreOn(activeSprite);
            }
            // While an event runs, no sprite updates, no bullet moves and no sort happens.
            return;
        }
        // Updates run in slot order, not in y order.
        for (int i = 0; i < sprites.length; i++) {
            Sprite s = sprites[i];
            if (s != null && s.hasFlag(8)) {
                s.update();
                s.playFrame();
            }
            // This check runs after every slot. Once the player carries flag 256, the tick stops
            // at once, bullets and camera stay as they were, and inGame false blocks resuming.
            if (player.hasFlag(256)) {
                inGame = false;
                screen = MENU;
                return;
            }
        }
        Bullet.updatePool();
        sortSprites();
        centreOn(player);
        tick++;
    }

    /**
     * In the menu only one key acts per tick: up wins over down, and either wins over select.
     */
    public static final void step() {
        switch (screen) {
            case MENU:
                if (KeyInput.isPressed(1)) {
                    // Adding 4 mod 5 steps back with wrap-around, so 0 goes to 4.
                    menuIndex = (menuIndex + 4) % 5;
                } else if (KeyInput.isPressed(2)) {
                    menuIndex = (menuIndex + 1) % 5;
                } else if (KeyInput.isPressed(4096 | 16384)) {
                    // Either of the two select bits reaches here.
                    choose();
                }
                break;
            case ABOUT:
            case HELP:
                // Bit 8192 returns to the menu from every other screen. In play it also skips that
                // tick.
                if (KeyInput.isPressed(8192)) {
                    screen = MENU;
                }
                break;
            default:
                if (KeyInput.isPressed(8192)) {
                    screen = MENU;
                } else {
                    play();
                }
        }
    }

    /**
     * Item 1 resumes only a game still in progress. Item 4, or any higher index, stops the loop
     * and destroys the MIDlet.
     */
    private static void choose() {
        switch (menuIndex) {
            case 0:
                newGame();
                screen = PLAY;
                break;
            case 1:
                if (inGame) {
                    screen = PLAY;
                }
                break;
            case 2:
                screen = ABOUT;
                break;
            case 3:
                screen = HELP;
                break;
            default:
                // Clearing thread lets run's loop end.
                thread = null;
                CMIDlet.instance.destroyApp(true);
        }
    }

    /**
     * Starts a loop only when none is running, so repeated shows never make two.
     */
    protected void showNotify() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Ends the loop after its current frame; showNotify starts a fresh one.
     */
    protected void hideNotify() {
        thread = null;
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            KeyInput.update();
            step();
            repaint();
            serviceRepaints();
            // Aims for one frame every 66 ms, about 15 a second. A 20 ms frame sleeps 46 ms, and
            // an overlong frame still sleeps 1 ms.
            long rest = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * keyState holds one bit per held key: set here, cleared on release.
     */
    protected void keyPressed(int keyCode) {
        KeyInput.keyState |= KeyInput.keyToBit(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KeyInput.keyState &= ~KeyInput.keyToBit(keyCode);
    }

    /**
     * In play, only sprites with flag 16 draw, in spriteOrder, so sprites lower on the map cover
     * those above. Each is drawn at its map position minus the camera's corner.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (screen == PLAY) {
            int x = viewBounds[0];
            int y = viewBounds[1];
            TileMap.draw(g, x, y);
            for (int i = 0; i < spriteCount; i++) {
                Sprite s = sprites[spriteOrder[i]];
                if (s != null && s.hasFlag(16)) {
                    s.paint2(g, s.attrs[8] - x, s.attrs[9] - y);
                }
            }
            return;
        }
        // Text screens centre their lines. With 5 lines and a 14-pixel font, the step is 16 and
        // the block starts at (220 - 80) / 2 = 70.
        String[] lines = screen == MENU ? TextResources.menuItems : screen == ABOUT ? TextResources.contactLines : TextResources.helpLines;
        g.setFont(screen == MENU ? TextResources.largeFont : TextResources.smallFont);
        int lineHeight = g.getFont().getHeight() + 2;
        int top = (getHeight() - lines.length * lineHeight) / 2;
        for (int i = 0; i < lines.length; i++) {
            // The chosen menu item shows in yellow.
            g.setColor(screen == MENU && i == menuIndex ? 0xFFCC00 : 0xFFFFFF);
            g.drawString(lines[i], getWidth() / 2, top + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }
}

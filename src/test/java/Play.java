/**
 * Drives the game as its thread does: keys through Game's own handlers, then a tick of
 * KeyInput.update() and Game.step().
 */
public final class Play {
    /**
     * Read when Play loads inside the MIDlet's loader, after the host has made the screen.
     */
    static final Game game = CMIDlet.mainScreen;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Stops the Game's own thread once the host has shown the Game, so the tests alone tick it. */
    public static void stopTicking() throws Exception {
        while (!game.isShown()) {
            Thread.sleep(10);
        }
        // The sleeps let the host settle and the old loop, which sleeps up to 66 ms, see its
        // cleared thread and exit.
        Thread.sleep(100);
        game.hideNotify();
        Thread.sleep(300);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            KeyInput.update();
            Game.step();
        }
    }

    static void press(int key) {
        hold(key, 1);
    }

    static void hold(int key, int n) {
        game.keyPressed(key);
        ticks(n);
        game.keyReleased(key);
        // One more tick after release, so KeyInput sees the key go up before the next press.
        ticks(1);
    }

    /** Chooses the first menu item and lets the opening event run out. */
    static void newGame() {
        KeyInput.reset();
        Game.screen = Game.MENU;
        Game.menuIndex = 0;
        press(FIRE);
        while (Game.activeSprite != null) {
            ticks(1);
        }
    }

    static Sprite find(Class<?> c, int n) {
        for (int i = 0; i < Game.sprites.length; i++) {
            // n counts down, so this returns the nth match, from 0, in slot order.
            if (c.isInstance(Game.sprites[i]) && n-- == 0) {
                return Game.sprites[i];
            }
        }
        return null;
    }

    /** Moves a sprite and its home point. */
    static void place(Sprite s, int x, int y, int dir) {
        s.setPosition((short) x, (short) y);
        s.originX = (short) x;
        s.originY = (short) y;
        s.attrs[14] = (short) dir;
    }

    static int sparks() {
        int n = 0;
        for (int i = 0; i < Game.sprites.length; i++) {
            if (Game.sprites[i] instanceof Spark) {
                n++;
            }
        }
        return n;
    }
}

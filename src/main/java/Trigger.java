/*
 * An invisible sprite whose attrs[7] selects its kind. Kind 0 returns false from update whenever
 * checkTimer reports true. Kind 1, once the player stands inside its bounds or activated is set,
 * becomes Game.activeTrigger. It then sets Game.activeSprite from the id in attrs[1], returns
 * sprite 0 to action 0 and clears all key state.
 */
import javax.microedition.lcdui.Graphics;

public final class Trigger extends Sprite {

public boolean activated = false;

public final void init() {
}

public final void onActionChanged() {
}

public final boolean update() {
	if (attrs[7] == 0) {
		if (checkTimer()) {
			return false;
		}
	} else if (attrs[7] == 1 && Game.activeTrigger != this) {
		final Sprite p = Game.player;
		final short[] b = getBounds();
		if (activated || Collision.overlaps(p.attrs[8], p.attrs[9], b[0], b[1], b[2], b[3])) {
			// A different trigger already active has its pathIndex reset, and this trigger gains
			// flag 256.
			if (Game.activeTrigger != null && Game.activeTrigger != this) {
				Game.activeTrigger.pathIndex = -1;
				addFlag(256);
			}
			Game.activeSprite = Game.getSpriteById(attrs[1]);
			Game.activeTrigger = this;
			Game.activeIndex = -1;
			for (int i = 0; i < 1; i++) {
				if (Game.sprites[i].hasFlag(8)) {
					Game.sprites[i].setAction((short) 0);
				}
			}
			KeyInput.reset();
		}
	}
	return true;
}

public final void paint2(Graphics g, int x, int y) {
}

public final byte[][] getFrames() {
	if (attrs[7] == 1) {
		return new byte[][] {
			Sprite.groundDirs,
			new byte[0],
		};
	} else {
		return null;
	}
}
}

/**
 * A sprite whose constructor mode picks one of three behaviours. Mode 0 wanders in a random
 * direction. When the player is within 50 pixels on each axis it picks direction 1 if the player
 * lies to its left, else 0, and starts action 9, run by retreat from update. Mode 1 waits until
 * the player enters its area, then moves diagonally by bounds[2] per tick. It returns to its
 * origin once the origin leaves the view. Mode 2 starts action 1 when the player stands within one
 * tile and is not in action 0. Each mode then returns to action 0 when the animation ends.
 */
public final class Patroller extends Sprite {

/**
 * Indexed by action, then facing alone; unlike Boss there is no dirIndex offset.
 */
public static final short[][] moveTable = {
	/* 00 */ {0, 0, 0, 0},
	/* 01 */ {1, 1, 1, 1},
	/* 02 */ {0, 0, 0, 0},
	/* 03 */ {1, 1, 1, 1},
	/* 04 */ {1, 1, 1, 1},
	/* 05 */ {},
	/* 06 */ {},
	/* 07 */ {},
	/* 08 */ {0, 0, 0, 0},
	/* 09 */ {1, 1, 1, 1},
};
/**
 * Idle calls still to skip; set to 10 after a wander step ends or is blocked, cleared by retreat.
 */
private int pauseTimer;
private int mode;

public Patroller(int m) {
	mode = m;
}

/**
 * bounds[2] is the mode 1 step size from attrs[16]; bounds[18] and bounds[19] size the 100 by 100
 * range box.
 */
public final void init() {
	bounds = new short[20];
	bounds[2] = attrs[16];
	bounds[18] = 100;
	bounds[19] = 100;
}

public final void onActionChanged() {
	super.setFrame(moveTable[attrs[3]][0+attrs[14]]);
}

public final boolean update() {
	if (!super.update()) { return false; }
	switch (attrs[3]) {
	case 9:
		retreat();
		return false;
	default:
		return true;
	}
}

public final void onIdle() {
	if (pauseTimer > 0) {
		pauseTimer--;
		return;
	}
	switch (mode) {
	case 0:
		if (isPlayerInRange()) {
			if (attrs[8] > getPlayer().attrs[8]) {
				setDirection((short) 1);
			}
			if (attrs[8] <= getPlayer().attrs[8]) {
				setDirection((short) 0);
			}
			setAction((short) 9);
		} else {
			setDirection((short)Collision.random(2));
			setAction((short) 1);
		}
		break;
	case 1:
		if (isPlayerNear()) {
			if (getPlayer().attrs[8] < attrs[8]) {
				setDirection((short) 1);
			} else {
				setDirection((short) 0);
			}
			setAction((short) 1);
		}
		break;
	case 2:
		// Distance in whole tiles; with tileWidth 16, player x 50 (tile 3) and own x 20 (tile 1),
		// dx is 2 and nothing starts.
		int dx = Math.abs((getPlayer().attrs[8] / TileMap.tileWidth) - (attrs[8] / TileMap.tileWidth));
		int dy = Math.abs((getPlayer().attrs[9] / TileMap.tileHeight) - (attrs[9] / TileMap.tileHeight));
		if (dx <= 1 && dy <= 1 && getPlayer().attrs[3] != 0) {
			setAction((short) 1);
		}
	}
}

public final void onMove() {
	actionTimer++;
	int spdX, spdY, dstX, dstY;
	spdX = spdY = dstX = dstY = 0;
	switch (mode) {
	case 0:
		// On a block or leaving the area it steps back one move while keeping its facing, then
		// rests.
		if (!tryMove(attrs[14]) || !isInArea()) {
			setDirection((short) getOppositeDirection());
			tryMove(attrs[14]);
			setDirection((short) getOppositeDirection());
			pauseTimer = 10;
			setAction((short) 0);
		} else if (isIdle()) {
			pauseTimer = 10;
			setAction((short) 0);
		}
		break;
	case 1:
		int tmpX = 0;
		int tmpY = 0;
		// Facing 1 steps right and up, facing 0 left and up; bounds[2] 3 from (10, 20) with facing
		// 1 gives (13, 17). Other facings leave tmpX and tmpY at 0.
		if (attrs[14] == 1) {
			tmpX = attrs[8] + bounds[2];
			tmpY = attrs[9] - bounds[2];
		} else if (attrs[14] == 0) {
			tmpX = attrs[8] - bounds[2];
			tmpY = attrs[9] - bounds[2];
		}
		// Off the map it stops moving and loses flag 16 instead of being repositioned.
		if (attrs[8] < 0 || attrs[8] >= TileMap.pixelWidth) {
			clearFlag(16);
		} else if (attrs[9] < 0 || attrs[9] >= TileMap.pixelHeight) {
			clearFlag(16);
		} else {
			setPosition((short) tmpX, (short) tmpY);
		}
		// once the origin has left the view, jump back to it
		if (!Collision.overlaps(originX, originY, Game.viewBounds[0], Game.viewBounds[1], Game.viewBounds[2], Game.viewBounds[3])) {
			setPosition(originX, originY);
			addFlag(16);
			setAction((short) 0);
		}
		break;
	case 2:
		
		if (isIdle()) {
			setAction((short) 0);
		}
	}
}

public final void retreat() {
	actionTimer++;
	tryMove(attrs[14]);
	if (isIdle()) {
		pauseTimer = 0;
		setAction((short) 0);
	}
}

public final boolean isInArea() {
	short[] box = getBounds();
	return Collision.overlaps(attrs[8], attrs[9], box[0], box[1], box[2], box[3]);
}

public final boolean isPlayerNear() {
	short[] box = getBounds();
	return Collision.overlaps(getPlayer().attrs[8], getPlayer().attrs[9], box[0], box[1], box[2], box[3]);
}

/**
 * Half sizes from bounds[18] and bounds[19], so with 100 the box is ±50 pixels around the sprite.
 */
public final boolean isPlayerInRange() {
	int left = attrs[8] - (bounds[18] >> 1);
	int top = attrs[9] - (bounds[19] >> 1);
	int right = attrs[8] + (bounds[18] >> 1);
	int bottom = attrs[9] + (bounds[19] >> 1);
	return Collision.overlaps(getPlayer().attrs[8], getPlayer().attrs[9], left, top, right, bottom);
}

public final Sprite getPlayer() {
	return Game.player;
}

public final byte[][] getFrames() {
	return new byte[][] {
		Sprite.groundDirs,
		new byte[0],
	};
}
}

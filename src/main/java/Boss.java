/**
 * An enemy that copies its tuning values from attrs into bounds in init, then reacts through its
 * hook methods. These hooks share cooldown, hitCount, enraged and the captured aim point. While
 * idle it first waits out cooldown. It then answers three counted hits with action 5, starts a
 * charge (action 9, driven from update through chargeAndStrike) when the nearest player is inside
 * its area, or walks back when it has left its origin tile. onHit fixes its aim at frame 0, tick 0
 * and fires one or three bullets on the final tick, then sets a cooldown; takeHit may dodge
 * instead of passing the hit on.
 */
public final class Boss extends Sprite {

private int lastHitX;
private int lastHitY;
/**
 * Number of onIdle calls to skip before deciding again; set to 10 after a blocked or ended move, 5
 * in onDie and bounds[18] after a volley.
 */
private int cooldown;
/**
 * Counts hits passed on to super.takeHit; dodged or ignored hits do not count, and onIdle resets
 * it to 0 once it reaches 3.
 */
private int hitCount;
/**
 * Set by the three-hit counterattack; it forces the two extra bullets on the next volley, which
 * then clears it.
 */
private boolean enraged;
/**
 * Aim point captured from the nearest player at frame 0, tick 0 of onHit; without a target there
 * the previous value is reused.
 */
private int targetX2;
private int targetY2;

/**
 * Row is the action in attrs[3], column is (dir << 2) plus facing attrs[14]; every row has four
 * entries, e.g. action 6 facing 2 gives frame 10.
 */
public static final short[][] frameTable = {
	/* 00 */ {0, 0, 1, 2},
	/* 01 */ {3, 3, 4, 5},
	/* 02 */ {0, 0, 1, 2},
	/* 03 */ {0, 0, 1, 2},
	/* 04 */ {3, 3, 4, 5},
	/* 05 */ {6, 6, 7, 8},
	/* 06 */ {9, 9, 10, 11},
	/* 07 */ {9, 9, 10, 11},
	/* 08 */ {15, 15, 16, 17},
	/* 09 */ {3, 3, 4, 5},
	/* 10 */ {3, 3, 4, 5},
};
	

/**
 * Must run after attrs is filled, since every slot here is read from it; bounds[4] and bounds[5]
 * both start at attrs[25]. bounds[1] = 2 makes Player.onCollide take this boss's damage from
 * bounds[10] rather than bounds[8].
 */
public final void init() {
	bounds = new short[26];
	bounds[8] = attrs[16];
	bounds[9] = attrs[17];
	bounds[10] = attrs[18];
	bounds[11] = attrs[19];
	bounds[15] = attrs[21];
	bounds[17] = attrs[22];
	bounds[14] = attrs[20];
	bounds[16] = attrs[23];
	bounds[2] = attrs[24];
	bounds[5] = bounds[4] = attrs[25];
	bounds[18] = attrs[26];
	bounds[12] = attrs[29];
	bounds[13] = attrs[30];
	bounds[25] = attrs[35];
	bounds[19] = attrs[31];
	bounds[20] = attrs[32];
	bounds[23] = attrs[33];
	bounds[24] = attrs[34];
	bounds[1] = 2;
}

/**
 * Only action 5 uses dirIndex for the row offset; every other action uses 0, so only the facing
 * picks the column.
 */
public final void onActionChanged() {
	byte dir = 0;
	switch (attrs[3]) {
	case 5:
		dir = dirIndex;
		break;
	}
	super.setFrame(frameTable[attrs[3]][(dir << 2) + attrs[14]]);
}

/**
 * When super.update returns false nothing else runs. Action 9 is stepped here each tick by
 * chargeAndStrike; actions 9 and 10 report false, all others true.
 */
public final boolean update() {
	if (!super.update()) { return false; }
	switch (attrs[3]) {
	case 9:
		chargeAndStrike();
		return false;
	case 10:
		return false;
	default:
		return true;
	}
}

/**
 * Checks run in priority order: cooldown first, then the three-hit counterattack, then a charge at
 * a nearby target, then a return to origin.
 */
public final void onIdle() {
	if (cooldown > 0) {
		cooldown--;
		return;
	} else if (hitCount >= 3) {
		enraged = true;
		hitCount = 0;
		setAction((short) 5);
		System.out.println("反击");
		return;
	} else if (isTargetNear()) {
		setAction((short) 9);
	} else if ((attrs[8] / TileMap.tileWidth != originX / TileMap.tileWidth) || (attrs[9] / TileMap.tileHeight != originY / TileMap.tileHeight)) {
		setPatrol(originX, originY, (short) 3, false);
	}
}

/**
 * When blocked or outside its area it reverses, steps once, then reverses again; this backs it off
 * one step while keeping the original facing, then rests 10 idle calls.
 */
public final void onMove() {
	boolean ok = tryMove(attrs[14]);
	if (!isInArea() || !ok) {
		setDirection((short) getOppositeDirection());
		tryMove(attrs[14]);
		setDirection((short) getOppositeDirection());
		cooldown = 10;
		setAction((short) 0);
	} else if (isIdle()) {
		cooldown = 10;
		setAction((short) 0);
	}
}

/**
 * Hits during actions 5, 6 and 7 are ignored. Otherwise Collision.chance(bounds[25]) (from
 * attrs[35]) may dodge: it turns toward the attacker, starts action 7 and returns false without
 * counting the hit.
 */
public final boolean takeHit(Sprite t, boolean b) {
	if (attrs[3] != 7 && attrs[3] != 5 && attrs[3] != 6) {
		if (Collision.chance(bounds[25])) {
			setDirection(directionTo(t));
			setAction((short) 7);
			return false;
		}
		hitCount++;
		return super.takeHit(t, b);
	} 
	return false;
}

public final void onChase() {
	patrol();
}

/**
 * The aim is taken only when frameState is at frame 0, tick 0, so the volley lands where the
 * player stood when the attack began.
 */
public final void onHit() {
	if (frameState[0] == 1 && frameState[1] == 0 && findNearestTarget() != null) {
		targetX2 = findNearestTarget().attrs[8];
		targetY2 = findNearestTarget().attrs[9];
	}
	if (hasFrameEvent()) {
    	applyFrameMove();
    	if (isActiveFrame()) {
    		if (!hitPlayers()) {
    			frameState[1] += getFrameDuration();
    		}
    		final Animation anim = Sprite.animations[attrs[6]];
    		int dc = anim.directionCounts[attrs[7]];
    		int ds = anim.directionStarts[attrs[7]];
    		
    		int si = frameState[0] << 1;
    		// Each frame takes two entries in anim.data, and bits 10 to 14 of the first hold its
    		// tick count; for 0x0C00 h is 3, so the volley fires at frame dc-1, tick 2.
    		int h = (anim.data[ds + si] >> 10 & 0x1F);
    		// fire on the last tick of the last frame
    		if (frameState[0]+1 >= dc && frameState[1]+1 >= h) {
    			Bullet.add("", 69, attrs[6], 18, -1, targetX2, targetY2, 0, 0, 0, 0, this);
    			// The extra pair lands one tile below the aim point and one tile to each side.
    			if (Collision.chance(30) || enraged) {
    				enraged = false;
    				Bullet.add("", 69, attrs[6], 18, -1, targetX2 - TileMap.tileWidth, targetY2 + TileMap.tileHeight, 0, 0, 0, 0, this);
    				Bullet.add("", 69, attrs[6], 18, -1, targetX2 + TileMap.tileWidth, targetY2 + TileMap.tileHeight, 0, 0, 0, 0, this);
    			}
    		}
    	}
    }
	// When the attack animation ends the boss idles for bounds[18] calls, a value copied from
	// attrs[26].
	if (isIdle()) {
		cooldown = bounds[18];
		setAction((short) 0);
	}
}

/**
 * When the position lies outside the attrs[10] to attrs[13] box, each side it crossed is pushed
 * one tile past it; with x 30, attrs[10] 40 and tileWidth 16, attrs[10] becomes 14.
 */
public final void onDie() {
	actionTimer++;
	applyAngleMove();
	if (actionTimer > 1 && isIdle()) {
		cooldown = 5;
		setAction((short) 0);
		hitDir = 0;
		lastHitX = attrs[8];
		lastHitY = attrs[9];
	}
	if (!isInArea()) {
		if (attrs[8] < attrs[10]) {
			attrs[10] = (short) (attrs[8] - TileMap.tileWidth);
		} else if (attrs[8] > attrs[12]) {
			attrs[12] = (short) (attrs[8] + TileMap.tileWidth);
		}
		if (attrs[9] < attrs[11]) {
			attrs[11] = (short) (attrs[9] - TileMap.tileHeight);
		} else if (attrs[9] > attrs[13]) {
			attrs[13] = (short) (attrs[9] + TileMap.tileHeight);
		}
	}
}

/**
 * When idle it may spawn a spark with id attrs[27] (chance attrs[28]) at the tile's near corner.
 * It then spawns one with id bounds[13] at the far corner; a null from Spark.spawn skips
 * placement.
 */
public final void onStop() {
	if (this.isIdle()) {
		// Snaps to the tile's top-left corner plus 1, and the far corner to its last pixel.
		int i2 = attrs[8] / TileMap.tileWidth * TileMap.tileWidth + 1;
		int i3 = attrs[9] / TileMap.tileHeight * TileMap.tileHeight + 1;
		// With tileWidth 16 and x 37: i2 = 33 and x2 = 47, both inside the tile.
		int x2 = (i2 + TileMap.tileWidth - 2);
		int y2 = (i3 + TileMap.tileHeight - 2);
		if (Collision.chance(attrs[28])) {
			Spark s = Spark.spawn((byte) -1, attrs[27]);
			if (s != null) s.setPosition((short) i2, (short) i3);
		}
		Spark s = Spark.spawn((byte) 2, bounds[13]);
		if (s != null) s.setPosition((short) x2, (short) y2);
	}
	super.onStop();
}

/**
 * Faces the nearest player on the first tick and whenever an animation cycle ends. It backs off
 * and idles when blocked. A player in the attack box switches it to action 5, and losing the
 * target from the small box ends the charge.
 */
private void chargeAndStrike() {
	actionTimer++;
	if ((actionTimer == 1 || isIdle()) && findNearestTarget() != null) {
		setDirection(directionTo(findNearestTarget()));
	}
	boolean ok = tryMove(attrs[14]);
	if (!isInArea() || !ok) {
		setDirection((short) getOppositeDirection());
		tryMove(attrs[14]);
		setDirection((short) getOppositeDirection());
		cooldown = 10;
		setAction((short) 0);
	} else if (isPlayerInAttackBox()) {
		setAction((short) 5);
	} else if (!isTargetInSmallBox()) {
		cooldown = 10;
		setAction((short) 0);
	}
}

public final boolean hitPlayers() {
	boolean ok = false;
	for (int i = 0; i < Game.players.length; i++) {
		// Every player overlapping the boss box gets onCollide; the result is true if any one of
		// them accepts it.
		if (Collision.overlaps(getAttackBox(), Game.players[i].getBox())) {
			if (Game.players[i].onCollide(this)) {
				ok = true;
			}
		}
	}
	if (ok == true) {
		return true;
	}
	return false;
}

/**
 * Builds a box bounds[20] deep in the facing direction and bounds[19] wide, centred on the boss's
 * other axis; with x 100, y 50, depth 40, width 20 and facing 1 it spans 100..140 by 40..60. Any
 * other facing leaves a zero box at the origin.
 */
public final boolean isPlayerInAttackBox() {
	int left, top, right, bottom;
	left = right = top = bottom = 0;
	switch (attrs[14]) {
	case 0:
		left = attrs[8] - bounds[20];
		top = attrs[9] - (bounds[19] >> 1);
		right = left + bounds[20];
		bottom = top + bounds[19];
		break;
	case 1:
		left = attrs[8];
		top = attrs[9] - (bounds[19] >> 1);
		right = left + bounds[20];
		bottom = top + bounds[19];
		break;
	case 2:
		left = attrs[8] - (bounds[19] >> 1);
		top = attrs[9] - bounds[20];
		right = left + bounds[19];
		bottom = top + bounds[20];
		break;
	case 3:
		left = attrs[8] - (bounds[19] >> 1);
		top = attrs[9];
		right = left + bounds[19];
		bottom = top + bounds[20];
		break;
	}
	// Any player's origin inside the box counts.
	for (int i = 0; i < Game.players.length; i++) {
		if (Collision.overlaps(Game.players[i].attrs[8], Game.players[i].attrs[9], left, top, right, bottom)) {
			return true;
		}
	}
	return false;
}

/**
 * Centred box of bounds[23] by bounds[24] (from attrs[33], attrs[34]); >>1 halves each size, so an
 * odd size loses one pixel.
 */
public final boolean isTargetInSmallBox() {
	int left = attrs[8] - (bounds[23] >> 1);
	int top = attrs[9] - (bounds[24] >> 1);
	int right = attrs[8] + (bounds[23] >> 1);
	int bottom = attrs[9] + (bounds[24] >> 1);
	return findNearestTarget() != null && Collision.overlaps(findNearestTarget().attrs[8], findNearestTarget().attrs[9], left, top, right, bottom);
}

public final boolean isInArea() {
	short[] box = getBounds();
	return Collision.overlaps(attrs[8], attrs[9], box[0], box[1], box[2], box[3]);
}

/**
 * Tests the nearest player's position against the same area box that isInArea uses for the boss
 * itself.
 */
public final boolean isTargetNear() {
	short[] box = getBounds();
	return findNearestTarget() != null && Collision.overlaps(findNearestTarget().attrs[8], findNearestTarget().attrs[9], box[0], box[1], box[2], box[3]);
}

/**
 * Picks the eligible player with the smallest Manhattan distance. The strict > keeps the earlier
 * index on ties, and the 10000 start means a player 10000 or more away is never chosen. Each call
 * rescans, so callers that call it twice scan twice.
 */
public final Player findNearestTarget() {
	int nearCnt = 0;
	int clsId = 0;
	int distance = 10000;
	int nearRank = 0;
	Player t = null;
	for (int i = 0; i < Game.players.length; i++) {
		if (Game.players[i] != null) {
			// Candidates must have flags 8 and 16 set and flag 256 clear; with none found this
			// returns null, and callers then act as if no player were near.
			if ((Game.players[i].attrs[2] & 256) != 256) {
				if ((Game.players[i].attrs[2] & 8) == 8) {
					if ((Game.players[i].attrs[2] & 16) == 16) {
						nearCnt = Math.abs(this.attrs[8] - Game.players[i].attrs[8]) + Math.abs(this.attrs[9] - Game.players[i].attrs[9]);
						if (distance > nearCnt) {
							distance = nearCnt;
							clsId = i;
							nearRank = i;
							t = Game.players[clsId];
						}
					}
				}
			}
		}
	}
	return t;
}

public final byte[][] getFrames() {
	return new byte[][] {
		Sprite.groundDirs,
		null,
	};
}
}

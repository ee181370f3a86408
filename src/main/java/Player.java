/*
 * The player sprite, driven by KeyInput and using bounds as its stat array. update calls
 * chooseAttack to turn keys into nextAction, only when attrs[0] is 5 and flags 128, 256 and 2048
 * are clear. onIdle, onWalk and onMove then turn, walk or start action 5 from it. onHit runs
 * attackNearby on active frames, which reflects or advances bullets and calls takeHit on
 * overlapping enemies. A fresh attack press there chains a second attack. onCollide applies
 * incoming damage, and the level methods grow stats as experience in bounds[12] passes bounds[25].
 */
import javax.microedition.lcdui.Graphics;

public final class Player extends Sprite {

/**
 * 0 to 3 are walk directions, 10 starts an attack, 100 means no input.
 */
private short nextAction;
public boolean specialPending;
/**
 * Row 5 has eight entries so the chained attack (dirIndex 1) uses columns 4 to 7; dirIndex 1
 * facing 2 gives column 6, frame 10.
 */
public static final short[][] animTable = {
	/* 00 */ {0, 0, 1, 2},
	/* 01 */ {3, 3, 4, 5},
	/* 02 */ {0, 0, 1, 2},
	/* 03 */ {0, 0, 1, 2},
	/* 04 */ {3, 3, 4, 5},
	/* 05 */ {6, 6, 7, 8, 9, 9, 10, 11},
	/* 06 */ {12, 12, 13, 14},
	/* 07 */ {0 , 0, 1, 2},
	/* 08 */ {15, 15, 16, 17},
};

public final void init() {
	setLevel((short) 1);
}

/**
 * Replaces bounds with a fresh 36-slot array, discarding earlier stats, then seeds fixed values
 * and applies level 1 once.
 */
public final void setLevel(short level) {
	bounds = new short[36];
	int i = 0;
	bounds[2] = 7;
	bounds[12] = 0;
	bounds[13] = 200;
	bounds[28] = -1;
	bounds[29] = -1;
	bounds[30] = -1;
	bounds[31] = -1;
	bounds[32] = -1;
	bounds[33] = 10;
	bounds[34] = 5;
	for (i = 1; i <= 1; i++) {
		applyLevel((short) i);
	}
}

public final void paint2(Graphics g, int x, int y) {
	super.paint2(g, x, y);
}

/**
 * Only actions 0, 1, 2, 3 and 5 accept a hit and return true. With flag 1024 set no damage is
 * taken but the hit still counts as accepted. An attacker whose bounds[1] is 1 deals bounds[8],
 * any other deals bounds[10], and both use this player's bounds[9].
 */
public final boolean onCollide(Sprite atk) {
	switch (attrs[3]) {
	case 0:
	case 1:
	case 2:
	case 3:
	case 5:
		int n = 0;
		if ((attrs[2] & 1024) != 1024) {
			short val1 = 0, val2 = 0;
			if (atk.bounds[1] == 1) {
				val1 = (short) (atk.bounds[8]);
				val2 = (short) (bounds[9]);
			} else {
				val1 = (short) (atk.bounds[10]);
				val2 = (short) (bounds[9]);
			}
			n = takeDamage(val1, val2);
			if (n > 0) {
				addFloatingText(n, null);
			}
			if (hasFlag(128)) {
				setAction((short) 8);
			} else {
				knockbackDirection = atk.attrs[14];
				startHit(atk, 0);
			}
		}
		return true;
	}
	return false;
}

public final void onActionChanged() {
	byte dir = 0;
	switch (attrs[3]) {
	case 5:
		dir = dirIndex;
		break;
	case 6:
		dir = hitDir;
		break;
	}
	super.setFrame(animTable[attrs[3]][(dir << 2) + attrs[14]]);
}

public final boolean update() {
	if (!hasFlag(128) && !hasFlag(256)) {
		nextAction = 100;
		if ((attrs[2] & 2048) != 2048) {
			if (attrs[0] == 5) {
				chooseAttack();
			}
		}
	}
	return super.update();
}

/**
 * nextAction 100 matches no case, so the player stays idle.
 */
public final void onIdle() {
	switch (nextAction) {
	case 0:
	case 1:
	case 2:
	case 3:
		if (attrs[14] != nextAction) {
			setDirection(nextAction);
		}
		setAction((short) 1);
		break;
	case 10:
		setAction((short) 5);
		break;
	}
}

/**
 * Same handling as idle so a held key can turn the player while walking.
 */
public final void onWalk() {
	onIdle();
}

/**
 * Releasing every direction key yields 100, which ends the walk.
 */
public final void onMove() {
	switch (nextAction) {
	case 0:
	case 1:
	case 2:
	case 3:
		if (attrs[14] != nextAction) {
			setDirection(nextAction);
		}
		tryMove(nextAction);
		break;
	case 100:
		setAction((short) 0);
		break;
	case 10:
		setAction((short) 5);
		break;
	}
}

public final void onChase() {
	patrol();
}

public final void onHit() {
	actionTimer++;
	if (hasFrameEvent()) {
    	applyFrameMove();
    	if (isActiveFrame()) {
    		if (!attackNearby()) {
    			frameState[1] += getFrameDuration();
    		}
    	}
    }
	// A new attack press after at least 5 ticks of the first attack is remembered. When that
	// attack ends it chains action 5 with dirIndex 1; otherwise dirIndex resets to 0.
	if (!specialPending &&
			KeyInput.isPressed(16384) &&
			dirIndex == 0 && 
			actionTimer >= 5) {
		specialPending = true;
	}
	if (isIdle()) {
		if (specialPending) {
			switch (dirIndex) {
			case 0:
				dirIndex = 1;
				setAction((short) 5);
				break;
			}
		} else {
			dirIndex = 0;
			setAction((short) 0);
		}
		specialPending = false;
	}
}

public final void onDie() {
	applyKnockback();
	if (isIdle()) {
		hitDir = 0;
		dirIndex = 0;
		setAction((short) 0);
	}
}

/**
 * Consumes experience per level gained and returns the last level applied, or -1 when none; at
 * level 35 it reapplies 35. Example: level 1 needs 35, so 50 experience leaves 15 and level 2,
 * whose threshold becomes 50.
 */
public final int checkLevelUp() {
	int lv, maxLv;
	lv = maxLv = -1;
	while (bounds[12] >= bounds[25]) {
		bounds[12] -= bounds[25];
		lv = maxLv = bounds[0];
		if (maxLv < 35) {
			lv = maxLv + 1;
			addFloatingText(0, "升至" + lv + "级");
		} else {
			addFloatingText(0, "已升至最高35等级");
		}
		applyLevel((short) lv);
	}
	return lv;
}

/**
 * Each gain is this level's formula minus the previous level's, so level 1 gets the full base. HP
 * gets 320 at level 1 and 120 at level 2. Current values in bounds[4] and bounds[6] are then
 * refilled to the new maxima.
 */
public final void applyLevel(short level) {
	bounds[0] = level;
	// each stat grows by the difference between this level's and the previous level's value
	int hpGain = level * 120 + 200 - ((level - 1 == 0) ? 0 : (level - 1) * 120 + 200);
	bounds[5] += hpGain;
	int mpGain = level * 38 + 150 - ((level - 1 == 0) ? 0 : (level - 1) * 38 + 150);
	bounds[7] += mpGain;
	int defGain = (level + 10) / 2 - ((level - 1 == 0) ? 0 : (level - 1 + 10) / 2);
	bounds[22] += defGain;
	// The value added to bounds[22] also raises bounds[8] by ten times itself.
	addAttack(defGain);
	int dexGain = level * 8 / 10 + 7 - ((level - 1 == 0) ? 0 : (level - 1) * 8 / 10 + 7);
	bounds[23] += dexGain;
	addDefense(dexGain);
	int intGain = level * 9 / 10 + 9 - ((level - 1 == 0) ? 0 : (level - 1) * 9 / 10 + 9);
	bounds[24] += intGain;
	addOtherDefenses(intGain);
	bounds[25] = (short) (level * level * 5 + 30);
	bounds[26]++;
	bounds[27]++;
	bounds[4] = bounds[5];
	bounds[6] = bounds[7];
}

public final void addAttack(int n) {
	bounds[8] += (short) (n * 10);
}

/**
 * Integer division truncates: n 1 adds 3, n 2 adds 6.
 */
public final void addDefense(int n) {
	bounds[9] += (short) (n * 10 / 3);
}

public final void addOtherDefenses(int n) {
	bounds[11] += (short) (n * 10 / 3);
	// Equals 3 * n, added to bounds[18] through bounds[21].
	short df = (short) (n * 3 * 10 / 10);
	bounds[18] += df;
	bounds[19] += df;
	bounds[20] += df;
	bounds[21] += df;
}

/**
 * Bullets in the 20 pool slots are scanned from the last slot. A slot counts when attributes[0] >=
 * 0 and attributes[1] is not 1. Bit 512 bullets are hit from any facing and advanced. Bit 128
 * bullets are hit only when facing 2 and are reflected. Only enemy hits decide the result.
 */
public final boolean attackNearby() {
	boolean ok = false;
	final short[] plrBox = getAttackBox();
	for (int i = 19; i >= 0; i--) {
		if (Bullet.pool[i].attributes[0] >= 0) {
			final Bullet sd = Bullet.pool[i];
			if (sd.attributes[1] != 1 &&
					((this.attrs[14] == 2 && 
					(sd.attributes[2] & 128) == 128) ||
					(sd.attributes[2] & 512) == 512)) {
				final short[] sdBox = Sprite.animations[sd.attributes[3]].getBox((byte)1, sd.attributes[4], sd.position[0]);
				Collision.offset(
						sdBox,
						sd.attributes[6],
						sd.attributes[7]);
				if (Collision.overlaps(plrBox, sdBox)) {
					if ((sd.attributes[2] & 512) == 512) {
						sd.advance();
					} else {
						// reflect the bullet back
						sd.attributes[11] = -sd.attributes[11];
						// Reversing attributes[11] sends it back; bits 4 and 128 are cleared and 8
						// set, so this facing check no longer matches it.
						sd.attributes[4] = 5;
						sd.attributes[2] &= ~4;
						sd.attributes[2] &= ~128;
						sd.attributes[2] |= 8;
					}
				}
			}
		}
	}
	
	Sprite t = null;
	for (int i = 0; i < Game.spriteCount; i++) {
		t = Game.sprites[Game.spriteOrder[i]];
		if (t != null && t.hasFlag(8)) {
			// Only sprites with flag 8 whose class flag has bit 1, and without flags 128 or 256,
			// can be struck.
			if ((Game.classFlags[t.attrs[0]] & 1) == 1) {
				if (!t.hasFlag(128) && !t.hasFlag(256)) {
					if (Collision.overlaps(plrBox, t.getBox())) {
						if (t.takeHit(this, true)) {
							ok = true;
						}
					}
				}
			}
		}
	}
	return ok;
}

public final void chooseAttack() {
	nextAction = 100;
	// Flag 4096 turns the attack key off, so directions are read even while it is pressed.
	// Otherwise an attack starts only outside action 5, and up, down, left and right map to
	// directions 2, 3, 0 and 1.
	if (hasFlag(4096) || !KeyInput.isPressed(16384)) {
		if (KeyInput.isHeld(1)) {
			nextAction = 2;
		} else if (KeyInput.isHeld(2)) {
			nextAction = 3;
		} else if (KeyInput.isHeld(4)) {
			nextAction = 0;
		} else if (KeyInput.isHeld(8)) {
			nextAction = 1;
		}
	} else if (attrs[3] != 5) {
		nextAction = 10;
		dirIndex = 0;
	}
}

/**
 * Adds the victim's bounds[12] (a Boss copies it from attrs[29]), then may level up one or more
 * times.
 */
public final void gainExpFrom(Sprite t) {
	bounds[12] += t.bounds[12];
	checkLevelUp();
}

public final byte[][] getFrames() {
	return null;
}
}

/*
 * Base class for map actors whose state lives in two shared short arrays: attrs (class id, actor
 * id, flag bits, action, priority, trigger, animation, frame sequence, position, rectangle,
 * facing) and bounds (step size, hp, and combat values). Each tick update() runs the trigger check
 * and then calls the hook for the action code in attrs[3]. setAction() resets actionTimer and
 * calls the subclass's onActionChanged(). The movement methods clear the actor's own cell in tile
 * layer 1, build a candidate in newX/newY, test it, and then restore the cell. paint2() draws the
 * animation frame and its overlays. takeHit() feeds takeDamage(), changeHp() and applyHit().
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    /**
     * Shared animation table indexed by attrs[6]. A null entry makes paint2 print a diagnostic and
     * draw nothing, and playFrame skips it.
     */
    public static Animation[] animations;
    public short[] attrs;
    /**
     * Stat array: [2] step size, [4] hp, [5] maximum hp, [6] a value clamped to 0..[7], and [8] to
     * [11] the attack and defence values read by takeHit.
     */
    public short[] bounds;
    /**
     * Position at the time of init(), copied from attrs[8] and attrs[9].
     */
    public short originX;
    public short originY;
    /**
     * Scratch candidate position for the movement methods. tryMove and stepToward reset it to the
     * current position when a move fails, while moveBy leaves the rejected candidate in it.
     */
    public short newX;
    public short newY;
    public short actionTimer;
    /**
     * [0] is the frame index handed to Animation and [1] is the counter within it. setFrame zeroes
     * both, and isIdle tests for both being zero.
     */
    public short[] frameState = new short[2];
    /**
     * Patrol target for patrol(). targetDirection is the facing taken on arrival or on giving up.
     */
    public short targetX;
    public short targetY;
    public short targetDirection;
    /**
     * Counts blocked steps during a patrol, which stops when it reaches 4.
     */
    public int blockedCount;
    /**
     * Number of actors patrolling with flag 512. setPatrol raises it and patrol lowers it when
     * such a patrol ends.
     */
    public static byte walkingCount;
    public short knockbackDirection;
    /**
     * Set by setHeading and consumed by moveBy.
     */
    private int angle;
    public byte tag;
    /**
     * Hit type stored by startHit. While in action 6 with value 2, an actor whose class has flag 2
     * ignores further hits.
     */
    public byte hitDir;
    public byte dirIndex;
    /**
     * Reused on every getBounds call, so a caller keeping the returned array sees it overwritten
     * by the next call.
     */
    public short[] boundsRect = new short[4];
    /**
     * Each element is a String[]{text, offset}, where the offset is kept as a decimal string.
     */
    public Vector floatingTexts = new Vector();
    /**
     * -1 means no marker is drawn.
     */
    public int markerId = -1;
    public byte[][] primaryTables;
    public byte[][] secondaryTables;
    public short extraValue;
    public short extraCount = 0;
    public byte[] extraBytes;
    public boolean triggered;
    public boolean highlighted;
    /**
     * Decimal strings that are parsed into indices of Game.statusLevels. paintStatus drops the
     * entries whose level is 100.
     */
    public Vector statusIds = new Vector();
    public static final byte[] CLASS_IDS = new byte[]{(byte) 2, (byte) 3, (byte) 4, (byte) 7, (byte) 8, (byte) 9, (byte) 14};
    public static byte[] groundDirs = {0, 1, 2, 3};
    /**
     * Set to -1 when a path entry carries the end flag 8.
     */
    public int pathIndex;
    public int pathStep = 0;

    /**
     * Keeps the given array itself as attrs, so later writes through either reference are shared.
     * It forces the action to 0 and registers with Game before recording the origin. The subclass
     * init() runs last, so it already sees the origin and the registration.
     */
    public final void init(short[] s) {
        this.attrs = s;
        this.attrs[3] = 0;
        Game.register(this);
        this.originX = this.attrs[8];
        this.originY = this.attrs[9];
        init();
    }

    /**
     * Clears the highlight and all status ids, so neither the selection nor the status icon can be
     * drawn until they are set again.
     */
    public final void reset() {
        this.highlighted = false;
        this.statusIds.removeAllElements();
    }

    public abstract byte[][] getFrames();

    /**
     * Flags live in attrs[2], a short, so bits above 15 are lost. Bits used here: 8, 16, 64
     * patrolling, 128 hp reached zero, 256, and 512 counted in walkingCount.
     */
    public final void addFlag(int i) {
        this.attrs[2] = (short) (this.attrs[2] | i);
    }

    public final void clearFlag(int i) {
        this.attrs[2] = (short) (this.attrs[2] & ~i);
    }

    public final boolean hasFlag(int i) {
        return (this.attrs[2] & i) != 0;
    }

    /**
     * Copies attrs[10..13] into the shared boundsRect.
     */
    public final short[] getBounds() {
        this.boundsRect[0] = this.attrs[10];
        this.boundsRect[1] = this.attrs[11];
        this.boundsRect[2] = this.attrs[12];
        this.boundsRect[3] = this.attrs[13];
        return this.boundsRect;
    }

    /**
     * The check runs only while attrs[5] is non-negative and triggered is still false. It
     * therefore returns true only on the call where Game.checkTrigger sets triggered, and false on
     * every later call.
     */
    public final boolean checkTimer() {
        if (this.attrs[5] > -1 && !this.triggered) {
            Game.checkTrigger(this);
            if (this.triggered) {
                return true;
            }
        }
        return false;
    }

    public final void setPriority(short s) {
        this.attrs[4] = s;
    }

    /**
     * Returns true only for an action code outside 0 to 8. On the tick a trigger fires, no hook
     * runs and the result is false. Action 3 deliberately does nothing.
     */
    public boolean update() {
        if (checkTimer()) {
            return false;
        }
        switch (this.attrs[3]) {
            case 0:
                onIdle();
                break;
            case 1:
                onMove();
                break;
            case 2:
                onWalk();
                break;
            case 3:
                break;
            case 4:
                onChase();
                break;
            case 5:
                onHit();
                break;
            case 6:
                onDie();
                break;
            case 7:
                updateOnce();
                break;
            case 8:
                onStop();
                break;
            default:
                return true;
        }
        return false;
    }

    public void onIdle() {
    }

    public void onWalk() {
    }

    public void onMove() {
    }

    /**
     * The default chase behaviour is the target walk set up by setPatrol.
     */
    public void onChase() {
        patrol();
    }

    public void onHit() {
    }

    public void onDie() {
    }

    /**
     * Waits until the animation is back at frame 0, counter 0, and then switches to action 0.
     */
    public final void updateOnce() {
        if (isIdle()) {
            setAction((short) 0);
        }
    }

    /**
     * Once the frame is at its start, flag 128 is swapped for 256. paint2 skips every overlay
     * while either flag is set, so the actor keeps being drawn without them.
     */
    public void onStop() {
        if (isIdle()) {
            clearFlag(128);
            addFlag(256);
            clearFlag(8);
            clearFlag(16);
        }
    }

    public final void followPath() {
        // Path entries are 9 bytes: time (0-1), frame (2), x (4-5), y (6-7), flags (8)
        byte[] bArr = Game.paths[Game.sceneIndex][this.pathIndex];
        // Number of 9-byte entries in the path.
        int length = bArr.length / 9;
        int i;
        // Moves pathStep back or forward until Game.pathTime matches an entry exactly, lies
        // strictly between an entry and the next, or is past the last entry's time.
        while (true) {
            i = this.pathStep * 9;
            byte b = bArr[i + 8];
            if (Game.pathTime == Game.toShort(bArr[i], bArr[i + 1])) {
                // An exact-time entry is applied only on ticks divisible by 3.
                if (Game.tick % 3 == 0) {
                    // Flag 16 is added unless the entry has bit 2 or bit 4. Bit 1 faces the actor
                    // right (direction 1).
                    if ((b & 2) != 2 && (b & 4) != 4) {
                        addFlag(16);
                    } else {
                        clearFlag(16);
                    }
                    if ((b & 1) == 1) {
                        setDirection((short) 1);
                    }
                    if ((b & 8) == 8) {
                        // The end bit stops path following before the position or frame is
                        // touched.
                        this.pathIndex = -1;
                        return;
                    }
                    int frame = bArr[i + 2] & 255;
                    this.attrs[8] = Game.toShort(bArr[i + 4], bArr[i + 4 + 1]);
                    this.attrs[9] = Game.toShort(bArr[i + 6], bArr[i + 6 + 1]);
                    setFrame((short) frame);
                }
                break;
            }
            // Past the last entry, or strictly inside the current segment, the search is finished.
            if (Game.pathTime > Game.toShort(bArr[bArr.length - 9], bArr[bArr.length - 9 + 1]) || (Game.pathTime > Game.toShort(bArr[i], bArr[i + 1]) && Game.pathTime < Game.toShort(bArr[i + 9], bArr[i + 9 + 1]))) {
                break;
            }
            // pathTime lies before the current entry, so step back. Underflow marks flag 16 and
            // leaves the position untouched.
            if (Game.pathTime < Game.toShort(bArr[i], bArr[i + 1])) {
                this.pathStep--;
                if (this.pathStep < 0) {
                    addFlag(16);
                    this.pathStep = 0;
                    return;
                }
                continue;
            }
            // At or beyond the next entry's time, advance.
            if (Game.pathTime >= Game.toShort(bArr[i + 9], bArr[i + 9 + 1])) {
                this.pathStep++;
            }
        }
        // Interpolate the position between this entry and the next one
        if (this.pathStep < length - 1) {
            short a = Game.toShort(bArr[i + 4], bArr[i + 4 + 1]);
            short a2 = Game.toShort(bArr[i + 6], bArr[i + 6 + 1]);
            short nextX = Game.toShort(bArr[i + 4 + 9], bArr[i + 4 + 9 + 1]);
            short nextY = Game.toShort(bArr[i + 6 + 9], bArr[i + 6 + 9 + 1]);
            // Example: entries at time 10 with x 100 and time 12 with x 130 give span 6. At
            // Game.tick 33, elapsed is 3, so x = 100 + 30*3/6 = 115.
            int span = (Game.toShort(bArr[i + 9], bArr[i + 9 + 1]) - Game.toShort(bArr[i], bArr[i + 1])) * 3;
            int elapsed = Game.tick - Game.toShort(bArr[i], bArr[i + 1]) * 3;
            this.attrs[8] = (short) (a + (nextX - a) * elapsed / span);
            this.attrs[9] = (short) (a2 + (nextY - a2) * elapsed / span);
        }
    }

    /**
     * Draws the current animation frame at screen point (i, i2). A negative attrs[6] draws
     * nothing. Exceptions are caught and printed so that a bad frame does not stop the caller's
     * drawing loop.
     */
    public void paint2(Graphics graphics, int i, int i2) {
        try {
            short s = this.attrs[6];
            if (s < (short) 0) {
                return;
            }
            Animation animation = animations[s];
            if (animation == null) {
                System.out.println(">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + this.attrs[1] + "\n\tclassID=" + this.attrs[0]);
                return;
            }
            // Passing attrs[14] == 1 tells the animation to draw the frame mirrored for the
            // right-facing direction.
            animation.paint(graphics, this.attrs[7], this.frameState[0], i, i2, this.attrs[14] == 1);
            // Overlays are skipped once hp has hit zero (flag 128) or after onStop (flag 256).
            if (!hasFlag(128) && !hasFlag(256)) {
                paintFloatingTexts(graphics, i, i2);
                // The hp bar is shown outside action 8, for classes with flag 4 or 2, and for
                // class 5.
                if (this.attrs[3] != 8 && ((Game.classFlags[this.attrs[0]] & 4) == 4 || (Game.classFlags[this.attrs[0]] & 2) == 2 || this.attrs[0] == 5)) {
                    paintHpBar(graphics, i, i2);
                }
                paintMarker(graphics, i, i2 - 50);
                paintStatus(graphics, i, i2 - 55);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paintHpBar(Graphics graphics, int i, int i2) {
        int i5 = i - 10;
        int i6 = i2 - 50;
        // The hp bar is 20 pixels wide. The +1 keeps at least one pixel visible at zero hp, and a
        // full bar is 21 pixels. bounds[5], the maximum hp, must not be zero.
        int i3 = ((this.bounds[4] * 20) / this.bounds[5]) + 1;
        graphics.setColor(16711680);
        graphics.fillRect(i5, i6, i3, 2);
        graphics.setColor(0);
        graphics.drawRect(i5, i6, 20, 2);
    }

    /**
     * Pass -1 to hide the marker.
     */
    public final void setMarker(int i) {
        if (this.markerId != i) {
            this.markerId = i;
        }
    }

    public final void paintMarker(Graphics graphics, int i, int i2) {
        if (this.markerId != -1) {
            Game.drawIcon(graphics, this.markerId, i, i2);
        }
    }

    public final void paintSelection(Graphics graphics, int i, int i2) {
        // The icon shows only when highlighted and within a Manhattan distance below 104 of the
        // player.
        if (this.highlighted && Math.abs(Game.player.attrs[8] - this.attrs[8]) + Math.abs(Game.player.attrs[9] - this.attrs[9]) < 104) {
            Game.drawIcon(graphics, 6, i, i2);
        }
    }

    /**
     * Shows one icon for the highest status level, drawn above the actor. The selection icon is
     * drawn instead only when no level other than 100 remains.
     */
    public final void paintStatus(Graphics graphics, int i, int i2) {
        boolean z = false;
        if (this.statusIds.size() > 0) {
            short s = -1;
            // Scans backwards so that removing an element does not shift an entry that has not
            // been visited yet.
            for (int size = this.statusIds.size() - 1; size >= 0; size--) {
                short level = Game.statusLevels[Integer.parseInt((String) this.statusIds.elementAt(size))];
                if (level == 100) {
                    this.statusIds.removeElementAt(size);
                } else if (level > s) {
                    s = level;
                }
            }
            if (s != -1) {
                z = true;
                // Levels 0, 1 and 99 map to icons 7, 5 and 4. Any other level draws nothing but
                // still suppresses the selection.
                switch (s) {
                    case 0:
                        Game.drawIcon(graphics, 7, i, i2);
                        break;
                    case 1:
                        Game.drawIcon(graphics, 5, i, i2);
                        break;
                    case 99:
                        Game.drawIcon(graphics, 4, i, i2);
                        break;
                    default:
                        break;
                }
            }
        }
        if (!z) {
            byte b = Game.classFlags[this.attrs[0]];
            // The selection is allowed for classes with flag 2 or 4, or class ids 7 to 25. It is
            // drawn 5 pixels lower than the status icon.
            if ((b & 2) == 2 || (b & 4) == 4 || (this.attrs[0] >= 7 && this.attrs[0] <= 25)) {
                paintSelection(graphics, i, i2 + 5);
            }
        }
    }

    public final void paintFloatingTexts(Graphics graphics, int i, int i2) {
        String[] strArr;
        int parseInt;
        int i3;
        // Each entry is {text, rise offset}; entries are dropped once they have risen far enough
        for (int i4 = 0; i4 < this.floatingTexts.size(); i4++) {
            strArr = (String[]) this.floatingTexts.elementAt(i4);
            parseInt = Integer.parseInt(strArr[1]);
            // Texts starting with "-" rise 2 per paint and are drawn at 4 pixels per character,
            // centred. For example, "-12" gets a half-width of 12 and a width of 24. Other texts
            // rise 1 per paint and appear only once their offset is positive.
            if (strArr[0].startsWith("-")) {
                parseInt += 2;
                i3 = String.valueOf(strArr[0]).length() << 2;
                Collision.drawNumber(graphics, Game.numberFont, String.valueOf(strArr[0]), new int[]{0, i - i3, ((i2 - 50) - parseInt) - 7, i3 << 1, 7});
            } else if (++parseInt > 0) {
                Collision.drawString(graphics, strArr[0], i, (i2 - 20) - parseInt, 33, 15776265, 0);
            }
            // The entry is removed and put back at the same index with its new offset while that
            // offset is below 30, so it disappears once it reaches 30.
            this.floatingTexts.removeElementAt(i4);
            if (parseInt < 30) {
                strArr[1] = String.valueOf(parseInt);
                this.floatingTexts.insertElementAt(strArr, i4);
            }
        }
    }

    public abstract void init();

    /**
     * Returns false and leaves the actor untouched for classes without flags 2 and 4, during
     * action 8, and for a class-2 actor already in action 6 with hitDir 2. Otherwise it applies
     * damage and a reaction and returns true.
     */
    public boolean takeHit(Sprite sprite, boolean z) {
        byte b = Game.classFlags[this.attrs[0]];
        if ((b & 2) != 2 && (b & 4) != 4) {
            return false;
        }
        if (this.attrs[3] == 8) {
            return false;
        }
        if ((b & 2) == 2 && this.attrs[3] == 6 && this.hitDir == 2) {
            return false;
        }
        short s;
        short s2;
        // When z is true, the attacker's bounds[8] is set against this actor's bounds[9]. Otherwise
        // bounds[10] is set against bounds[11].
        if (z) {
            s = sprite.bounds[8];
            s2 = this.bounds[9];
        } else {
            s = sprite.bounds[10];
            s2 = this.bounds[11];
        }
        int a = takeDamage(s, s2);
        // Only positive damage gets a floating number. addFloatingText turns it into a "-" text.
        if (a > 0) {
            addFloatingText(a, null);
        }
        applyHit(sprite, b, false);
        return true;
    }

    /**
     * If the damage brought hp to zero, the player gains experience and the actor goes to action
     * 8. Otherwise it turns toward the attacker and starts the hit reaction.
     */
    private void applyHit(Sprite sprite, byte b, boolean z) {
        if (hasFlag(128)) {
            Game.player.gainExpFrom(this);
            setAction((short) 8);
            return;
        }
        int i1 = 0;
        if (!z) {
            // Class flag 2 takes the hit type from the attacker's current frame and is knocked
            // back in the attacker's facing direction. Class flag 4 always uses type 0.
            if ((b & 2) == 2) {
                i1 = sprite.getHitType();
                this.knockbackDirection = sprite.attrs[14];
            } else if ((b & 4) == 4) {
                i1 = 0;
            }
        }
        setDirection(directionTo(sprite));
        startHit(sprite, i1);
    }

    /**
     * The attack value i is scaled by a random percentage from 90 upward, then reduced by i2 per
     * mille. For example, i = 50 at factor 100 gives 50, and i2 = 200 gives 50*800/1000 = 40. If
     * i2 is above 1000 the result is negative, and changeHp(-b) then raises hp.
     */
    public final int takeDamage(int i, int i2) {
        int b = ((Collision.random(20) + 90) * i) / 100;
        b = (b * (1000 - i2)) / 1000;
        changeHp(-b);
        return b;
    }

    /**
     * Moves one step of bounds[2] in direction i and returns whether it moved. Priority 100 skips
     * the tile test. A Player that is not the active one must also stay inside Game.area.
     */
    public final boolean tryMove(int i) {
        short x = this.newX = this.attrs[8];
        short y = this.newY = this.attrs[9];
        // Clear the actor's own cell so it does not block itself
        byte cell = TileMap.getLayerValue((byte) 1, x, y);
        TileMap.setLayerValue((byte) 1, x, y, (byte) -1);
        step(i);
        boolean z = true;
        if (this.attrs[4] != 100) {
            z = TileMap.isWalkable(this.newX, this.newY);
        }
        if ((this instanceof Player) && Game.player != this && !Collision.overlaps(this.newX, this.newY, Game.area[0], Game.area[1], Game.area[2], Game.area[3])) {
            z = false;
        }
        if (!z) {
            this.newX = this.attrs[8];
            this.newY = this.attrs[9];
        } else {
            setPosition(this.newX, this.newY);
        }
        // The cell is restored on both outcomes, because nothing between clearing and restoring
        // returns early.
        TileMap.setLayerValue((byte) 1, x, y, cell);
        return z;
    }

    private void step(int i) {
        // bounds[2] is the step size in pixels. Steps that would reach or pass a map edge are
        // dropped, so the actor does not move.
        short s = this.bounds[2];
        // Direction 0 is -x, 1 is +x, 2 is -y and 3 is +y. Any other value leaves the candidate
        // unchanged. For example, with s = 4 and newX = 4, the step toward 0 is dropped.
        switch (i) {
            case 0:
                if (this.newX > s) {
                    this.newX -= s;
                }
                break;
            case 1:
                if (this.newX < TileMap.pixelWidth - s) {
                    this.newX += s;
                }
                break;
            case 2:
                if (this.newY > s) {
                    this.newY -= s;
                }
                break;
            case 3:
                if (this.newY < TileMap.pixelHeight - s) {
                    this.newY += s;
                }
                break;
            default:
                break;
        }
    }

    /**
     * When str is null the text is -i, so damage 25 shows as "-25". The first text starts at
     * offset 0. Any later one starts one font height lower, so plain texts stay hidden until they
     * have risen past it.
     */
    public final void addFloatingText(int i, String str) {
        if (str == null) {
            str = String.valueOf(-i);
        }
        int i2 = 0;
        if (this.floatingTexts.size() > 0) {
            Integer.parseInt(((String[]) this.floatingTexts.elementAt(this.floatingTexts.size() - 1))[1]);
            i2 = 0 - TextResources.fontHeight;
        }
        this.floatingTexts.addElement(new String[]{str, String.valueOf(i2)});
    }

    /**
     * Flag 128 is set when hp drops to zero or below, before clamping. It is not cleared here.
     */
    public final void changeHp(int i) {
        short[] sArr = this.bounds;
        sArr[4] = (short) (sArr[4] + i);
        if (this.bounds[4] <= 0) {
            addFlag(128);
        }
        clampHp();
    }

    /**
     * Keeps hp within 0..bounds[5] and bounds[6] within 0..bounds[7].
     */
    public final void clampHp() {
        if (this.bounds[4] < 0) {
            this.bounds[4] = 0;
        } else if (this.bounds[4] > this.bounds[5]) {
            this.bounds[4] = this.bounds[5];
        }
        if (this.bounds[6] < 0) {
            this.bounds[6] = 0;
        } else if (this.bounds[6] > this.bounds[7]) {
            this.bounds[6] = this.bounds[7];
        }
    }

    /**
     * onActionChanged runs before the priority is dropped to 0 for action 8.
     */
    public final void setAction(short s) {
        this.attrs[3] = s;
        this.actionTimer = (short) 0;
        onActionChanged();
        if (s == (short) 8) {
            setPriority((short) 0);
        }
    }

    public final void setDirection(short s) {
        this.attrs[14] = s;
        onActionChanged();
    }

    public abstract void onActionChanged();

    /**
     * Restarts the sequence, so isIdle becomes true at once.
     */
    public final void setFrame(short s) {
        this.attrs[7] = s;
        this.frameState[1] = (short) 0;
        this.frameState[0] = (short) 0;
    }

    public final boolean isIdle() {
        return this.frameState[0] == 0 && this.frameState[1] == 0;
    }

    public final void setPosition(short s, short s2) {
        this.attrs[8] = s;
        this.attrs[9] = s2;
    }

    /**
     * Advancement is skipped for classes with flag 16 and for animation index 0 or below.
     */
    public final void playFrame() {
        if ((Game.classFlags[this.attrs[0]] & 16) != 16) {
            short s = this.attrs[6];
            short s2 = this.attrs[7];
            if (s > (short) 0 && s2 >= (short) 0) {
                Animation animation = animations[s];
                if (animation != null) {
                    animation.advance(s2, this.frameState);
                }
            }
        }
    }

    public final short directionTo(Sprite sprite) {
        return directionOf(sprite.attrs[8] - this.attrs[8], sprite.attrs[9] - this.attrs[9]);
    }

    public final byte getOppositeDirection() {
        return oppositeOf(this.attrs[14]);
    }

    /**
     * The angle is cut into four arcs: 32 to 96 gives 3, 97 to 160 gives 0, 161 to 223 gives 2,
     * and anything else, including values below 32 or from 224 up, gives 1. For example, 128 gives
     * 0.
     */
    public static final short directionOf(int i, int i2) {
        int b = Collision.angle(i, i2);
        if (32 <= b && b <= 96) {
            return (short) 3;
        }
        if (96 < b && b <= 160) {
            return (short) 0;
        }
        if (160 < b && b < 224) {
            return (short) 2;
        }
        return (short) 1;
    }

    /**
     * Swaps 0 with 1 and 2 with 3. Any other input yields -1.
     */
    public static final byte oppositeOf(int i) {
        switch (i) {
            case 0:
                return (byte) 1;
            case 1:
                return (byte) 0;
            case 2:
                return (byte) 3;
            case 3:
                return (byte) 2;
            default:
                return (byte) -1;
        }
    }

    /**
     * Takes the frame's box of type 2 in actor space, mirrors its x-range when facing right, and
     * moves it to the actor's position.
     */
    public final short[] getAttackBox() {
        short[] a = animations[this.attrs[6]].getBox((byte) 2, this.attrs[7], this.frameState[0]);
        // Mirror the box when facing right
        if ((a[0] != 0 || a[0] != a[2]) && this.attrs[14] == 1) {
            // Example: x-range -20..-5 gives s = -25, hence 25, and becomes 5..20, mirrored about
            // the origin.
            short s = (short) (a[0] + a[2]);
            if (s < (short) 0) {
                s = (short) -s;
            }
            a[0] = (short) (a[0] + s);
            a[2] = (short) (a[2] + s);
        }
        Collision.offset(a, this.attrs[8], this.attrs[9]);
        return a;
    }

    public final short[] getBox() {
        short[] a = animations[this.attrs[6]].getBox((byte) 1, this.attrs[7], this.frameState[0]);
        Collision.offset(a, this.attrs[8], this.attrs[9]);
        return a;
    }

    /**
     * True only on the first counter step of a frame that the animation marks active, so it fires
     * once per frame.
     */
    public final boolean isActiveFrame() {
        boolean a = animations[this.attrs[6]].isActiveFrame(this.attrs[7], this.frameState[0]);
        if (this.frameState[1] == (short) 0 && a) {
            return true;
        }
        return false;
    }

    public final int getHitType() {
        int b = animations[this.attrs[6]].getHitType(this.attrs[7], this.frameState[0]);
        return b;
    }

    public final int getFrameEffect() {
        return animations[this.attrs[6]].getEffect(this.attrs[7], this.frameState[0]);
    }

    public final int getFrameMove() {
        return animations[this.attrs[6]].getMove(this.attrs[7], this.frameState[0]);
    }

    /**
     * Like isActiveFrame, it fires only when frameState[1] is 0.
     */
    public final boolean hasFrameEvent() {
        int e = animations[this.attrs[6]].getEvent(this.attrs[7], this.frameState[0]);
        if (this.frameState[1] == (short) 0 && e != 0) {
            return true;
        }
        return false;
    }

    /**
     * Ticks of the current frame, bits 10 to 14 of its first data word.
     */
    public final int getFrameDuration() {
        Animation animation = animations[this.attrs[6]];
        return animation.data[animation.directionStarts[this.attrs[7]] + (this.frameState[0] << 1)] >> 10 & 0x1F;
    }

    /**
     * The frame's move value temporarily replaces the step size in bounds[2], which is then
     * restored. The same applies in applyKnockback.
     */
    public final void applyFrameMove() {
        // Moves in the facing direction attrs[14] by the frame's move value.
        short s = (short) getFrameMove();
        if (s != (short) 0) {
            short s2 = this.bounds[2];
            this.bounds[2] = s;
            tryMove(this.attrs[14]);
            this.bounds[2] = s2;
        }
    }

    public final void applyKnockback() {
        short s = (short) getFrameMove();
        if (s != (short) 0) {
            short s2 = this.bounds[2];
            this.bounds[2] = s;
            tryMove(this.knockbackDirection);
            this.bounds[2] = s2;
        }
    }

    /**
     * Moves along the angle from setHeading by the frame's move value.
     */
    public final void applyAngleMove() {
        short s = (short) getFrameMove();
        if (s != (short) 0) {
            moveBy(s);
        }
    }

    /**
     * The heading is the vector from the attacker to this actor, so moveBy pushes the actor away
     * from the attacker.
     */
    public final void startHit(Sprite sprite, int i) {
        this.hitDir = (byte) i;
        setAction((short) 6);
        setHeading(sprite.attrs[8], sprite.attrs[9], true);
    }

    public final void setHeading(int i, int i2, boolean z) {
        int dy = this.attrs[9] - i2;
        this.angle = Collision.angle(this.attrs[8] - i, dy);
    }

    /**
     * Projects distance i on the stored angle and returns whether the actor moved. The own cell is
     * cleared for the test and restored afterwards.
     */
    public final boolean moveBy(int i) {
        int d = Collision.projectY(i, this.angle);
        int c = Collision.projectX(i, this.angle);
        boolean z = true;
        short x = this.newX = this.attrs[8];
        short y = this.newY = this.attrs[9];
        byte cell = TileMap.getLayerValue((byte) 1, x, y);
        TileMap.setLayerValue((byte) 1, x, y, (byte) -1);
        this.newX += c;
        this.newY += d;
        // Positions are clamped to 8 pixels inside the map. Unlike tryMove(), a moving Player that is
        // not active skips the tile test, and it is moved only when the point is inside the area.
        if (this.newX <= (short) 0) {
            this.newX = (short) 8;
        } else if (this.newX >= TileMap.pixelWidth) {
            this.newX = (short) (TileMap.pixelWidth - 8);
        }
        if (this.newY <= (short) 0) {
            this.newY = (short) 8;
        } else if (this.newY >= TileMap.pixelHeight) {
            this.newY = (short) (TileMap.pixelHeight - 8);
        }
        if ((this instanceof Player) && Game.player != this) {
            if (!Collision.overlaps(this.newX, this.newY, Game.area[0], Game.area[1], Game.area[2], Game.area[3])) {
                z = false;
            } else {
                this.attrs[8] = this.newX;
                this.attrs[9] = this.newY;
            }
        } else if (!TileMap.isWalkable(this.newX, this.newY)) {
            z = false;
        } else {
            this.attrs[8] = this.newX;
            this.attrs[9] = this.newY;
        }
        TileMap.setLayerValue((byte) 1, x, y, cell);
        return z;
    }

    /**
     * Starts action 4, which update routes through onChase to patrol. When z is true the patrol
     * also counts in walkingCount until patrol ends it.
     */
    public final void setPatrol(short s, short s2, short s3, boolean z) {
        this.targetX = s;
        this.targetY = s2;
        this.targetDirection = s3;
        this.blockedCount = 0;
        addFlag(64);
        setAction((short) 4);
        if (z) {
            addFlag(512);
            walkingCount++;
        }
    }

    public final void patrol() {
        // The axis is chosen with x first and then y. For example, at (10, 20) with target (10,
        // 5), x matches, so the direction is 2. Direction 1 is the default when already at the
        // target.
        int s = 1;
        if (this.attrs[8] < this.targetX) {
            s = 1;
        } else if (this.attrs[8] > this.targetX) {
            s = 0;
        } else if (this.attrs[9] < this.targetY) {
            s = 3;
        } else if (this.attrs[9] > this.targetY) {
            s = 2;
        }
        if (s != this.attrs[14]) {
            setDirection((short) s);
        }
        stepToward(this.attrs[14]);
        // Stop when the target is reached or the way was blocked four times
        if (this.blockedCount == 4 || (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
            setAction((short) 0);
            setDirection(this.targetDirection);
            clearFlag(64);
            if (hasFlag(512)) {
                clearFlag(512);
                walkingCount--;
            }
        }
    }

    /**
     * Steps like step(), but clamps at the target so that the last step lands on it exactly. For
     * example, with a step of 4 from x 14 toward a target of 16 in direction 1, the candidate 18
     * becomes 16.
     */
    private void stepToward(short s) {
        short x = this.newX = this.attrs[8];
        short y = this.newY = this.attrs[9];
        byte cell = TileMap.getLayerValue((byte) 1, x, y);
        TileMap.setLayerValue((byte) 1, x, y, (byte) -1);
        step(s);
        // Do not overshoot the target
        switch (s) {
            case 0:
                if (this.newX < this.targetX) {
                    this.newX = this.targetX;
                }
                break;
            case 1:
                if (this.newX > this.targetX) {
                    this.newX = this.targetX;
                }
                break;
            case 2:
                if (this.newY < this.targetY) {
                    this.newY = this.targetY;
                }
                break;
            case 3:
                if (this.newY > this.targetY) {
                    this.newY = this.targetY;
                }
                break;
            default:
                break;
        }
        // Unlike tryMove, this has no priority-100 bypass. A blocked step counts toward
        // blockedCount.
        if (!TileMap.isWalkable(this.newX, this.newY)) {
            this.blockedCount++;
            this.newX = this.attrs[8];
            this.newY = this.attrs[9];
        } else {
            this.attrs[8] = this.newX;
            this.attrs[9] = this.newY;
        }
        TileMap.setLayerValue((byte) 1, x, y, cell);
    }
}

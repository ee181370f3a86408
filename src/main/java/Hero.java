/**
 * Trigger sprite: once the player's position (Game.player.attrs[8], attrs[9]) falls inside its
 * bounds, onIdle sets flag 16 and then counts ticks in animFrame; when animFrame exceeds 71, it
 * sets flag 256 and clears flags 8 and 16.
 */
public final class Hero extends Sprite {
    public int animFrame;

    public final void init() {
        clearFlag(16);
    }

    public final void onActionChanged() {
    }

    public final void onIdle() {
        // while flag 16 is set, count ticks until the sequence finishes
        if (hasFlag(16)) {
            animFrame++;
            if (animFrame > 71) {
                addFlag(256);
                clearFlag(8);
                clearFlag(16);
            }
            return;
        }
        short[] bnds = getBounds();
        if (Collision.overlaps(Game.player.attrs[8], Game.player.attrs[9], bnds[0], bnds[1], bnds[2], bnds[3])) {
            addFlag(16);
        }
    }

    public final byte[][] getFrames() {
        return null;
    }
}

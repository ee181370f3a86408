/**
 * Enemy sprite that takes its animation frame from attackTable and, when attrs[0] is 1, keeps flag
 * 16 set while the nearest player's position (attrs[8], attrs[9]) lies inside its bounds. init has
 * to run first: it allocates bounds and copies attrs[15] into attrs[3], the row that
 * onActionChanged uses with attrs[14] as the column. findNearestPlayer compares Game.players by
 * Manhattan distance and returns null when every player is 10000 or more away. Every attackTable
 * entry is zero, so onActionChanged always requests frame 0.
 */
public final class Enemy extends Sprite {
    public static final short[][] attackTable = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
            { 0, 0, 0, 0 },
            { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };

    public final void init() {
        bounds = new short[18];
        if (attrs[0] == 6)
            bounds[2] = 1;
        else
            bounds[2] = attrs[16];

        attrs[3] = attrs[15];
    }

    public final boolean update() {
        if (!super.update())
            return false;

        return true;
    }

    public final void onActionChanged() {
        int row = 0;
        super.setFrame(attackTable[attrs[3]][row + attrs[14]]);
    }

    public final void onIdle() {
        if (attrs[0] == 1) {
            if (isNearPlayer())
                addFlag(16);
            else
                clearFlag(16);
        }
    }

    public final void onMove() {
    }

    public final byte[][] getFrames() {
        return new byte[][] { Sprite.groundDirs, new byte[0] };
    }

    public final boolean isNearPlayer() {
        short[] bnds = getBounds();
        return Collision.overlaps(findNearestPlayer().attrs[8], findNearestPlayer().attrs[9], bnds[0], bnds[1], bnds[2],
                bnds[3]);
    }

    public final Player findNearestPlayer() {
        Player closest = null;
        int closestDist = 10000;
        for (int i = 0; i < Game.players.length; i++) {
            int dist = Math.abs(attrs[8] - Game.players[i].attrs[8])
                    + Math.abs(attrs[9] - Game.players[i].attrs[9]);
            if (closestDist > dist) {
                closestDist = dist;
                closest = Game.players[i];
            }
        }
        return closest;
    }
}

/**
 * Drives one enemy through action numbers kept in attrs[3], facing attrs[14], where the attack-box
 * math shows 0 as left, 1 right, 2 up and 3 down. update runs the base Sprite update first, then
 * handles actions 9 to 12 itself: chase, retreat, walk and recover. The on-prefixed hooks hold the
 * logic for idle, move, hit, stop and die. After each attack, block or retreat the cooldown field
 * makes onIdle wait a set number of ticks before it looks for a player again. Players are found
 * with findNearestTarget, and in mode 2 onHit also fires a Bullet at the nearest one on each
 * active frame.
 */
public final class EnemyActor extends Sprite
{
    /**
     * 时间间隔
     */
    private int cooldown;
    /**
     * Rows are actions and columns directions 0..3; each value is the frame passed to setFrame,
     * e.g. action 6 facing 2 gives frame 10.
     */
    public static final short[][] frameTable =
    {
        { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, new short[0], { 0, 0, 1, 2 },
        { 3, 3, 4, 5 }, { 6, 6,  7,  8 }, {  9,  9, 10, 11 }, { 12, 12, 13, 14 },
        { 15, 15, 16, 17 }, 
        { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, 
        { 18, 18, 18, 18 }, { 19, 19, 19, 19 }
    };
    /**
     * Only mode 2 fires bullets in onHit.
     */
    private int mode;
    
    public EnemyActor(int mode)
    {
        this.mode = mode;
    }
    
    public final void onActionChanged()
    {
        // Only action 5 adds dirIndex * 4 to the column; every other action indexes by direction
        // alone.
        byte byte0 = 0;
        switch(attrs[3])
        {
            case 5: // '\005'
                byte0 = dirIndex;
                break;
        }
        super.setFrame(frameTable[attrs[3]][(byte0 << 2) + attrs[14]]);
    }
    
    /**
     * Copies the per-enemy settings from attrs into a fresh bounds array. Cooldown after a hit
     * comes from bounds[18] and the retaliation chance from bounds[23]. isPlayerInAttackBox reads
     * the reach box from bounds[19] and bounds[20].
     */
    public final void init()
    {
        bounds = new short[24];
        short word1 = attrs[16];
        bounds[2] = attrs[20];
        bounds[5] = bounds[4] = attrs[19];
        bounds[18] = attrs[21];
        bounds[19] = attrs[22];
        bounds[20] = attrs[23];
        bounds[21] = attrs[24];
        bounds[22] = attrs[25];
        bounds[23] = attrs[26];
        bounds[1] = 1;
        bounds[0] = word1;
        if(bounds[1] == 1)
            bounds[8] = bounds[22];
        bounds[9] = 0;
        if(bounds[1] == 2)
            bounds[10] = 0;
        bounds[11] = 0;
        bounds[16] = bounds[17] = bounds[15] = bounds[14] = 0;
        bounds[12] = bounds[21];
        bounds[13] = 0;
        bounds[4] = bounds[5];
        // The starting action comes from attrs[15] and must already be a valid row of frameTable.
        attrs[3] = attrs[15];
    }

    public final boolean update()
    {
        // A false base update returns before any action runs; actions 9 to 12 are handled here and
        // return false, all others return true.
        if(!super.update())
            return false;
        switch(attrs[3])
        {
            case 9: // '\t'
                chase();
                break;
            case 10: // '\n'
                retreat();
                break;
            case 11: // '\013'
                onWalk();
                break;
            case 12: // '\f'
                recover();
                break;
            default:
                return true;
        }
        return false;
    }

    public final void onIdle()
    {
        // Counts down one per call, and nothing else is checked until it reaches 0.
        if(cooldown > 0)
        {
            cooldown--;
            return;
        }
        if(isTargetNear())
        {
            setAction((short)9);
            return;
        }
        // Compares tile cells, not pixels: with 16-pixel tiles, x 40 and origin 33 both fall in
        // column 2, so no patrol starts.
        if(attrs[8] / TileMap.tileWidth != originX / TileMap.tileWidth || attrs[9] / TileMap.tileHeight != originY / TileMap.tileHeight)
        {
            setPatrol(originX, originY, (short)3, false);
            return;
        }
        else
            return;
    }

    public final void onMove()
    {
        boolean moved = tryMove(attrs[14]);
        // Blocked or outside the area: turn round, take one step back, face the original way
        // again, then wait 10 ticks idle.
        if(!isInArea() || !moved)
        {
            setDirection((short)getOppositeDirection());
            tryMove(attrs[14]);
            setDirection((short)getOppositeDirection());
            cooldown = 10;
            setAction((short)0);
            return;
        }
        if(isIdle())
        {
            cooldown = 10;
            setAction((short)0);
        }
    }

    public final void onHit()
    {
        if(hasFrameEvent())
        {
            applyFrameMove();
            if(!isInArea())
            {
                // Whichever of attrs[10] to attrs[13] the position crossed is moved one tile
                // beyond it, e.g. x 5 with attrs[10] at 20 and 16-pixel tiles sets attrs[10] to
                // -11.
                if(attrs[8] < attrs[10])
                    attrs[10] = (short)(attrs[8] - TileMap.tileWidth);
                else
                if(attrs[8] > attrs[12])
                    attrs[12] = (short)(attrs[8] + TileMap.tileWidth);
                if(attrs[9] < attrs[11])
                    attrs[11] = (short)(attrs[9] - TileMap.tileHeight);
                else
                if(attrs[9] > attrs[13])
                    attrs[13] = (short)(attrs[9] + TileMap.tileHeight);
            }
            if(isActiveFrame())
            {
                // When no player is struck, getFrameDuration is added to frameState[1].
                if(!hitPlayers())
                    frameState[1] += getFrameDuration();
                // The bullet gets bits 1 and 4 (moving, hits players), end action -1 so it is
                // freed on its first stop, zero change and speed 15 toward the target. It starts
                // one tile toward the facing side, 26 pixels higher for direction 0, and direction
                // 1 also sets bit 0x20.
                if(mode == 2 && findNearestTarget() != null)
                {
                    int i = 0;
                    
                    // Collision.angle returns a 0..255 angle and Bullet.add expects degrees, so
                    // 64 becomes 64 * 360 / 256 = 90.
                    int j = (i = Collision.angle(findNearestTarget().attrs[8] - attrs[8], findNearestTarget().attrs[9] - attrs[9])) * 360 / 256;
                    switch(attrs[14])
                    {
                        case 0: // '\0'
                            Bullet.add(null, 5, attrs[6], 18, -1, attrs[8] - TileMap.tileWidth, attrs[9] - 26, 0, 0, j, 15, this);
                            break;

                        case 2: // '\002'
                            Bullet.add(null, 5, attrs[6], 18, -1, attrs[8], attrs[9] - TileMap.tileHeight, 0, 0, j, 15, this);
                            break;

                        case 3: // '\003'
                            Bullet.add(null, 5, attrs[6], 18, -1, attrs[8], attrs[9] + TileMap.tileHeight, 0, 0, j, 15, this);
                            break;
                            
                        case 1: // '\001'
                            Bullet.add(null, 37, attrs[6], 18, -1, attrs[8] + TileMap.tileWidth, attrs[9], 0, 0, j, 15, this);
                            break;
                    }
                }
            }
        }
        if(isIdle())
        {
            // The wait after an attack comes from bounds[18], which init copies from attrs[21].
            cooldown = bounds[18];
            setAction((short)0);
        }
    }

    public final void onStop()
    {
        if(isIdle())
        {
            short word0;
            // If the sprite indexed by attrs[27] exists, is flagged 8 and lacks flags 128 and 256,
            // this enemy clears its own flag 128, resets bounds[4] and goes idle, skipping the
            // spark roll and super.onStop.
            if((word0 = attrs[27]) != -1 && Game.sprites[word0] != null && !Game.sprites[word0].hasFlag(256) && Game.sprites[word0].hasFlag(8) && !Game.sprites[word0].hasFlag(128))
            {
                clearFlag(128);
                bounds[4] = bounds[5];
                setAction((short)0);
                return;
            }
            // Snaps to the tile's top-left corner plus one pixel, e.g. x 37 with 16-pixel tiles
            // gives 33.
            int k1 = attrs[8] / TileMap.tileWidth * TileMap.tileWidth + 1;
            int l1 = attrs[9] / TileMap.tileHeight * TileMap.tileHeight + 1;
            if(Collision.chance(attrs[18]))
            {
                Spark ll;
                if((ll = Spark.spawn((byte)-1, attrs[17])) != null)
                    ll.setPosition((short)k1, (short)l1);
            }
        }
        super.onStop();
    }

    public final boolean takeHit(Sprite sprite, boolean flag)
    {
        // Actions 5, 6 and 7 ignore hits. Otherwise a bounds[23] chance turns the enemy toward the
        // attacker and starts action 7 instead of calling super.takeHit.
        if(attrs[3] == 7 || attrs[3] == 5 || attrs[3] == 6)
            return false;
        if(Collision.chance(bounds[23]))
        {
            setDirection(directionTo(sprite));
            setAction((short)7);
            return false;
        } else
        {
            return super.takeHit(sprite, flag);
        }
    }

    public final void onDie()
    {
        // Requiring actionTimer above 1 keeps the first tick from ending this state even when
        // isIdle already holds.
        actionTimer++;
        applyAngleMove();
        if(actionTimer > 1 && isIdle())
        {
            cooldown = 10;
            setAction((short)0);
            hitDir = 0;
        }
        if(!isInArea())
        {
            if(attrs[8] < attrs[10])
                attrs[10] = (short)(attrs[8] - TileMap.tileWidth);
            else
            if(attrs[8] > attrs[12])
                attrs[12] = (short)(attrs[8] + TileMap.tileWidth);
            if(attrs[9] < attrs[11])
                attrs[11] = (short)(attrs[9] - TileMap.tileHeight);
            else
            if(attrs[9] > attrs[13])
                attrs[13] = (short)(attrs[9] + TileMap.tileHeight);
        }
    }
    
    private void chase()
    {
        actionTimer++;
        // Re-aims only on the first tick or when isIdle holds, not on every tick.
        if((actionTimer == 1 || isIdle()) && findNearestTarget() != null)
            setDirection(directionTo(findNearestTarget()));
        boolean moved = tryMove(attrs[14]);
        if(!isInArea() || !moved)
        {
            setDirection((short)getOppositeDirection());
            tryMove(attrs[14]);
            setDirection((short)getOppositeDirection());
            cooldown = 10;
            setAction((short)0);
            return;
        }
        // Reaching the attack box wins over losing the target; a target outside getBounds ends the
        // chase with a 5-tick wait.
        if(isPlayerInAttackBox())
        {
            setAction((short)5);
            return;
        }
        if(!isTargetNear())
        {
            cooldown = 5;
            setAction((short)0);
        }
    }
    
    private void recover()
    {
        if(isIdle())
        {
            cooldown = 10;
            setAction((short)0);
        }
    }
    
    private void retreat()
    {
        actionTimer++;
        // Faces the target and then flips, so the enemy moves straight away from it.
        if((actionTimer == 1 || isIdle()) && findNearestTarget() != null)
        {
            setDirection(directionTo(findNearestTarget()));
            setDirection((short)getOppositeDirection());
        }
        boolean moved = tryMove(attrs[14]);
        // When blocked it turns to the perpendicular direction leading away. Facing 0 or 1 with y
        // at or above the target's gives 2, otherwise 3. Facing 2 or 3 with x at or left of the
        // target's gives 0, otherwise 1.
        if((!isInArea() || !moved) && findNearestTarget() != null)
        {
            int i = attrs[8];
            int j = attrs[9];
            int k = findNearestTarget().attrs[8];
            int l = findNearestTarget().attrs[9];
            switch(attrs[14])
            {
                case 0: // '\0'
                case 1: // '\001'
                    if(j <= l)
                        setDirection((short)2);
                    else
                        setDirection((short)3);
                    break;

                case 2: // '\002'
                case 3: // '\003'
                    if(i <= k)
                        setDirection((short)0);
                    else
                        setDirection((short)1);
                    break;
            }
        }
        if(isIdle())
        {
            // A retreat ends with no wait, so onIdle may start a chase on its next call.
            cooldown = 0;
            setAction((short)0);
        }
    }
    
    public final void onWalk()
    {
        // Action 11 lasts until playerInRange holds, then switches to action 12.
        if(playerInRange())
        {
            setAction((short)12);
        }
    }
    
    /**
     * Checks every player instead of stopping at the first hit, so each overlapping player gets
     * onCollide called.
     */
    public final boolean hitPlayers()
    {
        boolean flag = false;
        for(int i = 0; i < Game.players.length; i++)
        {
            if(Collision.overlaps(getAttackBox(), Game.players[i].getBox()) && Game.players[i].onCollide(this))
                flag = true;
        }

        if(flag)
            return true;
        else
            return false;
    }
    
    public final boolean isPlayerInAttackBox()
    {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        // The box reaches bounds[20] ahead in the facing direction and spans bounds[19] across it,
        // e.g. facing 1 at (100, 50) with bounds[20] 30 and bounds[19] 20 it covers x 100..130, y
        // 40..60.
        switch(attrs[14])
        {
            case 0: // '\0'
                i = attrs[8] - bounds[20];
                j = attrs[9] - (bounds[19] >> 1);
                k = i + bounds[20];
                l = j + bounds[19];
                break;

            case 1: // '\001'
                i = attrs[8];
                j = attrs[9] - (bounds[19] >> 1);
                k = i + bounds[20];
                l = j + bounds[19];
                break;

            case 2: // '\002'
                i = attrs[8] - (bounds[19] >> 1);
                j = attrs[9] - bounds[20];
                k = i + bounds[19];
                l = j + bounds[20];
                break;

            case 3: // '\003'
                i = attrs[8] - (bounds[19] >> 1);
                j = attrs[9];
                k = i + bounds[19];
                l = j + bounds[20];
                break;
        }
        for(int i1 = 0; i1 < Game.players.length; i1++)
        {
            // Tests only each player's position point, not the player's box.
            if(Collision.overlaps(Game.players[i1].attrs[8], Game.players[i1].attrs[9], i, j, k, l))
            {
                return true;
            }
        }

        return false;
    }
    
    public final boolean isInArea()
    {
        short aword0[] = getBounds();
        return Collision.overlaps(attrs[8], attrs[9], aword0[0], aword0[1], aword0[2], aword0[3]);
    }
    
    public final boolean isTargetNear()
    {
        short aword0[] = getBounds();
        return findNearestTarget() != null && Collision.overlaps(findNearestTarget().attrs[8], findNearestTarget().attrs[9], aword0[0], aword0[1], aword0[2], aword0[3]);
    }
    
    public final boolean playerInRange()
    {
        // Box is centred on the enemy and sized attrs[28] by attrs[29], halved with integer
        // division, e.g. 41 wide reaches 20 pixels each side.
        if(findNearestTarget() != null && Collision.overlaps(findNearestTarget().attrs[8], findNearestTarget().attrs[9], attrs[8] - attrs[28] / 2, attrs[9] - attrs[29] / 2, attrs[8] + attrs[28] / 2, attrs[9] + attrs[29] / 2))
        {
            return true;
        } else
        {
            return false;
        }
    }
    
    /**
     * Uses Manhattan distance. Only players present, flagged 8 and 16, and not flagged 256 count.
     * It returns null when none qualify, and callers then act as if no player were near.
     */
    public final Player findNearestTarget()
    {
        int i = 0;
        int j = 0;
        // Starting at 10000 means players that far away or farther are never chosen; on a tie the
        // earlier player stays.
        int k = 10000;
        int l = 0;
        Player player = null;
        for(int i1 = 0; i1 < Game.players.length; i1++)
        {
            if(Game.players[i1] == null || (Game.players[i1].attrs[2] & 256) == 256 || (Game.players[i1].attrs[2] & 8) != 8 || (Game.players[i1].attrs[2] & 16) != 16)
                continue;
            i = Math.abs(attrs[8] - Game.players[i1].attrs[8]);
            j = Math.abs(attrs[9] - Game.players[i1].attrs[9]);
            l = i + j;
            if(k > l)
            {
                k = l;
                player = Game.players[i1];
            }
        }
        return player;
    }

    public final byte[][] getFrames()
    {
        return new byte[][] {
            Sprite.groundDirs, new byte[0]
        };
    }
    
}

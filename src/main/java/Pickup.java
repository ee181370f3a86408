/**
 * Chooses its frame table by kind 0, 1 or 2 and always targets Game.player. Kind 0 ignores hits.
 * In onIdle it switches to action 8 when the player is within one tile, faces it and presses key
 * 16384. Other kinds switch to action 8 on their first hit. onStop may drop a healing Spark, then
 * kind 0 moves to action 2 while the others defer to super.onStop.
 */
public final class Pickup extends Sprite
{

    public Pickup(int type)
    {
        kind = type;
    }

    public final void init()
    {
        bounds = new short[18];
    }

    public final void onActionChanged()
    {
        // Kind 0 has frames for actions 0, 2, 3 and 8; kinds 1 and 2 only for actions 0 and 8.
        switch(kind)
        {
            case 0: // '\0'
                super.setFrame(idleFrames[attrs[3]][attrs[14]]);
                break;

            case 1: // '\001'
                super.setFrame(hitFrames[attrs[3]][attrs[14]]);
                break;

            case 2: // '\002'
                super.setFrame(attackFrames[attrs[3]][attrs[14]]);
                break;
        }
    }

    public final boolean takeHit(Sprite sprite, boolean flag)
    {
        if(kind == 0)
            return false;
        // Already in action 8, a further hit returns false and is not counted.
        if(attrs[3] == 8)
            return false;
        setAction((short)8);
        return true;
    }

    public final void onIdle()
    {
        if(kind == 0)
        {
            short word0 = directionTo(getTarget());
            short word1 = getTarget().attrs[14];
            // Passes only when the player faces this pickup: the direction from here to the player
            // must be the opposite of the player's facing, e.g. 2 from here with the player facing
            // 3.
            if((word0 != 2 || word1 != 3) && (word0 != 3 || word1 != 2) && (word0 != 1 || word1 != 0) && (word0 != 0 || word1 != 1))
                return;
            int i = Math.abs(attrs[8] - getTarget().attrs[8]);
            int j = Math.abs(attrs[9] - getTarget().attrs[9]);
            if(i > TileMap.tileWidth || j > TileMap.tileHeight)
                return;
            if(KeyInput.isPressed(16384))
            {
                KeyInput.reset();
                setAction((short)8);
                setPriority((short)50);
            }
        }
    }

    public final void onStop()
    {
        actionTimer++;
        // Rolls attrs[17] percent for a spark one tile below. spawn returns null, and no spark
        // drops, when slots run out.
        if(isIdle() && Collision.chance(attrs[17]))
        {
            Spark ll;
            if((ll = Spark.spawn((byte) -1, attrs[16])) != null)
                ll.setPosition(attrs[8], (short)(attrs[9] + TileMap.tileHeight));
        }
        if(kind == 0)
        {
            setAction((short)2);
            return;
        } else
        {
            super.onStop();
            return;
        }
    }

    public final Sprite getTarget()
    {
        return Game.player;
    }

    public final byte[][] getFrames()
    {
        return new byte[][] {
            Sprite.groundDirs, new byte[0]
        };
    }

    public static final short idleFrames[][] = {
        {
            0, 0, 0, 0
        }, new short[0], {
            1, 1, 1, 1
        }, {
            1, 1, 1, 1
        }, new short[0], new short[0], new short[0], new short[0], {
            1, 1, 1, 1
        }
    };
    public static final short hitFrames[][] = {
        {
            0, 0, 0, 0
        }, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {
            2, 2, 2, 2
        }
    };
    public static final short attackFrames[][] = {
        {
            1, 1, 1, 1
        }, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {
            2, 2, 2, 2
        }
    };
    private int kind;

}

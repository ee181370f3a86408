public final class Spark extends Sprite
{
    private int lifetime;
    private int healAmount;
    private static final short[] defaultAttrs = new short[15];

    static
    {
        defaultAttrs[4] = 0;
        defaultAttrs[5] = -1;
        defaultAttrs[6] = (short)Game.animationIds[1];
        defaultAttrs[7] = 0;
        defaultAttrs[8] = 0;
        defaultAttrs[9] = 0;
    }

    public Spark()
    {
        lifetime = 10000;
    }

    /**
     * Returns null when Game has no free slot; its callers then place no spark.
     */
    public static final Spark spawn(byte byte0, int i)
    {
        int j;
        if((j = Game.allocSlot()) == -1)
            return null;
        Spark ll = new Spark();
        Game.sprites[j] = ll;
        ll.attrs = new short[15];
        ll.attrs[1] = (short)j;
        ll.attrs[4] = 0;
        ll.attrs[5] = -1;
        ll.attrs[6] = (short)Game.animationIds[1];
        ll.attrs[7] = 0;
        ll.attrs[8] = 0;
        ll.attrs[9] = 0;
        ll.addFlag(8);
        ll.addFlag(16);
        ll.attrs[7] = 13;
        ll.healAmount = i;
        return ll;
    }

    /**
     * Heals the player by healAmount when within one tile on both axes, then frees its slot. It
     * also expires after about 10000 ticks. Because the post-decrement check passes through -1,
     * that is 10002 updates.
     */
    public final boolean update()
    {
        boolean flag = false;
        if(Math.abs(getTarget().attrs[8] - attrs[8]) < TileMap.tileWidth && Math.abs(getTarget().attrs[9] - attrs[9]) < TileMap.tileHeight)
        {
            getTarget().changeHp(healAmount);
            // The floating text reads as the heal amount after a fixed prefix.
            getTarget().addFloatingText(healAmount, new StringBuffer().append("\u8840+").append(healAmount).toString());
            flag = true;
        }
        if(lifetime-- < 0)
            flag = true;
        if(flag)
            Game.sprites[attrs[1]] = null;
        return true;
    }
    
    public final byte[][] getFrames()
    {
        return null;
    }

    public final Player getTarget()
    {
        return Game.player;
    }

    public final void init()
    {
    }

    public final void onActionChanged()
    {
    }
}

/*
 * Runs a fixed pool of 20 projectiles: add fills the lowest free slot, and updatePool steps every
 * live slot once per call, from slot 19 down to 0. Each bullet keeps all its state in attributes
 * and also writes a slot marker into tile layer 3, which moves with it. When a bullet hits
 * something, leaves Game.area or is blocked, advance either frees it at once or switches it to its
 * end action. In that second case the slot is freed once the animation comes to rest.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet
{
    /**
     * Slots: 0 is the pool index or -1 when free, 1 becomes 1 once finishing, 2 holds behaviour
     * bits, 3 the animation, 4 the action, 5 the end action or -1, 6 and 7 the position, 8 and 9
     * speeds, 10 and 11 velocity, 12 and 13 the per-tick velocity change, 14 and 15 angles in 256
     * steps per turn.
     */
    public int attributes[];
    private Sprite owner;
    /**
     * Frame state that Animation.advance updates; entry 0 is the frame used by paint and getBox.
     */
    public short position[];
    public static Bullet[] pool;
    private static int poolTop;
    /**
     * Live bullets, raised in add and lowered in destroy.
     */
    public static int count;

    public Bullet()
    {
        attributes = new int[18];
        position = new short[2];
    }

    public static final void destroyAll()
    {
        for(int i = 0; i < 20; i++)
            if(pool[i].attributes[0] >= 0)
                pool[i].destroy();

    }

    /**
     * Angles are degrees 0..359: i3 with speed j3 gives the per-tick change, i4 with speed j4 the
     * starting velocity. Returns null on a bad angle, a full pool, or, with bit 2 set, a start
     * point whose layer 1 value is above -1.
     */
    public static final Bullet add(String s, int i, int j, int k, int i1, int k1, int i2, int i3, int j3, int i4, int j4, Sprite sprite)
    {
        if(i3 < 0 || i3 >= 360 || i4 < 0 || i4 >= 360)
        {
            System.out.println("Bullet:add() illegal angle!");
            return null;
        }
        if(poolTop == 20)
            return null;
        if((i & 2) == 2 && TileMap.getLayerValue((byte)1, k1, i2) > -1)
            return null;
        Bullet bullet;
        bullet = pool[poolTop];
        bullet.attributes[0] = poolTop;
        bullet.attributes[1] = 0;
        bullet.attributes[2] = i;
        bullet.attributes[3] = j;
        bullet.attributes[4] = k;
        bullet.attributes[5] = i1;
        // Degrees become 256 steps per turn, e.g. 90 * 256 / 360 = 64; integer division rounds
        // down, so 1 degree becomes 0.
        bullet.attributes[14] = (i3 = i3 * 256 / 360);
        bullet.attributes[15] = (i4 = i4 * 256 / 360);
        bullet.attributes[6] = k1;
        bullet.attributes[7] = i2;
        bullet.attributes[8] = j4;
        bullet.attributes[9] = j3;
        bullet.attributes[12] = Collision.projectX(j3, i3);
        bullet.attributes[13] = Collision.projectY(j3, i3);
        bullet.attributes[10] = Collision.projectX(j4, i4);
        bullet.attributes[11] = Collision.projectY(j4, i4);
        bullet.owner = sprite;
        // Marks the tile in layer 3 with the index minus 127, so slot 0 writes -127. destroy
        // writes 0 to clear it.
        TileMap.setLayerValue((byte)3, bullet.attributes[6], bullet.attributes[7], (byte)(bullet.attributes[0] - 127));
        // poolTop always points at the lowest free slot or 20. Search moves forward, and destroy
        // lowers it when a smaller slot frees.
        for(poolTop++; poolTop < 20; poolTop++)
        {
            if(pool[poolTop].attributes[0] < 0)
                break;
        }

        count++;
        return bullet;
    }

    public final void advance()
    {
        // An end action of -1 frees the slot at once; any other plays that action, and updatePool
        // frees the slot once it rests.
        if(attributes[5] == -1)
        {
            destroy();
            return;
        }
        attributes[4] = attributes[5];
        attributes[1] = 1;
    }

    private void destroy()
    {
        // Lowering poolTop lets the next add reuse this lower slot.
        if(attributes[0] < poolTop)
        {
            poolTop = attributes[0];
            if(attributes[0] < 0)
                System.out.println("destroy(): error!");
        }
        attributes[0] = -1;
        owner = null;
        count--;
        TileMap.setLayerValue((byte)3, attributes[6], attributes[7], (byte)0);
    }

    private boolean isAtRest()
    {
        if(position[0] == 0 && position[1] == 0)
            return true;
        return false;
    }

    private void setFrame()
    {
        Animation animation;
        (animation = Sprite.animations[attributes[3]]).advance(attributes[4], position);
    }

    public final void paint(Graphics g, int i, int j)
    {
        // Bit 0x20 of the behaviour bits becomes the last paint argument.
        Animation animation;
        (animation = Sprite.animations[attributes[3]]).paint(g, attributes[4], position[0], i, j, (attributes[2] & 0x20) == 32);
    }

    public static final void updatePool()
    {
        int i2 = 0;
        for(int i = 19; i >= 0; i--)
            if(pool[i].attributes[0] >= 0)
            {
                Bullet bullet;
                (bullet = pool[i]).setFrame();
                // A finishing bullet neither moves nor collides; it only waits for its animation
                // to rest.
                if(bullet.attributes[1] == 1)
                {
                    if(bullet.isAtRest())
                        bullet.destroy();
                } else
                {
                    i2 = 0;
                    // Hit box is animation box type 2 for the current frame, shifted to the
                    // bullet's position.
                    short aword0[] = Sprite.animations[bullet.attributes[3]].getBox((byte)2, bullet.attributes[4], bullet.position[0]);
                    Collision.offset(aword0, bullet.attributes[6], bullet.attributes[7]);
                    // Bit 4 hits players and bits 8 or 16 hit sprites. Bit 64 still calls onCollide
                    // and takeHit but does not stop the bullet, which then dies only once its
                    // animation rests.
                    if((bullet.attributes[2] & 4) == 4)
                    {
                        // Players are not left early, so every overlapping player gets onCollide,
                        // unlike the sprite loop below.
                        for(int k1 = 0; k1 < Game.players.length; k1++)
                            if(Collision.overlaps(aword0, Game.players[k1].getBox()) && Game.players[k1].onCollide(bullet.owner) && (bullet.attributes[2] & 0x40) != 64)
                            {
                                i2 = 1;
                            }

                    }
                    if((bullet.attributes[2] & 8) == 8 || (bullet.attributes[2] & 0x10) == 16)
                    {
                        Sprite sprite = null;
                        for(int l1 = 0; l1 < Game.spriteCount; l1++)
                        {
                            if((sprite = Game.sprites[Game.spriteOrder[l1]]) == null)
                                continue;
                            // Skips sprites flagged 128 and those whose Game.classFlags entry
                            // lacks bit 1; the first sprite that takes the hit ends the search.
                            if((!sprite.hasFlag(128) || !sprite.hasFlag(256)) && (Game.classFlags[sprite.attrs[0]] & 1) == 1 && !sprite.hasFlag(128) && Collision.overlaps(aword0, sprite.getBox()) && sprite.takeHit(bullet.owner, true) && (bullet.attributes[2] & 0x40) != 64)
                            {
                                i2 = 1;
                                break;
                            }
                        }

                    }
                    if((bullet.attributes[2] & 0x40) == 64 && bullet.isAtRest())
                        i2 = 1;
                    if(i2 == 0)
                    {
                        // Bit 0x100 homes on Game.player: each tick both angles point at it and
                        // the velocity is reset to speed [8] along that angle, so speed gained
                        // earlier is dropped.
                        if((bullet.attributes[2] & 0x100) == 256)
                        {
                            int j1 = Collision.angle(Game.player.attrs[8] - bullet.attributes[6], Game.player.attrs[9] - bullet.attributes[7]);
                            bullet.attributes[14] = bullet.attributes[15] = j1;
                            int j2 = bullet.attributes[9];
                            int k2 = bullet.attributes[8];
                            bullet.attributes[12] = Collision.projectX(j2, j1);
                            bullet.attributes[13] = Collision.projectY(j2, j1);
                            bullet.attributes[10] = Collision.projectX(k2, j1);
                            bullet.attributes[11] = Collision.projectY(k2, j1);
                        }
                        int l = bullet.attributes[6];
                        int i1 = bullet.attributes[7];
                        // The next point uses the velocity before this tick's change is added, so
                        // a change first shows on the following move.
                        int k = l + bullet.attributes[10];
                        int j = i1 + bullet.attributes[11];
                        short aword1[] = Game.area;
                        bullet.attributes[10] += bullet.attributes[12];
                        bullet.attributes[11] += bullet.attributes[13];
                        // Outside Game.area, without bit 1, or with bit 2 and an unwalkable next
                        // point, the bullet stops through advance instead of moving.
                        if(Collision.overlaps(k, j, aword1[0], aword1[1], aword1[2], aword1[3]))
                            if((bullet.attributes[2] & 1) != 1 || (bullet.attributes[2] & 2) == 2 && !TileMap.isWalkable(k, j))
                            {
                                bullet.advance();
                            } else
                            {
                                TileMap.setLayerValue((byte)3, bullet.attributes[6], bullet.attributes[7], (byte)0);
                                bullet.attributes[6] = k;
                                bullet.attributes[7] = j;
                                TileMap.setLayerValue((byte)3, bullet.attributes[6], bullet.attributes[7], (byte)(bullet.attributes[0] - 127));
                            }
                        else
                            bullet.advance();
                    } else
                    {
                        bullet.advance();
                    }
                }
            }

    }

    /**
     * Every slot starts free with index -1, so the first add takes slot 0.
     */
    static 
    {
        pool = new Bullet[20];
        poolTop = 0;
        count = 0;
        for(int i = 0; i < 20; i++)
        {
            pool[i] = new Bullet();
            pool[i].attributes[0] = -1;
        }

    }
}

/*
 * Keeps one map in static state: loadMap reads its layers, tile frame sets and build objects from
 * /res/map.bin, the layer accessors read and write single cells, isWalkable tests a cell, and draw
 * paints the visible part. loadMap has to run before the other calls. draw sets the view origin
 * and tile range that drawLayer uses for base tiles and drawObjects uses for the sprites and
 * bullets registered in buildLayer and bulletLayer. Each layer holds one byte per tile in
 * row-major order, cell = row * mapWidth + column; blockObjectCounts and blockObjectIds are only
 * read here.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
    /**
     * Per block type, up to five object ids sit at blockObjectIds[type * 5 + slot] for slot below
     * blockObjectCounts[type]; 41 types times 5 gives the 205 entries.
     */
    public static byte[] blockObjectCounts = new byte[41];
    public static short[] blockObjectIds = new short[205];
    public static byte mapFlag;

    public static short[] blockData = new short[41];
    private static short mapWidth, mapHeight; // column, row
    public static byte tileWidth, tileHeight; // pixel size
    public static short pixelWidth, pixelHeight;

    private static byte[] mapLayer, buildLayer, bulletLayer, dataLayer;

    private static byte frameSetCount;
    private static FrameSet[] frameSets;
    private static byte[] tileFrameRefs;
    /**
     * Two bytes per tile id: an index into tileFrameRefs, which holds frame set and frame pairs,
     * and the transform passed to drawFrame.
     */
    private static byte[] tileDefs;
    private static byte secondFrameSetCount;
    private static FrameSet[] secondFrameSets;
    private static byte[] buildFrameRefs;
    private static byte[][] buildObjects;

    private static int viewX, viewY, startCol, startRow, offsetX, offsetY, endCol, endRow;
    private static byte visibleColumns, visibleRows;

    /**
     * Holds triples of bullet index, x and y, one for each of the 20 pool bullets.
     */
    private static int[] deferredDraws = new int[60];
    private static short deferredCount;

    private static void drawLayer(Graphics g, int startY, int endY, int startX, int endX) {
        for (int y = startY; y < endY; y++) {
            if (y < 0)
                continue;
            if (y >= mapHeight)
                break;
            int rowIndex = y * mapWidth;
            for (int x = startX; x < endX; x++) {
                if (x < 0)
                    continue;
                if (x >= mapWidth)
                    break;
                int tileId = mapLayer[rowIndex + x];
                // Screen position of the tile; e.g. with 16-pixel tiles and offsetX -5, the third
                // visible column lands at 2 * 16 - 5 = 27.
                int dx = (x - startX) * tileWidth + offsetX, dy = (y - startY) * tileHeight + offsetY;
                if (tileId > -1) {
                    // draw the base tile
                    byte fsId = tileDefs[tileId << 1];
                    byte flags = tileDefs[(tileId << 1) + 1];
                    int ti = fsId << 1;
                    fsId = tileFrameRefs[ti++];
                    int frameId = tileFrameRefs[ti];
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4), so dx, dy is the tile's
                    // top-left corner.
                    frameSets[fsId].drawFrame(g, frameId, dx, dy, 20, flags);
                }
            }
        }
    }

    private static void drawObjects(Graphics g) {
        deferredCount = 0;
        int i, j, k;
        Sprite obj = null;
        // Widens the scanned range by four tiles on each side so objects registered on tiles just
        // off screen are still painted; draw recomputes these bounds on every call.
        startRow -= 4;
        endRow += 4;
        startCol -= 4;
        endCol += 4;
        for (i = startRow; i < endRow; i++) {
            if (i < 0)
                continue;
            if (i >= mapHeight)
                break;
            j = i * mapWidth;
            for (k = startCol; k < endCol; k++) {
                if (k < 0)
                    continue;
                if (k >= mapWidth)
                    break;

                byte block;
                if ((block = buildLayer[j + k]) != -1) {

                    // Non-negative build values draw nothing here, nor do -1 and -43 to -128.
                    if (block > -1) {
                    } else {
                        if (block > -43) {
                            // Values -2 to -42 map to block types 0 to 40, e.g. -2 gives 0 and -42
                            // gives 40, matching the 41 entries of blockObjectCounts.
                            int blockType = -block - 2;
                            for (int slot = 0; slot < blockObjectCounts[blockType]; slot++) {
                                short objectId;
                                // Ids below 40 go through Game.spriteIndices into Game.sprites; 40
                                // and above index Game.players by id - 40, so id 41 is the second
                                // player.
                                if ((objectId = blockObjectIds[blockType * 5 + slot]) < 40) {
                                    obj = Game.sprites[Game.spriteIndices[objectId]];
                                } else {
                                    obj = Game.players[objectId - 40];
                                }
                                obj.paint2(g, obj.attrs[8] - viewX, obj.attrs[9] - viewY);
                            }
                        }
                    }
                }

                if ((block = bulletLayer[j + k]) < -107) {
                    // Bullet cells hold index - 127, e.g. -127 is bullet 0 and -108 is bullet 19.
                    int bulletIndex = block + 127;
                    Bullet bullet;
                    // Bullets with bit 2 of attributes[2] set are painted in scan order; the rest
                    // are queued so they appear above everything else painted in this pass.
                    if (((bullet = Bullet.pool[bulletIndex]).attributes[2] & 2) == 2) {
                        bullet.paint(g, Bullet.pool[bulletIndex].attributes[6] - viewX, Bullet.pool[bulletIndex].attributes[7] - viewY);
                    } else {
                        // drawn after all other objects
                        deferredDraws[deferredCount++] = bulletIndex;
                        deferredDraws[deferredCount++] = Bullet.pool[bulletIndex].attributes[6] - viewX;
                        deferredDraws[deferredCount++] = Bullet.pool[bulletIndex].attributes[7] - viewY;
                    }
                }
            }
        }
        int pos = 0;
        while (pos < deferredCount) {
            // Java evaluates arguments left to right, so the three pos++ reads take index, x and y
            // in the order they were stored.
            Bullet.pool[deferredDraws[pos++]].paint(g, deferredDraws[pos++], deferredDraws[pos++]);
        }
    }

    /**
     * The file holds three sections (maps, tile data, object data), each a byte count, then count
     * + 1 int offsets measured from the end of that table, then the entries; the map entry is
     * picked by mapIndex, and the tile and object entries by the two indices stored in that map.
     */
    public static final void loadMap(int mapIndex) {
        Object mapStream = null;
        try {
            String empty = "";
            Class ownerClass = empty.getClass();
            mapStream = ownerClass.getResourceAsStream("/res/map.bin");
            DataInputStream indexStream = new DataInputStream((InputStream) mapStream);

            int mapCount = indexStream.readByte();
            int[] mapOffsets = new int[mapCount + 1];
            for (int i = 0; i < mapOffsets.length; i++)
                mapOffsets[i] = indexStream.readInt();
            int blockCount = mapCount;
            int[] blockOffsets = mapOffsets;
            indexStream.skip(blockOffsets[mapIndex]);
            mapWidth = (short) (indexStream.readByte() & 0xff);
            mapHeight = (short) (indexStream.readByte() & 0xff);
            tileWidth = indexStream.readByte();
            tileHeight = indexStream.readByte();
            pixelWidth = (short) (mapWidth * tileWidth);
            pixelHeight = (short) (mapHeight * tileHeight);
            byte tileIndex = indexStream.readByte();
            byte objectIndex = indexStream.readByte();

            mapLayer = new byte[mapWidth * mapHeight];
            indexStream.readFully(mapLayer);
            buildLayer = new byte[mapWidth * mapHeight];
            indexStream.readFully(buildLayer);
            dataLayer = new byte[mapWidth * mapHeight];
            indexStream.readFully(dataLayer);
            bulletLayer = new byte[dataLayer.length];
            // Skips from the end of the chosen entry to the end of its section, assuming the read
            // stopped exactly at the next entry's offset; e.g. offsets 0, 500, 900 with mapIndex 0
            // skip 900 - 500 = 400 bytes.
            indexStream.skip(blockOffsets[blockCount] - blockOffsets[mapIndex + 1]);

            int tileDataCount = indexStream.readByte();
            int[] tileDataOffsets = new int[tileDataCount + 1];
            for (int i = 0; i < tileDataOffsets.length; i++)
                tileDataOffsets[i] = indexStream.readInt();
            indexStream.skip(tileDataOffsets[tileIndex]);
            frameSetCount = indexStream.readByte();
            frameSets = new FrameSet[frameSetCount];
            for (int i = 0; i < frameSetCount; i++)
                frameSets[i] = FrameSet.load(indexStream);
            byte tileRefCount;
            tileFrameRefs = new byte[(tileRefCount = indexStream.readByte()) << 1];
            indexStream.readFully(tileFrameRefs);
            byte tileDefCount;
            tileDefs = new byte[(tileDefCount = indexStream.readByte()) << 1];
            indexStream.readFully(tileDefs);
            indexStream.skip(tileDataOffsets[tileDataCount] - tileDataOffsets[tileIndex + 1]);

            int objectDataCount = indexStream.readByte();
            int[] objectDataOffsets = new int[objectDataCount + 1];
            for (int i = 0; i < objectDataOffsets.length; i++)
                objectDataOffsets[i] = indexStream.readInt();
            indexStream.skip(objectDataOffsets[objectIndex]);
            secondFrameSetCount = indexStream.readByte();
            secondFrameSets = new FrameSet[secondFrameSetCount];
            for (int i = 0; i < secondFrameSetCount; i++)
                secondFrameSets[i] = FrameSet.load(indexStream);
            byte buildRefCount;
            buildFrameRefs = new byte[(buildRefCount = indexStream.readByte()) << 1];
            indexStream.readFully(buildFrameRefs);
            byte buildObjectCount;
            buildObjects = new byte[buildObjectCount = indexStream.readByte()][];
            for (int k = 0; k < buildObjectCount; k++) {
                int partCount;
                buildObjects[k] = new byte[(partCount = indexStream.readByte()) << 2];
                indexStream.readFully(buildObjects[k]);
            }

            indexStream.skip(objectDataOffsets[objectDataCount] - objectDataOffsets[objectIndex + 1]);
            indexStream.close();
            indexStream = null;
            mapStream = null;
        } catch (Exception ex) {
            Exception error;
            (error = ex).printStackTrace();
        } finally {
        }
        computeVisibleSize();
    }

    /**
     * Counts the tiles needed to cover the 176 by 220 pixel view, plus one extra row and column
     * for a view that is not tile-aligned; e.g. 16-pixel tiles give 176 / 16 = 11, + 1 = 12
     * columns, and 220 / 16 = 13, rounded up to 14, + 1 = 15 rows.
     */
    private static void computeVisibleSize() {
        visibleColumns = (byte) (176 / tileWidth);
        visibleRows = (byte) (220 / tileHeight);
        if (176 % tileWidth != 0)
            visibleColumns++;
        if (220 % tileHeight != 0)
            visibleRows++;
        visibleColumns++;
        visibleRows++;
    }

    /**
     * Reads one of the four layers (0 map, 1 build, 2 data, 3 bullet) at a pixel position, or -1
     * for any other type; positions outside the map are not checked and may throw.
     */
    public static final byte getLayerValue(byte dataType, int pixelX, int pixelY) {
        int index = pixelY / tileWidth * mapWidth + pixelX / tileHeight;
        switch (dataType) {
            case 0:
                return mapLayer[index];
            case 1:
                return buildLayer[index];
            case 2:
                return dataLayer[index];
            case 3:
                return bulletLayer[index];
        }
        return -1;
    }

    /**
     * Stores value in the chosen layer at a pixel position and returns the cell index. Map values
     * must be below the number of tile definitions, and build values below the number of build
     * objects; otherwise it prints an error and returns -1. E.g. with 10 tile definitions, 9 is
     * the highest map value allowed.
     */
    public static final short setLayerValue(byte dataType, int pixelX, int pixelY, byte value) {
        int maxExclusive = 0;
        if (dataType == 0) {
            maxExclusive = tileDefs.length >> 1;
        } else if (dataType == 1) {
            maxExclusive = buildObjects.length;
        }
        if ((dataType == 0 || dataType == 1) && value > maxExclusive - 1) {
            String typeName = dataType == 0 ? "MAP" : (dataType == 1 ? "BUILD" : "DATA");
            System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + typeName
                    + "\", value=" + value);
            return -1;
        } else {
            int index = pixelY / tileWidth * mapWidth + pixelX / tileHeight;
            storeLayerValue(dataType, value, index);
            return (short) index;
        }
    }

    private static void storeLayerValue(byte dataType, byte value, int index) {
        switch (dataType) {
            case 0:
                mapLayer[index] = value;
                return;
            case 1:
                buildLayer[index] = value;
                return;
            case 2:
                dataLayer[index] = value;
                return;
            case 3:
                bulletLayer[index] = value;
        }
    }

    /**
     * Like setLayerValue but takes a tile column and row, e.g. column 3, row 2 on a 20-wide map is
     * cell 43.
     */
    public static final short setLayerValueAt(byte dataType, int x, int y, byte value) {
        int maxExclusive = 0;
        if (dataType == 0) {
            maxExclusive = tileDefs.length >> 1;
        } else if (dataType == 1) {
            maxExclusive = buildObjects.length;
        }
        if (value > maxExclusive - 1) {
            String typeName = dataType == 0 ? "MAP" : (dataType == 1 ? "BUILD" : "DATA");
            System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + typeName
                    + "\", value=" + value);
            return -1;
        } else {
            int index = y * mapWidth + x;
            storeLayerValue(dataType, value, index);
            return (short) index;
        }
    }

    public static final short setLayerValueByIndex(byte dataType, short index, byte value) {
        storeLayerValue(dataType, value, index);
        return index;
    }

    /**
     * Checks run in order and the first match decides. Outside the map, a positive dataLayer
     * value, build values 0 and above or -43 and below, and a block holding five objects all give
     * true; build value -1 gives false. Otherwise the result is true only if some object there has
     * attrs[4] other than 0 and 100, and false if a null object comes first.
     */
    public static final boolean isWalkable(int pixelX, int pixelY) {
        int index;
        if ((index = pixelY / tileWidth * mapWidth + pixelX / tileHeight) < 0 || index >= mapLayer.length)
            return true;
        byte value;
        if ((value = dataLayer[index]) > 0)
            return true;
        byte blockType;
        if ((blockType = buildLayer[index]) == -1)
            return false;
        if (blockType > -2)
            return true;
        if (blockType <= -43)
            return true;
        int blockIndex = -blockType - 2;
        if (blockObjectCounts[blockIndex] == 5)
            return true;
        Sprite obj = null;
        for (int i = 0; i < blockObjectCounts[blockIndex]; i++) {
            short objectType;
            if ((objectType = blockObjectIds[blockIndex * 5 + i]) < 40) {
                obj = Game.sprites[Game.spriteIndices[objectType]];
            } else {
                obj = Game.players[objectType - 40];
            }
            if (obj == null)
                return false;
            if (obj.attrs[4] != 0 && obj.attrs[4] != 100)
                return true;
        }
        return false;
    }

    /**
     * Drops the layers, frame sets and build data; loadMap must run again before draw or any layer
     * access.
     */
    public static final void unloadMap() {
        mapLayer = (byte[]) null;
        buildLayer = (byte[]) null;
        bulletLayer = (byte[]) null;
        dataLayer = (byte[]) null;
        if (frameSets != null) {
            for (int i = 0; i < frameSetCount; i++)
                frameSets[i] = null;
            frameSets = (FrameSet[]) null;
        }
        tileFrameRefs = (byte[]) null;
        tileDefs = (byte[]) null;
        if (secondFrameSets != null) {
            for (int i = 0; i < secondFrameSetCount; i++)
                secondFrameSets[i] = null;
            secondFrameSets = (FrameSet[]) null;
        }
        buildFrameRefs = (byte[]) null;
        buildObjects = (byte[][]) null;
        System.gc();
    }

    /**
     * Sets the view origin and visible tile range; e.g. pixelX 37 with 16-pixel tiles starts at
     * column 2 with offsetX -5, so that column is drawn partly off the left edge.
     */
    public static final void draw(Graphics g, int pixelX, int pixelY) {
        viewX = pixelX;
        viewY = pixelY;
        startRow = pixelY / tileHeight;
        startCol = pixelX / tileWidth;
        endRow = startRow + visibleRows;
        endCol = startCol + visibleColumns;
        offsetY = -(pixelY % tileHeight);
        offsetX = -(pixelX % tileWidth);

        drawLayer(g, startRow, endRow, startCol, endCol);
        drawObjects(g);
    }
}

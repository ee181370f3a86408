/*
 * Loads a set of animation frames from a stream and draws one frame at a time from a PNG image
 * chosen by state and recoloured by palette. load reads per-frame offsets and source positions,
 * then, for each state, its palettes and PNG bytes, and finally selects state 0 with palette 0.
 * setFrame copies the chosen palette into the PNG's PLTE chunk, rewrites that chunk's CRC, then
 * decodes the bytes and caches the image per state and palette. drawFrame cuts the frame out of
 * the current image, or uses per-frame images when sharedMode is set.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSet {
    private short frameCount;
    private short[] offsets;
    private short[] sourceRects;
    private byte stateCount;
    private byte[] paletteCounts;
    /**
     * Bytes per palette block of each state: packedData[state] holds paletteCounts[state] blocks
     * back to back, so palette p starts at p * blockSizes[state].
     */
    private short[] blockSizes;
    private byte[][] packedData;
    private byte[][] imageData;
    private Image[][] imageCache;
    private Image[][] sharedImages;
    private int currentState;
    private int currentPalette;
    private byte paletteLimit;
    private short blockWidth;
    private byte[] lookupTable;
    private byte[] paletteData;
    private Image currentImage;
    private Image[] currentImages;
    private boolean sharedMode;

    public final void setFrame(int state, int palette) {
        if (state == currentState && palette == currentPalette) return;
        if (state >= 0 && state < stateCount) {
            boolean changed = false;
            if (state != currentState) {
                changed = true;
                currentState = state;
                paletteLimit = paletteCounts[currentState];
                if (!sharedMode) {
                    blockWidth = blockSizes[currentState];
                    lookupTable = packedData[currentState];
                    paletteData = imageData[currentState];
                }
            }
            // The new state has already been stored when this throws, so a bad palette still
            // leaves the state switched, with no palette, so the next call loads its image.
            if (palette < 0 || palette >= paletteLimit) {
                currentPalette = -1;
                throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
            }
            if (palette == currentPalette && !changed) return;
            currentPalette = palette;
            currentImage = null;
            if (sharedMode) {
                currentImages = sharedImages[currentState];
                return;
            }
            if (imageCache[currentState][currentPalette] != null) {
                currentImage = imageCache[currentState][currentPalette];
                return;
            }
            // paletteData is imageData[currentState], so the stored PNG is rewritten in place, and
            // each new palette overwrites the previous colours before decoding.
            patchPalette(paletteData, lookupTable, currentPalette, blockWidth);
            imageCache[currentState][currentPalette] = Image.createImage(imageData[currentState], 0,
                    imageData[currentState].length);
            currentImage = imageCache[currentState][currentPalette];
            // optimize image storage
            for (int i = 0; i < paletteLimit; i++) {
                if (imageCache[currentState][i] == null) return;
            }
            // With every palette of this state cached, the cache lookup above always returns
            // first, so the palette blocks and PNG bytes are no longer read and are dropped.
            packedData[currentState] = null;
            imageData[currentState] = null;
        } else {
            throw new IllegalArgumentException("ContractionMLG->setImage():Image index is illegal!");
        }
    }

    /**
     * Walks PNG chunks from byte 8, just past the signature; each chunk is a 4-byte big-endian
     * length, a 4-byte type, the data and a 4-byte CRC, so the next chunk starts 12 + length bytes
     * on. E.g. a 13-byte IHDR at 8 puts the next chunk at 33. The data must contain a PLTE chunk,
     * or the scan runs off the array and throws.
     */
    private void patchPalette(byte[] imageData, byte[] lookupTable, int palette, int blockWidth) {
        int pos = 8, chunkLen = 0;
        do {
            chunkLen = (imageData[pos] & 0xff) << 24 | (imageData[pos + 1] & 0xff) << 16
                    | (imageData[pos + 2] & 0xff) << 8 | imageData[pos + 3] & 0xff;
            if (imageData[pos + 4] == 80 && imageData[pos + 5] == 76 && imageData[pos + 6] == 84
                    && imageData[pos + 7] == 69) { // "PLTE"
                // Copies chunkLen bytes starting at palette * blockWidth, so each block needs at
                // least that many bytes; e.g. palette 2 with width 48 reads from byte 96.
                System.arraycopy(lookupTable, palette * blockWidth, imageData, pos + 4 + 4, chunkLen);
                writeCrc(imageData, pos + 4, 4 + chunkLen);
                return;
            } else {
                pos += 8 + chunkLen + 4;
                continue;
            }
        } while (true);
    }

    private static int[] crcTable = null;

    /**
     * Standard byte-wise CRC-32 table, as PNG chunk CRCs use.
     */
    private static void buildCrcTable() {
        crcTable = new int[256];
        int i, j, c;
        for (i = 0; i < 256; i++) {
            c = i;
            for (j = 0; j < 8; j++)
                if ((c & 0x00000001) == 1) c = 0xedb88320 ^ (c >>> 1);
                else c >>>= 1;
            crcTable[i] = c;
        }
    }

    private static void writeCrc(byte[] data, int offset, int len) {
        int crc = 0xffffffff;
        int lenLimit = offset + len;
        if (crcTable == null) buildCrcTable();
        for (int i = offset; i < lenLimit; i++)
            crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
        crc = ~crc;
        data[lenLimit] = (byte) ((0xff000000 & crc) >> 24);
        data[lenLimit + 1] = (byte) ((0x00ff0000 & crc) >> 16);
        data[lenLimit + 2] = (byte) ((0x0000ff00 & crc) >> 8);
        data[lenLimit + 3] = (byte) (0x000000ff & crc);
    }

    /**
     * Packs the state into the high byte and the palette into the low byte, e.g. state 2 with
     * palette 3 gives 0x0203 = 515; with no palette selected, the low byte is 0xff.
     */
    public final short getKey() {
        return (short) (((currentState & 0xff) << 8) | (currentPalette & 0xff));
    }

    public final void drawFrame(Graphics g, int frameIndex, int x, int y, int anchor, int transform) {
        short offsetX = offsets[frameIndex << 1], offsetY = offsets[(frameIndex << 1) + 1];
        if (currentImage == null) {
            // In sharedMode each frame of each palette is its own image at frameIndex + frameCount
            // * palette, e.g. frame 3 of palette 2 with 10 frames is slot 23.
            Game.drawRegion(g, currentImages[frameIndex + frameCount * currentPalette], 0, 0, offsetX, offsetY, x, y, anchor, transform);
            return;
        }
        short srcX = sourceRects[frameIndex << 1], srcY = sourceRects[(frameIndex << 1) + 1];
        Game.drawRegion(g, currentImage, srcX, srcY, offsetX, offsetY, x, y, anchor, transform);
    }

    public final int getOffsetX(int frameIndex) {
        return offsets[frameIndex << 1];
    }

    public final int getOffsetY(int frameIndex) {
        return offsets[(frameIndex << 1) + 1];
    }

    public static final FrameSet load(DataInputStream in) throws Exception {
        FrameSet inst = new FrameSet();
        inst.frameCount = in.readShort();

        inst.offsets = new short[inst.frameCount << 1];
        for (int i = 0; i < inst.frameCount; i++) {
            inst.offsets[i << 1] = in.readShort();
            inst.offsets[(i << 1) + 1] = in.readShort();
        }

        inst.sourceRects = new short[inst.frameCount << 1];
        for (int i = 0; i < inst.frameCount; i++) {
            inst.sourceRects[i << 1] = in.readShort();
            inst.sourceRects[(i << 1) + 1] = in.readShort();
        }

        inst.stateCount = in.readByte();
        inst.paletteCounts = new byte[inst.stateCount];
        inst.blockSizes = new short[inst.stateCount];
        inst.packedData = new byte[inst.stateCount][];
        inst.imageData = new byte[inst.stateCount][];
        inst.imageCache = new Image[inst.stateCount][];
        inst.sharedImages = new Image[inst.stateCount][];
        for (int i = 0; i < inst.stateCount; i++) {
            inst.paletteCounts[i] = in.readByte();
            inst.imageCache[i] = new Image[inst.paletteCounts[i]];
            inst.blockSizes[i] = in.readShort();
            inst.packedData[i] = new byte[inst.paletteCounts[i] * inst.blockSizes[i]];
            in.readFully(inst.packedData[i]);
            int imgLen = in.readInt();
            inst.imageData[i] = new byte[imgLen];
            in.readFully(inst.imageData[i]);

            inst.sharedImages[i] = new Image[inst.frameCount * inst.paletteCounts[i]];
        }
        // Both start at -1 so setFrame(0, 0) cannot take its no-change return; the stream must
        // hold at least one state with at least one palette, or this call throws.
        inst.currentPalette = -1;
        inst.currentState = -1;
        inst.setFrame(0, 0);
        return inst;
    }

    /**
     * Drops every array and image so they can be collected; any later setFrame or drawFrame on
     * this instance throws a NullPointerException.
     */
    public final void release() {
        offsets = null;
        sourceRects = null;
        paletteCounts = null;
        blockSizes = null;
        packedData = null;
        imageData = null;
        imageCache = null;
        sharedImages = null;
        lookupTable = null;
        paletteData = null;
        currentImage = null;
        currentImages = null;
        System.gc();
    }
}

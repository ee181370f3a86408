import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Sequences of timed frames over one FrameSet sheet. Each frame has two words in data: the first is
 * (ticks << 10) | image frame, the second its flags: bit 0 active frame, bits 1-2 hit type, bits 3-7
 * move in pixels, bits 8-11 effect, bits 12-15 event. Each frame also has a body box (type 1) and an
 * attack box (type 2) relative to the actor.
 */
public final class Animation {
    /**
     * Frame count per sequence, read as a signed byte, so a sequence holds at most 127 frames.
     */
    public byte[] directionCounts;
    public short[] directionStarts;
    public short[] data;
    private short[] boxes;
    private FrameSet frames;

    /**
     * Reads the sheet, the sequence count, each sequence's frame count, then per frame its two data
     * words and its eight box values.
     */
    public static final Animation load(DataInputStream in) throws Exception {
        Animation inst = new Animation();
        inst.frames = FrameSet.load(in);
        int seqCount = in.readByte();
        inst.directionCounts = new byte[seqCount];
        inst.directionStarts = new short[seqCount];
        int frameCount = 0;
        for (int i = 0; i < seqCount; i++) {
            inst.directionCounts[i] = in.readByte();
            // Starts index data, which has two words per frame, so the running frame count is
            // doubled. For example, counts 3 and 4 give starts 0 and 6.
            inst.directionStarts[i] = (short) (frameCount << 1);
            frameCount += inst.directionCounts[i];
        }
        inst.data = new short[frameCount << 1];
        // Eight box values per frame: the body box, then the attack box, four values each.
        inst.boxes = new short[frameCount << 3];
        for (int i = 0; i < frameCount; i++) {
            inst.data[i << 1] = in.readShort();
            inst.data[(i << 1) + 1] = in.readShort();
            for (int k = 0; k < 8; k++) {
                inst.boxes[(i << 3) + k] = in.readShort();
            }
        }
        return inst;
    }

    private int flags(int seq, int frame) {
        return data[directionStarts[seq] + (frame << 1) + 1];
    }

    /**
     * Draws the frame with its feet at (x, y), mirrored when asked.
     */
    public final void paint(Graphics g, int seq, int frame, int x, int y, boolean mirror) {
        int image = data[directionStarts[seq] + (frame << 1)] & 0x3FF;
        frames.drawFrame(g, image, x, y, Graphics.HCENTER | Graphics.BOTTOM, mirror ? 2 : 0);
    }

    /**
     * One tick: state[0] is the frame, state[1] the tick within it; after the last frame both wrap to 0.
     */
    public final void advance(int seq, short[] state) {
        // Ticks sit in bits 10-14 above the image frame. A frame with 0 ticks still lasts one
        // tick, because the test comes after the increment.
        int ticks = data[directionStarts[seq] + (state[0] << 1)] >> 10 & 0x1F;
        if (++state[1] >= ticks) {
            state[1] = 0;
            if (++state[0] >= directionCounts[seq]) {
                state[0] = 0;
            }
        }
    }

    public final short[] getBox(byte type, int seq, int frame) {
        // A fresh copy, so callers may offset it without moving the stored box.
        short[] box = new short[4];
        // "+" binds tighter than "<<": (start frame + frame) * 8 picks the frame's eight values,
        // and (type - 1) * 4 picks the box. For example, start word 6, frame 1 and type 2 give 32
        // + 4 = 36.
        System.arraycopy(boxes, ((directionStarts[seq] >> 1) + frame << 3) + (type - 1 << 2), box, 0, 4);
        return box;
    }

    public final boolean isActiveFrame(int seq, int frame) {
        return (flags(seq, frame) & 1) != 0;
    }

    public final int getHitType(int seq, int frame) {
        return flags(seq, frame) >> 1 & 3;
    }

    public final int getMove(int seq, int frame) {
        return flags(seq, frame) >> 3 & 0x1F;
    }

    public final int getEffect(int seq, int frame) {
        return flags(seq, frame) >> 8 & 0xF;
    }

    public final int getEvent(int seq, int frame) {
        return flags(seq, frame) >> 12 & 0xF;
    }
}

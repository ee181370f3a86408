/*
 * Generates the game's binary resources in memory and writes each one to disk. map() packs a tile
 * grid, a tile frame set and an empty object entry behind a shared entry header. animations()
 * writes eight frame sets, each followed by twenty frame sequences. png() builds the
 * indexed-colour images that frameSet embeds and that main writes as standalone art. Each pixel is
 * a palette index from a Pixels lambda, and palette() turns the same colour list into both the
 * PLTE chunk and the raw palette frameSet stores beside the image.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the game's data files into src/main/resources/res: map.bin (as TileMap.loadMap reads it),
 * anim.bin (as Game.newGame and Animation.load read it) and the blank placeholder art. Run from the
 * project's root: java tools/MakeRes.java
 */
public class MakeRes {
    /**
     * The path is relative to the working directory, and FileOutputStream does not create folders,
     * so the folder must already exist.
     */
    static final String DIR = "src/main/resources/res/";

    public static void main(String[] args) throws Exception {
        write("map.bin", map());
        write("anim.bin", animations());
        // Both pieces of art return index 0 everywhere, giving a single-colour image.
        write("number.png", png(88, 7, new int[] {0xFFFFFF}, (x, y) -> 0));
        write("icon.png", png(64, 8, new int[] {0xC0C0C0}, (x, y) -> 0));
    }

    static void write(String name, byte[] b) throws Exception {
        // Overwrites any existing file of the same name.
        try (FileOutputStream out = new FileOutputStream(DIR + name)) {
            out.write(b);
        }
    }

    interface Pixels {
        /**
         * png writes the returned index as one byte, so it must be 0 to 255 and below the palette
         * size.
         */
        int at(int x, int y);
    }

    /** An 8-bit palette PNG with one PLTE chunk of the given colours. */
    static byte[] png(int w, int h, int[] colours, Pixels p) throws Exception {
        // Each scanline starts with PNG filter type 0 (none), then one index byte per pixel.
        // DeflaterOutputStream's default zlib format is what IDAT expects.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(p.at(x, y));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        // Bit depth 8, colour type 3 (palette), then default compression, default filter and no
        // interlace.
        i.write(new byte[] {8, 3, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "PLTE", palette(colours));
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static byte[] palette(int[] colours) {
        // Three bytes per colour in red, green, blue order. The casts drop the higher bits, so
        // 0x3A6B35 becomes 0x3A, 0x6B, 0x35.
        byte[] b = new byte[colours.length * 3];
        for (int i = 0; i < colours.length; i++) {
            b[i * 3] = (byte) (colours[i] >> 16);
            b[i * 3 + 1] = (byte) (colours[i] >> 8);
            b[i * 3 + 2] = (byte) colours[i];
        }
        return b;
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
        // The CRC covers the type and data but not the length, as PNG requires.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes("ASCII"));
        d.write(data);
        // CRC32 returns an unsigned 32-bit value in a long, and the cast keeps its low 32 bits.
        d.writeInt((int) crc.getValue());
    }

    /** A FrameSet of one state and one palette; frames are {x, y, w, h} in the sheet. */
    static void frameSet(DataOutputStream d, int w, int h, int[] colours, Pixels p, int[][] frames) throws Exception {
        // All frame sizes come before all sheet positions, so the two loops cannot be merged.
        d.writeShort(frames.length);
        for (int[] f : frames) {
            d.writeShort(f[2]);
            d.writeShort(f[3]);
        }
        for (int[] f : frames) {
            d.writeShort(f[0]);
            d.writeShort(f[1]);
        }
        d.writeByte(1);
        d.writeByte(1);
        // Palette length is in bytes, three per colour, and the following PNG is prefixed with its
        // byte length.
        d.writeShort(colours.length * 3);
        d.write(palette(colours));
        byte[] image = png(w, h, colours, p);
        d.writeInt(image.length);
        d.write(image);
    }

    /**
     * The map is 32 by 28 tiles of 16 pixels each, 512 by 448 pixels in all.
     */
    static final int W = 32, H = 28, T = 16;

    static boolean wall(int c, int r) {
        // Walls are the border ring, a column-16 divider open only at rows 11 to 14, a row-18 wall
        // right of the divider open at columns 22 to 25, and a short block at row 9, columns 4 to
        // 6. RulesTest relies on these positions.
        return r == 0 || r == H - 1 || c == 0 || c == W - 1
                || (c == 16 && (r < 11 || r > 14))
                || (r == 18 && c > 16 && (c < 22 || c > 25))
                || (r == 9 && c >= 4 && c <= 6);
    }

    static byte[] map() throws Exception {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(m);
        d.writeByte(W);
        d.writeByte(H);
        d.writeByte(T);
        d.writeByte(T);
        d.writeByte(0);
        d.writeByte(0);
        // Three W by H layers follow in row-major order. The first holds 1 on walls, the second -1
        // everywhere, and the third 1 on floor tiles.
        for (int r = 0; r < H; r++) for (int c = 0; c < W; c++) d.writeByte(wall(c, r) ? 1 : 0);
        for (int i = 0; i < W * H; i++) d.writeByte(-1);
        for (int r = 0; r < H; r++) for (int c = 0; c < W; c++) d.writeByte(wall(c, r) ? 0 : 1);
        byte[] mapEntry = m.toByteArray();

        ByteArrayOutputStream t = new ByteArrayOutputStream();
        d = new DataOutputStream(t);
        d.writeByte(1);
        // The 32 by 16 sheet uses index x / T, so the left tile is colour 0 and the right tile
        // colour 1.
        frameSet(d, 2 * T, T, new int[] {0x3A6B35, 0x6B5A4A}, (x, y) -> x / T, new int[][] {{0, 0, T, T}, {T, 0, T, T}});
        d.write(new byte[] {2, 0, 0, 0, 1});
        d.write(new byte[] {2, 0, 0, 1, 0});
        byte[] tileEntry = t.toByteArray();

        byte[] objectEntry = {0, 0, 0};

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        // Each entry gets the same header, a 1 byte and a zero int, then its byte length, in the
        // fixed order map, tiles, objects.
        for (byte[] entry : new byte[][] {mapEntry, tileEntry, objectEntry}) {
            d.writeByte(1);
            d.writeInt(0);
            d.writeInt(entry.length);
            d.write(entry);
        }
        return b.toByteArray();
    }

    /** Per animation: colour, body width and height. */
    static final int[][] LOOKS = {
        {0xE0C040, 16, 24}, {0xFF6090, 8, 8}, {0x3060E0, 16, 24}, {0xD03030, 16, 24},
        {0x801818, 24, 32}, {0x8B5A2B, 16, 16}, {0x40B040, 12, 12}, {0x9040C0, 16, 24},
    };

    static byte[] animations() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(LOOKS.length);
        for (int[] look : LOOKS) {
            int w = look[1], h = look[2];
            // The sheet is w + 8 wide. Pixels at x >= w in the top 8 rows use the second colour
            // and form the 8 by 8 second frame. Every other pixel, including the whole body frame,
            // uses the look's colour.
            frameSet(d, w + 8, h, new int[] {look[0], 0xFFF0A0}, (x, y) -> x >= w && y < 8 ? 1 : 0,
                    new int[][] {{0, 0, w, h}, {w, 0, 8, 8}});
            d.writeByte(20);
            // All twenty frame counts come first, then every frame's records.
            for (int seq = 0; seq < 20; seq++) d.writeByte(frames(seq).length);
            for (int seq = 0; seq < 20; seq++) {
                int[] ticks = frames(seq);
                for (int f = 0; f < ticks.length; f++) {
                    boolean last = f == ticks.length - 1;
                    // Sequences 6 to 11 get move code 2, sequences 12 to 14 get code 3, and all
                    // others get 0.
                    boolean attack = seq >= 6 && seq <= 11;
                    int move = attack ? 2 : seq >= 12 && seq <= 14 ? 3 : 0;
                    // Ticks sit from bit 10 up, with bit 0 set only in sequence 18. A 2-tick
                    // bullet frame therefore writes 2049, and a 3-tick frame elsewhere writes
                    // 3072.
                    d.writeShort(ticks[f] << 10 | (seq == 18 ? 1 : 0));
                    // The move code starts at bit 3, and only the last attack frame adds bits 0
                    // and 12. That frame writes 4096 + 16 + 1 = 4113, other attack frames write 16
                    // and hurt frames write 24.
                    d.writeShort((attack && last ? 1 | 1 << 12 : 0) | move << 3);
                    if (seq == 18) {
                        // Sequence 18 gets two identical boxes spanning x -4 to 4 and y -8 to 0,
                        // and skips the body-based boxes below.
                        box(d, -4, -8, 4, 0);
                        box(d, -4, -8, 4, 0);
                        continue;
                    }
                    // Boxes are left, top, right, bottom around the bottom centre of the body, so
                    // a 16 by 24 look gives -8, -24, 8, 0.
                    box(d, -w / 2, -h, w / 2, 0);
                    int r = 16;
                    // Only the last attack frame gets a non-zero second box, chosen by seq % 3.
                    // Sequences 6 and 9 reach 16 past the body's left edge to the centre line.
                    // Sequences 7 and 10 rise 16 above its top down to mid-height, giving -8, -40,
                    // 8, -12 for a 16 by 24 look. Sequences 8 and 11 span mid-height to 16 below
                    // the base.
                    switch (attack && last ? seq % 3 : -1) {
                        case 0: box(d, -w / 2 - r, -h, 0, 0); break;
                        case 1: box(d, -w / 2, -h - r, w / 2, -h / 2); break;
                        case 2: box(d, -w / 2, -h / 2, w / 2, r); break;
                        default: box(d, 0, 0, 0, 0);
                    }
                }
            }
        }
        return b.toByteArray();
    }

    /**
     * Ticks of each frame: 0-2 idle, 3-5 walk, 6-11 attacks (the last frame strikes), 12-14 hurt,
     * 15-17 death, 18 bullet, 19 other.
     */
    static int[] frames(int seq) {
        if (seq < 3) return new int[] {1};
        if (seq < 6) return new int[] {2, 2};
        if (seq < 12) return new int[] {2, 2, 3};
        if (seq < 15) return new int[] {2, 2, 2};
        if (seq < 18) return new int[] {3, 3, 3};
        if (seq == 18) return new int[] {2, 2, 2};
        return new int[] {2, 2};
    }

    static void box(DataOutputStream d, int l, int t, int r, int b) throws Exception {
        // Four signed shorts in left, top, right, bottom order, so each coordinate must lie
        // between -32768 and 32767.
        d.writeShort(l);
        d.writeShort(t);
        d.writeShort(r);
        d.writeShort(b);
    }
}

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Collision {
    private static final Random rand = new Random();

    /**
     * True when the point lies inside the rectangle, edges included.
     */
    public static final boolean overlaps(int x, int y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Boxes are {left, top, right, bottom}; touching edges count as overlapping.
     */
    public static final boolean overlaps(short[] a, short[] b) {
        // Inclusive tests, so boxes sharing only an edge or a corner still overlap.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static final void offset(short[] box, int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    /**
     * The angle of (dx, dy) on a 256-step circle: 0 is +x, 64 is +y (down), 128 is -x, 192 is -y.
     */
    public static final int angle(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int a = 0;
        // the smaller side over the larger one gives 0..32 steps of the first half-quadrant
        while (a < 32 && Math.tan((a + 0.5) * Math.PI / 128) * Math.max(ax, ay) < Math.min(ax, ay)) {
            a++;
        }
        if (ay > ax) {
            a = 64 - a;
        }
        if (dx < 0) {
            a = 128 - a;
        }
        if (dy < 0) {
            // The mask turns 256 into 0 when the point lies straight along +x.
            a = (256 - a) & 255;
        }
        return a;
    }

    public static final int projectX(int len, int a) {
        // Adding 0.5 before floor rounds to the nearest pixel. With y down, angle 64 gives +y.
        return (int) Math.floor(len * Math.cos(a * Math.PI / 128) + 0.5);
    }

    public static final int projectY(int len, int a) {
        return (int) Math.floor(len * Math.sin(a * Math.PI / 128) + 0.5);
    }

    public static final int random(int n) {
        return rand.nextInt(n);
    }

    public static final boolean chance(int percent) {
        return random(100) < percent;
    }

    public static final void drawString(Graphics g, String s, int x, int y, int anchor, int colour, int outline) {
        g.setFont(TextResources.smallFont);
        // The outline goes on at four one-pixel offsets first, so the text in its own colour lands
        // on top.
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws s from a strip of eleven glyphs, the digits 0 to 9 and then '-'; rect is {0, x, y, w, h}
     * and each character takes w / s.length() pixels.
     */
    public static final void drawNumber(Graphics g, Image font, String s, int[] rect) {
        // Integer width: any remainder of rect[3] is left blank. s must not be empty.
        int w = rect[3] / s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int glyph = c == '-' ? 10 : c - '0';
            Game.drawRegion(g, font, glyph * w, 0, w, rect[4], rect[1] + i * w, rect[2], 20, 0);
        }
    }
}

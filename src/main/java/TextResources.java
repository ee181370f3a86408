/*
 * Holds shared MIDP fonts, metrics taken from the small font, and the menu, contact and help
 * strings. Font.getFont(face, style, size) asks here for bold system-face fonts in small (8) and
 * medium (0) sizes, plus a bold proportional-face (64) large (16) font; all metrics are computed
 * once at class load.
 */
import javax.microedition.lcdui.Font;

public final class TextResources {
    public static final Font smallFont = Font.getFont(0, 1, 8);
    public static final Font defaultFont = Font.getFont(0, 1, 0);
    public static final Font largeFont = Font.getFont(64, 1, 16);

    public static final int fontHeight = smallFont.getHeight() - 1;
    public static final int wideCharWidth = smallFont.stringWidth("宽");
    private static final int baseline = smallFont.getBaselinePosition();
    /**
     * Baseline position minus half the line height, e.g. baseline 10 with fontHeight 12 gives 10 -
     * 6 = 4.
     */
    public static final int baselineOffset = baseline - (fontHeight >> 1);

    public static final String[] menuItems = { "初入江湖", "再征沙场", "关于", "帮助", "卸甲归田" };
    public static final String[] contactLines = { "示例-中国地区发行商", "www.publisher.example", "010-00000000-000", "support@publisher.example" };
    public static final String[] helpLines;
    static {
        String[] developerContacts = { "示例通信有限公司", "www.developer.example", "010-00000001", "help@developer.example" };
        String[] defaultHelp = new String[] { "主菜单操作：", "方向键：移动选项", "左软键：确定", "右软键：返回", "游戏操作：", "2,4,6,8键及方向键：", "四方向移动", "5键：攻击和对话", "右软键：游戏菜单" };
        String[] swappedKeysHelp = new String[] { "主菜单操作：", "方向键：移动选项", "右软键：确定", "左软键：返回", "游戏操作：", "2,4,6,8键及方向键：", "四方向移动", "5键：攻击和对话", "右软键：游戏菜单" };
        helpLines = defaultHelp;
    }
}

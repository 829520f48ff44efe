import javax.microedition.lcdui.Font;

/**
 * A system font of one face and style whose size can be changed: 0 small, 1 medium, 2 large.
 */
public class TextFont {
  /**
   * Indexed by size 0-2. Any other size throws.
   */
  private static final int SIZES[] = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

  private final int face;
  private final int style;
  /**
   * Package-visible so BaseCanvas can set it on a Graphics. It is replaced on each setSize.
   */
  Font font;

  private TextFont(int face, int style) {
    this.face = face;
    this.style = style;
    // Every TextFont starts at medium.
    setSize(1);
  }

  public static TextFont create(int face, int style) {
    return new TextFont(face, style);
  }

  public void setSize(int size) {
    font = Font.getFont(face, style, SIZES[size]);
  }

  public int stringWidth(String s) {
    return font.stringWidth(s);
  }

  public int charWidth(char c) {
    return font.charWidth(c);
  }

  public int getHeight() {
    return font.getHeight();
  }
}

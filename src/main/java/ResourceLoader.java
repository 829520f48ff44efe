import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources from the jar by id: "/id.png" an image, "/id.txt" a rect table,
 * "/id.anim" a sheet's animation tables. The tables are plain text, one entry a line of numbers
 * ('#' starts a comment):
 * <ul>
 * <li>a rect table line: x y w h ox oy, then any number of collision boxes as x y w h area;</li>
 * <li>an animation line: loops (-1 forever), then per segment: image dx dy ms flags (flags: the
 * interpolation bits 0-1 and the priority bits 6-7 of AnimatedPart's tables).</li>
 * </ul>
 */
public class ResourceLoader {

  public static Image getImage(int id) {
    try {
      // A missing or unreadable image gives null, and the sheet then has no image.
      return Image.createImage("/" + id + ".png");
    }
    catch (Exception e) {
      return null;
    }
  }

  /** The whole resource at path, or null when there is none. */
  public static byte[] readBytes(String path) {
    InputStream in = ResourceLoader.class.getResourceAsStream(path);
    if (in == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      int b;
      // The whole resource is held in memory. Any read error gives null, which parseLines treats
      // as no lines.
      while ((b = in.read()) != -1) {
        out.write(b);
      }
      in.close();
    }
    catch (Exception e) {
      return null;
    }
    return out.toByteArray();
  }

  public static Rect[] loadRects(int id, byte bytes[]) {
    int lines[][] = parseLines(bytes);
    Rect rects[] = new Rect[lines.length];
    for (int i = 0; i < lines.length; i++) {
      int n[] = lines[i];
      // Each line needs at least six numbers. Only whole groups of five become boxes; for example,
      // 13 numbers give one box and drop two.
      int boxValues[] = new int[n.length - 6];
      System.arraycopy(n, 6, boxValues, 0, boxValues.length);
      rects[i] = new Rect(n[0], n[1], n[2], n[3], n[4], n[5], Collider.loadAll(boxValues, boxValues.length / 5));
    }
    return rects;
  }

  public static Rect[] loadStyles(int id) {
    return loadRects(id, readBytes("/" + id + ".txt"));
  }

  public static SpriteData loadSheet(int id) {
    int lines[][] = parseLines(readBytes("/" + id + ".anim"));
    int segments = 0;
    for (int i = 0; i < lines.length; i++) {
      // A line is loops plus five numbers a segment. For example, 11 numbers give 2 segments.
      segments += lines[i].length / 5;
    }
    int frameInfo[] = new int[lines.length];
    int segmentData[] = new int[segments];
    int segmentFlags[] = new int[segments];
    int durations[] = new int[64];
    int durationCount = 0;
    int offset = 0;
    for (int i = 0; i < lines.length; i++) {
      int n[] = lines[i];
      int count = n.length / 5;
      // Loops keep their low 6 bits, so -1 is stored as 63. For example, offset 3, loops -1 and 2
      // segments give 0x3FC02.
      frameInfo[i] = offset << 16 | (n[0] & 0x3F) << 10 | count;
      for (int s = 0; s < count; s++, offset++) {
        int p = 1 + s * 5;
        // dX and dY keep 10 bits in two's complement, -512 to 511; -1 is stored as 0x3FF. The
        // segment count must stay below 1024.
        segmentData[offset] = n[p] << 22 | (n[p + 1] & 0x3FF) << 12 | (n[p + 2] & 0x3FF) << 2 | n[p + 4] & 3;
        int d = 0;
        // Equal durations share one index. At most 64 distinct ones fit the table and the 6-bit
        // field.
        while (d < durationCount && durations[d] != n[p + 3]) {
          d++;
        }
        if (d == durationCount) {
          durations[durationCount++] = n[p + 3];
        }
        // Priority bits 6-7 stay in place above the duration index.
        segmentFlags[offset] = n[p + 4] & 0xC0 | d;
      }
    }
    int segmentDurations[] = new int[durationCount];
    System.arraycopy(durations, 0, segmentDurations, 0, durationCount);
    return new SpriteData(getImage(id), frameInfo, segmentData, segmentFlags, segmentDurations);
  }

  /** Each line's numbers; blank lines and comments are left out, and no bytes give no lines. */
  static int[][] parseLines(byte bytes[]) {
    Vector lines = new Vector();
    // Read in the platform's default encoding. Only ASCII digits and '-' matter.
    String text = bytes == null ? "" : new String(bytes);
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      int hash = text.indexOf('#', start);
      int stop = hash >= 0 && hash < end ? hash : end;
      Vector numbers = new Vector();
      int i = start;
      while (i < stop) {
        char c = text.charAt(i);
        // Any other character separates numbers; for example, "3,-4" gives 3 and -4. A '-' must be
        // followed by a digit, or valueOf throws.
        if (c == '-' || (c >= '0' && c <= '9')) {
          int j = i + 1;
          while (j < stop && text.charAt(j) >= '0' && text.charAt(j) <= '9') {
            j++;
          }
          numbers.addElement(Integer.valueOf(text.substring(i, j)));
          i = j;
        }
        else {
          i++;
        }
      }
      // Lines with no numbers are dropped, so table indices count only lines that have numbers.
      if (numbers.size() > 0) {
        int n[] = new int[numbers.size()];
        for (int k = 0; k < n.length; k++) {
          n[k] = ((Integer) numbers.elementAt(k)).intValue();
        }
        lines.addElement(n);
      }
      start = end + 1;
    }
    int result[][] = new int[lines.size()][];
    lines.copyInto(result);
    return result;
  }
}

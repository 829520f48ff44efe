import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: a loop thread that calls update() and then paints each frame through
 * paintFrame(g), the lifecycle (onStateChange: 0 started, 1 paused, 3 destroyed), the key state
 * of each frame by key index, text from the string table, and the record store.
 * <p>
 * Key indices: 1 up, 2 left, 5 right, 6 down, 8 fire (the game actions), 27 left soft key,
 * 29 right soft key, 30/31/32/33 the 2/8/4/6 keys, 34 the 5 key, 20 the 7 key, 22 the 9 key,
 * 15 the # key, 4 the * key (clear).
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
  /**
   * Pairs of key code then key index. -6 and -7 are the soft keys, sent as Phone's OK and BACK.
   * Codes not listed fall back to getGameAction.
   */
  private static final int KEY_MAP[] = { -6, 27, -7, 29, KEY_NUM2, 30, KEY_NUM8, 31, KEY_NUM4, 32,
      KEY_NUM6, 33, KEY_NUM5, 34, KEY_NUM7, 20, KEY_NUM9, 22, KEY_POUND, 15, KEY_STAR, 4 };
  private static final int FRAME_MS = 40;
  private static String strings[];

  protected MIDlet midlet;
  private Thread loop;
  /**
   * Volatile because lifecycle calls on other threads set these while the loop thread reads them.
   */
  private volatile boolean running;
  private volatile boolean paused;
  private long lastUpdate;

  private long downKeys;
  private long frameKeys;
  private long heldKeys;
  private boolean anyDown;
  private boolean frameAny;

  private Rect style[];
  private final TextFont plainFont = TextFont.create(0, 0);
  private final TextFont styleFont = TextFont.create(0, Font.STYLE_BOLD);
  private Image overlay;
  private int overlayKey[] = new int[3];

  byte recordBytes[];
  int recordPos;
  byte saveBuffer[];
  int saveLen;

  public BaseCanvas(MIDlet midlet) {
    this.midlet = midlet;
  }

  public abstract void update();

  public abstract void paintFrame(Graphics g);

  /**
   * Any state but 1 unpauses. State 3 ends the loop after its current sleep.
   */
  public void onStateChange(int newState) {
    paused = newState == 1;
    if (newState == 3) {
      running = false;
    }
  }

  public void destroy(int newState) {
    onStateChange(newState);
  }

  /** Shows the canvas full screen, whichever screen mode is asked for. */
  public void changeScreen(int mode) {
    setFullScreenMode(true);
  }

  protected void showNotify() {
    // The first showing starts the loop thread; later showings only unpause. loop is never set
    // back to null, so a stopped loop is not restarted here.
    if (loop == null) {
      running = true;
      onStateChange(0);
      loop = new Thread(this);
      loop.start();
    }
    else {
      paused = false;
    }
  }

  protected void hideNotify() {
    onStateChange(1);
  }

  public void run() {
    while (running) {
      if (!paused) {
        update();
        // serviceRepaints blocks until paint has run, so the next update never overlaps this
        // frame's painting.
        repaint();
        serviceRepaints();
      }
      else {
        // Zeroing this makes the first getTickMs after a pause return 0 instead of the whole pause
        // length.
        lastUpdate = 0;
      }
      try {
        Thread.sleep(FRAME_MS);
      }
      catch (InterruptedException e) {
      }
    }
  }

  protected void paint(Graphics g) {
    paintFrame(g);
  }

  /** The ms since the previous update, which calls this once a frame (0 after a pause). */
  public int getTickMs() {
    long now = System.currentTimeMillis();
    // For example, lastUpdate 1000 and now 1040 give 40. The first call gives 0.
    int tickMs = lastUpdate == 0 ? 0 : (int) (now - lastUpdate);
    lastUpdate = now;
    return tickMs;
  }

  public void repaintIfNeeded() {
    if (isShown()) {
      repaint();
    }
  }

  // keys

  private int keyIndex(int keyCode) {
    for (int i = 0; i < KEY_MAP.length; i += 2) {
      if (KEY_MAP[i] == keyCode) {
        return KEY_MAP[i + 1];
      }
    }
    // getGameAction gives the MIDP game action: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8. A key with
    // none gives 0.
    return getGameAction(keyCode);
  }

  protected synchronized void keyPressed(int keyCode) {
    // Indices must stay in 0-63. A long holds the bits, and Java shifts a long by the index mod
    // 64.
    long bit = 1L << keyIndex(keyCode);
    downKeys |= bit;
    heldKeys |= bit;
    anyDown = true;
  }

  protected synchronized void keyReleased(int keyCode) {
    // Only held is cleared. A press released before the next flushFrame still counts in that
    // frame.
    heldKeys &= ~(1L << keyIndex(keyCode));
  }

  /** Starts a new frame: the keys that went down since the last frame are this frame's. */
  public synchronized void flushFrame() {
    // Synchronized with the key callbacks, so a press landing between the copy and the clear is
    // not lost.
    frameKeys = downKeys;
    frameAny = anyDown;
    downKeys = 0;
    anyDown = false;
  }

  public boolean isKeyDown(int key) {
    return (frameKeys & 1L << key) != 0;
  }

  public boolean isKeyPressed(int key) {
    return isKeyDown(key);
  }

  public boolean isKeyHeld(int key) {
    return (heldKeys & 1L << key) != 0;
  }

  public boolean hasPendingInput() {
    return frameAny;
  }

  // drawing

  /** Fills the area with the current colour, alpha (0-255) see-through. */
  public void fillOverlay(Graphics g, int x, int y, int w, int h, int alpha) {
    // For example, alpha 128 over colour 0x102030 gives 0x80102030.
    int argb = alpha << 24 | g.getColor() & 0xFFFFFF;
    // The image is rebuilt only when the size or colour changes. Building it allocates w*h ints.
    if (overlay == null || overlayKey[0] != w || overlayKey[1] != h || overlayKey[2] != argb) {
      int pixels[] = new int[w * h];
      for (int i = 0; i < pixels.length; i++) {
        pixels[i] = argb;
      }
      overlay = Image.createRGBImage(pixels, w, h, true);
      overlayKey = new int[] { w, h, argb };
    }
    g.drawImage(overlay, x, y, Graphics.TOP | Graphics.LEFT);
  }

  // text

  /** The string of the given id in the string table "/strings.txt" (lines of "id text"). */
  public String getString(int id) {
    // Loaded once and shared by every canvas through the static field. A missing file leaves every
    // id null.
    if (strings == null) {
      // Ids must be 0-63. Each line must start with a decimal id, because parseInt is outside the
      // try.
      String table[] = new String[64];
      String text;
      try {
        text = new String(ResourceLoader.readBytes("/strings.txt"), "UTF-8");
      }
      catch (Exception e) {
        text = "";
      }
      int start = 0;
      while (start < text.length()) {
        int end = text.indexOf('\n', start);
        if (end < 0) {
          end = text.length();
        }
        int space = text.indexOf(' ', start);
        // A line with no space, or one starting with a space, is skipped. trim drops the '\r' of
        // CRLF lines.
        if (space > start && space < end) {
          table[Integer.parseInt(text.substring(start, space))] = text.substring(space + 1, end).trim();
        }
        start = end + 1;
      }
      strings = table;
    }
    return strings[id];
  }

  /**
   * Picks the text style: a rect table of glyph cells (its first cell's height picks the size),
   * drawn bold in white over a black shadow so that it reads on any art; null is the plain font in the
   * current colour.
   */
  public void setStyle(Rect style_[]) {
    style = style_;
    if (style != null) {
      // For example, a first cell 16 high picks large (2). Cells 14 or less pick medium (1).
      styleFont.setSize(style[0].h > 14 ? 2 : 1);
    }
  }

  private TextFont currentFont() {
    return style == null ? plainFont : styleFont;
  }

  public void setFontSize(int size) {
    plainFont.setSize(size);
  }

  public int getFontHeight() {
    return currentFont().getHeight();
  }

  public int charWidth(char c) {
    return currentFont().charWidth(c);
  }

  public int getTextWidth(String s) {
    return currentFont().stringWidth(s);
  }

  /** Draws s; an anchor with no vertical part (none of TOP, BOTTOM, BASELINE) is drawn as TOP. */
  public void drawString(Graphics g, String s, int x, int y, int anchor) {
    // For example, HCENTER alone becomes HCENTER|TOP. MIDP's drawString refuses a horizontal-only
    // anchor.
    if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
      anchor |= Graphics.TOP;
    }
    g.setFont(currentFont().font);
    if (style == null) {
      g.drawString(s, x, y, anchor);
      return;
    }
    // A black shadow one pixel down-right, then white text. The caller's colour is put back
    // afterwards.
    int color = g.getColor();
    g.setColor(0);
    g.drawString(s, x + 1, y + 1, anchor);
    g.setColor(0xFFFFFF);
    g.drawString(s, x, y, anchor);
    g.setColor(color);
  }

  // record store

  /** The record stored under id, or null when there is none. */
  public byte[] readRecord(int id) {
    try {
      // Each id has its own store, "record" plus id, created if missing, holding one record with
      // id 1. Any failure reads as null.
      RecordStore store = RecordStore.openRecordStore("record" + id, true);
      byte data[] = store.getNumRecords() == 0 ? null : store.getRecord(1);
      store.closeRecordStore();
      return data;
    }
    catch (Exception e) {
      return null;
    }
  }

  public void writeRecord(int id, byte data[]) {
    try {
      RecordStore store = RecordStore.openRecordStore("record" + id, true);
      // The first write adds record 1 and later writes replace it. Failures are dropped without
      // notice.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      }
      else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (Exception e) {
    }
  }

  public boolean readBool() {
    // The caller sets recordBytes and recordPos. Each read advances recordPos past what it took.
    return recordBytes[recordPos++] != 0;
  }

  /** A string stored as its length (two bytes) and its UTF-8 bytes. */
  public String readString() {
    // Unsigned big-endian length, 0-65535. For example, bytes 0x01 0x02 give 258.
    int length = (recordBytes[recordPos] & 0xFF) << 8 | recordBytes[recordPos + 1] & 0xFF;
    recordPos += 2;
    String s;
    try {
      s = new String(recordBytes, recordPos, length, "UTF-8");
    }
    catch (Exception e) {
      // Falls back to the platform's default encoding when UTF-8 is not supported.
      s = new String(recordBytes, recordPos, length);
    }
    recordPos += length;
    return s;
  }

  public void writeBool(boolean b) {
    saveBuffer[saveLen++] = (byte) (b ? 1 : 0);
  }

  public void writeString(String s) {
    byte bytes[];
    try {
      bytes = s.getBytes("UTF-8");
    }
    catch (Exception e) {
      bytes = s.getBytes();
    }
    // saveBuffer must have room for two length bytes plus the string's bytes. Only lengths up to
    // 65535 survive the two bytes.
    saveBuffer[saveLen++] = (byte) (bytes.length >> 8);
    saveBuffer[saveLen++] = (byte) bytes.length;
    System.arraycopy(bytes, 0, saveBuffer, saveLen, bytes.length);
    saveLen += bytes.length;
  }
}

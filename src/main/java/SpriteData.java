import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet: one image, the rect table that cuts it into frames, and the animation tables that
 * AnimatedPart plays (bit layouts in AnimatedPart).
 */
public class SpriteData {
  private final Image image;
  private Rect rects[];
  private FrameData frames[];

  /** Per animation: segment count (bits 0-9), loop count (bits 10-15), data offset (high 16 bits). */
  public final int frameInfo[];
  /** Per segment: image index (top 10 bits), dX (bits 12-21), dY (bits 2-11), interpolation (bits 0-1). */
  public final int segmentData[];
  /** Per segment: duration index (bits 0-5) and priority (bits 6-7). */
  public final int segmentFlags[];
  /**
   * The distinct segment durations in ms, indexed by the low 6 bits of segmentFlags.
   */
  public final int segmentDurations[];

  SpriteData(Image image, int frameInfo[], int segmentData[], int segmentFlags[], int segmentDurations[]) {
    this.image = image;
    this.frameInfo = frameInfo;
    this.segmentData = segmentData;
    this.segmentFlags = segmentFlags;
    this.segmentDurations = segmentDurations;
  }

  /**
   * Must run before getFrame, drawFrame or collide. Each frame is built from its rect's offset and
   * size.
   */
  public void setRects(Rect rects_[]) {
    rects = rects_;
    frames = new FrameData[rects.length];
    for (int i = 0; i < rects.length; i++) {
      frames[i] = new FrameData(this, i, new int[] { rects[i].ox, rects[i].oy, rects[i].w, rects[i].h });
    }
  }

  /** The number of animations. */
  public int rowCount() {
    // Each line of the .anim file is one animation.
    return frameInfo.length;
  }

  public FrameData getFrame(int index) {
    return frames[index];
  }

  public void drawFrame(Graphics g, int index, int x, int y, int transform) {
    Rect r = rects[index];
    // The frame's offset for this transform places the region's top left corner.
    g.drawRegion(image, r.x, r.y, r.w, r.h, transform, x + frames[index].getOffsetX(transform),
        y + frames[index].getOffsetY(transform), Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Writes the boxes of the given area that frame index has, mirrored like the frame, into
   * result from index 0, and returns how many there are.
   */
  public int collide(int index, int flipMode, Collider result[], int area) {
    int count = 0;
    Collider boxes[] = rects[index].boxes;
    for (int i = 0; i < boxes.length; i++) {
      Collider box = boxes[i];
      if (box.kind == area) {
        // result must already hold enough Collider objects for the matching boxes. They are
        // overwritten; their kind is left unchanged.
        Collider out = result[count++];
        // The box is mirrored about the sprite's position. For example, x 2 w 5 becomes -7,
        // spanning -7 to -2.
        out.x = (flipMode & 2) == 0 ? box.x : -(box.x + box.w);
        out.y = (flipMode & 1) == 0 ? box.y : -(box.y + box.h);
        out.w = box.w;
        out.h = box.h;
      }
    }
    return count;
  }
}

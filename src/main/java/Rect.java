/**
 * One entry of a rect table: a region of an image (x, y, w, h), the offset (ox, oy) at which it is
 * drawn from the sprite's position, and its collision boxes (each Collider's kind is its area).
 */
public class Rect {
  /**
   * The offset goes from the sprite's position to the region's top left. Flipped draws mirror it.
   */
  public final int x, y, w, h, ox, oy;
  public final Collider[] boxes;

  Rect(int x, int y, int w, int h, int ox, int oy, Collider[] boxes) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    this.ox = ox;
    this.oy = oy;
    this.boxes = boxes;
  }
}

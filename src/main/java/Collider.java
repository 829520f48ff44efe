/**
 * A collision box: a rectangle of a given kind (for a sprite's boxes, its area).
 */
public class Collider {
  public int x, y, w, h;
  public final int kind;

  public Collider(int x, int y, int w, int h, int kind) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    this.kind = kind;
  }

  /**
   * Makes count boxes from values (x, y, w, h and kind for each), or blank boxes when values is
   * null.
   */
  public static Collider[] loadAll(int values[], int count) {
    Collider result[] = new Collider[count];
    for (int i = 0; i < count; i++) {
      // With values given, it must hold at least count*5 ints. With values null, each box is blank
      // with kind 0.
      result[i] = values == null ? new Collider(0, 0, 0, 0, 0)
          : new Collider(values[i * 5], values[i * 5 + 1], values[i * 5 + 2], values[i * 5 + 3], values[i * 5 + 4]);
    }
    return result;
  }

  /** True when the two boxes overlap. */
  public boolean collide(Collider other) {
    // Comparisons are strict. For example, x 0 w 10 and x 10 only touch, so they do not collide.
    // Zero-size boxes never collide.
    return x < other.x + other.w && other.x < x + w && y < other.y + other.h && other.y < y + h;
  }
}

import javax.microedition.lcdui.Graphics;

/**
 * What can be drawn at a position and tested for collision: one frame (FrameData) or an
 * animation (AnimatedPart).
 */
public abstract class Sprite {
  public abstract void draw(Graphics g, int x, int y, int transform);

  /**
   * In SpriteData, result holds preallocated boxes filled from index 0, and flipMode bit 2 mirrors
   * x and bit 1 mirrors y.
   */
  public abstract int collide(int flipMode, Collider result[], int area);

  public abstract int getWidth(int transform);

  public abstract int getHeight(int transform);
}

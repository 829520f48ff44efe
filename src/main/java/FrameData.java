/*
 * Holds one frame's bounding rectangle, as an offset and a size, and forwards drawing and
 * collision to the owning SpriteData with its stored frame index.
 */
import javax.microedition.lcdui.Graphics;

public class FrameData extends Sprite {

  private final SpriteData frameSet;
  private final short frameIndex;

  public final short offsetX;
  public final short offsetY;
  public final short width;
  public final short height;

  FrameData(SpriteData spr, int frameIndex, int r[]) {
    frameSet = spr;
    this.frameIndex = (short)frameIndex;
    offsetX = (short)r[0];
    offsetY = (short)r[1];
    width = (short)r[2];
    height = (short)r[3];
  }

  public int getOffsetX(int transform) {
    if ((transform & 2) == 0) {
      return offsetX;
    }
    else {
      // Horizontal mirror: offsetX -5 with width 20 spans -5..15 and becomes -15, spanning -15..5.
      return -(offsetX + width);
    }
  }

  public int getOffsetY(int transform) {
    if ((transform & 1) == 0) {
      return offsetY;
    }
    else {
      return -(offsetY + height);
    }
  }

  /**
   * Returns the stored size whatever the transform.
   */
  public int getWidth(int transform) {
    return width;
  }

  public int getHeight(int transform) {
    return height;
  }

  public void draw(Graphics g, int x, int y, int transform) {
    frameSet.drawFrame(g, frameIndex, x, y, transform);
  }

  public int collide(final int flipMode, final Collider result[], int area) {
    return frameSet.collide(frameIndex, flipMode, result, area);
  }
}

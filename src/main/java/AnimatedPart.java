/*
 * Plays a packed animation on one sprite. setFrame unpacks a frame's segment count, loop count and
 * data offset from the shared SpriteData tables. advance walks the segments by elapsed time and
 * moves x and y by the change in each segment's offset. paint and collide then use the image of
 * the segment picked during that walk. setFrameSet must come before setFrame, which reads the
 * tables; until setFrame runs, frameLength and loopCount are zero, so advance, paint and collide
 * return early.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Stores all of the data required to animate and draw a part.
 * 
 * 
 */
public class AnimatedPart extends Sprite {

  private short frameId = -1;

  private char frameLength;

  private char dataOffset;

  private char frameTime;

  private short segmentIndex;

  /**
   * Segment whose image is drawn and collided; it can lag segmentIndex when a segment passed over
   * had a higher priority.
   */
  private short currentSegment;

  /**
   * Offset already applied to x and y within the current loop, so each advance moves only by the
   * difference.
   */
  private short segmentX;

  private short segmentY;

  /**
   * Signed: a positive count is decremented at each wrap and stops the frame at zero, while a
   * negative count never reaches zero, so the frame loops forever.
   */
  private byte loopCount;

  /**
   * Highest segment priority seen since the last paint; the walk in advance switches the displayed
   * segment only to one whose priority is at least this.
   */
  private byte priority;

  public byte flipMode;

  public byte layerId = -1;

  public short x;
  public short y;
  
  public short prevX;
  public short prevY;
  

  public int collide(int flipMode_, Collider colliders[], int area) {
    int foundColliders = 0;
    if (frameLength > 0) {
      // Uses the image of the displayed segment with the caller's flip mode; returns 0 while no
      // frame has segments.
      foundColliders = frameSet.collide(getImageIndex(), flipMode_, colliders, area);
    }
    return foundColliders;
  }

  public int collideCurrent(Collider colliders[], int area) {
    return collide(flipMode, colliders, area);
  }

  public void setFrame(int frame) {
    frameId = (short)frame;
    cachedFrame = null;

    // low 10 bits: segment count, bits 10-15: loop count, high 16 bits: data offset
    int info = frameSet.frameInfo[frame];
    frameLength = (char)(info & 0x3FF);
    dataOffset = (char)(info >>> 16);
    // Shifting left 16 then arithmetic right 26 sign-extends bits 10-15, giving -32..31.
    loopCount = (byte)(info << 16 >> 26);
    
    loadSegment(0);
    // Clears the offset loadSegment just took from segment 0, so the first advance moves the
    // sprite by segment 0's full offset.
    segmentX = segmentY = 0;
  }

  public int getFrameId() {
    return frameId;
  }

  public void loadSegment(int segmentIndex_) {
    int data = frameSet.segmentData[dataOffset + segmentIndex_];
    // Segment word: bits 12-21 hold a signed 10-bit dX, bits 2-11 a signed 10-bit dY, and the top
    // 10 bits the image index.
    int dX = data << 10 >> 22;
    int dY = data << 20 >> 22;

    frameTime = 0;
    segmentX = (short)dX;
    segmentY = (short)dY;
    segmentIndex = (short)segmentIndex_;

    currentSegment = segmentIndex;
    // Bits 6-7 of the segment flags give a priority 0-3; the low 6 bits index segmentDurations.
    priority = (byte)(frameSet.segmentFlags[dataOffset + currentSegment] >> 6 & 3);
  }

  public int getSegmentIndex() {
    return segmentIndex;
  }

  public boolean advance(int deltaTime) {
    if (loopCount == 0) {
      prevX = x;
      prevY = y;
      return false;
    }

    if (frameLength == 0) {
      return false;
    }

    // Leftover time from the last call is added back. For example, frameTime 30 plus delta 100
    // over durations 80 and 60 ends on segment 1 with 50 elapsed.
    int remainder = deltaTime + frameTime;
    int oldSegmentIndex = segmentIndex;
    int segmentFlag;
    int segmentDuration;
    do {
      segmentFlag = frameSet.segmentFlags[dataOffset + segmentIndex];
      segmentDuration = frameSet.segmentDurations[segmentFlag & 0x3F];
      if (remainder < segmentDuration) {
        break;
      }
      remainder -= segmentDuration;

      if (++segmentIndex == frameLength) {
        // Last loop used up: stay on the final segment, fully elapsed, with loopCount now 0 so
        // later calls stop.
        if (loopCount > 0 && --loopCount == 0) {
          segmentIndex--;
          remainder = segmentDuration;
          break;
        }
        segmentIndex = 0;

        // Subtracting the last segment's offset restarts offsets at the loop's start, while x and
        // y keep the distance already travelled.
        int wrapSegmentData = frameSet.segmentData[dataOffset + frameLength - 1];
        segmentX -= wrapSegmentData << 10 >> 22;
        segmentY -= wrapSegmentData << 20 >> 22;
      }

      int newPriority = frameSet.segmentFlags[dataOffset + segmentIndex] >> 6 & 3;
      // Ties go to the later segment; a priority 3 segment ends the walk at once, even if time
      // remains.
      if (priority <= newPriority) {
        priority = (byte)newPriority;
        oldSegmentIndex = segmentIndex;
        if (newPriority == 3) {
          break;
        }
      }
    }
    while (true);

    int currentData = frameSet.segmentData[dataOffset + segmentIndex];
    int dX = currentData << 10 >> 22;
    int dY = currentData << 20 >> 22;

    // interpolate towards the next segment's offset
    if ((currentData & 2 | currentData & 1) > 0 && loopCount != 0
        && (!(segmentIndex + 1 == frameLength) || loopCount != 1)) {
      // Runs only when bit 0 or 1 of the segment word is set, the frame is not stopped, and it is
      // not on the final segment of its last loop. From the last segment the target is its own
      // offset plus segment 0's, matching the wrap above.
      int nextDX, nextDY, nextSegmentIndex;

      if (segmentIndex + 1 == frameLength) {
        nextDX = dX;
        nextDY = dY;
        nextSegmentIndex = 0;
      }
      else {
        nextDX = 0;
        nextDY = 0;
        nextSegmentIndex = segmentIndex + 1;
      }

      int nextData = frameSet.segmentData[dataOffset + nextSegmentIndex];
      nextDX += nextData << 10 >> 22;
      nextDY += nextData << 20 >> 22;

      // Progress through the segment in 12-bit fixed point: remainder 50 of duration 100 gives
      // 2048, so dX 10 heading to 20 becomes 15.
      int num = (remainder << 12) / segmentDuration;
      dX += (nextDX - dX) * num >> 12;
      dY += (nextDY - dY) * num >> 12;
    }

    // From here dX and dY are the move since the last call, and segmentX and segmentY become the
    // new offset.
    dX -= segmentX;
    dY -= segmentY;

    frameTime = (char)remainder;

    segmentX += dX;
    segmentY += dY;

    currentSegment = (short)oldSegmentIndex;

    prevX = x;
    prevY = y;
    
    // Without bit 2, bit 1 negates the x move and bit 0 the y move; with bit 2, x takes dY negated
    // by bit 0 and y takes dX negated by bit 1.
    if (flipMode == 0) {
	    x += dX;
	    y += dY;
	  } else if ((flipMode & 4) == 0) {
	    x += (flipMode & 2) == 0 ? dX : -dX;
	    y += (flipMode & 1) == 0 ? dY : -dY;
	  } else {
	    x += (flipMode & 1) == 0 ? dY : -dY;
	    y += (flipMode & 2) == 0 ? dX : -dX;
  }
    
    if (loopCount != 0) {
      return true;
    }
    return false;
  }

  public void paint(Graphics g) {
    if (frameSet == null || frameLength == 0) {
      return;
    }

    int imageIndex = frameSet.segmentData[dataOffset + currentSegment] >>> 22;
    frameSet.drawFrame(g, imageIndex, x, y, flipMode);
    // Resetting priority lets the next advance choose the displayed segment afresh.
    priority = 0;
  }

  public void draw(Graphics g, int dX, int dY, int flip) {
    // Offset and flip hold only for this paint; subtracting and XOR-ing again restore x, y and
    // flipMode.
    x += dX;
    y += dY;
    flipMode ^= flip;
    paint(g);
    x -= dX;
    y -= dY;
    flipMode ^= flip;
  }

  public FrameData getFrameData() {
    // Cached until setFrame clears it.
    if (cachedFrame == null) {
      cachedFrame = frameSet.getFrame(frameId);
    }
    return cachedFrame;
  }

  public int getWidth(int transform) {
    return getFrameData().getWidth(transform);
  }

  public int getHeight(int transform) {
    return getFrameData().getHeight(transform);
  }

  public int getImageIndex() {
    return frameSet.segmentData[dataOffset + currentSegment] >>> 22;
  }

  public int getX() {
    return x;
  }

  public void setX(int x_) {
    x = (short)x_;
  }

  public int getY() {
    return y;
  }

  public void setY(int y_) {
    y = (short)y_;
  }

  public void setFrameSet(SpriteData frameSet_) {
    frameSet = frameSet_;
  }

  private SpriteData frameSet;

  private FrameData cachedFrame;
}

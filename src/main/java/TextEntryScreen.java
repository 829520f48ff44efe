/*
 * Draws and drives a name-entry form over the game scene. paint renders three labelled boxes, the
 * typed text, a blinking highlight and a SUBMIT button. handleInput reads the owner's key state to
 * move focus, edit the text and submit. Focus lives in the owner's menuIndex, where 0 is the first
 * box and 3 is SUBMIT. inputText and hintText are static, so typed text survives a new instance of
 * this screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextEntryScreen implements GameResources {
   ScoreGame owner;
   int      frameCounter = 0, textX = 20, textY = 20, textSize = 4,
         textGap = 4;
   static String inputText = "", hintText = "";
   static boolean isInputActive = false;
   boolean flagJ = false, flagK = false, flagL = false;
   final int maxInputLength = 10;
   public static int selectedButton = -1; 
   int cursorX = 0, cursorY = 0, keyboardWidth = 90, keyboardHeight = 70,
         keyRowHeight = 35, keyColumnWidth = 25, keyPadding = 4,
         keyCount = 5;
   char[][] keyChars = { { '$', '%', '^', '(', ')' },
         { '|', '>', '=', '_', '\\' }, { '<', '~',
               '{', '}', '[' }, { ']', '`', '"', '\'',
               ',' } }; 

   TextEntryScreen(ScoreGame owner_) {
      owner = owner_;
   }

   void paint(Graphics g) {

      owner.paintScene(g);
      g.setColor(0x00faebd7);
      owner.setStyle(null);

      ScoreGame.uiSheet.drawFrame(g, 7,
            (owner.getWidth() >> 1) - 135, 40, 0);
      owner.setStyle(null);

/* draw the text fields and their labels */
      g.drawRect(210, 120, 150, 25);
      owner.drawText(g, owner.getString(20), 117, 125, 20, 0);
      g.drawRect(210, 160, 150, 25);
      owner.drawText(g, owner.getString(21), 117, 165, 20, 0);
      g.drawRect(210, 200, 150, 25);
      owner.drawText(g, owner.getString(22), 117, 205, 20, 0);

      // Taken together, text wider than 140 pixels while box 0 has focus is drawn from x 360 with
      // 8 as drawText's fourth argument; any other case uses x 215 and 4.
      if (owner.getTextWidth(inputText) > 140
            && (owner.getTextWidth(inputText) <= 140 || owner.menuIndex == 0))
         if (owner.getTextWidth(inputText) < 140 || owner.menuIndex != 0) {
         }
         else {
            textX = 360;
            textSize = 8;
         }
      else {
         textX = 215;
         textSize = 4;
      }

      // The clip keeps long text inside the box area; the 480 by 320 clip is restored afterwards.
      g.setClip(215, 125, 160, 160);
      owner.drawText(g, inputText, textX, 127, textSize, 0);
      owner.drawText(g, hintText, textX, 207, textSize, 0);
      g.setClip(0, 0, 480, 320);

      // The highlight appears only on every fourth paint: focus 0-2 outlines that box, each 40
      // pixels lower, and otherwise the SUBMIT button.
      if ((++frameCounter) % 4 == 0)
         if (owner.menuIndex <= 2) g.drawRect(211,
               121 + owner.menuIndex * 40, 148, 24);
         else if (owner.menuIndex == 2) g.drawRect(116, 146, 8, 8);
         else g.drawRect(196, 241, 98, 24);
      g.drawRect(195, 240, 100, 25);
      g.drawRect(194, 239, 100, 25);
      g.drawString("SUBMIT", 240, 243, Graphics.TOP | Graphics.HCENTER);
   }

   void handleInput() {

      // the results of these two checks are not used
      if (!owner.isKeyPressed(Canvas.LEFT) && !owner.isKeyPressed(32)) {
      }
      if (!owner.isKeyPressed(Canvas.RIGHT) && !owner.isKeyPressed(33)) {
      }

      // Up, down, or codes 30 and 31 toggle focus between box 0 and SUBMIT; the arrow test is
      // ignored when lastKeyCode is 101 or 120. Returning keeps the same press from being read as
      // text.
      if (owner.isKeyPressed(Canvas.UP) && owner.lastKeyCode != 101
            || owner.isKeyPressed(30)) {
         if (owner.menuIndex == 0)
            owner.menuIndex = 3;
         else owner.menuIndex = 0;
         return;
      }
      else if (owner.isKeyPressed(Canvas.DOWN) && owner.lastKeyCode != 120
            || owner.isKeyPressed(31)) {
         if (owner.menuIndex == 0)
            owner.menuIndex = 3;
         else owner.menuIndex = 0;
         return;
      }else if(owner.hasPendingInput()){
      if (owner.menuIndex <= 2) {

         // Delete, meaning held key 4 or code 8, trims only box 0; -9 then fails the append test
         // below, so the code cannot be added as a character.
         if (owner.isKeyHeld(4) || owner.lastKeyCode == 8) {
            if (owner.menuIndex == 0 && inputText.length() > 0) {
               System.out.println("here to delete the character  "
                     + owner.lastKeyCode);
               inputText = inputText.substring(0, inputText.length() - 1);
            }

            owner.lastKeyCode = -9;
            return;
         }

         // Appends lastKeyCode as a character when it is above 2, is none of the listed codes, and
         // box 0 has focus with under 30 characters; once the text reaches 140 pixels it is drawn
         // from x 298 with 8.
         if (owner.lastKeyCode > 2 && owner.lastKeyCode != 8
               && owner.lastKeyCode != 6 && owner.lastKeyCode != 5
               && owner.lastKeyCode != 15 && owner.lastKeyCode != -5
               && !owner.isKeyHeld(4)
               && owner.menuIndex == 0
               && inputText.length() < 30) {
            inputText = inputText + (char) owner.lastKeyCode;
            if (owner.getTextWidth(inputText) >= 140) {
               textX = 298;
               textSize = 8;
            }
            return;
         }
      }
      else if (owner.menuIndex == 3) {
         // Codes 34 or 27 with SUBMIT focused set the owner's screenState to 1 and persist the
         // name with argument 0.
         if (owner.isKeyPressed(34)
               || owner.isKeyPressed(27)) {
            owner.screenState = 1;
            owner.persistName((byte) 0);
         }
      }
      }
   }
}

/*
 * Runs a catch-the-ball canvas game with its menus, help pages, a terms and name screen and an
 * online score board, all switched by the integer screenState. Each tick, update reads the frame
 * time and either steps the player and ball (state 2) or routes keys through handleInput.
 * paintFrame picks a painter for the current state, and on the first paint after a change it calls
 * resetScreenState to set soft keys, menu bounds and scrolling. Loading is spread over paintIntro,
 * which creates sheets, sounds, images and hit boxes at fixed progress steps before asking about
 * sound. The score board fetches a page of "name:points" entries over HTTP, and submitting sends
 * name, contact fields and score, then jumps to the page that holds the returned rank.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ScoreGame extends BaseCanvas implements GameResources {

    /**
     * Rect sets handed to setStyle: highlightStyle for the selected menu row, normalStyle for the
     * other rows and help titles, headerStyle for the in-game score and prompt text; all three are
     * filled by loadResources.
     */
    Rect[] highlightStyle;
    Rect[] normalStyle;
    Rect[] headerStyle;
    private TextFont font;
    /**
     * Screen 11 hands its painting and input to this object, and its static inputText is the name
     * that is submitted and persisted.
     */
    TextEntryScreen textEntry;
    Rect[] promptRects;
    SpriteData promptSheet;
    AnimatedPart promptSprite;
    Rect[] stageData;
    SpriteData stageSheet;
    AnimatedPart[] stageSprites;
    /**
     * Sent with the score through urlEncode when mode 1 submits; empty unless set from outside
     * this class.
     */
    public String email = "";
    public String phoneNumber = "";
    /**
     * Shared generator that picks the starting direction in resetGame and the sideways speed after
     * each catch in landOnPlatform.
     */
    static Random random = new FastRandom();
    /**
     * Reused array that collideCurrent fills for each test in isBallHit; isBallHit adds the
     * player's position to the entries it checks.
     */
    private Collider[] hitBoxes;
    private Collider ballHitBox;
    /**
     * Selects painter and key handler: 0 intro, 1 main menu, 2 playing, 3/4/8 help text, 5 exit
     * question, 6 pause menu, 7 help menu, 9 score board, 10 player choice, 11 text entry, 12
     * submit screen, 13 splash, 14 sound question, 15 result screen.
     */
    public int screenState = 0;
    private int playerX = -1;
    private int playerY = -1;
    private int ballX = -1;
    private int ballY = -1;
    /**
     * Game phase inside state 2: 0 waits on the start prompt, 1 waits for the player's start
     * animation, 2 is live play, 3 counts frames after a miss before the result screen.
     */
    private byte phase = 0;
    /**
     * 0 sends a rising ball left and a falling ball right, 1 the reverse; updateBall flips it when
     * a rise ends, so the sideways heading carries into the fall.
     */
    private int direction = -1;
    /**
     * 0 while the ball rises, 2 while it falls.
     */
    private byte motionPhase = -1;
    SoundManager sound;
    Rect[] frames0;
    Rect[] frames1;
    Rect[] frames2;
    SpriteData[] sheets;
    AnimatedPart ballSprite;
    AnimatedPart[] playerSprites;
    public static Image logoImage = null;
    public static Image screenImage = null;
    /**
     * Milliseconds since the last tick, from getTickMs; every AnimatedPart.advance call in the
     * painters uses it.
     */
    int frameTime;
    double tiltX = 0.0D;
    double tiltY = 0.0D;
    double tiltZ = 0.0D;
    int menuX = 0;
    int menuY = 0;
    boolean paused = false;
    /**
     * paintFrame compares lastScreen with screenState to find a state change; previousScreen keeps
     * the state before it, which help text returns to and the score board checks to decide whether
     * to show the rank line.
     */
    int lastScreen = -1;
    int previousScreen = -1;
    /**
     * Raw code of the key currently held, or -100 after release; handlers test it next to
     * isKeyDown so a code that isKeyDown does not map can still trigger an action.
     */
    int lastKeyCode = -100;
    /**
     * Grows by 5 on each intro paint and is both the loading bar's filled width in pixels and the
     * step counter for what to load next.
     */
    int introProgress = 0;
    /**
     * menuIndex is the selected row relative to the first string shown, menuLast the highest index
     * before wrapping, and menuTop the y of the first row; resetScreenState sets them per screen.
     */
    int menuIndex = 0;
    byte menuLast = 0;
    int menuTop = 0;
    int menuTopBase = 0;
    int centerX = 120;
    int tick = 0;
    boolean soundOn = false;
    private static Rect[] uiData;
    static SpriteData uiSheet;
    static AnimatedPart uiSprite;
    byte playerFrame = 0;
    /**
     * Soft key modes passed to paintSoftKeys: -1 draws nothing, left key draws only for 2, right
     * key draws the ui frame with the same number for 0, 1 or 3.
     */
    int rightSoftMode = -1;
    int leftSoftMode = -1;
    /**
     * In phase 3 tickCounter counts painted frames; with maxTicks 15 the miss frame shows for 16
     * paints and the 17th switches to the result screen.
     */
    int maxTicks = 15;
    int tickCounter = 0;
    int lastX = -10;
    int lineHeight = 18;
    boolean promptPlaying = false;
    int panelWidth = 100;
    int panelHeight = 120;
    int bottomMargin = 20;
    int bounceCount = 0;
    int cursorX = 0;
    int speedBonus = 0;
    int lastScore = 0;
    /**
     * Number of rise steps before the ball turns to fall; resetGame sets 7 and each catch zone
     * sets 9, 12 or 15, so the zone decides how high the ball goes.
     */
    int height = -1;
    /**
     * jumpTimer counts rise steps; jumpBoost is subtracted from ballSpeedY and steps up at fixed
     * timer values so each rise slows near its top.
     */
    int jumpTimer = 0;
    int jumpBoost = 0;
    String emptyText = "empty";
    int bonusPoints = 0;
    boolean gameOver = false;
    int ballSpeedX = 2;
    int ballSpeedY = 6;
    int score = 0;
    int bonusCounter = 0;
    /**
     * Offset of the bobbing selection marker, moving one pixel per paint from 0 up to 9 and back;
     * blinkDir 0 counts up and 1 counts down.
     */
    byte blinkPhase = 0;
    int blinkDir = 0;
    /**
     * Per-character width and font height used while drawWrappedText measures text.
     */
    byte charSpacing;
    byte charWidth;
    /**
     * wrappedLines is the line count of the last wrapped text and scrollOffset the first line
     * shown; the scroll handlers read and change both.
     */
    int wrappedLines = 0;
    int scrollOffset = 0;
    int textX;
    /**
     * Zero-based score board page; each page holds up to five entries, so page 2 shows ranks 11 to
     * 15.
     */
    public int pageIndex = 0;
    boolean loaded = false;
    /**
     * Raw reply from the score server; countScoresOnPage cuts the total off its front before
     * parseScores splits the rest.
     */
    private String scoreData = "";
    public boolean loadFailed = false;
    String errorText = "";
    int selectedRank = 0;
    /**
     * Set when the current page is the final one; it hides the right arrow and blocks paging
     * forward.
     */
    public boolean lastPage = false;
    /**
     * Entries of the current page, each "name:points"; static, so it survives between visits to
     * the board.
     */
    public static String[] scores;
    int mode = 0;
    /**
     * List layout set once by layoutList during intro; paintScoreboard places its rows from
     * listTop and rowHeight.
     */
    int marginX;
    int listTop;
    int listX;
    int listHeight;
    int rowCount;
    int rowHeight;
    /**
     * termsAccepted gates sending from the submit screen; newsOptIn is sent with the score and
     * persisted with the name.
     */
    boolean hasName = false;
    boolean termsAccepted = true;
    boolean newsOptIn = true;
    /**
     * Frame count shared by the flashing start box in phase 0 and the blinking focus box on the
     * submit screen.
     */
    int frameCounter = 0;

    /**
     * Creates the text entry screen and sound manager; nothing else is loaded until the intro
     * runs.
     */
    public ScoreGame(MIDlet midlet)
    {
        super(midlet);
        
        textEntry = new TextEntryScreen(this);
        sound = new SoundManager(this);
    }

    /**
     * State 0 loads the splash image and font, allocates the sheet and player arrays that
     * loadResources fills, and calls changeScreen; state 1 stops sound and, if a game is in
     * progress, moves to the pause menu so play resumes through it.
     */
    public void onStateChange(int newState)
    {
        if(newState == 0)
        {
        	 screenImage = ResourceLoader.getImage(3075);
        	 font = TextFont.create(0, 0);
        	 sheets = new SpriteData[3];
        	 playerSprites = new AnimatedPart[3];
        	 changeScreen(8195);
        } else
        if(newState == 1)
        {
            sound.stop();
            if(screenState == 2 && phase != 0)
                screenState = 6;
        }
        super.onStateChange(newState);
    }


    public void paintScene(Graphics g)
    {
        g.drawImage(logoImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
        // During live play the stage sprites animate, each row sitting 50 pixels below the
        // previous one; on every other screen a still stage frame is drawn under a light overlay.
        if((screenState == 2) && (phase != 0))
        {
            for(int index = 0; index < stageSheet.rowCount(); index++)
            {
                stageSprites[index].advance(frameTime);
                stageSprites[index].setX(120);
                stageSprites[index].setY((stageSprites[index].getHeight(0) + index * 50));
                stageSprites[index].paint(g);
            }

        } else
        {
            // Reads stageSprites[0], so this painter needs the stage sheet built at intro step 30
            // before it is called.
            stageSheet.drawFrame(g, 2, 120, stageSprites[0].getHeight(0), 0);
            g.setColor(0xddeef6);
            fillOverlay(g, 0, 0, super.getWidth(), super.getHeight(), 100);
        }
       stageSheet.drawFrame(g, 8, -35, 2, 0);
    }

    /**
     * Builds three player sheets from PLAYER_FILES, one AnimatedPart each, chosen later by
     * playerFrame; it writes into arrays created in onStateChange(0), so it must run after that.
     */
    public void loadResources()
    {
        frames0 = ResourceLoader.loadRects(0x401, ResourceLoader.readBytes(GameResources.PLAYER_FILES[0]));
        sheets[0] = ResourceLoader.loadSheet(1024);
        sheets[0].setRects(frames0);
        playerSprites[0] = new AnimatedPart();
        playerSprites[0].setFrameSet(sheets[0]);
        frames1 = ResourceLoader.loadRects(0x401, ResourceLoader.readBytes(GameResources.PLAYER_FILES[1]));
        sheets[1] = ResourceLoader.loadSheet(1024);
        sheets[1].setRects(frames1);
        playerSprites[1] = new AnimatedPart();
        playerSprites[1].setFrameSet(sheets[1]);
        frames2 = ResourceLoader.loadRects(0x401, ResourceLoader.readBytes(GameResources.PLAYER_FILES[2]));
        sheets[2] = ResourceLoader.loadSheet(1024);
        sheets[2].setRects(frames2);
        playerSprites[2] = new AnimatedPart();
        playerSprites[2].setFrameSet(sheets[2]);
        
        // The ball has no sheet of its own; it is frame 3 of the first player sheet.
        ballSprite = new AnimatedPart();
        ballSprite.setFrameSet(sheets[0]);
        ballSprite.setFrame(3);
        highlightStyle = ResourceLoader.loadStyles(0x801);
        normalStyle = ResourceLoader.loadStyles(0x802);
        headerStyle = ResourceLoader.loadStyles(0x800);
    }

    /**
     * In play the thread sleeps 50 ms each tick, which sets the game's pace; the player's sprite
     * advances and moves before updateBall, so collision tests see the frame and position set this
     * tick.
     */
    public void update()
    {
        frameTime = getTickMs();
        flushFrame();
        if(screenState == 2)
        {
            try { Thread.sleep(50L); }
            catch(Exception e) { }
            playerSprites[playerFrame].advance(frameTime);
            updatePlayer();
            updateBall();
        } else
            handleInput();
    }


    /**
     * Screens wider than 240 pixels get only a notice; the layout uses fixed coordinates such as x
     * 120 for centre.
     */
    public void paintFrame(Graphics g)
    {
        // The width check is made on every frame before any game screen is drawn.
        if(getWidth() > 240)
        {
        	g.setColor(0);
        	g.fillRect(0, 0, getWidth(), getHeight());
        	g.setColor(255);
        	g.drawString("This game does not support", (getWidth() >> 1) - 75, (getHeight() >> 1) - 25, 20);
        	g.drawString("this mode. Kindly slide", (getWidth() >> 1) - 65, (getHeight() >> 1) - 5, 20);
        	g.drawString("back to resume", (getWidth() >> 1) - 55, (getHeight() >> 1) + 15, 20);
        } else
        {
            // resetScreenState runs once, on the first paint after screenState changes, so
            // handlers only assign the new state and the defaults arrive on the next paint.
            if(lastScreen != screenState)
            {
                previousScreen = lastScreen;
                lastScreen = screenState;
                resetScreenState();
            }
            if(screenState == 2)
            {
                paintScene(g);
                paintPlaying(g);
            } else
            {
                switch(screenState)
                {
                case 0:
                    paintIntro(g);
                    break;

                case 1:
                    paintMenu(g);
                    break;

                case 11:
                    textEntry.paint(g);
                    break;

                case 6:
                    paintPauseMenu(g);
                    break;

                case 9:
                    paintScoreboard(g);
                    break;

                case 5:
                    paintExitQuestion(g);
                    break;

                case 7:
                    paintHelpMenu(g);
                    break;

                case 13:
                    paintSplash(g);
                    break;

                case 3:
                case 4:
                case 8:
                	paintHelpText(g);
                    break;

                case 10:
                	paintPlayerChoice(g);
                    break;

               case 12:
                	paintSubmitScreen(g); 
                  break;
               case 14:
                	paintSoundQuestion(g); 
                    break;
               case 15:
               	paintScore(g);
                   break;
                }
            }
            
           // Soft keys are drawn last so they sit above every screen.
           paintSoftKeys(g, leftSoftMode, rightSoftMode);
            
        }
    }

    /**
     * Result screen: a one-row menu using string 28 with the final score below it.
     */
    void paintScore(Graphics g)
    {
       paintScene(g);
       uiSheet.drawFrame(g, 7, (getWidth() >> 1) - 135, 30, 0);
       paintMenuItems(g, 28, 28, 17, menuIndex);
       g.setColor(0xffffff);
       setStyle(null);
       drawText(g, getString(34)+" "+score, (getWidth()>>2)+70, menuTop+0+70, 17, 1);
    }

    /**
     * Asks whether to play with sound; handleInput case 14 takes the answer.
     */
    void paintSoundQuestion(Graphics g)
    {
        paintScene(g);
        uiSheet.drawFrame(g, 7, (getWidth() >> 1) - 135, 50, 0);
        g.setColor(0xffffff);
        setStyle(null);
        drawWrappedText(g, getString(26), getWidth() >> 1, (getHeight() >> 1) - 25, getHeight() >> 1, 8, 17, 0);
    }

    void paintSplash(Graphics g)
    {
        g.drawImage(screenImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The prompt animates once, then holds frame 1 with the title text; a confirm in handleInput
     * sets frame 2, which this painter turns into a new game.
     */
    void paintPlayerChoice(Graphics g)
    {
        paintScene(g);
        promptPlaying = promptSprite.advance(frameTime);
        promptSprite.paint(g);
        if(!promptPlaying)
        {
            if(promptSprite.getFrameId() != 1)
            {
                promptSprite.setX(-42);
                promptSprite.setY(0);
                promptSprite.setFrame(1);
            }
            setStyle(headerStyle);
            drawString(g, getString(25), getWidth() >> 1, (getHeight() >> 3) + 15, 17);
        }
        if(promptSprite.getFrameId() == 2)
        {
            // resetGame must run before play starts so the score, speeds and positions are fresh.
            resetGame();
            screenState = 2;
        }
        // Previews the chosen character from its own sheet, flanked by two stage frames, the
        // second mirrored.
        sheets[playerFrame].drawFrame(g, 1, getWidth() >> 1, getHeight(), 0);
        stageSheet.drawFrame(g, 10, 175, getHeight()-120, 0);
        stageSheet.drawFrame(g, 10, 65, getHeight()-120, 2);
    }

    /**
     * Per-state key handling, run on every tick outside play; most states accept a confirm or back
     * key and move screenState, and the call at the end requests a repaint.
     */
    void handleInput()
    {
        switch(screenState)
        {
        case 10:
            // The first confirm while the prompt shows frame 1 moves it to frame 2, which
            // paintPlayerChoice takes as the cue to start the game.
            if(promptSprite.getFrameId() == 1 && (isKeyDown(FIRE) || isKeyDown(34) || isKeyDown(27) || lastKeyCode == 113))
            {
                    promptSprite.setFrame(2);
                    promptSprite.setX(-42);
                    promptSprite.setY(0);
                
            } else
            {
                // Back goes to the main menu; left and right cycle playerFrame through 0, 1 and 2
                // with wraparound, so left from 0 gives 2.
                if(isKeyDown(29) || lastKeyCode == 112)
                {
                    screenState = 1;
                } else
                if(isKeyDown(LEFT) || isKeyDown(32) || isKeyDown(20))
                {
                    playerFrame--;
                    if(playerFrame<0)
                    	playerFrame=2;
                } else
                if(isKeyDown(RIGHT) || isKeyDown(33) || isKeyDown(22))
                {
                	playerFrame++;
                	if(playerFrame>2)
                		playerFrame=0;
                }
                break;
            }
            break;

        case 0:
            break;

        
        case 1:
            // Main menu rows: 0 opens the player choice with the prompt rewound to frame 0, 1
            // toggles sound, 2 opens help, 3 asks about exiting.
            if(isKeyDown(FIRE) || isKeyDown(34) || isKeyDown(27) || lastKeyCode == 113)
            {
                switch(menuIndex)
                {
                    case 0:
                        screenState = 10;
                        promptSprite.setFrame(0);
                        promptSprite.setX(-42);
                        promptSprite.setY(0);
                        break;

                    case 1:
                    	soundOn = !soundOn;
                    	break;
                    case 2:
                        screenState = 7;

                        break;
                        
                    case 3:
                        screenState = 5;

                    	break;
                }
                
            } else
            if(isKeyDown(UP) || isKeyDown(30))
            {
                // previousItem and nextItem wrap, so up from row 0 selects menuLast and down from
                // menuLast selects row 0.
                menuIndex = previousItem(menuLast);

            } else
            if(isKeyDown(DOWN) || isKeyDown(31))
                menuIndex = nextItem(menuLast);
            break;

        
        case 11:
            textEntry.handleInput();
            break;

        case 5:
        	// Confirm schedules ExitTask 500 ms later; back schedules ReturnToMenuTask and returns
        	// to the menu at once.
        	if(isKeyDown(27) || lastKeyCode == 113)
            {
        		 try
                 {
                     new Timer().schedule(new ExitTask(this), 500L);
                 }
                 catch(Exception _ex) { }
            } else 
            if(isKeyDown(29) || lastKeyCode == 112)
            {
               try
                 {
                     new Timer().schedule(new ReturnToMenuTask(this), 500L);
                 }
                 catch(Exception _ex) { }
                 screenState = 1;
            }
            break;
        case 3:
        case 4:
        case 8:
            // Back returns to whichever screen opened the help page; up and down move by 8 lines,
            // matching the eight visible lines paintHelpText asks for.
            if(isKeyDown(29) || lastKeyCode == 112)
            {
                screenState = previousScreen;
            } else
            if(isKeyDown(UP) || isKeyDown(30))
            {
                // May go below zero; drawWrappedText clamps it back to 0 on the next paint.
                scrollOffset -= 8;
            } else
            if((isKeyDown(DOWN) || isKeyDown(31)) && scrollOffset < wrappedLines - 8)
                scrollOffset += 8;
            break;


        // Pause rows: 0 resumes play with the current phase, 1 toggles sound, 2 returns to the
        // menu and schedules ResetGameTask 500 ms later.
        case 6:
            if(isKeyDown(FIRE) || isKeyDown(34) || isKeyDown(27) || lastKeyCode == 113)
            {
                switch(menuIndex)
                {

                case 1:
                	   soundOn = !soundOn;
                	   break;
                   
                case 2:
                    try
                    {
                        new Timer().schedule(new ResetGameTask(this), 500L);
                    }
                    catch(Exception _ex) { }
                    screenState = 1;
                    break;

                case 0:
                    screenState = 2;
                    break;
                }
            } else
            if(isKeyDown(UP) || isKeyDown(30))
                menuIndex = previousItem(menuLast);
            else
            if(isKeyDown(DOWN) || isKeyDown(31))
                menuIndex = nextItem(menuLast);
            break;

        // Help rows open the three text pages: row 0 state 8, row 1 state 3, row 2 state 4.
        case 7:
            if(isKeyDown(FIRE) || isKeyDown(34) || isKeyDown(27) || lastKeyCode == 113)
            {
                switch(menuIndex)
                {
                       
                case 0:
                    screenState = 8;
                    break;

                case 2:
                    screenState = 4;
                    break;

                case 1:
                    screenState = 3;
                    break;
                }
            } else
            if(isKeyDown(UP) || isKeyDown(30))
                menuIndex = previousItem(menuLast);
            else
            if(isKeyDown(DOWN) || isKeyDown(31))
                menuIndex = nextItem(menuLast);
            else
            if(isKeyDown(29) || lastKeyCode == 112)
                screenState = 1;
            break;

        // Paging goes back only when the current page has loaded and is not the first, and forward
        // only on a loaded full page of five that is not the last; each step refetches through
        // setMode(0) on this thread.
        case 9:
            if(isKeyDown(29) || lastKeyCode == 112 || isKeyDown(15))
            {
                screenState = 1;
            } else
            if(isKeyDown(LEFT) || isKeyDown(32))
            {
                if(loaded && pageIndex - 1 >= 0)
                {
                    pageIndex--;
                    setMode(0);
                }
            } else
            if((isKeyDown(RIGHT) || isKeyDown(33)) && !lastPage && loaded && scores != null && scores.length == 5)
            {
                pageIndex++;
                setMode(0);
            }
            break;
            
        // Leaving the splash stops the sound that entering it started and drops the image.
        case 13:
            if(isKeyDown(FIRE) || isKeyDown(34) || isKeyDown(27) || lastKeyCode == 113)
            {
                screenState = 1;
                sound.stop();
               screenImage=null;
            }
            break;
        
        // Both answers load the splash image and go to state 13; confirm turns sound on, back
        // turns it off.
        case 14:
            if(isKeyDown(FIRE) || isKeyDown(34) || isKeyDown(27) || lastKeyCode == 113)
            {
                screenImage=null;
            	screenImage = ResourceLoader.getImage(3077);
            	soundOn = true;
                screenState = 13;
            }
            else if(isKeyDown(29)||lastKeyCode == 112)
            {
            	screenImage=null;
            	screenImage = ResourceLoader.getImage(3077);
            	soundOn=false;
            	screenState = 13;
            }
            break;
            
        
        // Confirm on row 0 starts a new game at once; back returns to the menu.
        case 15:
            if(isKeyDown(FIRE) || isKeyDown(34) || isKeyDown(27) || lastKeyCode == 113)
            {
                switch(menuIndex)
                {
                case 0:
                    resetGame();
                    screenState = 2;
                    break;

                }
            }
           
            if(isKeyDown(29)|| lastKeyCode == 112 || isKeyDown(15))
            {
                screenState = 1;
            }
            break;
            
        // menuIndex -1 means no checkbox has focus and up scrolls the text; once scrolling reaches
        // the end, down moves focus to the terms box (0) and then the opt-in box (1), where it
        // stays.
        case 12:
            if(isKeyDown(UP) || isKeyDown(30))
            {
                // with no checkbox selected, up scrolls the text back
                if(menuIndex == -1)
                    scrollOffset -= 6;
                else
                    menuIndex--;
            } else
            if(isKeyDown(DOWN) || isKeyDown(31))
            {
                // Example: with 10 wrapped lines, the first down scrolls 0 to 6; at 6 the test 6 <
                // 4 fails, so the next down focuses the terms box.
                if(scrollOffset < wrappedLines - 6)
                {
                	scrollOffset += 6;
                }
                else
                {
                    menuIndex++;
                    if(menuIndex > 1)
                        menuIndex = 1;
                }
            } else
            if(isKeyDown(34) || isKeyDown(FIRE))
            {
                // Unchecking terms also removes the left soft key, and the send branch below takes
                // effect only while terms are accepted.
                if(menuIndex == 0)
                {
                    termsAccepted = !termsAccepted;
                    if(!termsAccepted)
                    	leftSoftMode = -1;
                    else
                    	leftSoftMode = 2;
                } else
                if(menuIndex == 1)
                    newsOptIn = !newsOptIn;
            } else
            if(termsAccepted && (isKeyDown(27) || lastKeyCode == 113))
            {
        		// Saves the name and opt-in first, then sends the score synchronously before the
        		// board opens; that visit's board fetch then loads the page set by the returned
        		// rank.
        		persistName((byte)0);
            	setMode(1);
            	screenState = 9;

            } else
            if(isKeyDown(29) || lastKeyCode == 112)
            {
                screenState = 1;
            }
            break;
        }

        repaintIfNeeded();
    }

    /**
     * Fixed positions near the bottom of a 240-wide screen; the right key's frame number is its
     * mode, so modes 0, 1 and 3 draw different labels.
     */
    void paintSoftKeys(Graphics g, int left, int right)
    {
        
        if(left == 2)
        {
            uiSheet.drawFrame(g, 2, 5, 300-5, 0);
            g.setColor(0);
            font.setSize(1);
        }
        // Any other right mode, such as -1, draws nothing.
        if(right == 1 || right == 0 || right == 3)
        {
        	uiSheet.drawFrame(g, right, 230-15, 300-5, 0);
        	g.setColor(0);
        	setStyle(null);
        }
    }

    /**
     * Sets per-screen defaults such as soft keys, menu range, menu position and scroll, once for
     * each state change.
     */
    void resetScreenState()
    {
        switch(screenState)
        {
        case 0:
            introProgress = 0;
            rightSoftMode = -1;
            leftSoftMode = -1;
            break;

       
        case 1:
        	leftSoftMode = 2;
            rightSoftMode = -1;
            menuIndex = 0;
            // Four rows, indices 0 to 3, matching strings 0 to 3 drawn by paintMenu.
            menuLast = 3;
            blinkPhase = 0;
            blinkDir = 0;
            menuTop = 50;
            menuTopBase = 50;
            break;

        case 6:
            leftSoftMode = 2;
            rightSoftMode = -1; 
            menuIndex = 0;
            menuLast = 2;
            menuTop = 50;
            menuTopBase = 50;
            break;

        // While the start prompt waits (phase 0) the left key shows; once play is under way only
        // the right key shows.
        case 2:
        	if(phase==0)
        	{
        		leftSoftMode = 2;
                rightSoftMode = -1;
        	}
        	else
        	 {
        		rightSoftMode = 1;
                leftSoftMode = -1;
            }
            break;
        
        case 3:
        case 4:
        	case 8:
        		 scrollOffset = 0;
        		 leftSoftMode = -1;
                 rightSoftMode = 0;
                 
        	break;
        	
        case 5:
           leftSoftMode = 2;
           rightSoftMode = 0;
    	break;
    	
        case 15:
    		leftSoftMode = 2;
            rightSoftMode = 0;
            menuIndex = 0;
            menuLast =0;
            menuTop = 80;
            menuTopBase = 80;

    		
    		break;
    		
        case 7:
        	 leftSoftMode = 2;
             rightSoftMode = 0; menuIndex = 0;
             scrollOffset = 0;
             menuLast = 2;
             menuTop = 50;
             menuTopBase = 50;
        	break;

        case 11:
            leftSoftMode = -1;
            rightSoftMode = -1;
            // Clears the shared name so text entry starts empty.
            TextEntryScreen.inputText = "";
            break;


        case 13:
        	 // Sound 0 starts every time the splash is entered; handleInput case 13 stops it.
        	 sound.play(0);
        	 leftSoftMode = 2;
        	 rightSoftMode = -1;
     
            break;

        case 14:
        	 leftSoftMode = 2;
        	 rightSoftMode = 3;
            break;

       
        case 10:
            leftSoftMode = 2;
            rightSoftMode = 0;
            playerFrame=0;
            break;

        case 12:
        	 // Focus starts on the text, not on a checkbox.
        	 menuIndex = -1;
        	 scrollOffset = 0;
            
    		break;
            
        case 9:
            // Opening the board fetches the current page on a thread of its own, out of the repaint.
            new Thread()
            {
                public void run()
                {
                    fetchScores();
                    if(!loadFailed)
                        parseScores();
                }
            }.start();
            break;

        default:
            break;
        }
    }

    /**
     * Draws the player, then runs the phase machine: phase 0 shows the prompt until a confirm sets
     * frame 2, phase 1 waits for the start animation's segment 2, phase 2 draws score and ball and
     * reacts to score milestones, phase 3 shows the miss frame before switching screens.
     */
    public void paintPlaying(Graphics g)
    {
        playerSprites[playerFrame].paint(g);
        switch(phase)
        {
        case 0:
            promptPlaying = promptSprite.advance(frameTime);
            promptSprite.paint(g);
            if(!promptPlaying)
            {
                if(promptSprite.getFrameId() != 1)
                {
                    promptSprite.setX(-42);
                    promptSprite.setY(0);
                    promptSprite.setFrame(1);
                }
                
                promptSheet.drawFrame(g, 1, 125, 100, 0);
            }
            if(promptSprite.getFrameId() == 2)
            {
            	playerSprites[playerFrame].setFrame(1);
                phase = 1;
            }
        
            g.setColor(0);
            // The box is skipped on every tenth frame, giving a brief flicker, and the counter
            // wraps after 100.
            frameCounter += 1;
            if( frameCounter%10 != 0)
            	g.drawRect(20, ((getHeight() >> 1) - 25), 200, 30);
            if(frameCounter > 100)
            	frameCounter = 0;
            g.setColor(0xffffff);
            setStyle(null);
            drawString(g, getString(16), (getWidth()>>1), ((getHeight() >> 1) - 20),17);
            break;

        case 1:
            if(playerSprites[playerFrame].getSegmentIndex() == 2)
            {
                leftSoftMode = -1;
                rightSoftMode = 1;
                phase = 2;
                playerSprites[playerFrame].setFrame(2);
            }
            break;

        
        case 2:
            stageSheet.drawFrame(g, 11, 0, 0, 0);
            setStyle(headerStyle);
            drawString(g, " "+score, 45, 15, 17);
            
            // The banner frame stays up for every paint while the score sits on a multiple of 25.
            if(score%25==0 && score!=0)
            promptSheet.drawFrame(g, 2, 120, 150, 0);
            boolean play = false;
            // score != lastScore makes each milestone count once, since this runs every frame:
            // reaching 100 adds 1 to speedBonus and plays sound 1 on that frame, and later frames
            // at 100 match lastScore and do nothing.
            if(score%100==0 && score!=0 && score!=lastScore)
            {
            	speedBonus += 1;
            }
            if(score%5==0 && score!=0 && score!=lastScore)
            {
            	play = true;
            }
            if(play)
            {
            	System.out.println("sound");
            	sound.stop();
            	sound.play(1);
            }
            lastScore = score;
            ballSprite.paint(g);
            break;

        case 3:
    	  // Post-increment: counts 0 to 15 fail the test and draw the miss banner; at 16 it
    	  // schedules NameEntryTask, resets the counter and shows the result screen.
    	  if(tickCounter++>maxTicks)
          {
        	  try
              {
                  new Timer().schedule(new NameEntryTask(this), 500L);
              }
              catch(Exception _ex) { }
              tickCounter=0;
              screenState = 15;
              break;
          }
    	  promptSheet.drawFrame(g, 0, 120, 150, 0);
            break;
        }
    }

    /**
     * Back during play schedules RepaintTask, stops sound and opens the pause menu; phase 0 only
     * takes the start confirm; other phases read keys to animate or nudge the player.
     */
    public void updatePlayer()
    {
        // Exiting mid-game schedules a RepaintTask and goes to the in-game menu; the phase is kept
        // so play can resume there.
        if(isKeyDown(29) || lastKeyCode == 112)
            if(phase != 0)
            {
            	try
                {
                    new Timer().schedule(new RepaintTask(this), 500L);
                }
                catch(Exception _ex) { }
                screenState = 6;
                sound.stop();
            }
        if(phase == 0)
        {
        	if(promptSprite.getFrameId()==1)
            	if(isKeyDown(FIRE) || isKeyDown(34) || isKeyDown(27) || lastKeyCode == 113)
            	{
                    promptSprite.setFrame(2);
                    promptSprite.setX(-42);
                    promptSprite.setY(0);
            	}
            return;
        }
        // Position is read fresh from the sprite so the edge checks use where it is now.
        playerX = playerSprites[playerFrame].getX();
        playerY = playerSprites[playerFrame].getY();
         // Right when the right edge is within 240 starts animation frame 6 once; if only the
         // centre is within 240 the sprite shifts 5 pixels right instead.
         if((isKeyPressed(RIGHT)) || isKeyDown(33) || lastKeyCode == 104 || isKeyDown(22))
         {
        	 if(playerX+playerSprites[playerFrame].getWidth(0)<=240)
        	 {
        		if(playerSprites[playerFrame].getFrameId() != 6)
        		{
        			playerSprites[playerFrame].setFrame(6);
        			phase  = 2;
        		}
        	 }
        	 else if(playerX+playerSprites[playerFrame].getWidth(0)/2<=240)
        	 {
        		phase = 2;
        		playerX+=5;
        		playerSprites[playerFrame].setX(playerX);
        	 }

         }

         if((isKeyPressed(LEFT)) || isKeyDown(32) || lastKeyCode == 102 || isKeyDown(20))
        {
        	 // Left mirrors right: frame 5 when the left side clears 0 by a full width, a 5-pixel
        	 // shift when it clears by half a width.
        	 if(playerX-playerSprites[playerFrame].getWidth(0)>=0)
        	 {
        		 if( playerSprites[playerFrame].getFrameId() != 5)
        		 {
        			 playerSprites[playerFrame].setFrame(5);
        			 phase  = 2;
        		 }
        	 }
        	 else if(playerX-playerSprites[playerFrame].getWidth(0)/2>=0)
        	 {
        		 phase = 2;
        		 playerX-=5;
        		 playerSprites[playerFrame].setX(playerX);
        	 }
        }
         // When a move animation (frames 5 or 6) reaches segment 4, or the catch frame 4 reaches
         // segment 2, the player returns to frame 2.
         if(((playerSprites[playerFrame].getFrameId()==5 || playerSprites[playerFrame].getFrameId() == 6) &&
        		 playerSprites[playerFrame].getSegmentIndex()==4 ) || (playerSprites[playerFrame].getFrameId() ==4 && playerSprites[playerFrame].getSegmentIndex()==2))
         {
        	 phase = 2;
        	 playerSprites[playerFrame].setFrame(2);
         }
    }

      /**
       * The argument selects which kind of box to ask the player's frame for and is then reused as
       * the number of boxes returned; the ball box is 24 by 24, centred on ballX with its bottom
       * at ballY; the first overlap returns true.
       */
      public boolean isBallHit(int collisionType)
      {
    	  boolean hit = false;
    	  
          // the player's current frame fills hitBoxes and returns how many apply
          collisionType = playerSprites[playerFrame].collideCurrent(hitBoxes, collisionType);
          ballHitBox = new Collider((ballX - ballSprite.getWidth(0)/2), ballY-ballSprite.getHeight(0),24,24, 4);
          for(int i = 0; i < collisionType; i++)
          	{
         	 Collider box = hitBoxes[i];
         	 // Boxes come relative to the sprite, so the sprite's x and y are added before
         	 // comparing with the ball's screen box.
         	 box.x +=  playerSprites[playerFrame].x;
              box.y +=  playerSprites[playerFrame].y;
              if( box.collide(this.ballHitBox) )
              {
             	 hit = true;
             	 break;
              }
          	}
          return hit;
            }

    /**
     * Does nothing until live play; otherwise moves the ball one step along its arc, tests for a
     * catch while falling, ends the game if the ball leaves the screen, and writes the new
     * position back to the sprite.
     */
    public void updateBall()
    {
    	if(phase == 0 || phase == 1)
        {
            return;
        }
    	ballX = ballSprite.getX();
    	ballY = ballSprite.getY();

        // Example: with height 7 and direction 0, jumpTimer counts 1 to 8 and the rise ends when 8
        // > 7; the boost is 1 from step 5 and 2 from step 7, so with ballSpeedY 6 the climb per
        // step is 6,6,6,6,5,5,4,4.
        if(direction == 0)
        {
        	switch(motionPhase)
        	{
        	case 0:
        		// rising to the left, slowing down over time
        		jumpTimer+=1;
        		if(jumpTimer==5)
        		{
        			jumpBoost = 1;
        		}
        		if(jumpTimer==7)
        		{
        			jumpBoost = 2;
        		}
        		if(jumpTimer==10)
        		{
        			jumpBoost=3;
        		}
        		if(jumpTimer==12)
        		{
        			jumpBoost=4;
        		}
        		if(jumpTimer==15)
        		{
        			jumpBoost=5;
        		}
        		ballX-=ballSpeedX;
        		// Subtraction moves the ball up; as jumpBoost rises to 5 the climb per step
        		// shrinks toward ballSpeedY - 5.
        		ballY-= (ballSpeedY-jumpBoost);
        		if((ballX+ballSprite.getWidth(0)/2)<0)

        			gameOver = true;
        		else
        			if (height<jumpTimer)
        			{
        				jumpTimer = 0;
        				jumpBoost=0;
        				motionPhase = 2;
        				direction = 1;
        			}
        		
        		break;
        	case 2:
        		// falling to the right
        		ballX+=ballSpeedX;
        		ballY+= ballSpeedY;
        		if( ( ballX - ballSprite.getWidth(0)/2 )>240)
        			gameOver = true;
        		// Catch tests only happen while falling; the second argument is the player frame
        		// used for zone 2.
        		landOnPlatform(7,9);
        		break;
        	}
        }
        else
        {
        	switch(motionPhase)
        	{
        	// In this direction the boost checks run before jumpTimer is incremented, so each
        	// boost level starts one step later than in direction 0.
        	case 0:
        		// rising to the right, slowing down over time
        		if(jumpTimer==5)
        		{
        			jumpBoost = 1;
        		}
        		if(jumpTimer==7)
        		{
        			jumpBoost = 2;
        		}
        		if(jumpTimer==10)
        		{
        			jumpBoost=3;
        		}
        		if(jumpTimer==12)
        		{
        			jumpBoost=4;
        		}
        		if(jumpTimer==15)
        		{
        			jumpBoost=5;
        		}
        		jumpTimer+=1;
        		ballX+=ballSpeedX;
        		ballY-=(ballSpeedY-jumpBoost);
        		if((ballX-ballSprite.getWidth(0)/2)>240)
        			gameOver = true;
        		else
        			if (height<jumpTimer)
        			{
        				jumpBoost = 0;
        				jumpTimer = 0;
        				motionPhase = 2;
        				direction = 0;
        			}
        		break;
        	case 2:
        		// falling to the left
                ballX-=ballSpeedX;
                ballY+=ballSpeedY;
                if((ballX+ballSprite.getWidth(0)/2)<0)
                	gameOver = true;
                // Falling left uses player frame 10 for zone 2, falling right uses 9.
                landOnPlatform(8,10);
                break; 
        	}
        			
        }
        // Leaving the screen sideways or dropping below y 340 ends the round: phase 3 starts the
        // miss countdown and the player shows frame 11.
        if(gameOver || ballY>340)
        	{
        	phase = 3;
        	playerSprites[playerFrame].setFrame(11);
        	}
        
        ballSprite.setX(ballX);
        ballSprite.setY(ballY);
    }

    /**
     * Puts every play value back to its start: score and speed bonus 0, ball speeds 2 and 6, rise
     * height 7, a random direction, phase 0 with the prompt rewound, and the player centred at y
     * 320 with the ball on top of it.
     */
    public void resetGame()
    {
    	gameOver = false;
        height = 7;
       	score = 0;
       	bounceCount = 0;
       	speedBonus = 0;
       	ballSpeedX = 2;
       	ballSpeedY = 6;
       	// nextInt(2) gives 0 or 1, so each direction is equally likely.
       	direction = (random.nextInt(2)==0 ? 0 : 1);
       	phase = 0;
       	jumpTimer = 0;
       	jumpBoost = 0;
        promptSprite.setFrame(0);
        promptSprite.setX(-42);
        promptSprite.setY(0);
        motionPhase = 0;
        playerX = 120;
        playerY = 320;
        playerSprites[playerFrame].setFrame(0);
        playerSprites[playerFrame].setX(playerX);
        playerSprites[playerFrame].setY(playerY);
        // For direction 0 the ball starts half its width left of centre, since it will travel
        // left.
        if(direction==0)
        ballX = (120 - ballSprite.getWidth(0)/2);
        else
        	ballX = 120;
        // The ball's bottom sits on the top of the player sprite.
        ballY = 320-playerSprites[playerFrame].getHeight(0);
        ballSprite.setX(ballX);
        ballSprite.setY(ballY);
    }

    /**
     * Tests the falling ball against four box kinds in turn; every test runs, so a later hit
     * overrides the height, speed, bonus and frame set by an earlier one. Any hit sends the ball
     * up again, adds one point and plays sound 2.
     */
    public void landOnPlatform(int ballFrame, int platformFrame)
    {
        boolean hit = false;
        // Kind 3 only switches the player to catch frame 4; the ball counts as caught only if it
        // also meets a kind-0 box.
        if(isBallHit(3))
        {
        	if( playerSprites[playerFrame].getFrameId() != 4)
        		playerSprites[playerFrame].setFrame(4);
        	if(isBallHit(0))
        	{
	            hit = true;
	            bonusPoints = 50;
	            height = 9;
	            // nextInt(2)+1 is 1 or 2, times 3 minus 1 gives 2 or 5, plus speedBonus; on the
	            // first catch (score 0) the sideways speed is set to 1.
	            ballSpeedX = ((random.nextInt(2)+1)*3-1)+ speedBonus;
	            if(score==0)
	            	ballSpeedX = 1;
        	}
        }
        // Kinds 4 and 1 give the tallest rise (15) and a sideways speed from 0 to 2 plus any
        // bonus.
        if(isBallHit(4))
        {
        	if( playerSprites[playerFrame].getFrameId() != 8)
            playerSprites[playerFrame].setFrame(8);
            hit = true;
            height = 15;
            ballSpeedX=random.nextInt(3)+speedBonus;
            bonusPoints = 100;
        }
        if(isBallHit(1))
        {
        	if( playerSprites[playerFrame].getFrameId() != 7)
           	 playerSprites[playerFrame].setFrame(7);
            hit = true;
            height = 15;
            ballSpeedX = random.nextInt(3)+speedBonus;
            bonusPoints = 100;
           	ballSpeedX=random.nextInt(3);
        }
        // Kind 2 uses the frame for the current fall direction and a rise of 12.
        if(isBallHit(2))
        {
        	if( playerSprites[playerFrame].getFrameId() != platformFrame )
        		playerSprites[playerFrame].setFrame(platformFrame);
            hit = true;
            bonusPoints = 200;
            height = 12;
            ballSpeedX=random.nextInt(3)+speedBonus;
        }
        // The ball is sent toward the far side: a player whose centre is left of 120 sends it
        // right (direction 1), otherwise left; it rises at speed 10.
        if(hit)
        {
        	// Compares the player's centre, using half the frame width, with the screen centre.
        	if(playerX+playerSprites[playerFrame].getWidth(0)/2<120)
            	direction = 1;
            else
            	direction = 0;
            motionPhase = 0;
            ballSpeedY = 10;
            score= score+1;
            // Every tenth point schedules a RepaintTask 500 ms later.
            if(score%10==0)
            	try
                {
                    new Timer().schedule(new RepaintTask(this), 500L);
                }
                catch(Exception _ex) { }
            sound.stop();
            sound.play(2);
        }
    }

    /**
     * Each paint adds 5 and the switch matches exact values, so each load step runs once, in
     * order: player sheets, prompt, list layout, stage, sound, logo, hit boxes, ui sheet.
     */
    void paintIntro(Graphics g)
    {
        introProgress += 5;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(screenImage, 120, 40, Graphics.TOP | Graphics.HCENTER);
        
        // loading bar
        g.setColor(0xffffff);
        g.drawRect(getWidth()>>2, getHeight()-30, getWidth()-(getWidth()>>1)+4, 10);
        g.setColor(0xff0000);
        g.fillRect((getWidth()>>2)+1, (getHeight()-30)+1, introProgress, 9);
        // Steps 10 and 20 must precede step 30 and later, since the stage and ui painters depend
        // on what loadResources and the prompt step create.
        switch(introProgress)
        {          
        case 10:
        	loadResources();
        	break;
        case 20:
            promptRects = ResourceLoader.loadStyles(6145);
            promptSheet = ResourceLoader.loadSheet(6144);
            promptSheet.setRects(promptRects);
            promptSprite = new AnimatedPart();
            promptSprite.setFrameSet(promptSheet);
            break;
            
        case 25:
        	layoutList(getWidth(), getHeight());
        	break;
        case 30:
        	stageData = ResourceLoader.loadStyles(5121);
            stageSheet = ResourceLoader.loadSheet(5120);
            stageSheet.setRects(stageData);
            stageSprites = new AnimatedPart[stageSheet.rowCount()];
            for(int index = 0; index < stageSheet.rowCount(); index++)
            {
            	stageSprites[index] = new AnimatedPart();
            	stageSprites[index].setFrameSet(stageSheet);
            	stageSprites[index].setFrame(0 + index);
            }
            break;

        case 35:
            sound.init();
            break;

        case 40:

           logoImage = ResourceLoader.getImage(3074);

            break;

        case 50:
           // Hit boxes are loaded late; they are needed only once play starts.
           hitBoxes = Collider.loadAll(null,5);
            break;

        case 60:
        	 uiData = ResourceLoader.loadStyles(3073);
             uiSheet = ResourceLoader.loadSheet(3072);
             uiSheet.setRects(uiData);
             uiSprite = new AnimatedPart();
             uiSprite.setFrameSet(uiSheet);
            break;
        }

        // On a 240-wide screen the threshold is 116, reached on the 24th paint, after the last
        // load step at 60; the sound question follows.
        if(introProgress >= (getWidth() >> 1) - 4)
        	screenState = 14;

    }
  
    /**
     * Main menu rows are strings 0 to 3.
     */
    void paintMenu(Graphics g)
    {
        paintScene(g);
        paintMenuItems(g, 0, 3, 17, menuIndex);  
       
    }
    
    /**
     * Shows the exit question in a ui panel; handleInput case 5 takes the answer.
     */
    void paintExitQuestion(Graphics g)
    {
        paintScene(g);
        uiSheet.drawFrame(g, 7, (getWidth() >> 1) - 135, 55, 0);
        g.setColor(0xffffff);
        setStyle(null);
        drawText(g, getString(7), getWidth() >> 1, (getHeight() >> 2) + 50, 17, 1);
    }

    /**
     * Draws strings startIndex to endIndex inclusive, 25 pixels apart from menuTop; selectedIndex
     * counts from startIndex, so in the pause menu (8 to 10) a menuIndex of 1 highlights string 9.
     */
    void paintMenuItems(Graphics g, int startIndex, int endIndex, int anchor, int selectedIndex)
    {
    	uiSheet.drawFrame(g, 7, (getWidth() >> 1) - 135, 30, 0);
        // the selection marker bobs between 0 and 9 pixels
        if(blinkPhase == 0)
            blinkDir = 0;
        else
        if(blinkPhase == 9)
            blinkDir = 1;
        if(blinkDir == 0)
            blinkPhase++;
        else
            blinkPhase--;
            // Row backgrounds are drawn first, so no text is covered by a later panel.
            for(int index = startIndex; index <= endIndex; index++)
            {
            	uiSheet.drawFrame(g, 4, (getWidth() >> 1) - 90, menuTop+0 + (index - startIndex) * 25, 0);
            }
            for(int index = startIndex; index <= endIndex; index++)
            {
               String s;
            	 s = getString(index);
                // On the main and pause menus the row whose text is "SOUND" gets the on or off
                // string appended from soundOn.
                if((screenState == 1 || screenState == 6) && s.equals("SOUND"))
                    s += (soundOn ? " "+getString(4) : " "+getString(5));
                // The selected row gets the bobbing marker, offset by blinkPhase, and the
                // highlight style.
                if(selectedIndex == index - startIndex)
                {
                	uiSheet.drawFrame(g, 5, (getWidth() >> 1) - 100+30, menuTop+0 + (index - startIndex) * 25+blinkPhase, 0);
                    setStyle(highlightStyle);
                } else
                	setStyle(normalStyle);
                drawString(g, s, getWidth() >> 1, menuTop-8+10 + (index - startIndex) * 25, 17);
            }
    }

    void paintPauseMenu(Graphics g)
    {
        paintScene(g);
        paintMenuItems(g, 8, 10, 17, menuIndex);
    }

    void paintHelpMenu(Graphics g)
    {
        paintScene(g);
        paintMenuItems(g, 11, 13, 17, menuIndex);
    }

    
    void paintHelpText(Graphics g)
    {
        paintScene(g);
        uiSheet.drawFrame(g, 7, (getWidth() >> 1) - 135, 20, 0);
        uiSheet.drawFrame(g, 4, (getWidth() >> 2)-15, 0, 0);
        int bodyId = screenState == 3 ? 14 : screenState == 4 ? 15 : 6;
        int titleId = screenState == 3 ? 12 : screenState == 4 ? 13 : 11;
       
        setStyle(normalStyle);
        drawText(g, getString(titleId), getWidth() >> 1, 2, 17, 1);
        
        g.setColor(0xffffff);
        setFontSize(1);
        drawStringById(g, bodyId, getWidth() >> 1, 40, 200, 8, 17, 0);
    }

    /**
     * Wraps to last when the selection is already at the top.
     */
    public final int previousItem(int last)
    {
        if(menuIndex > 0)
            return menuIndex - 1;
        else
            return last;
    }

    /**
     * Wraps to 0 when the selection is at or past last.
     */
    public final int nextItem(int last)
    {
        if(menuIndex < last)
            return menuIndex + 1;
        else
            return 0;
    }

    /**
     * Stores the raw code for handlers that compare lastKeyCode directly.
     */
    protected void keyPressed(int key)
    {
        lastKeyCode = key;
        super.keyPressed(key);
    }

    /**
     * Any release clears the stored code, even if another key is still held.
     */
    protected void keyReleased(int key)
    {
        lastKeyCode = -100;
        super.keyReleased(key);
    }

    /**
     * The style argument is accepted but the text is drawn with whatever style is current.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor, int style)
    {
        drawString(g, text, x, y, anchor);
    }

    /**
     * Looks up string textId and wraps it like drawWrappedText.
     */
    public void drawStringById(Graphics g, int textId, int x, int y, int maxWidth, int maxLines, int anchor, int align)
    {
    	
        drawWrappedText(g, getString(textId), x, y, maxWidth, maxLines, anchor, align);
    }

    /**
     * Splits s into lines that fit maxWidth, breaking at spaces and forcing breaks at '^', then
     * draws maxLines of them from scrollOffset at a 16-pixel pitch, with small arrows when lines
     * lie above or below; it also stores the line count in wrappedLines for the scroll handlers.
     */
    public void drawWrappedText(Graphics g, String s, int x, int y, int maxWidth, int maxLines, int anchor, int align)
    {
        charWidth = 0;
        // charSpacing holds the font height; line spacing below is a fixed 16.
        charSpacing = (byte)getFontHeight();
        int textAlign = 17;
        int lineCount = -1;
        char chars[] = s.toCharArray();
        int length = s.length();
        // lineEnds[n + 1] is the index where line n ends
        int lineEnds[] = new int[((length * 7) / maxWidth + 50)];
        int segWidths[] = new int[lineEnds.length - 1];
        lineEnds[0] = -1;
        wrappedLines = 0;
        int textWidth = 0;
        // Each word's width builds in textWidth; at a space, '^' or the last character the word
        // joins the current line if it still fits with 8 pixels to spare, else it starts a new
        // line. Example: maxWidth 200, line at 150, word of 45: 150 + 45 + 8 = 203 > 200, so a new
        // line.
        for(int index = 0; index < length; index++)
        {
            charWidth = (byte)charWidth(chars[index]);
            if(chars[index] != ' ' && chars[index] != '^')
                textWidth += charWidth;

            if(index == length - 1 || chars[index] == ' ' || chars[index] == '^')
            {
                if(lineCount != -1 && segWidths[lineCount] + textWidth + 8 <= maxWidth)
                    segWidths[lineCount] += charWidth;
                else
                    lineCount++;
                segWidths[lineCount] += textWidth;
                // Line ends exclude the separator, and the next line's substring starts one past
                // it; at the last character the end moves one further so that character is kept.
                lineEnds[lineCount + 1] = index == length - 1 ? index + 1 : index;
                textWidth = 0;
                // '^' forces a line break
                if(chars[index] == '^') {
                	chars[index] = ' ';
                    lineCount++;
                }
            }
        }

        // The scroll handlers compare wrappedLines against scrollOffset.
        wrappedLines = lineCount + 1;
        StringBuffer stringbuffer = new StringBuffer(0);
        // Clamped here so handlers may step past the top without checking.
        if(scrollOffset < 0)
            scrollOffset = 0;
        // When the text fits, any leftover offset is dropped so all lines show from the top.
        if(lineCount < maxLines)
        {
            scrollOffset = 0;
            
        }
        textX = x;
        int maxOffset = scrollOffset + maxLines;
        // Lines outside 0 to lineCount inside the window are skipped, so scrolling past the end
        // leaves blank rows.
        for(int lineIdx = scrollOffset; lineIdx < maxOffset; lineIdx++)
        {
            if(lineIdx >= lineCount + 1 || lineIdx < 0)
                continue;
            stringbuffer.setLength(0);
            // Text is taken from the original string s, so the '^' blanking in chars affects only
            // measuring.
            stringbuffer.insert(0, s.substring(lineEnds[lineIdx] + 1, lineEnds[lineIdx + 1]));
           
            if(stringbuffer.length() > 0)
            {
                // on the about screen '#' is replaced by the version number
                if(screenState == 4)
                {
                    int hashPos = stringbuffer.toString().indexOf('#');
                    if(hashPos >= 0)
                    {
                        stringbuffer = stringbuffer.deleteCharAt(hashPos);
                        stringbuffer.insert(hashPos, super.midlet.getAppProperty("MIDlet-Version"));
                    }
                    
                }
            }
            // Rows are placed relative to the window, so the first visible line always sits at y.
            drawText(g, stringbuffer.toString(), textX, y + (lineIdx - scrollOffset) * 16, 17, align);
        }
        // Arrows appear only when the text is taller than the window: down while lines remain
        // below, up once scrolled.
        if(lineCount + 1 > maxLines)
        {
            if(scrollOffset < (lineCount + 1) - maxLines)
            {
            	 menuX = (getWidth() >> 1) - 13;
                 menuY = getHeight() - 20;
                 g.setColor(0xfff8dc);
                 g.fillTriangle(117, 172, 127, 172, 122, 177);
            }
            if(scrollOffset > 0)
            {
            	 menuX = (getWidth() >> 1);
                 menuY = getHeight() - 20;
                 g.setColor(0xfff8dc);
                 g.fillTriangle(127, 177, 137, 177, 132, 172);
            }
        }
    }

    /**
     * Draws the title, the page label with back and forward arrows, and one row per entry with
     * rank, up to six name characters and points; soft keys are forced each paint because loading
     * may run at any time.
     */
    void paintScoreboard(Graphics g)
    {
        paintScene(g);
        // Forced on every paint, overriding whatever resetScreenState set.
        leftSoftMode = -1;
        rightSoftMode = 0;
        uiSheet.drawFrame(g, 4, getWidth() >> 2, 1, 0);
        g.setColor(0);
        fillOverlay(g, 0, 0, getWidth(), getHeight(), 180);
        g.setColor(0xfff8dc);
        drawText(g, getString(32), getWidth() >> 1, 10, 17, 1);
        setStyle(null);
        g.setColor(0xfff8dc);
        // The rank line shows only when the board was reached from the submit or result screen;
        // selectedRank is zero-based, so it adds 1.
        if(previousScreen == 12 || previousScreen == 15)
        {
            drawWrappedText(g, getString(33) + " " + (selectedRank + 1), getWidth() >> 1, getHeight() - 50, getHeight() - 40, 4, 17, 1);
        }
        // Label and arrows sit just above the list; the arrow x positions are derived from the
        // label's width so they hug the text.
        int top = listTop - (rowHeight >> 1) - 20;
        g.setColor(255, 255, 255);
        g.drawString("Page " + (pageIndex + 1), getWidth() >> 1, top + rowHeight + 5, 17);
        int pageWidth = font.stringWidth("Page " + (pageIndex + 1));
        int arrowY = top + rowHeight + 3 + 5;
        int leftX = (getWidth() >> 1) - (pageWidth + 5);
        int rightX = (getWidth() >> 1) + pageWidth;
        // The back arrow points left and shows from the second page on; the forward arrow shows
        // until the last page.
        if(pageIndex > 0)
        {
            g.setColor(0xff3333);
            g.drawLine(leftX + 4, arrowY, leftX + 4, arrowY + 5);
            g.drawLine(leftX + 3, arrowY + 1, leftX + 3, arrowY + 4);
            g.drawLine(leftX + 2, arrowY + 2, leftX + 2, arrowY + 3);
        }
        if(!lastPage)
        {
            g.setColor(0xff3333);
            g.drawLine(rightX + 2, arrowY, rightX + 2, arrowY + 5);
            g.drawLine(rightX + 3, arrowY + 1, rightX + 3, arrowY + 4);
            g.drawLine(rightX + 4, arrowY + 2, rightX + 4, arrowY + 3);
        }
        g.setColor(0xffffff);
        try
        {
            int rowY = listTop + (rowHeight << 1) - 25;
            if(scores != null)
            {
                // Rank is row + page × 5 + 1, so row 0 of pageIndex 1 shows 6. For "player1:120"
                // the colon is at 7, so the name shows as "player" and the points as 120.
                for(int index = 0; index < scores.length; index++)
                {
                    g.drawString("" + (index + pageIndex * 5 + 1), 50, rowY + index * rowHeight, 20);
                    // each entry is "name:points"
                    int colon = scores[index].indexOf(':', 0);
                    g.drawString(scores[index].substring(0, colon <= 6 ? colon : 6), 100, rowY + index * rowHeight, 20);
                    // A malformed entry throws, and the catch below stops drawing the remaining
                    // rows without a message.
                    long points = Long.parseLong(scores[index].substring(colon + 1, scores[index].length()).trim());
                    g.drawString("" + points, 170, rowY + index * rowHeight, 20);
                }
            }
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Requests one page from the GET_SCORE application property with the page number and an
     * ";interface=wifi" suffix, reading the whole body into scoreData; a non-OK reply or exception
     * sets loadFailed and loaded, while success leaves loaded for parseScores. It blocks, and runs
     * on a background thread when the board opens or on the calling thread from setMode.
     */
    private void fetchScores()
    {
        DataInputStream in = null;
        ByteArrayOutputStream bstream = null;
        HttpConnection conn = null;

        try
        {
        	// The page is appended as "?page=N", so N = 0 asks for ranks 1 to 5.
        	String url = super.midlet.getAppProperty("GET_SCORE");
            String appending = "?page=" + pageIndex + ";interface=wifi";
           
            url = url + appending;
            if(url == null)
                return;

            conn = (HttpConnection)Connector.open(url);
            // Only HTTP 200 is read; any other status counts as a failed load.
            if(conn.getResponseCode() == HttpConnection.HTTP_OK)
            {
                in = conn.openDataInputStream();
                bstream = new ByteArrayOutputStream();
                int i;
                while ((i = in.read()) != -1) {

                    bstream.write(i);
                }
                // Bytes become text through the platform's default encoding.
                scoreData = bstream.toString();
                System.out.println("scoreString  " + scoreData);
                bstream.close();
                conn.close();
                in.close();
                bstream = null;
                in = null;
                conn = null;
                
            }
            else 
            {
            	// loaded is set with loadFailed so the board stops waiting.
            	loadFailed = true;
            	loaded = true;
            }
            
        }
        catch (Exception e)
        {
        	errorText = ""+e;
            loadFailed = true;
            loaded = true;
        }
        finally
        {
            closeRequest(in, conn);
        }
    }

    // A failed request closes its stream and connection too; a finished one has already closed
    // them and passes nulls.
    private static void closeRequest(DataInputStream in, HttpConnection conn)
    {
        try
        {
            if(in != null)
                in.close();
            if(conn != null)
                conn.close();
        }
        catch(Exception e) { }
    }
    
    /**
     * Sends name, email, phone, score and the opt-in flag as URL-encoded query parameters to
     * UPDATE_SCORE; an OK reply is read as the player's rank and passed to setSelectedRank, which
     * loads that page.
     */
    private void submitScore(String name, String email, String phone, String score)
    {
    	  DataInputStream in = null;
    	  ByteArrayOutputStream bstream = null;
    	  HttpConnection conn = null;
          try {
         	 // The opt-in is sent as one character whose value depends on newsOptIn.
         	 int optin;
              if(newsOptIn)
              optin = 89;
              else 
              optin = 78;
              
              // The application property supplies the base address; the query and connection
              // suffix are appended to it.
              String url = super.midlet.getAppProperty("UPDATE_SCORE");
             String appending = "?name=" + urlEncode(name)
            		+ "&email="+urlEncode(email)
            		+ "&phoneno="+urlEncode(phone)
            		+ "&score=" + score + "&optin="+(char)optin +";interface=wifi";
              url = url+appending;
              if (url != null)
              {

                  conn = (HttpConnection) Connector.open(url);
                 if (conn.getResponseCode() == HttpConnection.HTTP_OK)
                 { 
                	 in = conn.openDataInputStream();                
                     bstream = new ByteArrayOutputStream();
                     int ch;
                     while ((ch = in.read()) != -1) 
                     {
                         bstream.write(ch);
                     }
                     String rankString = bstream.toString();
                     bstream.close();
                     conn.close();
                     in.close();
                     bstream = null;
                     in = null;
                     conn = null;
                     // This triggers a board fetch, still on this thread, before submitScore
                     // returns.
                     setSelectedRank(rankString);
                 }
                 else 
                 {
                 	loadFailed = true;
                 	loaded = true;
                 }

              }
          } catch (Exception e) {

              errorText = ""+e;
              loadFailed = true;
              loaded = true;
          }
          finally
          {
        	  // loaded ends true on every path, success or failure.
        	  loaded = true;
        	  closeRequest(in, conn);
          }
          
    }

    /**
     * Converts text to UTF-8 bytes (platform default if that fails) and keeps letters, digits,
     * '-', '_' and '.'; every other byte becomes '%' plus two upper-case hex digits, so a space
     * becomes "%20".
     */
    private static String urlEncode(String text)
    {
        String value = String.valueOf(text);
        byte[] bytes;
        try
        {
            bytes = value.getBytes("UTF-8");
        }
        catch(Exception e)
        {
            bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        for(int index = 0; index < bytes.length; index++)
        {
            // Masking with 0xff turns Java's signed bytes into 0–255 before the range tests and
            // hex lookup.
            int ch = bytes[index] & 0xff;
            if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.')
            {
                out.append((char)ch);
            }
            else
            {
                out.append('%');
                // The high nibble gives the first hex digit and the low nibble the second; byte
                // 0xC3 gives "C3".
                out.append(hex.charAt(ch >> 4));
                out.append(hex.charAt(ch & 15));
            }
        }
        return out.toString();
    }
   
    /**
     * The server's rank is 1-based; stored zero-based, it picks the page and refetches. A
     * non-numeric reply throws and leaves the rank and page unchanged.
     */
    public void setSelectedRank(String rankString)
    {
		try
		{
	        selectedRank = Integer.parseInt(rankString.trim()) - 1;
	        // Example: rank 12 gives selectedRank 11 and page 11 / 5 = 2, which holds ranks 11 to
	        // 15.
	        pageIndex = selectedRank / 5;
	        setMode(0);
		}
		 catch (Exception e)
        {
        }
        
    }

    /**
     * Cuts the leading "total~" field from scoreData and works out how many entries this page
     * holds and whether it is the last.
     */
    public int countScoresOnPage()
    {
    	int numberToDisplay = 0;
    	// A reply without '~' makes indexOf return -1 and substring throw, which parseScores
    	// catches as a failed load.
    	int i = scoreData.indexOf('~', 0);
        String totalString = scoreData.substring(0, i);
        scoreData = scoreData.substring(i + 1, scoreData.length());
        // the reply starts with the total number of scores
        int total = Integer.parseInt(totalString);
        // currentRange is one past the page's last zero-based rank, so page 1 covers up to 10.
        int currentRange = pageIndex * 5 + 5;
        
        // Example: a total of 10 on page 1 equals the range, so five rows and lastPage; a total of
        // 11 would allow another page.
        if(total >= currentRange)
        {
        	if(total == currentRange)
        		lastPage = true;
        	else
        		lastPage = false;
        	numberToDisplay = 5;
        }
        else
        {
        	// Example: a total of 12 on page 2 (range 15) gives 12 - 10 = 2 rows.
        	numberToDisplay = total-(currentRange-5);
        	lastPage = true;
        }
        return numberToDisplay;
    }
    
    /**
     * After the total is removed, reads one '~'-terminated entry per row into scores; an empty
     * reply leaves scores as they were, and any parsing error marks the load failed.
     */
    public void parseScores()
    {
    	 try {
    	 if(scoreData.length()!=0)
    	 {
    	// Must run first: it removes the total and fixes the array size.
    	int scoresOnPage = countScoresOnPage();
        scores = new String[scoresOnPage];
        int fromIndex = 0;
        int start = 0;
        for(int i = 0; i < scores.length; i++)
         {
            // Each entry must end with '~'; a missing one gives -1 and the substring throws into
            // the catch.
            fromIndex = scoreData.indexOf('~', start);
            String scoresString = scoreData.substring(start, fromIndex);
            scores[i] = scoresString;
            start = fromIndex+1;
        }
    	 }
        
        // Set only after every entry has been read, so the board never sees a half-filled page as
        // loaded.
        loaded = true;
    	 } catch (Exception e)
         {
        	 errorText = ""+e;
        	 loadFailed = true;
         	 loaded = true;
     }
    }
    
    /**
     * Clears the load flags, then mode 0 fetches and parses the current page and mode 1 sends the
     * score; both block the calling thread.
     */
    public void setMode(int mode)
    {
    	loadFailed = false;
    	this.mode = mode;
        loaded = false;
        // Parsing is skipped when the fetch failed, so old scores stay in place.
        if(this.mode == 0)
        {
        	fetchScores();
        	if(!loadFailed)
        		parseScores();
        }
        else
        if(this.mode == 1)
        {
        	// The name is trimmed before sending; the score goes as its decimal text.
        	submitScore(TextEntryScreen.inputText.trim(), email, phoneNumber+"", score+"");
        }
    }
    
    /**
     * Sizes a four-row list from the font height plus 3 pixels and centres it vertically, then
     * raises it 30 pixels.
     */
    public void layoutList(int windowWidth, int windowHeight)
    {
        rowCount = 4;
        rowHeight = font.getHeight()+3;
        listHeight = rowCount * rowHeight;
        marginX = 10;
        listX = windowWidth - (marginX << 1);
        // Example: a 300-high screen with rowHeight 18 gives listHeight 72 and listTop 150 - 36 -
        // 30 = 84.
        listTop = (windowHeight >> 1) - (listHeight >> 1) - 30;
    }
    
    /**
     * Argument 1 loads record 8 into the opt-in flag and name, falling back to empty name and
     * opt-in on; 0 writes them back in the same order, so reads and writes must keep that order.
     */
    public void persistName(byte direction)
    {
      	
        if(direction == 1)
        {
	        // The read helpers walk recordBytes from recordPos, so both are set before reading.
	        recordBytes = readRecord(8);
	        recordPos = 0;
	        if(recordBytes != null)
	        {
	        	
	            newsOptIn = readBool();
	            TextEntryScreen.inputText = readString();
	            hasName = true;
	            saveBuffer = null;
	            
	        }
	        else
	        {
	            TextEntryScreen.inputText = "";
	            newsOptIn = true;
	            hasName = false;
	        }
        }
        else 
        if(direction == 0)
        {
        	// Both fields are written into a fresh 256-byte buffer that is then stored as record
        	// 8.
        	saveBuffer = new byte[256];
	        saveLen = 0;
	        
	        writeBool(newsOptIn);
	        writeString(TextEntryScreen.inputText);
	        writeRecord(8, saveBuffer);
	        saveBuffer = null; 
        }
    }

    /**
     * Draws the terms text with its scroll, the terms and opt-in checkboxes, and a focus box
     * around whichever checkbox menuIndex names, blinking on alternate paints.
     */
    void paintSubmitScreen(Graphics g)
    {
        g.setColor(0x808080);
        g.fillRect(0, 0, getWidth(), getHeight());
        int space = 86;
        g.setColor(0);
        setStyle(null);
        drawText(g, getString(24), (getWidth() >> 1), (10), 17, 1);

        drawStringById(g, 23, (getWidth() >> 1), (30), getWidth() - 25, 6, 17, 0);
        // The terms box uses frame 2 when checked and frame 8 when not, while the opt-in box uses
        // them the other way round.
        if(termsAccepted)
            uiSheet.drawFrame(g, 2, 15, getHeight() - space - 10, 0);
        else
            uiSheet.drawFrame(g, 8, 15, getHeight() - space - 10, 0);
        
        g.setColor(0);
        drawText(g, getString(31), 50 + 20, getHeight() - space - 10, 20, 1);
        if(newsOptIn)
            uiSheet.drawFrame(g, 8, 15, getHeight() - 60 - 10, 0);
        else
            uiSheet.drawFrame(g, 2, 15, getHeight() - 60 - 10, 0);
        g.setColor(0);
        // String 30 is split at fixed character positions 29 and 59 into three lines, so it must
        // be at least 59 characters long.
        drawText(g, getString(30).substring(0,29), 50+5, getHeight() - 80, 20, 1);
        drawText(g, getString(30).substring(29, 59), 50+5, getHeight() - 60, 20, 1);
        drawText(g, getString(30).substring(59, getString(30).length()), 50+5, getHeight() - 40, 20, 1);
        frameCounter++;
        // The focus box is drawn on even counts only, so it blinks; with menuIndex -1 no box is
        // drawn.
        if(frameCounter%2==0)
        {
        	if(menuIndex == 0)
        		g.drawRect(14,getHeight() - space - 10, 23, 23);
        	else if(menuIndex == 1)
        		g.drawRect(14,getHeight() - 60 - 10, 23, 23);
	        }
    }
}

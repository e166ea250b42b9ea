import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the program. run() first drives the intro screens, and after that the same thread
 * runs the whole game through initGame().
 */
public class MainPRG extends MIDlet implements Runnable {
    public static MainPRG instance;
    public int[][] substitutionPicks = new int[2][3];
    public int homeScore = 0;
    public int awayScore = 0;
    public int ballX;
    public int ballY;
    public int matchMinutes = 10;
    public int halfIndex = 0;
    public int halvesPerMatch = 2;
    public int difficulty = 0;
    public int gameMode = 0;
    public int kickoffSide = 0;
    public int possessionTeam = 0;
    public int passTarget = 0;
    public int shotPower = 0;
    public boolean paused = false;
    public int transitionType = 0;
    public int transitionStep = 0;
    public String messageText = "";
    public int messageTimer = 0;
    public int speedLevel = 1;
    public int activePlayer = 0;
    public int controlledPlayer = 0;
    public int nearestPlayer = 0;
    public int ballOwner;
    public int ballHeight = 0;
    public int ballSpeed = 0;
    public int ballDirection = 0;
    public int ballSpin = 0;
    public int bounceCount = 0;
    public int foulCount = 0;
    public int cornerCount = 0;
    public boolean ballInPlay;
    public boolean ballOut;
    public boolean goalScored;
    public boolean halfTime;
    public boolean fullTime;
    public boolean replayActive;
    public boolean kickoffPending;
    public boolean showLoading = false;
    public boolean vibrationEnabled = true;
    public int cameraX;
    public int cameraY;
    public int cameraZ;
    public int cameraTargetX;
    public int cameraTargetY;
    public int cameraTargetZ;
    public int zoomLevel;
    public int viewAngle;
    public String midiType = "";
    public Thread gameThread = new Thread(this);
    public int keyState = 0;
    public int keyPressed = 0;
    public int keyReleased = 0;
    public int keyRepeat = 0;
    public int matchClock = 60;
    public boolean clockRunning = false;
    public boolean showRadar = true;
    public boolean showScore = false;
    public boolean showReplay = false;
    public boolean showFoul = false;
    public boolean showNames = true;
    public int radarX = 0;
    public int radarY = 0;
    public int radarScale = 0;
    public int goalkeeperX;
    public int goalkeeperY;
    public int goalkeeperTarget;
    public int shooterX;
    public int shooterY;
    public int shotAngle;
    public int passPower = 0;
    public int passAngle = 0;
    public int tackleTimer = 0;
    public int stunTimer = 0;
    public int injuryTimer = 0;
    public int injuredPlayer = 0;
    public int substitutions = 0;
    public int yellowCards = 0;
    public int redCards = 0;
    public int offsideCount = 0;
    public boolean offsideFlag = false;
    public boolean penaltyMode = false;
    public int penaltyShots = 0;
    public int penaltyHomeGoals = 0;
    public int penaltyAwayGoals = 0;
    public int stateKickoff = 1;
    public int stateThrowIn = 2;
    public int stateCorner = 3;
    public int stateGoalKick = 4;
    public int stateFreeKick = 5;
    public int statePenalty = 6;
    public int stateGoal = 7;
    public int stateHalfTime = 8;
    public int stateFullTime = 9;
    public int stateFoul = 10;
    public int stateOffside = 11;
    public int stateReplay = 20;
    public int matchState = 0;
    public boolean firstHalf = true;
    public int stateTimer = 0;
    public int restartX = 0;
    public int restartY = 0;
    public int restartTeam = 0;
    public int wallCount = 0;
    public int aimX = 0;
    public int aimY = 0;
    public boolean aiming = false;
    public boolean charging = false;
    public boolean sliding = false;
    public int chargeLevel = 0;
    public int slideTimer = 0;
    public boolean lobShot = false;
    public Animation ballModel;
    public Animation ballShadowModel;
    public Animation homeGoalModel;
    public Animation awayGoalModel;
    public Animation homeNetModel;
    public Animation awayNetModel;
    public Animation nwFlagModel;
    public Animation neFlagModel;
    public Animation swFlagModel;
    public Animation seFlagModel;
    public Animation refereeModel;
    public Animation linesmanModel;
    public Animation standModel;
    public Animation crowdModel;
    public Animation benchModel;
    public Animation scoreboardModel;
    public Animation cameraModel;
    public Animation arrowModel;
    public Animation cursorModel;
    public Animation markerModel;
    public Animation highlightModel;
    public Animation wallModel;
    public Animation keeperModel;
    public Animation keeperGloveModel;
    public Animation playerBodyModel;
    public Animation playerHeadModel;
    public Animation playerLegModel;
    public Animation playerArmModel;
    public Animation shirtModel;
    public Animation shortsModel;
    public Animation sockModel;
    public Animation bootModel;
    public Animation hairModel;
    public Animation numberModel;
    public Animation starModel;
    public Animation trophyModel;
    public Animation podiumModel;
    public Animation bannerModel;
    public Animation fireworkModel;
    public int replayFrame = 0;
    public int replayLength = 0;
    public int replayStart = 0;
    public int replayCursor = 0;
    public int screenLeft;
    public int screenTop;
    public int screenRight;
    public int screenBottom;
    public int projScaleX;
    public int projScaleY;
    public int projCenterX;
    public int projCenterY;
    public int viewSin;
    public int viewCos;
    public int pitchSin;
    public int pitchCos;
    public int eyeX;
    public int eyeY;
    public int eyeZ;
    public int lookX;
    public int lookY;
    public int lookZ;
    public int nearClip;
    public int farClip;
    public int fieldOfView;
    public int horizonY;
    public int goalWidthPx;
    public int goalHeightPx;
    public int ballRadiusPx;
    public int shadowOffset;
    public int playerHeightPx;
    public int playerWidthPx;
    public int markerSize;
    public int flagHeight;
    public int lineWidth;
    public int circleRadius;
    public int boxWidth;
    public int boxDepth;
    public int spotDistance;
    public int arcRadius;
    public int cornerRadius;
    public int netDepth;
    public int windX = 0;
    public int windZ = 0;
    public int windStrength = 0;
    public int weatherType = 0;
    public int rainDrops = 0;
    public int lightLevel = 0;
    public int cameraDistance = -35000;
    /**
    * Every court size below is derived from this value and horizonDistance. Java runs field
    * initializers in order, so these declarations must stay in this order. With 3000:
    * courtHalfWidth 1500, quarterWidth 750, eighthCourt 375, sixteenthWidth 187 (the shift rounds
    * down), threeQuarterWidth 2250, horizonEdge 11500.
    */
    public int courtHalfLength = 3000;
    public int horizonDistance = 10000;
    public int courtHalfWidth = courtHalfLength >> 1;
    public int quarterWidth = courtHalfWidth >> 1;
    public int eighthCourt = quarterWidth >> 1;
    public int sixteenthWidth = eighthCourt >> 1;
    public int threeQuarterWidth = courtHalfWidth + quarterWidth;
    public int horizonEdge = horizonDistance + courtHalfWidth;
    public int kickX = 0;
    public int kickY = 0;
    public int kickZ = 0;
    public int followedUnit = 0;
    public int throwTimer = 0;
    public int goalTimer = 0;
    public Unit[] units = new Unit[26];
    public Team[] matchTeams = new Team[2];
    public int controlledSide = 0;
    public int[] drawOrder = new int[26];
    public int particleCount = 5;
    /**
    * The array is sized from particleCount once, when the object is built. Changing particleCount
    * later does not resize it.
    */
    public Particle[] particles = new Particle[particleCount];
    public int markerIndex = 0;
    public String inputText = "";
    public int inputCursor = 0;
    public Display display;
    public BasketballCanvas renderer;
    public boolean appPaused = false;
    public boolean soundInterrupted = false;
    public int pauseTimer = 0;
    public boolean exitConfirm = false;
    public boolean exitRequested = false;
    private int maxNameLength = 12;
    private int listLength = 12;
    private int listOffset;
    /**
    * updateScreen compares this with == against string literals, which tests identity, not
    * content. Only assign it from string literals. A name built at run time with the same text
    * will not match, so no screen will be drawn.
    */
    public String currentScreen = "mainmenu";
    public int scrollPage = 1;
    public int menuColumns = 3;
    public int menuRows = 1;
    public boolean saving = false;
    public boolean editingPlayer = false;
    public int[] formationCursor = new int[2];
    public int saveSlot = 0;
    public int visibleRows = 0;
    public int rowOffset = 0;
    public int mainMenuItems = 7;
    public int lineSpacing = 16;
    public int cupSelection = 1;
    public boolean cupPlacingTeams = false;
    public boolean cupSaved = false;
    public boolean cupAtStart = true;
    public boolean cupPickingTeam = false;
    public boolean confirming = false;
    public boolean cupFinished = false;
    public boolean cupPlaying = false;
    public boolean cupQualified = false;
    public boolean[] cupRoundsWon = new boolean[3];
    public boolean trophyShown = false;
    public boolean newCupSelected = true;
    public int[] cupOpponents = new int[3];
    public int cupRound = 0;
    public int cupMatch = 0;
    public int cupStage = 1;
    public int editedTeam = 0;
    public int editCol = 0;
    public int editRow = 0;
    public int scrollOffset = 0;
    public int heightStepCount = 4;
    /**
    * The length of this array and heightStepCount are separate literals. initField fills indices
    * 0 to 3, so keep both at 4.
    */
    public int[] rowSpacing = new int[4];
    public SeasonData seasonData;
    public CourtModel courtModel;
    public int[] slotX = new int[2];
    public int[] slotY = new int[2];
    public int slotCount = 0;
    public int slotCursor = 0;
    public int slotTimer = 0;
    public int tickInterval = 10;
    public int stage = 0;
    public int teamIndex = 0;
    public int frameCount = 0;
    public boolean seasonInProgress = false;
    public int upKeyCode;
    public int downKeyCode;
    public int leftKeyCode;
    public int rightKeyCode;
    public int actionKeyCode;
    public int option = 0;
    public int speed = 1;
    public int formation = 4;
    public int playerCount = 11;
    public int elapsed = 0;
    public Animation cameraF;
    public Animation cameraLook;
    public int scrollY;
    public int score = 0;
    private int indicatorX = 12;
    private int arrowOffset;
    public int mainMenuSelection = 1;
    public int matchOptionSelection = 3;
    public int focusRow = 1;
    public boolean editing = false;
    public int pickStep = 0;
    public int squadListTop = 0;
    public boolean vibration = false;
    public boolean capturingKey = false;
    /**
    * One entry per save slot, 0..2. A saveSlot of 3 is outside the slots.
    */
    public boolean[] slotEmpty = new boolean[3];
    public int[] slotTeams = new int[3];
    public int optionIndex = 0;
    public int gameState = 0;
    public int averageRating = 0;
    public int menuTimer = 0;
    public boolean matchUnderway = false;
    public boolean matchEnded = true;
    public boolean menuDone = false;
    public int lastKey;
    public int tick = 0;
    public int speedSetting = 11;
    public int viewX;
    public int viewY;
    public int courtWidth = 3000;
    public int courtHeight;
    public int courtLength = 3000;
    /**
    * Derived in declaration order: courtLength 3000 gives halfCourt 1500 and quarterCourt 750.
    */
    public int halfCourt = courtLength >> 1;
    public int quarterCourt = halfCourt >> 1;
    private int indicatorBounce = 12;
    public boolean cupChoosingCell = false;
    public boolean simulating = false;
    public int teamToPlace = 1;
    public int officialKind = 3;
    public int totalStamina = 0;
    public int totalPassing = 0;
    public int totalShooting = 0;
    public int subPlayer = 0;
    public int seconds;
    public int keySoftLeft;
    public int cursor = 0;
    public int restartCode = 0;
    public int teamFoulLimit = 0;
    public boolean firstRun = true;
    public Animation Cam;
    public Animation AnimAimRight;
    public Animation AnimAimLeft;
    public Animation CupScreen;
    public Animation AnimSwingIdle;
    public int farLaneBaselineY;
    public int nearInnerLaneFreeThrowX;
    public int arcY2;
    public boolean deleteMode = false;
    public int subInSlot = 0;
    public int subOutUnit = 0;
    public int refereeKind = 2;
    public int skillLevel = 3;
    public int tipOffWinner = 0;
    public int currentSide = 0;
    public int aiTick = 0;
    public int activeRestartKind;
    public int roundState = 0;
    public int flagA = 0;
    public int ballHolder = 0;
    public int waitTicks = 0;
    public boolean matchMenuAllowed;
    public boolean isSidelineInbound;    // restart kind 1 this frame
    public boolean isBaselineInbound;    // restart kind 2 this frame
    public boolean isFoulRestart;
    public boolean isFreeThrow;
    public boolean isJumpBall;
    public boolean aiEnabled = true;
    public int turnIndex;
    public int scoreFlash = 0;
    public int animTick = 0;
    public boolean ballTouchedThisTick = false;
    public boolean gameOver = false;
    public int gameOverTicks = 0;
    public int period = 0;
    public int periodLengthMs = 0;
    public int closestUnit = 0;
    public int closestDistance = 0;
    public int idleTickCount = 0;
    public int clockTicks = 0;
    public int activeRestartCode = 0;
    public int freezeTimer = 0;
    public boolean ballLive = false;
    public int menuCount = 5;
    public int playerStamina = 20;
    public boolean showHud = true;
    public int cursorSlot = 0;
    public int phaseTicks = 0;
    public int restartTimer = 0;
    public int roundNumber = 0;
    public boolean finished = false;
    public boolean cornerTaken = false;
    public boolean shootoutMode = false;
    public boolean slowMotion = false;
    public Animation fieldView;
    public Animation cupView;
    public Animation walkRightView;
    public Animation aimLeftView;
    public Animation menuView;
    public Animation scoreView;
    public Animation overlayView;
    public int targetX;
    public int farQuarterDepth = 0;
    public int nearQuarterDepth = 0;
    public int courtNearDepth = 10000;
    /**
    * Field initializers run in declaration order. eighthWidth must stay above fieldDepth, because
    * fieldDepth reads it. For example, a halfCourt of 2000 gives 1000 and 3000.
    */
    public int eighthWidth = halfCourt >> 1;
    public int fieldDepth  = halfCourt + eighthWidth;
    public int cameraFocusX = 0;
    public int cameraFocusY = 0;
    public int animSteps = 0;
    public int frameIndex = 0;
    public int moveTimer = 0;
    public int mainMenuCount = 7;
    public boolean exitViaBack = false;
    public int bracketScrollStep = 4;
    public int[] lineupIndex = new int[2];
    public String hudSuffix = "";
    public int computerSkill = 0;
    public int keyRepeatCount = 0;
    public boolean autoPlay = false;
    public int frameRate = 60;
    public boolean steerToTarget = true;
    public int cameraFocusUnit = 0;
    public int stateAim = 0;
    public int statePushed = 1;
    public int stateStealLunge = 7;
    public int stateRestartHold = 8;
    public int stateIntercept = 10;
    public int gameClock = 0;
    public int shotClock = 0;
    public int wallCollision = 0;
    public boolean ballAboveRim = false;
    public Animation animIdle;
    public Animation animLandLeft;
    public Animation animBounceLeft;
    public Animation animInboundFront;
    public int nearInnerLaneFreeThrowY;
    public int freeThrowX;
    public int cameraTilt = 0;
    public int floorY = -35000;
    public int centerX = eighthWidth >> 1;
    public int sixteenthCourt = centerX >> 1;
    public int cameraDeltaX = 0;
    public int cameraDeltaY = 0;
    public int ballMarkX;
    public int ballMarkY;
    public int matchCounter = 0;
    public boolean evenRound = false;
    public int foulerIndex = 0;
    public int fouledIndex = 0;
    public int sequenceCounter = 0;
    public int restartDelay = 0;
    public int hoopShakeTicks = 0;
    public boolean optionFlag;
    public boolean tieBreakEnabled = true;
    public int shotOriginX;
    public int shotOriginY;
    public int restartZ = 0;
    public int jumpDuration = 60;
    public int postScoreTimer = 0;
    public int scoringSide = 0;
    public int requestedAction = 0;
    public int stateThrow = 2;
    public int firstKeptMode = 9;
    public int secondKeptMode = 10;
    public int overtimeCode = 0;
    public int frontcourtSide = 0;
    public int stoppedTime = 0;
    public int shootoutRound = 0;
    public boolean periodFlag = false;
    public boolean overtime = false;
    public boolean shootout = false;
    public int shootoutTimer = 0;
    public Animation firstSprite;
    public Animation secondSprite;
    public int halfLength = 3000;
    /**
    * Derived once from halfLength at construction: 3000 gives halfWidth 1500, runoff 750,
    * backboardHalfWidth 375 and margin 187. Changing halfLength later does not update them.
    */
    public int halfWidth = halfLength >> 1;
    public int runoff = halfWidth >> 1;
    public int backboardHalfWidth = runoff >> 1;
    public int margin = backboardHalfWidth >> 1;
    public boolean stateFlag = false;
    public int configValue = 4;
    public int keeperIndex = 10;
    public int loopIndex = 1;
    public int foulCooldown = 0;
    public boolean fastMode;
    public int stateDefault = 0;
    public Animation camera;
    public Animation animAimLeft;
    public Animation spareCamera;
    public int particleSpread = 0;
    public String particleText = "";
    public int particleTimer = 0;
    public int aimWobblePhase = 0;
    public int savedPosX;
    public int savedPosZ;
    public int savedPosY;
    public boolean shooting = false;
    public int hitRange = 0;
    public int stateKnockdown = 5;
    public int stateDeploy = 6;
    public int idleStateId = 9;
    public boolean clampToCourt = true;
    public int extraTicks = 0;
    public Animation animAimRight;
    /**
    * 10000 + 1500 = 11500, the same depth shift drawTrail adds to y.
    */
    public int depthOffset = courtNearDepth + halfCourt;
    public boolean pendingFlag = false;
    public boolean holdFlag = false;
    public int cursUp = 0;
    public int cursUpFlag = 0;
    public int selectedUnit = 0;
    public int redMarkedUnit = 0;
    // Previous camera sample values
    public int ballTrailNearX;
    public int ballTrailNearY;
    public int ballTrailNearZ;
    // Smoothed camera sample values
    public int ballTrailFarX;
    public int ballTrailFarY;
    public int ballTrailFarZ;
    public int fCursorSelect = 0;
    // Unit states
    public int stateWalk = 0;
    public int stateBounce = 1;
    public int stateLand = 2;
    public int stateSlide = 4;
    public int stateShoot = 5;
    public int statePass = 7;
    public int stateIdle = 9;
    public int stateHold = 10;
    public int stateJump = 11;
    public int stateBall = 20;
    // Animations
    public Animation animBallSpin;
    public Animation animRunRightFast;
    public Animation animRunLeftFast;
    public Animation animRunRight;
    public Animation animRunRightSlow;
    public Animation animRunLeftSlow;
    public Animation animRunLeft;
    public Animation animWalkRight;
    public Animation animWalkLeft;
    public Animation animWalkUp;
    public Animation animWalkDown;
    public Animation animDeployLeft;
    public Animation animDeployRight;
    public Animation animJumpRight;
    public Animation animJumpLeft;
    public Animation animShootRight;
    public Animation animShootLeft;
    public Animation animBounceRight;
    public Animation animBounceDown;
    public Animation animBounceUp;
    public Animation animShootIdle;
    public Animation animHoldRight;
    public Animation animHoldLeft;
    public Animation animLandRight;
    public Animation animLandDown;
    public Animation animLandUp;
    public Animation animPassRight;
    public Animation animPassLeft;
    public Animation animPassDown;
    public Animation animPassUp;
    public Animation animInboundRight;
    public Animation animInboundLeft;
    public Animation animDunkRight;
    public Animation animDunkLeft;
    public int midCourtY;
    public int midCourtX;
    public int nearInnerLaneBaselineX;
    public int baselineMidX;
    /**
    * Field initialisers run in declaration order, so this must stay below courtNearDepth and halfCourt.
    * With 10000 and 1500 it is 11500, the same value as depthOffset and courtEnd.
    */
    public int midCourtDepth = courtNearDepth + halfCourt;
    public int delta = 0;
    public int farLeftCornerX;
    public int farLeftCornerY;
    public int farRightCornerX;
    public int farRightCornerY;
    public int nearLeftCornerX;
    public int nearLeftCornerY;
    public int nearRightCornerX;
    public int nearRightCornerY;
  
  
    public int nearLaneBaselineX;
    public int nearLaneBaselineY;
    public int nearLaneFreeThrowX;
  
  
    public int nearLaneFreeThrowY;
    public int farLaneBaselineX;
    public int farLaneFreeThrowX;
    public int farLaneFreeThrowY;
    public int farInnerLaneFreeThrowX;
    public int farInnerLaneFreeThrowY;
    public int arcX1;
    public int arcY1;
    public int arcX2;
    public int nearInnerLaneBaselineY;
    public int farInnerLaneBaselineX;
    public int farInnerLaneBaselineY;
    public int freeThrowY;
    public int baselineMidY;
    public int threePointInnerX;
    public int threePointFarY;
    public int threePointOuterX;
    public int threePointNearY;
    public int scrollX = 0;
    public int worldDepth = 10000;
    public boolean inMatch = false;
    /**
    * This is 0 with the defaults. Both menu cursors share it as their current y, not as a fixed
    * target.
    */
    public int menuCursorY = lineSpacing * (mainMenuSelection - 1);
    public int halfBaseWidth = courtWidth >> 1;
    public int courtEnd = courtNearDepth + halfCourt;

    public MainPRG() {
        instance = this;
    }

    /**
     * While the intro runs, states 10, 11 and 12 each advance one step and then repaint. State -1
     * and any other value only spin the loop.
     */
    public void run() {
        while (SplashScreen.running) {
            if (SplashScreen.stage != -1) {
                switch (SplashScreen.stage) {
                    case 10:
                        SplashScreen.stepLogo();
                        renderer.repaint();
                        break;
                    case 11:
                        SplashScreen.stepTitle();
                        renderer.repaint();
                        break;
                    case 12:
                        SplashScreen.stepLoading();
                        renderer.repaint();
                        break;
                    default:
                        break;
                }
            }
            // once the intro has stopped, this thread goes on to run the game
            if (!SplashScreen.running) {
                // initGame does not return until exitRequested is set. SplashScreen.running is
                // already false by then, so the loop ends and the thread finishes.
                initGame();
            }
        }
    }

    public void startApp() {
        display = Display.getDisplay(this);
        // seasonData takes the renderer, so the renderer must be created first.
        renderer = new BasketballCanvas();
        seasonData = new SeasonData(renderer);
        try {
            // Any exception from setCurrent is ignored, and startup carries on.
            display.setCurrent(renderer);
        } catch (Exception e1) {}
        SplashScreen.start((byte) 10);
        // This must be set before the thread starts. If it is still false when run() first checks
        // it, the loop never runs and initGame is never reached.
        SplashScreen.running = true;
        new Thread(this).start();
    }

    public void initGame() {
        // The screen size has to be known before initField, and before createBuffer sizes slot
        // 99 from renderer.viewWidth and renderer.viewHeight.
        renderer.initScreen(renderer.getWidth(), renderer.getHeight());
        renderer.initTrigTables();
        renderer.initStrings();
        System.out.println("111");
        renderer.progress = 0;
        System.out.println("222");
        System.out.println(renderer.progress);
        System.out.println("777");
        saveLanguageSetting();
        System.out.println("888");
        midiType = "audio/midi";
        loadKeySettings();
        System.out.println("999");
        loadSoundSetting();
        renderer.loadSound(1, "/dat/menu", 1);
        renderer.loadSound(2, "/dat/wstl", 1);
        renderer.playSound(1, 1, 0, 1);
        System.out.println("000");
        System.out.println("333");
        initField();
        System.out.println("444");
        seasonData.saveTeams();
        System.out.println("555");
        loadImages();
        System.out.println("666");
        createBuffer();
        // The splash in slot 1 is dropped and collected before the background pack loads. It is
        // then loaded again, so the old image and the pack are never held at the same time.
        renderer.bobImages[1] = null;
        System.gc();
        renderer.paletteMode = true;
        renderer.loadPalette("/dat/back");
        renderer.loadBob(1, "splash");
        renderer.paletteMode = false;
        while (!exitRequested) {
            // keep the menu tune looping
            if (!renderer.isSoundPlaying(1)) {
                renderer.playSound(1, 1, 0, 1);
            }
            updateScreen();
        }
        renderer.drawPattern(1, 0, 0, 0, "");
        destroyApp(false);
    }

    /**
     * Each frame draws the current screen, then reads input, then runs handleEnd, then presents
     * the frame. State changed by input is therefore first seen on the next frame. An unknown
     * screen name draws nothing, but input is still handled.
     */
    public void updateScreen() {
        renderer.clearScreen();
        if (currentScreen == "mainmenu") {
            drawMainMenu();
        } else if (currentScreen == "homeaway") {
            drawHomeAway();
        } else if (currentScreen == "selectflag") {
            drawSelectFlag();
        } else if (currentScreen == "matchoption") {
            drawGameSetting();
        } else if (currentScreen == "matchmenu") {
            drawTeamMenuScreen();
        } else if (currentScreen == "formation") {
            drawRosterScreen();
        } else if (currentScreen == "cup_selectflag") {
            drawCupSelectFlag();
        } else if (currentScreen == "eurocup") {
            drawEuroCup();
        } else if (currentScreen == "teamedit") {
            drawTeamEdit();
        } else if (currentScreen == "playeredit") {
            drawPlayerEdit();
        } else if (currentScreen == "options") {
            drawKeySettingsScreen();
        } else if (currentScreen == "losercup") {
            drawLoserCup(seasonData.currentTeam);
        } else if (currentScreen == "winnercup") {
            drawWinnerCup(seasonData.currentTeam);
        } else if (currentScreen == "newloadcup") {
            drawNewLoadCup();
        } else if (currentScreen == "loadgame") {
            drawSlotScreen(true);
        }
        // This is a separate if, not part of the chain above. Screen names are compared for
        // identity, so at most one branch still draws.
        if (currentScreen == "savegame") {
            drawSlotScreen(false);
        }
        handleInput();
        handleEnd();
        renderer.throttleFrame(renderer.frameTime);
    }

    public void loadImages() {
        renderer.total = 32;
        renderer.progress = 0;
        renderer.showLoadProgress = true;
        renderer.loadBob(0, "team");
        renderer.loadBob(5, "ball");
        renderer.loadBob(6, "star");
        renderer.loadBob(9, "wstl");
        renderer.loadBob(10, "w1");
        renderer.loadBob(14, "shd");
        renderer.loadBob(15, "x");
        renderer.loadBob(16, "w3");
        renderer.loadBob(20, "p2");
        renderer.loadBob(21, "p1");
        // "shd" is loaded into both slot 14 and slot 24. Code that draws either slot gets that
        // image.
        renderer.loadBob(24, "shd");
        renderer.loadBob(29, "bx");
        renderer.loadBob(30, "spr");
        renderer.loadBob(32, "vs");
        renderer.loadBob(35, "inj");
        renderer.loadBob(38, "t");
        renderer.loadBob(40, "sx");
        renderer.loadBob(41, "dx");
        renderer.loadBob(42, "ew");
        renderer.loadBob(43, "bsk");
        renderer.loadBob(44, "sxd");
        renderer.loadBob(45, "dxd");
        renderer.loadBob(46, "b1");
        renderer.loadBob(47, "b2");
        renderer.loadBob(48, "b3");
        renderer.loadBob(49, "bs1");
        renderer.loadBob(50, "bs2");
        renderer.loadBob(51, "frm");
        renderer.loadBob(60, "shirt");
        showLoading = false;
        renderer.loadPalette("/dat/player");
        renderer.paletteMode = true;
        renderer.paletteMode = false;
        renderer.showLoadProgress = false;
    }

    /**
     * Advances a running transition by 8 per call. drawEffect ends the transition once the step
     * passes renderer.centerY. Nothing resets transitionStep here, so code that starts a
     * transition must set the step as well.
     */
    public void stepEffect() {
        if (transitionType != 0) {
            transitionStep += 8;
        }
    }

    // Moves the buffered screen image (slot 99) out of view in the style given by transitionType
    public void drawEffect() {
        if (transitionType != 0) {
            // This is (cos * step) >> 7, since * binds tighter than >>. The angle turns at four
            // times the step, and the radius grows with the step, so types 1, 3 and 4 to 7 move on
            // a widening curve.
            int offsetX = renderer.getCos(transitionStep << 2) * transitionStep >> 7;
            int offsetY = renderer.getSin(transitionStep << 2) * transitionStep >> 7;
            if (transitionType == 1) {
                renderer.drawBob(99, offsetX + renderer.centerX, offsetY + renderer.centerY, renderer.anchorMidCenter);
                // With centerY at 100, steps 8, 16, ..., 104 give 13 frames before the transition
                // type is cleared.
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 2) {
                renderer.drawBob(99, renderer.centerX + (transitionStep << 1), renderer.centerY + (transitionStep << 1), renderer.anchorMidCenter);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 3) {
                renderer.drawBob(99, offsetX + (transitionStep << 1) + renderer.centerX, offsetY + (transitionStep << 1) + renderer.centerY, renderer.anchorMidCenter);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 4) {
                renderer.drawBobCorners(99, offsetX + renderer.centerX, offsetY, offsetY - (transitionStep << 1) + renderer.viewHeight);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 5) {
                renderer.drawBobCorners(99, offsetX + renderer.centerX, offsetY + (transitionStep << 1), offsetY + renderer.viewHeight);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 6) {
                renderer.drawBobCorners(99, offsetX + renderer.centerX, offsetY + transitionStep, offsetY - transitionStep + renderer.viewHeight);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 7) {
                // Type 7 negates both offsets, so it moves along the mirror image of the curve
                // used by type 6.
                renderer.drawBobCorners(99, -offsetX + renderer.centerX, -offsetY + transitionStep, -offsetY - transitionStep + renderer.viewHeight);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            }
        }
    }

    public void createBuffer() {
        // Slot 99 is the off-screen copy of the screen that drawEffect moves around. It must match
        // the screen size, so call this only after initScreen.
        renderer.bobImages[99] = Image.createImage(renderer.viewWidth, renderer.viewHeight);
    }

    public void initField() {
        renderer.canDraw = true;
        renderer.clearScreen();
        renderer.loadBob(1, "splash");
        renderer.drawSplash();
        renderer.setFont(64, 0, 8);
        // Subtraction binds tighter than >>, so this is ((height - 2 * lineSpacing) / 2) / 12. For
        // a height of 208: (208 - 32) >> 1 = 88, and 88 / 12 = 7.
        visibleRows = (renderer.viewHeight - (lineSpacing << 1) >> 1) / 12;
        // For a height of 208 the four steps are 18, 41, 69 and 104.
        rowSpacing[0] = renderer.viewHeight / 11;
        rowSpacing[1] = renderer.viewHeight / 5;
        rowSpacing[2] = renderer.viewHeight / 3;
        rowSpacing[3] = renderer.viewHeight / 2;
        // buildMesh writes into courtModel, so courtModel must be created before buildMesh is called.
        courtModel = new CourtModel(renderer, true, 60);
        buildMesh();
        loadFormationLayout(seasonData.formationId);
    }

    // Points of the court markings first, then the lines that join them
    public void buildMesh() {
        // All points lie at y = 0. x runs across the width (plus or minus courtHalfWidth) and z
        // runs along the length (plus or minus courtHalfLength). Points 0 to 3 are the outer
        // corners, and 4 and 5 are the ends of the halfway line.
        courtModel.setVertex(0, -courtHalfWidth, 0, -courtHalfLength);
        courtModel.setVertex(1, -courtHalfWidth, 0, courtHalfLength);
        courtModel.setVertex(2, courtHalfWidth, 0, courtHalfLength);
        courtModel.setVertex(3, courtHalfWidth, 0, -courtHalfLength);
        courtModel.setVertex(4, -courtHalfWidth, 0, 0);
        courtModel.setVertex(5, courtHalfWidth, 0, 0);
        // Points 6 to 13 form an octagon of radius quarterWidth around the centre. With the
        // default sizes they sit at (750, 187) and (187, 750) in each quadrant.
        courtModel.setVertex(6, -quarterWidth, 0, sixteenthWidth);
        courtModel.setVertex(7, -sixteenthWidth, 0, quarterWidth);
        courtModel.setVertex(8, sixteenthWidth, 0, quarterWidth);
        courtModel.setVertex(9, quarterWidth, 0, sixteenthWidth);
        courtModel.setVertex(10, quarterWidth, 0, -sixteenthWidth);
        courtModel.setVertex(11, sixteenthWidth, 0, -quarterWidth);
        courtModel.setVertex(12, -sixteenthWidth, 0, -quarterWidth);
        courtModel.setVertex(13, -quarterWidth, 0, -sixteenthWidth);
        // Points 14 to 20 make a seven-point line at the z = -3000 end: out 375 from the end line
        // at x = -1125, through x = -750, to the apex at z = -3000 + 1500 + 375 = -1125. Points 21
        // to 27 mirror it at the +z end.
        courtModel.setVertex(14, -quarterWidth - eighthCourt, 0, -courtHalfLength);
        courtModel.setVertex(15, -quarterWidth - eighthCourt, 0, -courtHalfLength + eighthCourt);
        courtModel.setVertex(16, -quarterWidth, 0, -courtHalfLength + courtHalfWidth);
        courtModel.setVertex(17, 0, 0, -courtHalfLength + courtHalfWidth + eighthCourt);
        courtModel.setVertex(18, quarterWidth, 0, -courtHalfLength + courtHalfWidth);
        courtModel.setVertex(19, quarterWidth + eighthCourt, 0, -courtHalfLength + eighthCourt);
        courtModel.setVertex(20, quarterWidth + eighthCourt, 0, -courtHalfLength);
        courtModel.setVertex(21, -quarterWidth - eighthCourt, 0, courtHalfLength);
        courtModel.setVertex(22, -quarterWidth - eighthCourt, 0, courtHalfLength - eighthCourt);
        courtModel.setVertex(23, -quarterWidth, 0, courtHalfLength - courtHalfWidth);
        courtModel.setVertex(24, 0, 0, courtHalfLength - courtHalfWidth - eighthCourt);
        courtModel.setVertex(25, quarterWidth, 0, courtHalfLength - courtHalfWidth);
        courtModel.setVertex(26, quarterWidth + eighthCourt, 0, courtHalfLength - eighthCourt);
        courtModel.setVertex(27, quarterWidth + eighthCourt, 0, courtHalfLength);
        // Points 28 to 33 make a box 750 wide and 750 deep at the -z end. Points 30 and 31 extend
        // it to z = -3000 + 750 + 375 + 187 = -1688. Points 34 to 39 mirror this at the +z end.
        courtModel.setVertex(28, -eighthCourt, 0, -courtHalfLength);
        courtModel.setVertex(29, -eighthCourt, 0, -courtHalfLength + quarterWidth);
        courtModel.setVertex(30, -sixteenthWidth, 0, -courtHalfLength + quarterWidth + eighthCourt + sixteenthWidth);
        courtModel.setVertex(31, sixteenthWidth, 0, -courtHalfLength + quarterWidth + eighthCourt + sixteenthWidth);
        courtModel.setVertex(32, eighthCourt, 0, -courtHalfLength + quarterWidth);
        courtModel.setVertex(33, eighthCourt, 0, -courtHalfLength);
        courtModel.setVertex(34, -eighthCourt, 0, courtHalfLength);
        courtModel.setVertex(35, -eighthCourt, 0, courtHalfLength - quarterWidth);
        courtModel.setVertex(36, -sixteenthWidth, 0, courtHalfLength - quarterWidth - eighthCourt - sixteenthWidth);
        courtModel.setVertex(37, sixteenthWidth, 0, courtHalfLength - quarterWidth - eighthCourt - sixteenthWidth);
        courtModel.setVertex(38, eighthCourt, 0, courtHalfLength - quarterWidth);
        courtModel.setVertex(39, eighthCourt, 0, courtHalfLength);
        // setEdge(i, a, b) joins vertices a and b. a and b must stay within 0 to 39, the points
        // set above.
        courtModel.setEdge(0, 0, 1);
        courtModel.setEdge(1, 1, 2);
        courtModel.setEdge(2, 2, 3);
        courtModel.setEdge(3, 3, 0);
        courtModel.setEdge(4, 4, 5);
        courtModel.setEdge(5, 6, 7);
        courtModel.setEdge(6, 7, 8);
        courtModel.setEdge(7, 8, 9);
        courtModel.setEdge(8, 9, 10);
        courtModel.setEdge(9, 10, 11);
        courtModel.setEdge(10, 11, 12);
        courtModel.setEdge(11, 12, 13);
        courtModel.setEdge(12, 13, 6);
        courtModel.setEdge(13, 14, 15);
        courtModel.setEdge(14, 15, 16);
        courtModel.setEdge(15, 16, 17);
        courtModel.setEdge(16, 17, 18);
        courtModel.setEdge(17, 18, 19);
        courtModel.setEdge(18, 19, 20);
        courtModel.setEdge(19, 21, 22);
        courtModel.setEdge(20, 22, 23);
        courtModel.setEdge(21, 23, 24);
        courtModel.setEdge(22, 24, 25);
        courtModel.setEdge(23, 25, 26);
        courtModel.setEdge(24, 26, 27);
        courtModel.setEdge(25, 28, 29);
        courtModel.setEdge(26, 29, 30);
        courtModel.setEdge(27, 30, 31);
        courtModel.setEdge(28, 31, 32);
        courtModel.setEdge(29, 32, 33);
        // This edge closes the box across its top (29 to 32) under the extension through 30 and
        // 31. Edge 36 does the same for the mirrored box.
        courtModel.setEdge(30, 29, 32);
        courtModel.setEdge(31, 34, 35);
        courtModel.setEdge(32, 35, 36);
        courtModel.setEdge(33, 36, 37);
        courtModel.setEdge(34, 37, 38);
        courtModel.setEdge(35, 38, 39);
        courtModel.setEdge(36, 35, 38);
    }

    public void drawMainMenu() {
        renderer.graphics.setColor(3088947);
        renderer.drawPrimitive(2, 0, 0, renderer.viewWidth, renderer.viewHeight);
        renderer.graphics.setColor(0);
        renderer.drawPrimitive(2, 0, renderer.viewHeight - lineSpacing, renderer.viewWidth, lineSpacing);
        drawBottomBar();
        renderer.drawBob(38, renderer.centerX, 0, renderer.anchorTopCenter);
        drawMainMenu(renderer.centerX, renderer.centerY, mainMenuItems);
        drawSoftKeys(renderer.texts[21], "");
    }

    public void drawHomeAway() {
        drawBackground(1);
        drawTopBar();
        // The unary minus applies before the shift. For a height of 208 this gives -208 >> 3 =
        // -26. For heights that are not multiples of 8, the shift rounds toward negative infinity.
        drawFormationCourt(0, -renderer.viewHeight >> 3);
        updateSidebar();
        drawTitle(renderer.texts[17]);
        renderer.setFont(0, 1, 16);
        renderer.graphics.setColor(255, 255, 0);
        renderer.drawText(1, 2, renderer.viewHeight / 3, renderer.texts[23], 1);
        renderer.drawText(1, renderer.viewWidth - 2, renderer.viewHeight / 3, renderer.texts[24], -1);
        renderer.graphics.setColor(255, 255, 255);
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    public void drawSelectFlag() {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[17]);
        renderer.drawBob(42, 0, 48, renderer.anchorTopLeft);
        drawTeamGrid();
        drawHeader();
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    public void drawCupSelectFlag() {
        drawBackground(1);
        drawTopBar();
        drawMenuTitle();
        renderer.drawBob(42, 0, 49, renderer.anchorTopLeft);
        drawTeamGrid();
        drawTitle(renderer.texts[45]);
        if (cupAtStart || cupPlacingTeams || cupPickingTeam) {
            drawSoftKeys(renderer.texts[21], renderer.texts[22]);
        }
        // This condition is exactly the negation of the one above, so one pair of soft keys is
        // always drawn. Here fixed literal labels are used instead of texts[21] and texts[22].
        if (!cupAtStart && !cupPlacingTeams && !cupPickingTeam) {
            drawSoftKeys("\u786e\u8ba4", "\u540e\u9000");
        }
    }

    public void drawTeamEdit() {
        drawBackground(1);
        drawTopBar();
        drawTeamGrid();
        drawTitle(renderer.texts[19]);
        renderer.graphics.setColor(255, 255, 0);
        renderer.setFont(0, 1, 8);
        // The text index is editRow * 4 + editCol + 1. For editRow 2 and editCol 1 it is
        // texts[10].
        renderer.drawText(1, renderer.centerX, (renderer.viewHeight >> 2) - 20, renderer.texts[editRow * 4 + (editCol + 1)], 0);
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    public void drawPlayerEdit() {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[19]);
        drawIfVisible(editedTeam, 18, 2, 0, true);
        drawIfVisible(editedTeam, renderer.viewWidth - 16, 2, 0, true);
        renderer.graphics.setColor(255, 255, 255);
        renderer.drawRoundShape(4, 6, 8 + (renderer.viewHeight >> 2) - 10, renderer.viewWidth - 12, 20, 16, 16);
        renderer.drawBob(29, 4, 8 + (renderer.viewHeight >> 2), renderer.anchorMidLeft);
        renderer.graphics.setColor(0);
        renderer.setFont(0, 1, 16);
        renderer.drawText(0, 4 + renderer.viewWidth / 3, 11 + (renderer.viewHeight >> 2), renderer.texts[editedTeam], 1);
        drawPlayerList();
        if (!editingPlayer) {
            drawSoftKeys(renderer.texts[60], renderer.texts[22]);
        } else {
            drawSoftKeys(renderer.texts[37], renderer.texts[22]);
            // While editingPlayer is set, applyTextKey runs on every frame. Its result is written
            // back to the name of player formationCursor[0] of team 0.
            seasonData.players[0][formationCursor[0]].name = renderer.applyTextKey(seasonData.players[0][formationCursor[0]].name);
        }
    }

    public void drawEuroCup() {
        drawBackground(1);
        drawTopBar();
        drawCupBracket(scrollOffset);
        if (!seasonData.isInCup(seasonData.currentTeam)) {
            drawSoftKeys(renderer.texts[37], renderer.texts[20]);
        } else {
            drawSoftKeys(renderer.texts[37], renderer.texts[20]);
        }
        if (!confirming) {
            renderer.graphics.setColor(255, 255, 255);
            renderer.setFont(0, 0, 8);
            renderer.drawText(1, renderer.centerX, renderer.viewHeight - renderer.halfLineHeight + 2, renderer.texts[77], 0);
            renderer.graphics.setColor(255, 100, 0);
            // Each arrow sits 10 px outside one end of the centred hint. That is half the text
            // width from centerX, plus 10.
            drawDownArrow(renderer.centerX - (renderer.getTextWidth(renderer.texts[77]) >> 1) - 10, renderer.viewHeight - renderer.halfLineHeight);
            drawDownArrow(renderer.centerX + (renderer.getTextWidth(renderer.texts[77]) >> 1) + 10, renderer.viewHeight - renderer.halfLineHeight);
        }
    }

    public void drawLoserCup(int team) {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[64]);
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 1, 16);
        renderer.drawText(1, renderer.centerX, renderer.centerY - 20, renderer.texts[team], 0);
        drawIfVisible(team, renderer.centerX, renderer.centerY - 8, 0, true);
        renderer.graphics.setColor(255, 255, 0);
        renderer.setFont(0, 1, 8);
        renderer.drawText(1, renderer.centerX, renderer.centerY + 30, renderer.texts[57], 0);
        drawSoftKeys(renderer.texts[37], "");
    }

    public void drawWinnerCup(int team) {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[64]);
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 1, 16);
        renderer.drawText(1, renderer.centerX, renderer.centerY - 20, renderer.texts[team], 0);
        drawIfVisible(team, renderer.centerX, renderer.centerY - 8, 0, true);
        renderer.graphics.setColor(255, 255, 0);
        renderer.setFont(0, 1, 8);
        renderer.drawText(1, renderer.centerX, renderer.centerY + 30, renderer.texts[58], 0);
        renderer.drawText(1, renderer.centerX, renderer.centerY + 50, renderer.texts[59], 0);
        drawSoftKeys(renderer.texts[37], "");
    }

    public void drawNewLoadCup() {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[18]);
        renderer.graphics.setColor(255, 0, 0);
        if (newCupSelected) {
            renderer.drawRoundShape(4, 10, renderer.centerY - (renderer.getFontHeight() + renderer.halfLineHeight) - 8, renderer.viewWidth - 20, renderer.getFontHeight() + 3, 10, 10);
        } else if (!newCupSelected) {
            renderer.drawRoundShape(4, 10, renderer.centerY + (renderer.getFontHeight() - renderer.halfLineHeight) + 1, renderer.viewWidth - 20, renderer.getFontHeight() + 3, 10, 10);
        }
        renderer.graphics.setColor(255, 255, 0);
        renderer.setFont(0, 1, 16);
        renderer.drawText(1, renderer.centerX, renderer.centerY - renderer.getFontHeight(), renderer.texts[79], 0);
        renderer.drawText(1, renderer.centerX, renderer.centerY + renderer.getFontHeight(), renderer.texts[76], 0);
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    // Green or red box; when blinking, the outline flashes black
    public void drawStatusIcon(int x, int y, boolean active, boolean blinking) {
        if (active) {
            renderer.graphics.setColor(20, 200, 20);
        } else {
            renderer.graphics.setColor(200, 20, 20);
        }
        renderer.drawRoundShape(4, x - 15, y - 10, 30, 20, 20, 20);
        // & on two booleans evaluates both sides without short-circuiting. The phase flips every 8
        // ms, so what is shown depends on when each frame is drawn. If the int cast wraps
        // negative, odd values give -1, not 1, so the == 0 test still alternates.
        if (blinking & (int) (System.currentTimeMillis() >> 3) % 2 == 0) {
            renderer.graphics.setColor(0);
        } else {
            renderer.graphics.setColor(255, 255, 255);
        }
        renderer.drawRoundShape(3, x - 15, y - 10, 30, 20, 20, 20);
    }

    public void drawSlotScreen(boolean loading) {
        int rowHeight = renderer.viewHeight / 10;
        drawBackground(1);
        drawTopBar();
        if (loading) {
            drawTitle(renderer.texts[76]);
        } else {
            drawTitle(renderer.texts[77]);
        }
        for (int slot = 0; slot < 3; slot++) {
            // Icons sit at 2/8, 4/8 and 6/8 of the width. On a 176 px screen that is 44, 88 and
            // 132.
            drawStatusIcon((renderer.viewWidth >> 3) * (2 + (slot << 1)), rowHeight * 3, slotEmpty[slot],
                    slot == saveSlot);
        }
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        // Guards the saveSlot index.
        if (saveSlot < 3) {
            drawIfVisible(slotTeams[saveSlot], renderer.viewWidth >> 2, rowHeight * 7 - 10, 0, false);
            // A team value above 0 is used directly as a texts index and badge frame. 0 means the
            // slot holds no team and shows texts[81].
            if (slotTeams[saveSlot] > 0) {
                renderer.drawText(1, (renderer.viewWidth >> 2) + 30, rowHeight * 7 + 1,
                        renderer.texts[slotTeams[saveSlot]], 1);
            } else {
                renderer.drawText(1, (renderer.viewWidth >> 2) + 30, rowHeight * 7 + 1, renderer.texts[81], 1);
            }
        }
        // The red warning appears only on the save screen, while a dialog is up and the chosen slot
        // already holds a save (slotEmpty marks empty slots).
        if (confirming & !slotEmpty[saveSlot] & !loading) {
            renderer.graphics.setColor(255, 50, 50);
            renderer.setFont(0, 1, 8);
            renderer.drawText(1, renderer.centerX, rowHeight * 8 + (rowHeight >> 1), renderer.texts[78], 0);
        }
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    public void drawKeySettingsScreen() {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[65]);
        keySetting();
        renderer.graphics.setColor(255, 255, 255);
        // The left label appears only when a key row is selected. Row 0 is the sound toggle,
        // changed with the side arrows.
        if (optionIndex > 0) {
            drawSoftKeys(renderer.texts[21], renderer.texts[22]);
        } else {
            drawSoftKeys("", renderer.texts[22]);
        }
    }

    public void drawGameSetting() {
        // This draw method also writes season state on every frame. In cup mode computerLevel follows
        // seasonData.stage with a floor of 2. A single match leaves computerLevel as it is.
        if (!seasonData.isFriendly) {
            seasonData.computerLevel = seasonData.stage;
            if (seasonData.computerLevel < 2) {
                seasonData.computerLevel = 2;
            }
        }
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[32]);
        drawStatusBar();

        int quarterHeight = renderer.viewHeight >> 2;
        // quarterHeight - 14 + 18 places the divider 4 px below the quarter line, between the home
        // name and the away name 18 px lower.
        renderer.drawBob(32, renderer.centerX, quarterHeight - 14 + 18, renderer.anchorMidLeft);

        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 1, 16);

        renderer.drawText(1, 37, quarterHeight - 4, renderer.texts[seasonData.teamPicks[0]], 1);
        renderer.drawText(1, renderer.viewWidth - 16 - 20, quarterHeight + 18 - 4,
                renderer.texts[seasonData.teamPicks[1]], -1);

        drawIfVisible(seasonData.teamPicks[0], 17, quarterHeight - 18, 0, true);
        drawIfVisible(seasonData.teamPicks[1], renderer.viewWidth - 16, quarterHeight - 18 + 18, 0, true);

        drawSoftKeys(renderer.texts[37], renderer.texts[22]);
    }

    public void drawTeamMenuScreen() {
        drawBackground(1);
        drawTopBar();
        renderer.drawBob(32, renderer.centerX, 1, renderer.anchorTopCenter);
        drawMenu(renderer.centerX, renderer.centerY);
        drawTeamBadges(true, true);
        drawSoftKeys(renderer.texts[21], renderer.texts[20]);
    }

    public void drawRosterScreen() {
        renderer.graphics.setColor(189, 154, 115);
        renderer.drawPrimitive(2, 0, 0, renderer.viewWidth, renderer.viewHeight);
        renderer.graphics.setColor(0);
        renderer.drawPrimitive(2, 0, renderer.viewHeight - lineSpacing, renderer.viewWidth, lineSpacing);
        drawBottomBar();
        renderer.graphics.setColor(255, 255, 255);
        renderer.drawRoundShape(4, 6, 18, renderer.viewWidth - 12, 20, 16, 16);
        renderer.drawBob(29, 4, 28, renderer.anchorMidLeft);
        renderer.graphics.setColor(0);
        renderer.setFont(0, 1, 16);
        renderer.drawText(0, renderer.viewWidth / 3, 31, renderer.texts[seasonData.currentTeam], 1);
        if (seasonData.isHomeTeam) {
            drawIfVisible(seasonData.teamPicks[0], renderer.viewWidth - 16, 2 + (renderer.getBobHeight(29) >> 2), 0, true);
        } else {
            drawIfVisible(seasonData.teamPicks[1], renderer.viewWidth - 16, 2 + (renderer.getBobHeight(29) >> 2), 0, true);
        }
        // Offsets from the screen's middle: x is 1/32 of the width, and y is a quarter of the
        // height plus 4 px upward.
        drawFormationCourt(renderer.viewWidth >> 5, -(renderer.centerY >> 1) - 4);
        if (editing) {
            if (pickStep < 1) {
                drawSoftKeys(renderer.texts[38], renderer.texts[22]);
            } else {
                drawSoftKeys(renderer.texts[37], renderer.texts[22]);
            }
        } else {
            drawSoftKeys(renderer.texts[21], renderer.texts[22]);
        }
        drawPlayerList();
    }

    public void drawSoftKeys(String left, String right) {
        if (!renderer.canDraw) {
            return;
        }
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        if (!confirming) {
            // An empty string means that side gets no label.
            if (left.compareTo("") != 0) {
                renderer.drawText(1, 2, renderer.viewHeight - renderer.halfLineHeight + 2, left, 1);
            }
            if (right.compareTo("") != 0) {
                renderer.drawText(1, renderer.viewWidth - 2, renderer.viewHeight - renderer.halfLineHeight + 2,
                        right, -1);
            }
        } else {
            renderer.drawText(1, 2, renderer.viewHeight - renderer.halfLineHeight + 2, renderer.texts[50], 1);
            renderer.drawText(1, renderer.viewWidth - 2, renderer.viewHeight - renderer.halfLineHeight + 2,
                    renderer.texts[22], -1);
        }
    }

    public void updateTeamIndex() {
        if (seasonData.isHomeTeam) {
            teamIndex = 0;
        } else {
            teamIndex = 1;
        }
    }

    public void drawPlayerList() {
        if (!renderer.canDraw) {
            return;
        }
        int rowHeight = 12;
        int rowStep = 1;
        if (!seasonData.isHomeTeam) {
            int awayColumn = 3;
        }
        // The green channel pulses with time: the angle advances one step every 8 ms and wraps
        // every 2880 ms.
        renderer.graphics.setColor(255,
                230 - renderer.abs(renderer.getCos((int) ((System.currentTimeMillis() >> 3) % 360L))), 0);
        renderer.setFont(64, 0, 8);
        if (squadListTop > 0) {
            drawUpArrow(renderer.centerX, renderer.centerY - rowHeight);
        }
        int lastRow = squadListTop + visibleRows;
        // The down arrow appears only while rows remain below the visible window.
        if (lastRow < SeasonData.playersPerTeam) {
            drawDownArrow(renderer.centerX, renderer.centerY + rowHeight * visibleRows - 3);
        }
        // Must run before the loop, since teamIndex picks the home (0) or away (1) row of
        // seasonData.players.
        updateTeamIndex();
        // Reads seasonData.players[teamIndex][row] up to squadListTop + visibleRows - 1, so that sum
        // must not exceed SeasonData.playersPerTeam.
        for (int row = squadListTop; row < visibleRows + squadListTop; row++) {
            drawSelectionBox(row, rowHeight, seasonData.isHomeTeam);
            int rowY = renderer.centerY + rowHeight * (row - squadListTop);
            if (seasonData.players[teamIndex][row].position.compareTo("P") == 0) {
                renderer.graphics.setColor(seasonData.colorYellow);
                renderer.drawRoundShape(4, renderer.viewWidth - 21, rowY - 6, 19, 12, 10, 10);
                renderer.graphics.setColor(255, 255, 255);
                renderer.drawText(1, renderer.viewWidth - 11, 1 + rowY, renderer.texts[40], 0);
            }
            if (seasonData.players[teamIndex][row].position.compareTo("D") == 0) {
                renderer.graphics.setColor(seasonData.colorBlue);
                renderer.drawRoundShape(4, renderer.viewWidth - 21, rowY - 6, 19, 12, 10, 10);
                renderer.graphics.setColor(255, 255, 255);
                renderer.drawText(1, renderer.viewWidth - 11, 1 + rowY, renderer.texts[41], 0);
            }
            if (seasonData.players[teamIndex][row].position.compareTo("C") == 0) {
                renderer.graphics.setColor(seasonData.colorGreen);
                renderer.drawRoundShape(4, renderer.viewWidth - 21, rowY - 6, 19, 12, 10, 10);
                renderer.graphics.setColor(255, 255, 255);
                renderer.drawText(1, renderer.viewWidth - 11, 1 + rowY, renderer.texts[42], 0);
            }
            if (seasonData.players[teamIndex][row].position.compareTo("A") == 0) {
                renderer.graphics.setColor(seasonData.colorRed);
                renderer.drawRoundShape(4, renderer.viewWidth - 21, rowY - 6, 19, 12, 10, 10);
                renderer.graphics.setColor(255, 255, 255);
                renderer.drawText(1, renderer.viewWidth - 11, 1 + rowY, renderer.texts[43], 0);
            }
            if (seasonData.players[teamIndex][row].suspension > 0) {
                renderer.drawBob(35, renderer.viewWidth - 45, rowY - 6, renderer.anchorTopCenter);
            }
            renderer.graphics.setColor(255, 255, 255);
            renderer.drawText(1, 4, 1 + rowY, Integer.toString(seasonData.players[teamIndex][row].number), 1);
            // Later checks overwrite earlier ones, so the name colour takes the last that applies:
            // starter over injured over red card over yellow card.
            if (seasonData.players[teamIndex][row].yellowCards > 0) {
                renderer.graphics.setColor(255, 255, 0);
            }
            if (seasonData.players[teamIndex][row].redCards > 0) {
                renderer.graphics.setColor(255, 0, 0);
            }
            if (seasonData.players[teamIndex][row].injured) {
                renderer.graphics.setColor(100, 100, 100);
            }
            if (seasonData.players[teamIndex][row].starter) {
                renderer.graphics.setColor(9, 200, 255);
            }
            // Clips the name 26 px short of the right edge so long names cannot run into the
            // position badge drawn there. The full-screen clip is restored after.
            renderer.graphics.setClip(0, 0, renderer.viewWidth - 26, renderer.viewHeight);
            renderer.drawText(1, renderer.getTextWidth(Integer.toString(seasonData.players[teamIndex][row].number)) + 8,
                    1 + rowY, seasonData.players[teamIndex][row].name, 1);
            renderer.graphics.setClip(0, 0, renderer.viewWidth, renderer.viewHeight);
        }
    }

    /**
     * Step 0 pulses the first pick in red, with a pulsing green overlay while a swap is pending in
     * the player-edit state. Step 1 shows the first pick solid red and pulses the second pick
     * green. Here the angle wraps every 3600 ms.
     */
    public void drawSelectionBox(int row, int rowHeight, boolean home) {
        if (editing) {
            if (pickStep == 0) {
                // Indexes by pickStep, so it must stay 0 or 1 to fit formationCursor.
                if (formationCursor[pickStep] == row) {
                    renderer.graphics.setColor(230 - renderer.abs(renderer.getCos(
                            (int) (System.currentTimeMillis() / 10L % 360L))), 0, 0);
                    if (home) {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - squadListTop) - 7,
                                renderer.viewWidth - 24, 12, 10, 10);
                    } else {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - squadListTop) - 7,
                                renderer.viewWidth - 24, 12, 10, 10);
                    }
                    if (editingPlayer && currentScreen == "playeredit") {
                        renderer.graphics.setColor(0, 230 - renderer.abs(renderer.getCos(
                                (int) (System.currentTimeMillis() / 10L % 360L))), 0);
                        if (home) {
                            renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - squadListTop) - 7,
                                    renderer.viewWidth - 24, 12, 10, 10);
                        } else {
                            renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - squadListTop) - 7,
                                    renderer.viewWidth - 24, 12, 10, 10);
                        }
                    }
                }
            } else if (pickStep == 1) {
                if (formationCursor[0] == row) {
                    renderer.graphics.setColor(255, 0, 0);
                    if (home) {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - squadListTop) - 7,
                                renderer.viewWidth - 24, 12, 10, 10);
                    } else {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - squadListTop) - 7,
                                renderer.viewWidth - 24, 12, 10, 10);
                    }
                }
                if (formationCursor[pickStep] == row) {
                    renderer.graphics.setColor(0, 230 - renderer.abs(renderer.getCos(
                            (int) (System.currentTimeMillis() / 10L % 360L))), 0);
                    if (home) {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - squadListTop) - 7,
                                renderer.viewWidth - 24, 12, 10, 10);
                    } else {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - squadListTop) - 7,
                                renderer.viewWidth - 24, 12, 10, 10);
                    }
                }
            }
        }
    }

    public void drawTitle(String s) {
        if (!renderer.canDraw) {
            return;
        }
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 1, 8);
        renderer.drawText(1, renderer.centerX, lineSpacing / 2, s, 0);
    }

    // Draws one frame of the badge strip in image 0, clipped to a single cell
    public void drawBadge(int frame, int x, int y, int type) {
        if (type == 0) {
            int left = x - 16;
            int top = y - 0;
            renderer.graphics.setClip(left, top, 30, 30);
            // Image 0 is a strip of badges, and frame is 1-based. A 30 px cell is shifted left by
            // (frame - 1) * 30, so frame 3 draws the strip 60 px left of the cell.
            renderer.drawBob(0, left - (frame - 1) * 30, top, Graphics.LEFT | Graphics.TOP);
            renderer.graphics.setClip(0, 0, renderer.viewWidth, renderer.viewHeight);
        } else {
            int left = x - 10;
            int top = y - 0;
            renderer.graphics.setClip(left, top, 20, 20);
            // Small 20 px badges sit in the strip's second row, 30 px down, hence top - 30.
            renderer.drawBob(0, left - (frame - 1) * 20, top - 30, Graphics.LEFT | Graphics.TOP);
            renderer.graphics.setClip(0, 0, renderer.viewWidth, renderer.viewHeight);
        }
    }

    public int drawIfVisible(int frame, int x, int y, int type, boolean flag) {
        if (!renderer.canDraw) {
            return 0;
        }
        // Skips badges whose x lies outside -16..viewWidth+16. The return value is frame, or 0
        // when nothing may be drawn.
        if (x > -16 & x < renderer.viewWidth + 16) {
            drawBadge(frame, x, y, type);
        }
        return frame;
    }

    public void drawTeamBadges(boolean left, boolean right) {
        if (left) {
            drawIfVisible(seasonData.teamPicks[0], 17, 2, 0, true);
        }
        if (right) {
            drawIfVisible(seasonData.teamPicks[1], renderer.viewWidth - 16, 2, 0, true);
        }
    }

    public void drawMenu(int x, int y) {
        if (!renderer.canDraw) {
            return;
        }
        renderer.setFont(0, 1, 8);
        // (4 * lineSpacing) >> 1 is 2 * lineSpacing, so with lineSpacing 16 the block starts 32 px
        // above y plus the baseline.
        int top = y - (4 * lineSpacing >> 1) + renderer.halfLineHeight;
        // Both calls share menuCursorY: the second call receives what the first returned. The
        // cursor row y is top + 6 + 16 * (focusRow - 1).
        menuCursorY = animateMenuCursor(renderer.centerX - 45, menuCursorY, true, top + 6 + lineSpacing * (focusRow - 1));
        menuCursorY = animateMenuCursor(renderer.centerX + 45, menuCursorY, false, top + 6 + lineSpacing * (focusRow - 1));
        setSlotColor(1, focusRow);
        renderer.drawText(1, x, top + renderer.halfLineHeight, renderer.texts[39], 0);
        setSlotColor(2, focusRow);
        renderer.drawText(1, x, top + lineSpacing * 1 + renderer.halfLineHeight, renderer.texts[35], 0);
        setSlotColor(3, focusRow);
        // & binds tighter than |, so this reads isFriendly | (!isFriendly & !seasonInProgress).
        // That means texts[44] shows in a single match or when no cup season is running, otherwise
        // texts[54].
        if (seasonData.isFriendly | !seasonData.isFriendly & !seasonInProgress) {
            renderer.drawText(1, x, top + (lineSpacing << 1) + renderer.halfLineHeight, renderer.texts[44], 0);
        } else {
            renderer.drawText(1, x, top + (lineSpacing << 1) + renderer.halfLineHeight, renderer.texts[54], 0);
        }
    }

    public void setHighlightColor(int index) {
        // Changes the colour only while keys are being edited. Otherwise the current colour, white
        // here, stays. Indexes 1..5 match the UP..SELECT rows.
        if (capturingKey) {
            if (optionIndex == index) {
                renderer.graphics.setColor(255, 0, 0);
            } else {
                renderer.graphics.setColor(255, 255, 255);
            }
        }
    }

    public void keySetting() {
        int rowHeight = renderer.viewHeight / 10;
        renderer.graphics.setColor(255, 150, 0);
        if (optionIndex == 0) {
            drawSideArrows(rowHeight * (optionIndex + 2) - 2);
        } else {
            // Key rows are drawn at rowHeight * (index + 3), so optionIndex 1 frames the UP line at
            // rowHeight * 4. Cursor 0 is the sound row and gets side arrows instead.
            renderer.drawRoundShape(4, 10, rowHeight * (optionIndex + 3) - (renderer.halfLineHeight + 1),
                    renderer.viewWidth - 20, renderer.getFontHeight() + 3, 10, 10);
        }
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        renderer.drawText(1, (renderer.viewWidth >> 3) * 5, rowHeight << 1, renderer.texts[75], -1);
        if (renderer.soundEnabled == 0) {
            renderer.graphics.setColor(255, 0, 0);
            renderer.drawText(1, 6 + (renderer.viewWidth >> 3) * 5, rowHeight << 1, renderer.texts[34], 1);
        } else {
            renderer.graphics.setColor(0, 255, 0);
            renderer.drawText(1, 6 + (renderer.viewWidth >> 3) * 5, rowHeight << 1, renderer.texts[33], 1);
        }
        renderer.graphics.setColor(255, 255, 0);
        renderer.setFont(0, 1, 0);
        renderer.drawText(1, renderer.centerX, rowHeight * 3, renderer.texts[68], 0);
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        setHighlightColor(1);
        renderer.drawText(1, renderer.centerX, rowHeight * 4, renderer.texts[69] + " - "
                + localizeKeyName(renderer.getKeyName(upKeyCode)), 0);
        setHighlightColor(2);
        renderer.drawText(1, renderer.centerX, rowHeight * 5, renderer.texts[70] + " - "
                + localizeKeyName(renderer.getKeyName(downKeyCode)), 0);
        setHighlightColor(3);
        renderer.drawText(1, renderer.centerX, rowHeight * 6, renderer.texts[71] + " - "
                + localizeKeyName(renderer.getKeyName(leftKeyCode)), 0);
        setHighlightColor(4);
        renderer.drawText(1, renderer.centerX, rowHeight * 7, renderer.texts[72] + " - "
                + localizeKeyName(renderer.getKeyName(rightKeyCode)), 0);
        setHighlightColor(5);
        renderer.drawText(1, renderer.centerX, rowHeight * 8, renderer.texts[73] + " - "
                + localizeKeyName(renderer.getKeyName(actionKeyCode)), 0);
    }

    // Replaces the device's English names of the navigation keys with localized ones
    public String localizeKeyName(String keyName) {
        // Only these exact names are replaced. Any other name comes back unchanged, and null stays
        // null since equals(null) is false.
        if ("Up".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u5411\u4e0a";
        } else if ("Down".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u5411\u4e0b";
        } else if ("Left".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u5411\u5de6";
        } else if ("Right".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u5411\u53f3";
        } else if ("Select key".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u4e2d\u952e";
        }
        return keyName;
    }

    public void drawStatusBar() {
        if (!renderer.canDraw) {
            return;
        }
        int columnWidth = renderer.viewWidth >> 3;
        int rowHeight = renderer.viewHeight >> 3;
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        renderer.drawText(1, columnWidth * 5, -4 + rowHeight * 4, renderer.texts[27] + ":", -1);
        renderer.drawText(1, columnWidth * 5, -4 + rowHeight * 5, renderer.texts[28] + ":", -1);
        renderer.drawText(1, renderer.centerX, 2 + rowHeight * 6, renderer.texts[31], 0);
        renderer.graphics.setColor(255, 255, 0);
        renderer.drawText(1, columnWidth * 6, -4 + rowHeight * 4,
                Integer.toString(seasonData.roundLengths[seasonData.lengthIndex]) + " " + renderer.texts[101], 0);
        for (int dot = 1; dot <= seasonData.computerLevel; dot++) {
            if (seasonData.isFriendly) {
                // Graphics.setColor throws IllegalArgumentException when a component leaves
                // 0..255. The green of 255 - 40 * dot therefore holds only up to dot 6 (15), so a
                // single-match computerLevel above 6 would throw here.
                renderer.graphics.setColor(255, 255 - dot * 40, 0);
            } else {
                renderer.graphics.setColor(220, 220, 220);
            }
            // Dots are 6 px apart starting at columnWidth * 6 - 12, one per match.
            renderer.drawRoundShape(4, columnWidth * 6 - 15 + dot * 6 - 3, -6 + rowHeight * 5, 5, 5, 10, 10);
        }
        renderer.graphics.setColor(255, 255, 0);
        renderer.graphics.setColor(seasonData.fillColor[0]);
        // Kit swatches sit at 1/6 and 5/6 of the width, coloured from fillColor[0] and [1].
        renderer.drawPrimitive(2, 6 + renderer.viewWidth / 6 - (renderer.getBobWidth(60) >> 1),
                7 + (4 + rowHeight * 6) - (renderer.getBobHeight(60) >> 1), 7, 22);
        renderer.drawBob(60, renderer.viewWidth / 6, 4 + rowHeight * 6, renderer.anchorMidLeft);
        renderer.graphics.setColor(seasonData.fillColor[1]);
        renderer.drawPrimitive(2, 6 + renderer.viewWidth / 6 * 5 - (renderer.getBobWidth(60) >> 1),
                7 + (4 + rowHeight * 6) - (renderer.getBobHeight(60) >> 1), 7, 22);
        renderer.drawBob(60, renderer.viewWidth / 6 * 5, 4 + rowHeight * 6, renderer.anchorMidLeft);
        renderer.graphics.setColor(100, 255, 100);
        // Cursor 0..4 puts the arrows on text rows at rowHeight * (c + 1) - 4. Cursor 5 aligns
        // them with the kit row at rowHeight * 6 + 2. Higher values draw no arrows.
        if (matchOptionSelection < 5) {
            drawSideArrows(-4 + rowHeight * (matchOptionSelection + 1));
        } else if (matchOptionSelection == 5) {
            drawSideArrows(2 + rowHeight * (matchOptionSelection + 1));
        }
    }

    /**
     * Home labels go at 1/8 of the width, away labels at 7/8.
     */
    public void updateTeamLabelX() {
        if (seasonData.isHomeTeam) {
            indicatorX = renderer.viewWidth >> 3;
        } else {
            indicatorX = (renderer.viewWidth >> 3) * 7;
        }
    }

    /**
     * Direction 1 draws the shape to the left of x, and any other value draws its mirror to the
     * right. drawSideArrows uses 1 at the right edge and -1 at the left.
     */
    public void drawHorizontalArrow(int direction, int x, int y) {
        if (direction == 1) {
            renderer.graphics.drawLine(-10 + x, y - 1, -4 + x, y - 1);
            renderer.graphics.drawLine(-10 + x, y, -3 + x, y);
            renderer.graphics.drawLine(-10 + x, y + 1, -4 + x, y + 1);
            renderer.graphics.drawLine(-5 + x, y - 2, -5 + x, y + 2);
            renderer.graphics.drawLine(-6 + x, y - 3, -6 + x, y + 3);
        } else {
            renderer.graphics.drawLine(3 + x, y - 1, 9 + x, y - 1);
            renderer.graphics.drawLine(2 + x, y, 9 + x, y);
            renderer.graphics.drawLine(3 + x, y + 1, 9 + x, y + 1);
            renderer.graphics.drawLine(4 + x, y - 2, 4 + x, y + 2);
            renderer.graphics.drawLine(5 + x, y - 3, 5 + x, y + 3);
        }
    }

    public void drawSideArrows(int y) {
        // Both arrows sit the same distance from their edges, so they move in step. The offset is
        // updated even when drawing is blocked.
        arrowOffset = scaledWave(5, true);
        if (renderer.canDraw) {
            drawHorizontalArrow(1, renderer.viewWidth - arrowOffset, y);
            drawHorizontalArrow(-1, arrowOffset, y);
        }
    }

    /**
     * Each of these draws a 5-line triangle with a 9 px base, centred on (x, y) and spanning 2 px
     * either side.
     */
    public void drawUpArrow(int x, int y) {
        renderer.graphics.drawLine(x - 4, y + 2, x + 4, y + 2);
        renderer.graphics.drawLine(x - 3, y + 1, x + 3, y + 1);
        renderer.graphics.drawLine(x - 2, y, x + 2, y);
        renderer.graphics.drawLine(x - 1, y - 1, x + 1, y - 1);
        renderer.graphics.drawLine(x, y - 2, x, y - 2);
    }

    public void drawDownArrow(int x, int y) {
        renderer.graphics.drawLine(x - 4, y - 2, x + 4, y - 2);
        renderer.graphics.drawLine(x - 3, y - 1, x + 3, y - 1);
        renderer.graphics.drawLine(x - 2, y, x + 2, y);
        renderer.graphics.drawLine(x - 1, y + 1, x + 1, y + 1);
        renderer.graphics.drawLine(x, y + 2, x, y + 2);
    }

    public void drawLeftArrow(int x, int y) {
        renderer.graphics.drawLine(x + 2, y - 4, x + 2, y + 4);
        renderer.graphics.drawLine(x + 1, y - 3, x + 1, y + 3);
        renderer.graphics.drawLine(x, y - 2, x, y + 2);
        renderer.graphics.drawLine(x - 1, y - 1, x - 1, y + 1);
        renderer.graphics.drawLine(x - 2, y, x - 2, y);
    }

    public void drawRightArrow(int x, int y) {
        renderer.graphics.drawLine(x - 2, y - 4, x - 2, y + 4);
        renderer.graphics.drawLine(x - 1, y - 3, x - 1, y + 3);
        renderer.graphics.drawLine(x, y - 2, x, y + 2);
        renderer.graphics.drawLine(x + 1, y - 1, x + 1, y + 1);
        renderer.graphics.drawLine(x + 2, y, x + 2, y);
    }

   /**
    * Scales maxAmplitude by a time-driven pulse: (128 minus a cosine value) / 128.
    * If reversed is true the absolute value of the cosine is used.
    * The angle advances by one degree every 5 ms.
    */
   public int scaledWave(int maxAmplitude, boolean reversed) {
      int pulse;

      if(reversed) {
         // The angle advances one degree per 5 ms, a full cycle every 1800 ms.
         pulse = 128 - renderer.abs(renderer.getCos((int)((System.currentTimeMillis() / 5L) % 360L)));
      } else {
         pulse = 128 - renderer.getCos((int)((System.currentTimeMillis() / 5L) % 360L));
      }

      // Multiplying before dividing keeps precision: pulse 64 and maxAmplitude 10 give 640 / 128 =
      // 5, where pulse / 128 first would give 0.
      return pulse * maxAmplitude / 128;
   }

   /**
    * Renders the rotating court model.
    *   - fills the ground with a green quad.
    *   - draws the court lines; lines from index 40 on are only drawn on the
    *     formation screen.
    *   - while editing a formation, highlights the selected player position
    *     with a pulsing square.
    */
   public void drawFormationCourt(int offsetX, int offsetY) {
      // Bail out early if the renderer is not ready to draw
      if(!renderer.canDraw) {
         return;
      }

      // --- Configure the projection ---
      renderer.screenCenterX = -1 + renderer.centerX;
      renderer.screenCenterY = -5 + renderer.centerY;
      renderer.perspectiveScale = 1000;
      renderer.depthFactor = 1000;
      renderer.cameraDistance = 100;
      renderer.focalLength = 15000;

      // Set camera position
      renderer.cameraOriginX = 0;
      // With courtLength 3000 the camera sits at y = 1500 + 750 = 2250 and z = -(3000 + 1500) =
      // -4500.
      renderer.cameraOriginY = halfCourt + quarterCourt;
      renderer.cameraOriginZ = -(courtLength + halfCourt);

      // --- Project the model and advance its rotation ---
      courtModel.project();
      // Advanced after project(), so the new angle shows on the next frame.
      courtModel.rotation += 2;
      // Keeps the angle within 0..360; exactly 360 is kept, 362 becomes 2.
      if(courtModel.rotation > 360) {
         courtModel.rotation -= 360;
      }

      // --- Draw filled court ground ---
      renderer.graphics.setColor(0, 150, 0);
      // The ground's corners are the start points of lines 0 to 3.
      renderer.drawPolygon(16,
            offsetX + courtModel.pointX[courtModel.lineFrom[0]], offsetY + courtModel.pointY[courtModel.lineFrom[0]],
            offsetX + courtModel.pointX[courtModel.lineFrom[1]], offsetY + courtModel.pointY[courtModel.lineFrom[1]],
            offsetX + courtModel.pointX[courtModel.lineFrom[2]], offsetY + courtModel.pointY[courtModel.lineFrom[2]],
            offsetX + courtModel.pointX[courtModel.lineFrom[3]], offsetY + courtModel.pointY[courtModel.lineFrom[3]],
            0, 0);

      // --- Draw the lines ---
      renderer.graphics.setColor(200, 200, 200);
      for(int idx = 0; idx < CourtModel.lineCount; idx++) {
         // Lines 0 to 39 are always drawn; lines 40 and up only on the formation screen.
         if(idx < 40 || idx > 39 && currentScreen == "formation") {
            renderer.graphics.drawLine(offsetX + courtModel.pointX[courtModel.lineFrom[idx]],
                  offsetY + courtModel.pointY[courtModel.lineFrom[idx]],
                  offsetX + courtModel.pointX[courtModel.lineTo[idx]],
                  offsetY + courtModel.pointY[courtModel.lineTo[idx]]);
         }
      }

      // --- Highlight the currently selected player position ---
      if(currentScreen == "formation") {
         renderer.graphics.setColor(0);
         // Only cursor values 0 to 4 get a marker; they select model points 40 to 44. The green
         // channel pulses over 3600 ms (10 ms per degree).
         if(editing & formationCursor[pickStep] < 5) {
            renderer.graphics.setColor(255,
                  renderer.abs(renderer.getCos((int)((System.currentTimeMillis() / 10L) % 360L))),
                  0);
            renderer.drawRoundShape(4,
                  -1 + offsetX + courtModel.pointX[40 + formationCursor[pickStep]],
                  -1 + offsetY + courtModel.pointY[40 + formationCursor[pickStep]],
                  3, 3,
                  30, 30);
         }
      }
   }

   /**
    * Updates and draws the bouncing side indicator.
    * Its x-position slides toward the left or the right edge depending on
    * whether the player's team plays at home.
    */
   public void updateSidebar() {
      // --- Bounce height of the indicator ---
      indicatorBounce = 128 - renderer.abs(renderer.getCos(
            (int)((System.currentTimeMillis() >> 3) % 360L)));
      // * binds before >>, so this is bounce * viewHeight / 512, e.g. 128 * 208 >> 9 = 52.
      indicatorBounce = indicatorBounce * renderer.viewHeight >> 9;

      renderer.drawBob(24, indicatorX, (renderer.centerY >> 1) + renderer.centerY + 2,
            renderer.anchorMidCenter);

      drawCursorBlink(indicatorX, indicatorBounce + renderer.centerY);

      // --- Animate x-position toward target ---
      if(seasonData.isHomeTeam && indicatorX > renderer.viewWidth >> 3) {
         // Slide left
         indicatorX += -((indicatorX - (renderer.viewWidth >> 3) >> 3) + 1);
      } else if(!seasonData.isHomeTeam && indicatorX < (renderer.viewWidth >> 3) * 7) {
         // Slide right
         indicatorX += ((renderer.viewWidth >> 3) * 7 -
               indicatorX >> 3) + 1;
      }
   }

   /**
    * Advances team selection.
    * seasonData.pickSlot is the slot currently being picked (0 .. 1).
    * After both teams are chosen, transitions to the match-option screen.
    */
   public void nextFlagPick() {
      // Only slot 0 advances to slot 1; a call while on slot 1 finishes the selection.
      if(seasonData.pickSlot < 1) {
         // --- Advance picker by one team ---
         seasonData.pickSlot++;

         // Preselect team 1 for the new slot, or team 2 if team 1 is already taken
         if(seasonData.teamPicks[seasonData.pickSlot - 1] != 1) {
            // Team 1 is preselected unless the previous slot already holds it, so both slots never
            // start on the same team.
            seasonData.teamPicks[seasonData.pickSlot] = 1;
         } else {
            seasonData.teamPicks[seasonData.pickSlot] = 2;
         }

         loadTeamStats(seasonData.teamPicks[seasonData.pickSlot]);

      } else {
         // --- Both teams chosen: go to match-option screen ---
         matchOptionSelection = 3;

         // Team level starts at 4, the top of the 1..4 range changeOption cycles, and refreshSlots
         // applies it.
         seasonData.kitChoice = 4;
         seasonData.refreshSlots();

         // The player controls the home or the away team
         if(seasonData.isHomeTeam) {
            // The player controls slot 0 when playing at home, slot 1 otherwise.
            seasonData.currentTeam = seasonData.teamPicks[0];
         } else {
            seasonData.currentTeam = seasonData.teamPicks[1];
         }

         currentScreen = "matchoption";
      }
   }

   /**
    * Plays one full round of the cup.
    * Steps:
    *   1. The match of the player's team is played.
    *   2. All other matches are simulated via seasonData.simulateGame(), with a
    *      progress bar shown.
    *   3. The results are shown and the round counter is advanced.
    */
   public void playRound() {
      // These stay 0 if the player's team is in no fixture this round; they only feed the progress
      // header.
      int homeScore = 0;
      int awayScore = 0;
      simulating = true;

      // --- Flag passed to the matches; off for more than 16 teams ---
      boolean breakTies = true;
      // The same flag goes to the player's match and to every simulated match.
      if(seasonData.activeCount > 16) {
         breakTies = false;
      }

      // --- Play the player's match ---
      for(int i = 0; i < seasonData.activeCount / 2; i++) {
         // pairs[0][i] is the home team and pairs[1][i] the away team of match i; there are
         // activeCount / 2 matches.
         if(seasonData.pairs[0][i] == seasonData.currentTeam ||
               seasonData.pairs[1][i] == seasonData.currentTeam) {

            seasonData.loadTeam(seasonData.pairs[0][i], true);
            seasonData.loadTeam(seasonData.pairs[1][i], false);

            if(!seasonData.matchAborted) {
               startMatch(seasonData.pairs[0][i], seasonData.pairs[1][i], breakTies);
            }

            // --- If aborted, the player's team loses by a few points ---
            if(seasonData.matchAborted) {
               // This is checked again after startMatch, so an abort raised before or during the
               // match ends in the forfeit score below. The flag is cleared so the next round does
               // not start as aborted.
               seasonData.matchAborted = false;
               if(seasonData.pairs[0][i] == seasonData.currentTeam) {
                  // Forfeit: the player's side gets 21 * (level + 1), e.g. 63 at level 2, and the
                  // opponent that plus randomInt(3) + 1.
                  seasonData.scores[0] = 21 * (seasonData.lengthIndex + 1);
                  seasonData.scores[1] = seasonData.scores[0] + (renderer.randomInt(3) + 1);
               } else {
                  seasonData.scores[1] = 21 * (seasonData.lengthIndex + 1);
                  seasonData.scores[0] = seasonData.scores[1] + (renderer.randomInt(3) + 1);
               }
            }

            // --- Save the score ---
            homeScore = seasonData.scores[0];
            awayScore = seasonData.scores[1];
            seasonData.pairScores[0][i] = seasonData.scores[0];
            seasonData.pairScores[1][i] = seasonData.scores[1];
         }
      }

      // --- Calculate all remaining matches ---
      renderer.total = seasonData.activeCount >> 1;
      // total is one step per fixture. The header drawn before each match shows the two selected
      // teams and the player's result, not the fixture being simulated. Because showProgressBar
      // increments before drawing, the first bar already shows 1 of total.
      renderer.progress = 0;
      for(int i = 0; i < seasonData.activeCount >> 1; i++) {
         // Show progress before each simulated match
         showProgressBar(renderer.texts[56],
               seasonData.teamPicks[0], seasonData.teamPicks[1], homeScore, awayScore);

         seasonData.loadTeam(seasonData.pairs[0][i], true);
         seasonData.loadTeam(seasonData.pairs[1][i], false);

         // Skip the player's match (already played above)
         if(seasonData.pairs[0][i] != seasonData.currentTeam &&
               seasonData.pairs[1][i] != seasonData.currentTeam) {
            seasonData.simulateGame(seasonData.pairs[0][i], seasonData.pairs[1][i], seasonData.scores, breakTies);
            seasonData.pairScores[0][i] = seasonData.scores[0];
            seasonData.pairScores[1][i] = seasonData.scores[1];
         }
      }

      // --- Show results and advance round ---
      showResultsList();
      // Incremented first, so setupStage receives the new round number.
      seasonData.stage++;
      seasonData.setupStage(seasonData.stage);
      simulating = false;
   }

   /**
    * Displays a progress bar below the match header.
    *
    * @param title          label drawn at the bottom of the screen
    * @param leftTeamIndex  index of the home team
    * @param rightTeamIndex index of the away team
    * @param leftScore      score of the home team
    * @param rightScore     score of the away team
    */
   public void showProgressBar(String title, int leftTeamIndex, int rightTeamIndex,
                              int leftScore, int rightScore) {
      // --- Prepare the canvas ---
      renderer.canDraw = true;
      renderer.clearScreen();
      // canDraw is set just above because drawBackground and drawTopBar return without drawing
      // while it is false.
      drawMatchHeader(leftTeamIndex, rightTeamIndex, leftScore, rightScore);

      // --- Advance the progress counter ---
      renderer.progress++;
      // Clamped so extra calls keep the bar at full width instead of running past the outline.
      if(renderer.progress > renderer.total) {
         renderer.progress = renderer.total;
      }

      // --- Draw the filled part of the bar ---
      renderer.pushClip();
      // total must be non-zero here. Filled width is (viewWidth - 20) * progress / total, e.g.
      // width 176, progress 3, total 8 gives 156 * 3 / 8 = 58.
      renderer.graphics.setClip(10 + renderer.clipMinX, renderer.clipBottom - 35,
            (renderer.viewWidth - 20) * renderer.progress / renderer.total,
            15);
      renderer.graphics.setColor(150, 10, 10);
      renderer.drawRoundShape(4,
            10 + renderer.clipMinX, renderer.clipBottom - 35,
            (renderer.viewWidth - 20) * renderer.progress / renderer.total, 15,
            13, 13);
      renderer.popClip();

      // --- Draw the outline of the bar ---
      renderer.graphics.setColor(255, 255, 255);
      renderer.drawRoundShape(3,
            10 + renderer.clipMinX, renderer.clipBottom - 35, renderer.viewWidth - 20,
            15, 8, 8);

      // --- Draw the progress label ---
      renderer.drawText(1, renderer.centerX,
            renderer.clipBottom - 27,
            title, 0);

      renderer.flushFrame();
   }

   /**
    * Shows the final score of a match until the action key or the key in
    * actionKeyCode is pressed. If the match was aborted, resets the game state.
    */
   public void showFinalScore() {
      renderer.resetFrameTimer();

      // & polls both keys every frame; the loop blocks until either is down.
      while(!renderer.isActionPressed() & !renderer.isKeyHeld(actionKeyCode)) {
         renderer.clearScreen();
         drawMatchHeader(seasonData.teamPicks[0], seasonData.teamPicks[1], seasonData.scores[0], seasonData.scores[1]);
         drawSoftKeys(renderer.texts[37], "");
         renderer.flushFrame();
         renderer.throttleFrame(100);
      }

      if(seasonData.matchAborted) {
         resetGame();
      }

      // Clears key state after the key that ended the wait.
      renderer.releaseAllKeys();
   }

   /**
    * Renders the match header used by showFinalScore() and showProgressBar().
    * Shows background, bars, team badges, team names and scores.
    *
    * @param leftTeamIndex  index of the home team
    * @param rightTeamIndex index of the away team
    * @param leftScore      home score
    * @param rightScore     away score
    */
   public void drawMatchHeader(int leftTeamIndex, int rightTeamIndex,
                              int leftScore, int rightScore) {
      // --- Background ---
      drawBackground(1);
      drawTopBar();

      // --- Team badges ---
      drawIfVisible(leftTeamIndex, renderer.viewWidth >> 2,
            renderer.centerY - 5, 0, true);
      // Badges, names and scores sit at a quarter and three quarters of the width, e.g. 44 and 132
      // at width 176.
      drawIfVisible(rightTeamIndex, (renderer.viewWidth >> 2) * 3,
            renderer.centerY - 5, 0, true);

      // --- Team names ---
      renderer.graphics.setColor(255, 255, 255);
      renderer.setFont(0, 0, 8);
      // A team number doubles as its index into texts, so texts 1 to 16 hold team names.
      renderer.drawText(1, renderer.viewWidth >> 2,
            renderer.centerY - 20,
            renderer.texts[leftTeamIndex],
            0);
      renderer.drawText(1, (renderer.viewWidth >> 2) * 3,
            renderer.centerY - 20,
            renderer.texts[rightTeamIndex],
            0);

      // --- Scores ---
      renderer.graphics.setColor(255, 255, 0);
      renderer.setFont(0, 1, 16);
      renderer.drawText(1, renderer.viewWidth >> 2,
            renderer.centerY + 40,
            Integer.toString(leftScore),
            0);
      renderer.drawText(1, (renderer.viewWidth >> 2) * 3,
            renderer.centerY + 40,
            Integer.toString(rightScore),
            0);
      // Back to the size-8 font after the size-16 scores.
      renderer.setFont(0, 0, 8);
   }

   /**
    * Displays the list of match results of the current round until the
    * action key or the key in actionKeyCode is pressed.
    * Row spacing and first row depend on the round number.
    */
   public void showResultsList() {
      // --- Determine first row and row spacing ---
      int firstRow = 2;
      // Round 0 and 1 use rowSpacing[0] from row 2, round 2 uses rowSpacing[1] from row 1, round 3
      // uses rowSpacing[2]. spacingIndex indexes the 4-entry rowSpacing, so round must not exceed
      // 4.
      int spacingIndex = 0;
      if(seasonData.stage > 0) {
         spacingIndex = seasonData.stage - 1;
         if(seasonData.stage > 1) {
            firstRow = 1;
         }
      }

      while(!renderer.isActionPressed() & !renderer.isKeyHeld(actionKeyCode)) {
         // --- Prepare frame ---
         renderer.clearScreen();
         drawBackground(1);
         drawTopBar();
         drawTitle(renderer.texts[55]);
         drawSoftKeys(renderer.texts[37], "");

         renderer.setFont(64, 0, 8);

         // --- Draw each result row ---
         for(int i = 0; i < seasonData.activeCount >> 1; i++) {
            // Team names (left, yellow), clipped before the score column
            renderer.graphics.setColor(255, 255, 0);
            // Names are clipped to leave the width of " 0 - 0 " free for the score column.
            renderer.graphics.setClip(0, lineSpacing,
                  renderer.viewWidth - renderer.getTextWidth(" 0 - 0 "),
                  renderer.viewHeight - lineSpacing);
            renderer.drawText(1, 2,
                  rowSpacing[spacingIndex] * (i + firstRow) + 4,
                  renderer.texts[seasonData.pairs[0][i]] + " - " + renderer.texts[seasonData.pairs[1][i]],
                  1);

            // Score (right-aligned, white)
            renderer.graphics.setColor(255, 255, 255);
            // The clip is reset for the score, so each row's names set their own clip again.
            renderer.graphics.setClip(0, 0, renderer.viewWidth, renderer.viewHeight);
            renderer.drawText(1, renderer.viewWidth - 2,
                  rowSpacing[spacingIndex] * (i + firstRow) + 4,
                  seasonData.pairScores[0][i] + " - " + seasonData.pairScores[1][i],
                  -1);
         }

         handleEnd();
         renderer.throttleFrame(renderer.frameTime);
      }

      renderer.releaseAllKeys();
   }

   /**
    * Applies the main-menu choice made by the player:
    *   - 1  → single match
    *   - 2  → cup mode (new / load)
    *   - 3  → team editor
    *   - 4  → options screen
    *   - 5  → text screen "/dat/h1"
    *   - 6  → text screen "/dat/a1"
    *   - 7  → exit confirmation
    */
   public void applyMenuChoice() {
      if(mainMenuSelection == 1) {
         // --- Single match mode ---
         seasonData.matchAborted = false;
         seasonData.isFriendly = true;
         seasonData.pickSlot = 0;
         // Both slots start on team 1; nextFlagPick moves slot 1 off it.
         seasonData.teamPicks[0] = 1;
         seasonData.teamPicks[1] = 1;
         // Default speed 3, within the 1..6 range of changeOption.
         seasonData.computerLevel = 3;
         updateTeamLabelX();
         currentScreen = "homeaway";

      } else if(mainMenuSelection == 2) {
         // --- Cup mode ---
         seasonData.matchAborted = false;
         seasonData.isFriendly = false;
         newCupSelected = true;
         currentScreen = "newloadcup";

      } else if(mainMenuSelection == 3) {
         // --- Team editor ---
         currentScreen = "teamedit";

      } else if(mainMenuSelection == 4) {
         // --- Options ---
         currentScreen = "options";

      } else if(mainMenuSelection == 5) {
         renderer.runTextScreen("/dat/h1", 1);

      } else if(mainMenuSelection == 6) {
         renderer.runTextScreen("/dat/a1", 0);

      } else if(mainMenuSelection == 7) {
         // --- Exit confirmation ---
         confirming = true;
      }
   }

   /**
    * Handles the action key on the match screen menu. The action depends on
    * the current focus row.
    */
   public void handleMainAction() {
      if(focusRow == 1) {
         // While matchUnderway is set, the action only ends this menu via menuDone.
         if(!matchUnderway) {
            if(seasonData.isFriendly) {
               // Single match: play and return to menu
               startMatch(seasonData.teamPicks[0], seasonData.teamPicks[1], seasonData.visible);
               // showFinalScore resets the game itself after an abort; resetGame below runs in
               // either case.
               showFinalScore();
               resetGame();
               currentScreen = "mainmenu";
               matchEnded = true;
            } else {
               // Cup match: play a round and go to the cup screen
               playRound();
               currentScreen = "eurocup";
            }
         } else {
            menuDone = true;
         }

      } else if(focusRow == 2) {
         // --- Open the formation editor ---
         currentScreen = "formation";

      } else if(focusRow == 3) {
         // --- Show confirmation dialog ---
         confirming = true;
      }
   }

   /**
    * Changes the value of the option row selected by matchOptionSelection:
    *   - 3: level, 0..5 (wraps)
    *   - 4: game speed, 1..6 (wraps, single match only)
    *   - 1: first toggle (forced off outside single match)
    *   - 2: second toggle (forced off outside single match)
    *   - 5: team level, 1..4 (wraps), then reloads the teams
    *
    * @param direction "left" to decrease, anything else to increase
    */
   public void changeOption(String direction) {
      if(matchOptionSelection == 3) {
         // direction is compared by reference, so callers must pass the literal "left"; any other
         // string, even a built copy of "left", counts as increasing.
         if(direction == "left") {
            seasonData.lengthIndex--;
            // Level wraps within 0..5 in both directions.
            if(seasonData.lengthIndex < 0) {
               seasonData.lengthIndex = 5;
            }
         } else {
            seasonData.lengthIndex++;
            if(seasonData.lengthIndex > 5) {
               seasonData.lengthIndex = 0;
            }
         }
      } else if(matchOptionSelection == 4 & seasonData.isFriendly) {
         // Reached only in single match; in cup mode row 4 matches no branch and the speed is
         // unchanged.
         if(direction == "left") {
            seasonData.computerLevel--;
            if(seasonData.computerLevel < 1) {
               seasonData.computerLevel = 6;
            }
         } else {
            seasonData.computerLevel++;
            if(seasonData.computerLevel > 6) {
               seasonData.computerLevel = 1;
            }
         }
      } else if(matchOptionSelection == 1) {
         // The toggles ignore direction; outside single match they are always forced off.
         if(!seasonData.isFriendly) {
            seasonData.enabled = false;
         } else if(seasonData.enabled) {
            seasonData.enabled = false;
         } else {
            seasonData.enabled = true;
         }
      } else if(matchOptionSelection == 2) {
         if(!seasonData.isFriendly) {
            seasonData.visible = false;
         } else if(seasonData.visible) {
            seasonData.visible = false;
         } else {
            seasonData.visible = true;
         }
      } else if(matchOptionSelection == 5) {
         if(direction == "left") {
            seasonData.kitChoice--;
            if(seasonData.kitChoice < 1) {
               seasonData.kitChoice = 4;
            }
            // Team data is reloaded after every team-level change.
            refreshTeams();
         } else {
            seasonData.kitChoice++;
            if(seasonData.kitChoice > 4) {
               seasonData.kitChoice = 1;
            }
            refreshTeams();
         }
      }
   }

   /**
    * Resets the game to its initial state:
    *   - clears team selection and cup data
    *   - returns the menu cursors to their default positions
    *   - resets the team data
    */
   public void resetGame() {
      // --- Reset team and cup state ---
      seasonData.activeCount = 16;
      seasonData.done = false;
      seasonData.won = false;
      seasonData.teamPicks[0] = 1;
      seasonData.teamPicks[1] = 1;
      seasonData.pickSlot = 0;
      focusRow = 1;
      matchOptionSelection = 3;
      mainMenuSelection = 1;
      seasonData.isHomeTeam = true;
      confirming = false;
      cupPlacingTeams = false;
      cupChoosingCell = false;
      cupAtStart = true;
      cupPickingTeam = false;
      seasonData.enabled = true;
      seasonData.visible = true;
      editing = false;
      editingPlayer = false;

      cupSelection = 1;

      // --- Reset grid cursor and scroll offset ---
      editCol = 0;
      editRow = 0;
      scrollOffset = 0;

      // --- Reset formation cursors ---
      formationCursor[0] = 0;
      formationCursor[1] = 0;
      squadListTop = 0;

      // history must hold at least 31 entries.
      for(int i = 0; i < 31; i++) {
         seasonData.history[i] = 0;
      }

      // Runs last, after activeCount and the selections are back at their defaults.
      seasonData.clearGrid();
   }

   /**
    * Reloads the team data. While bob image 60 is not loaded, both the home (0)
    * and away (1) slots are loaded first with and then without the preview flag.
    */
   public void refreshTeams() {
      // Only while bob image 60 is not loaded. Each slot is loaded first with active[slot] set and
      // then with it cleared, so the flag ends false.
      if(renderer.bobImages[60] == null) {
         seasonData.active[0] = true;
         seasonData.applyStyle(0, seasonData.teamPicks[0]);
         seasonData.active[0] = false;
         seasonData.applyStyle(0, seasonData.teamPicks[0]);
         seasonData.active[1] = true;
         seasonData.applyStyle(1, seasonData.teamPicks[1]);
         seasonData.active[1] = false;
         seasonData.applyStyle(1, seasonData.teamPicks[1]);
      }
      // Runs whether or not the slots were reloaded.
      seasonData.refreshSlots();
   }

   /**
    * Draws the heading of the cup screen, depending on the current cup state:
    *   - At the start: the selected cup text with pulsing side arrows.
    *   - While a slot is pending: the team in the selected grid cell.
    *   - While a flag is pending: the chosen team, arrows and its badge.
    *   - Otherwise: text 50.
    */
   public void drawMenuTitle() {
      renderer.graphics.setColor(255, 255, 0);
      renderer.setFont(0, 1, 0);

      if(cupAtStart) {
         // cupSelection picks texts from 46 up, e.g. 1 gives text 46.
         renderer.drawText(1, renderer.centerX, (renderer.viewHeight >> 2) - 20,
               renderer.texts[45 + cupSelection],
               0);
         renderer.graphics.setColor(255, 230 -
               renderer.abs(renderer.getCos((int)((System.currentTimeMillis() / 5L) % 360L))),
               0);
         drawSideArrows((renderer.viewHeight >> 2) - 20);
      } else if(cupPickingTeam) {
         renderer.drawText(1, renderer.centerX, (renderer.viewHeight >> 2) - 12,
               renderer.texts[seasonData.grid[editCol][editRow]],
               0);
      } else if(cupPlacingTeams) {
         renderer.drawText(1, renderer.centerX - 10, (renderer.viewHeight >> 2) - 20,
               renderer.texts[teamToPlace],
               0);
         if(!cupChoosingCell) {
            // Pulsing arrows
            renderer.graphics.setColor(255,
                  230 - renderer.abs(renderer.getCos((int)((System.currentTimeMillis() / 5L) % 360L))),
                  0);
            drawLeftArrow(renderer.viewWidth - 5,
                  (renderer.viewHeight >> 2) - 20);
            drawRightArrow(renderer.viewWidth - 42,
                  (renderer.viewHeight >> 2) - 20);
         }
         drawIfVisible(teamToPlace, renderer.viewWidth - 22,
               lineSpacing + 2, 0, true);
      } else if(!cupAtStart && !cupPickingTeam && !cupPlacingTeams) {
         renderer.drawText(1, renderer.centerX, (renderer.viewHeight >> 2) - 20,
               renderer.texts[50],
               0);
      }
   }

   /**
    * Renders the 4x4 flag grid depending on the active screen.
    *   - "selectflag"  : 16 team badges with spinners on the selected teams.
    *   - "teamedit"    : 16 team badges with a spinner on the edited team.
    *   - default       : cup grid badges, empty cells drawn as circles.
    */
   public void drawTeamGrid() {
      if(!renderer.canDraw) {
         return;
      }

      // & binds tighter than |, so this reads selectflag OR (cup_selectflag AND cupPickingTeam).
      if(currentScreen == "selectflag" | currentScreen == "cup_selectflag" & cupPickingTeam) {
         drawRatingBar(renderer.centerX - renderer.centerX / 2 + 8, 5, renderer.centerX / 9, averageRating);
      }

      // team numbers the cells 1 to 16 row by row, so team t sits in column (t - 1) % 4, row (t -
      // 1) / 4; team 6 is column 1, row 1. Columns are viewWidth / 5 apart, e.g. 35 px at width
      // 176.
      for(int i = 0, team = 1; i < 4; i++) {
         for(int j = 0; j < 4; j++) {
            if(currentScreen == "selectflag") {
               drawIfVisible(team, renderer.viewWidth / 5 * (j + 1),
                     19 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1), 0, false);
               team++;

               // Show spinners on selected team slots
               if((seasonData.teamPicks[0] - 1) % 4 == j &&
                     (seasonData.teamPicks[0] - 1) / 4 == i &&
                     seasonData.pickSlot > 0) {
                  // Slot 0's team gets a green spinner once it is locked (pickSlot > 0).
                  drawSpinner(renderer.viewWidth / 5 * (j + 1) - 2,
                        18 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                        30, false);
               }
               if((seasonData.teamPicks[1] - 1) % 4 == j &&
                     (seasonData.teamPicks[1] - 1) / 4 == i &&
                     seasonData.pickSlot > 1) {
                  // Slot 1's team gets a red spinner once pickSlot > 1.
                  drawSpinner(renderer.viewWidth / 5 * (j + 1) - 2,
                        18 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                        30, true);
               }
               // Marks the team being picked in the current slot; pickSlot < 2 keeps this to the
               // two slots.
               if((seasonData.teamPicks[seasonData.pickSlot] - 1) % 4 == j &&
                     (seasonData.teamPicks[seasonData.pickSlot] - 1) / 4 == i &&
                     seasonData.pickSlot < 2) {
                  if(seasonData.pickSlot == 0) {
                     drawSpinner(renderer.viewWidth / 5 * (j + 1) - 2,
                           18 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                           30, false);
                  } else {
                     drawSpinner(renderer.viewWidth / 5 * (j + 1) - 2,
                           18 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                           30, true);
                  }
               }

            } else if(currentScreen == "teamedit") {
               // --- Team-edit screen ---
               drawIfVisible(team, 10 + renderer.viewWidth / 5 * (j + 1) - 8,
                     20 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1), 0, false);
               drawSpinner(renderer.viewWidth / 5 * (editCol + 1),
                     19 + (renderer.viewHeight / 3 << 1) / 4 * (editRow + 1),
                     30, false);
               team++;
            } else if(seasonData.grid[j][i] == 0) {
               // Empty cell
               renderer.graphics.setColor(255, 255, 255);
               // grid is indexed [column][row], and 0 marks an empty cell. The 30x30 circle is
               // shifted left 15 px to centre it on the column x.
               renderer.graphics.drawArc(renderer.viewWidth / 5 * (j + 1) - 15,
                     19 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                     30, 30, 0, 360);
            } else {
               // Draw the team badge
               drawIfVisible(seasonData.grid[j][i],
                     10 + renderer.viewWidth / 5 * (j + 1) - 8,
                     20 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1), 0, false);
            }
         }
      }

      // --- Draw spinners for special states ---
      if(cupPickingTeam) {
         drawSpinner(renderer.viewWidth / 5 * (editCol + 1),
               19 + (renderer.viewHeight / 3 << 1) / 4 * (editRow + 1),
               30, false);
      }
      if(!cupAtStart && !cupPlacingTeams && !cupPickingTeam) {
         drawSpinner(renderer.viewWidth / 5 * (editCol + 1),
               19 + (renderer.viewHeight / 3 << 1) / 4 * (editRow + 1),
               30, false);
      }
      if(cupPlacingTeams && cupChoosingCell) {
         drawSpinner(renderer.viewWidth / 5 * (editCol + 1),
               19 + (renderer.viewHeight / 3 << 1) / 4 * (editRow + 1),
               30, false);
      }
   }

   /**
    * Draws a rotating arc made of 5 segments below the given centre
    * (green shades for the first team, red shades for the second).
    */
   public void drawSpinner(int cx, int topY, int radius, boolean secondTeam) {
      int offset = radius >> 1;
      // One full turn every 1440 ms (milliseconds / 4, mod 360).
      int rotation = (int)((System.currentTimeMillis() >> 2) % 360L);

      if(secondTeam) {
         // Offset by half a turn so a second-team spinner on the same cell sits opposite the
         // first.
         rotation -= 180;
      }

      // Draw 5 segments in lighter and lighter colours
      for(int i = 0; i < 5; i++) {
         if(!secondTeam) {
            renderer.graphics.setColor(i * 50, 255, i * 50);
         } else {
            renderer.graphics.setColor(255, i * 50, i * 50);
         }
         // Each of the 5 segments spans 30 degrees behind the previous one, 150 degrees in all,
         // lightening as i * 50 reaches 200. The second arc, one pixel larger, thickens the
         // stroke.
         renderer.graphics.drawArc(cx - offset, topY, radius, radius, rotation - 30 * i, 30);
         renderer.graphics.drawArc(cx - offset - 1, topY - 1, radius + 2, radius + 2, rotation - 30 * i, 30);
      }
   }

   /**
    * Draws the header of the team selection: the two side labels
    * (texts 25 and 26, swapped by teamIndex) and the selected team names.
    */
   public void drawHeader() {
      renderer.setFont(0, 0, 8);
      renderer.graphics.setColor(255, 255, 0);
      updateTeamIndex();

      // --- Side labels ---
      renderer.drawText(1, 2, lineSpacing + 2 + renderer.halfLineHeight,
            renderer.texts[25 + teamIndex],
            1);
      // teamIndex must be 0 or 1. The left label is text 25 + teamIndex and this one 26 -
      // teamIndex, so 0 gives 25/26 and 1 swaps them.
      renderer.drawText(1, renderer.viewWidth - 2, lineSpacing + 2 +
            renderer.halfLineHeight,
            renderer.texts[26 - teamIndex],
            -1);

      // --- Left team name ---
      renderer.graphics.setColor(255, 255, 255);
      renderer.drawText(1, 2, lineSpacing + 4 +
            (renderer.getFontHeight() + renderer.halfLineHeight),
            renderer.texts[seasonData.teamPicks[0]],
            1);

      // --- Right team name ---
      if(seasonData.pickSlot > 0) {
         // The right name appears only once slot 0 is locked.
         renderer.drawText(1, renderer.viewWidth - 2,
               lineSpacing + 4 + (renderer.getFontHeight() +
                     renderer.halfLineHeight),
               renderer.texts[seasonData.teamPicks[1]],
               -1);
      }
   }

   /**
    * Draws the horizontal lines below the top bar and above the bottom bar.
    */
   public void drawTopBar() {
      if(!renderer.canDraw) {
         return;
      }
      renderer.graphics.setColor(255, 255, 255);
      renderer.drawPrimitive(0, 0, lineSpacing, renderer.viewWidth, lineSpacing);
      renderer.drawPrimitive(0, 0, renderer.viewHeight - lineSpacing,
            renderer.viewWidth, renderer.viewHeight - lineSpacing);
   }

   /**
    * Draws the horizontal line above the bottom bar.
    */
   public void drawBottomBar() {
      if(!renderer.canDraw) {
         return;
      }
      renderer.graphics.setColor(255, 255, 255);
      renderer.drawPrimitive(0, 0, renderer.viewHeight - lineSpacing,
            renderer.viewWidth, renderer.viewHeight - lineSpacing);
   }

   /**
    * Fills the area between the top and the bottom bar with a brown background.
    */
   public void drawBackground(int anchor) {
      if(!renderer.canDraw) {
         return;
      }
      renderer.pushClip();
      // Fills only between the bars, e.g. y 16 to 192 at height 208 with lineSpacing 16.
      renderer.graphics.setClip(0, lineSpacing, renderer.viewWidth,
            renderer.viewHeight - (lineSpacing << 1));
      renderer.graphics.setColor(189, 154, 115);
      renderer.drawPrimitive(2, 0, 0, renderer.viewWidth,
            renderer.viewHeight);
      renderer.popClip();
   }

   /**
    * Draws one animated menu cursor sprite and moves its y position toward
    * the target by 1/8 of the remaining distance plus 1 per frame.
    *
    * @param xPos     x position
    * @param yPos     current y position
    * @param leftSide true for the cursor left of the menu, false for the right one
    * @param targetY  target y position
    * @return updated yPos
    */
   public int animateMenuCursor(int xPos, int yPos, boolean leftSide, int targetY) {
      // Horizontal sway derived from a cosine wave
      if(leftSide) {
         xPos -= renderer.abs(renderer.getCos(
               (int)((System.currentTimeMillis() >> 3) % 360L))) >> 2;
      } else if(!leftSide) {
         xPos += renderer.abs(renderer.getCos(
               (int)((System.currentTimeMillis() >> 3) % 360L))) >> 2;
      }

      // Proportional vertical approach toward target
      if(yPos > targetY) {
         // Moves 1/8 of the distance plus 1, e.g. 40 px away gives a step of 6. The +1 stops it
         // stalling under 8 px, and the step never exceeds the distance, so it never overshoots.
         yPos -= (yPos - targetY >> 3) + 1;
      } else if(yPos < targetY) {
         yPos += (targetY - yPos >> 3) + 1;
      }

      // Clip to one 16x16 frame of the sprite strip
      renderer.graphics.setClip(xPos - 8, yPos - 8, 16, 16);

      // Pick one of 8 frames by time
      int frameX = xPos - ((int)((System.currentTimeMillis() >> 7) % 8L) << 4);
      // The frame index changes every 128 ms and cycles over 8 frames. The strip is shifted left
      // 16 px per frame so the 16x16 clip shows just that frame.
      renderer.drawBob(5, frameX - 8, yPos - 8, 4 | 0x10);

      // Restores the full clip after the single-frame clip above.
      renderer.graphics.setClip(0, 0, renderer.viewWidth, renderer.viewHeight);
      return yPos;
   }

   /**
    * Draws the 7 main-menu entries as a vertical list centred around centerY,
    * with animated cursors on both sides of the selected entry.
    *
    * @param centerX centre x (not used)
    * @param centerY centre y
    * @param rowCount number of rows (used to centre the list vertically)
    */
   public void drawMainMenu(int centerX, int centerY, int rowCount) {
      if(!renderer.canDraw) {
         return;
      }
      renderer.setFont(0, 1, 8);

      // Centres the rows: with 7 rows of 16 px the list starts 56 px above centerY, plus
      // halfLineHeight.
      int startY = centerY - (rowCount * lineSpacing >> 1) + renderer.halfLineHeight;

      // --- Draw the animated side cursors ---
      menuCursorY = animateMenuCursor(renderer.centerX - 45, menuCursorY, true,
            startY + 6 + lineSpacing * (mainMenuSelection - 1));
      // The second call starts from the y the first call just returned, so menuCursorY eases toward
      // the row twice per frame and the right cursor is drawn one step ahead of the left one.
      menuCursorY = animateMenuCursor(renderer.centerX + 45, menuCursorY, false,
            startY + 6 + lineSpacing * (mainMenuSelection - 1));

      // --- Draw each label ---
      renderer.graphics.setColor(255, 255, 255);
      setSlotColor(1, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            renderer.halfLineHeight, renderer.texts[17], 0);
      setSlotColor(2, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 1 + renderer.halfLineHeight,
            renderer.texts[18],
            0);
      setSlotColor(3, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 2 + renderer.halfLineHeight,
            renderer.texts[19],
            0);
      setSlotColor(4, mainMenuSelection);
      // Entries 4 to 6 use texts 65 to 67. Slot numbers must match the choices in applyMenuChoice.
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 3 + renderer.halfLineHeight,
            renderer.texts[65],
            0);
      setSlotColor(5, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 4 + renderer.halfLineHeight,
            renderer.texts[66],
            0);
      setSlotColor(6, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 5 + renderer.halfLineHeight,
            renderer.texts[67],
            0);
      setSlotColor(7, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 6 + renderer.halfLineHeight,
            renderer.texts[20],
            0);
   }

   /**
    * Sets the drawing colour for a menu slot depending on whether it is
    * the selected one: selected -> (255,200,0); otherwise white.
    */
   public void setSlotColor(int slot, int selected) {
      if(slot == selected) {
         renderer.graphics.setColor(255, 200, 0);
      } else {
         renderer.graphics.setColor(255, 255, 255);
      }
   }

    public void drawCursorBlink(int x, int y) {
        if (!renderer.canDraw) {
            return;
        }
        renderer.graphics.setClip(x - 8, y - 8, 16, 16);
        // Shift a horizontal strip of 8 frames (16 px each) so one frame shows through the clip
        int shift = x - ((int) ((System.currentTimeMillis() >> 7) % 8L) << 4);
        // Frames change every 128 ms. At frame 3 the strip starts at x - 56, so its 16 px frame 3
        // covers x - 8 to x + 8, exactly the clip.
        renderer.drawBob(5, shift - 8, y - 8, renderer.anchorTopLeft);
        renderer.graphics.setClip(0, 0, renderer.viewWidth, renderer.viewHeight);
    }

    public void drawRatingBar(int x, int y, int count, int width) {
        // The bar is one step shorter than count: count 5 with width 9 gives a 36 px track and a
        // fill clipped to 36 px.
        count--;
        updateTeamIndex();
        renderer.graphics.setColor(190, 190, 200);
        renderer.drawRoundShape(3, x, y + 13, 9 * count, renderer.lineHeight - 2, 8, 8);
        renderer.graphics.setColor(seasonData.colorGreen);
        renderer.pushClip();
        renderer.graphics.setClip(x + 1, y + 15, width * count, 8);
        renderer.drawBob(6, x + 1, y + 15, renderer.anchorTopLeft);
        renderer.popClip();
    }

    /**
     * Reads /dat/t<layout>: a name line, then 11 lines whose fields 1 and 2 set x and z of courtModel
     * points 40 to 50, with y always 0.
     */
    public void loadFormationLayout(int layout) {
        int firstSlot = 40;
        String line = "".toString();
        String resource = null;
        resource = new StringBuffer().append("/dat/t").append(layout).toString();
        renderer.openResourceStream(resource);
        line = renderer.readLine();
        seasonData.formationName = line;
        for (int i = 0; i < 11; i++) {
            line = renderer.readLine();
            courtModel.setPosition(firstSlot + i, Integer.parseInt(renderer.getField(line, 1, ',')), 0, Integer.parseInt(renderer.getField(line, 2, ',')));
        }
        renderer.closeResource();
    }

    /**
     * Keeps a window of visibleRows rows starting at squadListTop, with squadListTop held in
     * 0..playersPerTeam-visibleRows. Leaving the window in the travel direction scrolls one row.
     * Leaving it on the other side means the selection wrapped, so the window jumps to the top or
     * the bottom.
     */
    public void scrollSquadList(int index, boolean up) {
        if (index >= visibleRows + squadListTop || index < squadListTop) {
            if (!up) {
                if (index >= visibleRows + squadListTop) {
                    if (squadListTop < SeasonData.playersPerTeam - visibleRows) {
                        squadListTop++;
                    }
                } else {
                    squadListTop = 0;
                }
            } else if (up) {
                if (index < squadListTop) {
                    if (squadListTop > 0) {
                        squadListTop--;
                    } else {
                        squadListTop = SeasonData.playersPerTeam - visibleRows;
                    }
                } else {
                    squadListTop = SeasonData.playersPerTeam - visibleRows;
                }
            }
        }
    }

    public void swapPlayers(int team, int from, int to) {
        Player held = new Player();
        held = seasonData.players[team][from];
        seasonData.players[team][from] = seasonData.players[team][to];
        seasonData.players[team][to] = held;
    }

    public void handlePairing() {
        boolean valid = true;
        int lastStarter = 4;
        updateTeamIndex();
        // Three states: the first call starts editing, the next takes the first pick, the one
        // after that the second pick and then the swap or substitution.
        if (!editing) {
            pickStep = 0;
            squadListTop = 0;
            editing = true;
        } else if (pickStep < 1) {
            // First pick: remember the player unless he is blocked or already substituted
            if (seasonData.players[teamIndex][formationCursor[0]].suspension > 0 || seasonData.players[teamIndex][formationCursor[0]].substitutedOut || seasonData.players[teamIndex][formationCursor[0]].substitutedIn) {
                valid = false;
            }
            if (valid) {
                pickStep++;
                formationCursor[1] = formationCursor[0];
            }
        } else {
            // Second pick is refused for a banned or already substituted player, and for a bench
            // index (above 4) once a substitution is recorded in substitutionPicks[teamIndex][1] or the
            // count in substitutionPicks[teamIndex][2] exceeds 300000.
            if (seasonData.players[teamIndex][formationCursor[1]].suspension > 0 || seasonData.players[teamIndex][formationCursor[1]].substitutedOut || seasonData.players[teamIndex][formationCursor[1]].substitutedIn || (substitutionPicks[teamIndex][2] > 300000) & (formationCursor[1] > lastStarter) || (substitutionPicks[teamIndex][1] > 0) & (formationCursor[1] > lastStarter)) {
                valid = false;
            }
            if (valid) {
                System.gc();
                editing = false;
                // A bench player is involved: record a substitution instead of a plain swap
                if ((formationCursor[1] > lastStarter | formationCursor[0] > lastStarter) & matchUnderway) {
                    menuDone = true;
                    if (formationCursor[1] > lastStarter) {
                        if (formationCursor[0] <= lastStarter) {
                            seasonData.players[teamIndex][formationCursor[0]].substitutedOut = true;
                            seasonData.players[teamIndex][formationCursor[1]].substitutedIn = true;
                            // substitutionPicks[teamIndex] keeps the 1-based index going off in [0], coming
                            // on in [1], and the substitution count in [2].
                            substitutionPicks[teamIndex][0] = formationCursor[0] + 1;
                            substitutionPicks[teamIndex][1] = formationCursor[1] + 1;
                            substitutionPicks[teamIndex][2]++;
                        }
                    } else if (formationCursor[0] > lastStarter) {
                        seasonData.players[teamIndex][formationCursor[1]].substitutedOut = true;
                        seasonData.players[teamIndex][formationCursor[0]].substitutedIn = true;
                        substitutionPicks[teamIndex][1] = formationCursor[0] + 1;
                        substitutionPicks[teamIndex][0] = formationCursor[1] + 1;
                        substitutionPicks[teamIndex][2]++;
                    }
                } else {
                    swapPlayers(teamIndex, formationCursor[0], formationCursor[1]);
                }
            }
        }
    }

    public void loadSoundSetting() {
        String storeName = "Sound";
        renderer.openRecordStore(storeName);
        if (renderer.getRecordText(1) == "null") {
            return;
        }
        renderer.soundEnabled = Integer.parseInt(renderer.getRecordText(1));
        renderer.closeRecordStore();
    }

    public void saveSoundSetting() {
        String storeName = "Sound";
        // Deleting first leaves a single record in the store, which loadSoundSetting reads as
        // record 1.
        renderer.deleteRecordStore(storeName);
        renderer.openRecordStore(storeName);
        renderer.addRecord(Integer.toString(renderer.soundEnabled));
        renderer.closeRecordStore();
    }

    public void saveLanguageSetting() {
        String storeName = "Lang";
        renderer.deleteRecordStore(storeName);
        renderer.openRecordStore(storeName);
        renderer.addRecord(Integer.toString(renderer.language));
        renderer.closeRecordStore();
    }

    public void loadKeySettings() {
        // Defaults come from the canvas first, so they stay in force when the store has no
        // records.
        upKeyCode = renderer.upKey;
        downKeyCode = renderer.downKey;
        leftKeyCode = renderer.leftKey;
        rightKeyCode = renderer.rightKey;
        actionKeyCode = renderer.fireKey;
        String storeName = "Keys";
        renderer.openRecordStore(storeName);
        if (renderer.getRecordText(1) == "null") {
            return;
        }
        // Key codes are stored with an offset of 256
        int keyValue = 0;
        try {
            keyValue = Integer.parseInt(renderer.getRecordText(1)) - 256;
        } catch (Exception ex) {
        }
        // Only stored values above 1 are taken; a failed parse leaves keyValue as it was.
        if (keyValue > -255) {
            upKeyCode = keyValue;
        }
        try {
            keyValue = Integer.parseInt(renderer.getRecordText(2)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            downKeyCode = keyValue;
        }
        try {
            keyValue = Integer.parseInt(renderer.getRecordText(3)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            leftKeyCode = keyValue;
        }
        try {
            keyValue = Integer.parseInt(renderer.getRecordText(4)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            rightKeyCode = keyValue;
        }
        try {
            keyValue = Integer.parseInt(renderer.getRecordText(5)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            actionKeyCode = keyValue;
        }
        try {
            keyValue = Integer.parseInt(renderer.getRecordText(6)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            keySoftLeft = keyValue;
        }
        renderer.closeRecordStore();
    }

    public void saveKeySettings() {
        String storeName = "Keys";
        // The store is deleted and recreated so the six records are written in the order
        // loadKeySettings reads them back, record 1 onward.
        renderer.deleteRecordStore(storeName);
        renderer.openRecordStore(storeName);
        renderer.addRecord(Integer.toString(upKeyCode + 256));
        renderer.addRecord(Integer.toString(downKeyCode + 256));
        renderer.addRecord(Integer.toString(leftKeyCode + 256));
        renderer.addRecord(Integer.toString(rightKeyCode + 256));
        renderer.addRecord(Integer.toString(actionKeyCode + 256));
        renderer.addRecord(Integer.toString(keySoftLeft + 256));
        renderer.closeRecordStore();
    }

    /**
     * 1 loads grid 0, 2 clears the grid for placing teams by hand, 3 loads the grid given by
     * randomInt(9) + 1. Any other value changes nothing.
     */
    public void applyCupGridMode() {
        if (cupSelection == 1) {
            seasonData.loadGrid(0);
            cupAtStart = false;
            cupPlacingTeams = false;
            cupPickingTeam = true;
            editCol = 0;
            editRow = 0;
        } else if (cupSelection == 2) {
            seasonData.clearGrid();
            cupAtStart = false;
            cupPlacingTeams = true;
            cupPickingTeam = false;
            cupChoosingCell = false;
            editCol = 0;
            editRow = 0;
        } else if (cupSelection == 3) {
            seasonData.loadGrid(renderer.randomInt(9) + 1);
            cupAtStart = false;
            cupPlacingTeams = false;
            cupPickingTeam = true;
            editCol = 0;
            editRow = 0;
        }
    }

    /**
     * Each press moves one step: choose the mode, then confirm a filled grid or place teams one
     * cell at a time, then start the cup with the selected cell.
     */
    public void advanceMenuState() {
        if (cupAtStart) {
            applyCupGridMode();
            // After mode 2 the first cell holds no team yet; loadTeamStats returns at once for 0.
            loadTeamStats(seasonData.grid[0][0]);
        } else if (cupPickingTeam) {
            cupAtStart = false;
            cupPickingTeam = false;
            cupPlacingTeams = false;
        } else if (cupPlacingTeams) {
            // Placing a team takes two presses: the first arms the cell, the second writes
            // teamToPlace and moves teamToPlace to the next unused value.
            if (!cupChoosingCell) {
                cupChoosingCell = true;
            } else {
                seasonData.grid[editCol][editRow] = teamToPlace;
                teamToPlace = findNextValue(true);
                cupChoosingCell = false;
                if (isGridFull()) {
                    cupAtStart = false;
                    cupPlacingTeams = false;
                    cupPickingTeam = true;
                    cupChoosingCell = false;
                    editCol = 0;
                    editRow = 0;
                    loadTeamStats(seasonData.grid[editCol][editRow]);
                }
            }
        } else if (!cupAtStart && !cupPickingTeam && !cupPlacingTeams) {
            seasonData.currentTeam = seasonData.grid[editCol][editRow];
            // currentTeamRow is 1-based: row 0 gives 1.
            seasonData.currentTeamRow = editRow + 1;
            startEuroCup();
        }
    }

    public void startEuroCup() {
        seasonData.stage = 1;
        seasonData.setupStage(seasonData.stage);
        currentScreen = "eurocup";
    }

    public void drawCupBracket(int offset) {
        // Counts of 3 and 5 to 7 match no branch and leave the title undrawn.
        if (seasonData.activeCount > 8) {
            drawTitle(renderer.texts[51]);
        } else if (seasonData.activeCount == 8) {
            drawTitle(new StringBuffer().append(renderer.texts[85]).append(" ").append(renderer.texts[62]).toString());
        } else if (seasonData.activeCount == 4) {
            drawTitle(new StringBuffer().append(renderer.texts[85]).append(" ").append(renderer.texts[63]).toString());
        } else if (seasonData.activeCount <= 2) {
            drawTitle(renderer.texts[63]);
        }
        renderer.graphics.setColor(255, 255, 255);
        // Bracket: 16 first-round slots, then quarter finals, semi finals, the final pair and the winner
        for (int i = 0; i < 31; i++) {
            if (i < 8) {
                renderer.drawPrimitive(5, 22 + offset, rowSpacing[0] * (i + 2) + 5, 14, 0);
                // The vertical connector is drawn only from even entries, so each pair is joined
                // once.
                if (i % 2 == 0) {
                    renderer.drawPrimitive(5, 37 + offset, rowSpacing[0] * (i + 2) + 5, 0, rowSpacing[0]);
                }
                drawIfVisible(seasonData.history[i], 12 + offset, rowSpacing[0] * (i + 2) - 4, 1, false);
            }
            if (i >= 8 && i < 16) {
                renderer.drawPrimitive(5, 287 + offset, rowSpacing[0] * (i - 8 + 2) + 5, 13, 0);
                if (i % 2 == 0) {
                    renderer.drawPrimitive(5, 287 + offset, rowSpacing[0] * (i - 8 + 2) + 5, 0, rowSpacing[0]);
                }
                drawIfVisible(seasonData.history[i], 312 + offset, rowSpacing[0] * (i - 8 + 2) - 4, 1, false);
            }
            if (i >= 16 && i < 20) {
                int slot = i - 16;
                // A next-round entry sits halfway between its two feeders. With rowSpacing[0] =
                // 10, quarter slot 0 is at 30, midway between first-round rows at 25 and 35.
                renderer.drawPrimitive(5, 50 + offset, rowSpacing[0] * ((slot << 1) + 2) + (rowSpacing[0] >> 1) + 5, -13, 0);
                renderer.drawPrimitive(5, 72 + offset, rowSpacing[0] * ((slot << 1) + 2) + (rowSpacing[0] >> 1) + 5, 14, 0);
                if (slot % 2 == 0) {
                    renderer.drawPrimitive(5, 87 + offset, rowSpacing[0] * ((slot << 1) + 2) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 1);
                }
                drawIfVisible(seasonData.history[i], 64 + offset, rowSpacing[0] * ((slot << 1) + 2) + (rowSpacing[0] >> 1) - 8, 0, false);
            }
            if (i >= 20 && i < 24) {
                int slot = i - 20;
                renderer.drawPrimitive(5, 250 + offset, rowSpacing[0] * ((slot << 1) + 2) + (rowSpacing[0] >> 1) + 5, -13, 0);
                renderer.drawPrimitive(5, 272 + offset, rowSpacing[0] * ((slot << 1) + 2) + (rowSpacing[0] >> 1) + 5, 14, 0);
                if (slot % 2 == 0) {
                    renderer.drawPrimitive(5, 237 + offset, rowSpacing[0] * ((slot << 1) + 2) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 1);
                }
                drawIfVisible(seasonData.history[i], 264 + offset, rowSpacing[0] * ((slot << 1) + 2) + (rowSpacing[0] >> 1) - 8, 0, false);
            }
            if (i >= 24 && i < 26) {
                int slot = i - 24;
                renderer.drawPrimitive(5, 100 + offset, rowSpacing[0] * (slot * 4 + 3) + (rowSpacing[0] >> 1) + 5, -13, 0);
                renderer.drawPrimitive(5, 122 + offset, rowSpacing[0] * (slot * 4 + 3) + (rowSpacing[0] >> 1) + 5, 14, 0);
                if (slot % 2 == 0) {
                    renderer.drawPrimitive(5, 137 + offset, rowSpacing[0] * (slot * 4 + 3) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 2);
                }
                drawIfVisible(seasonData.history[i], 114 + offset, rowSpacing[0] * (slot * 4 + 3) + (rowSpacing[0] >> 1) - 8, 0, false);
            }
            if (i >= 26 && i < 28) {
                int slot = i - 26;
                renderer.drawPrimitive(5, 200 + offset, rowSpacing[0] * (slot * 4 + 3) + (rowSpacing[0] >> 1) + 5, -13, 0);
                renderer.drawPrimitive(5, 222 + offset, rowSpacing[0] * (slot * 4 + 3) + (rowSpacing[0] >> 1) + 5, 14, 0);
                if (slot % 2 == 0) {
                    renderer.drawPrimitive(5, 187 + offset, rowSpacing[0] * (slot * 4 + 3) + (rowSpacing[0] >> 1) + 5, 0, rowSpacing[0] << 2);
                }
                drawIfVisible(seasonData.history[i], 214 + offset, rowSpacing[0] * (slot * 4 + 3) + (rowSpacing[0] >> 1) - 8, 0, false);
            }
            if (i == 28) {
                renderer.drawPrimitive(5, 151 + offset, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) + 5, -6, 0);
                drawIfVisible(seasonData.history[i], 136 + offset, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 4, 1, false);
            }
            if (i == 29) {
                renderer.drawPrimitive(5, 178 + offset, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) + 5, -6, 0);
                drawIfVisible(seasonData.history[i], 188 + offset, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 4, 1, false);
            }
            if (i == 30) {
                drawIfVisible(seasonData.history[i], 166 + offset, rowSpacing[0] * 5 + (rowSpacing[0] >> 1) - 8, 0, false);
            }
        }
    }

    /**
     * done leads to the losers screen, won to the winners screen, otherwise the match option
     * resets to 3 on the current screen.
     */
    public void routeAfterCup() {
        seasonData.tryAdvance();
        if (!seasonData.done) {
            if (!seasonData.won) {
                matchOptionSelection = 3;
            } else {
                currentScreen = "winnercup";
            }
        } else {
            currentScreen = "losercup";
        }
    }

    /**
     * Slots are stores SaveGame0..2. An empty slot gets score 0 and slotEmpty true, which
     * toggleSaveMenu uses to refuse loading it.
     */
    public void loadSaveSlots() {
        for (int slot = 0; slot < 3; slot++) {
            renderer.openRecordStore(new StringBuffer().append("SaveGame").append(slot).toString());
            if (renderer.getRecordText(1) == "null") {
                slotTeams[slot] = 0;
                slotEmpty[slot] = true;
            } else if (renderer.getRecordText(1) != "null") {
                slotTeams[slot] = Integer.parseInt(renderer.getRecordText(1));
                slotEmpty[slot] = false;
            }
            renderer.closeRecordStore();
        }
    }

    /**
     * Steps teamToPlace up or down through 1..SeasonData.teamCount with wrap-around, skipping values
     * already placed in the 4x4 grid. With 16 teams, from 16 going up, 17 wraps to delta -15,
     * giving 1.
     */
    public int findNextValue(boolean up) {
        boolean found = false;
        int delta = 0;
        do {
            if (up) {
                delta++;
            } else {
                delta--;
            }
            if (teamToPlace + delta < 1) {
                delta = SeasonData.teamCount - teamToPlace;
            }
            if (teamToPlace + delta > SeasonData.teamCount) {
                delta = -(teamToPlace - 1);
            }
            boolean exists = false;
            for (int row = 0; row < 4 && !exists; row++) {
                for (int col = 0; col < 4 && !exists; col++) {
                    if (seasonData.grid[col][row] == teamToPlace + delta) {
                        exists = true;
                    }
                }
            }
            found = exists ? false : true;
            // Wrapped all the way round: no other free value
            if (delta == 0) {
                return teamToPlace;
            }
        } while (!found);
        return teamToPlace + delta;
    }

    /**
     * 0 marks an empty cell; the grid is indexed [col][row].
     */
    public boolean isGridFull() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (seasonData.grid[col][row] == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public void startPlayerEdit() {
        // Grid 0 is loaded only to read the team at the edit cell, then cleared, so the read has
        // to come before clearGrid.
        seasonData.loadGrid(0);
        editedTeam = seasonData.grid[editCol][editRow];
        seasonData.clearGrid();
        formationCursor[0] = 0;
        squadListTop = 0;
        seasonData.isHomeTeam = true;
        editing = true;
        seasonData.loadTeamRecords(editedTeam, true);
        currentScreen = "playeredit";
    }

    /**
     * saveSlot 3 toggles the advanced menu. Slots 0-2 ask for confirmation, except that loading or
     * using the advanced menu needs a non-empty slot.
     */
    public void toggleSaveMenu() {
        if (saveSlot < 3 && !deleteMode) {
            if (currentScreen == "loadgame" && !slotEmpty[saveSlot]) {
                confirming = true;
            } else if (currentScreen == "savegame") {
                confirming = true;
            }
        } else if (saveSlot < 3 && deleteMode && !slotEmpty[saveSlot]) {
            confirming = true;
        }
        if (saveSlot == 3) {
            if (deleteMode) {
                deleteMode = false;
            } else {
                deleteMode = true;
            }
        }
    }

    public void handleCupMenu() {
        if (newCupSelected) {
            currentScreen = "cup_selectflag";
        } else if (!newCupSelected) {
            currentScreen = "loadgame";
            loadSaveSlots();
        }
    }

    public void checkCupOptions() {
        seasonData.tryAdvance();
        if (!seasonData.done) {
            if (!seasonData.won) {
                matchOptionSelection = 3;
                seasonData.kitChoice = 2;
                currentScreen = "matchoption";
            } else {
                currentScreen = "winnercup";
            }
        } else {
            currentScreen = "losercup";
        }
    }

    /**
     * Team ids are 1-based and stored as TEAM0, TEAM1 and so on; 0 means no team and keeps the
     * previous totals. Fields 5, 6 and 7 of each player record are summed.
     */
    public void loadTeamStats(int team) {
        if (team == 0) {
            return;
        }
        String line = "".toString();
        totalStamina = 0;
        totalPassing = 0;
        totalShooting = 0;
        String storeName = new StringBuffer().append("TEAM").append(team - 1).toString();
        renderer.openRecordStore(storeName);
        for (int i = 0; i < SeasonData.playersPerTeam; i++) {
            line = renderer.getRecordText(i + 1);
            totalStamina += Integer.parseInt(renderer.getField(line, 5, ','));
            totalShooting += Integer.parseInt(renderer.getField(line, 6, ','));
            totalPassing += Integer.parseInt(renderer.getField(line, 7, ','));
        }
        int total = totalStamina + totalShooting + totalPassing;
        // Example: total 1200 over 20 players gives 60, then 48 after the 12 is taken off.
        averageRating = total / SeasonData.playersPerTeam;
        averageRating -= 12;
        renderer.closeRecordStore();
    }

    /**
     * Example: 3 - 4 = -1 wraps to 15.
     */
    public void moveTeamPickUp() {
        seasonData.teamPicks[seasonData.pickSlot] -= 4;
        if (seasonData.teamPicks[seasonData.pickSlot] < 1) {
            seasonData.teamPicks[seasonData.pickSlot] += 16;
        }
        if (seasonData.pickSlot == 1 && seasonData.teamPicks[seasonData.pickSlot] == seasonData.teamPicks[seasonData.pickSlot - 1]) {
            seasonData.teamPicks[seasonData.pickSlot] -= 4;
        }
        if (seasonData.teamPicks[seasonData.pickSlot] < 1) {
            seasonData.teamPicks[seasonData.pickSlot] += 16;
        }
        loadTeamStats(seasonData.teamPicks[seasonData.pickSlot]);
    }

    /**
     * Picks wrap within 1..16. The second pick (pickSlot 1) skips the first pick's value, then
     * wraps again. Example: 14 + 4 = 18 becomes 2, and if pick 0 is 2 it becomes 6.
     */
    public void moveTeamPickDown() {
        seasonData.teamPicks[seasonData.pickSlot] += 4;
        if (seasonData.teamPicks[seasonData.pickSlot] > 16) {
            seasonData.teamPicks[seasonData.pickSlot] -= 16;
        }
        if (seasonData.pickSlot == 1 && seasonData.teamPicks[seasonData.pickSlot] == seasonData.teamPicks[seasonData.pickSlot - 1]) {
            seasonData.teamPicks[seasonData.pickSlot] += 4;
        }
        if (seasonData.teamPicks[seasonData.pickSlot] > 16) {
            seasonData.teamPicks[seasonData.pickSlot] -= 16;
        }
        loadTeamStats(seasonData.teamPicks[seasonData.pickSlot]);
    }

    public void moveTeamPickLeft() {
        seasonData.teamPicks[seasonData.pickSlot]--;
        if (seasonData.teamPicks[seasonData.pickSlot] < 1) {
            seasonData.teamPicks[seasonData.pickSlot] = 16;
        }
        if (seasonData.pickSlot == 1 && seasonData.teamPicks[seasonData.pickSlot] == seasonData.teamPicks[seasonData.pickSlot - 1]) {
            seasonData.teamPicks[seasonData.pickSlot]--;
        }
        if (seasonData.teamPicks[seasonData.pickSlot] < 1) {
            seasonData.teamPicks[seasonData.pickSlot] = 16;
        }
        loadTeamStats(seasonData.teamPicks[seasonData.pickSlot]);
    }

    public void moveTeamPickRight() {
        seasonData.teamPicks[seasonData.pickSlot]++;
        if (seasonData.teamPicks[seasonData.pickSlot] > 16) {
            seasonData.teamPicks[seasonData.pickSlot] = 1;
        }
        if (seasonData.pickSlot == 1 && seasonData.teamPicks[seasonData.pickSlot] == seasonData.teamPicks[seasonData.pickSlot - 1]) {
            seasonData.teamPicks[seasonData.pickSlot]++;
        }
        if (seasonData.teamPicks[seasonData.pickSlot] > 16) {
            seasonData.teamPicks[seasonData.pickSlot] = 1;
        }
        loadTeamStats(seasonData.teamPicks[seasonData.pickSlot]);
    }

	public void handleInput() {
		// While a binding slot is highlighted, the next key pressed is stored in slot optionIndex
		// (1..5). A key already bound to any slot, including this one, is ignored. Either way all
		// keys are released and the method returns, so the press cannot also move through the
		// menu.
		if(capturingKey && renderer.getPressedKey() != 0){
			int pressedKey = renderer.getPressedKey();

			if(pressedKey != upKeyCode && pressedKey != downKeyCode && pressedKey != leftKeyCode && pressedKey != rightKeyCode && pressedKey != actionKeyCode){

				if(optionIndex == 1){
					upKeyCode = renderer.getPressedKey();
				}
				if(optionIndex == 2){
					downKeyCode = renderer.getPressedKey();
				}
				if(optionIndex == 3){
					leftKeyCode = renderer.getPressedKey();
				}
				if(optionIndex == 4){
					rightKeyCode = renderer.getPressedKey();
				}
				if(optionIndex == 5){
					actionKeyCode = renderer.getPressedKey();
				}

			}

			renderer.releaseAllKeys();
			capturingKey = false;
			return;
		}

		if(confirming){
			handleConfirmDialog();
		}else{

			if(renderer.isUpHeld()){
				if(currentScreen == "mainmenu"){

					renderer.releaseUp();

					mainMenuSelection--;

					if (mainMenuSelection < 1){
						mainMenuSelection = mainMenuCount;
					}

				}else if(currentScreen == "selectflag"){

					renderer.releaseUp();

					moveTeamPickUp();

				}else if(currentScreen == "matchoption"){

					renderer.releaseUp();

					matchOptionSelection--;

					// This menu only cycles between selections 3 and 4.
					if(matchOptionSelection < 3){
						matchOptionSelection = 4;
					}
				}else if(currentScreen == "options"){

					renderer.releaseUp();

					if(!capturingKey && optionIndex > 0){
						optionIndex--;
					}
				}else if(currentScreen == "matchmenu"){

					renderer.releaseUp();

					focusRow--;
					if(focusRow < 1)
						focusRow=3;

				}else if(currentScreen == "formation"){

					renderer.releaseUp();

					if(editing == true){
						formationCursor[pickStep]--;     // move up
						if(formationCursor[pickStep] < 0)
							formationCursor[pickStep] = seasonData.playersPerTeam - 1;  // wrap

						scrollSquadList(formationCursor[pickStep], true);
					}else{
						int activeIndex = squadListTop;

						if(activeIndex > 0){
							squadListTop--;
						}
					}

				}else if(currentScreen == "teamedit"){
					renderer.releaseUp();
					editRow--;

					if(editRow < 0){
						editRow=3;
					}

				}else if(currentScreen == "cup_selectflag"){
					renderer.releaseUp();
					if(cupPickingTeam || (cupPlacingTeams && cupChoosingCell)){
						editRow--;

						if(editRow < 0){
							editRow=3;
						}
						// editRow and editCol wrap within 0..3 and index seasonData.grid directly, so
						// the grid must be at least 4 by 4. Stats are reloaded after every move.
						loadTeamStats(seasonData.grid[editCol][editRow]);
					}
				}
				else if(currentScreen == "playeredit"){

					renderer.releaseUp();

					if(editingPlayer == false){
						formationCursor[pickStep]--;     // move up
						if(formationCursor[pickStep] < 0)
							formationCursor[pickStep] = seasonData.playersPerTeam - 1;  // wrap

						scrollSquadList(formationCursor[pickStep], true);
					}

				}else if(currentScreen == "loadgame" || currentScreen == "savegame"){
					renderer.releaseUp();

					// Up and down do not move the slot here. They only refresh the slot list, and
					// left and right choose among slots 0..2.
					loadSaveSlots();
				}
				else if(currentScreen == "newloadcup"){

					renderer.releaseUp();

					newCupSelected = true;

				}

			}

			if(renderer.isDownHeld()){

				if(currentScreen == "mainmenu"){

					renderer.releaseDown();

					mainMenuSelection++;

					if(mainMenuSelection > mainMenuCount)
						mainMenuSelection = 1;
				}
				else if(currentScreen == "selectflag"){

					renderer.releaseDown();

					moveTeamPickDown();

				}
				else if(currentScreen == "matchoption"){

					renderer.releaseDown();

					matchOptionSelection++;

					if(matchOptionSelection > 4){
						matchOptionSelection = 3;
					}

				}
				else if(currentScreen == "options"){

					renderer.releaseDown();

					if(!capturingKey && optionIndex < 5){
						optionIndex++;
					}

				}
				else if(currentScreen == "matchmenu"){

					renderer.releaseDown();

					focusRow++;
					if(focusRow > 3)
						focusRow = 1;

				}else if(currentScreen == "formation"){

					renderer.releaseDown();

					if(editing == true){
						formationCursor[pickStep]++;     // move down
						if(formationCursor[pickStep] >= seasonData.playersPerTeam)
							formationCursor[pickStep] = 0;  // wrap top

						scrollSquadList(formationCursor[pickStep], false);

					}else{
						// squadListTop stops once squadListTop plus visibleRows reaches
						// playersPerTeam. For example, with 11 players and 5 visible rows it stops
						// at 6.
						int activeIndex = squadListTop + visibleRows;
						if(activeIndex < seasonData.playersPerTeam ){
							squadListTop++;
						}
					}

				}else if(currentScreen == "teamedit"){
					renderer.releaseDown();
					editRow++;

					if(editRow > 3){
						editRow=0;
					}

				}else if(currentScreen == "cup_selectflag"){
					renderer.releaseDown();

					if(cupPickingTeam || (cupPlacingTeams && cupChoosingCell)){
						editRow++;

						if(editRow > 3){
							editRow=0;
						}
						loadTeamStats(seasonData.grid[editCol][editRow]);
					}
				}
				else if(currentScreen == "playeredit"){

					renderer.releaseDown();

					if(editingPlayer == false){
						formationCursor[0]++;     // move down
						if(formationCursor[0] >= seasonData.playersPerTeam)
							formationCursor[0] = 0;  // wrap top

						scrollSquadList(formationCursor[0], false);

					}
				}

				else if(currentScreen == "loadgame" || currentScreen == "savegame"){
					renderer.releaseDown();
					loadSaveSlots();
				}
				else if(currentScreen == "newloadcup"){

					renderer.releaseDown();
					newCupSelected = false;

				}
				else if(currentScreen == "eurocup"){

					renderer.releaseDown();
					currentScreen = "savegame";
					loadSaveSlots();
				}

			}

			if(renderer.isLeftHeld()){

				if(currentScreen != "mainmenu"){
					if(currentScreen == "homeaway"){

						renderer.releaseLeft();
						seasonData.isHomeTeam = true;

					}
					else if(currentScreen == "selectflag"){

						renderer.releaseLeft();

						moveTeamPickLeft();
					}

					else if(currentScreen == "matchoption"){

						renderer.releaseLeft();

						changeOption("left");

					}
					else if(currentScreen == "options"){

						renderer.releaseLeft();

						if(optionIndex == 0){
							if(renderer.soundEnabled > 0){
								renderer.soundEnabled = 0;
								renderer.stopSound(1);
							}else{
								renderer.soundEnabled = 1;
							}
						}

					}else if(currentScreen == "formation"){

						renderer.releaseLeft();

						if(seasonData.formationId <= 1 ){
							seasonData.formationId = seasonData.formationCount;
						}else {
							seasonData.formationId--;
						}

						loadFormationLayout(seasonData.formationId);
					}
					else if(currentScreen == "teamedit"){

						renderer.releaseLeft();

						editCol--;
						if(editCol<0){
							editCol=3;
						}

					}else if(currentScreen == "cup_selectflag"){
						renderer.releaseLeft();

						if(cupAtStart){
							if(cupSelection > 1){
								cupSelection--;
							}else{
								cupSelection = 3;

							}
						}else{

							if(cupPickingTeam || (cupPlacingTeams && cupChoosingCell)){

								editCol--;
								if(editCol<0){
									editCol=3;
								}
								loadTeamStats(seasonData.grid[editCol][editRow]);
							}
							else if(cupPlacingTeams && cupChoosingCell == false){
								teamToPlace = findNextValue(false);
							}
						}
					}
					else if(currentScreen == "eurocup"){
						// Unlike the other screens, these branches do not release the key, so
						// holding it keeps scrolling. The offset moves in steps of bracketScrollStep and stays
						// at or below 0. With a viewWidth of 240 and bracketScrollStep 4, it runs from 0 down
						// to -84.
						if(scrollOffset <= -bracketScrollStep)
							scrollOffset+=bracketScrollStep;
					}else if(currentScreen == "loadgame" || currentScreen == "savegame"){

						renderer.releaseLeft();

						if(saveSlot > 0 ){
							saveSlot--;
						}

						loadSaveSlots();
					}

				}
			}
			if(renderer.isRightHeld()){

				if(currentScreen == "mainmenu"){

				}else{

					if(currentScreen == "homeaway"){

						renderer.releaseRight();
						seasonData.isHomeTeam = false;

					}
					else if(currentScreen == "selectflag"){

						renderer.releaseRight();

						moveTeamPickRight();
					}
					else if(currentScreen == "matchoption"){

						renderer.releaseRight();

						changeOption("right");
					}
					else if(currentScreen == "options"){

						renderer.releaseRight();

						if(optionIndex == 0){
							if(renderer.soundEnabled > 0){
								renderer.soundEnabled = 0;
								renderer.stopSound(1);
							}else{
								renderer.soundEnabled = 1;
							}
						}

					}
					else if(currentScreen == "formation"){

						renderer.releaseRight();

						if(seasonData.formationId >= seasonData.formationCount ){
							seasonData.formationId = 1;
						}else {
							seasonData.formationId++;
						}

						loadFormationLayout(seasonData.formationId);

					}else if(currentScreen == "teamedit"){
						renderer.releaseRight();
						editCol++;
						if(editCol>3){
							editCol=0;
						}

					}else if(currentScreen == "cup_selectflag"){
						renderer.releaseRight();
						if(cupAtStart){

							if(cupSelection < 3){
								cupSelection++;
							}else{
								cupSelection = 1;

							}

						}else{

							if(cupPickingTeam || (cupPlacingTeams && cupChoosingCell)){
								editCol++;
								if(editCol>3){
									editCol=0;
								}
								loadTeamStats(seasonData.grid[editCol][editRow]);
							}
							else if(cupPlacingTeams && cupChoosingCell == false){
								teamToPlace = findNextValue(true);
							}
						}
					}
					else if(currentScreen == "eurocup"){
						if(scrollOffset > -(324-renderer.viewWidth)){
							scrollOffset -= bracketScrollStep;
						}
					}else if(currentScreen == "loadgame" || currentScreen == "savegame"){
						renderer.releaseRight();

						if(saveSlot < 2 ){
							saveSlot++;
						}

						loadSaveSlots();
					}
				}
			}
			// The single | evaluates both key checks every time.
			if(renderer.isActionPressed()| renderer.isKeyHeld(actionKeyCode)){
				if(currentScreen == "mainmenu"){

					// Keys are released before the action, so a held key does not fire again on
					// the next call or on the screen the action switches to.
					renderer.releaseAllKeys();

					applyMenuChoice();
				}
				else if(currentScreen == "homeaway"){

					renderer.releaseAllKeys();

					currentScreen = "selectflag";
					loadTeamStats(1);

				}
				else if(currentScreen == "selectflag"){
					renderer.releaseAllKeys();
					nextFlagPick();

				}else if(currentScreen == "matchoption"){

					renderer.releaseAllKeys();

					currentScreen = "matchmenu";
					focusRow = 1;
					seasonData.loadTeamRecords(seasonData.teamPicks[0], true);
					seasonData.loadTeamRecords(seasonData.teamPicks[1], false);

				}else if(currentScreen == "options"){
					renderer.releaseAllKeys();
					// Slot 0 is the sound toggle, so only rows 1..5 can enter key capture.
					if(!capturingKey && optionIndex >0){
						capturingKey = true;
					}

				}
				else if(currentScreen == "matchmenu"){

					renderer.releaseAllKeys();
					handleMainAction();

				}else if(currentScreen == "formation"){

					renderer.releaseAllKeys();
					handlePairing();

				}
				else if(currentScreen == "cup_selectflag"){
					renderer.releaseAllKeys();

					advanceMenuState();
				}
				else if(currentScreen == "eurocup"){
					renderer.releaseAllKeys();

					checkCupOptions();
				}
				else if(currentScreen == "losercup"){
					renderer.releaseAllKeys();

					resetGame();

					currentScreen = "mainmenu";
					matchEnded = true;

				}
				else if(currentScreen == "winnercup"){

					renderer.releaseAllKeys();

					resetGame();
					currentScreen = "mainmenu";
					matchEnded = true;
				}
				else if(currentScreen == "teamedit"){

					renderer.releaseAllKeys();

					startPlayerEdit();

				}
				else if(currentScreen == "playeredit"){

					renderer.releaseAllKeys();

					if(editingPlayer == false){
						editingPlayer = true;
					}else{
						editingPlayer = false;
					}
				}
				else if(currentScreen == "loadgame" || currentScreen == "savegame"){
					renderer.releaseAllKeys();
					toggleSaveMenu();
				}
				else if(currentScreen == "newloadcup"){

					renderer.releaseAllKeys();
					handleCupMenu();
				}


			}
			if(renderer.isBackHeld()){

				if(currentScreen == "homeaway"){
					renderer.releaseBack();
					seasonData.isHomeTeam = true;
					currentScreen = "mainmenu";
					matchEnded = true;
				}
				else if(currentScreen == "selectflag"){

					renderer.releaseBack();

					// Each back step resets the current pick to 1 and steps to the previous pick.
					// Backing out of pick 0 returns to the home and away choice.
					if(seasonData.pickSlot > 0){
						seasonData.teamPicks[seasonData.pickSlot] = 1;
						seasonData.pickSlot--;
					}
					else{
						seasonData.teamPicks[seasonData.pickSlot] = 1;
						updateTeamLabelX();
						currentScreen = "homeaway";
					}
				}
				else if(currentScreen == "matchoption"){
					renderer.releaseBack();

					if(seasonData.isFriendly){
						currentScreen = "selectflag";
					}else{
						currentScreen = "eurocup";
					}
				}
				else if(currentScreen == "options"){
					renderer.releaseBack();
					// Key bindings and sound are saved only when leaving the options screen this
					// way.
					saveKeySettings();
					saveSoundSetting();
					currentScreen = "mainmenu";
					matchEnded = true;
				}
				else if(currentScreen == "matchmenu"){

					renderer.releaseBack();

					// Sets exitViaBack before confirming, so handleConfirmDialog takes its exitViaBack branch for
					// this exit.
					exitViaBack = true;
					confirming = true;

				}else if(currentScreen == "formation"){

					renderer.releaseBack();

					if(editing == true){
						editing = false;
						formationCursor[0] = 0;
						formationCursor[1] = 0;

					}else{
						pickStep = 0;
						squadListTop = 0;
						editing = false;
						currentScreen = "matchmenu";
					}

				}else if(currentScreen == "teamedit"){

					renderer.releaseBack();
					resetGame();
					currentScreen = "mainmenu";
					matchEnded = true;
				}
				else if(currentScreen == "playeredit"){

					renderer.releaseBack();

					seasonData.saveTeam(editedTeam-1);

					currentScreen = "teamedit";
					editingPlayer = false;
				}
				else if(currentScreen == "cup_selectflag"){
					renderer.releaseBack();
					// Back unwinds the cup setup one level at a time. It first clears the flag
					// toggle, then clears the grid and returns to the start, and from the start it
					// goes to the new or load cup screen.
					if(cupAtStart){
						currentScreen = "newloadcup";
					}
					else if(cupPlacingTeams){
						if(cupChoosingCell){
							cupChoosingCell = false;
						}else{
							seasonData.clearGrid();
							cupAtStart = true;
							cupPlacingTeams = false;
							cupPickingTeam = false;
						}
					}
					else if(cupPickingTeam){
						seasonData.clearGrid();
						cupAtStart = true;
						cupPlacingTeams = false;
						cupPickingTeam = false;
					}
					else if(cupAtStart == false && cupPickingTeam == false && cupPlacingTeams == false){
						cupAtStart = false;
						cupPlacingTeams = false;
						cupPickingTeam = true;
					}

				}
				else if(currentScreen == "eurocup"){
					renderer.releaseBack();
					confirming = true;
				}else if(currentScreen == "loadgame"){

					renderer.releaseBack();
					deleteMode = false;
					saveSlot = 0;
					currentScreen = "newloadcup";
				}
				else if(currentScreen == "savegame"){

					renderer.releaseBack();
					deleteMode = false;
					saveSlot = 0;
					currentScreen = "eurocup";

					routeAfterCup();
				}
				else if(currentScreen == "newloadcup"){

					renderer.releaseBack();
					currentScreen = "mainmenu";
					matchEnded = true;
				}
			}// back
		} // confirming
	}


	/**
	 * Handles the yes or no dialog shown while confirming. Action carries out the exit, load, save
	 * or delete for currentScreen. The back key cancels and also clears exitViaBack.
	 */
	public void handleConfirmDialog(){

		if(renderer.isActionPressed() | renderer.isKeyHeld(actionKeyCode)){
			renderer.releaseAllKeys();
			confirming = false;
			if(currentScreen == "mainmenu")
				exitRequested = true;

			if(currentScreen == "eurocup"){
				currentScreen = "mainmenu";
				matchEnded = true;
				resetGame();

			}else if(currentScreen == "matchmenu"){

				if(exitViaBack == false){

					if(seasonData.isFriendly){
						currentScreen = "mainmenu";

						if(matchUnderway == false){
							resetGame();
						}

						seasonData.matchAborted = true;
					}else{
						currentScreen = "eurocup";
					}

					matchEnded = true;

				}else{
					if(seasonData.isFriendly){
						currentScreen = "mainmenu";
					}else{
						currentScreen = "eurocup";
					}

					seasonData.matchAborted = true;
					matchEnded = true;
					exitViaBack = false;
				}

			}
			else if(currentScreen == "loadgame"){

				if(!deleteMode){

					// deleteMode switches this confirmation from loading the slot to deleting
					// it.
					seasonData.loadGame(saveSlot);

					currentScreen = "eurocup";

					// Loading a save always enters cup mode, so isFriendly is cleared after the load.
					seasonData.isFriendly = false;

					routeAfterCup();

				}else if(deleteMode){

					seasonData.deleteSave(saveSlot);
					loadSaveSlots();
					deleteMode = false;
				}
			}
			else if(currentScreen == "savegame"){

				if(!deleteMode){

					seasonData.saveGame(saveSlot);
					loadSaveSlots();
					currentScreen = "eurocup";

					routeAfterCup();

				}else if(deleteMode){

					seasonData.deleteSave(saveSlot);
					loadSaveSlots();
					deleteMode = false;
				}
			}
		}

		if(renderer.isKeyHeld(renderer.backKey)){
			renderer.releaseKey(renderer.backKey);

			confirming = false;
			exitViaBack = false;
		}

	}

	/**
	 * Pausing the MIDlet ends it rather than suspending it.
	 */
	public void pauseApp()  { notifyDestroyed(); }
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	// ══════════════════════════════════════════════════════════════════
	// MAIN LOOP
	// ══════════════════════════════════════════════════════════════════


	public void startMatch(int homeTeam, int awayTeam, boolean isAI) {
		matchUnderway = true;
		matchEnded = false;
		tipOffWinner = 0;
		int j;
		aiEnabled = isAI;

		int b = 0;
		int bb = 0;

		boolean matchFinished = false;

		renderer.stopSound(1);
		renderer.drawPattern(1, 0, 0, 0, "");
		renderer.canDraw = true;

		initSprites();

		// load teams

		seasonData.teamPicks[0] = homeTeam;
		seasonData.teamPicks[1] = awayTeam;

		matchTeams[0] = new Team();
		matchTeams[1] = new Team();

		// The two teams are given opposite directions of play.
		matchTeams[0].direction = -1;
		matchTeams[0].fouls = 0;
		matchTeams[0].score = 0;
		matchTeams[0].teamName = renderer.texts[homeTeam];
		matchTeams[0].emblem = drawIfVisible(homeTeam,0,0,0,false);

		matchTeams[0].controlled = -1;
		matchTeams[0].formation = 1; // set modifier
		matchTeams[0].form = 0; // set form

		matchTeams[0].bonus = 0;
		matchTeams[0].substitutions = 0;
		for(b=0;b<5;b++) {
			matchTeams[0].shootoutMade[b]=false;
		}


		substitutionPicks[0][2] =0;
		if(homeTeam == seasonData.currentTeam){ //user controlled team
			controlledSide = 0;
			matchTeams[0].controlled = 0;
			matchTeams[0].formation = seasonData.formationId;
		}

		matchTeams[1].direction = 1;
		matchTeams[1].fouls = 0;
		matchTeams[1].score = 0;
		matchTeams[1].teamName = renderer.texts[awayTeam];
		matchTeams[1].emblem = drawIfVisible(awayTeam,0,0,0,false);

		matchTeams[1].formation = seasonData.formationId;
		matchTeams[1].controlled = -1;
		matchTeams[1].formation = 1;
		matchTeams[1].form = 0;

		matchTeams[1].bonus = 0;
		matchTeams[1].substitutions = 0;
		for(bb=0;bb<5;bb++) {
			matchTeams[1].shootoutMade[bb]=false;
		}

		substitutionPicks[1][2] =0;
		if(awayTeam == seasonData.currentTeam){
			controlledSide = 1;
			matchTeams[1].controlled = 0;
			matchTeams[1].formation = seasonData.formationId;
		}


		//set positions
		for(b=0;b<=1;b++){

			scatterActors(b);

			// Each side gets 11 slots: side 0 uses units 1..11 and side 1 uses units 12..22. Index
			// 0 is left for the ball and 23 for the extra unit.
			for(j=1;j<12;j++){
				spawnUnit(b,j+11*b,b,matchTeams[b].positions.x[j],matchTeams[b].positions.y[j]);
			}


			// Only the first five of each side stay active, which are units 1..5 and 12..16. These
			// are exactly the ranges that updateTeamUnits updates every tick.
			for(j=6;j<12;j++){
				units[j+11*b].active = false;
			}
		}


		resetDefaults();
		seasonData.refreshSlots();
		renderer.canDraw = true;
		renderer.clearScreen();
		renderer.queueLength = 0;
		renderer.total = 7;
		renderer.progress = 0;

		for (int i = 0; i < particleCount; i++) particles[i] = new Particle();

		cameraFocusX = 0;
		cameraFocusY = 0;

		// Both field bounds are offsets from courtNearDepth.
		farQuarterDepth = courtNearDepth + fieldDepth;
		nearQuarterDepth = courtNearDepth + eighthWidth;

		spawnUnit(1, 23, 2, 0,0);

		units[23].kind = refereeKind;
		units[23].acceleration = 400;
		units[23].roundCount = 1;
		units[23].active = true; //slot is occupied

		//ball
		units[0] = new Unit();
		units[0].possession = 0;
		units[0].stamina = playerStamina;
		units[0].state = stateBall;
		units[0].teamIndex = -1;
		units[0].active = true;

		resetPlayerStats();
		renderer.playSound(0, 1, 0, 8);

		cursorSlot = 0;
		period = 0;
		gameClock = 0;
		overtime = false;
		gameOver = false;
		gameOverTicks = 0;
		activePlayer = 1;
		phaseTicks = 0;
		finished = false;
		totalShooting = 0;
		cornerTaken = false;
		restartTimer = 0;
		shootoutMode = false;
		isFreeThrow = false;
		activeRestartCode = 0;
		ballTouchedThisTick = false;
		gameOver = false;
		firstHalf = true;
		// Converts the chosen round length from minutes to milliseconds, so 3 gives 180000.
		periodLengthMs = 60000* seasonData.roundLengths[seasonData.lengthIndex];
		roundNumber = 0;

		renderer.stopSound(1);
		renderer.stopSound(2);

		saveOrLoadUnits(-1);

		startRound(1);

		teamFoulLimit = 4;

		// main loop

		renderer.drawPattern(1, 0, 0, 0, "");

		renderer.resetFrameTimer();

		int stepCountSpare = 0;
		// The loop starts with freezeTimer set to 30.
		freezeTimer = 30;

		// Each iteration is one tick. It runs until matchEnded is set or 51 ticks have passed
		// after gameOver.
		while (matchFinished==false) {

			animSteps += 40;

			// The post-increment is compared before the reset. This cycles frameIndex through 1,
			// 2, 0 with a period of three ticks.
			if(frameIndex++>1) frameIndex = 0;

			// The same pattern gives animTick the values 0..16, a period of 17 ticks.
			if(animTick++>15) animTick = 0;


			ballTouchedThisTick = false;
			ballLive = ((activePlayer == 0) & (restartCode == 0) & (activeRestartCode==0));

			activeRestartKind = renderer.abs(activeRestartCode);
			isSidelineInbound = activeRestartKind==1;
			isBaselineInbound = activeRestartKind==2;
			isFoulRestart = activeRestartKind==4;
			// shootoutMode forces isFreeThrow on whatever the input code is.
			isFreeThrow = activeRestartKind==5 | shootoutMode;
			isJumpBall = activeRestartKind==10;

			// the two sides take turns each tick
			currentSide = (1-currentSide);
			if(matchTeams[currentSide].cooldown>0) {
				matchTeams[currentSide].cooldown--;
			}

			updateUnitOrder();

			// Reset each tick before the unit updates, so values from the previous tick do not
			// carry over.
			closestUnit = 0;
			closestDistance = 100000;

			updateTeamUnits(0, 1, 5);

			updateTeamUnits(1, 12, 16);

			updateTeamUnits(1, 23, 23);

			//run only controlled player
			if(units[0].contact != 0){
				int unitIndex = units[0].contact;

				updateZone(unitIndex, units[unitIndex].teamIndex);
				findNearestAllies(unitIndex, units[unitIndex].teamIndex, true,true);
				units[unitIndex].partner = pickTarget(unitIndex, units[unitIndex].teamIndex, matchTeams[units[unitIndex].teamIndex].controlled < 0, true);
			}

			updatePhysics(0, 0);


			// Focus goes to the first non-zero entry in this order. A set subInSlot
			// wins over the ball holder, then flagA, then followedUnit, and finally the ball.
			if		(subInSlot > 0) updateCamera(subOutUnit);
			else if (ballHolder > 0)                 updateCamera(ballHolder);
			else if (flagA > 0)                 updateCamera(flagA);
			else if (followedUnit > 0)                 updateCamera(followedUnit);
			else                                   updateCamera(0);

			updateRules();

			if (!ballTouchedThisTick) {
				// Clears the toucher's contact counter and the last toucher's counter before
				// zeroing the ball's own indices. Reversing this order would lose the indices
				// first, so the counters would never be cleared. When no one is in contact, index
				// 0 is the ball itself, so the first writes land harmlessly on units[0].
				units[units[0].contact].contact = 0; units[units[0].lastContact].lastContact = 0; units[0].contact = 0; units[0].lastContact = 0;
				idleTickCount++;
			} else {
				// A touch in this tick adds one to the touching unit's counter, so the counter
				// measures consecutive ticks of contact.
				if (units[0].contact  != 0) units[units[0].contact].contact++;
				if (units[0].lastContact != 0) units[units[0].lastContact].lastContact++;
			}

			if (renderer.canDraw) {

				drawScenery();
				drawUnitsAndBaskets();


				drawScoreboard();
				drawUnitBar(units[0].contact);
				updateParticles();
				drawEffect();

			}

			stepEffect();
			advanceTick();
			// matchMenuAllowed is true only while handleEnd runs during the loop.
			matchMenuAllowed = true;
			handleEnd();

			matchMenuAllowed = false;

			//  test fps
			if(renderer.isKeyHeld('1')){
				// '1' and '2' change frameTime by 10 per press, with no bounds.
				renderer.frameTime-=10;
				renderer.releaseAllKeys();
			}
			if(renderer.isKeyHeld('2')){
				renderer.frameTime+=10;
				renderer.releaseAllKeys();
			}

			renderer.throttleFrame(renderer.frameTime);

			// Star, hash or the back key pauses the match.
			if(renderer.isKeyHeld('*')
					| renderer.isKeyHeld('#') | renderer.isKeyHeld(renderer.backKey)){
				renderer.paused = true;
			}

			// After gameOver the loop keeps running. gameOverTicks counts those ticks, and the match
			// ends on the 51st.
			if(gameOver){
				gameOverTicks += 1;
			}

			if (matchEnded | gameOverTicks >50){
				matchFinished = true;
			}

		} //game loop

		renderer.stopSound(1);
		renderer.stopSound(2);

		seasonData.scores[0] = matchTeams[0].score;
		seasonData.scores[1] = matchTeams[1].score;

		// matchEnded is only true here when the match was left early. The side whose controller is
		// -1 is then awarded the higher score. With lengthIndex 1, the other side gets 42 and this
		// side gets 42 plus randomInt(3)+1.
		if (matchEnded == true){

			if(matchTeams[0].controlled == -1){
				seasonData.scores[1] = 21 * (seasonData.lengthIndex+1);
				seasonData.scores[0] = seasonData.scores[1] + (renderer.randomInt(3)+1);

			}else{
				seasonData.scores[0] = 21 * (seasonData.lengthIndex+1);
				seasonData.scores[1] = seasonData.scores[0] + (renderer.randomInt(3)+1);
			}

		}
		// matchEnded doubles as the menu flag and as the stop signal, so it is cleared here once
		// the match has been handled.
		matchEnded = false;

		matchUnderway = false;

		renderer.drawPattern(1, 0, 0, 0, "");


	}



	public void advanceTick(){

		moveTimer += 2;
		// moveTimer runs 0, 2, ..., 10 and then returns to 0, repeating every six calls.
		if(moveTimer > 10)
			moveTimer = 0;
	}

   public void updateUnitOrder() {
      int first = 0;
      int second = 0;
      int third = 0;

      // swap the draw order of active units so that it follows their y position
      for(int i = 0; i < 23; ++i) {
         if (this.units[i].active) {
            for(int j = i + 1; j <= 23; ++j) {
               // Swaps order values when the y positions and the draw order disagree, so a larger
               // posY ends with a larger order. Both comparisons are evaluated because & and | are
               // bitwise. Equal posY never swaps. Inactive units keep their order value.
               if (this.units[j].active && ((this.units[i].posY < this.units[j].posY ? 1 : 0) & (this.units[i].order < this.units[j].order ? 1 : 0) | (this.units[i].posY > this.units[j].posY ? 1 : 0) & (this.units[i].order > this.units[j].order ? 1 : 0)) != 0) {
                  int order = this.units[i].order;
                  this.units[i].order = this.units[j].order;
                  this.units[j].order = order;
               }
            }
         }
      }

      // Inverts order into drawOrder. This assumes the order values of units 0..23 are a
      // permutation of 0..23, or drawOrder keeps stale entries.
      for(int i = 0; i <= 23; ++i) {
         this.drawOrder[this.units[i].order] = i;
      }

   }

   public void drawUnitsAndBaskets() {
      // When the camera is past halfCourt on either side, the status layer is drawn once before
      // the units and once after, so units appear between its two passes.
      if (this.cameraFocusX > this.halfCourt) {
         this.drawBasket(0, true);
      } else if (this.cameraFocusX < -this.halfCourt) {
         this.drawBasket(1, true);
      }

      for(int i = 0; i <= 23; ++i) {
         if (this.units[this.drawOrder[i]].active && this.units[this.drawOrder[i]].active && this.drawOrder[i] != 23) {
            this.updateSprite(this.drawOrder[i], this.units[this.drawOrder[i]].teamIndex);
         }
      }

      if (this.cameraFocusX > this.halfCourt) {
         this.drawBasket(0, false);
      } else if (this.cameraFocusX < -this.halfCourt) {
         this.drawBasket(1, false);
      }
   }

   public void drawScoreboard() {
      this.renderer.graphics.setColor(0);
      this.renderer.drawPrimitive(2, 0, 0, this.renderer.viewWidth, 32);
      this.renderer.drawRoundShape(4, 0, this.renderer.viewHeight - 40, 46, 39, 20, 20);
      this.renderer.graphics.setColor(255, 255, 255);
      this.renderer.drawRoundShape(3, 0, this.renderer.viewHeight - 40, 46, 39, 20, 20);
      this.renderer.drawPrimitive(0, 0, 32, this.renderer.viewWidth, 32);
      this.renderer.setFont(64, 1, 8);
      // A negative direction for team 0 swaps emblems and scores, so each team's score sits on the
      // side it attacks.
      if (this.matchTeams[0].direction < 0) {
         this.drawBadge(this.matchTeams[1].emblem, 17, 1, 0);
         this.drawBadge(this.matchTeams[0].emblem, 88, 1, 0);
         this.renderer.drawText(1, 52, 17, new StringBuffer().append(this.matchTeams[1].score).append(" - ").append(this.matchTeams[0].score).toString(), 0);
      } else {
         this.drawBadge(this.matchTeams[0].emblem, 17, 2, 0);
         this.drawBadge(this.matchTeams[1].emblem, 88, 2, 0);
         this.renderer.drawText(1, 52, 17, new StringBuffer().append(this.matchTeams[0].score).append(" - ").append(this.matchTeams[1].score).toString(), 0);
      }

      int timeX = 2;
      int timeY = this.renderer.viewHeight - 9;
      if (this.shootoutMode || this.cornerTaken || this.finished) {
         ;
      }

      this.renderer.graphics.setColor(255, 255, 255);
      this.renderer.drawText(0, timeX, timeY, new StringBuffer().append(this.period + 1).append(" ").append(this.formatTime(this.periodLengthMs - this.gameClock, 1, 2)).toString(), 1);
      // Relies on formatTime returning only digits here, since Integer.parseInt throws
      // NumberFormatException otherwise. Above 15 is green, 6..15 amber and 0..5 red. A negative
      // value keeps the white set just above.
      int bonus = Integer.parseInt(this.formatTime(this.shotClock, 2, 2));
      if (bonus > 15) {
         this.renderer.graphics.setColor(80, 250, 80);
      } else if (bonus > 5) {
         this.renderer.graphics.setColor(255, 200, 0);
      } else if (bonus >= 0) {
         this.renderer.graphics.setColor(255, 80, 80);
      }

      this.renderer.drawText(0, 23, timeY - 18, new StringBuffer().append("").append(bonus).toString(), 0);
      this.renderer.graphics.setColor(255, 255, 255);
      this.drawParticles();
      int shownUnit = 0;
      // substitutionPicks[side][0] and [1] are 1-based roster indices, with 0 meaning none. Team 0 wins
      // when both sides have a pending change.
      if (((this.substitutionPicks[0][1] > 0 ? 1 : 0) | (this.substitutionPicks[1][1] > 0 ? 1 : 0)) != 0) {
         this.renderer.graphics.setColor(255, 255, 255);
         String s = "";
         if (this.substitutionPicks[0][1] > 0) {
            s = new StringBuffer().append("\u6362\u4eba:").append(this.seasonData.players[0][this.substitutionPicks[0][0] - 1].number).append("/").append(this.seasonData.players[0][this.substitutionPicks[0][1] - 1].number).toString();
         } else if (this.substitutionPicks[1][1] > 0) {
            s = new StringBuffer().append("\u6362\u4eba:").append(this.seasonData.players[1][this.substitutionPicks[1][0] - 1].number).append("/").append(this.seasonData.players[1][this.substitutionPicks[1][1] - 1].number).toString();
         }

         this.renderer.drawText(1, this.renderer.viewWidth - 5, this.renderer.viewHeight - 24, s, -1);
         // HUD priority is subInSlot, then followedUnit, then flagA. If none applies, the ball
         // holder is shown and the suffix is cleared.
         if (this.subInSlot > 0) {
            shownUnit = this.subOutUnit;
         } else if (this.followedUnit > 0) {
            this.hudSuffix = new StringBuffer().append(" ").append(this.renderer.texts[88]).toString();
            this.renderer.graphics.setColor(255, 0, 0);
            this.renderer.drawPrimitive(2, this.renderer.viewWidth - 15, this.renderer.viewHeight - 20, 10, 15);
            shownUnit = this.followedUnit;
         } else if (this.flagA > 0) {
            this.hudSuffix = new StringBuffer().append(" ").append(this.renderer.texts[89]).toString();
            this.renderer.graphics.setColor(255, 200, 0);
            this.renderer.drawPrimitive(2, this.renderer.viewWidth - 15, this.renderer.viewHeight - 20, 10, 15);
            shownUnit = this.flagA;
         }
      }

      if (shownUnit == 0) {
         this.hudSuffix = "";
         // The freeze icon shows only while freezeTimer is 1..14.
         if (((this.freezeTimer > 0 ? 1 : 0) & (this.freezeTimer < 15 ? 1 : 0)) != 0) {
            this.renderer.drawBob(9, this.renderer.viewWidth - 5, 5, this.renderer.anchorTopRight);
         }

         shownUnit = this.units[0].lastToucher;
      }

      if (shownUnit != 0) {
         int textY;
         // Both substitutionPicks entries of the unit's side must be at least 1 here, or the roster
         // lookup goes out of bounds. The [1] entry is drawn at y 52 and the [0] entry one line
         // above it.
         if (this.subInSlot != 0) {
            this.hudSuffix = "";
            textY = 52;
            this.renderer.graphics.setColor(255, 255, 255);
            this.renderer.drawText(1, 15, textY, new StringBuffer().append(this.seasonData.players[this.units[shownUnit].teamIndex][this.substitutionPicks[this.units[shownUnit].teamIndex][1] - 1].number).append(" ").append(this.seasonData.players[this.units[shownUnit].teamIndex][this.substitutionPicks[this.units[shownUnit].teamIndex][1] - 1].name).append(this.hudSuffix).toString(), 1);
            this.renderer.graphics.setColor(0, 255, 0);
            this.drawHorizontalArrow(1, 13, textY);
            textY -= this.renderer.lineHeight;
            this.renderer.graphics.setColor(255, 255, 255);
            this.renderer.drawText(1, 15, textY, new StringBuffer().append(this.seasonData.players[this.units[shownUnit].teamIndex][this.substitutionPicks[this.units[shownUnit].teamIndex][0] - 1].number).append(" ").append(this.seasonData.players[this.units[shownUnit].teamIndex][this.substitutionPicks[this.units[shownUnit].teamIndex][0] - 1].name).append(this.hudSuffix).toString(), 1);
            this.renderer.graphics.setColor(255, 0, 0);
            this.drawHorizontalArrow(-1, 0, textY);
         } else {
            this.renderer.graphics.setColor(255, 255, 255);
            this.renderer.drawText(1, this.renderer.viewWidth - 4, this.renderer.viewHeight - 9, new StringBuffer().append(this.units[shownUnit].lastName).append(" ").append(this.units[shownUnit].number).append(this.hudSuffix).toString(), -1);
         }
      }

      // The translate must be undone after the loop, or every later draw call is shifted. Fill
      // marks used or unused slots only below shootoutShot, while all 5 outlines are always drawn.
      if (this.shootoutMode) {
         this.renderer.graphics.translate(this.renderer.viewWidth - 45, 0);

         for(int i = 0; i < 2; ++i) {
            for(int j = 0; j < 5; ++j) {
               if (j < this.matchTeams[i].shootoutShot) {
                  if (this.matchTeams[i].shootoutMade[j]) {
                     this.renderer.graphics.setColor(0, 255, 0);
                  } else {
                     this.renderer.graphics.setColor(255, 0, 0);
                  }

                  this.renderer.drawPrimitive(2, j << 3, (this.renderer.lineHeight << 1) + (i << 3), 6, 4);
               }

               this.renderer.graphics.setColor(0);
               this.renderer.drawPrimitive(1, j << 3, (this.renderer.lineHeight << 1) + (i << 3), 6, 4);
            }
         }

         this.renderer.graphics.translate(-this.renderer.viewWidth + 45, 0);
      }

   }

   public void drawUnitBar(int unit) {
      // Each tier shifts the bar 16 px left.
      int barX = this.units[unit].screenX - 2 - (this.units[unit].facingX << 4);
      if (this.units[unit].chargeLevel > 0) {
         // Below 15 a full 35 px green bar is drawn. From 15 up the red bar is 2 px per point
         // above 15, so 25 gives 20 px.
         if (this.units[unit].chargeLevel < 15) {
            this.renderer.graphics.setColor(0, 255, 0);
            this.renderer.drawPrimitive(2, barX, this.units[unit].screenY - 35, 4, 35);
         } else {
            this.renderer.graphics.setColor(255, 0, 0);
            this.renderer.drawPrimitive(2, barX, this.units[unit].screenY - (this.units[unit].chargeLevel - 15 << 1), 4, this.units[unit].chargeLevel - 15 << 1);
         }

         this.renderer.graphics.setColor(0, 0, 0);
         this.renderer.drawPrimitive(1, barX, this.units[unit].screenY - 35, 4, 35);
      }

   }

   public void clearFrame() {
   }

   public void updateTeamUnits(int team, int first, int last) {
      if (this.matchTeams[team].controlled == -1) {
         // With no active unit, difficulty takes computerSkill. Otherwise it is fixed at 50.
         this.difficulty = this.computerSkill;
      } else {
         this.difficulty = 50;
      }

      // Unit 23 aims a quarter of the ball's velocity ahead, while other groups go through
      // rankNearestToBall with an eighth.
      if (first != 23) {
         this.rankNearestToBall(team, first, last);
      } else {
         for(int i = first; i <= last; ++i) {
            this.units[i].deltaX = this.units[0].posX + (this.units[0].velX >> 2) - this.units[i].posX;
            this.units[i].deltaY = this.units[0].posY + (this.units[0].velY >> 2) - this.units[i].posY;
         }
      }

      for(int i = first; i <= last; ++i) {
         // This parses as (holds the ball | currentSide == team) && active, so a unit out of play
         // is never updated even while holding the ball.
         if (this.units[0].contact == i | this.currentSide == team && this.units[i].active) {
            this.updateUnitAction(i, team);
            this.moveUnit(i, team);
         }
      }

   }

   public void updateCamera(int unit) {
      this.cameraFocusUnit = unit;
      if (this.isFreeThrow) {
         // With isFreeThrow, the camera aims halfway between the unit and the court end on its side.
         // posX 1000 gives (1000 + 3000) / 2 = 2000. Each call then moves a quarter of the
         // remaining gap.
         this.cameraDeltaX = (this.units[unit].posX + this.courtWidth * this.renderer.signum(this.units[unit].posX) >> 1) - this.cameraFocusX >> 2;
         this.cameraDeltaY = this.units[unit].posY - this.cameraFocusY >> 2;
      } else {
         this.cameraDeltaX = this.units[unit].posX - this.cameraFocusX >> 2;
         this.cameraDeltaY = this.units[unit].posY - this.cameraFocusY >> 2;
      }

      // cameraTilt never drops below 1000.
      if (this.units[0].speed < 1000) {
         this.cameraTilt = 1000;
      } else {
         this.cameraTilt = this.units[0].speed;
      }

      // Eases toward -24000 by a quarter of the gap. From -35000 the first step gives -32250.
      this.floorY += -24000 - this.floorY >> 2;
      if (this.cameraDeltaX > 300) {
         this.cameraDeltaX = 300;
      }

      if (this.cameraDeltaX < -300) {
         this.cameraDeltaX = -300;
      }

      if (this.cameraDeltaY > 300) {
         this.cameraDeltaY = 300;
      }

      if (this.cameraDeltaY < -300) {
         this.cameraDeltaY = -300;
      }

      // Limits are ±2250 for cameraFocusX and -188..525 for cameraFocusY. The clamp runs before the delta
      // is added, so after this call either can sit up to 300 past its limit.
      if (this.cameraFocusX < -this.courtWidth + this.eighthWidth) {
         this.cameraFocusX = -this.courtWidth + this.eighthWidth;
      }

      if (this.cameraFocusX > this.courtWidth - this.eighthWidth) {
         this.cameraFocusX = this.courtWidth - this.eighthWidth;
      }

      if (this.cameraFocusY < -this.centerX + this.sixteenthCourt) {
         this.cameraFocusY = -this.centerX + this.sixteenthCourt;
      }

      if (this.cameraFocusY > this.eighthWidth - this.centerX + 150) {
         this.cameraFocusY = this.eighthWidth - this.centerX + 150;
      }

      this.cameraFocusX += this.cameraDeltaX;
      this.cameraFocusY += this.cameraDeltaY;
   }

   public void pickControlledUnit(int team, boolean flag) {
      int previous = this.matchTeams[team].controlled;
      if (this.isFreeThrow) {
         int marker = 0;
      }

      // & evaluates both sides, so units[0] is read when a candidate slot is 0. Slot 1 is the
      // nearest candidate and slot 2 the next. If neither is free, controlled is unchanged.
      if (this.matchTeams[team].candidates[1] != 0 & this.units[this.matchTeams[team].candidates[1]].fullyVisible) {
         this.matchTeams[team].controlled = this.matchTeams[team].candidates[1];
      } else if (this.matchTeams[team].candidates[2] != 0 & this.units[this.matchTeams[team].candidates[2]].fullyVisible) {
         this.matchTeams[team].controlled = this.matchTeams[team].candidates[2];
      }

      // the newly selected unit takes over the previous one's direction
      if (((previous != this.matchTeams[team].controlled ? 1 : 0) & (previous > 0 ? 1 : 0) & (this.matchTeams[team].controlled > 0 ? 1 : 0)) != 0) {
         this.units[this.matchTeams[team].controlled].pushX = this.units[previous].pushX;
         this.units[this.matchTeams[team].controlled].pushY = this.units[previous].pushY;
      }

   }

   public void updateUnitFlags(int unit, int team) {
      this.units[unit].canSteal = false;
      this.units[unit].canIntercept = false;
      // Only a foul-free unit in the aim or defend state that is its team's active unit, or whose
      // team has none, gets a flag. A nonzero contact allows a tackle within 640. Otherwise a ball
      // moving faster than 1000 within 250, with team cooldown at or below 0, allows an intercept.
      if (this.units[unit].fouls < 1 && ((this.matchTeams[team].controlled == -1 ? 1 : 0) | (this.matchTeams[team].controlled == unit ? 1 : 0)) != 0 && ((this.units[unit].state == this.statePushed ? 1 : 0) | (this.units[unit].state == this.stateAim ? 1 : 0)) != 0) {
         if (this.units[0].contact != 0) {
            if (this.units[unit].recoverTicks < 1 && this.distanceBetween(unit, 0) < 640) {
               this.units[unit].canSteal = true;
            }
         } else if (this.units[0].speed > 1000 && this.matchTeams[team].cooldown <= 0 && this.distanceBetween(unit, 0) < 250) {
            this.units[unit].canIntercept = true;
         }

      }
   }

   public void adjustPush(int axis, int unit) {
      if (axis == 0) {
         this.units[unit].prevX = this.renderer.signum(this.units[unit].pushX);
      } else {
         this.units[unit].prevY = this.renderer.signum(this.units[unit].pushY);
      }

      if (this.units[0].lastToucher == unit && this.idleTickCount < 5 && this.units[unit].pushX == 0 && this.units[unit].pushY == 0) {
         if (axis == 0) {
            this.units[unit].pushX = this.renderer.signum(this.units[unit].pushX);
         } else {
            this.units[unit].pushY = this.renderer.signum(this.units[unit].pushY);
         }
      }

      // When the unit does not control the ball and the target lies in the same quadrant as its
      // last input, the other axis is turned toward the target. >>7 makes small offsets lean
      // negative: 100 gives 0 but -100 gives -1.
      if (this.steerToTarget && this.units[0].contact != unit && this.renderer.signum(this.units[unit].deltaY >> 7) == this.renderer.signum(this.units[unit].prevY) && this.renderer.signum(this.units[unit].deltaX >> 7) == this.renderer.signum(this.units[unit].prevX)) {
         if (axis == 0) {
            this.units[unit].pushY = this.renderer.signum(this.units[unit].deltaY >> 7);
         } else {
            this.units[unit].pushX = this.renderer.signum(this.units[unit].deltaX >> 7);
         }
      }

   }

   public void updatePlayerInput(int unit, int team) {
      if (this.renderer.isKeyHeld(this.rightKeyCode)) {
         // Each held tick steps pushX by 2 within -2..2. From -2 one tick gives 0 and the next
         // gives 2, while values below -2 jump straight to 2.
         if (this.units[unit].pushX < 2) {
            this.units[unit].pushX += 2;
            if (this.units[unit].pushX < 0) {
               this.units[unit].pushX = 2;
            }
         }

         this.adjustPush(0, unit);
      }

      if (this.renderer.isKeyHeld(this.leftKeyCode)) {
         if (this.units[unit].pushX > -2) {
            this.units[unit].pushX -= 2;
            if (this.units[unit].pushX > 0) {
               this.units[unit].pushX = -2;
            }
         }

         this.adjustPush(0, unit);
      }

      if (this.renderer.isKeyHeld(this.upKeyCode)) {
         if (this.units[unit].pushY < 2) {
            this.units[unit].pushY += 2;
            if (this.units[unit].pushY < 0) {
               this.units[unit].pushY = 2;
            }
         }

         this.adjustPush(1, unit);
      }

      if (this.renderer.isKeyHeld(this.downKeyCode)) {
         if (this.units[unit].pushY > -2) {
            this.units[unit].pushY -= 2;
            if (this.units[unit].pushY > 0) {
               this.units[unit].pushY = -2;
            }
         }

         this.adjustPush(1, unit);
      }

      this.units[unit].shotReady = false;
      // An idle unit starts charging on its own after more than frameRate ticks, provided charge
      // is under 25 and no charge is running.
      boolean idleTooLong = this.units[unit].lastContact > this.frameRate & this.units[unit].chargeLevel < 25;
      boolean notCharging = this.units[unit].chargeState == 0;
      // This parses as (key held | (idle & not charging)) & charge < 30 & cooldown == 0.
      if ((this.renderer.isKeyHeld(this.actionKeyCode) | idleTooLong & notCharging) & this.units[unit].chargeLevel < 30 & this.units[unit].cooldown == 0) {
         this.units[unit].chargeState = 1;
         this.units[unit].shotReady = true;
         if (((!this.isJumpBall ? 1 : 0) & (!this.isSidelineInbound ? 1 : 0) & (!this.isBaselineInbound ? 1 : 0)) != 0) {
            // Growth slows as charge rises: 0, 4, 8, 11, 14, 17, so 15 is passed on the fifth
            // tick. While isJumpBall, isSidelineInbound or isBaselineInbound is set, charge stays at 10 and
            // never passes 15 here.
            this.units[unit].chargeLevel += 4 - (this.units[unit].chargeLevel >> 3);
         } else {
            this.units[unit].chargeLevel = 10;
         }

         if (this.units[unit].chargeLevel > 15) {
            // Within 750 of the point (2872 × facingX, 0) the ball is thrown at once. Otherwise
            // units[0].lastContact stores this unit's index, which is checked below and at the end
            // of this method.
            if (this.distanceToPoint(unit, (this.courtWidth - 128) * this.units[unit].facingX, 0) < this.eighthWidth) {
               this.throwTowards(unit, team, 20);
               this.resetUnit(unit, this.stateJump);
               this.launchJump(unit, team);
               this.units[unit].chargeState = 0;
               this.units[unit].chargeLevel = 0;
            } else {
               this.units[unit].facingX = this.matchTeams[team].direction;
               this.resetUnit(unit, this.stateJump);
               this.launchJump(unit, team);
               this.units[0].lastContact = unit;
            }
         }
      }

      // shotReady false here means the charge key was released this tick.
      if (this.units[unit].chargeState == 1 && ((this.units[unit].state == this.stateAim ? 1 : 0) | (this.units[unit].state == this.statePushed ? 1 : 0) | (this.units[unit].state == this.stateRestartHold ? 1 : 0) | (this.units[unit].state == this.stateJump ? 1 : 0)) != 0) {
         if (((this.units[0].contact == unit ? 1 : 0) | (this.units[0].lastContact == unit ? 1 : 0)) != 0) {
            if (!this.units[unit].shotReady) {
               if (this.units[0].lockedUnit == unit) {
                  this.resetUnit(unit, this.stateAim);
               }

               // Releasing below 15 passes to a mate. Otherwise the locked unit launches at full
               // charge with isFreeThrow, or at half charge minus 3 without it (20 gives 7).
               if (this.units[unit].chargeLevel < 15) {
                  this.pickTarget(unit, team, false, false);
               } else if (this.units[0].lockedUnit == unit) {
                  if (this.isFreeThrow) {
                     this.throwBall(unit, 0, team, this.units[unit].chargeLevel);
                  } else {
                     this.throwBall(unit, -2, team, (this.units[unit].chargeLevel >> 1) - 3);
                  }
               } else {
                  this.throwTowards(unit, team, 20);
               }

               this.units[unit].chargeState = 0;
               this.units[unit].chargeLevel = 0;
            }
         } else {
            this.updateUnitFlags(unit, team);
            if (this.units[unit].canIntercept) {
               this.leapToIntercept(unit, team);
            } else if (this.units[unit].canSteal) {
               this.lungeAtBall(unit, 5);
            } else if (this.units[unit].freezeLeft == 0 && this.units[unit].speedX + this.units[unit].speedY >> 1 < 450) {
               for(int j = 1; j <= 2; ++j) {
                  this.applyAcceleration(unit, team);
               }
            }

            this.units[unit].chargeState = 0;
            this.units[unit].chargeLevel = 0;
         }
      }

      // The locked unit holds the ball every tick. It takes the fall state when it is the charging
      // unit recorded above.
      if (this.units[0].lockedUnit == unit) {
         this.placeBehindBall(unit, team);
         if (this.units[0].lastContact == unit) {
            this.resetUnit(unit, this.stateRestartHold);
         } else {
            this.resetUnit(unit, this.stateAim);
         }
      }

   }

   /**
    * Slots 1..3 keep the three nearest units in ascending order and slot 0 is scratch. Distance is
    * half the Manhattan offset to the ball led by an eighth of its velocity.
    */
   public void rankNearestToBall(int team, int first, int last) {
      this.matchTeams[team].candidates[3] = 0;
      this.matchTeams[team].candidateDist[3] = 100000;
      this.matchTeams[team].candidates[2] = 0;
      this.matchTeams[team].candidateDist[2] = 100000;
      this.matchTeams[team].candidates[1] = 0;
      this.matchTeams[team].candidateDist[1] = 100000;
      this.matchTeams[team].candidates[0] = 0;
      this.matchTeams[team].candidateDist[0] = 100000;

      for(int i = first; i <= last; ++i) {
         if (this.units[i].active) {
            this.units[i].deltaX = this.units[0].posX + (this.units[0].velX >> 3) - this.units[i].posX;
            this.units[i].deltaY = this.units[0].posY + (this.units[0].velY >> 3) - this.units[i].posY;
            this.matchTeams[team].candidates[0] = i;
            this.matchTeams[team].candidateDist[0] = this.renderer.abs(this.units[i].deltaX) + this.renderer.abs(this.units[i].deltaY) >> 1;

            // insert slot 0 into the sorted list held in slots 1..3
            for(int j = 1; j <= 3; ++j) {
               if (this.matchTeams[team].candidateDist[0] < this.matchTeams[team].candidateDist[j]) {
                  for(int k = 3; k >= j; --k) {
                     this.matchTeams[team].candidates[k] = this.matchTeams[team].candidates[k - 1];
                     this.matchTeams[team].candidateDist[k] = this.matchTeams[team].candidateDist[k - 1];
                  }

                  this.matchTeams[team].candidates[j] = this.matchTeams[team].candidates[0];
                  this.matchTeams[team].candidateDist[j] = this.matchTeams[team].candidateDist[0];
                  // Setting j to 3 ends the scan after one insertion. The strict < keeps the
                  // earlier unit on ties.
                  j = 3;
               }
            }

            // closestDistance is only ever lowered here, so it and closestUnit carry over between
            // calls.
            if (this.matchTeams[team].candidateDist[1] < this.closestDistance) {
               this.closestDistance = this.matchTeams[team].candidateDist[1];
               this.closestUnit = this.matchTeams[team].candidates[1];
            }
         }
      }

   }

   public int distanceBetween(int first, int second) {
      int dx = this.units[first].posX - this.units[second].posX;
      int dy = this.units[first].posY - this.units[second].posY;
      // The squares are summed in int before widening, so the combined offset must stay below
      // about 46340.
      return BasketballCanvas.integerSqrt(dx * dx + dy * dy);
   }

   public int distanceToPoint(int unit, int x, int y) {
      int dx = this.units[unit].posX - x;
      int dy = this.units[unit].posY - y;
      return BasketballCanvas.integerSqrt(dx * dx + dy * dy);
   }

   public int averageDistance(int first, int second) {
      // Returns half the Manhattan distance: dx 300 and dy -100 give 200.
      return this.renderer.abs(this.units[first].posX - this.units[second].posX) + this.renderer.abs(this.units[first].posY - this.units[second].posY) >> 1;
   }

   /**
    * preferNearest puts nearestAlly first, otherwise secondAlly comes first. Quiet returns the
    * chosen index without acting. Without preferNearest and with no mate it throws at power 20,
    * while preferNearest with no mate does nothing. After an action, 0 is returned.
    */
   public int pickTarget(int unitIdx, int unitTeam, boolean preferNearest, boolean quiet) {
      if (preferNearest) {
         if (this.units[unitIdx].nearestAlly != 0) {
            if (quiet) {
               return this.units[unitIdx].nearestAlly;
            }

            this.throwBall(unitIdx, this.units[unitIdx].nearestAlly, unitTeam, 13);
         } else if (this.units[unitIdx].secondAlly != 0) {
            if (quiet) {
               return this.units[unitIdx].secondAlly;
            }

            this.throwBall(unitIdx, this.units[unitIdx].secondAlly, unitTeam, 13);
         } else if (quiet) {
            return 0;
         }
      } else if (this.units[unitIdx].secondAlly != 0) {
         if (quiet) {
            return this.units[unitIdx].secondAlly;
         }

         this.throwBall(unitIdx, this.units[unitIdx].secondAlly, unitTeam, 13);
      } else if (this.units[unitIdx].nearestAlly != 0) {
         if (quiet) {
            return this.units[unitIdx].nearestAlly;
         }

         this.throwBall(unitIdx, this.units[unitIdx].nearestAlly, unitTeam, 13);
      } else {
         if (quiet) {
            return 0;
         }

         this.throwTowards(unitIdx, unitTeam, 20);
      }

      return 0;
   }

   public void leapToIntercept(int unit, int team) {
      this.jumpToBall(unit, team);
      this.resetUnit(unit, this.stateIntercept);
   }

   public void lungeAtBall(int unit, int recoverTicks) {
      this.resetUnit(unit, this.stateStealLunge);
      this.units[unit].recoverTicks = recoverTicks;
      int dx = this.units[0].posX + (this.units[0].velX >> 4) - this.units[unit].posX;
      int dy = this.units[0].posY + (this.units[0].velY >> 4) - this.units[unit].posY;
      int distance = BasketballCanvas.integerSqrt(dx * dx + dy * dy);
      // Velocity has length 1024 toward the ball led by a sixteenth of its velocity. dx 300 and dy
      // 400 give 614 and 819. A zero distance throws ArithmeticException.
      this.units[unit].velX = (dx << 10) / distance;
      this.units[unit].velY = (dy << 10) / distance;
   }

    // target > 0: pass to that player, 0: shot, -1: forward, -2: to the aim point
    public void throwBall(int thrower, int target, int team, int power) {
        int dx = 0;
        int dy = 0;
        if (freezeTimer > 0) {
            return;
        }
        // A throw happens only while the ball's contact names the thrower and the thrower's
        // cooldown is 0. Otherwise the call does nothing.
        if ((units[0].contact == thrower) & (units[thrower].cooldown == 0)) {
            if (target > 0) {
                dx = units[target].posX - units[thrower].posX + (units[target].velX >> 2);
                dy = units[target].posY - units[thrower].posY + (units[target].velY >> 2);
                units[target].cooldown = 0;
                units[target].chargeState = 0;
                units[target].chargeLevel = 0;
                resetUnit(thrower, stateThrow);
                if (matchTeams[team].controlled != -1) {
                    matchTeams[team].controlled = target;
                }
            } else if (target == 0) {
                if (matchTeams[team].controlled == -1) {
                    dx = (halfLength - 150) * units[thrower].facingX - units[thrower].posX;
                    // Higher difficulty lowers the threshold, so AI shots are more often given a
                    // sideways error in steps of 50.
                    if (renderer.randomInt(100) > 100 - (difficulty << 1)) {
                        dy = (renderer.randomInt(10) - 5) * 50 - units[thrower].posY;
                    } else {
                        dy = 0 - units[thrower].posY;
                    }
                } else {
                    // Shift binds after the subtraction, so chargeLevel 23 aims at 2750 and each
                    // step moves the aim by 8 (chargeLevel 30 aims at 2806).
                    dx = (halfLength - 250 + (units[thrower].chargeLevel - 23 << 3)) * units[thrower].facingX - units[thrower].posX;
                    dy = 0 - units[thrower].posY;
                }
                // A thrower in either kept mode keeps it when shooting.
                if ((units[thrower].state != firstKeptMode) & (units[thrower].state != secondKeptMode)) {
                    resetUnit(thrower, stateThrow);
                }
            } else if (target == -1) {
                dx = (units[thrower].velX >> 3) + (units[thrower].facingX << 6);
                dy = (units[thrower].velY >> 3) + (units[thrower].facingY << 6);
                resetUnit(thrower, stateThrow);
            } else if (target == -2) {
                dx = units[thrower].aimX - units[thrower].posX;
                dy = units[thrower].aimY - units[thrower].posY;
            }
            units[0].passTarget = target;
            // Shots and hard throws take the lofted path. Soft passes (power 15 or less) take the
            // flat path.
            if ((power > 15) | (target == 0)) {
                // Clamps dx to halfLength and scales dy to keep the direction: dx 6000, dy 1000
                // becomes 3000, 500.
                if (renderer.abs(dx) > halfLength) {
                    dy = dy * halfLength / renderer.abs(dx);
                    dx = halfLength * renderer.signum(dx);
                }
                int distance = BasketballCanvas.integerSqrt(dx * dx + dy * dy);
                // Within runoff (750) a shot becomes a dunk in two calls. The first marks
                // dunkState 1 and keeps the ball with the thrower. The second launches it from
                // above the thrower.
                if (distance < runoff) {
                    if (units[thrower].dunkState == 0) {
                        units[thrower].dunkState = 1;
                        units[0].partner = thrower;
                    } else if (units[thrower].dunkState == 1) {
                        units[thrower].dunkState = 2;
                        units[0].velZ = -3000;
                        units[0].velX = dx * 5 / 4;
                        units[0].velY = dy * 5 / 4;
                        units[0].posZ = units[thrower].posZ + 950;
                    }
                } else {
                    units[0].velX = power * dx / 30;
                    units[0].velY = power * dy / 30;
                    int speed = BasketballCanvas.integerSqrt(units[0].velX * units[0].velX + units[0].velY * units[0].velY);
                    // Height depends on power rather than distance: at power 30 speed equals
                    // distance and velZ is 6550; at power 15 it is 12550.
                    units[0].velZ = 550 + distance * 6000 / speed;
                    units[0].posZ = units[thrower].posZ + 950;
                }
            } else {
                // Flat pass: a base 256 in the direction of travel plus dx*power/8.
                units[0].velX = (renderer.signum(dx) << 8) + (dx * power >> 3);
                units[0].velY = (renderer.signum(dy) << 8) + (dy * power >> 3);
                units[0].velZ = 1500;
                units[0].posZ = units[thrower].posZ + 500;
            }
            // With dunkState 1 the ball is still held, so none of the release bookkeeping runs.
            if (units[thrower].dunkState != 1) {
                units[0].speedX = renderer.abs(units[0].velX);
                units[0].speedZ = renderer.abs(units[0].velZ);
                units[0].speedY = renderer.abs(units[0].velY);
                units[0].contact = 0;
                units[0].partner = 0;
                units[0].lockedUnit = 0;
                activeRestartCode = 0;
                if (shootout) {
                    shootoutTimer = 20;
                }
                if (matchTeams[team].controlled != -1) {
                    // Each team's actors are offset by 11. Control moves to that team's second
                    // actor unless the team is uncontrolled (-1).
                    matchTeams[team].controlled = team * 11 + 2;
                }
                if (matchTeams[1 - team].controlled != -1) {
                    matchTeams[1 - team].controlled = (1 - team) * 11 + 2;
                }
                units[thrower].facingX = renderer.signum(units[0].velX >> 2);
                units[thrower].facingY = renderer.signum(units[0].velY >> 2);
                units[thrower].cooldown = 10;
                units[thrower].chargeState = 0;
                units[thrower].chargeLevel = 0;
                units[thrower].partner = 0;
                units[thrower].contact = 0;
                shotOriginX = units[thrower].posX;
                // The shot origin is kept with y scaled by 2/3. updateRules measures the scoring
                // distance from it.
                shotOriginY = (units[thrower].posY << 1) / 3;
            }
        }
    }

    public void addScore(int scoringSide, int points) {
        // scoringSide is a basket sign. Points go to the team whose side matches it, otherwise to
        // team 1.
        if (matchTeams[0].direction == scoringSide) {
            matchTeams[0].score += points;
        } else {
            matchTeams[1].score += points;
        }
        this.scoringSide = scoringSide;
        hoopShakeTicks = 30;
    }

    public void markRestart() {
        restartX = units[0].posX;
        restartZ = 0;
        restartY = units[0].posY;
    }

    /**
     * Team 0 is checked first. Team 1 slots are offset by 11. If neither count exceeds 5 the
     * previous values stay.
     */
    public void checkSubstitution() {
        if (substitutionPicks[0][1] > 5) {
            subOutUnit = substitutionPicks[0][0];
            subInSlot = substitutionPicks[0][1];
        } else if (substitutionPicks[1][1] > 5) {
            subOutUnit = substitutionPicks[1][0] + 11;
            subInSlot = substitutionPicks[1][1];
        }
    }

    public void updateRules() {
        if (shootout) {
            if (shootoutTimer > 0) {
                shootoutTimer--;
            } else if (shootoutTimer == 0) {
                activeRestartCode = 0;
                shootoutTimer = -1;
                scoringSide = 0;
                // Clearing the low bit and comparing tests whether the round number is even.
                evenRound = shootoutRound >> 1 << 1 == shootoutRound;
                if (shootoutRound > 0) {
                    if (evenRound) {
                        matchTeams[0].shootoutShot++;
                    } else {
                        matchTeams[1].shootoutShot++;
                    }
                }
                if (shootoutRound < 10) {
                    // Parsed as (11 - round) >> 1: a lead above 5 ends round 0, above 3 ends round
                    // 4, above 1 ends round 9.
                    if (renderer.abs(matchTeams[0].score - matchTeams[1].score) > 11 - shootoutRound >> 1) {
                        gameOver = true;
                    }
                } else if (evenRound && renderer.abs(matchTeams[0].score - matchTeams[1].score) != 0) {
                    gameOver = true;
                }
                if (!gameOver) {
                    // Round 0 and every tenth round start a new block of attempts, so the made
                    // flags and counters are cleared.
                    if (shootoutRound % 10 == 0) {
                        for (int i = 0; i < 5; i++) {
                            matchTeams[0].shootoutMade[i] = false;
                            matchTeams[1].shootoutMade[i] = false;
                        }
                        matchTeams[0].shootoutShot = 0;
                        matchTeams[1].shootoutShot = 0;
                        matchTeams[0].extraCount = 0;
                        matchTeams[0].extraTotal = 0;
                        matchTeams[1].extraCount = 0;
                        matchTeams[1].extraTotal = 0;
                    }
                    shootoutRound++;
                    if (evenRound) {
                        // Even rounds restart with actor 1, odd rounds with actor 12. The restart
                        // code takes that actor's team side.
                        units[0].lastToucher = 1;
                    } else {
                        units[0].lastToucher = 12;
                    }
                    markRestart();
                    this.restartCode = -5 * matchTeams[units[units[0].lastToucher].teamIndex].direction;
                    freezeTimer = 15;
                    setUpRestart();
                }
            }
        }
        // Violations are looked for only while no restart is pending. Several checks can fire in
        // one tick, and the last one sets restartCode.
        if (this.restartCode == 0) {
            restartDelay = 25;
            if (requestedAction == 1) {
                markRestart();
                this.restartCode = -4 * matchTeams[units[units[0].lastToucher].teamIndex].direction;
                initParticles(renderer.texts[91], 40, 0);
                if ((foulerIndex > 0) | (fouledIndex > 0)) {
                    // Teams at -1 stay as they are. Any other team is parked at -2 for the free
                    // throw.
                    if (matchTeams[0].controlled > -1) {
                        matchTeams[0].controlled = -2;
                    }
                    if (matchTeams[1].controlled > -1) {
                        matchTeams[1].controlled = -2;
                    }
                    restartDelay = 25;
                }
                freezeTimer = 15;
            }
            if (requestedAction == 2) {
                markRestart();
                this.restartCode = -5 * matchTeams[units[units[0].lastToucher].teamIndex].direction;
                initParticles(renderer.texts[92], 40, 0);
                freezeTimer = 15;
            }
            if ((units[0].posY < -halfWidth) | (units[0].posY > halfWidth)) {
                markRestart();
                this.restartCode = -matchTeams[units[units[0].lastToucher].teamIndex].direction;
                freezeTimer = 15;
            }
            // Ball must not return to the backcourt once it crossed the half line
            if ((units[0].lastToucher != 0) & (tipOffWinner != 0)) {
                // The frontcourt is fixed once the ball is on the last toucher's side and more
                // than margin (187) from the centre line.
                if ((renderer.signum(units[0].posX) == matchTeams[units[units[0].lastToucher].teamIndex].direction)
                        & (renderer.abs(units[0].posX) > margin)) {
                    frontcourtSide = matchTeams[units[units[0].lastToucher].teamIndex].direction;
                }
                if ((frontcourtSide != 0) & (renderer.signum(units[0].posX) != frontcourtSide)) {
                    markRestart();
                    this.restartCode = -matchTeams[units[units[0].lastToucher].teamIndex].direction;
                    freezeTimer = 15;
                }
            }
            // Ball dropping through the hoop
            if (((renderer.abs(units[0].posY) < 90) & (renderer.abs(units[0].posX) < halfLength - 20)
                    & (renderer.abs(units[0].posX) > halfLength - 180))
                    && units[0].posZ < 2100 & scoringSide == 0 & units[0].velZ < 0 & ballAboveRim) {
                scoringSide = renderer.signum(units[0].posX);
                units[0].velX = 0;
                units[0].velY = 0;
                units[0].posY = 0;
                // Snaps the ball under the rim at x = ±2900.
                units[0].posX = (halfLength - 100) * renderer.signum(units[0].posX);
                if (shootout) {
                    if (evenRound) {
                        matchTeams[1].shootoutMade[matchTeams[1].shootoutShot] = true;
                    } else {
                        matchTeams[0].shootoutMade[matchTeams[0].shootoutShot] = true;
                    }
                } else {
                    postScoreTimer = 50;
                }
                int offsetX = shotOriginX - halfLength * renderer.signum(units[0].posX);
                int distance = BasketballCanvas.integerSqrt(shotOriginY * shotOriginY + offsetX * offsetX);
                if (isFreeThrow) {
                    addScore(scoringSide, 1);
                } else if (distance > halfWidth + margin) {
                    addScore(scoringSide, 3);
                } else {
                    addScore(scoringSide, 2);
                }
                freezeTimer = 15;
            }
            // Ball hitting the rim
            if (scoringSide == 0 && ((renderer.abs(units[0].posY) < 120) & (units[0].posZ > 1750) & (units[0].posZ < 2100)
                    & (renderer.abs(units[0].posX) < halfLength + 100) & (renderer.abs(units[0].posX) > halfLength - 220))
                    && units[0].velZ < 100) {
                shotClock = 24900;
                hoopShakeTicks = 15;
                // A soft contact drops the ball at -512. A fast one bounces up at half speed. Both
                // pull the ball toward the rim centre at ±2890.
                if (units[0].velZ > -2000) {
                    units[0].velZ = -512;
                    // The shift applies to the whole difference.
                    units[0].velX -= units[0].posX - (halfLength - 110) * renderer.signum(units[0].posX) >> 1;
                    units[0].velY -= units[0].posY >> 1;
                } else {
                    units[0].posZ = 2100;
                    units[0].velZ = -(units[0].velZ >> 1);
                    units[0].velX -= units[0].posX - (halfLength - 110) * renderer.signum(units[0].posX) >> 1;
                    units[0].velY -= units[0].posY >> 1;
                }
            }
            if ((units[0].posX > halfLength) | (units[0].posX < -halfLength)) {
                // Backboard bounce, otherwise out over the baseline
                if ((renderer.abs(units[0].posY) < backboardHalfWidth) & (units[0].posZ > 1650) & (units[0].posZ < 3400)) {
                    units[0].posX = halfLength * renderer.signum(units[0].posX);
                    units[0].velX = -(units[0].velX >> 1);
                } else if (matchTeams[units[units[0].lastToucher].teamIndex].direction == renderer.signum(units[0].posX)) {
                    this.restartCode = -2 * matchTeams[units[units[0].lastToucher].teamIndex].direction;
                    // After a basket the restart code is still set, but the spot and stoppage are
                    // left to the post-score sequence.
                    if (scoringSide == 0) {
                        markRestart();
                        freezeTimer = 15;
                    }
                } else {
                    this.restartCode = 2 * matchTeams[units[units[0].lastToucher].teamIndex].direction;
                    if (scoringSide == 0) {
                        markRestart();
                        freezeTimer = 15;
                    }
                }
            }
            if (this.restartCode != 0) {
                // In a shootout any restart other than ±5 ends the attempt five ticks later.
                if (shootout & renderer.abs(this.restartCode) != 5) {
                    shootoutTimer = 5;
                }
                checkSubstitution();
            }
        } else if (scoringSide == 0) {
            // The restart timer is held while a player is flagged.
            if (subInSlot == 0) {
                this.restartTimer++;
            }
            // The ball position is sampled at restartDelay. The restart happens 15 ticks later
            // (tick 40 for delay 25). A reaction plays only if the ball moved in between.
            if (this.restartTimer == restartDelay) {
                ballMarkX = units[0].posX;
                ballMarkY = units[0].posY;
            }
            if (this.restartTimer > restartDelay + 15) {
                foulerIndex = 0;
                if (fouledIndex == 0) {
                    this.restartTimer = 0;
                    // Code 20 marks a period start. Outside overtime, posX is set to activeRestartCode.
                    if (renderer.abs(this.restartCode) == 20) {
                        if (!overtime) {
                            units[0].posX = activeRestartCode;
                            this.restartCode = 2 * renderer.signum(activeRestartCode);
                            setUpRestart();
                        } else {
                            startRound(1);
                        }
                    } else {
                        setUpRestart();
                    }
                    if ((ballMarkX != units[0].posX) | (ballMarkY != units[0].posY)) {
                        startScreenTransition(renderer.randomInt(7) + 1);
                    }
                }
            }
        }
        if (scoringSide != 0) {
            // After a basket the ball is kept under and behind the basket and bounces back at half
            // speed.
            if (units[0].posZ > 1024 && renderer.abs(units[0].posY) < backboardHalfWidth - 64 && renderer.abs(units[0].posX) > halfLength) {
                units[0].posZ = 1023;
                units[0].velZ = -(units[0].velZ >> 1);
            }
            if (renderer.abs(units[0].posY) > backboardHalfWidth - 64) {
                units[0].posY = renderer.signum(units[0].posY) * (backboardHalfWidth - 64);
                units[0].velY = -(units[0].velY >> 1);
            }
            // Limit is halfLength + margin + 128 = 3315. The ball is put 2 inside it.
            if (units[0].posX * renderer.signum(units[0].posX) > halfLength + margin + 128) {
                units[0].posX = (halfLength + margin + 128 - 2) * renderer.signum(units[0].posX);
                units[0].velX = -(units[0].velX >> 1);
            }
            if (!shootout) {
                postScoreTimer++;
            }
            // A basket sets the timer to 50, so play resumes after 31 more ticks. A shot-clock
            // violation sets 5.
            if (postScoreTimer > 80) {
                sequenceCounter = 0;
                int savedRestart = this.restartCode;
                startRound(2);
                if (overtime & gameClock != 0) {
                    units[0].posX = activeRestartCode;
                    this.restartCode = 2 * renderer.signum(activeRestartCode);
                    setUpRestart();
                }
                if ((renderer.abs(activeRestartCode) == 10) & !overtime) {
                    units[0].posX = activeRestartCode;
                    this.restartCode = 2 * renderer.signum(activeRestartCode);
                    setUpRestart();
                }
                postScoreTimer = 0;
            }
        }
        // Outer bounds are x ±3750 and y ±1687. Hitting one reverses velocity at a quarter.
        if (units[0].posX > halfLength + runoff) {
            units[0].posX = halfLength + runoff;
            units[0].velX = -(units[0].velX >> 2);
        } else if (-units[0].posX > halfLength + runoff) {
            units[0].posX = -(halfLength + runoff);
            units[0].velX = -(units[0].velX >> 2);
        }
        if (units[0].posY > halfWidth + margin) {
            units[0].posY = halfWidth + margin;
            units[0].velY = -(units[0].velY >> 2);
        } else if (-units[0].posY > halfWidth + margin) {
            units[0].posY = -(halfWidth + margin);
            units[0].velY = -(units[0].velY >> 2);
        }
        // Clocks stop during a jump ball and while code 20 is pending.
        if ((!isJumpBall) & (this.restartCode != 20)) {
            if (activeRestartCode == 0 && !shootout) {
                // Both clocks move 100 per tick, so a shot clock of 24900 lasts 249 ticks.
                gameClock += 100;
                if (shotClock > 0) {
                    shotClock -= 100;
                } else {
                    shotClock = 0;
                    // A shot clock expiring with the ball rising reuses the post-score path with
                    // no points added, held only 76 ticks.
                    if ((units[0].velZ > 0) & (units[0].lastToucher != 0)) {
                        shotClock = 24900;
                        scoringSide = renderer.signum(matchTeams[units[units[0].lastToucher].teamIndex].direction);
                        units[0].velX = 0;
                        units[0].velY = 0;
                        units[0].posY = 0;
                        units[0].posX = (halfLength - 100) * renderer.signum(units[0].posX);
                        postScoreTimer = 5;
                        freezeTimer = 15;
                    }
                }
            }
            // tipOffWinner must be 1 or 2 here because it is used minus one as a team index.
            if (gameClock > periodLengthMs) {
                gameClock = 0;
                stoppedTime = 0;
                matchTeams[0].fouls = 0;
                matchTeams[1].fouls = 0;
                periodFlag = false;
                period++;
                if (period == 2) {
                    // Teams change ends once, when period 2 starts.
                    matchTeams[0].direction = -matchTeams[0].direction;
                    matchTeams[1].direction = -matchTeams[1].direction;
                }
                if (period == 3) {
                    scoringSide = -matchTeams[tipOffWinner - 1].direction;
                    units[0].lastToucher = 1 + (1 - (tipOffWinner - 1)) * 11;
                } else {
                    scoringSide = -matchTeams[1 - (tipOffWinner - 1)].direction;
                    units[0].lastToucher = 1 + (tipOffWinner - 1) * 11;
                }
                this.restartCode = 20;
                initParticles(renderer.texts[97], 40, 0);
                if (period < 4) {
                    renderer.playSound(2, 1, 0, 2);
                }
                // The end of period 4, or of any overtime, ends the match unless tie-break is on
                // and the score is level. In that case an overtime starts and the period count
                // restarts at 0.
                if (period > 3 | overtime) {
                    renderer.playSound(2, 1, 0, 3);
                    initParticles(renderer.texts[98], 40, 0);
                    if (tieBreakEnabled & matchTeams[0].score == matchTeams[1].score) {
                        initParticles(renderer.texts[100], 40, 0);
                        if (seasonData.roundLengths[seasonData.lengthIndex] == 12) {
                            periodLengthMs = 300000;
                        } else if (period == 4) {
                            periodLengthMs /= 2;
                        }
                        period = 0;
                        overtime = true;
                        overtimeCode = 3;
                    } else {
                        gameOver = true;
                    }
                }
            }
        }
        if (freezeTimer > 0) {
            // 14 is the first tick after a stoppage starts at 15, so the whistle sounds once.
            if (freezeTimer == 14) {
                renderer.playSound(2, 1, 0, 1);
            }
            if (!isJumpBall) {
                // The current speed entry must be nonzero because it is a divisor.
                stoppedTime += 120 / seasonData.roundLengths[seasonData.lengthIndex];
            }
            if (matchUnderway) {
                freezeTimer--;
            }
        }
    }

    /**
     * y is scaled by 1.5 and the distance compared with 1687. The basket is chosen by the ball's
     * half, not the actor's.
     */
    public boolean isBeyondArc(int index) {
        int x = units[index].posX;
        int y = (units[index].posY >> 1) * 3;
        int dx = x - halfLength * renderer.signum(units[0].posX);
        return BasketballCanvas.integerSqrt(y * y + dx * dx) > halfWidth + margin;
    }

    public void updateFormationTarget(int index, int team) {
        units[index].inRange = false;
        units[index].inCloseRange = false;
        units[index].ballNearHome = false;
        int shift = 0;
        // & binds tighter than |: the team attacks when the ball is untouched, or is carried by
        // one of its own players.
        if ((units[0].lastToucher == 0) | (units[0].lockedUnit != 0) & (team == units[units[0].lockedUnit].teamIndex)) {
            units[index].offsetX = renderer.signum(units[0].posX - matchTeams[team].positions.x[units[index].slot]) << 10;
        } else {
            // Defenders use a quarter of the slot x, shifted 2048 toward the last toucher's side.
            shift = 2;
            units[index].offsetX = matchTeams[units[units[0].lastToucher].teamIndex].direction << 11;
        }
        units[index].offsetY = renderer.signum(units[0].posY - matchTeams[team].positions.y[units[index].slot]) << 8;
        units[index].homeX = matchTeams[team].positions.x[units[index].slot] >> shift;
        units[index].homeY = matchTeams[team].positions.y[units[index].slot];
        // Measured before the offsets are added.
        if (renderer.abs(units[0].posX - units[index].homeX) < 2000 && renderer.abs(units[0].posY - units[index].homeY) < 800) {
            units[index].ballNearHome = true;
        }
        units[index].homeX += units[index].offsetX;
        units[index].homeY += units[index].offsetY;
        units[index].targetX = units[index].homeX;
        units[index].targetY = units[index].homeY;
        // Tested after the offsets. In range means within 3000 by 900; close means within 2600 by
        // 700.
        if (renderer.abs(units[index].posX - units[index].homeX) < 3000 && renderer.abs(units[index].posY - units[index].homeY) < 900) {
            units[index].inRange = true;
            if (renderer.abs(units[index].posX - units[index].homeX) < 2600 && renderer.abs(units[index].posY - units[index].homeY) < 700) {
                units[index].inCloseRange = true;
            }
        }
    }

    public void jumpToBall(int index, int team) {
        // The cooldown is set even when the actor is airborne and no jump starts.
        matchTeams[team].cooldown = 10;
        launchJump(index, team);
        // Velocity is half the distance to the ball's position plus half its velocity.
        units[index].velX = units[0].posX + (units[0].velX >> 1) - units[index].posX >> 1;
        units[index].velY = units[0].posY + (units[0].velY >> 1) - units[index].posY >> 1;
        units[index].facingX = renderer.signum(units[index].velX);
        units[index].facingY = renderer.signum(units[index].velY);
        units[index].speedX = renderer.abs(units[index].velX);
        units[index].speedZ = renderer.abs(units[index].velZ);
        units[index].speedY = renderer.abs(units[index].velY);
    }

    public void launchJump(int index, int team) {
        // Jumps start only from the ground. Setting posZ to 10 blocks a second launch.
        if (units[index].posZ < 10) {
            if (units[index].dunkState == 1) {
                int dx = (halfLength - 128) * units[index].facingX - units[index].posX;
                int dy = 0 - units[index].posY;
                units[index].velZ = 5500;
                units[index].velX = dx * 3 / 2;
                units[index].velY = dy * 3 / 2;
            } else {
                units[index].velZ = 4500;
            }
            shotOriginX = units[index].posX;
            shotOriginY = (units[index].posY << 1) / 3;
            units[index].posZ = 10;
        }
    }

    public void updateTarget(int index, int team) {
        if (fouledIndex > 0) {
            // Adding 1 makes a zero coordinate count as positive, so the target is always offset
            // by 256.
            units[index].targetX = units[fouledIndex].posX - (renderer.signum(units[fouledIndex].posX + 1) << 8);
            units[index].targetY = units[fouledIndex].posY - (renderer.signum(units[fouledIndex].posY + 1) << 8);
        } else if (foulerIndex > 0) {
            units[index].targetX = units[foulerIndex].posX + (renderer.signum(units[foulerIndex].posX + 1) << 8);
            units[index].targetY = units[foulerIndex].posY - (renderer.signum(units[foulerIndex].posY + 1) << 8);
        } else if (isJumpBall) {
            if (units[0].lockedUnit == index) {
                if (!units[index].onScreen) {
                    // Unless on screen, the tosser is placed 1500 from cameraFocusX on its own side.
                    units[index].posX = cameraFocusX + 1500 * renderer.signum(units[index].posX - cameraFocusX);
                }
                units[index].targetX = units[0].posX;
                units[index].targetY = units[0].posY + (margin >> 1);
                // The ball is held at height 800 for half of jumpDuration (30 ticks at 60), then
                // tossed.
                if (units[index].contact >= jumpDuration >> 1) {
                    // Toss the ball up
                    units[0].velZ = 6000;
                    units[0].lockedUnit = 0;
                    freezeTimer = 0;
                    isJumpBall = false;
                    activeRestartCode = 0;
                    if ((matchTeams[0].controlled == -2) | (matchTeams[0].controlled != -1)) {
                        pickControlledUnit(0, activeRestartCode == 0);
                    }
                    if ((matchTeams[1].controlled == -2) | (matchTeams[1].controlled != -1)) {
                        pickControlledUnit(1, activeRestartCode == 0);
                    }
                    units[index].contact = 0;
                } else {
                    units[index].contact++;
                    units[0].posZ = 800;
                    units[0].velZ = 0;
                }
            }
        } else {
            units[index].targetX = units[0].posX - (renderer.signum(units[0].posX + 1) << 9);
            units[index].targetY = units[0].posY - (renderer.signum(units[0].posY + 1) << 9);
        }
        updateVelocity(index, team);
    }

    /**
     * Returns false without changing anything when unit is not subOutUnit and its energy is below
     * 1; otherwise it always returns true after steering the unit. Leaving happens in stages.
     * While |posX| exceeds 256 the unit heads to x 0, y -1500. It then heads to y -2250 until posY
     * is at or below -1875. Only then is it deactivated or swapped.
     */
    public boolean walkOffCourt( int unit, int side ) {
        boolean walkingOff = false;
        if( ( subOutUnit != unit ) && ( units[ unit ].energy < 1 ) )
            return false;

        walkingOff = true;

        if( renderer.abs( units[ unit ].posX ) > 256 ) {
            units[ unit ].targetX = 0;
            units[ unit ].targetY = -halfCourt;
        } else if( units[ unit ].posY > -halfCourt - centerX ) {
            units[ unit ].targetX = 0;
            units[ unit ].targetY = -halfCourt - eighthWidth;
        } else {

            if( units[ unit ].energy > 0 ) {
                units[ unit ].active = false;
            } else {

                // Unit stats are saved to seasonData before the flags and swap change them, then
                // read back so every unit reflects the swapped entries; keep the order save, edit,
                // load. Both substitutionPicks entries for side must be at least 1 here, or the index
                // becomes -1.
                saveOrLoadUnits( 1 );
                seasonData.players[ side ][ substitutionPicks[ side ][ 0 ] - 1 ].substitutedOut = false;
                seasonData.players[ side ][ substitutionPicks[ side ][ 1 ] - 1 ].substitutedIn = false;
                swapPlayers( side, substitutionPicks[ side ][ 0 ] - 1, substitutionPicks[ side ][ 1 ] - 1 );

                saveOrLoadUnits( -1 );
                // A facing of 1 gets the lower power, 200; any other facing gets 450.
                if( units[ unit ].facing == 1 ) {
                    units[ unit ].acceleration = 200;
                } else {
                    units[ unit ].acceleration = 450;
                }
            }

            // clearSubstitution zeroes substitutionPicks for every side's caller, so another swap needs the
            // counts raised again first.
            clearSubstitution( side );
            cursor = keyRepeatCount + 25;

            followedUnit = 0;
            foulCooldown = 0;
        }

        return walkingOff;
    }

    public void updateUnit( int unit, int side ) {
        int shootFlag;
        int passFlag;
        int oppSide;
        boolean shootNow;

        updateFormationTarget( unit, side );

        // The targeting below runs only when walkOffCourt returned false and at least one of these
        // conditions holds. The | operators evaluate every operand, so units[units[0].contact]
        // is read even when contact is 0, which stays in bounds because index 0 exists. When
        // walkOffCourt returned true, its targets are kept and only updateVelocity runs.
        if( !walkOffCourt( unit, side ) && ( units[ units[ 0 ].contact ].contact > frameRate | units[ 0 ].contact == 0 | units[ 0 ].contact == unit | units[ 0 ].lockedUnit == unit | isJumpBall | isFreeThrow ) ) {
            if( ballHolder != 0 ) {
                if( units[ ballHolder ].teamIndex == side ) {
                    if( ballHolder == unit ) {
                        // The holder heads for the end opposite its team direction.
                        units[ unit ].targetX = -courtWidth * matchTeams[ side ].direction;
                        units[ unit ].targetY = 0;
                        if( renderer.randomInt( 100 ) > 90 ) {
                            launchJump( unit, side );
                            resetUnit( unit, stateJump );

                        }
                    } else {
                        // Only units with slot above 4 close in on the holder; the rest keep their
                        // current targets.
                        if( units[ unit ].slot > 4 ) {
                            units[ unit ].targetX = units[ ballHolder ].posX;
                            units[ unit ].targetY = units[ ballHolder ].posY;

                            if( distanceBetween( unit, ballHolder ) < 256 ) {
                                if( renderer.randomInt( 100 ) > 95 ) {
                                    launchJump( unit, side );
                                    resetUnit( unit, stateJump );

                                }
                            }
                        }
                    }
                }

            } else {

                // & binds tighter than |, so this reads !((ballLive & freezeTimer == 0 & gameOverTicks
                // == 0) | lockedUnit == unit). The else-if branches below are reached only when
                // that inner expression is true.
                if( !( ballLive & freezeTimer == 0 & gameOverTicks == 0 | units[ 0 ].lockedUnit == unit ) ) {
                    if( !isJumpBall ) {
                        if( units[ 0 ].lockedUnit != unit ) {
                            // Places units in a ring around units[0]: slot << 7 picks the angle,
                            // and << 3 scales the trig value into the radius.
                            units[ unit ].targetX = units[ 0 ].posX + ( renderer.getCos( units[ unit ].slot << 7 ) << 3 );
                            units[ unit ].targetY = units[ 0 ].posY + ( renderer.getSin( units[ unit ].slot << 7 ) << 3 );
                            if( fastMode | isFreeThrow ) {
                                units[ unit ].targetX = 0;
                                if( units[ units[ 0 ].lockedUnit ].teamIndex != side ) {
                                    if( unit == 2 ) {
                                        units[ unit ].targetY = centerX;
                                        // These are fixed lanes mirrored to the side units[0] is
                                        // on: 1500 + 7*187 = 2809 and 1500 + 3*187 = 2061, with
                                        // 1500 + 5*187 = 2435 in the branch below.
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 7 );
                                    }
                                    if( unit == 3 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 7 );
                                    }
                                    if( unit == 4 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 3 );
                                    }
                                    if( unit == 5 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 3 );
                                    }
                                    if( unit == 13 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 7 );
                                    }
                                    if( unit == 14 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 7 );
                                    }
                                    if( unit == 15 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 3 );
                                    }
                                    if( unit == 16 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 3 );
                                    }
                                } else {
                                    if( unit == 4 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 5 );
                                    }
                                    if( unit == 5 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 5 );
                                    }
                                    if( unit == 15 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 5 );
                                    }
                                    if( unit == 16 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 5 );
                                    }
                                }
                            } else if( isFoulRestart ) {
                                loopIndex = 1;
                                while( loopIndex <= 3 ) {
                                    if( matchTeams[ side ].candidates[ loopIndex ] == unit ) {
                                        if( matchTeams[ side ].direction == -renderer.signum( activeRestartCode ) ) {
                                            if( renderer.abs( courtWidth * renderer.signum( activeRestartCode ) - units[ 0 ].posX ) < halfCourt + centerX ) {
                                                units[ unit ].targetX = units[ 0 ].posX + renderer.signum( courtWidth * activeRestartCode ) * 800;
                                                // This is about three quarters of units[0].posY,
                                                // plus 0, 256 or 512 for candidates 1, 2 and 3,
                                                // so the three units line up apart.
                                                units[ unit ].targetY = ( units[ 0 ].posY >> 1 ) + ( units[ 0 ].posY >> 2 ) + ( loopIndex - 1 << 8 );
                                            }
                                        } else if( units[ unit ].targetX * renderer.signum( activeRestartCode ) - units[ units[ 0 ].lockedUnit ].posX + 256 > 0 ) {
                                            units[ unit ].targetX = units[ units[ 0 ].lockedUnit ].posX - ( renderer.signum( activeRestartCode ) << 8 );
                                        }
                                    }
                                    loopIndex++;
                                }
                            }
                        }
                    } else {
                        units[ unit ].targetX = matchTeams[ side ].positions.x[ units[ unit ].slot ] - ( matchTeams[ side ].direction << 7 );
                        units[ unit ].targetY = matchTeams[ side ].positions.y[ units[ unit ].slot ] - ( matchTeams[ side ].direction << 6 );
                        if( unit == keeperIndex + side * 11 ) {
                            // With centerX 375 this gives -187 when direction is 1 and 188 when it
                            // is -1, since >> rounds negative values down.
                            units[ unit ].targetX = -( ( centerX * matchTeams[ side ].direction ) >> 1 );
                            units[ unit ].targetY = 0;
                        } else if( unit == 4 + side * 11 ) {
                            units[ unit ].targetX = -( eighthWidth * matchTeams[ side ].direction );
                            units[ unit ].targetY = -sixteenthCourt;
                        } else if( unit == 3 + side * 11 ) {
                            units[ unit ].targetX = -( eighthWidth * matchTeams[ side ].direction );
                            units[ unit ].targetY = sixteenthCourt;
                        }

                        // Moves the target into the half opposite direction if the formation
                        // offset put it on the other side.
                        if( units[ unit ].targetX * matchTeams[ side ].direction > 0 )
                            units[ unit ].targetX = -units[ unit ].targetX;
                    }

                } else if( units[ 0 ].lockedUnit == unit ) {
                    if( !units[ unit ].onScreen )
                            units[ unit ].posX = cameraFocusX + 1500 * renderer.signum( units[ unit ].posX - cameraFocusX );
                    units[ unit ].targetX = units[ 0 ].posX - ( renderer.signum( matchTeams[ units[ unit ].teamIndex ].direction ) << 6 );
                    units[ unit ].targetY = units[ 0 ].posY + ( renderer.signum( units[ 0 ].posY ) << 6 );

                    // This unit's contact is compared as a tick count here; with frameRate 60
                    // the action fires from 30 onward. A taker with no mate ahead, as on the
                    // baseline under the basket it attacks, passes to the nearest mate wherever
                    // that one stands, as at the tip-off.
                    if( units[ unit ].contact >= frameRate >> 1 ) {
                        if( isFreeThrow )
                            throwTowards( unit, side, 20 );
                        else {
                            if( pickTarget( unit, side, true, true ) == 0 )
                                findNearestAllies( unit, side, false, true );
                            pickTarget( unit, side, true, false );
                        }
                    }

                } else if( units[ 0 ].contact == unit ) {
                    // (3000 - 187) * direction = 2813, just short of the end at courtWidth.
                    units[ unit ].targetX = ( courtWidth - sixteenthCourt ) * matchTeams[ side ].direction;
                    if( units[ unit ].posX * matchTeams[ side ].direction + ( halfCourt + eighthWidth ) > 0 )
                        units[ unit ].targetY = 0;
                    else
                        units[ unit ].targetY = units[ unit ].fallbackY;

                    oppSide = 1 - side;
                    // passFlag first marks a close opponent. It is set when the opponent's
                    // candidates[1] is within 350 of units[0] and |units[0].posX| is under
                    // 3000 - 375 = 2625.
                    passFlag = ( distanceBetween( matchTeams[ oppSide ].candidates[ 1 ], 0 ) < 350 ? 1 : 0 ) & ( renderer.abs( units[ 0 ].posX ) < courtWidth - centerX ? 1 : 0 );

                    if( passFlag != 0 ) {
                        if( renderer.abs( units[ unit ].posY ) > eighthWidth )
                            units[ unit ].targetY = units[ matchTeams[ oppSide ].candidates[ 1 ] ].posY - 500 * renderer.signum( units[ unit ].posY );
                        else
                            units[ unit ].targetY = units[ matchTeams[ oppSide ].candidates[ 1 ] ].posY + 500 * renderer.signum( units[ unit ].posY );
                    }

                    if( ( ( units[ unit ].state == stateDefault ? 1 : 0 ) | ( units[ unit ].state == statePushed ? 1 : 0 ) ) != 0 ) {
                        // This groups as (close & roll) | locked, so the locked unit always keeps
                        // the flag set. Each step of difficulty shrinks the distance
                        // threshold by 2 and raises the roll bar by 1.
                        passFlag = ( distanceBetween( matchTeams[ oppSide ].candidates[ 1 ], 0 ) < 256 - ( difficulty << 1 ) ? 1 : 0 ) & ( renderer.randomInt( 100 ) > 55 + difficulty ? 1 : 0 ) | ( units[ 0 ].lockedUnit == unit ? 1 : 0 );
                        shootFlag = 0;
                        if( ( units[ unit ].posX - halfCourt ) * matchTeams[ side ].direction > 0 ) {
                            // This groups as (no allies & roll) | position roll. The second roll
                            // gets easier as |posX| >> 8 grows: at posX 2560 it passes whenever
                            // randomInt returns more than 90.
                            shootNow = ( ( units[ unit ].secondAlly == 0 ? 1 : 0 ) & ( units[ unit ].nearestAlly == 0 ? 1 : 0 ) & ( renderer.randomInt( 100 ) > 90 + ( difficulty >> 2 ) ? 1 : 0 ) | ( renderer.randomInt( 100 ) > 100 - renderer.abs( units[ unit ].posX >> 8 ) ? 1 : 0 ) ) != 0;
                            if( shootNow ) {
                                shootFlag = 1;
                                passFlag = 0;
                            } else {
                                if( renderer.randomInt( 100 ) > 50 + ( difficulty >> 1 ) && ( ( units[ unit ].secondAlly != 0 ? 1 : 0 ) | ( units[ unit ].nearestAlly != 0 ? 1 : 0 ) ) != 0 ) {
                                    shootFlag = 0;
                                    passFlag = 1;
                                }
                            }
                        }

                        // With neither ally found, the pass is skipped whatever was decided above.
                        if( ( ( units[ unit ].secondAlly == 0 ? 1 : 0 ) & ( units[ unit ].nearestAlly == 0 ? 1 : 0 ) ) != 0 )
                            passFlag = 0;

                        if( passFlag != 0 )
                            pickTarget( unit, side, true, false );

                        // shootFlag asks for a shot, and the shot also needs posX on the
                        // direction side of 0.
                        if( ( shootFlag & ( units[ unit ].posX * matchTeams[ side ].direction > 0 ? 1 : 0 ) ) != 0 ) {
                            throwTowards( unit, side, 20 );
                            resetUnit( unit, stateJump );
                            launchJump( unit, side );
                        }
                    }
                } else {
                    // This groups as passTarget == unit | (contact on the other team & unit is
                    // candidates[1]).
                    if( ( ( units[ 0 ].passTarget == unit ? 1 : 0 ) | ( units[ units[ 0 ].contact ].teamIndex != units[ unit ].teamIndex ? 1 : 0 ) & ( matchTeams[ side ].candidates[ 1 ] == unit ? 1 : 0 ) ) != 0 ) {
                        if( matchTeams[ side ].candidates[ 1 ] == unit ) {
                            updateUnitFlags( unit, side );
                            // >> binds tighter than >, so the roll is compared with
                            // difficulty / 2.
                            if( ( renderer.randomInt( 100 ) > difficulty >> 1 ) & units[ unit ].canIntercept ) {
                                if( ( ( units[ 0 ].posZ < 3000 ? 1 : 0 ) & ( units[ 0 ].freezeLeft < 0 ? 1 : 0 ) ) != 0 ) {
                                    leapToIntercept( unit, side );
                                }

                            } else {
                                if( renderer.randomInt( 100 ) > 80 & units[ unit ].canSteal ) {
                                    if( !units[ units[ 0 ].contact ].nearLeft )
                                        lungeAtBall( unit, 5 );
                                } else {
                                    // Precedence makes this (roll > difficulty + 10) &
                                    // (freezeLeft == 0). The next line averages speedX and
                                    // speedY because + binds before >>. The loop runs exactly
                                    // once.
                                    if( renderer.randomInt( 100 ) > difficulty + 10 & units[ unit ].freezeLeft == 0 )
                                        if( units[ unit ].speedX + units[ unit ].speedY >> 1 < 450 )
                                            for( int d = 1; d < 2; d++ )
                                                applyAcceleration( unit, side );
                                }
                            }

                        }

                        // This groups as (contact 0 & idle long enough) | (contact's counter past
                        // the threshold & contact on the other side).
                        if( ( ( units[ 0 ].contact == 0 ? 1 : 0 ) & ( idleTickCount > difficulty >> 4 ? 1 : 0 ) | ( units[ units[ 0 ].contact ].contact > difficulty >> 4 ? 1 : 0 ) & ( units[ units[ 0 ].contact ].teamIndex != side ? 1 : 0 ) ) != 0 ) {
                            units[ unit ].targetX = units[ 0 ].posX + ( units[ 0 ].velX >> 2 );
                            units[ unit ].targetY = units[ 0 ].posY + ( units[ 0 ].velY >> 2 );

                        } else if( ( ( units[ units[ 0 ].contact ].teamIndex != units[ unit ].teamIndex ? 1 : 0 ) & ( matchTeams[ side ].candidates[ 1 ] == unit ? 1 : 0 ) ) != 0 ) {
                            if( ( ( units[ units[ 0 ].contact ].contact > difficulty >> 6 ? 1 : 0 ) | ( matchTeams[ side ].pendingSub != -1 ? 1 : 0 ) ) != 0 ) {
                                // mark the opponent in the same position of the other team
                                if( side == 0 ) {
                                    // Unit n on side 0 pairs with n + 11 on side 1, matching the
                                    // 11-per-side index layout.
                                    guardOpponent( unit, unit + 11 );
                                } else
                                    guardOpponent( unit, unit - 11 );

                            }

                        } else {
                            units[ unit ].targetX = units[ units[ 0 ].contact ].posX + ( matchTeams[ side ].direction << 10 );
                            units[ unit ].targetY = -units[ units[ 0 ].contact ].fallbackY;
                        }
                    } else if( ( ( units[ units[ 0 ].contact ].teamIndex != units[ unit ].teamIndex ? 1 : 0 ) & ( units[ 0 ].contact != 0 ? 1 : 0 ) ) != 0 ) {
                        if( side == 0 ) {
                            guardOpponent( unit, unit + 11 );
                        } else
                            guardOpponent( unit, unit - 11 );

                    }
                }
            }

        }

        updateVelocity( unit, side );
    }

    public void guardOpponent( int unit, int leader ) {
        // Aims ahead of the leader by a quarter of its smoothed motion and by 256 along its team
        // direction. posY >> 9 is 0 for 0..511 but -1 for -512..-1, so near the middle only
        // negative posY produces a vertical offset.
        units[ unit ].targetX = units[ leader ].posX + ( units[ leader ].velX >> 2 ) + ( matchTeams[ units[ leader ].teamIndex ].direction << 8 );
        units[ unit ].targetY = units[ leader ].posY + ( units[ leader ].velY >> 2 ) - ( renderer.signum( units[ leader ].posY >> 9 ) << 8 );
    }

    public void clearSubstitution( int side ) {
        substitutionPicks[ side ][ 0 ] = 0;
        substitutionPicks[ side ][ 1 ] = 0;
        formationCursor[ 0 ] = 0;
        formationCursor[ 1 ] = 0;
        subOutUnit = 0;
        subInSlot = 0;
    }

    /**
     * Inside a dead zone of 100 either way, moveDirX and moveDirY keep their last value. Units
     * in state stateDefault or statePushed then copy the leftover delta into velX and velY.
     */
    public void updateVelocity( int unit, int side ) {
        units[ unit ].deltaX = units[ unit ].targetX - units[ unit ].posX;
        units[ unit ].deltaY = units[ unit ].targetY - units[ unit ].posY;
        if( units[ unit ].deltaX > 100 ) {
            units[ unit ].moveDirX = 1;
        } else if( units[ unit ].deltaX < -100 ) {
            units[ unit ].moveDirX = -1;
        } else if( ( ( units[ unit ].state == stateDefault ? 1 : 0 ) | ( units[ unit ].state == statePushed ? 1 : 0 ) ) != 0 ) {
            units[ unit ].velX = units[ unit ].deltaX;
        }

        if( units[ unit ].deltaY > 100 ) {
            units[ unit ].moveDirY = 1;
        } else if( units[ unit ].deltaY < -100 ) {
            units[ unit ].moveDirY = -1;
        } else if( ( ( units[ unit ].state == stateDefault ? 1 : 0 ) | ( units[ unit ].state == statePushed ? 1 : 0 ) ) != 0 ) {
            units[ unit ].velY = units[ unit ].deltaY;
        }
    }

    /**
     * Picks up to two active allies ranked by half the Manhattan distance. A value of 0 in
     * nearestAlly or secondAlly means none; this works because index 0 is never scanned. With
     * checkDir false, dirX and dirY are 0, so every candidate passes the direction test.
     */
    public void findNearestAllies( int unit, int side, boolean checkDir, boolean checkRange ) {
        int dirX;
        int dirY;
        int firstUnit;
        int lastUnit;
        int nearestDist;
        int secondDist;

        firstUnit = 1;
        lastUnit = 6;
        if( side == 1 )  {
            firstUnit = 12;
            lastUnit = 16;
        }

        units[ unit ].nearestAlly = 0;
        units[ unit ].secondAlly = 0;
        dirX = 0;
        dirY = 0;
        if( checkDir ) {
            dirX = renderer.signum( matchTeams[ units[ unit ].teamIndex ].direction );
            dirY = renderer.signum( units[ unit ].facingY );
        }

        nearestDist = courtWidth;
        secondDist = courtWidth;
        for( int other = firstUnit; other <= lastUnit; other++ ) {
            if( other != unit && units[ other ].active ) {
                if( ( units[ other ].posX - units[ unit ].posX ) * dirX >= 0 &&
                    ( units[ other ].posY - units[ unit ].posY ) * dirY >= 0 ) {

                    int dist = ( renderer.abs( units[ other ].posX - units[ unit ].posX ) +
                                 renderer.abs( units[ other ].posY - units[ unit ].posY ) ) >> 1;

                    if( ( ( !checkRange ? 1 : 0 ) | ( dist < courtWidth ? 1 : 0 ) ) != 0 ) {
                        // The == 0 test makes the first candidate win even when it is not closer
                        // than the courtWidth start value.
                        if( ( ( dist < nearestDist ? 1 : 0 ) | ( units[ unit ].nearestAlly == 0 ? 1 : 0 ) ) != 0 ) {
                            units[ unit ].secondAlly = units[ unit ].nearestAlly;
                            units[ unit ].nearestAlly = other;
                            secondDist = nearestDist;
                            nearestDist = dist;

                        } else if( ( ( dist < secondDist ? 1 : 0 ) | ( units[ unit ].secondAlly == 0 ? 1 : 0 ) ) != 0 ) {
                            units[ unit ].secondAlly = other;
                            secondDist = dist;
                        }
                    }

                }

            }

        }

    }

    // particles
    public void updateParticles() {
        if( particleTimer > 0 ) {
            for( int i = 1; i < particleCount; i++ ) {
                // Each particle closes half the gap to the one before it, plus random jitter, so
                // the chain trails particles[0], which never moves here.
                particles[ i ].velX = ( particles[ i - 1 ].posX - particles[ i ].posX >> 1 ) + renderer.randomInt( particleSpread );
                particles[ i ].velY = ( particles[ i - 1 ].posY - particles[ i ].posY >> 1 ) + renderer.randomInt( particleSpread );
                particles[ i ].posX += particles[ i ].velX;
                particles[ i ].posY += particles[ i ].velY;
            }
            particleTimer--;
        }
    }

    public void drawParticles() {
        int dx = 0;
        if( particleTimer > 0 ) {
            // Drawn from the last particle down to index 1 so the brighter ones land on top;
            // particles[0] is never drawn.
            for( int i = particleCount - 1; i > 0; i-- ) {
                renderer.graphics.setColor( particles[ i ].color );
                renderer.drawText( 0, particles[ i ].posX, particles[ i ].posY, particleText, 0 );
            }
        }
    }

    /**
     * Acts only while height is at most 1, and the X push carries an extra 32 against direction.
     */
    public void applyAcceleration( int unit, int side ) {
        if( units[ unit ].posZ <= 1 ) {
            if( units[ unit ].moveDirX > 0 ) {
                units[ unit ].velX += units[ unit ].acceleration - ( matchTeams[ side ].direction << 5 );
            } else if( units[ unit ].moveDirX < 0 ) {
                units[ unit ].velX += -units[ unit ].acceleration - ( matchTeams[ side ].direction << 5 );
            }
            if( units[ unit ].moveDirY > 0 ) {
                units[ unit ].velY += units[ unit ].acceleration;
            } else if( units[ unit ].moveDirY < 0 ) {
                units[ unit ].velY -= units[ unit ].acceleration;
            }
        }
    }

    public void startScreenTransition( int style ) {
        // Composes into bobImages[99]: a copy of the back buffer, then a frame two pixels thick.
        Graphics g = renderer.bobImages[ 99 ].getGraphics();
        g.drawImage( renderer.backBuffer, 0, 0, renderer.anchorTopLeft );
        g.setColor( 255, 200, 0 );
        g.drawRect( 0, 0, renderer.viewWidth - 1, renderer.viewHeight - 1 );
        g.drawRect( 1, 1, renderer.viewWidth - 3, renderer.viewHeight - 3 );
        transitionType = style;
        transitionStep = 0;
        Object o = null;
    }

    public void initParticles( String letter, int time, int spread ) {
        particleSpread = spread;
        particleTimer = time;
        particleText = letter;
        int an = renderer.randomInt( 360 );
        particles[ 0 ].posX = renderer.centerX;
        particles[ 0 ].posY = renderer.centerY;
        for( int i = 1; i < particleCount; i++ ) {
            // Every trailing particle starts at the same point, because the angle is picked once
            // per call.
            particles[ i ].posX = renderer.centerX * renderer.getCos( an ) >> 7;
            particles[ i ].posY = renderer.centerY * renderer.getSin( an ) >> 7;
            particles[ i ].velX = 0;
            particles[ i ].velY = 0;
            // With 5 particles the tones are 255, 204, 153 and 102 for indexes 1 to 4.
            int tone = 255 * ( particleCount - i + 1 ) / particleCount;
            particles[ i ].color = renderer.packColor( tone, tone, tone );
        }
    }

    public void placeBallInFront( int unit ) {
        // 64 + 8 gives 72 per facingX step; rows step by 64, shifted up by 2.
        units[ 0 ].posX = units[ unit ].posX + ( units[ unit ].facingX << 6 ) + ( units[ unit ].facingX << 3 );
        units[ 0 ].posY = units[ unit ].posY + ( units[ unit ].facingY << 6 ) - 2;
    }

    public void updateZone( int unit, int side ) {
        units[ unit ].nearRight = false;
        units[ unit ].nearLeft = false;
        units[ unit ].nearBall = false;

        // With courtWidth 3000, every flag needs |posY| under 1312. nearBall needs posX within 2062
        // of courtWidth * direction. nearRight and nearLeft need |posY| under 750 and posX within
        // 1125 of either end. nearLeft is set only when nearRight is not.
        if( renderer.abs( units[ unit ].posY ) < eighthWidth + centerX + sixteenthCourt ) {
            if( renderer.abs( units[ unit ].posX - courtWidth * matchTeams[ side ].direction ) < eighthWidth + eighthWidth + centerX + sixteenthCourt )
                units[ unit ].nearBall = true;

            if( renderer.abs( units[ unit ].posY ) < eighthWidth ) {
                if( renderer.abs( units[ unit ].posX + courtWidth * matchTeams[ side ].direction ) < eighthWidth + centerX )
                    units[ unit ].nearRight = true;
                else if( renderer.abs( units[ unit ].posX - courtWidth * matchTeams[ side ].direction ) < eighthWidth + centerX )
                    units[ unit ].nearLeft = true;
            }
        }
    }

    /**
     * Mode 1 copies unit stats into seasonData.players, and any other value copies them back.
     * slot is 1-based, so a slot of 0 would index -1.
     */
    public void saveOrLoadUnits( int mode ) {
        if( mode == 1 ) {
            for( int idx = 1; idx <= 22; idx++ ) {
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].actionCount = units[ idx ].actionCount;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].energy = units[ idx ].energy;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].facing = units[ idx ].facing;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].kickTimer = units[ idx ].kickTimer;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].passTimer = units[ idx ].passTimer;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].shotTimer = units[ idx ].shotTimer;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].gripTimer = units[ idx ].gripTimer;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].jumpTimer = units[ idx ].jumpTimer;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].fatigue = units[ idx ].fatigue;
                seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].speedBoost = units[ idx ].speedBoost;
            }
        } else {
            for( int idx = 1; idx <= 22; idx++ ) {
                units[ idx ].actionCount = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].actionCount;
                units[ idx ].energy = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].energy;
                units[ idx ].facing = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].facing;
                units[ idx ].kickTimer = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].kickTimer;
                units[ idx ].passTimer = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].passTimer;
                units[ idx ].shotTimer = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].shotTimer;
                units[ idx ].gripTimer = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].gripTimer;
                units[ idx ].jumpTimer = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].jumpTimer;
                units[ idx ].fatigue = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].fatigue;
                units[ idx ].speedBoost = seasonData.players[ units[ idx ].teamIndex ][ units[ idx ].slot - 1 ].speedBoost;
            }
        }
    }

    public void addTechnicalFoul( int unit, int side ) {
        // actionCount always rises on the first call; after that it rises only while
        // countAlive(side) exceeds 10. Energy rises from the second increment on.
        if( ( ( countAlive( side ) > 10 ? 1 : 0 ) | ( units[ unit ].actionCount == 0 ? 1 : 0 ) ) != 0 ) {
            units[ unit ].actionCount++;
            if( units[ unit ].actionCount > 1 ) {
                units[ unit ].energy++;
            }
        }
    }

    /**
     * Every call adds a foul for team. Once fouls exceed teamFoulLimit, requestedAction becomes 2
     * and the opponent's pending is forced to 1. With teamFoulLimit 0 the first foul already does
     * this.
     */
    public void callFoul(int fouler, int team) {
        int lateral = units[units[0].contact].posX - courtWidth * renderer.signum(units[units[0].contact].posX);
        BasketballCanvas.integerSqrt(units[units[0].contact].posY * units[units[0].contact].posY + lateral * lateral);
        requestedAction = 1;
        matchTeams[team].fouls++;
        if (matchTeams[team].fouls > teamFoulLimit) {
            requestedAction = 2;
            matchTeams[1 - team].pending = 1;
        }
        // Only draws above 95 cost stamina. Stamina never drops below 200, and hitting that floor
        // marks the unit injured.
        if (renderer.randomInt(100) > 95) {
            units[units[0].contact].stamina -= 100;
            if (units[units[0].contact].stamina < 200) {
                units[units[0].contact].stamina = 200;
                units[units[0].contact].injured = 1;
            }
            if (renderer.randomInt(100) > 25) {
                addTechnicalFoul(fouler, team);
            }
        } else if (renderer.randomInt(100) > 50) {
            addTechnicalFoul(fouler, team);
        }
    }

    public boolean canBeat(int attacker, int defender) {
        int reachA = units[attacker].reachMid;
        int reachB = units[defender].reachMid;
        // no ball holder, or the same unit on both sides: always wins
        if (((attacker == 0 ? 1 : 0) | (defender == 0 ? 1 : 0) | (attacker == defender ? 1 : 0)) != 0) {
            return true;
        }
        int attackerReach;
        // Picks reach by zone along the team's direction. With dir 1, posX 900 gives 150 > 0 and
        // uses reachFwd. posX -900 gives -150 < 0 and uses reachBack. posX 300 falls between and
        // uses reachMid.
        if ((units[attacker].posX - eighthWidth) * matchTeams[units[attacker].teamIndex].direction > 0) {
            attackerReach = units[attacker].reachFwd;
        } else if ((units[attacker].posX + eighthWidth) * matchTeams[units[attacker].teamIndex].direction < 0) {
            attackerReach = units[attacker].reachBack;
        } else {
            attackerReach = units[attacker].reachMid;
        }
        int defenderReach;
        if ((units[defender].posX - eighthWidth) * matchTeams[units[defender].teamIndex].direction > 0) {
            defenderReach = units[defender].reachFwd;
        } else if ((units[defender].posX + eighthWidth) * matchTeams[units[defender].teamIndex].direction < 0) {
            defenderReach = units[defender].reachBack;
        } else {
            defenderReach = units[defender].reachMid;
        }
        // The attacker's zone reach sets the range of the draw, and the defender's zone reach is
        // the bar it must exceed.
        return renderer.randomInt(attackerReach) > defenderReach;
    }

    /**
     * Runs one unit for one tick. The first block covers movement. The second lets units 1 to 22
     * take the ball when close enough and winning canBeat.
     */
    public void updateUnitAction(int unit, int team) {
        int blocked = 0;
        // statePushed, stateDefault, stateThrow and similar fields are used here as state ids.
        if (((units[unit].state == statePushed ? 1 : 0) | (units[unit].state == stateDefault ? 1 : 0) | (units[unit].state == stateRestartHold ? 1 : 0)
                | (units[0].lockedUnit == unit ? 1 : 0) | (units[unit].state == stateJump ? 1 : 0)) != 0) {
            // Push decays by one toward zero each tick until the unit is released.
            if (!units[unit].released) {
                units[unit].pushX -= renderer.signum(units[unit].pushX);
                units[unit].pushY -= renderer.signum(units[unit].pushY);
            }
            if (((unit == matchTeams[team].controlled ? 1 : 0) & (freezeTimer == 0 ? 1 : 0) & (gameOverTicks == 0 ? 1 : 0)) != 0) {
                updatePlayerInput(unit, team);
            } else if (units[unit].kind == officialKind) {
                updateTarget(unit, team);
            } else if (units[unit].kind == refereeKind) {
                updateTarget(unit, team);
            } else {
                updateUnit(unit, team);
            }
            if (((activeRestartCode == 0 ? 1 : 0) | (units[0].contact != unit ? 1 : 0)) != 0) {
                applyAcceleration(unit, team);
            }
            // Only states stateDefault and statePushed toggle: a pending push moves the unit to
            // statePushed, and no push moves it back.
            if (((units[unit].pushX != 0 ? 1 : 0) | (units[unit].pushY != 0 ? 1 : 0)) != 0) {
                if (units[unit].state == stateDefault) {
                    units[unit].state = statePushed;
                }
            } else if (units[unit].state == statePushed) {
                units[unit].state = stateDefault;
            }
        }
        // Entry 0 and entries 23 and up never take the ball here.
        if (((unit != 0 ? 1 : 0) & (unit < 23 ? 1 : 0)) != 0) {
            hitRange = 64;
            if (units[unit].cooldown < 1) {
                // Because & binds tighter than |, and both bind tighter than &&, the last term
                // reads as (ballLive and not fastMode) or the unit holds the lock. Holding the
                // lock does not skip the earlier tests.
                if (((units[unit].state == stateDefault ? 1 : 0) | (units[unit].state == statePushed ? 1 : 0) | (units[unit].state == stateSlide ? 1 : 0)
                        | (units[unit].state == stateDeploy ? 1 : 0) | (units[unit].state == stateStealLunge ? 1 : 0) | (units[unit].state == stateRestartHold ? 1 : 0)
                        | (units[unit].state == idleStateId ? 1 : 0) | (units[unit].state == stateIntercept ? 1 : 0) | (units[unit].state == stateJump ? 1 : 0)) != 0
                        && requestedAction == 0 && ((units[0].lastContact == 0 ? 1 : 0) | (units[0].lastContact == unit ? 1 : 0)) != 0
                        && ((units[units[0].contact].chargeLevel < 25 ? 1 : 0) | (units[0].contact == unit ? 1 : 0) | (units[0].lastContact == unit ? 1 : 0)) != 0
                        && ((units[units[0].contact].recoverTicks == 0 ? 1 : 0) | (renderer.randomInt(100) > 95 ? 1 : 0)) != 0 && ballLive & !fastMode | units[0].lockedUnit == unit) {
                    if (units[0].lastTouch == unit) {
                        hitRange = 64;
                    }
                    if (((units[unit].state == stateThrow ? 1 : 0) | (units[unit].state == stateRestartHold ? 1 : 0)) != 0) {
                        hitRange = 100;
                    }
                    if (units[unit].state == stateStealLunge) {
                        hitRange = 150;
                    }
                    if (units[unit].state == idleStateId) {
                        hitRange = 128;
                    }
                    if (units[unit].state == stateIntercept) {
                        hitRange = 128;
                    }
                    // Example: difficulty 20 takes hitRange from 64 to 54.
                    hitRange -= difficulty >> 1;
                    // The probe point sits 64 units ahead of the unit along its facing. With
                    // hitRange 64 the box is 204 in Y, 209 in X and 664 in height. The marking
                    // unit passes the three distance tests but still needs canBeat.
                    if (((renderer.abs(units[unit].posY + (units[unit].facingY << 6) - units[0].posY) < 140 + hitRange ? 1 : 0) | (units[0].lastContact == unit ? 1 : 0)) != 0
                            && ((renderer.abs(units[unit].posX + (units[unit].facingX << 6) - units[0].posX) < 145 + hitRange ? 1 : 0) | (units[0].lastContact == unit ? 1 : 0)) != 0
                            && ((renderer.abs(units[unit].posZ - units[0].posZ) < 600 + hitRange ? 1 : 0) | (units[0].lastContact == unit ? 1 : 0)) != 0
                            && canBeat(unit, units[0].contact)) {
                        updateZone(unit, team);
                        // A touch by the other side restarts shotClock at 24900.
                        if (units[unit].teamIndex != units[units[0].lastToucher].teamIndex) {
                            shotClock = 24900;
                            frontcourtSide = 0;
                        }
                        if (units[0].contact != unit) {
                            units[unit].cooldown = 0;
                            units[unit].chargeState = 0;
                            units[unit].chargeLevel = 0;
                            units[unit].contact = 0;
                            units[unit].lastContact = 0;
                            if (activeRestartCode == 0) {
                                placeBallInFront(unit);
                            }
                            if (activeRestartCode != 0) {
                                flagA = 0;
                                setUpRestartTaker(unit, team);
                            }
                            // units[0].contact still names the previous holder here; it is
                            // reassigned only after this block. That holder gets a cooldown of 10
                            // calls, counted down in the else branch at the end, before it can
                            // retake the ball.
                            if (units[0].contact != 0) {
                                units[units[0].contact].cooldown = 10;
                                units[units[0].contact].chargeState = 0;
                                units[units[0].contact].chargeLevel = 0;
                                units[units[0].contact].contact = 0;
                                units[units[0].contact].lastContact = 0;
                                if (units[unit].state == stateStealLunge && distanceBetween(unit, units[0].contact) < 180) {
                                    updateZone(units[0].contact, units[units[0].contact].teamIndex);
                                    resetUnit(units[0].contact, stateKnockdown);
                                    callFoul(unit, team);
                                }
                            }
                        }
                        // Idle and alt states catch the ball outright. An airborne catcher gets it
                        // 90 ahead and 950 above, with the ball stopped.
                        if (((units[unit].state == idleStateId ? 1 : 0) | (units[unit].state == stateIntercept ? 1 : 0)) != 0) {
                            units[0].lastContact = unit;
                            units[0].contact = unit;
                            if (units[unit].posZ > 5) {
                                units[0].posX = units[unit].posX + 90 * units[unit].facingX;
                                units[0].posY = units[unit].posY;
                                units[0].posZ = units[unit].posZ + 950;
                                units[0].velX = 0;
                                units[0].velZ = 0;
                                units[0].velY = 0;
                            }
                            ballTouchedThisTick = true;
                        } else {
                            if (isSidelineInbound | isBaselineInbound) {
                                units[0].lastContact = unit;
                            }
                            if (((units[0].lastContact == unit ? 1 : 0) | (units[unit].posZ > 0 ? 1 : 0)) != 0) {
                                if (activeRestartCode == 0) {
                                    placeBallInFront(unit);
                                    units[0].posX = units[unit].posX + 90 * units[unit].facingX;
                                    units[0].posY = units[unit].posY;
                                    units[0].posZ = units[unit].posZ + 950;
                                } else {
                                    units[0].posZ = units[unit].posZ + 850;
                                }
                                units[0].velX = 0;
                                units[0].velZ = 0;
                                units[0].velY = 0;
                                units[0].speedX = 0;
                                units[0].speedZ = 0;
                                units[0].speedY = 0;
                            } else if (blocked == 0 && units[0].lastContact != unit) {
                                if (((activeRestartCode == 0 ? 1 : 0) & (units[unit].state != stateDefault ? 1 : 0)) != 0) {
                                    placeBallInFront(unit);
                                    // The ball takes an eighth of the unit's velocity, e.g. 800
                                    // gives 100. The unit loses a thirty-second of its own, so 640
                                    // drops to 620.
                                    units[0].velX = units[unit].velX >> 3;
                                    units[0].velY = units[unit].velY >> 3;
                                    units[0].speedX = renderer.abs(units[0].velX);
                                    units[0].speedY = renderer.abs(units[0].velY);
                                }
                                units[unit].velX -= units[unit].velX >> 5;
                                units[unit].velY -= units[unit].velY >> 5;
                                if (units[0].posZ <= 0) {
                                    units[0].velZ = 3000;
                                }
                            }
                            units[0].lastTouch = 0;
                            ballTouchedThisTick = true;
                            if (activeRestartCode != 0) {
                                flagA = 0;
                                shooting = true;
                                if (((matchTeams[team].controlled == -1 ? 1 : 0) | (freezeTimer > 0 ? 1 : 0)) != 0) {
                                    setUpRestartTaker(unit, team);
                                } else {
                                    placeBehindBall(unit, team);
                                }
                            }
                        }
                        // True for every controlled value except -1.
                        if (((matchTeams[team].controlled == -2 ? 1 : 0) | (matchTeams[team].controlled != -1 ? 1 : 0)) != 0) {
                            pickControlledUnit(team, activeRestartCode == 0);
                        }
                        units[0].lastToucher = unit;
                        units[0].contact = unit;
                        idleTickCount = 0;
                        // Only the first touch while tipOffWinner is 0 runs this. It records 1 +
                        // team, so the value tells which team touched first.
                        if (tipOffWinner == 0) {
                            tipOffWinner = 1 + team;
                            units[unit].facingX = -matchTeams[team].direction;
                            findNearestAllies(unit, team, false, true);
                            units[unit].partner = pickTarget(unit, units[unit].teamIndex, matchTeams[units[unit].teamIndex].controlled < 0, true);
                            pickTarget(unit, team, matchTeams[team].controlled < 0, false);
                        }
                    }
                }
            } else {
                units[unit].cooldown--;
            }
        }
    }

    /**
     * Aims 128 short of the end line: (3000 - 128) * dir = 2872 * dir. The extra power is distance
     * / 9, capped at 12, so 90 gives 10 and 200 gives 12.
     */
    public void throwTowards(int unit, int team, int extra) {
        units[unit].facingX = matchTeams[team].direction;
        int dx = (courtWidth - 128) * units[unit].facingX - units[unit].posX;
        int dy = 0 - units[unit].posY;
        int dist = BasketballCanvas.integerSqrt(dx * dx + dy * dy) / 9;
        if (dist > 12) {
            dist = 12;
        }
        throwBall(unit, 0, team, extra + dist);
    }

    public void placeBehindBall(int unit, int team) {
        if (isFreeThrow) {
            // Heading wobbles around dir * 90, and aimWobblePhase advances 5 per call.
            units[unit].heading = matchTeams[team].direction * 90 + (renderer.getCos(aimWobblePhase) >> 4);
            aimWobblePhase += 5;
        } else {
            units[unit].heading -= units[unit].pushY * renderer.getSin(units[unit].heading) >> 5;
            units[unit].heading += units[unit].pushX * renderer.getCos(units[unit].heading) >> 5;
        }
        units[unit].pushX = 0;
        units[unit].pushY = 0;
        // The aim point is 16 times farther from the ball than the unit is, on the opposite side,
        // so the unit stands behind the ball facing the aim.
        units[unit].targetX = units[0].posX + (renderer.getSin(units[unit].heading) << 3);
        units[unit].targetY = units[0].posY + (renderer.getCos(units[unit].heading) << 3);
        units[unit].posX = units[0].posX - (renderer.getSin(units[unit].heading) >> 1);
        units[unit].posY = units[0].posY - (renderer.getCos(units[unit].heading) >> 1);
    }

    public int angleToTarget(int unit) {
        // X and Y are crossed to match the sin-for-X, cos-for-Y convention used when placing
        // units. The vector is scaled to length 128. A zero distance returns 0 instead of dividing
        // by zero.
        int dx = units[unit].targetY - units[0].posY;
        int dy = units[unit].targetX - units[0].posX;
        int dist = BasketballCanvas.integerSqrt(dx * dx + dy * dy);
        if (dist != 0) {
            return renderer.findAngle((dx << 7) / dist, (dy << 7) / dist);
        }
        return 0;
    }

    public void setUpRestartTaker(int unit, int team) {
        if (isFoulRestart) {
            units[unit].posX = units[0].posX - (renderer.signum(matchTeams[team].direction) << 6);
            units[unit].posY = units[0].posY;
            units[unit].targetX = courtWidth * renderer.signum(matchTeams[team].direction);
            units[unit].targetY = units[0].posY;
        } else if (isFreeThrow) {
            units[unit].posX = units[0].posX - (renderer.signum(matchTeams[team].direction) << 6);
            units[unit].posY = units[0].posY;
            units[unit].targetX = courtWidth * renderer.signum(units[0].posY);
            units[unit].targetY = units[0].posY + (renderer.randomInt(11) - 5 << 7);
        } else if (isSidelineInbound) {
            units[unit].posX = units[0].posX - (renderer.signum(matchTeams[team].direction) << 6);
            units[unit].posY = units[0].posY + (renderer.signum(units[0].posY) << 6);
            units[unit].targetX = courtWidth * renderer.signum(matchTeams[team].direction);
            units[unit].targetY = 0;
        }
        // Facing is computed here for the target search, then computed again after the unit is
        // moved behind the ball.
        units[unit].facingX = renderer.signum(units[0].posX - units[unit].posX);
        units[unit].facingY = renderer.signum(units[0].posY - units[unit].posY);
        units[unit].chargeLevel = 0;
        units[unit].chargeState = 0;
        units[unit].released = false;
        aimWobblePhase = 0;
        findNearestAllies(unit, team, true, true);
        units[unit].partner = pickTarget(unit, units[unit].teamIndex, matchTeams[units[unit].teamIndex].controlled < 0, true);
        if (isFreeThrow) {
            units[unit].targetX = courtWidth * renderer.signum(units[0].posX);
            units[unit].targetY = 0;
        } else if (units[unit].partner == 0) {
            units[unit].targetX = (courtWidth - (sixteenthCourt << 1)) * renderer.signum(activeRestartCode);
            units[unit].targetY = 0;
        } else {
            units[unit].targetX = units[units[unit].partner].posX;
            units[unit].targetY = units[units[unit].partner].posY;
        }
        units[unit].heading = angleToTarget(unit);
        units[unit].targetX = units[0].posX + (renderer.getSin(units[unit].heading) << 3);
        units[unit].targetY = units[0].posY + (renderer.getCos(units[unit].heading) << 3);
        units[unit].posX = units[0].posX - (renderer.getSin(units[unit].heading) >> 1);
        units[unit].posY = units[0].posY - (renderer.getCos(units[unit].heading) >> 1);
        // Velocity, push and facing are set after resetUnit, so whatever it leaves there is
        // replaced.
        if (units[0].lastContact == unit) {
            resetUnit(unit, stateRestartHold);
        } else {
            resetUnit(unit, stateDefault);
        }
        units[unit].velX = 0;
        units[unit].velY = 0;
        units[unit].facingX = renderer.signum(units[0].posX - units[unit].posX);
        units[unit].facingY = renderer.signum(units[0].posY - units[unit].posY);
        units[unit].pushX = 0;
        units[unit].pushY = 0;
    }

    public void drawTrail(int fromX, int fromY, int toX, int toY) {
        // Sixteen equal steps with 15 dots drawn, ending one step short of the target. From 0 to
        // 1600 the dots fall at 100 through 1500.
        int stepX = toX - fromX >> 4;
        int stepZ = 0 - units[0].posZ >> 4;
        int stepY = toY - fromY >> 4;
        int x = fromX;
        int y = fromY + courtNearDepth + halfCourt;
        int z = units[0].posZ;
        renderer.graphics.setColor(255, 200, 0);
        for (int step = 1; step <= 15; step++) {
            x += stepX;
            z += stepZ;
            y += stepY;
            renderer.projectCamera(x, floorY, y);
            // Lifted by its height as the ball is, so the dots come down from the ball.
            renderer.drawPrimitive(2, renderer.screenX, renderer.screenY - ((z >> 6) + (z >> 7)), 2, 2);
        }
    }

    public void refreshSide(int team) {
        // Only a real controlled index (0 or more) is checked. The side is refreshed when that unit
        // is hidden or is not candidates[1].
        if (matchTeams[team].controlled > -1 && ((!units[matchTeams[team].controlled].fullyVisible ? 1 : 0) | (matchTeams[team].controlled != matchTeams[team].candidates[1] ? 1 : 0)) != 0) {
            pickControlledUnit(team, !isFreeThrow);
        }
    }

    public void savePosition(int unit) {
        savedPosX = units[unit].posX;
        // posZ goes into savedPosZ and posY into savedPosY; keep that pairing when reading
        // them back.
        savedPosZ = units[unit].posZ;
        savedPosY = units[unit].posY;
    }

    public void updatePhysics(int unit, int team) {
        // On idle ticks 4 to 9, velocity gains 256 on the slower axis, in the sign of the push.
        if (idleTickCount > 3 && idleTickCount < 10) {
            if (units[unit].speedY > units[unit].speedX) {
                units[unit].velX += renderer.signum(units[unit].pushX) << 8;
            } else {
                units[unit].velY += renderer.signum(units[unit].pushY) << 8;
            }
        }
        refreshSide(0);
        refreshSide(1);
        savePosition(unit);
        // Hysteresis: ballAboveRim turns on above 2000 and off below 1850, and holds between them so
        // it does not flicker.
        if (units[0].posZ > 2000) {
            ballAboveRim = true;
        } else if (units[0].posZ < 1850) {
            ballAboveRim = false;
        }
        moveUnit(unit, team);
    }

    public void moveUnit(int unit, int team) {
        // Units on screen move velocity / 16 per tick and units off screen move velocity / 4, four
        // times as fast. onScreen is set at the end for the next tick.
        if (units[unit].onScreen) {
            units[unit].posX += units[unit].velX >> 4;
            units[unit].posZ += units[unit].velZ >> 4;
            units[unit].posY += units[unit].velY >> 4;
        } else {
            units[unit].posX += units[unit].velX >> 2;
            units[unit].posZ += units[unit].velZ >> 2;
            units[unit].posY += units[unit].velY >> 2;
        }
        if (clampToCourt && unit != 0 && unit == units[0].contact && unit != units[0].lockedUnit) {
            if (units[unit].posX > courtWidth - sixteenthCourt) {
                units[unit].posX = courtWidth - sixteenthCourt;
            }
            if (units[unit].posX < -courtWidth + sixteenthCourt) {
                units[unit].posX = -courtWidth + sixteenthCourt;
            }
            if (units[unit].posY > halfCourt - sixteenthCourt) {
                units[unit].posY = halfCourt - sixteenthCourt;
            }
            if (units[unit].posY < -halfCourt + sixteenthCourt) {
                units[unit].posY = -halfCourt + sixteenthCourt;
            }
        }
        if (units[unit].recoverTicks > 0) {
            units[unit].recoverTicks--;
        }
        if (units[unit].posZ <= 0) {
            units[unit].dunkState = 0;
            if (unit == 0) {
                units[unit].pushX = 0;
                units[unit].pushY = 0;
            }
            units[unit].posZ = 0;
            if (units[unit].recoverTicks < 1) {
                if (unit == matchTeams[team].controlled) {
                    units[unit].velX -= units[unit].velX >> 1;
                    units[unit].velY -= units[unit].velY >> 1;
                } else {
                    // Non-owners lose half their speed plus one, e.g. 100 becomes 49, while the
                    // owner keeps 50.
                    units[unit].velX -= (units[unit].velX >> 1) + renderer.signum(units[unit].velX);
                    units[unit].velY -= (units[unit].velY >> 1) + renderer.signum(units[unit].velY);
                }
            }
            if (unit == 0) {
                // The ball bounces at half speed, so -2000 becomes 1000. The thresholds below then
                // stop anything under 512 vertically or under 64 horizontally.
                units[unit].velZ = -(units[unit].velZ >> 1);
                if (fastMode & units[0].lockedUnit == 0 && renderer.abs(units[unit].velZ) < 10) {
                    if (((matchTeams[0].bonus > 0 ? 1 : 0) | (matchTeams[1].bonus > 0 ? 1 : 0)) != 0) {
                        requestedAction = 2;
                        // A lastToucher above 11 is charged to team 1 and the ball passes to index
                        // 1; otherwise team 0 is charged and it passes to 12. fastMode ends on
                        // settling even with no reserves left.
                        if (units[0].lastToucher > 11) {
                            units[0].lastToucher = 1;
                            matchTeams[1].bonus--;
                            matchTeams[1].pending--;
                        } else {
                            units[0].lastToucher = 12;
                            matchTeams[0].bonus--;
                            matchTeams[0].pending--;
                        }
                    }
                    fastMode = false;
                }
            } else {
                units[unit].velZ = 0;
            }
            units[unit].speedX = renderer.abs(units[unit].velX);
            units[unit].speedZ = renderer.abs(units[unit].velZ);
            units[unit].speedY = renderer.abs(units[unit].velY);
            if (units[unit].speedX < 64) {
                units[unit].velX = 0;
                units[unit].speedX = 0;
            }
            if (units[unit].speedY < 64) {
                units[unit].velY = 0;
                units[unit].speedY = 0;
            }
            if (units[unit].speedZ < 512) {
                units[unit].velZ = 0;
                units[unit].speedZ = 0;
            }
        } else {
            // gravity while airborne
            units[unit].velZ -= 712;
            units[unit].speedZ = renderer.abs(units[unit].velZ);
        }
        // Visible window: within 1550 of cameraFocusX in X and 2650 of cameraFocusY in Y.
        units[unit].onScreen = renderer.abs(units[unit].posX - cameraFocusX) < 1550 & renderer.abs(units[unit].posY - cameraFocusY) < 2650;
    }

    public void drawPlayerMarker(int kind, int unit, int offsetX, int offsetY) {
        if (units[unit].facingY > 0) {
            offsetX += 5;
        }
        // Height lifts the marker by posZ / 32 pixels, so 960 raises it 30. Facing shifts it 8
        // pixels sideways, plus 5 when facing down.
        int x = units[unit].screenX + (units[unit].slot - 2) * units[unit].facingX + (units[unit].facingX << 3) + offsetX;
        int y = units[unit].screenY + (units[unit].drawOffsetY - (units[unit].posZ >> 5)) - 15 + offsetY;
        // Kind 2 draws a red 4x4 square with two yellow 2x2 quarters. Kind 0 draws a yellow 3x3
        // square, and any other kind a red one.
        if (kind == 2) {
            renderer.graphics.setColor(250, 0, 0);
            renderer.drawPrimitive(2, x, y, 4, 4);
            renderer.graphics.setColor(250, 200, 0);
            renderer.drawPrimitive(2, x + 2, y, 2, 2);
            renderer.drawPrimitive(2, x, y + 2, 2, 2);
        } else {
            if (kind == 0) {
                renderer.graphics.setColor(250, 200, 0);
            } else {
                renderer.graphics.setColor(250, 0, 0);
            }
            renderer.drawPrimitive(2, x, y, 3, 3);
        }
    }

    /**
     * Picks the animation and frame for the unit of team from its state, projects and draws it,
     * then advances its frame. Unit 0 is drawn differently and is also read by every other unit's
     * branch, through contact, lastContact and lockedUnit.
     */
    public void updateSprite(int unit, int team) {
        this.delta = 0;

        if (this.units[unit].state == this.stateLand) {
            if (this.units[unit].speedX >= this.units[unit].speedY) {
                if (this.units[unit].facingX >= 0) {
                    this.units[unit].anim = this.animLandRight;
                } else if (this.units[unit].facingX < 0) this.units[unit].anim = this.animLandLeft;
            } else if (this.units[unit].facingY >= 0) {
                this.units[unit].anim = this.animLandDown;
            } else if (this.units[unit].facingY < 0) this.units[unit].anim = this.animLandUp;
            this.delta += 150;
        } else if (this.units[unit].state == this.stateRestartHold) {
            // Frame and timer are reset on every call, so a unit in stateRestartHold always shows frame 0.
            // The inbound direction comes from the sign of its offset.
            this.units[unit].frame = 0;
            this.units[unit].animTimer = 0;

            this.units[unit].facingX = this.renderer.signum(this.units[unit].deltaX);
            this.units[unit].facingY = this.renderer.signum(this.units[unit].deltaY);

            if (this.units[unit].facingY < 0) {
                if (this.units[unit].facingX > 0) {
                    this.units[unit].anim = this.animInboundRight;
                } else this.units[unit].anim = this.animInboundLeft;
            } else this.units[unit].anim = this.animInboundFront;
        } else if (this.units[unit].state == this.stateShoot) {
            this.units[unit].drawOffsetY = 0;
            this.units[unit].velZ = 0;

            // A shotDir of 0 counts as facing right.
            if (this.units[unit].shotDir >= 0) this.units[unit].anim = animShootRight;
            if (this.units[unit].shotDir < 0) this.units[unit].anim = animShootLeft;

            this.delta += 200;
        } else if (this.units[unit].state == stateIdle) {
            this.units[unit].anim = animShootIdle;
            this.units[unit].drawOffsetY = 0;
            // The idle frame is chosen from the team's direction and the vertical velocity,
            // mirrored between the two sides.
            if (this.matchTeams[team].direction > 0) {
                if (this.units[unit].velZ > 0) this.units[unit].frame = 0;
                else this.units[unit].frame = 1;
            } else {
                if (this.units[unit].velZ > 0) this.units[unit].frame = 1;
                else this.units[unit].frame = 0;
            }

            // Near the ground the unit is snapped to altitude 0, its motion cleared, and it
            // returns to walking.
            if (this.units[unit].posZ < 5) {
                this.units[unit].posZ = 0;
                this.units[unit].shotDir = 0;
                this.units[unit].velZ = 0;
                this.units[unit].slideSpeed = 0;
                this.resetUnit(unit, this.stateWalk);
            }
            // These airborne and sliding states set frames explicitly, so delta and timer are
            // zeroed to stop automatic frame advance.
            this.delta = 0;
            this.units[unit].animTimer = 0;
        } else if (this.units[unit].state == stateHold) {
            this.units[unit].drawOffsetY = 0;
            int direction = 0;

            if (this.units[unit].shotDir > 0) {
                this.units[unit].anim = animHoldRight;
                int facing = 1;
            } else if (this.units[unit].shotDir < 0) {
                this.units[unit].anim = animHoldLeft;
                int facing = -1;
            } else if (this.units[unit].facingX > 0) {
                this.units[unit].anim = animHoldRight;
                int facing = 1;
            } else if (this.units[unit].facingX < 0) {
                this.units[unit].anim = animHoldLeft;
                int facing = -1;
            } else if (this.matchTeams[team].direction > 0) {
                this.units[unit].anim = animHoldRight;
                int facing = 1;
            } else if (this.matchTeams[team].direction < 0) {
                this.units[unit].anim = animHoldLeft;
                int facing = -1;
            }

            if (this.units[unit].posZ < 5) {
                this.units[unit].posZ = 0;
                this.units[unit].shotDir = 0;
                this.units[unit].slideSpeed = 0;
                this.resetUnit(unit, this.stateWalk);
            }
            this.delta = 0;
            this.units[unit].animTimer = 0;
        } else if (this.units[unit].state == stateJump) {
            this.units[unit].drawOffsetY = 0;

            if (this.units[unit].facingX > 0) {
                this.units[unit].anim = animJumpRight;
            } else if (this.units[unit].facingX < 0) {
                this.units[unit].anim = animJumpLeft;
            } else if (this.matchTeams[team].direction > 0) {
                this.units[unit].anim = animJumpRight;
            } else if (this.matchTeams[team].direction < 0) {
                this.units[unit].anim = animJumpLeft;
            }

            // Jumping lands at a lower altitude threshold (2) than the other airborne states (5).
            if (this.units[unit].posZ < 2) {
                this.units[unit].posZ = 0;
                this.units[unit].shotDir = 0;
                this.units[unit].slideSpeed = 0;
                this.resetUnit(unit, this.stateWalk);
                this.units[unit].dunkState = 0;
            }

            if (this.units[unit].dunkState == 1) {
                if (this.units[unit].facingX > 0) {
                    this.units[unit].anim = animDunkRight;
                } else if (this.units[unit].facingX < 0) {
                    this.units[unit].anim = animDunkLeft;
                } else if (this.matchTeams[team].direction > 0) {
                    this.units[unit].anim = animDunkRight;
                } else if (this.matchTeams[team].direction < 0) {
                    this.units[unit].anim = animDunkLeft;
                }

                // Shift binds looser than addition, so this is (velZ + 2000) >> 12. With
                // velZ < 0 it selects -2000..-1 for frame 1; anything lower gets frame 2.
                if (((this.units[unit].velZ + 2000 >> 12) == 0) & (this.units[unit].velZ < 0)) this.units[unit].frame = 1;
                else if (this.units[unit].velZ > 0) this.units[unit].frame = 0;
                else if (this.units[unit].velZ < 0) this.units[unit].frame = 2;

                // A descending dunk beyond courtWidth - 128 (2872) ends the landing pose. It
                // calls throwTowards only when this unit is unit 0's lastContact.
                if ((this.units[unit].velZ < 0) & (this.renderer.abs(this.units[unit].posX) > this.courtWidth - 128)) {
                    if (this.units[0].lastContact == unit) {
                        this.throwTowards(unit, team, 20);
                    }
                    this.units[unit].dunkState = 0;
                }
            }

            this.delta = 0;
            this.units[unit].animTimer = 0;
        } else if (this.units[unit].state == stateSlide) {
            // A sliding unit is kept at least 32 inside the court edge on either side.
            if (this.renderer.abs(this.units[unit].posX) > this.courtWidth - 32) this.units[unit].posX = (this.courtWidth - 32) * this.renderer.signum(this.units[unit].posX);
            this.units[unit].drawOffsetY = 5;
            // Only whole multiples of 256 in slideSpeed choose a running animation; smaller values
            // fall through to the direction-based one.
            if ((this.units[unit].slideSpeed >> 8) > 0) {
                if (this.units[unit].shotDir > 0) this.units[unit].anim = animRunRightFast;
                else this.units[unit].anim = animRunRightSlow;
            } else if ((this.units[unit].slideSpeed >> 8) < 0) {
                if (this.units[unit].shotDir > 0) this.units[unit].anim = animRunLeftFast;
                else this.units[unit].anim = animRunLeftSlow;
            } else {
                this.units[unit].drawOffsetY = 0;
                if (this.matchTeams[this.units[unit].teamIndex].direction < 0) this.units[unit].anim = animRunLeft;
                else if (this.matchTeams[this.units[unit].teamIndex].direction > 0) this.units[unit].anim = animRunRight;
            }

            if (this.units[unit].posZ < 5) {
                this.units[unit].posZ = 0;
                this.units[unit].shotDir = 0;
                this.units[unit].velZ = 0;
                this.units[unit].slideSpeed = 0;
                this.resetUnit(unit, this.stateWalk);
            }

            this.delta = 0;
            this.units[unit].frame = 0;
            this.units[unit].animTimer = 0;
        } else if (this.units[unit].state == statePass) {
            if ((this.units[unit].speedX != 0) | (this.units[unit].speedY != 0)) {
                this.units[unit].facingX = 0;
                this.units[unit].facingY = 0;
                if (this.units[unit].speedX > this.units[unit].speedY) {
                    this.units[unit].facingX = this.renderer.signum(this.units[unit].velX);
                    if (this.units[unit].velX > 0) this.units[unit].anim = animPassRight;
                    else this.units[unit].anim = animPassLeft;
                    // The faster axis sets the playback rate: speedX 400 gives delta 40 + 100 =
                    // 140.
                    this.delta = 40 + (this.units[unit].speedX >> 2);
                } else {
                    this.units[unit].facingY = this.renderer.signum(this.units[unit].velY);
                    if (this.units[unit].velY > 0) this.units[unit].anim = animPassDown;
                    else this.units[unit].anim = animPassUp;
                    this.delta = 40 + (this.units[unit].speedY >> 2);
                    if (this.units[unit].role == 1) {
                        // This changes frameCount on the shared Animation object, so every unit
                        // using this animation sees three frames from now on.
                        this.units[unit].anim.frameCount = 3;
                    }
                }
            }
            // Once combined speed drops below 200, a pass turns into a bounce.
            if ((this.units[unit].speedX + this.units[unit].speedY) < 200) this.resetUnit(unit, this.stateBounce);
        } else if (this.units[unit].state == this.stateBounce) {
            if ((this.units[unit].speedX != 0) | (this.units[unit].speedY != 0)) {
                this.units[unit].facingX = 0;
                this.units[unit].facingY = 0;
                // A bouncing unit that unit 0 targets clears unit 0's holder.
                if (this.units[0].contact == unit) this.units[0].lastContact = 0;
                if (this.units[unit].speedX > this.units[unit].speedY) {
                    this.units[unit].facingX = this.renderer.signum(this.units[unit].velX);
                    if (this.units[unit].velX > 0) this.units[unit].anim = this.animBounceRight;
                    else this.units[unit].anim = this.animBounceLeft;
                    this.delta = 40 + (this.units[unit].speedX >> 2);
                } else {
                    this.units[unit].facingY = this.renderer.signum(this.units[unit].velY);
                    if (this.units[unit].velY > 0) this.units[unit].anim = this.animBounceDown;
                    else this.units[unit].anim = this.animBounceUp;
                    this.delta = 40 + (this.units[unit].speedY >> 2);
                    if (this.units[unit].role == 1) {
                        this.units[unit].anim.frameCount = 3;
                    }
                }
            } else {
                // With no speed left, bounce ends in walking.
                this.resetUnit(unit, this.stateWalk);
            }
        } else if (this.units[unit].state == this.stateWalk) {
            this.units[unit].facingX = 0;
            this.units[unit].facingY = 0;
            // The dominant offset axis chooses between horizontal and vertical walking; ties go
            // horizontal.
            if (this.renderer.abs(this.units[unit].deltaX) >= this.renderer.abs(this.units[unit].deltaY)) {
                this.units[unit].facingX = this.renderer.signum(this.units[unit].deltaX);
                if (this.units[unit].facingX > 0) this.units[unit].anim = animWalkRight;
                else this.units[unit].anim = animWalkLeft;
            } else {
                this.units[unit].facingY = this.renderer.signum(this.units[unit].deltaY);
                if (this.units[unit].facingY > 0) this.units[unit].anim = animWalkDown;
                else this.units[unit].anim = animWalkUp;
            }

            if (this.units[0].contact == unit) {
                // While unit 0 targets this walker, unit 0's altitude is capped at 500 and sent
                // downward.
                if (this.units[0].posZ > 500) {
                    this.units[unit].frame = 0;
                    this.units[0].velZ = -1000;
                    this.units[0].posZ = 500;
                }
                if ((this.units[0].posZ > 300) & (this.units[0].velZ < 0)) this.units[unit].frame = 1;
                else this.units[unit].frame = 0;

                this.units[unit].animTimer = 0;
            }
        } else if (this.units[unit].state == stateDeploy) {
            this.units[unit].shotDir = 0;
            this.units[unit].slideSpeed = 0;
            // Deploy direction follows the team's direction; zero or negative deploys left.
            this.units[unit].facingX = this.matchTeams[team].direction;
            this.units[unit].facingY = 0;
            if (this.units[unit].facingX > 0) this.units[unit].anim = animDeployRight;
            else this.units[unit].anim = this.animDeployLeft;
            this.delta = 128;
        } else if (this.units[unit].state == stateBall) {
            this.units[unit].anim = animBallSpin;
            // The ball animates only when combined speed is at least 8; otherwise delta stays 0
            // and it holds its frame.
            if ((this.units[unit].speedX + this.units[unit].speedY) >> 3 != 0) {
                if (this.units[unit].speedX > this.units[unit].speedY) this.delta = 100 + (this.units[unit].speedX >> 3);
                else this.delta = 100 + (this.units[unit].speedY >> 3);
            }
        }

        // The animation may have just changed to one with fewer frames, so the frame index is
        // clamped before it indexes anim.frames.
        if (this.units[unit].frame > this.units[unit].anim.frameCount - 1) this.units[unit].frame = 0;

        this.renderer.projectCamera(this.units[unit].posX, this.floorY, this.units[unit].posY + this.midCourtDepth);
        this.units[unit].screenX = this.renderer.screenX;
        this.units[unit].screenY = this.renderer.screenY;
        this.units[unit].visible = false;
        this.units[unit].fullyVisible = false;
        // visible uses a loose margin (taller below, for sprite height); fullyVisible uses a
        // tighter one inside it. onScreen is moveUnit's wider window around the camera.
        if (this.units[unit].screenX > -15 && this.units[unit].screenX < this.renderer.viewWidth + 15 && this.units[unit].screenY > -5 && this.units[unit].screenY < this.renderer.viewHeight + 25) {
            this.units[unit].visible = true;
            if (this.units[unit].screenX > -5 && this.units[unit].screenX < this.renderer.viewWidth - 5 && this.units[unit].screenY > 0 && this.units[unit].screenY < this.renderer.viewHeight - 10) {
                this.units[unit].fullyVisible = true;
            }
        }

        if (this.units[unit].visible) {
            if (unit != 0) {
                // The shadow is drawn before the body so the body covers it.
                this.renderer.drawBob(14, this.units[unit].screenX, this.units[unit].screenY, this.renderer.anchorMidCenter);//Schatten
                if (this.units[unit].role == 1) {
                    this.renderer.drawBob(35, this.units[unit].screenX, this.units[unit].screenY - 35, this.renderer.anchorMidCenter);
                    // The search runs only while the team has no ball carrier and no slot has been
                    // found yet. The counter caps how often it can be started. The slot defaults
                    // to 11 (slot 10) when no name matches.
                    if (this.matchTeams[team].controlled == -1 && this.substitutionPicks[team][2] < 300000 && this.substitutionPicks[team][1] == 0) {
                        this.substitutionPicks[team][0] = this.units[unit].unitNumber;
                        this.substitutionPicks[team][1] = 11;
                        this.substitutionPicks[team][2]++;
                        // find an available player with this unit's name
                        for (int v = 11; v <= 22; v++) {
                            if (v != unit && this.seasonData.players[team][v].suspension <= 0 && !this.seasonData.players[team][v].injured && !this.seasonData.players[team][v].substitutedOut
                                    && this.seasonData.players[team][v].name.compareTo(this.units[unit].lastName) == 0) {
                                // Stored as slot + 1 so that 0 can mean "not found yet".
                                this.substitutionPicks[team][1] = v + 1;
                                v = 22;
                            }
                        }
                    }
                }
                if ((unit == this.selectedUnit) | (unit == this.redMarkedUnit)) {
                    this.renderer.graphics.setColor(255, 255, 255);
                    this.renderer.drawText(0, this.units[unit].screenX, this.units[unit].screenY - 35, "" + this.units[unit].number, 0);
                }
                // Position clamps apply only to units other than 0 while on screen. X stays within
                // ±3750. Y runs from -1875 to 1687, which is asymmetric.
                if (this.units[unit].posX > (this.courtWidth + this.quarterCourt)) this.units[unit].posX = (this.courtWidth + this.quarterCourt);
                if (this.units[unit].posX < (-this.courtWidth - this.quarterCourt)) this.units[unit].posX = (-this.courtWidth - this.quarterCourt);
                if (this.units[unit].posY > (this.halfCourt + this.sixteenthCourt)) this.units[unit].posY = (this.halfCourt + this.sixteenthCourt);
                if (this.units[unit].posY < (-this.halfCourt - this.eighthCourt)) this.units[unit].posY = (-this.halfCourt - this.eighthCourt);

                // Operator precedence groups this as controlled != -1 && (isFreeThrow & (signum(posX
                // of unit 0) == -direction)).
                boolean markWholeTeam = this.matchTeams[team].controlled != -1 && this.isFreeThrow & this.renderer.signum(this.units[0].posX) == -this.matchTeams[team].direction;
                if ((unit == this.matchTeams[team].controlled) | markWholeTeam) {//draw target box
                    this.updateUnitFlags(unit, team);
                    if (this.units[0].contact == unit) {
                        if (this.isBeyondArc(unit)) this.renderer.graphics.setColor(0, 200, 0);
                        else this.renderer.graphics.setColor(0, 0, 0);
                    } else {
                        if (this.units[unit].canIntercept) this.renderer.graphics.setColor(0, 0, 255);
                        else if (this.units[unit].canSteal) this.renderer.graphics.setColor(200, 0, 0);
                        else this.renderer.graphics.setColor(200, 170, 0);
                    }
                    // Uses the renderer's current screen coordinates, not the unit's stored ones.
                    // The partner projection below overwrites them, so the box must be drawn
                    // first.
                    this.renderer.drawRoundShape(3, this.renderer.screenX - 10, this.renderer.screenY - 4, 20, 8, 8, 8);
                    if (this.units[0].contact == unit && this.units[unit].partner != 0) {
                        // Stores the partner's screen position even when the partner is not drawn
                        // this call.
                        this.renderer.projectCamera(this.units[this.units[unit].partner].posX, this.floorY, this.units[this.units[unit].partner].posY + this.midCourtDepth);
                        this.units[this.units[unit].partner].screenX = this.renderer.screenX;
                        this.units[this.units[unit].partner].screenY = this.renderer.screenY;

                        int sx = this.renderer.screenX;
                        int sy = this.renderer.screenY;
                        // Clamps the partner marker to the view edge so it stays visible when the
                        // partner is off screen.
                        if (sx > this.renderer.viewWidth) sx = this.renderer.viewWidth;
                        else if (sx < 0) sx = 0;

                        if (sy > this.renderer.viewHeight) sy = this.renderer.viewHeight;
                        else if (sy < 0) sy = 0;
                        this.renderer.graphics.setColor(255, 255, 255);
                        if (this.units[this.units[unit].partner].visible) this.renderer.drawText(1, sx, sy - 35, "" + this.units[this.units[unit].partner].number, 0);
                        this.renderer.drawBob(15, sx, sy, this.renderer.anchorMidCenter);
                    }
                    if (this.units[0].lockedUnit == unit && !this.isJumpBall) {
                        this.drawTrail(this.units[0].posX, this.units[0].posY, this.units[unit].targetX, this.units[unit].targetY);
                    }
                }
            }
            if (unit == 0) {
                this.renderer.drawBob(24, this.units[unit].screenX, this.units[unit].screenY, this.renderer.anchorMidCenter);//Schatten

                if (this.units[unit].speedX + this.units[unit].speedY > 1200) {
                    // Two-stage averaging toward unit 0's position gives two trailing samples.
                    // From prev 0 and pos 1000: smooth 500, then prev 750. They only update above
                    // speed 1200, so at lower speed they keep stale values.
                    this.ballTrailFarX = (this.ballTrailNearX + this.units[unit].posX) >> 1;
                    this.ballTrailFarY = (this.ballTrailNearY + this.units[unit].posZ) >> 1;
                    this.ballTrailFarZ = (this.ballTrailNearZ + this.units[unit].posY) >> 1;
                    this.ballTrailNearX = (this.ballTrailFarX + this.units[unit].posX) >> 1;
                    this.ballTrailNearY = (this.ballTrailFarY + this.units[unit].posZ) >> 1;
                    this.ballTrailNearZ = (this.ballTrailFarZ + this.units[unit].posY) >> 1;
                    // Above 2500 both trail samples are drawn, otherwise only the older one.
                    if (this.units[unit].speedX + this.units[unit].speedY > 2500) {
                        this.renderer.projectCamera(this.ballTrailFarX, this.floorY, this.ballTrailFarZ + this.midCourtDepth);
                        this.renderer.drawBob(49, this.renderer.screenX, this.renderer.screenY + this.units[unit].drawOffsetY - ((this.ballTrailFarY >> 6) + (this.ballTrailFarY >> 7)), this.renderer.anchorBottomCenter);//Aura

                        this.renderer.projectCamera(this.ballTrailNearX, this.floorY, this.ballTrailNearZ + this.midCourtDepth);
                        this.renderer.drawBob(50, this.renderer.screenX, this.renderer.screenY + this.units[unit].drawOffsetY - ((this.ballTrailNearY >> 6) + (this.ballTrailNearY >> 7)), this.renderer.anchorBottomCenter);//Aura
                    } else {
                        this.renderer.projectCamera(this.ballTrailNearX, this.floorY, this.ballTrailNearZ + this.midCourtDepth);
                        this.renderer.drawBob(49, this.renderer.screenX, this.renderer.screenY + this.units[unit].drawOffsetY - ((this.ballTrailNearY >> 6) + (this.ballTrailNearY >> 7)), this.renderer.anchorBottomCenter);//Aura
                    }
                }
            }
            if (unit != 0) {
                this.renderer.graphics.setColor(this.seasonData.shadowColor[this.units[unit].teamIndex]);
                // Altitude lifts the sprite by about 3/128 of its value: altitude 1280 gives 20 +
                // 10 = 30 pixels.
                this.renderer.drawSpriteCell(51, this.units[unit].anim.frames[this.units[unit].frame], this.units[unit].screenX, this.units[unit].screenY + this.units[unit].drawOffsetY - ((this.units[unit].posZ >> 6) + (this.units[unit].posZ >> 7)), false, 1);
            } else {
                this.renderer.drawBob(this.units[unit].baseFrame + this.units[unit].anim.frames[this.units[unit].frame], this.units[unit].screenX, this.units[unit].screenY + this.units[unit].drawOffsetY - ((this.units[unit].posZ >> 6) + (this.units[unit].posZ >> 7)), this.renderer.anchorBottomCenter);
            }

            if (this.units[unit].kind == this.refereeKind) {
                if (this.redMarkedUnit > 0) {
                    this.drawPlayerMarker(1, unit, 0, -2);
                } else if (this.selectedUnit > 0) {
                    this.drawPlayerMarker(0, unit, 0, -2);
                }
            } else if (this.units[unit].kind == this.officialKind) {
                if (this.ballDirection > 0) {
                    this.drawPlayerMarker(2, unit, 3, -5);
                } else if (this.ballDirection < 0) {
                    this.drawPlayerMarker(2, unit, -3, -5);
                } else this.drawPlayerMarker(2, unit, 0, -2);
            }

            // Each 256 units of accumulated delta advance one frame and the remainder is kept.
            // With delta 200 the frame steps on the second call (400 - 256 leaves 144).
            this.units[unit].animTimer += this.delta;
            if (this.units[unit].animTimer > 256) {
                this.units[unit].animTimer -= 256;
                this.units[unit].frame++;
                if (this.units[unit].frame > this.units[unit].anim.frameCount - 1) {
                    this.units[unit].frame = 0;
                    // the ball (stateBall) keeps looping; all others return to walking
                    if (this.units[unit].state != this.stateBall) {
                        this.units[unit].drawOffsetY = 0;
                        this.units[unit].frame = 0;
                        // A bouncing unit keeps its timer remainder into walking; every other
                        // state restarts at 0.
                        if (this.units[unit].state != this.stateBounce) this.units[unit].animTimer = 0;
                        this.units[unit].state = this.stateWalk;
                    }
                }
            }
        }
    }

    /**
     * Called once with bShadow true for the shadow and once false for the label. Each non-shadow
     * call with hoopShakeTicks > 0 decrements it by one.
     */
    public void drawBasket(int teamIndex, boolean bShadow) {
        if (teamIndex == 0) {
            if (bShadow) {
                //shadow
                this.renderer.drawBob(45, this.baselineMidX - this.renderer.getBobWidth(43), this.midCourtY + 4, this.renderer.anchorMidRight);
            } else {
                this.renderer.drawBob(41, this.baselineMidX + 2, this.midCourtY - 35, this.renderer.anchorBottomLeft);
                // Unit 0 is redrawn over the label when high on this team's side, so it appears in
                // front of it.
                if ((this.units[0].posX < this.courtWidth) & (this.units[0].posZ > 1200)) {
                    this.renderer.drawBob(this.units[0].baseFrame + this.units[0].anim.frames[this.units[0].frame], this.units[0].screenX, this.units[0].screenY + this.units[0].drawOffsetY - ((this.units[0].posZ >> 6) + (this.units[0].posZ >> 7)), this.renderer.anchorBottomCenter);
                }

                if (this.hoopShakeTicks > 0) {
                    int wobble = this.renderer.getCos((int) (System.currentTimeMillis() >> 2) % 360) >> 6;

                    // Draws the label in two clipped bands: the upper 10 rows in place and the
                    // lower 7 rows shifted sideways by the cosine offset. The clip is then reset
                    // to the full view.
                    this.renderer.graphics.setClip(this.baselineMidX + 2 - 17, this.midCourtY - 35 - 17, 17, 10);
                    this.renderer.drawBob(43, this.baselineMidX + 2, this.midCourtY - 35, this.renderer.anchorBottomRight);

                    this.renderer.graphics.setClip(this.baselineMidX + 2 - 17 + wobble, this.midCourtY - 35 - 7, 17, 7);
                    this.renderer.drawBob(43, this.baselineMidX + 2 + wobble, this.midCourtY - 35, this.renderer.anchorBottomRight);

                    this.renderer.graphics.setClip(0, 0, this.renderer.viewWidth, this.renderer.viewHeight);
                    this.hoopShakeTicks--;
                } else this.renderer.drawBob(43, this.baselineMidX + 2, this.midCourtY - 35, this.renderer.anchorBottomRight);
                // Redrawn once more in front when unit 0 is high and near the far side, or very
                // high anywhere.
                if (((this.units[0].posY < -50) & (this.units[0].posZ > 1200)) | (this.units[0].posZ > 2000)) {
                    this.renderer.drawBob(this.units[0].baseFrame + this.units[0].anim.frames[this.units[0].frame], this.units[0].screenX, this.units[0].screenY + this.units[0].drawOffsetY - ((this.units[0].posZ >> 6) + (this.units[0].posZ >> 7)), this.renderer.anchorBottomCenter);
                }
            }
        } else {
            if (bShadow) {
                //shadow
                this.renderer.drawBob(44, this.nearInnerLaneBaselineX + this.renderer.getBobWidth(43), this.midCourtY + 4, this.renderer.anchorMidLeft);
            } else {
                this.renderer.drawBob(40, this.nearInnerLaneBaselineX + 2, this.midCourtY - 35, this.renderer.anchorBottomRight);
                if ((this.units[0].posX > -this.courtWidth) & (this.units[0].posZ > 1200)) {
                    this.renderer.drawBob(this.units[0].baseFrame + this.units[0].anim.frames[this.units[0].frame], this.units[0].screenX, this.units[0].screenY + this.units[0].drawOffsetY - ((this.units[0].posZ >> 6) + (this.units[0].posZ >> 7)), this.renderer.anchorBottomCenter);
                }
                if (this.hoopShakeTicks > 0) {
                    int wobble = this.renderer.getCos((int) (System.currentTimeMillis() >> 2) % 360) >> 6;
                    this.renderer.graphics.setClip(this.nearInnerLaneBaselineX + 2, this.midCourtY - 35 - 17, 17, 10);
                    this.renderer.drawBob(43, this.nearInnerLaneBaselineX + 2, this.midCourtY - 35, this.renderer.anchorBottomLeft);

                    this.renderer.graphics.setClip(this.nearInnerLaneBaselineX + 2 + wobble, this.midCourtY - 35 - 7, 17, 7);
                    this.renderer.drawBob(43, this.nearInnerLaneBaselineX + 2 + wobble, this.midCourtY - 35, this.renderer.anchorBottomLeft);
                    this.renderer.graphics.setClip(0, 0, this.renderer.viewWidth, this.renderer.viewHeight);
                    this.hoopShakeTicks--;
                } else this.renderer.drawBob(43, this.nearInnerLaneBaselineX + 2, this.midCourtY - 35, this.renderer.anchorBottomLeft);

                if (((this.units[0].posY < -50) & (this.units[0].posZ > 1200)) | (this.units[0].posZ > 2000)) {
                    this.renderer.drawBob(this.units[0].baseFrame + this.units[0].anim.frames[this.units[0].frame], this.units[0].screenX, this.units[0].screenY + this.units[0].drawOffsetY - ((this.units[0].posZ >> 6) + (this.units[0].posZ >> 7)), this.renderer.anchorBottomCenter);
                }
            }
        }
    }
  
  /**
   * Fills an 82x32 ellipse centred on (x, y), then draws a white outline over it so the edge stays
   * visible.
   */
  public void drawCourtCircle(int x, int y)
  {
    this.renderer.graphics.setColor(231, 77, 24);
    this.renderer.graphics.fillArc(x - 41, y - 16, 82, 32, 0, 360);
    this.renderer.graphics.setColor(255, 255, 255);
    this.renderer.graphics.drawArc(x - 41, y - 16, 82, 32, 0, 360);
  }
  
  public void drawScenery()
  {
    int scratchA = 0;
    int scratchB = 0;
    
    this.renderer.graphics.setColor(230, 255, 230);
    // + binds tighter than >>, so each term is shifted before the sum. At rest (cameraFocusY and
    // cameraTilt 0): -35000 >> 6 = -547 (arithmetic shift rounds down), minus 180 gives -727. The
    // two tilt terms add about 3/256 of cameraTilt. This overwrites the value set in resetDefaults
    // on every call.
    this.renderer.screenCenterY = ((this.floorY >> 6) - 180 + (this.cameraFocusY >> 4) + (this.cameraTilt >> 7) + (this.cameraTilt >> 8));
    this.renderer.cameraOriginX = this.cameraFocusX;
    this.renderer.projectCamera(-this.courtWidth, this.floorY, this.courtWidth + this.worldDepth + 500);
    int horizonY = this.renderer.screenY;
    
    // background strip, scrolled at 1/16 of the camera offset
    this.scrollX = (this.renderer.mod(-(this.cameraFocusX >> 4), this.renderer.getBobWidth(10)) - (this.renderer.getBobWidth(10) << 1));
    int limitX = (this.renderer.viewWidth - this.renderer.getBobWidth(10));
    int viewHeight = this.renderer.viewHeight;
    
    while (this.scrollX < limitX)
    {
      this.scrollY = horizonY;
      this.scrollX += this.renderer.getBobWidth(10);
      this.renderer.drawBob(10, this.scrollX, this.scrollY, this.renderer.anchorTopLeft);
      this.scrollY += this.renderer.getBobHeight(10);
    }
    // Together with the next line this gives horizonY - 2h - h/8. For a 64-pixel-high bob that is
    // horizonY - 136.
    this.scrollY = (horizonY - (this.renderer.getBobHeight(20) << 1) - this.renderer.getBobHeight(20));
    this.scrollY += this.renderer.getBobHeight(20) - (this.renderer.getBobHeight(20) >> 3);
    this.scrollX = (this.renderer.mod(-(this.cameraFocusX >> 6), this.renderer.getBobWidth(20)) - (this.renderer.getBobWidth(20) << 1));
    
    int limitFar = (this.renderer.viewWidth - this.renderer.getBobWidth(20));
    // The row is skipped when it would lie wholly above the top edge.
    if (this.scrollY > -this.renderer.getBobHeight(20)) {
      while (this.scrollX < limitFar)
      {
        this.scrollX += this.renderer.getBobWidth(20);
        // Each tile bobs vertically by a cosine of animSteps plus its own x, shifted right by 7.
        this.renderer.drawBob(20, this.scrollX, this.scrollY + (this.renderer.getCos(this.animSteps + this.scrollX) >> 7), this.renderer.anchorTopLeft);
      }
    }
    // Adds 5/8 of bob 21's height. For a 64-pixel bob that is 24 + 16 = 40 below layer 20.
    this.scrollY += this.renderer.getBobHeight(21) - (this.renderer.getBobHeight(21) >> 2) - (this.renderer.getBobHeight(21) >> 3);
    this.scrollX = (this.renderer.mod(-(this.cameraFocusX >> 5), this.renderer.getBobWidth(21)) - (this.renderer.getBobWidth(21) << 1));
    int limitMid = (this.renderer.viewWidth - this.renderer.getBobWidth(21));
    if (this.scrollY > -this.renderer.getBobHeight(21)) {
      while (this.scrollX < limitMid)
      {
        this.scrollX += this.renderer.getBobWidth(21);
        this.renderer.drawBob(21, this.scrollX, this.scrollY, this.renderer.anchorTopLeft);
      }
    }
    this.scrollY = horizonY;
    this.scrollX = (this.renderer.mod(-(this.cameraFocusX >> 4), this.renderer.getBobWidth(30)) - (this.renderer.getBobWidth(30) << 1));
    int limitNear = (this.renderer.viewWidth - this.renderer.getBobWidth(30));
    
    while (this.scrollX < limitNear)
    {
      this.scrollX += this.renderer.getBobWidth(30);
      // Bottom-left anchoring makes this row end at horizonY, not start there.
      this.renderer.drawBob(30, this.scrollX, this.scrollY, this.renderer.anchorBottomLeft);
    }
    // Court corners: x is ±courtWidth, the near depth is worldDepth (10000) and the far depth is
    // worldDepth + courtWidth (13000). farRightCornerX holds the far-right screen x.
    this.renderer.projectCamera(0, this.floorY, this.worldDepth + this.halfCourt);
    this.midCourtX = this.renderer.screenX;
    this.midCourtY = this.renderer.screenY;
    this.renderer.projectCamera(-this.courtWidth, this.floorY, this.worldDepth + this.courtWidth);
    this.farLeftCornerX = this.renderer.screenX;
    this.farLeftCornerY = this.renderer.screenY;
    this.renderer.projectCamera(this.courtWidth, this.floorY, this.worldDepth + this.courtWidth);
    this.farRightCornerX = this.renderer.screenX;
    this.farRightCornerY = this.renderer.screenY;
    this.renderer.projectCamera(-this.courtWidth, this.floorY, this.worldDepth);
    this.nearLeftCornerX = this.renderer.screenX;
    this.nearLeftCornerY = this.renderer.screenY;
    this.renderer.projectCamera(this.courtWidth, this.floorY, this.worldDepth);
    this.nearRightCornerX = this.renderer.screenX;
    this.nearRightCornerY = this.renderer.screenY;
    // Both branches below call setClip between this popClip and the pushClip after the if. Moving
    // either call would change the clip under which those arcs are drawn.
    this.renderer.popClip();
    // The branch picks which end of the court gets the detailed markings. cameraFocusX == 0 takes the
    // negative-x branch. The two branches mirror every x, and the inner line sits at 3000 - 750 -
    // 375 = 1875.
    if (this.cameraFocusX > 0)
    {
      this.renderer.projectCamera(this.courtWidth, this.floorY, this.nearQuarterDepth + this.centerX - 64);
      this.nearLaneBaselineX = this.renderer.screenX;
      this.nearLaneBaselineY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.floorY, this.nearQuarterDepth + this.centerX - 64);
      this.nearLaneFreeThrowX = this.renderer.screenX;
      this.nearLaneFreeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth, this.floorY, this.farQuarterDepth - this.centerX + 64);
      this.farLaneBaselineX = this.renderer.screenX;
      this.farLaneBaselineY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.floorY, this.farQuarterDepth - this.centerX + 64);
      this.farLaneFreeThrowX = this.renderer.screenX;
      this.farLaneFreeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.floorY, this.nearQuarterDepth + this.centerX + 64);
      this.nearInnerLaneFreeThrowX = this.renderer.screenX;
      this.nearInnerLaneFreeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.floorY, this.farQuarterDepth - this.centerX - 64);
      this.farInnerLaneFreeThrowX = this.renderer.screenX;
      this.farInnerLaneFreeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.centerX, this.floorY, this.nearQuarterDepth + this.centerX);
      this.arcX1 = this.renderer.screenX;
      this.arcY1 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.centerX, this.floorY, this.farQuarterDepth - this.centerX);
      this.arcX2 = this.renderer.screenX;
      this.arcY2 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth, this.floorY, this.nearQuarterDepth + this.centerX + 64);
      this.nearInnerLaneBaselineX = this.renderer.screenX;
      this.nearInnerLaneBaselineY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth, this.floorY, this.farQuarterDepth - this.centerX - 64);
      this.farInnerLaneBaselineX = this.renderer.screenX;
      this.farInnerLaneBaselineY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.floorY, this.worldDepth + this.halfCourt);
      this.freeThrowX = this.renderer.screenX;
      this.freeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth, this.floorY, this.worldDepth + this.halfCourt);
      this.baselineMidX = this.renderer.screenX;
      this.baselineMidY = this.renderer.screenY;
      
      this.renderer.projectCamera(this.halfCourt - this.centerX, this.floorY, this.worldDepth + this.courtWidth - this.sixteenthCourt);
      this.threePointInnerX = this.renderer.screenX;
      this.threePointFarY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth + this.eighthWidth, this.floorY, this.worldDepth + this.centerX);
      this.threePointOuterX = this.renderer.screenX;
      this.threePointNearY = this.renderer.screenY;
      
      // - binds tighter than >>, so the start angle is 90 plus (threePointOuterX - centerX) / 64, rounded
      // down.
      this.renderer.graphics.drawArc(this.threePointInnerX + 1, this.threePointFarY, this.threePointOuterX - this.threePointInnerX, this.threePointNearY - this.threePointFarY, 90 + (this.threePointOuterX - this.renderer.centerX >> 6), 180);
      
      this.renderer.drawPrimitive(0, this.farRightCornerX, this.threePointFarY, this.farRightCornerX - 44, this.threePointFarY);
      this.renderer.drawPrimitive(0, this.nearRightCornerX - 2, this.threePointNearY, this.nearRightCornerX - 44, this.threePointNearY);
      
      this.renderer.graphics.setColor(0, 0, 170);
      this.renderer.drawPrimitive(2, this.freeThrowX, this.farLaneFreeThrowY, this.baselineMidX - this.freeThrowX, this.nearLaneBaselineY - this.farLaneFreeThrowY);
      
      this.renderer.graphics.setColor(255, 255, 255);
      this.renderer.drawPrimitive(0, this.farRightCornerX, this.farRightCornerY, this.nearRightCornerX, this.nearRightCornerY);
      
      // The circle is drawn twice under two clips: left of nearInnerLaneFreeThrowX below midCourtY, then left of
      // farInnerLaneFreeThrowX above midCourtY.
      this.renderer.graphics.setClip(0, this.midCourtY, this.nearInnerLaneFreeThrowX, this.renderer.viewHeight - this.midCourtY);
      
      drawCourtCircle(this.freeThrowX, this.midCourtY);
      
      this.renderer.graphics.setClip(0, 0, this.farInnerLaneFreeThrowX, this.midCourtY);
      
      drawCourtCircle(this.freeThrowX, this.midCourtY);
    }
    else
    {
      this.renderer.projectCamera(-this.courtWidth, this.floorY, this.nearQuarterDepth + this.centerX - 64);
      this.nearLaneBaselineX = this.renderer.screenX;
      this.nearLaneBaselineY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.floorY, this.nearQuarterDepth + this.centerX - 64);
      this.nearLaneFreeThrowX = this.renderer.screenX;
      this.nearLaneFreeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth, this.floorY, this.farQuarterDepth - this.centerX + 64);
      this.farLaneBaselineX = this.renderer.screenX;
      this.farLaneBaselineY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.floorY, this.farQuarterDepth - this.centerX + 64);
      this.farLaneFreeThrowX = this.renderer.screenX;
      this.farLaneFreeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.floorY, this.nearQuarterDepth + this.centerX + 64);
      this.nearInnerLaneFreeThrowX = this.renderer.screenX;
      this.nearInnerLaneFreeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.floorY, this.farQuarterDepth - this.centerX - 64);
      this.farInnerLaneFreeThrowX = this.renderer.screenX;
      this.farInnerLaneFreeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.centerX, this.floorY, this.nearQuarterDepth + this.centerX);
      this.arcX1 = this.renderer.screenX;
      this.arcY1 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.centerX, this.floorY, this.farQuarterDepth - this.centerX);
      this.arcX2 = this.renderer.screenX;
      this.arcY2 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth, this.floorY, this.nearQuarterDepth + this.centerX + 64);
      this.nearInnerLaneBaselineX = this.renderer.screenX;
      this.nearInnerLaneBaselineY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth, this.floorY, this.farQuarterDepth - this.centerX - 64);
      this.farInnerLaneBaselineX = this.renderer.screenX;
      this.farInnerLaneBaselineY = this.renderer.screenY;
      
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.floorY, this.worldDepth + this.halfCourt);
      this.freeThrowX = this.renderer.screenX;
      this.freeThrowY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth, this.floorY, this.worldDepth + this.halfCourt);
      this.baselineMidX = this.renderer.screenX;
      this.baselineMidY = this.renderer.screenY;
      
      this.renderer.projectCamera(-this.halfCourt + this.centerX, this.floorY, this.worldDepth + this.courtWidth - this.sixteenthCourt);
      this.threePointInnerX = this.renderer.screenX;
      this.threePointFarY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth - this.eighthWidth, this.floorY, this.worldDepth + this.centerX);
      this.threePointOuterX = this.renderer.screenX;
      this.threePointNearY = this.renderer.screenY;
      
      this.renderer.graphics.drawArc(this.threePointOuterX - 2, this.threePointFarY, this.threePointInnerX - this.threePointOuterX, this.threePointNearY - this.threePointFarY, 90 + (this.threePointOuterX - this.renderer.centerX >> 6), -180);
      
      this.renderer.drawPrimitive(0, this.farLeftCornerX, this.threePointFarY, this.farLeftCornerX + 44, this.threePointFarY);
      this.renderer.drawPrimitive(0, this.nearLeftCornerX + 2, this.threePointNearY, this.nearLeftCornerX + 44, this.threePointNearY);
      
      this.renderer.graphics.setColor(0, 0, 170);
      this.renderer.drawPrimitive(2, this.baselineMidX, this.farLaneBaselineY, this.freeThrowX - this.baselineMidX, this.nearLaneFreeThrowY - this.farLaneBaselineY);
      
      this.renderer.graphics.setColor(255, 255, 255);
      this.renderer.drawPrimitive(0, this.farLeftCornerX, this.farLeftCornerY, this.nearLeftCornerX, this.nearLeftCornerY);
      
      this.renderer.graphics.setClip(this.nearInnerLaneFreeThrowX, this.midCourtY, this.renderer.viewWidth - this.nearInnerLaneFreeThrowX, this.renderer.viewHeight - this.midCourtY);
      
      drawCourtCircle(this.freeThrowX, this.midCourtY);
      
      this.renderer.graphics.setClip(this.farInnerLaneFreeThrowX, 0, this.renderer.viewWidth - this.farInnerLaneFreeThrowX, this.midCourtY);
      
      drawCourtCircle(this.freeThrowX, this.midCourtY);
    }
    this.renderer.pushClip();
    
    this.renderer.drawPrimitive(0, this.nearInnerLaneFreeThrowX, this.nearInnerLaneFreeThrowY, this.nearInnerLaneBaselineX, this.nearInnerLaneBaselineY);
    this.renderer.drawPrimitive(0, this.farInnerLaneFreeThrowX, this.farInnerLaneFreeThrowY, this.farInnerLaneBaselineX, this.farInnerLaneBaselineY);
    this.renderer.drawPrimitive(0, this.nearLaneBaselineX, this.nearLaneBaselineY, this.nearLaneFreeThrowX, this.nearLaneFreeThrowY);
    this.renderer.drawPrimitive(0, this.farLaneBaselineX, this.farLaneBaselineY, this.farLaneFreeThrowX, this.farLaneFreeThrowY);
    this.renderer.drawPrimitive(0, this.nearLaneFreeThrowX, this.nearLaneFreeThrowY, this.farLaneFreeThrowX, this.farLaneFreeThrowY);
    this.renderer.drawPrimitive(0, this.farLeftCornerX, this.farLeftCornerY, this.farRightCornerX, this.farRightCornerY);
    this.renderer.drawPrimitive(0, this.nearLeftCornerX, this.nearLeftCornerY, this.nearRightCornerX, this.nearRightCornerY);
    // + binds tighter than >>, so this is the midpoint of each edge, joining the far and near
    // midpoints.
    this.renderer.drawPrimitive(0, this.farLeftCornerX + this.farRightCornerX >> 1, this.farRightCornerY, this.nearLeftCornerX + this.nearRightCornerX >> 1, this.nearRightCornerY);
    
    // Drawn last so it lies over all the line work.
    drawCourtCircle(this.midCourtX, this.midCourtY);
  }
  
  public void handleEnd()
  {
    // Non-short-circuit &: both flags are read, and the menu runs only when both are set.
    if ((this.renderer.paused) & (this.matchMenuAllowed))
    {
      runMatchMenu();
      
      this.renderer.drawPattern(1, 0, 0, 0, "");
      this.renderer.paused = false;
      this.renderer.resetFrameTimer();
    }
    this.renderer.flushFrame();
  }
  
  public void resetDefaults()
  {
    this.renderer.setFont(0, 1, 8);
    // Holds only until the next drawScenery. With viewHeight 320 this is -640.
    this.renderer.screenCenterY = (-(this.renderer.viewHeight << 1));
    this.renderer.focalLength = 10000;
    this.renderer.perspectiveScale = 3000;
    this.renderer.depthFactor = 70;
    this.renderer.cameraDistance = 8500;
    this.renderer.cameraOriginX = 0;
    this.renderer.cameraOriginY = 2000;
    this.renderer.cameraOriginZ = -1000;
  }
  
  public void runMatchMenu()
  {
    int finished = 0;
    
    this.renderer.drawPattern(1, 0, 0, 0, "");
    this.currentScreen = "matchmenu";
    this.menuDone = false;
    this.renderer.drawPattern(1, 0, 0, 0, "");
    this.renderer.resetFrameTimer();
    // saveOrLoadUnits(1) and (-1) must stay paired. If updateScreen changes matchUnderway, only one of
    // the two calls runs.
    if (this.matchUnderway) {
      saveOrLoadUnits(1);
    }
    // Blocks until updateScreen sets menuDone or matchEnded. matchEnded starts true, so on a fresh
    // object this loop runs updateScreen once and exits.
    while (finished == 0)
    {
      updateScreen();
      if ((this.menuDone) | (this.matchEnded)) {
        finished = 1;
      }
    }
    if (this.matchUnderway) {
      saveOrLoadUnits(-1);
    }
    resetDefaults();
    scatterActors(this.controlledSide);
    this.inMatch = true;
  }
  
  /**
   * The new Unit replaces whatever sat at index. slot = index - 11 * team, so team 1 indices
   * 12..22 give slots 1..11. size runs 50, 100, 150 for sizeClass 0, 1, 2.
   */
  public void spawnUnit(int team, int index, int sizeClass, int x, int y)
  {
    this.units[index] = null;
    this.units[index] = new Unit();
    this.units[index].acceleration = 400;
    this.units[index].size = (50 + sizeClass * 50);
    this.units[index].slot = (index - team * 11);
    this.units[index].order = index;
    this.units[index].posX = x;
    this.units[index].posZ = 0;
    this.units[index].posY = y;
    this.units[index].velX = 0;
    this.units[index].velZ = 0;
    this.units[index].velY = 0;
    this.units[index].speedX = 0;
    this.units[index].speedZ = 0;
    this.units[index].speedY = 0;
    this.units[index].facingX = this.matchTeams[team].direction;
    this.units[index].actionTimer = 0;
    this.units[index].frame = 0;
    this.units[index].waitTicks = 0;
    this.units[index].stepState = 0;
    this.units[index].cooldown = 0;
    this.units[index].state = this.stateDefault;
    this.units[index].lastMode = this.stateDefault;
    
    this.units[index].shotTicks = 0;
    this.units[index].hitWait = 0;
    this.units[index].teamIndex = team;
    this.units[index].active = true;
  }
  
  /**
   * Counts indices 1..11 for team 0 and 12..22 for team 1. Every one of those entries must hold a
   * Unit.
   */
  public int countAlive(int team)
  {
    int count = 0;
    
    for (int slot = 1; slot < 12; slot++) {
      if (this.units[(slot + 11 * team)].active) {
        count++;
      }
    }
    return count;
  }
  
  public void resetUnits()
  {
    // Only slots 1..5 of each team (indices 1..5 and 12..16) are reset here.
    for (int team = 0; team <= 1; team++) {
      for (int slot = 1; slot < 6; slot++)
      {
        this.units[(slot + 11 * team)].shotTicks = 0;
        this.units[(slot + 11 * team)].hitWait = 0;
        
        this.units[(slot + 11 * team)].bounces = 0;
        this.units[(slot + 11 * team)].tackled = 0;
        resetUnit(slot + 11 * team, this.stateDefault);
        this.units[(slot + 11 * team)].idle = false;
      }
    }
  }
  
  public void resetPlayerStats()
  {
    for (int team = 0; team <= 1; team++)
    {
      // Slot 0 of each team on the board is never cleared.
      for (int slot = 1; slot < SeasonData.playersPerTeam; slot++)
      {
        this.seasonData.players[team][slot].goals = 0;
        this.seasonData.players[team][slot].assists = 0;
        this.seasonData.players[team][slot].fouls = 0;
        this.seasonData.players[team][slot].substitutedIn = false;
        this.seasonData.players[team][slot].substitutedOut = false;
      }
    }
  }
  
  public void setUpRestart()
  {
    int taker = 0;
    this.frontcourtSide = 0;
    this.fastMode = false;
    resetUnits();
    this.renderer.releaseAllKeys();
    
    int nextSlot = 0;
    // The restart goes to the team opposite the unit whose index is stored in
    // units[0].lastToucher.
    int team = 1 - this.units[this.units[0].lastToucher].teamIndex;
    this.units[0].slotIndex = 0;
    
    this.units[0].playerCarIndex = 0;
    
    // pick the player taking the restart, preferring the team's locked slots
    if (this.renderer.abs(this.restartCode) == 1)
    {
      // Non-short-circuit |, so units[taker].active is read even while taker is 0, and units[0]
      // must exist. candidates values are used as absolute unit indices and take priority, [1]
      // over [2]. A locked index naming an inactive unit makes this loop repeat the same index forever.
      while (!this.units[taker].active | (taker == 0))
      {
        taker = 2 + 11 * team + this.renderer.randomInt(7);
        if (this.matchTeams[team].candidates[2] != 0) {
          taker = this.matchTeams[team].candidates[2];
        }
        if (this.matchTeams[team].candidates[1] != 0) {
          taker = this.matchTeams[team].candidates[1];
        }
      }
      // Distance from the centre line is (1500 - 32) = 1468, on the side given by the current posY
      // sign.
      this.units[0].posX = this.restartX;this.units[0].posZ = 0;this.units[0].posY = ((this.halfCourt - 32) * this.renderer.signum(this.units[0].posY));
    }
    if (this.renderer.abs(this.restartCode) == 2)
    {
      while (!this.units[taker].active | (taker == 0))
      {
        taker = 2 + 11 * team + this.renderer.randomInt(7);
        if (this.matchTeams[team].candidates[2] != 0) {
          taker = this.matchTeams[team].candidates[2];
        }
        if (this.matchTeams[team].candidates[1] != 0) {
          taker = this.matchTeams[team].candidates[1];
        }
      }
      this.units[0].posX = (this.courtWidth * this.renderer.signum(this.units[0].posX));this.units[0].posZ = 0;this.units[0].posY = 0;
    }
    if (this.renderer.abs(this.restartCode) == 4)
    {
      while (!this.units[taker].active | (taker == 0))
      {
        taker = 2 + 11 * team + this.renderer.randomInt(7);
        if (this.matchTeams[team].candidates[2] != 0) {
          taker = this.matchTeams[team].candidates[2];
        }
        if (this.matchTeams[team].candidates[1] != 0) {
          taker = this.matchTeams[team].candidates[1];
        }
      }
      this.units[0].posX = this.restartX;this.units[0].posZ = 0;this.units[0].posY = ((this.halfCourt - 32) * this.renderer.signum(this.units[0].posY + 1));
    }
    if (this.renderer.abs(this.restartCode) == 5)
    {
      this.fastMode = true;
      nextSlot = 0;
      // The taker is the first living unit from slot 1 of the team. If none is alive, the search
      // runs past that team's range.
      while ((!this.units[taker].active | (taker == 0)))
      {
        taker = 1 + 11 * team + nextSlot;nextSlot++;
      }
      // Worked values: (1500 + 187) * side = ±1687. Every living outfield unit of both teams goes
      // to ±1500 on the same sign. The other team's slot 1 then goes to (3000 - 187) * side =
      // ±2813.
      this.units[0].posX = ((this.halfCourt + this.sixteenthCourt) * this.matchTeams[team].direction);this.units[0].posZ = 0;this.units[0].posY = 0;
      
      for (int side = 0; side <= 1; side++) {
        for (int slot = 1; slot < 12; slot++) {
          if (this.units[(slot + 11 * side)].active)
          {
            this.units[(slot + 11 * side)].posX = (this.renderer.signum(this.units[0].posX) * (this.courtWidth - this.halfCourt));
            this.units[(slot + 11 * side)].posY = 0;
          }
        }
      }
      this.units[(1 + (1 - team) * 11)].posX = ((this.courtWidth - (this.centerX >> 1)) * this.matchTeams[team].direction);this.units[(1 + (1 - team) * 11)].posZ = 0;
      this.units[(1 + (1 - team) * 11)].posY = 0;
    }
    // A team at -1 keeps that state; any state of 0 or more becomes -2.
    if (this.matchTeams[0].controlled > -1) {
      this.matchTeams[0].controlled = -2;
    }
    if (this.matchTeams[1].controlled > -1) {
      this.matchTeams[1].controlled = -2;
    }
    this.units[0].velX = 0;
    this.units[0].velZ = 0;
    this.units[0].velY = 0;
    
    this.units[0].lockedUnit = taker;
    this.units[taker].idle = false;
    this.units[taker].shotTicks = 0;
    this.units[taker].hitWait = 0;
    resetUnit(taker, this.stateDefault);
    
    // restartCode must be copied before it is cleared.
    this.activeRestartCode = this.restartCode;
    this.restartCode = 0;
    this.requestedAction = 0;
    this.freezeTimer = 30;
    this.shooting = false;
  }
  
  /**
   * Team 0 is checked first, so when both qualify only team 0 spends a bonus. A team spends one
   * only when its side matches the sign of activePlayer or it has pending. Pending can then drop
   * below zero. A team that qualifies with no bonus keeps its counts; one that does not qualify
   * has both zeroed. Returns 1 when a bonus was spent, else 0.
   */
  public int checkSpecial()
  {
    if ((this.renderer.signum(this.activePlayer) == this.matchTeams[0].direction) | (this.matchTeams[0].pending > 0))
    {
      if (this.matchTeams[0].bonus > 0)
      {
        this.activePlayer = 0;
        
        this.matchTeams[0].bonus -= 1;
        this.matchTeams[0].pending -= 1;
        
        this.units[0].lastToucher = 12;
        this.requestedAction = 2;
        this.activeRestartCode = 0;
        return 1;
      }
    }
    else
    {
      this.matchTeams[0].bonus = 0;
      this.matchTeams[0].pending = 0;
    }
    if ((this.renderer.signum(this.activePlayer) == this.matchTeams[1].direction) | (this.matchTeams[1].pending > 0))
    {
      if (this.matchTeams[1].bonus > 0)
      {
        this.activePlayer = 0;
        
        this.matchTeams[1].bonus -= 1;
        this.matchTeams[1].pending -= 1;
        
        this.units[0].lastToucher = 1;
        this.requestedAction = 2;
        this.activeRestartCode = 0;
        return 1;
      }
    }
    else
    {
      this.matchTeams[1].bonus = 0;
      this.matchTeams[1].pending = 0;
    }
    return 0;
  }
  
  public void startRound(int layout)
  {
    int team = 0;
    this.frontcourtSide = 0;
    
    scatterActors(0);
    scatterActors(1);
    
    int scoreGap = 0;
    
    if (this.matchTeams[0].controlled == -1)
    {
      scoreGap = this.matchTeams[1].score - this.matchTeams[0].score;
    }
    else if (this.matchTeams[1].controlled == -1)
    {
      scoreGap = this.matchTeams[0].score - this.matchTeams[1].score;
    }
    // + binds tighter than <<, so this is 50 - 8 * (computerLevel + scoreGap). With computerLevel 2 and
    // scoreGap 1 it is 26; it goes negative once the sum exceeds 6.
    this.computerSkill = (50 - (this.seasonData.computerLevel + scoreGap << 3));
    
    this.scoringSide = 0;
    
    this.freezeTimer = 30;
    this.shooting = false;
    
    // checkSpecial may zero activeRestartCode and activePlayer again, and if it returns 1 nothing below
    // runs.
    this.activeRestartCode = (10 * this.activePlayer);
    this.restartCode = 0;
    this.requestedAction = 0;
    
    this.followedUnit = 0;
    this.flagA = 0;
    this.ballHolder = 0;
    this.keyRepeatCount = 0;
    
    if (checkSpecial() == 1) {
      return;
    }
    this.units[0].posX = 0;this.units[0].posZ = 0;this.units[0].posY = 0;
    this.units[0].velX = 0;
    this.units[0].velZ = 0;
    this.units[0].velY = 0;
    
    this.activePlayer = 0;
    
    resetUnits();
    this.restartCode = (4 * this.activePlayer);
    
    for (team = 0; team <= 1; team++)
    {
      if (this.matchTeams[team].controlled != -1) {
        this.matchTeams[team].controlled = -2;
      }
      if (layout == 1) {
        // random scatter around the team's own half
        for (int slot = 1; slot < 12; slot++)
        {
          // Shift after subtraction: x is a multiple of 32 between -160 and 128 for randomInt
          // results 0..9.
          this.units[(slot + 11 * team)].posX = (this.renderer.randomInt(10) - 5 << 5);
          this.units[(slot + 11 * team)].posY = (-this.eighthWidth - (this.units[slot].slot << 7) + (this.renderer.randomInt(10) - 5 << 5));
          resetUnit(slot + 11 * team, this.stateDefault);
        }
      } else if (layout == 2) {
        // positions taken from the team's formation, mirrored to its own side
        for (int slot = 1; slot < 12; slot++)
        {
          this.units[(slot + 11 * team)].posX = this.matchTeams[team].positions.x[slot];
          this.units[(slot + 11 * team)].posY = this.matchTeams[team].positions.y[slot];
          this.units[(slot + 11 * team)].velX = 0;
          this.units[(slot + 11 * team)].velY = 0;
          this.units[(slot + 11 * team)].shotCount = 0;
          this.units[(slot + 11 * team)].pushed = 0;
          // After this check every unit's posX has the opposite sign to its team's side, or is
          // zero.
          if (this.units[(slot + 11 * team)].posX * this.matchTeams[team].direction > 0) {
            this.units[(slot + 11 * team)].posX = (-this.units[(slot + 11 * team)].posX);
          }
          resetUnit(slot + 11 * team, this.stateDefault);
        }
      }
      // Index 23 follows units[0], offset 187 >> 1 = 93 in y.
      this.units[23].posX = this.units[0].posX;
      this.units[23].posY = (this.units[0].posY + (this.sixteenthCourt >> 1));
      if (this.renderer.signum(this.activeRestartCode) == -this.matchTeams[team].direction)
      {
        // Searches downward from slot 5 for a living unit. At least one of slots 1..5 must be
        // alive, or the search walks below slot 1.
        this.keeperIndex = 5;
        while (!this.units[(this.keeperIndex + 11 * team)].active) {
          this.keeperIndex -= 1;
        }
        this.units[0].lockedUnit = 23;
        if (layout == 1) {
          // -3000 + 750 = -2250.
          this.units[(this.keeperIndex + 11 * team)].posY = (-this.courtWidth + this.eighthWidth);
        }
      }
    }
    this.fastMode = false;
  }
  
  public void resetUnit(int index, int mode)
  {
    this.units[index].waitTicks = 0;
    this.units[index].stepState = 0;
    this.units[index].state = mode;
  }


public void initSprites() {

	
	animShootRight=new Animation(2);
	animShootRight.frames[0]=3;
	animShootRight.frames[1]=3;
	animShootRight.frameCount=2;	
	
	animShootLeft=new Animation(2);
	animShootLeft.frames[0]=4;
	animShootLeft.frames[1]=4;
	animShootLeft.frameCount=2;	



	// The capacity passed to Animation can exceed frameCount. Only the first frameCount entries are
	// set.
	animBounceRight=new Animation(3);
	animBounceRight.frames[0]=16;
	animBounceRight.frames[1]=14;
	animBounceRight.frameCount=2;	
		

	animBounceLeft=new Animation(3);
	animBounceLeft.frames[0]=20;
	animBounceLeft.frames[1]=18;
	animBounceLeft.frameCount=2;	
	

	animBounceDown=new Animation(3);
	animBounceDown.frames[0]=7;
	animBounceDown.frames[1]=8;
	animBounceDown.frameCount=2;	

	animBounceUp=new Animation(3);
	animBounceUp.frames[0]=11;
	animBounceUp.frames[1]=12;
	animBounceUp.frameCount=2;	
	
	
		animInboundRight=new Animation(1);
		animInboundRight.frames[0]=3;
		animInboundRight.frameCount=1;	
		
		animInboundLeft=new Animation(1);
		animInboundLeft.frames[0]=4;
		animInboundLeft.frameCount=1;	
		
		animInboundFront=new Animation(1);
		animInboundFront.frames[0]=28;
		animInboundFront.frameCount=1;	


		animRunLeftFast=new Animation(1);
		animRunLeftFast.frames[0]=31;
		animRunLeftFast.frameCount=1;

		animRunRightSlow=new Animation(1);
		animRunRightSlow.frames[0]=30;
		animRunRightSlow.frameCount=1;


		animHoldLeft=new Animation(1);
		animHoldLeft.frames[0]=22;
		animHoldLeft.frameCount=1;	

		animHoldRight=new Animation(1);
		animHoldRight.frames[0]=25;
		animHoldRight.frameCount=1;	
	

		animRunRight=new Animation(1);
		animRunRight.frames[0]=3;
		animRunRight.frameCount=1;	
		
		animRunLeft=new Animation(1);
		animRunLeft.frames[0]=4;
		animRunLeft.frameCount=1;	
	
		animRunRightFast=new Animation(2);
		animRunRightFast.frames[0]=15;
		animRunRightFast.frames[1]=17;
		animRunRightFast.frameCount=2;	
 
		animRunLeftSlow=new Animation(2);
		animRunLeftSlow.frames[0]=19;
		animRunLeftSlow.frames[1]=21;
		animRunLeftSlow.frameCount=2;	
		
		animWalkRight=new Animation(1);
		animWalkRight.frames[0]=3;
		animWalkRight.frameCount=1;	
		
		animWalkLeft=new Animation(1);
		animWalkLeft.frames[0]=4;
		animWalkLeft.frameCount=1;	



		animJumpLeft=new Animation(1);
		animJumpLeft.frames[0]=26;
		animJumpLeft.frameCount=1;	

		animJumpRight=new Animation(1);
		animJumpRight.frames[0]=27;
		animJumpRight.frameCount=1;	



		animWalkUp=new Animation(1);
		animWalkUp.frames[0]=12;
		animWalkUp.frameCount=1;
		
		animWalkDown=new Animation(1);
		animWalkDown.frames[0]=7;
		animWalkDown.frameCount=1;
		
		animLandRight=new Animation(2);
		animLandRight.frames[0]=23;
		animLandRight.frames[1]=25;
		animLandRight.frameCount=2;	
		
		animLandLeft=new Animation(2);
		animLandLeft.frames[0]=22;
		animLandLeft.frames[1]=24;
		animLandLeft.frameCount=2;	



		animPassLeft=new Animation(4);
		animPassLeft.frames[0]=21;
		animPassLeft.frames[1]=18;
		animPassLeft.frames[2]=19;
		animPassLeft.frames[3]=20;
		animPassLeft.frameCount=4;	

		animPassRight=new Animation(4);
		animPassRight.frames[0]=14;
		animPassRight.frames[1]=15;
		animPassRight.frames[2]=16;
		animPassRight.frames[3]=17;
		animPassRight.frameCount=4;

		
		animPassDown=new Animation(4);
		animPassDown.frames[0]=6;
		animPassDown.frames[1]=7;
		animPassDown.frames[2]=9;
		animPassDown.frames[3]=8;
		animPassDown.frameCount=4;
		
		animPassUp=new Animation(4);
		animPassUp.frames[0]=10;
		animPassUp.frames[1]=11;
		animPassUp.frames[2]=13;
		animPassUp.frames[3]=12;
		animPassUp.frameCount=4;
		
		// The ball spin animation goes 46, 47, 48 and then back to 47, so looping it rocks back and
		// forth.
		animBallSpin=new Animation(4);
		animBallSpin.frames[0]=46;
		animBallSpin.frames[1]=47;
		animBallSpin.frames[2]=48;
		animBallSpin.frames[3]=47;
		animBallSpin.frameCount=4;


		animDunkRight=new Animation(3);
		animDunkRight.frames[0]=1;
		animDunkRight.frames[1]=5;
		animDunkRight.frames[2]=31;
		animDunkRight.frameCount=3;
		
		animDunkLeft=new Animation(3);
		animDunkLeft.frames[0]=2;
		animDunkLeft.frames[1]=29;
		animDunkLeft.frames[2]=30;
		animDunkLeft.frameCount=3;

		// States with no frames of their own show these.
		animLandDown=animWalkDown;
		animLandUp=animWalkUp;
		animDeployRight=animShootRight;
		animDeployLeft=animShootLeft;
		animShootIdle=animLandRight;


	}



	public String formatTime(long tickTime, int min, int max) {
		/*
		Formats a time in milliseconds as two-digit parts separated by ':'.
		Parts: 1 -> minutes, 2 -> seconds, 3 -> hundredths of a second.
		min is the first part shown, max the last one.
		*/
		long minutes=tickTime/60000;

		// For example, 125430 ms gives 2 minutes with 5430 left over, then 5 seconds with 430
		// left, then 43 hundredths. With min=1 and max=3 the result is "02:05:43".
		tickTime=tickTime-minutes*60000;	
		
		
		long sec=tickTime/1000;
		tickTime=tickTime-sec*1000;	

		long hundredths=tickTime/10;
		
		
		String minText="0";
		String secText="0";
		String hundredthsText="0";
		String text="";
		
		// Minutes are not wrapped at 60, so 100 minutes or more prints three or more digits.
		if (minutes<10){
			minText="0"+minutes;
		} else {
			minText=""+minutes;
		}
		
		if (sec<10){
			secText="0"+sec;
		} else {
			secText=""+sec;
		}
		
		if (hundredths<10){
			hundredthsText="0"+hundredths;
		} else {
			hundredthsText=""+hundredths;
		}

		
		if (min<=1 &  max>=1){
		  text+=minText;
		  // A separator is added only when a later part is still within max. If min is greater
		  // than max, the result is the empty string.
		  if (max>1)	text+=":";
		}
				
		if (min<=2 &  max>=2){
		  text+=secText;
		  if (max>2)	text+=":";
		}

		if (min<=3 &  max>=3){
		  text+=hundredthsText;
		  if (max>3)	text+=":";
		}
		
		return text;
}






	public void scatterActors(int team) {
	MatchResult layout=new MatchResult();

		layout=loadFormation(matchTeams[team].formation);
		// Player slots run from 1 to 11, so index 0 of the position and track arrays is never
		// written here.
		for (int t=1;t<12;t++)
			{
		
				// The formation value is scaled by 1.5 (3>>1), and each step of randomInt(10) adds
				// 16 units (<<4). For example, 20 becomes 30 plus 16 times the random value.
				matchTeams[team].positions.x[t]=(layout.x[t]*3>>1)+(renderer.randomInt(10)<<4);
				// Subtracting 5 before the shift lets the vertical offset go above or below the
				// formation spot, in steps of 16.
				matchTeams[team].positions.y[t]=(layout.y[t]*3>>1)+(((renderer.randomInt(10)-5)<<4));

				// Multiplying both coordinates by side mirrors the whole formation when side is
				// negative.
				matchTeams[team].positions.x[t]*=matchTeams[team].direction;
				matchTeams[team].positions.y[t]*=matchTeams[team].direction;
			}
			layout=null;

		}		

	public MatchResult loadFormation(int serial) {
		/* loads details from a level file into a MatchResult: a title line followed by
		 * eleven lines of two comma-separated values.
		 * @param serial is the serial number of the requested level.
		 * @return MatchResult()
		 */
		MatchResult result= new MatchResult();
		String readLine="";

		renderer.openResourceStream("/dat/t"+serial);

		
			result.title=renderer.readLine();
			// The file must hold a title line and then at least eleven data lines. These fill
			// slots 1 to 11 in order.
			for (int e=1;e<12;e++)
	{	
		readLine=renderer.readLine();
		// The first field of each line is y and the second is x. Integer.parseInt throws
		// NumberFormatException if a field is not a plain integer.
		result.y[e]=Integer.parseInt(renderer.getField(readLine,1,','));

		result.x[e]=Integer.parseInt(renderer.getField(readLine,2,','));

	}
		renderer.closeResource();
		
		return result;
	}
}

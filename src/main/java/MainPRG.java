import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the program. run() first drives the intro screens, and after that the same thread
 * runs the whole game through initGame().
 */
public class MainPRG extends MIDlet implements Runnable {
    public static MainPRG instance;
    public int[][] statGrid = new int[2][3];
    public int homeScore = 0;
    public int awayScore = 0;
    public int ballX;
    public int ballY;
    public int matchMinutes = 10;
    public int halfIndex = 0;
    public int halvesPerMatch = 2;
    public int difficulty = 3;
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
    public Model ballModel;
    public Model ballShadowModel;
    public Model homeGoalModel;
    public Model awayGoalModel;
    public Model homeNetModel;
    public Model awayNetModel;
    public Model nwFlagModel;
    public Model neFlagModel;
    public Model swFlagModel;
    public Model seFlagModel;
    public Model refereeModel;
    public Model linesmanModel;
    public Model standModel;
    public Model crowdModel;
    public Model benchModel;
    public Model scoreboardModel;
    public Model cameraModel;
    public Model arrowModel;
    public Model cursorModel;
    public Model markerModel;
    public Model highlightModel;
    public Model wallModel;
    public Model keeperModel;
    public Model keeperGloveModel;
    public Model playerBodyModel;
    public Model playerHeadModel;
    public Model playerLegModel;
    public Model playerArmModel;
    public Model shirtModel;
    public Model shortsModel;
    public Model sockModel;
    public Model bootModel;
    public Model hairModel;
    public Model numberModel;
    public Model starModel;
    public Model trophyModel;
    public Model podiumModel;
    public Model bannerModel;
    public Model fireworkModel;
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
     * Every pitch size below is derived from this value and horizonDistance. Java runs field
     * initializers in order, so these declarations must stay in this order. With 3000:
     * pitchHalfWidth 1500, quarterWidth 750, eighthWidth 375, sixteenthWidth 187 (the shift rounds
     * down), threeQuarterWidth 2250, horizonEdge 11500.
     */
    public int pitchHalfLength = 3000;
    public int horizonDistance = 10000;
    public int pitchHalfWidth = pitchHalfLength >> 1;
    public int quarterWidth = pitchHalfWidth >> 1;
    public int eighthWidth = quarterWidth >> 1;
    public int sixteenthWidth = eighthWidth >> 1;
    public int threeQuarterWidth = pitchHalfWidth + quarterWidth;
    public int horizonEdge = horizonDistance + pitchHalfWidth;
    public int kickX = 0;
    public int kickY = 0;
    public int kickZ = 0;
    public int kickTimer = 0;
    public int throwTimer = 0;
    public int goalTimer = 0;
    public TeamRecord[] teams = new TeamRecord[26];
    public MatchSide[] sides = new MatchSide[2];
    public int sideIndex = 0;
    public int[] teamRanks = new int[26];
    public int markerCount = 5;
    /**
     * The array is sized from markerCount once, when the object is built. Changing markerCount
     * later does not resize it.
     */
    public Marker[] markers = new Marker[markerCount];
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
    public boolean nameEditing = false;
    public int[] selectedPlayers = new int[2];
    public int selectedSlot = 0;
    public int rowHeight = 0;
    public int rowOffset = 0;
    public int mainMenuItems = 7;
    public int barHeight = 16;
    public int menuSelection = 1;
    public boolean cupLoaded = false;
    public boolean cupSaved = false;
    public boolean cupNew = true;
    public boolean cupDrawn = false;
    public boolean cupHintHidden = false;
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
    public int editTeam = 0;
    public int editColumn = 0;
    public int editRow = 0;
    public int cupView = 0;
    public int heightStepCount = 4;
    /**
     * The length of this array and heightStepCount are separate literals. initField fills indices
     * 0 to 3, so keep both at 4.
     */
    public int[] heightSteps = new int[4];
    public SeasonData seasonData;
    public Formation pitch;
    /**
     * This is computed once, at construction: 16 * (1 - 1) = 0. Later changes to scrollPage or
     * barHeight do not update it.
     */
    public int scrollOffset = barHeight * (scrollPage - 1);
    public int[] slotX = new int[2];
    public int[] slotY = new int[2];
    public int slotCount = 0;
    public int slotCursor = 0;
    public int slotTimer = 0;

    public MainPRG() {
        instance = this;
    }

    /**
     * While the intro runs, states 10, 11 and 12 each advance one step and then repaint. State -1
     * and any other value only spin the loop.
     */
    public void run() {
        while (Intro.running) {
            if (Intro.state != -1) {
                switch (Intro.state) {
                    case 10:
                        Intro.stepLogo();
                        ((Canvas) renderer).repaint();
                        break;
                    case 11:
                        Intro.stepTitle();
                        ((Canvas) renderer).repaint();
                        break;
                    case 12:
                        Intro.stepLoading();
                        ((Canvas) renderer).repaint();
                        break;
                    default:
                        break;
                }
            }
            // once the intro has stopped, this thread goes on to run the game
            if (!Intro.running) {
                // initGame does not return until exitRequested is set. Intro.running is already
                // false by then, so the loop ends and the thread finishes.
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
        Intro.running = true;
        new Thread(this).start();
    }

    public void initGame() {
        // The screen size has to be known before initDisplay, and before createBuffer sizes slot
        // 99 from renderer.width and renderer.height.
        renderer.setScreenSize(((Canvas) renderer).getWidth(), ((Canvas) renderer).getHeight());
        renderer.initDisplay();
        renderer.loadStrings();
        System.out.println("111");
        renderer.progress = 0;
        System.out.println("222");
        System.out.println(renderer.progress);
        // Audio has to be set up before loadTune fills tune slots 1 (menu) and 2 (whistle).
        renderer.initAudio();
        System.out.println("777");
        saveLanguageSetting();
        System.out.println("888");
        midiType = "audio/midi";
        loadKeySettings();
        System.out.println("999");
        loadSoundSetting();
        BasketballCanvas menuCanvas = renderer;
        Sound menuSound = renderer.sounds[0];
        menuCanvas.loadTune(1, "/dat/menu", 1);
        BasketballCanvas whistleCanvas = renderer;
        Sound whistleSound = renderer.sounds[0];
        whistleCanvas.loadTune(2, "/dat/wstl", 1);
        renderer.playTune(1);
        System.out.println("000");
        System.out.println("333");
        initField();
        System.out.println("444");
        seasonData.initialize();
        System.out.println("555");
        loadImages();
        System.out.println("666");
        createBuffer();
        // The splash in slot 1 is dropped and collected before the background pack loads. It is
        // then loaded again, so the old image and the pack are never held at the same time.
        renderer.images[1] = null;
        System.gc();
        renderer.loading = true;
        renderer.loadPack("/dat/back");
        renderer.loadImage(1, "splash");
        renderer.loading = false;
        while (!exitRequested) {
            // keep the menu tune looping
            if (!renderer.isTunePlaying(1)) {
                renderer.playTune(1);
            }
            updateScreen();
        }
        renderer.controlTune(1, 0, 0, 0, "");
        destroyApp(false);
    }

    /**
     * Each frame draws the current screen, then reads input, then runs handleEnd, then presents
     * the frame. State changed by input is therefore first seen on the next frame. An unknown
     * screen name draws nothing, but input is still handled.
     */
    public void updateScreen() {
        renderer.beginFrame();
        if (currentScreen == "mainmenu") {
            drawMainMenu();
        } else if (currentScreen == "homeaway") {
            drawHomeAway();
        } else if (currentScreen == "selectflag") {
            drawSelectFlag();
        } else if (currentScreen == "matchoption") {
            drawPlayerSelect();
        } else if (currentScreen == "matchmenu") {
            drawIntro();
        } else if (currentScreen == "formation") {
            drawGameHud();
        } else if (currentScreen == "cup_selectflag") {
            drawCupSelectFlag();
        } else if (currentScreen == "eurocup") {
            drawEuroCup();
        } else if (currentScreen == "teamedit") {
            drawTeamEdit();
        } else if (currentScreen == "playeredit") {
            drawPlayerEdit();
        } else if (currentScreen == "options") {
            drawOptionsMenu();
        } else if (currentScreen == "losercup") {
            drawLoserCup(seasonData.userTeam);
        } else if (currentScreen == "winnercup") {
            drawWinnerCup(seasonData.userTeam);
        } else if (currentScreen == "newloadcup") {
            drawNewLoadCup();
        } else if (currentScreen == "loadgame") {
            drawSlots(true);
        }
        // This is a separate if, not part of the chain above. Screen names are compared for
        // identity, so at most one branch still draws.
        if (currentScreen == "savegame") {
            drawSlots(false);
        }
        handleInput();
        handleEnd();
        renderer.endFrame(renderer.frame);
    }

    public void loadImages() {
        renderer.maxImages = 32;
        renderer.imageCount = 0;
        renderer.loadingImages = true;
        renderer.loadImage(0, "team");
        renderer.loadImage(5, "ball");
        renderer.loadImage(6, "star");
        renderer.loadImage(9, "wstl");
        renderer.loadImage(10, "w1");
        renderer.loadImage(14, "shd");
        renderer.loadImage(15, "x");
        renderer.loadImage(16, "w3");
        renderer.loadImage(20, "p2");
        renderer.loadImage(21, "p1");
        // "shd" is loaded into both slot 14 and slot 24. Code that draws either slot gets that
        // image.
        renderer.loadImage(24, "shd");
        renderer.loadImage(29, "bx");
        renderer.loadImage(30, "spr");
        renderer.loadImage(32, "vs");
        renderer.loadImage(35, "inj");
        renderer.loadImage(38, "t");
        renderer.loadImage(40, "sx");
        renderer.loadImage(41, "dx");
        renderer.loadImage(42, "ew");
        renderer.loadImage(43, "bsk");
        renderer.loadImage(44, "sxd");
        renderer.loadImage(45, "dxd");
        renderer.loadImage(46, "b1");
        renderer.loadImage(47, "b2");
        renderer.loadImage(48, "b3");
        renderer.loadImage(49, "bs1");
        renderer.loadImage(50, "bs2");
        renderer.loadImage(51, "frm");
        renderer.loadImage(60, "shirt");
        showLoading = false;
        renderer.loadPack("/dat/player");
        renderer.loading = true;
        renderer.loading = false;
        renderer.loadingImages = false;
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
            int offsetX = renderer.cos(transitionStep << 2) * transitionStep >> 7;
            int offsetY = renderer.sin(transitionStep << 2) * transitionStep >> 7;
            if (transitionType == 1) {
                renderer.drawImage(99, offsetX + renderer.centerX, offsetY + renderer.centerY, renderer.anchorCenter);
                // With centerY at 100, steps 8, 16, ..., 104 give 13 frames before the transition
                // type is cleared.
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 2) {
                renderer.drawImage(99, renderer.centerX + (transitionStep << 1), renderer.centerY + (transitionStep << 1), renderer.anchorCenter);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 3) {
                renderer.drawImage(99, offsetX + (transitionStep << 1) + renderer.centerX, offsetY + (transitionStep << 1) + renderer.centerY, renderer.anchorCenter);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 4) {
                renderer.drawImageSlice(99, offsetX + renderer.centerX, offsetY, offsetY - (transitionStep << 1) + renderer.height);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 5) {
                renderer.drawImageSlice(99, offsetX + renderer.centerX, offsetY + (transitionStep << 1), offsetY + renderer.height);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 6) {
                renderer.drawImageSlice(99, offsetX + renderer.centerX, offsetY + transitionStep, offsetY - transitionStep + renderer.height);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            } else if (transitionType == 7) {
                // Type 7 negates both offsets, so it moves along the mirror image of the curve
                // used by type 6.
                renderer.drawImageSlice(99, -offsetX + renderer.centerX, -offsetY + transitionStep, -offsetY - transitionStep + renderer.height);
                if (transitionStep > renderer.centerY) {
                    transitionType = 0;
                }
            }
        }
    }

    public void createBuffer() {
        // Slot 99 is the off-screen copy of the screen that drawEffect moves around. It must match
        // the screen size, so call this only after setScreenSize.
        renderer.images[99] = Image.createImage(renderer.width, renderer.height);
    }

    public void initField() {
        renderer.ready = true;
        renderer.beginFrame();
        renderer.loadImage(1, "splash");
        renderer.drawSplash();
        renderer.setFont(64, 0, 8);
        // Subtraction binds tighter than >>, so this is ((height - 2 * barHeight) / 2) / 12. For a
        // height of 208: (208 - 32) >> 1 = 88, and 88 / 12 = 7.
        rowHeight = (renderer.height - (barHeight << 1) >> 1) / 12;
        // For a height of 208 the four steps are 18, 41, 69 and 104.
        heightSteps[0] = renderer.height / 11;
        heightSteps[1] = renderer.height / 5;
        heightSteps[2] = renderer.height / 3;
        heightSteps[3] = renderer.height / 2;
        // buildMesh writes into pitch, so pitch must be created before buildMesh is called.
        pitch = new Formation(renderer, true, 60);
        buildMesh();
        loadTeamData(seasonData.selectedTeam);
    }

    // Points of the pitch markings first, then the lines that join them
    public void buildMesh() {
        // All points lie at y = 0. x runs across the width (plus or minus pitchHalfWidth) and z
        // runs along the length (plus or minus pitchHalfLength). Points 0 to 3 are the outer
        // corners, and 4 and 5 are the ends of the halfway line.
        pitch.setVertex(0, -pitchHalfWidth, 0, -pitchHalfLength);
        pitch.setVertex(1, -pitchHalfWidth, 0, pitchHalfLength);
        pitch.setVertex(2, pitchHalfWidth, 0, pitchHalfLength);
        pitch.setVertex(3, pitchHalfWidth, 0, -pitchHalfLength);
        pitch.setVertex(4, -pitchHalfWidth, 0, 0);
        pitch.setVertex(5, pitchHalfWidth, 0, 0);
        // Points 6 to 13 form an octagon of radius quarterWidth around the centre. With the
        // default sizes they sit at (750, 187) and (187, 750) in each quadrant.
        pitch.setVertex(6, -quarterWidth, 0, sixteenthWidth);
        pitch.setVertex(7, -sixteenthWidth, 0, quarterWidth);
        pitch.setVertex(8, sixteenthWidth, 0, quarterWidth);
        pitch.setVertex(9, quarterWidth, 0, sixteenthWidth);
        pitch.setVertex(10, quarterWidth, 0, -sixteenthWidth);
        pitch.setVertex(11, sixteenthWidth, 0, -quarterWidth);
        pitch.setVertex(12, -sixteenthWidth, 0, -quarterWidth);
        pitch.setVertex(13, -quarterWidth, 0, -sixteenthWidth);
        // Points 14 to 20 make a seven-point line at the z = -3000 end: out 375 from the end line
        // at x = -1125, through x = -750, to the apex at z = -3000 + 1500 + 375 = -1125. Points 21
        // to 27 mirror it at the +z end.
        pitch.setVertex(14, -quarterWidth - eighthWidth, 0, -pitchHalfLength);
        pitch.setVertex(15, -quarterWidth - eighthWidth, 0, -pitchHalfLength + eighthWidth);
        pitch.setVertex(16, -quarterWidth, 0, -pitchHalfLength + pitchHalfWidth);
        pitch.setVertex(17, 0, 0, -pitchHalfLength + pitchHalfWidth + eighthWidth);
        pitch.setVertex(18, quarterWidth, 0, -pitchHalfLength + pitchHalfWidth);
        pitch.setVertex(19, quarterWidth + eighthWidth, 0, -pitchHalfLength + eighthWidth);
        pitch.setVertex(20, quarterWidth + eighthWidth, 0, -pitchHalfLength);
        pitch.setVertex(21, -quarterWidth - eighthWidth, 0, pitchHalfLength);
        pitch.setVertex(22, -quarterWidth - eighthWidth, 0, pitchHalfLength - eighthWidth);
        pitch.setVertex(23, -quarterWidth, 0, pitchHalfLength - pitchHalfWidth);
        pitch.setVertex(24, 0, 0, pitchHalfLength - pitchHalfWidth - eighthWidth);
        pitch.setVertex(25, quarterWidth, 0, pitchHalfLength - pitchHalfWidth);
        pitch.setVertex(26, quarterWidth + eighthWidth, 0, pitchHalfLength - eighthWidth);
        pitch.setVertex(27, quarterWidth + eighthWidth, 0, pitchHalfLength);
        // Points 28 to 33 make a box 750 wide and 750 deep at the -z end. Points 30 and 31 extend
        // it to z = -3000 + 750 + 375 + 187 = -1688. Points 34 to 39 mirror this at the +z end.
        pitch.setVertex(28, -eighthWidth, 0, -pitchHalfLength);
        pitch.setVertex(29, -eighthWidth, 0, -pitchHalfLength + quarterWidth);
        pitch.setVertex(30, -sixteenthWidth, 0, -pitchHalfLength + quarterWidth + eighthWidth + sixteenthWidth);
        pitch.setVertex(31, sixteenthWidth, 0, -pitchHalfLength + quarterWidth + eighthWidth + sixteenthWidth);
        pitch.setVertex(32, eighthWidth, 0, -pitchHalfLength + quarterWidth);
        pitch.setVertex(33, eighthWidth, 0, -pitchHalfLength);
        pitch.setVertex(34, -eighthWidth, 0, pitchHalfLength);
        pitch.setVertex(35, -eighthWidth, 0, pitchHalfLength - quarterWidth);
        pitch.setVertex(36, -sixteenthWidth, 0, pitchHalfLength - quarterWidth - eighthWidth - sixteenthWidth);
        pitch.setVertex(37, sixteenthWidth, 0, pitchHalfLength - quarterWidth - eighthWidth - sixteenthWidth);
        pitch.setVertex(38, eighthWidth, 0, pitchHalfLength - quarterWidth);
        pitch.setVertex(39, eighthWidth, 0, pitchHalfLength);
        // setEdge(i, a, b) joins vertices a and b. a and b must stay within 0 to 39, the points
        // set above.
        pitch.setEdge(0, 0, 1);
        pitch.setEdge(1, 1, 2);
        pitch.setEdge(2, 2, 3);
        pitch.setEdge(3, 3, 0);
        pitch.setEdge(4, 4, 5);
        pitch.setEdge(5, 6, 7);
        pitch.setEdge(6, 7, 8);
        pitch.setEdge(7, 8, 9);
        pitch.setEdge(8, 9, 10);
        pitch.setEdge(9, 10, 11);
        pitch.setEdge(10, 11, 12);
        pitch.setEdge(11, 12, 13);
        pitch.setEdge(12, 13, 6);
        pitch.setEdge(13, 14, 15);
        pitch.setEdge(14, 15, 16);
        pitch.setEdge(15, 16, 17);
        pitch.setEdge(16, 17, 18);
        pitch.setEdge(17, 18, 19);
        pitch.setEdge(18, 19, 20);
        pitch.setEdge(19, 21, 22);
        pitch.setEdge(20, 22, 23);
        pitch.setEdge(21, 23, 24);
        pitch.setEdge(22, 24, 25);
        pitch.setEdge(23, 25, 26);
        pitch.setEdge(24, 26, 27);
        pitch.setEdge(25, 28, 29);
        pitch.setEdge(26, 29, 30);
        pitch.setEdge(27, 30, 31);
        pitch.setEdge(28, 31, 32);
        pitch.setEdge(29, 32, 33);
        // This edge closes the box across its top (29 to 32) under the extension through 30 and
        // 31. Edge 36 does the same for the mirrored box.
        pitch.setEdge(30, 29, 32);
        pitch.setEdge(31, 34, 35);
        pitch.setEdge(32, 35, 36);
        pitch.setEdge(33, 36, 37);
        pitch.setEdge(34, 37, 38);
        pitch.setEdge(35, 38, 39);
        pitch.setEdge(36, 35, 38);
    }

    public void drawMainMenu() {
        renderer.graphics.setColor(3088947);
        renderer.drawShape(2, 0, 0, renderer.width, renderer.height);
        renderer.graphics.setColor(0);
        renderer.drawShape(2, 0, renderer.height - barHeight, renderer.width, barHeight);
        drawBottomBar();
        renderer.drawImage(38, renderer.centerX, 0, renderer.anchorTop);
        drawFormationSlots(renderer.centerX, renderer.centerY, mainMenuItems);
        drawSoftKeys(renderer.texts[21], "");
    }

    public void drawHomeAway() {
        drawBackground(1);
        drawTopBar();
        // The unary minus applies before the shift. For a height of 208 this gives -208 >> 3 =
        // -26. For heights that are not multiples of 8, the shift rounds toward negative infinity.
        drawFormationPitch(0, -renderer.height >> 3);
        updateSidebar();
        drawTitle(renderer.texts[17]);
        renderer.setFont(0, 1, 16);
        renderer.graphics.setColor(255, 255, 0);
        renderer.drawText(1, 2, renderer.height / 3, renderer.texts[23], 1);
        renderer.drawText(1, renderer.width - 2, renderer.height / 3, renderer.texts[24], -1);
        renderer.graphics.setColor(255, 255, 255);
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    public void drawSelectFlag() {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[17]);
        renderer.drawImage(42, 0, 48, renderer.anchorTopLeft);
        drawTeamGrid();
        drawHeader();
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    public void drawCupSelectFlag() {
        drawBackground(1);
        drawTopBar();
        drawMenuTitle();
        renderer.drawImage(42, 0, 49, renderer.anchorTopLeft);
        drawTeamGrid();
        drawTitle(renderer.texts[45]);
        if (cupNew || cupLoaded || cupDrawn) {
            drawSoftKeys(renderer.texts[21], renderer.texts[22]);
        }
        // This condition is exactly the negation of the one above, so one pair of soft keys is
        // always drawn. Here fixed literal labels are used instead of texts[21] and texts[22].
        if (!cupNew && !cupLoaded && !cupDrawn) {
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
        // The text index is editRow * 4 + editColumn + 1. For editRow 2 and editColumn 1 it is
        // texts[10].
        renderer.drawText(1, renderer.centerX, (renderer.height >> 2) - 20, renderer.texts[editRow * 4 + (editColumn + 1)], 0);
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    public void drawPlayerEdit() {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[19]);
        drawIfVisible(editTeam, 18, 2, 0, true);
        drawIfVisible(editTeam, renderer.width - 16, 2, 0, true);
        renderer.graphics.setColor(255, 255, 255);
        renderer.drawRoundShape(4, 6, 8 + (renderer.height >> 2) - 10, renderer.width - 12, 20, 16, 16);
        renderer.drawImage(29, 4, 8 + (renderer.height >> 2), renderer.anchorLeft);
        renderer.graphics.setColor(0);
        renderer.setFont(0, 1, 16);
        renderer.drawText(0, 4 + renderer.width / 3, 11 + (renderer.height >> 2), renderer.texts[editTeam], 1);
        drawRowList();
        if (!nameEditing) {
            drawSoftKeys(renderer.texts[60], renderer.texts[22]);
        } else {
            drawSoftKeys(renderer.texts[37], renderer.texts[22]);
            // While nameEditing is set, editText runs on every frame. Its result is written back
            // to the name of player selectedPlayers[0] of team 0.
            seasonData.players[0][selectedPlayers[0]].name = renderer.editText(seasonData.players[0][selectedPlayers[0]].name);
        }
    }

    public void drawEuroCup() {
        drawBackground(1);
        drawTopBar();
        drawPitch(cupView);
        if (!seasonData.isInCup(seasonData.userTeam)) {
            drawSoftKeys(renderer.texts[37], renderer.texts[20]);
        } else {
            drawSoftKeys(renderer.texts[37], renderer.texts[20]);
        }
        if (!cupHintHidden) {
            renderer.graphics.setColor(255, 255, 255);
            renderer.setFont(0, 0, 8);
            renderer.drawText(1, renderer.centerX, renderer.height - renderer.fontHeight + 2, renderer.texts[77], 0);
            renderer.graphics.setColor(255, 100, 0);
            // Each arrow sits 10 px outside one end of the centred hint. That is half the text
            // width from centerX, plus 10.
            drawDownArrow(renderer.centerX - (renderer.textWidth(renderer.texts[77]) >> 1) - 10, renderer.height - renderer.fontHeight);
            drawDownArrow(renderer.centerX + (renderer.textWidth(renderer.texts[77]) >> 1) + 10, renderer.height - renderer.fontHeight);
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
            renderer.drawRoundShape(4, 10, renderer.centerY - (renderer.lineHeight() + renderer.fontHeight) - 8, renderer.width - 20, renderer.lineHeight() + 3, 10, 10);
        } else if (!newCupSelected) {
            renderer.drawRoundShape(4, 10, renderer.centerY + (renderer.lineHeight() - renderer.fontHeight) + 1, renderer.width - 20, renderer.lineHeight() + 3, 10, 10);
        }
        renderer.graphics.setColor(255, 255, 0);
        renderer.setFont(0, 1, 16);
        renderer.drawText(1, renderer.centerX, renderer.centerY - renderer.lineHeight(), renderer.texts[79], 0);
        renderer.drawText(1, renderer.centerX, renderer.centerY + renderer.lineHeight(), renderer.texts[76], 0);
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
}

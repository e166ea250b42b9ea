import org.microemu.app.Headless;

/**
 * Starts MainPRG in MicroEmulator's headless host, once per test run, and presses keys on its
 * canvas the way the phone does.
 */
public class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    static boolean started;

    public static MainPRG start() throws Exception {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainPRG"});
                }
            });
            host.setDaemon(true);
            host.start();
        }
        long end = System.currentTimeMillis() + 60000;
        while (!loaded()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not finish loading");
            }
            Thread.sleep(20);
        }
        waitFor("mainmenu", 60000);
        return MainPRG.instance;
    }

    /** initGame has loaded everything once the screen copy and the splash are back. */
    static boolean loaded() {
        MainPRG game = MainPRG.instance;
        return game != null && game.renderer != null && SplashScreen.stage == -1
                && game.renderer.bobImages[99] != null && game.renderer.bobImages[1] != null
                && !game.renderer.paletteMode;
    }

    public static void waitFor(String screen, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (MainPRG.instance == null || MainPRG.instance.currentScreen != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen + " not reached, at "
                        + (MainPRG.instance == null ? null : MainPRG.instance.currentScreen));
            }
            Thread.sleep(20);
        }
    }

    /** Holds the key for a few frames, then lets it go and waits for the game to take it in. */
    public static void press(int key) throws Exception {
        BasketballCanvas canvas = MainPRG.instance.renderer;
        canvas.keyPressed(key);
        Thread.sleep(150);
        canvas.keyReleased(key);
        Thread.sleep(150);
    }

    /** Moves the main-menu cursor to row; Down wraps from 7 to 1. */
    public static void toMenuRow(MainPRG game, int row) throws Exception {
        while (game.mainMenuSelection != row) {
            press(DOWN);
        }
    }

    /**
     * Waits for the match that fire on matchmenu starts, then presses the match's own '1' key
     * until a frame takes 10 ms. Frames are still drawn, and drawing tells which units are in
     * view.
     */
    public static void fastMatch(MainPRG game) throws Exception {
        while (!game.matchUnderway) {
            Thread.sleep(10);
        }
        while (game.renderer.frameTime > 10) {
            press('1');
        }
    }

    public static void press(int... keys) throws Exception {
        for (int k : keys) {
            press(k);
        }
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * The intro before the game: stage 10 the logo, 11 the title, 12 loading, -1 once it is over.
 * MainPRG.run() calls the step of the current stage in a loop and BasketballCanvas.paint draws
 * it; each step waits one frame and the stage moves on after stageTicks steps.
 */
public class SplashScreen {
    public static int stage = -1;
    public static boolean running;
    public static int stageTicks = 15;
    public static int ticks;

    public static void start(byte firstStage) {
        stage = firstStage;
        ticks = 0;
    }

    public static void stepLogo() {
        step(11);
    }

    public static void stepTitle() {
        step(12);
    }

    public static void stepLoading() {
        step(-1);
        if (stage == -1) {
            running = false;
        }
    }

    public static void step(int nextStage) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {}
        ticks++;
        if (ticks >= stageTicks) {
            ticks = 0;
            stage = nextStage;
        }
    }

    public static void drawLogo(Graphics g) {
        fill(g, 0x000000);
    }

    public static void drawTitleStage(Graphics g) {
        fill(g, 0xFF9E00);
    }

    /** The loading screen: the title colour with a bar that fills as the stage runs. */
    public static void drawLoadingStage(Graphics g) {
        fill(g, 0xFF9E00);
        int w = g.getClipWidth();
        int y = g.getClipHeight() - 20;
        g.setColor(0x000000);
        g.drawRect(10, y, w - 21, 6);
        g.fillRect(10, y, (w - 20) * ticks / stageTicks, 6);
    }

    public static void fill(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }
}

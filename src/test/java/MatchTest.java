import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {
    @Test
    public void aShortMatchIsPlayedToTheFinalScore() throws Exception {
        MainPRG game = Game.start();
        toMatchOption(game);
        game.seasonData.lengthIndex = 0;
        Game.press(Game.FIRE);
        Game.waitFor("matchmenu", 2000);
        Game.press(Game.FIRE);
        long end = System.currentTimeMillis() + 300000;
        Game.fastMatch(game);
        while (game.matchUnderway && System.currentTimeMillis() < end) {
            Game.press(Game.FIRE);
        }
        assertFalse("the match ended", game.matchUnderway);
        assertTrue(game.period > 3 || game.overtime);
        // A level score goes to overtime, so a finished match has a winner.
        assertNotEquals(game.matchTeams[0].score, game.matchTeams[1].score);
        // The final score stays up until fire.
        while (game.currentScreen != "mainmenu" && System.currentTimeMillis() < end) {
            Game.press(Game.FIRE);
        }
        assertEquals(game.matchTeams[0].score, game.seasonData.scores[0]);
        assertEquals(game.matchTeams[1].score, game.seasonData.scores[1]);
        // The other tests play at the game's own speed.
        game.renderer.frameTime = 100;
    }

    /** Home, the first two teams of the grid. */
    static void toMatchOption(MainPRG game) throws Exception {
        Game.toMenuRow(game, 1);
        // The menu takes keys once it has faded in.
        while (game.currentScreen == "mainmenu") {
            Game.press(Game.FIRE);
        }
        Game.press(Game.FIRE, Game.FIRE, Game.RIGHT, Game.FIRE);
        Game.waitFor("matchoption", 2000);
    }

    /** Starts a friendly and returns once its clock has reached clock. */
    static void startFriendly(MainPRG game, int clock) throws Exception {
        Unit lastBall = game.units[0];
        toMatchOption(game);
        Game.press(Game.FIRE);
        Game.waitFor("matchmenu", 2000);
        Game.press(Game.FIRE);
        while (!game.matchUnderway || game.units[0] == lastBall || game.gameClock < clock) {
            Thread.sleep(10);
        }
    }

    /** Back pauses the match and asks to quit; fire quits and closes the score screen. */
    static void quitMatch(MainPRG game) throws Exception {
        while (!game.confirming) {
            Game.press(Game.BACK);
        }
        while (game.currentScreen != "mainmenu") {
            Game.press(Game.FIRE);
        }
    }

    /**
     * Starts a friendly, lets it play a second, then opens the pause menu with back; the match
     * loop waits in it, so the units keep still.
     */
    static MainPRG pausedFriendly() throws Exception {
        MainPRG game = Game.start();
        startFriendly(game, 1000);
        Game.press(Game.BACK);
        int steps;
        do {
            steps = game.animSteps;
            Thread.sleep(500);
        } while (steps != game.animSteps);
        return game;
    }

    @Test
    public void aMatchAfterAQuitOneStartsWithItsOwnClockAndNoOvertime() throws Exception {
        MainPRG game = Game.start();
        startFriendly(game, 3000);
        // As after a fourth quarter that ended level.
        game.overtime = true;
        quitMatch(game);
        startFriendly(game, 0);
        // The jump ball holds the clock for its first seconds.
        Thread.sleep(1000);
        assertEquals(0, game.gameClock);
        assertFalse(game.overtime);
        quitMatch(game);
    }

    /**
     * The ball goes out over the baseline at the game's own speed, and the taker is far up the
     * court, off the screen: it is brought in, walks to the ball and the restart is taken.
     */
    @Test
    public void aRestartIsTakenByATakerFromFarUpTheCourt() throws Exception {
        MainPRG game = Game.start();
        startFriendly(game, 0);
        Unit ball = game.units[0];
        long end = System.currentTimeMillis() + 60000;
        while (game.restartCode == 0 && System.currentTimeMillis() < end) {
            if (game.activeRestartCode == 0 && game.scoringSide == 0 && ball.contact == 0 && ball.lastToucher != 0) {
                ball.velX = 0;
                ball.velY = 0;
                ball.posY = 0;
                ball.posX = 3200 * game.matchTeams[game.units[ball.lastToucher].teamIndex].direction;
            }
            Thread.sleep(5);
        }
        while (ball.lockedUnit == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Unit taker = game.units[ball.lockedUnit];
        taker.velX = 0;
        taker.posX = 0;
        end = System.currentTimeMillis() + 40000;
        while (game.activeRestartCode != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("the restart was taken", 0, game.activeRestartCode);
        assertEquals(0, ball.lockedUnit);
        quitMatch(game);
    }

    /** A dunker who lands without finishing the dunk passes the ball on like anyone else. */
    @Test
    public void aDunkerWhoLandedPassesTheBallOn() throws Exception {
        MainPRG game = pausedFriendly();
        Unit ball = game.units[0];
        Unit dunker = game.units[2];
        int direction = game.matchTeams[0].direction;
        dunker.posX = (game.halfLength - 400) * direction;
        dunker.posY = 0;
        dunker.posZ = 0;
        dunker.facingX = direction;
        dunker.cooldown = 0;
        ball.contact = 2;
        game.freezeTimer = 0;
        game.throwBall(2, 0, 0, 20);
        assertEquals(1, dunker.dunkState);
        assertEquals(2, ball.contact);
        game.moveUnit(2, 0);
        game.throwBall(2, 3, 0, 13);
        assertEquals("the pass left the dunker", 0, ball.contact);
        quitMatch(game);
    }

    /**
     * A computer's throw-in from the baseline under the basket it attacks, where no mate stands
     * ahead, is still passed in.
     */
    @Test
    public void aThrowInWithNoMateAheadIsTaken() throws Exception {
        MainPRG game = pausedFriendly();
        int direction = game.matchTeams[0].direction;
        Unit ball = game.units[0];
        ball.posX = game.courtWidth * direction;
        ball.posY = 0;
        for (int i = 1; i <= 5; i++) {
            game.units[i].posX = 1000 * direction;
            game.units[i].posY = -700;
        }
        Unit taker = game.units[3];
        taker.posX = (game.courtWidth + 64) * direction;
        taker.posY = 0;
        taker.posZ = 0;
        taker.contact = 30;
        taker.cooldown = 0;
        ball.contact = 3;
        ball.lockedUnit = 3;
        game.matchTeams[0].controlled = -1;
        game.activeRestartCode = 2;
        game.freezeTimer = 0;
        game.findNearestAllies(3, 0, true, true);
        game.updateUnit(3, 0);
        assertEquals("the ball left the taker", 0, ball.lockedUnit);
        assertEquals(0, game.activeRestartCode);
        quitMatch(game);
    }

    /** A canvas of its own beside the running game's, with a view height-pixels high. */
    static BasketballCanvas drawingCanvas(int height) throws Exception {
        Game.start();
        BasketballCanvas canvas = new BasketballCanvas();
        canvas.initScreen(176, height);
        canvas.canDraw = true;
        return canvas;
    }

    /** A sprite cell or a court polygon off the view gives back the clip it found. */
    @Test
    public void drawingOffTheViewLeavesTheClipAsItWas() throws Exception {
        BasketballCanvas canvas = drawingCanvas(208);
        canvas.graphics.setClip(0, 0, 10, 10);
        canvas.pushClip();
        canvas.graphics.setClip(0, 0, 20, 20);
        canvas.drawSpriteCell(51, 1, -100, 100, false, 1);
        canvas.drawPolygon(16, -50, 10, -40, 10, -40, 20, -50, 20, 1, 0);
        canvas.popClip();
        assertEquals(10, canvas.graphics.getClipWidth());
    }

    /** A polygon may reach below a view that is shorter than the screen. */
    @Test
    public void aPolygonBelowAShortViewIsCutAtTheView() throws Exception {
        BasketballCanvas canvas = drawingCanvas(100);
        canvas.drawPolygon(16, 10, 50, 10, 300, 100, 300, 100, 50, 1, 0);
    }
}

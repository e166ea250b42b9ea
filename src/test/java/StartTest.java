import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void introEndsInTheMainMenuAndTheCursorMoves() throws Exception {
        MainPRG game = Game.start();
        assertEquals(-1, SplashScreen.stage);
        int row = game.mainMenuSelection;
        Game.press(Game.DOWN);
        assertEquals(row % 7 + 1, game.mainMenuSelection);
        Game.press(Game.UP);
        assertEquals(row, game.mainMenuSelection);
    }
}

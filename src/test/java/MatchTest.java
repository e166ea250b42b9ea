import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {
    @Test
    public void aShortMatchIsPlayedToTheFinalScore() throws Exception {
        MainPRG game = Game.start();
        Game.toMenuRow(game, 1);
        Game.press(Game.FIRE, Game.FIRE, Game.FIRE, Game.RIGHT, Game.FIRE);
        Game.waitFor("matchoption", 2000);
        game.seasonData.lengthIndex = 0;
        Game.press(Game.FIRE);
        Game.waitFor("matchmenu", 2000);
        Game.press(Game.FIRE);
        long end = System.currentTimeMillis() + 300000;
        Game.fastMatch(game);
        while (game.allowSwap && System.currentTimeMillis() < end) {
            Game.press(Game.FIRE);
        }
        assertFalse("the match ended", game.allowSwap);
        assertTrue(game.period > 3 || game.overtime);
        // A level score goes to overtime, so a finished match has a winner.
        assertNotEquals(game.players[0].score, game.players[1].score);
        // The final score stays up until fire.
        while (game.currentScreen != "mainmenu" && System.currentTimeMillis() < end) {
            Game.press(Game.FIRE);
        }
        assertEquals(game.players[0].score, game.seasonData.scores[0]);
        assertEquals(game.players[1].score, game.seasonData.scores[1]);
    }
}

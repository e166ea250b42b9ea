/*
 * Drives a friendly's setup with phone keys: main-menu row 1 opens homeaway, Right chooses away,
 * two picks on selectflag lead to matchoption, then matchmenu and formation. Each press waits for
 * the game to take the key in, and waitFor matches the screen name, so each assert reads the state
 * the last key left. The test ends by backing out through the confirm prompt to mainmenu, the
 * screen Game.start waits for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FriendlySetupTest {
    @Test
    public void twoTeamsAreChosenAndTheMatchMenuOpens() throws Exception {
        MainPRG game = Game.start();
        Game.toMenuRow(game, 1);
        Game.press(Game.FIRE);
        Game.waitFor("homeaway", 2000);
        // Up is no back key.
        Game.press(Game.UP);
        assertEquals("homeaway", game.currentScreen);
        Game.press(Game.RIGHT);
        // Right switches the choice to away, so isHomeTeam is already false before fire takes it.
        assertFalse(game.seasonData.isHomeTeam);
        Game.press(Game.FIRE);
        Game.waitFor("selectflag", 2000);
        // Fire, two Rights and fire pick two teams; the asserts below need the picks to differ and
        // the later pick to be currentTeam.
        Game.press(Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE);
        Game.waitFor("matchoption", 2000);
        int[] picks = game.seasonData.teamPicks;
        assertNotEquals(picks[0], picks[1]);
        assertEquals(picks[1], game.seasonData.currentTeam);
        Game.press(Game.FIRE);
        Game.waitFor("matchmenu", 2000);
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor("formation", 2000);
        int version = game.seasonData.formationId;
        Game.press(Game.RIGHT);
        // Right steps formationId through 1..7 with wrap: 3 goes to 3 % 7 + 1 = 4, and 7 goes to
        // 1.
        assertEquals(version % 7 + 1, game.seasonData.formationId);
        int row = game.teamIndex;
        // The two Player objects are kept so that assertSame can show the swap moved the entries
        // themselves within the row.
        Player first = game.seasonData.players[row][0];
        Player second = game.seasonData.players[row][1];
        Game.press(Game.FIRE, Game.FIRE, Game.DOWN, Game.FIRE);
        assertSame(second, game.seasonData.players[row][0]);
        assertSame(first, game.seasonData.players[row][1]);
        Game.press(Game.BACK);
        Game.waitFor("matchmenu", 2000);
        Game.press(Game.BACK);
        // Back on matchmenu asks for confirmation before leaving, and fire accepts it.
        assertTrue(game.confirming);
        Game.press(Game.FIRE);
        Game.waitFor("mainmenu", 2000);
    }
}

/*
 * Saves a freshly drawn playoffs into slot 1, leaves the cup so its grid is redrawn, then loads
 * slot 1 and checks that the team, the stage and every cell of the grid and pairs match the saved
 * ones.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class SaveLoadTest {
    /**
     * Lays the rows end to end so one array compare covers the table; every row is taken as long
     * as the first, e.g. 2 rows of 8 give 16 entries with row 1 starting at index 8.
     */
    static int[] flat(int[][] rows) {
        int[] all = new int[rows.length * rows[0].length];
        for (int r = 0; r < rows.length; r++) {
            System.arraycopy(rows[r], 0, all, r * rows[0].length, rows[0].length);
        }
        return all;
    }

    @Test
    public void aSavedPlayoffsLoadsBackAsItWas() throws Exception {
        MainPRG game = Game.start();
        SeasonData season = game.seasonData;
        Game.toMenuRow(game, 2);
        Game.press(Game.FIRE, Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE, Game.FIRE, Game.FIRE);
        Game.waitFor("eurocup", 2000);
        int[] grid = flat(season.grid);
        int[] pairs = flat(season.pairs);
        int team = season.currentTeam;
        Game.press(Game.DOWN);
        Game.waitFor("savegame", 2000);
        // Right moves to slot 1 and the two fires save there and return to eurocup.
        Game.press(Game.RIGHT, Game.FIRE, Game.FIRE);
        Game.waitFor("eurocup", 2000);
        assertEquals(1, game.saveSlot);
        // Leaving the playoffs resets them.
        Game.press(Game.BACK, Game.FIRE);
        Game.waitFor("mainmenu", 2000);
        // The grid differs after leaving, so an equal grid after loading can only come from the
        // save.
        assertFalse(Arrays.equals(grid, flat(season.grid)));
        Game.toMenuRow(game, 2);
        Game.press(Game.FIRE, Game.DOWN, Game.FIRE);
        Game.waitFor("loadgame", 2000);
        // An empty slot is not offered for loading.
        Game.press(Game.RIGHT, Game.FIRE);
        assertEquals(false, game.confirming);
        Game.press(Game.LEFT, Game.FIRE, Game.FIRE);
        Game.waitFor("eurocup", 2000);
        assertEquals(team, season.currentTeam);
        assertEquals(1, season.stage);
        assertArrayEquals(grid, flat(season.grid));
        assertArrayEquals(pairs, flat(season.pairs));
    }
}

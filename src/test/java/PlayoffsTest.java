/*
 * Starts a playoffs cup from main-menu row 2 and plays the first-round match, short and at fast
 * speed, then checks the second round: stage 2, eight active teams, and four new pairs holding
 * exactly the eight first-round winners.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PlayoffsTest {
    @Test
    public void theNextRoundPairsOnlyThisRoundsWinners() throws Exception {
        MainPRG game = Game.start();
        Game.toMenuRow(game, 2);
        Game.press(Game.FIRE);
        Game.waitFor("newloadcup", 2000);
        Game.press(Game.FIRE);
        Game.waitFor("cup_selectflag", 2000);
        // The random draw, then the team on the first cell.
        Game.press(Game.RIGHT, Game.RIGHT, Game.FIRE, Game.FIRE, Game.FIRE);
        Game.waitFor("eurocup", 2000);
        SeasonData season = game.seasonData;
        assertEquals(16, season.activeCount);
        // The first round's pairs are copied here, since after the match season.pairs holds the
        // next round's.
        int[][] pairs = new int[2][8];
        for (int i = 0; i < 8; i++) {
            pairs[0][i] = season.pairs[0][i];
            pairs[1][i] = season.pairs[1][i];
        }
        Game.press(Game.FIRE);
        Game.waitFor("matchoption", 2000);
        // lengthIndex 0 is set before fire takes the match option, so the played match is the
        // shortest.
        season.lengthIndex = 0;
        Game.press(Game.FIRE);
        Game.waitFor("matchmenu", 2000);
        Game.press(Game.FIRE);
        long end = System.currentTimeMillis() + 300000;
        Game.fastMatch(game);
        while (game.currentScreen != "eurocup" && System.currentTimeMillis() < end) {
            Game.press(Game.FIRE);
        }
        assertEquals(2, season.stage);
        assertEquals(8, season.activeCount);
        Set<Integer> winners = new HashSet<Integer>();
        for (int i = 0; i < 8; i++) {
            // The side with the higher score wins its pair; on a tie side 0 would be counted.
            winners.add(season.pairScores[0][i] < season.pairScores[1][i] ? pairs[1][i] : pairs[0][i]);
        }
        Set<Integer> paired = new HashSet<Integer>();
        for (int i = 0; i < 4; i++) {
            paired.add(season.pairs[0][i]);
            paired.add(season.pairs[1][i]);
        }
        // Set equality means no loser reappears and no winner is left out; a team paired twice
        // would shrink the set below eight and fail.
        assertEquals(winners, paired);
        // The player's team is either still in the cup or did not win its pair.
        assertTrue(season.isInCup(season.currentTeam) || !winners.contains(season.currentTeam));
    }
}

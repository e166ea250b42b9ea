/*
 * Runs 200 simulated playoff games between teams 1 and 2; each must return true and leave the two
 * scores unequal.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimulatedGameTest {
    @Test
    public void aSimulatedPlayoffGameNeverEndsLevel() throws Exception {
        SeasonData season = Game.start().seasonData;
        int[] score = new int[2];
        for (int i = 0; i < 200; i++) {
            assertTrue(season.simulateGame(1, 2, score, true));
            assertTrue(score[0] != score[1]);
        }
    }
}

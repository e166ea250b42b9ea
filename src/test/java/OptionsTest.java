/*
 * Binds the action key to '5' on options row 5, checks that Up, already bound, is refused, then
 * shows that '5' alone opens homeaway from main-menu row 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void theActionKeyCanBeBoundToFiveAndThenSelectsInTheMenu() throws Exception {
        MainPRG game = Game.start();
        Game.toMenuRow(game, 4);
        Game.press(Game.FIRE);
        Game.waitFor("options", 2000);
        while (game.optionIndex != 5) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE, '5');
        // actionKeyCode holds the raw key code, so the char '5' compares equal.
        assertEquals('5', game.actionKeyCode);
        // A key already bound is refused and the row keeps its key.
        Game.press(Game.FIRE, Game.UP);
        assertEquals('5', game.actionKeyCode);
        Game.press(Game.BACK);
        Game.waitFor("mainmenu", 2000);
        Game.toMenuRow(game, 1);
        Game.press('5');
        Game.waitFor("homeaway", 2000);
    }
}

/*
 * Checks that the game takes keys again after another Displayable has hidden the canvas, that the
 * help page on main-menu row 5 closes back to the menu, and that row 7 asks for confirmation, Back
 * cancels it and fire twice ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HelpAndExitTest {
    @Test(timeout = 60000)
    public void helpClosesBackToTheMenuAndExitEndsTheMidlet() throws Exception {
        MainPRG game = Game.start();
        // A frame flushed while another screen hides the canvas waits for it to come back.
        Display display = Display.getDisplay(game);
        // A blank Form hides the canvas for two seconds; setting the canvas current again must let
        // the game go on.
        display.setCurrent(new Form(""));
        Thread.sleep(2000);
        display.setCurrent(game.renderer);
        Game.toMenuRow(game, 5);
        Game.press(Game.FIRE, Game.DOWN, Game.UP, Game.FIRE);
        // The page fades out before the menu takes keys again.
        Thread.sleep(1000);
        Game.press(Game.DOWN, Game.DOWN);
        // Two Downs from row 5 land on row 7.
        assertEquals(7, game.mainMenuSelection);
        Game.press(Game.FIRE);
        assertTrue(game.confirming);
        Game.press(Game.BACK);
        assertFalse(game.confirming);
        assertEquals("mainmenu", game.currentScreen);
        Game.press(Game.FIRE, Game.FIRE);
        Thread.sleep(2000);
        assertTrue(game.exitRequested);
        // Once the MIDlet is destroyed, MicroEmulator's bridge holds no context for it.
        assertNull(MIDletBridge.getMIDletContext(game));
    }
}

/*
 * Checks the intro and two low-level readers: the splash has ended and Down then Up move the
 * main-menu cursor and back, readLine gives the same lines as a BufferedReader over /dat/team even
 * when each read returns at most 100 bytes, and a 48-colour palette applied to an image shows in
 * its first pixel.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void introEndsInTheMainMenuAndTheCursorMoves() throws Exception {
        MainPRG game = Game.start();
        assertEquals(-1, SplashScreen.stage);
        int row = game.mainMenuSelection;
        Game.press(Game.DOWN);
        // Down wraps row 7 to 1, hence row % 7 + 1.
        assertEquals(row % 7 + 1, game.mainMenuSelection);
        Game.press(Game.UP);
        assertEquals(row, game.mainMenuSelection);
    }

    /** The readers take a stream that fills the buffer only in part, as a jar's stream may. */
    @Test
    public void aDataFileReadInShortPiecesGivesTheSameLines() throws Exception {
        Game.start();
        BasketballCanvas canvas = new BasketballCanvas();
        canvas.openResourceStream("/dat/team");
        // The wrapper caps every read(byte[]) at 100 bytes, so readLine must carry on across short
        // reads as it refills.
        canvas.resourceStream = new FilterInputStream(canvas.resourceStream) {
            public int read(byte[] b) throws IOException {
                return in.read(b, 0, 100);
            }
        };
        // ISO-8859-1 maps each byte to one char, so the lines compare byte for byte.
        BufferedReader file = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/dat/team"), "ISO-8859-1"));
        String line;
        while ((line = file.readLine()) != null) {
            assertEquals(line, canvas.readLine());
        }
        canvas.closeResource();
    }

    /** A palette of 48 colours has a chunk length whose low byte is 128 or more. */
    @Test
    public void aPaletteOfFortyEightColoursTakesTheNewColours() throws Exception {
        Game.start();
        BasketballCanvas canvas = new BasketballCanvas();
        // Only the first palette byte is set, to 255; the first pixel reading back as 0xFF0000
        // shows the given palette replaced the image's own.
        byte[] palette = new byte[96];
        palette[0] = (byte) 255;
        Image image = canvas.createPaletteImage("/pal48.png", palette);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The mask drops the alpha byte that getRGB returns.
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }
}

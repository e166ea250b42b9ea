/*
 * Renames the second player of team 0 by multi-tap on playeredit, then checks the name in memory,
 * in record 2 of the TEAM0 store after Back, and again when the editor is reopened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TeamEditorTest {
    @Test
    public void aRenamedPlayerIsStoredAndShownAgain() throws Exception {
        MainPRG game = Game.start();
        Game.toMenuRow(game, 3);
        Game.press(Game.FIRE);
        Game.waitFor("teamedit", 2000);
        Game.press(Game.FIRE);
        Game.waitFor("playeredit", 2000);
        // Multi-tap: 2 twice is B, 5 is J; Right adds a space, which Left takes back.
        Game.press(Game.DOWN, Game.FIRE, '2', '2', '5', Game.RIGHT, Game.LEFT, Game.FIRE);
        assertEquals("BJ", game.seasonData.players[0][1].name.trim());
        Game.press(Game.BACK);
        Game.waitFor("teamedit", 2000);
        // With false, openRecordStore fails instead of creating, so the store must already exist
        // after Back.
        RecordStore team = RecordStore.openRecordStore("TEAM0", false);
        String record = new String(team.getRecord(2));
        team.closeRecordStore();
        // The record is passed as the message so a failure shows what was stored.
        assertTrue(record, record.startsWith("BJ"));
        Game.press(Game.FIRE);
        Game.waitFor("playeredit", 2000);
        assertEquals("BJ", game.seasonData.players[0][1].name.trim());
    }
}

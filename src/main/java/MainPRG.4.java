import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    public int[][] fixtureRefs = new int[2][3];
    public int maxSubstitutes = 3;
    public int cursorRow = 0;
    public int totalDefense = 0;
    public int matchCount = 0;
    public int averageRating = 0;
    public int spawnDir = 0;
    public int currentGroup = 0;
    public int difficulty = 0;
    public int subPlayer = 0;
    public boolean paused;
    public int seconds;
    public boolean allowSwap = false;
    public boolean menuDone = false;
    public boolean firstHalf = true;
    public int key1Code;
    public int key2Code;
    public int key3Code;
    public int key4Code;
    public int key5Code;
    public int keySoftLeft;
    public int cursor = 0;
    public int aimDirection = 0;
    public int cols = 4;
    public int ballUnitIndex = 11;
    public int assistIndex = 0;
    public boolean firstRun = true;
    public Camera Cam;
    public Camera AnimAimRight;
    public Camera AnimAimLeft;
    public Camera CupScreen;
    public Camera AnimSwingIdle;
    public int peakY1;
    public int formationSlot;
    public int arcY2;
    public Team[] players = new Team[2];
    public I3DCanvas myI3DCanvas;
    public String currentScreen = "mainmenu";
    public int matchOptionSelection = 3;
    public boolean editing = false;
    public int[] formationCursor = new int[2];
    public int cursorTeam = 0;
    public int benchCount = 0;
    public int benchCursor = 0;
    public int cupSelection = 1;
    public boolean cupFlagPending = false;
    public boolean cupFlagToggle = false;
    public boolean cupAtStart = true;
    public boolean cupPending = false;
    public boolean confirming = false;
    public boolean[] selectedFlags = new boolean[3];
    public boolean advancedMenu = false;
    public boolean cupLoadable = true;
    public int[] slotScores = new int[3];
    public int saveSlot = 0;
    public int cupChoice = 1;
    public int chosenValue = 0;
    public int editCol = 0;
    public int editRow = 0;
    public int[] pitchSpacing = new int[4];
    public SeasonData board;
    public Formation drawer;

    public void drawCursorBlink(int x, int y) {
        if (!myI3DCanvas.canDraw) {
            return;
        }
        myI3DCanvas.graphics.setClip(x - 8, y - 8, 16, 16);
        // Shift a horizontal strip of 8 frames (16 px each) so one frame shows through the clip
        int shift = x - ((int) ((System.currentTimeMillis() >> 7) % 8L) << 4);
        // Frames change every 128 ms. At frame 3 the strip starts at x - 56, so its 16 px frame 3
        // covers x - 8 to x + 8, exactly the clip.
        myI3DCanvas.drawBob(5, shift - 8, y - 8, myI3DCanvas.anchorTopLeft);
        myI3DCanvas.graphics.setClip(0, 0, myI3DCanvas.viewWidth, myI3DCanvas.viewHeight);
    }

    public void drawProgressBar(int x, int y, int count, int width) {
        // The bar is one step shorter than count: count 5 with width 9 gives a 36 px track and a
        // fill clipped to 36 px.
        count--;
        updateSideIndex();
        myI3DCanvas.graphics.setColor(190, 190, 200);
        myI3DCanvas.drawRoundShape(3, x, y + 13, 9 * count, myI3DCanvas.lineHeight - 2, 8, 8);
        myI3DCanvas.graphics.setColor(board.colorGreen);
        myI3DCanvas.pushClip();
        myI3DCanvas.graphics.setClip(x + 1, y + 15, width * count, 8);
        myI3DCanvas.drawBob(6, x + 1, y + 15, myI3DCanvas.anchorTopLeft);
        myI3DCanvas.popClip();
    }

    /**
     * Reads /dat/t<team>: a name line, then 11 lines whose fields 1 and 2 set x and z of drawer
     * slots 40 to 50, with y always 0.
     */
    public void loadTeamData(int team) {
        int firstSlot = 40;
        String line = "".toString();
        String resource = null;
        resource = new StringBuffer().append("/dat/t").append(team).toString();
        myI3DCanvas.openResourceStream(resource);
        line = myI3DCanvas.readLine();
        board.name = line;
        for (int i = 0; i < 11; i++) {
            line = myI3DCanvas.readLine();
            drawer.setPosition(firstSlot + i, Integer.parseInt(myI3DCanvas.getField(line, 1, ',')), 0, Integer.parseInt(myI3DCanvas.getField(line, 2, ',')));
        }
        myI3DCanvas.closeResource();
    }

    /**
     * Keeps a window of benchCount rows starting at benchCursor, with benchCursor held in
     * 0..playersPerTeam-benchCount. Leaving the window in the travel direction scrolls one row.
     * Leaving it on the other side means the selection wrapped, so the window jumps to the top or
     * the bottom.
     */
    public void scrollSquadList(int index, boolean up) {
        if (index >= benchCount + benchCursor || index < benchCursor) {
            if (!up) {
                if (index >= benchCount + benchCursor) {
                    if (benchCursor < SeasonData.playersPerTeam - benchCount) {
                        benchCursor++;
                    }
                } else {
                    benchCursor = 0;
                }
            } else if (up) {
                if (index < benchCursor) {
                    if (benchCursor > 0) {
                        benchCursor--;
                    } else {
                        benchCursor = SeasonData.playersPerTeam - benchCount;
                    }
                } else {
                    benchCursor = SeasonData.playersPerTeam - benchCount;
                }
            }
        }
    }

    public void swapPlayers(int team, int from, int to) {
        Player held = new Player();
        held = board.players[team][from];
        board.players[team][from] = board.players[team][to];
        board.players[team][to] = held;
    }

    public void handlePairing() {
        boolean valid = true;
        int half = 4;
        updateSideIndex();
        // Three states: the first call starts editing, the next takes the first pick, the one
        // after that the second pick and then the swap or substitution.
        if (!editing) {
            cursorTeam = 0;
            benchCursor = 0;
            editing = true;
        } else if (cursorTeam < 1) {
            // First pick: remember the player unless he is blocked or already substituted
            if (board.players[currentGroup][formationCursor[0]].bans > 0 || board.players[currentGroup][formationCursor[0]].substitutedOut || board.players[currentGroup][formationCursor[0]].substitutedIn) {
                valid = false;
            }
            if (valid) {
                cursorTeam++;
                formationCursor[1] = formationCursor[0];
            }
        } else {
            // Second pick is refused for a banned or already substituted player, and for a bench
            // index (above 4) once a substitution is recorded in fixtureRefs[group][1] or the
            // count in fixtureRefs[group][2] exceeds 300000.
            if (board.players[currentGroup][formationCursor[1]].bans > 0 || board.players[currentGroup][formationCursor[1]].substitutedOut || board.players[currentGroup][formationCursor[1]].substitutedIn || (fixtureRefs[currentGroup][2] > 300000) & (formationCursor[1] > half) || (fixtureRefs[currentGroup][1] > 0) & (formationCursor[1] > half)) {
                valid = false;
            }
            if (valid) {
                System.gc();
                editing = false;
                // A bench player is involved: record a substitution instead of a plain swap
                if ((formationCursor[1] > half | formationCursor[0] > half) & allowSwap) {
                    menuDone = true;
                    if (formationCursor[1] > half) {
                        if (formationCursor[0] <= half) {
                            board.players[currentGroup][formationCursor[0]].substitutedOut = true;
                            board.players[currentGroup][formationCursor[1]].substitutedIn = true;
                            // fixtureRefs[group] keeps the 1-based index going off in [0], coming
                            // on in [1], and the substitution count in [2].
                            fixtureRefs[currentGroup][0] = formationCursor[0] + 1;
                            fixtureRefs[currentGroup][1] = formationCursor[1] + 1;
                            fixtureRefs[currentGroup][2]++;
                        }
                    } else if (formationCursor[0] > half) {
                        board.players[currentGroup][formationCursor[1]].substitutedOut = true;
                        board.players[currentGroup][formationCursor[0]].substitutedIn = true;
                        fixtureRefs[currentGroup][1] = formationCursor[0] + 1;
                        fixtureRefs[currentGroup][0] = formationCursor[1] + 1;
                        fixtureRefs[currentGroup][2]++;
                    }
                } else {
                    swapPlayers(currentGroup, formationCursor[0], formationCursor[1]);
                }
            }
        }
    }

    public void loadSoundSetting() {
        String resultRms = "Sound";
        myI3DCanvas.openRecordStore(resultRms);
        if (myI3DCanvas.getRecordText(1) == "null") {
            return;
        }
        myI3DCanvas.soundEnabled = Integer.parseInt(myI3DCanvas.getRecordText(1));
        myI3DCanvas.closeRecordStore();
    }

    public void saveSoundSetting() {
        String resultRms = "Sound";
        // Deleting first leaves a single record in the store, which loadSoundSetting reads as
        // record 1.
        myI3DCanvas.deleteRecordStore(resultRms);
        myI3DCanvas.openRecordStore(resultRms);
        myI3DCanvas.addRecord(Integer.toString(myI3DCanvas.soundEnabled));
        myI3DCanvas.closeRecordStore();
    }

    public void saveLanguageSetting() {
        String resultRms = "Lang";
        myI3DCanvas.deleteRecordStore(resultRms);
        myI3DCanvas.openRecordStore(resultRms);
        myI3DCanvas.addRecord(Integer.toString(myI3DCanvas.stepSize));
        myI3DCanvas.closeRecordStore();
    }

    public void loadKeySettings() {
        // Defaults come from the canvas first, so they stay in force when the store has no
        // records.
        key1Code = myI3DCanvas.upKey;
        key2Code = myI3DCanvas.downKey;
        key3Code = myI3DCanvas.leftKey;
        key4Code = myI3DCanvas.rightKey;
        key5Code = myI3DCanvas.fireKey;
        String resultRms = "Keys";
        myI3DCanvas.openRecordStore(resultRms);
        if (myI3DCanvas.getRecordText(1) == "null") {
            return;
        }
        // Key codes are stored with an offset of 256
        int keyValue = 0;
        try {
            keyValue = Integer.parseInt(myI3DCanvas.getRecordText(1)) - 256;
        } catch (Exception ex) {
        }
        // Only stored values above 1 are taken; a failed parse leaves keyValue as it was.
        if (keyValue > -255) {
            key1Code = keyValue;
        }
        try {
            keyValue = Integer.parseInt(myI3DCanvas.getRecordText(2)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            key2Code = keyValue;
        }
        try {
            keyValue = Integer.parseInt(myI3DCanvas.getRecordText(3)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            key3Code = keyValue;
        }
        try {
            keyValue = Integer.parseInt(myI3DCanvas.getRecordText(4)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            key4Code = keyValue;
        }
        try {
            keyValue = Integer.parseInt(myI3DCanvas.getRecordText(5)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            key5Code = keyValue;
        }
        try {
            keyValue = Integer.parseInt(myI3DCanvas.getRecordText(6)) - 256;
        } catch (Exception ex) {
        }
        if (keyValue > -255) {
            keySoftLeft = keyValue;
        }
        myI3DCanvas.closeRecordStore();
    }

    public void saveKeySettings() {
        String resultRms = "Keys";
        // The store is deleted and recreated so the six records are written in the order
        // loadKeySettings reads them back, record 1 onward.
        myI3DCanvas.deleteRecordStore(resultRms);
        myI3DCanvas.openRecordStore(resultRms);
        myI3DCanvas.addRecord(Integer.toString(key1Code + 256));
        myI3DCanvas.addRecord(Integer.toString(key2Code + 256));
        myI3DCanvas.addRecord(Integer.toString(key3Code + 256));
        myI3DCanvas.addRecord(Integer.toString(key4Code + 256));
        myI3DCanvas.addRecord(Integer.toString(key5Code + 256));
        myI3DCanvas.addRecord(Integer.toString(keySoftLeft + 256));
        myI3DCanvas.closeRecordStore();
    }

    /**
     * 1 loads grid 0, 2 clears the grid for placing teams by hand, 3 loads the grid given by
     * randomInt(9) + 1. Any other value changes nothing.
     */
    public void applyGameMode() {
        if (cupSelection == 1) {
            board.loadGrid(0);
            cupAtStart = false;
            cupFlagPending = false;
            cupPending = true;
            editCol = 0;
            editRow = 0;
        } else if (cupSelection == 2) {
            board.clearGrid();
            cupAtStart = false;
            cupFlagPending = true;
            cupPending = false;
            cupFlagToggle = false;
            editCol = 0;
            editRow = 0;
        } else if (cupSelection == 3) {
            board.loadGrid(myI3DCanvas.randomInt(9) + 1);
            cupAtStart = false;
            cupFlagPending = false;
            cupPending = true;
            editCol = 0;
            editRow = 0;
        }
    }

    /**
     * Each press moves one step: choose the mode, then confirm a filled grid or place teams one
     * cell at a time, then start the cup with the selected cell.
     */
    public void advanceMenuState() {
        if (cupAtStart) {
            applyGameMode();
            // After mode 2 the first cell holds no team yet; loadTeamStats returns at once for 0.
            loadTeamStats(board.grid[0][0]);
        } else if (cupPending) {
            cupAtStart = false;
            cupPending = false;
            cupFlagPending = false;
        } else if (cupFlagPending) {
            // Placing a team takes two presses: the first arms the cell, the second writes
            // cupChoice and moves cupChoice to the next unused value.
            if (!cupFlagToggle) {
                cupFlagToggle = true;
            } else {
                board.grid[editCol][editRow] = cupChoice;
                cupChoice = findNextValue(true);
                cupFlagToggle = false;
                if (isGridFull()) {
                    cupAtStart = false;
                    cupFlagPending = false;
                    cupPending = true;
                    cupFlagToggle = false;
                    editCol = 0;
                    editRow = 0;
                    loadTeamStats(board.grid[editCol][editRow]);
                }
            }
        } else if (!cupAtStart && !cupPending && !cupFlagPending) {
            board.currentTeam = board.grid[editCol][editRow];
            // resultIndex is 1-based: row 0 gives 1.
            board.resultIndex = editRow + 1;
            startEuroCup();
        }
    }

    public void startEuroCup() {
        board.stage = 1;
        board.setDifficulty(board.stage);
        currentScreen = "eurocup";
    }

    public void drawPitch(int offset) {
        // Counts of 3 and 5 to 7 match no branch and leave the title undrawn.
        if (board.activeCount > 8) {
            drawTitle(myI3DCanvas.texts[51]);
        } else if (board.activeCount == 8) {
            drawTitle(new StringBuffer().append(myI3DCanvas.texts[85]).append(" ").append(myI3DCanvas.texts[62]).toString());
        } else if (board.activeCount == 4) {
            drawTitle(new StringBuffer().append(myI3DCanvas.texts[85]).append(" ").append(myI3DCanvas.texts[63]).toString());
        } else if (board.activeCount <= 2) {
            drawTitle(myI3DCanvas.texts[63]);
        }
        myI3DCanvas.graphics.setColor(255, 255, 255);
        // Bracket: 16 first-round slots, then quarter finals, semi finals, the final pair and the winner
        for (int i = 0; i < 31; i++) {
            if (i < 8) {
                myI3DCanvas.drawPrimitive(5, 22 + offset, pitchSpacing[0] * (i + 2) + 5, 14, 0);
                // The vertical connector is drawn only from even entries, so each pair is joined
                // once.
                if (i % 2 == 0) {
                    myI3DCanvas.drawPrimitive(5, 37 + offset, pitchSpacing[0] * (i + 2) + 5, 0, pitchSpacing[0]);
                }
                drawIfVisible(board.history[i], 12 + offset, pitchSpacing[0] * (i + 2) - 4, 1, false);
            }
            if (i >= 8 && i < 16) {
                myI3DCanvas.drawPrimitive(5, 287 + offset, pitchSpacing[0] * (i - 8 + 2) + 5, 13, 0);
                if (i % 2 == 0) {
                    myI3DCanvas.drawPrimitive(5, 287 + offset, pitchSpacing[0] * (i - 8 + 2) + 5, 0, pitchSpacing[0]);
                }
                drawIfVisible(board.history[i], 312 + offset, pitchSpacing[0] * (i - 8 + 2) - 4, 1, false);
            }
            if (i >= 16 && i < 20) {
                int slot = i - 16;
                // A next-round entry sits halfway between its two feeders. With pitchSpacing[0] =
                // 10, quarter slot 0 is at 30, midway between first-round rows at 25 and 35.
                myI3DCanvas.drawPrimitive(5, 50 + offset, pitchSpacing[0] * ((slot << 1) + 2) + (pitchSpacing[0] >> 1) + 5, -13, 0);
                myI3DCanvas.drawPrimitive(5, 72 + offset, pitchSpacing[0] * ((slot << 1) + 2) + (pitchSpacing[0] >> 1) + 5, 14, 0);
                if (slot % 2 == 0) {
                    myI3DCanvas.drawPrimitive(5, 87 + offset, pitchSpacing[0] * ((slot << 1) + 2) + (pitchSpacing[0] >> 1) + 5, 0, pitchSpacing[0] << 1);
                }
                drawIfVisible(board.history[i], 64 + offset, pitchSpacing[0] * ((slot << 1) + 2) + (pitchSpacing[0] >> 1) - 8, 0, false);
            }
            if (i >= 20 && i < 24) {
                int slot = i - 20;
                myI3DCanvas.drawPrimitive(5, 250 + offset, pitchSpacing[0] * ((slot << 1) + 2) + (pitchSpacing[0] >> 1) + 5, -13, 0);
                myI3DCanvas.drawPrimitive(5, 272 + offset, pitchSpacing[0] * ((slot << 1) + 2) + (pitchSpacing[0] >> 1) + 5, 14, 0);
                if (slot % 2 == 0) {
                    myI3DCanvas.drawPrimitive(5, 237 + offset, pitchSpacing[0] * ((slot << 1) + 2) + (pitchSpacing[0] >> 1) + 5, 0, pitchSpacing[0] << 1);
                }
                drawIfVisible(board.history[i], 264 + offset, pitchSpacing[0] * ((slot << 1) + 2) + (pitchSpacing[0] >> 1) - 8, 0, false);
            }
            if (i >= 24 && i < 26) {
                int slot = i - 24;
                myI3DCanvas.drawPrimitive(5, 100 + offset, pitchSpacing[0] * (slot * 4 + 3) + (pitchSpacing[0] >> 1) + 5, -13, 0);
                myI3DCanvas.drawPrimitive(5, 122 + offset, pitchSpacing[0] * (slot * 4 + 3) + (pitchSpacing[0] >> 1) + 5, 14, 0);
                if (slot % 2 == 0) {
                    myI3DCanvas.drawPrimitive(5, 137 + offset, pitchSpacing[0] * (slot * 4 + 3) + (pitchSpacing[0] >> 1) + 5, 0, pitchSpacing[0] << 2);
                }
                drawIfVisible(board.history[i], 114 + offset, pitchSpacing[0] * (slot * 4 + 3) + (pitchSpacing[0] >> 1) - 8, 0, false);
            }
            if (i >= 26 && i < 28) {
                int slot = i - 26;
                myI3DCanvas.drawPrimitive(5, 200 + offset, pitchSpacing[0] * (slot * 4 + 3) + (pitchSpacing[0] >> 1) + 5, -13, 0);
                myI3DCanvas.drawPrimitive(5, 222 + offset, pitchSpacing[0] * (slot * 4 + 3) + (pitchSpacing[0] >> 1) + 5, 14, 0);
                if (slot % 2 == 0) {
                    myI3DCanvas.drawPrimitive(5, 187 + offset, pitchSpacing[0] * (slot * 4 + 3) + (pitchSpacing[0] >> 1) + 5, 0, pitchSpacing[0] << 2);
                }
                drawIfVisible(board.history[i], 214 + offset, pitchSpacing[0] * (slot * 4 + 3) + (pitchSpacing[0] >> 1) - 8, 0, false);
            }
            if (i == 28) {
                myI3DCanvas.drawPrimitive(5, 151 + offset, pitchSpacing[0] * 5 + (pitchSpacing[0] >> 1) + 5, -6, 0);
                drawIfVisible(board.history[i], 136 + offset, pitchSpacing[0] * 5 + (pitchSpacing[0] >> 1) - 4, 1, false);
            }
            if (i == 29) {
                myI3DCanvas.drawPrimitive(5, 178 + offset, pitchSpacing[0] * 5 + (pitchSpacing[0] >> 1) + 5, -6, 0);
                drawIfVisible(board.history[i], 188 + offset, pitchSpacing[0] * 5 + (pitchSpacing[0] >> 1) - 4, 1, false);
            }
            if (i == 30) {
                drawIfVisible(board.history[i], 166 + offset, pitchSpacing[0] * 5 + (pitchSpacing[0] >> 1) - 8, 0, false);
            }
        }
    }

    /**
     * done leads to the losers screen, won to the winners screen, otherwise the match option
     * resets to 3 on the current screen.
     */
    public void routeAfterCup() {
        board.tryAdvance();
        if (!board.done) {
            if (!board.won) {
                matchOptionSelection = 3;
            } else {
                currentScreen = "winnercup";
            }
        } else {
            currentScreen = "losercup";
        }
    }

    /**
     * Slots are stores SaveGame0..2. An empty slot gets score 0 and selectedFlags true, which
     * toggleSaveMenu uses to refuse loading it.
     */
    public void loadSaveSlots() {
        for (int slot = 0; slot < 3; slot++) {
            myI3DCanvas.openRecordStore(new StringBuffer().append("SaveGame").append(slot).toString());
            if (myI3DCanvas.getRecordText(1) == "null") {
                slotScores[slot] = 0;
                selectedFlags[slot] = true;
            } else if (myI3DCanvas.getRecordText(1) != "null") {
                slotScores[slot] = Integer.parseInt(myI3DCanvas.getRecordText(1));
                selectedFlags[slot] = false;
            }
            myI3DCanvas.closeRecordStore();
        }
    }

    /**
     * Steps cupChoice up or down through 1..SeasonData.teamCount with wrap-around, skipping values
     * already placed in the 4x4 grid. With 16 teams, from 16 going up, 17 wraps to delta -15,
     * giving 1.
     */
    public int findNextValue(boolean up) {
        boolean found = false;
        int delta = 0;
        do {
            if (up) {
                delta++;
            } else {
                delta--;
            }
            if (cupChoice + delta < 1) {
                delta = SeasonData.teamCount - cupChoice;
            }
            if (cupChoice + delta > SeasonData.teamCount) {
                delta = -(cupChoice - 1);
            }
            boolean exists = false;
            for (int row = 0; row < 4 && !exists; row++) {
                for (int col = 0; col < 4 && !exists; col++) {
                    if (board.grid[col][row] == cupChoice + delta) {
                        exists = true;
                    }
                }
            }
            found = exists ? false : true;
            // Wrapped all the way round: no other free value
            if (delta == 0) {
                return cupChoice;
            }
        } while (!found);
        return cupChoice + delta;
    }

    /**
     * 0 marks an empty cell; the grid is indexed [col][row].
     */
    public boolean isGridFull() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (board.grid[col][row] == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public void startPlayerEdit() {
        // Grid 0 is loaded only to read the team at the edit cell, then cleared, so the read has
        // to come before clearGrid.
        board.loadGrid(0);
        chosenValue = board.grid[editCol][editRow];
        board.clearGrid();
        formationCursor[0] = 0;
        benchCursor = 0;
        board.isHomeTeam = true;
        editing = true;
        board.loadTeamRecords(chosenValue, true);
        currentScreen = "playeredit";
    }

    /**
     * saveSlot 3 toggles the advanced menu. Slots 0-2 ask for confirmation, except that loading or
     * using the advanced menu needs a non-empty slot.
     */
    public void toggleSaveMenu() {
        if (saveSlot < 3 && !advancedMenu) {
            if (currentScreen == "loadgame" && !selectedFlags[saveSlot]) {
                confirming = true;
            } else if (currentScreen == "savegame") {
                confirming = true;
            }
        } else if (saveSlot < 3 && advancedMenu && !selectedFlags[saveSlot]) {
            confirming = true;
        }
        if (saveSlot == 3) {
            if (advancedMenu) {
                advancedMenu = false;
            } else {
                advancedMenu = true;
            }
        }
    }

    public void handleCupMenu() {
        if (cupLoadable) {
            currentScreen = "cup_selectflag";
        } else if (!cupLoadable) {
            currentScreen = "loadgame";
            loadSaveSlots();
        }
    }

    public void checkCupOptions() {
        board.tryAdvance();
        if (!board.done) {
            if (!board.won) {
                matchOptionSelection = 3;
                board.phase = 2;
                currentScreen = "matchoption";
            } else {
                currentScreen = "winnercup";
            }
        } else {
            currentScreen = "losercup";
        }
    }

    /**
     * Team ids are 1-based and stored as TEAM0, TEAM1 and so on; 0 means no team and keeps the
     * previous totals. Fields 5, 6 and 7 of each player record are summed.
     */
    public void loadTeamStats(int team) {
        if (team == 0) {
            return;
        }
        String line = "".toString();
        cursorRow = 0;
        totalDefense = 0;
        matchCount = 0;
        String id = new StringBuffer().append("TEAM").append(team - 1).toString();
        myI3DCanvas.openRecordStore(id);
        for (int i = 0; i < SeasonData.playersPerTeam; i++) {
            line = myI3DCanvas.getRecordText(i + 1);
            cursorRow += Integer.parseInt(myI3DCanvas.getField(line, 5, ','));
            matchCount += Integer.parseInt(myI3DCanvas.getField(line, 6, ','));
            totalDefense += Integer.parseInt(myI3DCanvas.getField(line, 7, ','));
        }
        int total = cursorRow + matchCount + totalDefense;
        // Example: total 1200 over 20 players gives 60, then 48 after the 12 is taken off.
        averageRating = total / SeasonData.playersPerTeam;
        averageRating -= 12;
        myI3DCanvas.closeRecordStore();
    }

    /**
     * Example: 3 - 4 = -1 wraps to 15.
     */
    public void shiftFormationBack() {
        board.teamPicks[board.spareIndex] -= 4;
        if (board.teamPicks[board.spareIndex] < 1) {
            board.teamPicks[board.spareIndex] += 16;
        }
        if (board.spareIndex == 1 && board.teamPicks[board.spareIndex] == board.teamPicks[board.spareIndex - 1]) {
            board.teamPicks[board.spareIndex] -= 4;
        }
        if (board.teamPicks[board.spareIndex] < 1) {
            board.teamPicks[board.spareIndex] += 16;
        }
        loadTeamStats(board.teamPicks[board.spareIndex]);
    }

    /**
     * Picks wrap within 1..16. The second pick (spareIndex 1) skips the first pick's value, then
     * wraps again. Example: 14 + 4 = 18 becomes 2, and if pick 0 is 2 it becomes 6.
     */
    public void shiftFormationForward() {
        board.teamPicks[board.spareIndex] += 4;
        if (board.teamPicks[board.spareIndex] > 16) {
            board.teamPicks[board.spareIndex] -= 16;
        }
        if (board.spareIndex == 1 && board.teamPicks[board.spareIndex] == board.teamPicks[board.spareIndex - 1]) {
            board.teamPicks[board.spareIndex] += 4;
        }
        if (board.teamPicks[board.spareIndex] > 16) {
            board.teamPicks[board.spareIndex] -= 16;
        }
        loadTeamStats(board.teamPicks[board.spareIndex]);
    }

    public void stepFormationBack() {
        board.teamPicks[board.spareIndex]--;
        if (board.teamPicks[board.spareIndex] < 1) {
            board.teamPicks[board.spareIndex] = 16;
        }
        if (board.spareIndex == 1 && board.teamPicks[board.spareIndex] == board.teamPicks[board.spareIndex - 1]) {
            board.teamPicks[board.spareIndex]--;
        }
        if (board.teamPicks[board.spareIndex] < 1) {
            board.teamPicks[board.spareIndex] = 16;
        }
        loadTeamStats(board.teamPicks[board.spareIndex]);
    }

    public void stepFormationForward() {
        board.teamPicks[board.spareIndex]++;
        if (board.teamPicks[board.spareIndex] > 16) {
            board.teamPicks[board.spareIndex] = 1;
        }
        if (board.spareIndex == 1 && board.teamPicks[board.spareIndex] == board.teamPicks[board.spareIndex - 1]) {
            board.teamPicks[board.spareIndex]++;
        }
        if (board.teamPicks[board.spareIndex] > 16) {
            board.teamPicks[board.spareIndex] = 1;
        }
        loadTeamStats(board.teamPicks[board.spareIndex]);
    }
}

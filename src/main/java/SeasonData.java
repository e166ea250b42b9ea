/**
 * Tracks a 16-team knockout cup and the state around each match. A 4x4 grid seeds round one, and
 * buildSelection turns each stage into matchup pairs, the teams still in, and a 31-slot history of
 * every stage. tryAdvance then picks the current team's fixture and recolours the two side slots
 * through updateActive and applyStyle. Two rows of players hold the loaded squads, read from a
 * text resource or from per-team record stores. saveGame and loadGame write and read the same
 * sequence of text records, so the two must change together.
 */
public class SeasonData {
    /**
     * Squad size used by every player loop, and the players array is sized from it when an
     * instance is made; loadTeam skips a fixed 12 lines per earlier team, so the text resource
     * layout assumes this value.
     */
    public static int playersPerTeam = 12;
    /**
     * loadGrid uses teamCount >> 2 (4 for 16) as the grid side, and saveTeams checks store "TEAM"
     * + (teamCount - 1), which is TEAM15, to decide whether team stores already exist.
     */
    public static int teamCount = 16;
    /**
     * Filled in the constructor from game.packColor; the zero initialisers are only defaults until
     * then.
     */
    public int colorYellow = 0, colorBlue = 0;
    public int colorGreen = 0, colorRed = 0;
    public BasketballCanvas game;
    public boolean enabled = true;
    public boolean visible = true;
    public int currentTeam = 0;
    /**
     * Runs 1 to 5 and picks which history slots buildSelection writes: 0-15, 16-23, 24-27, 28-29,
     * then 30.
     */
    public int stage = 1;
    public int kitChoice = 2;//1-BOTH|2-AWAY|3-NONE|4-HOME
    /**
     * Per-side highlight flags, set by updateActive from kitChoice and read by applyStyle.
     */
    public boolean[] active = new boolean[2];
    /**
     * parsePlayer fills row 0 when loading an opponent and row 1 otherwise; saveTeam and saveTeams
     * write row 0 only.
     */
    public Player[][] players = new Player[2][playersPerTeam];
    public int[] scores = new int[2];
    /**
     * Result per matchup column, compared by buildSelection when stage is above 1 to choose which
     * of pairs[0][i] and pairs[1][i] goes through.
     */
    public int[][] pairScores = new int[2][8];
    /**
     * Indexed grid[column][row]; every loop over it runs rows in the outer loop and columns in the
     * inner one.
     */
    public int[][] grid = new int[4][4];
    public int[] teamPicks = new int[2];//User input for which team is choice home and away
    public int pickSlot = 0;
    /**
     * Holds 2, 4, 6, 8, 10, 12 after construction; lengthIndex picks one for simulateGame.
     */
    public int[] roundLengths = new int[6];
    public int lengthIndex = 0;
    public int computerLevel = 3;
    public boolean isHomeTeam = true;
    public boolean isFriendly = true;
    public int loadMode = 0;//0-Text|1-Record
    public int[] seeds = {1, 2, 3, 4};
    public int currentTeamRow = 1;
    /**
     * Round one fills 0-15, round two 16-23, round three 24-27, round four 28-29, and slot 30
     * holds the last team left.
     */
    public int[] history = new int[31];
    public String formationName = "";
    public int formationId = 1;
    public int formationCount = 7;
    public int activeCount = 16;
    /**
     * Only the first activeCount entries count as teams still in; later entries keep stale values.
     */
    public int[] selectedIds = new int[16];
    public int[][] pairs = new int[2][8];//Pairs in matchups
    public boolean done = false;
    public boolean won = false;//Final Winner
    public boolean matchAborted = false;
    /**
     * These four arrays are written by setSlotColors, with index 0 and 1 for the two sides.
     */
    public int[] fillColor = new int[2];
    public int[] borderColor = new int[2];
    public int[] textColor = new int[2];
    public int[] shadowColor = new int[2];

    public SeasonData(BasketballCanvas game) {
        this.game = game;
        teamPicks[0] = teamPicks[1] = 1;
        for (int i = 0; i < 6; i++) {
            roundLengths[i] = 2 + i * 2;
        }
        // Every Player is created up front so parsePlayer can assign fields without null checks.
        for (int i = 0; i < playersPerTeam; i++) {
            players[0][i] = new Player();
            players[1][i] = new Player();
        }
        clearGrid();
        colorYellow = game.packColor(200, 200, 50);
        colorBlue = game.packColor(50, 150, 200);
        colorGreen = game.packColor(50, 200, 50);
        colorRed = game.packColor(200, 50, 50);
    }

    /**
     * Fills points[0] and points[1] with totals; teamA and teamB play no part. Each pass of the
     * loop adds randomInt(3) + 1 to each side, and there are roundLengths[lengthIndex] * 4 + 1
     * passes: lengthIndex 0 gives length 2, so i runs 0 to 8, which is 9 passes. Without sudden, a
     * tie stands. An exception, such as lengthIndex outside 0-5 or points shorter than 2, returns
     * false with points partly filled.
     */
    public boolean simulateGame(int teamA, int teamB, int[] points, boolean sudden) {
        points[0] = 0;
        points[1] = 0;
        try {
            for (int i = 0; i <= roundLengths[lengthIndex] * 4; i++) {
                points[0] += game.randomInt(3) + 1;
                points[1] += game.randomInt(3) + 1;
            }
            if (points[0] == points[1] && sudden) {
                // Equal draws give the extra point to points[1].
                if (game.randomInt(90) > game.randomInt(90)) {
                    points[0]++;
                } else {
                    points[1]++;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * updateActive must run first because applyStyle reads active; an exception from applyStyle is
     * ignored, so side 1 may keep its old colours if side 0 threw.
     */
    public void refreshSlots() {
        updateActive();
        try {
            applyStyle(0, teamPicks[0]);
            applyStyle(1, teamPicks[1]);
        } catch (Exception e) {
        }
    }

    /**
     * side is 0 or 1. A team outside 1-16 leaves that slot's colours unchanged.
     */
    public void applyStyle(int side, int team) {
        // Each team branch picks one of two colour sets from active[side]. For every team but 12,
        // the plain set has a white shadow, packRgb(255, 255, 255) = 16777215.
        if (team == 1) {
            if (active[side] == true) {
                setSlotColors(true, side, packRgb(255, 255, 255), packRgb(255, 255, 255), packRgb(255, 255, 255), 24859);
            } else {
                setSlotColors(false, side, 24859, 24859, 24859, packRgb(255, 255, 255));
            }
        }
        if (team == 2) {
            if (active[side] == true) {
                setSlotColors(true, side, packRgb(255, 255, 255), packRgb(255, 255, 255), packRgb(255, 255, 255), 12322816);
            } else {
                setSlotColors(false, side, 12322816, 12322816, 12322816, packRgb(255, 255, 255));
            }
        }
        if (team == 3) {
            if (active[side] == true) {
                setSlotColors(true, side, 11699802, 11699802, 11699802, 11017784);
            } else {
                setSlotColors(false, side, 11017784, 11017784, 11017784, packRgb(255, 255, 255));
            }
        }
        if (team == 4) {
            if (active[side] == true) {
                setSlotColors(true, side, 12130839, 12130839, 12130839, 479945);
            } else {
                setSlotColors(false, side, 479945, 479945, 479945, packRgb(255, 255, 255));
            }
        }
        if (team == 5) {
            if (active[side] == true) {
                setSlotColors(true, side, 16763904, 16763904, 16763904, 13158);
            } else {
                setSlotColors(false, side, 16763904, 16763904, 16763904, packRgb(255, 255, 255));
            }
        }
        if (team == 6) {
            if (active[side] == true) {
                setSlotColors(true, side, 13382451, 13382451, 13382451, packRgb(0, 0, 0));
            } else {
                setSlotColors(false, side, 13382451, 13382451, 13382451, packRgb(255, 255, 255));
            }
        }
        if (team == 7) {
            if (active[side] == true) {
                setSlotColors(true, side, 16665856, 16665856, 16665856, 2706592);
            } else {
                setSlotColors(false, side, 2706592, 2706592, 2706592, packRgb(255, 255, 255));
            }
        }
        if (team == 8) {
            if (active[side] == true) {
                setSlotColors(true, side, 13369344, 13369344, 13369344, packRgb(0, 0, 0));
            } else {
                setSlotColors(false, side, 13369344, 13369344, 13369344, packRgb(255, 255, 255));
            }
        }
        if (team == 9) {
            if (active[side] == true) {
                setSlotColors(true, side, 7116257, 7116257, 7116257, 2834815);
            } else {
                setSlotColors(false, side, 2834815, 2834815, 2834815, packRgb(255, 255, 255));
            }
        }
        if (team == 10) {
            if (active[side] == true) {
                setSlotColors(true, side, 16759052, 16759052, 16759052, 418983);
            } else {
                setSlotColors(false, side, 418983, 418983, 418983, packRgb(255, 255, 255));
            }
        }
        if (team == 11) {
            if (active[side] == true) {
                setSlotColors(true, side, 11053223, 11053223, 11053223, 15537684);
            } else {
                setSlotColors(false, side, 15537684, 15537684, 15537684, packRgb(255, 255, 255));
            }
        }
        if (team == 12) {
            if (active[side] == true) {
                setSlotColors(true, side, 16236813, 16236813, 16236813, 5638511);
            } else {
                setSlotColors(false, side, 5638511, 5638511, 5638511, 16236813);
            }
        }
        if (team == 13) {
            if (active[side] == true) {
                setSlotColors(true, side, packRgb(0, 0, 0), packRgb(0, 0, 0), packRgb(0, 0, 0), 1652334);
            } else {
                setSlotColors(false, side, packRgb(0, 0, 0), packRgb(0, 0, 0), packRgb(0, 0, 0), packRgb(255, 255, 255));
            }
        }
        if (team == 14) {
            if (active[side] == true) {
                setSlotColors(true, side, 15537951, 15537951, 15537951, packRgb(0, 0, 0));
            } else {
                setSlotColors(false, side, 15537951, 15537951, 15537951, packRgb(255, 255, 255));
            }
        }
        if (team == 15) {
            if (active[side] == true) {
                setSlotColors(true, side, packRgb(255, 255, 255), packRgb(255, 255, 255), packRgb(255, 255, 255), 7611296);
            } else {
                setSlotColors(false, side, 7611296, 7611296, 7611296, packRgb(255, 255, 255));
            }
        }
        if (team == 16) {
            if (active[side] == true) {
                setSlotColors(true, side, packRgb(255, 255, 255), packRgb(255, 255, 255), packRgb(255, 255, 255), packRgb(0, 0, 0));
            } else {
                setSlotColors(false, side, packRgb(0, 0, 0), packRgb(0, 0, 0), packRgb(0, 0, 0), packRgb(255, 255, 255));
            }
        }
    }

    /**
     * The four values overwrite slot's entries directly; a slot other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSlotColors(boolean highlighted, int slot, int colorFill, int colorBorder, int colorText, int colorShadow) {
        fillColor[slot] = colorFill;
        borderColor[slot] = colorBorder;
        textColor[slot] = colorText;
        shadowColor[slot] = colorShadow;
    }

    /**
     * Builds the same store name as saveGame and loadGame, so index 2 removes "SaveGame2".
     */
    public void deleteSave(int index) {
        game.deleteRecordStore("SaveGame" + index);
    }

    /**
     * Reads fields back in exactly the order saveGame added them, advancing ind once per record
     * and updating the progress bar after each one. parseIntOrZero turns a missing or malformed
     * record into 0 instead of failing the load.
     */
    public void loadGame(int index) {
        // The first record read is index 1, the same base loadTeamRecords uses.
        int ind = 1;
        game.openRecordStore("SaveGame" + index);
        game.total = 73;
        game.progress = 0;
        // Sets a colour and draws over the full view area before the progress bar starts to
        // advance.
        game.graphics.setColor(189, 154, 115);
        game.drawPrimitive(2, 0, 0, game.viewWidth, game.viewHeight);
        game.drawBob(1, game.centerX, game.centerY, game.anchorMidCenter);
        currentTeam = parseIntOrZero(game.getRecordText(ind));
        ind++;
        game.drawProgressBar(game.texts[83], false);
        stage = parseIntOrZero(game.getRecordText(ind));
        ind++;
        game.drawProgressBar(game.texts[83], false);
        // Row-outer, column-inner order matches saveGame, so the 16 grid records land in the same
        // cells they came from.
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                grid[c][r] = parseIntOrZero(game.getRecordText(ind));
                ind++;
                game.drawProgressBar(game.texts[83], false);
            }
        }
        for (int i = 0; i < 31; i++) {
            history[i] = parseIntOrZero(game.getRecordText(ind));
            ind++;
            game.drawProgressBar(game.texts[83], false);
        }
        activeCount = parseIntOrZero(game.getRecordText(ind));
        ind++;
        game.drawProgressBar(game.texts[83], false);
        for (int i = 0; i < 16; i++) {
            selectedIds[i] = parseIntOrZero(game.getRecordText(ind));
            ind++;
            game.drawProgressBar(game.texts[83], false);
        }
        // Each matchup's two teams are stored next to each other, pairs[0][i] then pairs[1][i],
        // matching saveGame.
        for (int i = 0; i < 8; i++) {
            for (int ii = 0; ii < 2; ii++) {
                pairs[ii][i] = parseIntOrZero(game.getRecordText(ind));
                ind++;
                game.drawProgressBar(game.texts[83], false);
            }
        }
        String got = game.getRecordText(ind);
        // Only the exact text "true" sets the flag; any other record, including an empty one,
        // gives false.
        if (got.compareTo("true") == 0) {
            done = true;
        } else {
            done = false;
        }
        ind++;
        game.drawProgressBar(game.texts[83], false);
        got = game.getRecordText(ind);
        if (got.compareTo("true") == 0) {
            won = true;
        } else {
            won = false;
        }
        ind++;
        game.drawProgressBar(game.texts[83], false);
        for (int i = 0; i < 4; i++) {
            seeds[i] = parseIntOrZero(game.getRecordText(ind));
            ind++;
            game.drawProgressBar(game.texts[83], false);
        }
        // This is the last field, so ind is not advanced after it.
        currentTeamRow = parseIntOrZero(game.getRecordText(ind));
        game.drawProgressBar(game.texts[83], false);
        game.closeRecordStore();
    }

    public void saveGame(int index) {
        // Deleting and reopening the store means the records are appended to an empty store in the
        // order loadGame reads them.
        game.deleteRecordStore("SaveGame" + index);
        game.openRecordStore("SaveGame" + index);
        game.total = 73;
        game.progress = 0;
        game.graphics.setColor(189, 154, 115);
        game.drawPrimitive(2, 0, 0, game.viewWidth, game.viewHeight);
        game.addRecord(toText(currentTeam));
        game.drawProgressBar(game.texts[82], false);
        game.addRecord(toText(stage));
        game.drawProgressBar(game.texts[82], false);
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                game.addRecord(toText(grid[c][r]));
                game.drawProgressBar(game.texts[82], false);
            }
        }
        for (int i = 0; i < 31; i++) {
            game.addRecord(toText(history[i]));
            game.drawProgressBar(game.texts[82], false);
        }
        game.addRecord(toText(activeCount));
        game.drawProgressBar(game.texts[82], false);
        for (int i = 0; i < 16; i++) {
            game.addRecord(toText(selectedIds[i]));
            game.drawProgressBar(game.texts[82], false);
        }
        for (int i = 0; i < 8; i++) {
            for (int ii = 0; ii < 2; ii++) {
                game.addRecord(toText(pairs[ii][i]));
                game.drawProgressBar(game.texts[82], false);
            }
        }
        // Booleans are written as the text "true" or "false", which is what loadGame compares
        // against.
        if (done) {
            game.addRecord("true");
            game.drawProgressBar(game.texts[82], false);
        } else {
            game.addRecord("false");
            game.drawProgressBar(game.texts[82], false);
        }
        if (won) {
            game.addRecord("true");
            game.drawProgressBar(game.texts[82], false);
        } else {
            game.addRecord("false");
            game.drawProgressBar(game.texts[82], false);
        }
        for (int i = 0; i < 4; i++) {
            game.addRecord(toText(seeds[i]));
            game.drawProgressBar(game.texts[82], false);
        }
        game.addRecord(toText(currentTeamRow));
        game.drawProgressBar(game.texts[82], false);
        game.closeRecordStore();
    }

    /**
     * Any parse failure returns 0: "12" gives 12, while "x", "" or null gives 0, so callers cannot
     * tell a stored 0 from a bad record.
     */
    public int parseIntOrZero(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Turns the value into decimal text, so -5 becomes "-5"; the empty-string fallback only covers
     * an exception.
     */
    public String toText(int value) {
        try {
            return Integer.toString(value);
        } catch (Exception e) {
        }
        return "";
    }

    public void clearGrid() {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                grid[c][r] = 0;
            }
        }
    }

    /**
     * With opt above 0, the method discards opt - 1 lines, then splits the next line on commas and
     * fills 16 cells from fields 1 to 16, row by row. With opt 0 or below, cells get 1 to 16, so
     * grid[0][0] = 1, grid[3][0] = 4 and grid[0][1] = 5.
     */
    public void loadGrid(int opt) {//opt 0 numbers the grid in order, otherwise reads line opt of /dat/grp
        String t = "";
        String line;
        int ind = 1;
        if (opt > 0) {
            game.openResourceStream("/dat/grp");
            for (int i = 1; i < opt; i++) {
                line = game.readLine();
            }
            line = game.readLine();
            for (int r = 0; r < teamCount >> 2; r++) {
                for (int c = 0; c < teamCount >> 2; c++) {
                    grid[c][r] = parseIntOrZero(game.getField(line, ind, ','));
                    ind++;
                }
            }
            game.closeResource();
        } else {
            for (int r = 0; r < teamCount >> 2; r++) {
                for (int c = 0; c < teamCount >> 2; c++) {
                    grid[c][r] = ind;
                    ind++;
                }
            }
        }
    }

    /**
     * buildSelection branches on the stage field, not on opt; opt outside 1-5 changes nothing.
     */
    public void setupStage(int opt) {//1: 16 Teams|2: 8 Teams|3: 4 Teams|4: 2 Teams|5: Winner
        if (opt == 1) {
            buildSelection(16);
        } else if (opt == 2) {
            buildSelection(8);
        } else if (opt == 3) {
            buildSelection(4);
        } else if (opt == 4) {
            buildSelection(2);
        } else if (opt == 5) {
            buildSelection(1);
            // won is true only when a single team remains and it is currentTeam.
            if (isOnlyWinner(currentTeam)) {
                won = true;
            } else {
                won = false;
            }
        }
    }

    /**
     * value becomes activeCount. From stage 2 on, the winner of each of the first activeCount
     * matchups is packed into selectedIds. For example, pairs[0][0] = 3 and pairs[1][0] = 7 with
     * pairScores 40 and 45 make selectedIds[0] = 7. The stage block then pairs neighbouring
     * winners and records them in history.
     */
    public void buildSelection(int value) {
        activeCount = value;
        int ind = 0;
        if (stage > 1) {
            for (int i = 0; i < activeCount; i++) {
                // Equal pair scores keep the home team in pairs[0].
                if (pairScores[0][i] < pairScores[1][i]) {
                    selectedIds[ind] = pairs[1][i];
                } else {
                    selectedIds[ind] = pairs[0][i];
                }
                ind++;
            }
        }
        // Grid row r becomes matchups 2r and 2r + 1, with columns 0 and 1 meeting and columns 2
        // and 3 meeting.
        if (stage == 1) {//Round One Teams Selected
            pairs[0][0] = history[0] = selectedIds[0] = grid[0][0];
            pairs[1][0] = history[1] = selectedIds[1] = grid[1][0];
            pairs[0][1] = history[2] = selectedIds[2] = grid[2][0];
            pairs[1][1] = history[3] = selectedIds[3] = grid[3][0];
            pairs[0][2] = history[4] = selectedIds[4] = grid[0][1];
            pairs[1][2] = history[5] = selectedIds[5] = grid[1][1];
            pairs[0][3] = history[6] = selectedIds[6] = grid[2][1];
            pairs[1][3] = history[7] = selectedIds[7] = grid[3][1];
            pairs[0][4] = history[8] = selectedIds[8] = grid[0][2];
            pairs[1][4] = history[9] = selectedIds[9] = grid[1][2];
            pairs[0][5] = history[10] = selectedIds[10] = grid[2][2];
            pairs[1][5] = history[11] = selectedIds[11] = grid[3][2];
            pairs[0][6] = history[12] = selectedIds[12] = grid[0][3];
            pairs[1][6] = history[13] = selectedIds[13] = grid[1][3];
            pairs[0][7] = history[14] = selectedIds[14] = grid[2][3];
            pairs[1][7] = history[15] = selectedIds[15] = grid[3][3];
        } else if (stage == 2) {
            // Winners of matchups 0 and 1 meet in new matchup 0, winners of 2 and 3 in matchup 1,
            // and so on.
            pairs[0][0] = history[16] = selectedIds[0];
            pairs[1][0] = history[17] = selectedIds[1];
            pairs[0][1] = history[18] = selectedIds[2];
            pairs[1][1] = history[19] = selectedIds[3];
            pairs[0][2] = history[20] = selectedIds[4];
            pairs[1][2] = history[21] = selectedIds[5];
            pairs[0][3] = history[22] = selectedIds[6];
            pairs[1][3] = history[23] = selectedIds[7];
        } else if (stage == 3) {
            pairs[0][0] = history[24] = selectedIds[0];
            pairs[1][0] = history[25] = selectedIds[1];
            pairs[0][1] = history[26] = selectedIds[2];
            pairs[1][1] = history[27] = selectedIds[3];
        } else if (stage == 4) {
            pairs[0][0] = history[28] = selectedIds[0];
            pairs[1][0] = history[29] = selectedIds[1];
        } else if (stage == 5) {
            // Only one team is left, so only the home side of matchup 0 and history[30] are set.
            pairs[0][0] = history[30] = selectedIds[0];
        }
    }

    /**
     * Scans only the first activeCount ids; with activeCount 0 every id counts as not selected.
     */
    public boolean isNotSelected(int id) {
        for (int i = 0; i < activeCount; i++) {
            if (selectedIds[i] == id) {
                return false;
            }
        }
        return true;
    }

    public boolean isInCup(int id) {
        return !isNotSelected(id);
    }

    /**
     * Stays false until setupStage(5) has cut activeCount to 1.
     */
    public boolean isOnlyWinner(int id) {
        if (activeCount == 1 && selectedIds[0] == id) {
            return true;
        }
        return false;
    }

    /**
     * Scans activeCount / 2 matchups, so with one team left nothing is assigned. If id is in no
     * pair, teamPicks and isHomeTeam keep their old values. isHomeTeam compares the home pick
     * against currentTeam, not against id.
     */
    public void assignPair(int id) {
        for (int ii = 0; ii < activeCount / 2; ii++) {
            if (pairs[0][ii] == id || pairs[1][ii] == id) {
                teamPicks[0] = pairs[0][ii];
                teamPicks[1] = pairs[1][ii];
                if (teamPicks[0] == currentTeam) {
                    isHomeTeam = true;
                } else {
                    isHomeTeam = false;
                }
            }
        }
    }

    /**
     * If currentTeam is still in the cup, its fixture is chosen, both scores are reset, and
     * kitChoice 2 is applied before the slots are recoloured; otherwise only done is set.
     */
    public void tryAdvance() {
        if (!isNotSelected(currentTeam)) {
            assignPair(currentTeam);
            scores[0] = 0;
            scores[1] = 0;
            kitChoice = 2;
            refreshSlots();
        } else {
            done = true;
        }
    }

    /**
     * Copies every team from the text resource into its own store, TEAM0 to TEAM15, but only when
     * the last store, TEAM15, has no records yet. If getNumRecords throws, write stays false and
     * nothing is copied. Each team is loaded into row 0 through loadTeam, which blanks names, so
     * field 1 of every copied record is empty.
     */
    public void saveTeams() {
        boolean write = false;
        game.openRecordStore("TEAM"+(teamCount - 1));
        try {
            if (game.recordStore.getNumRecords() <= 0) {
                write = true;
            }
        } catch (Exception e) {
        }
        game.closeRecordStore();
        if (write == false) {
            return;
        }
        game.total = teamCount;
        for (int h = 0; h < teamCount; h++) {
            game.drawProgressBar(game.texts[h + 1], true);
            loadTeam(h + 1, true);
            // Deleting the store first means the 12 addRecord calls produce records 1 to 12 in
            // player order.
            game.deleteRecordStore("TEAM" + Integer.toString(h));
            game.openRecordStore("TEAM" + Integer.toString(h));
            for (int i = 0; i < playersPerTeam; i++) {
                // Eight comma-separated fields in the order parsePlayer reads them: name,
                // teamCode, rating, speed, stamina, shooting, passing, defense.
                game.addRecord(players[0][i].name + "," + players[0][i].teamCode + "," + players[0][i].rating + "," + players[0][i].speed + "," + players[0][i].stamina + "," + players[0][i].shooting + "," + players[0][i].passing + "," + players[0][i].defense);
            }
            game.closeRecordStore();
        }
    }

    /**
     * Overwrites records 1 to 12 with setRecord rather than adding, so the store needs those
     * records already, as saveTeams creates them.
     */
    public void saveTeam(int index){//index: 0-15
        game.openRecordStore("TEAM" + Integer.toString(index));
        for (int i = 0; i < playersPerTeam; i++) {
            game.setRecord(players[0][i].name + "," + players[0][i].teamCode + "," + players[0][i].rating + "," + players[0][i].speed + "," + players[0][i].stamina + "," + players[0][i].shooting + "," + players[0][i].passing + "," + players[0][i].defense, i + 1);
        }
        game.closeRecordStore();
    }
    
    /**
     * id counts from 1; id 3 skips 24 lines and then reads the next 12, one player per line.
     * Setting loadMode to 0 makes parsePlayer leave names empty. Each line is also printed to
     * standard output.
     */
    public void loadTeam(int id, boolean opponent) {
        loadMode = 0;
        String line = "";
        game.openResourceStream("/dat/team");
        for (int i = 0; i < (id - 1) * 12; i++) {
            line= game.readLine();
        }
        for (int i = 0; i < playersPerTeam; i++) {
            line = game.readLine();
            System.out.println(line);
            parsePlayer(i, line, opponent);
        }
        game.closeResource();
    }

    /**
     * id counts from 1, so team 1 reads store TEAM0. Record mode keeps the stored name.
     */
    public void loadTeamRecords(int id, boolean opponent) {
        loadMode = 1;
        String t = "";
        // Each player is record i + 1, the same order saveTeams and saveTeam write.
        game.openRecordStore("TEAM" + (id - 1));
        for (int i = 0; i < playersPerTeam; i++) {
            parsePlayer(i, game.getRecordText(i + 1), opponent);
        }
        game.closeRecordStore();
    }

    /**
     * Fields are numbered from 1. For the line "x,T1,80,7,6,5,4,3", teamCode is "T1", rating is 80
     * and defense is 3. A field that fails to parse becomes 0. In text mode field 1 is ignored and
     * the name is set to "".
     */
    public void parsePlayer(int index, String line, boolean isOpponent) {
        int row = 1;
        if (isOpponent) {
            row = 0;
        }
        if (loadMode == 0) {
            players[row][index].name = "";
        } else {
            players[row][index].name = game.getField(line, 1, ',');
        }
        players[row][index].teamCode = game.getField(line, 2, ',');
        players[row][index].rating = parseIntOrZero(game.getField(line, 3, ','));
        players[row][index].speed = parseIntOrZero(game.getField(line, 4, ','));
        players[row][index].stamina = parseIntOrZero(game.getField(line, 5, ','));
        players[row][index].shooting = parseIntOrZero(game.getField(line, 6, ','));
        players[row][index].passing = parseIntOrZero(game.getField(line, 7, ','));
        players[row][index].defense = parseIntOrZero(game.getField(line, 8, ','));
    }

    /**
     * Any other kitChoice value leaves both flags as they were.
     */
    public void updateActive() {//Sets which of the two slots are highlighted for the current kitChoice
        // The default kitChoice of 2, also set by tryAdvance, highlights side 1 only.
        if (kitChoice == 1) {
            active[0] = true;
            active[1] = true;
        } else if (kitChoice == 2) {
            active[0] = false;
            active[1] = true;
        } else if (kitChoice == 3) {
            active[0] = false;
            active[1] = false;
        } else if (kitChoice == 4) {
            active[0] = true;
            active[1] = false;
        }
    }

    /**
     * Shifts red into bits 16-23 and green into bits 8-15, so packRgb(1, 2, 3) = 65536 + 512 + 3 =
     * 66051. Parts are added, not masked, so a part above 255 spills into the next field.
     */
    public int packRgb(int r, int g, int b) {
        return (r << 16) + (g << 8) + b;
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class of the game.
 * Draws the menus, the player lists and the settings screens.
 */
public class MainPRG extends MIDlet implements Runnable {
    public int tickInterval = 10;
    public int difficulty = 3;
    public int stage = 0;
    public int teamIndex = 0;
    public boolean paused = false;
    public int frameCount = 0;
    public boolean seasonInProgress = false;
    public int gameKey_UP_Code;
    public int gameKey_DOWN_Code;
    public int gameKey_LEFT_Code;
    public int gameKey_RIGHT_Code;
    public int gameKey_SELECT_Code;
    public int option = 0;
    public int speed = 1;
    public int formation = 4;
    public int playerCount = 11;
    public int elapsed = 0;
    public Camera cameraF;
    public Camera cameraLook;
    public int scrollY;
    public int halfBaseWidth = baseWidth >> 1;
    public int score = 0;
    public GameScreen renderer;
    private int teamLabelX = 12;
    private int arrowOffset;
    public String gameState = "mainmenu";
    public int menuRow = 1;
    public int settingsCursor = 3;
    public int menuSelection = 1;
    public boolean isEdit = false;
    public boolean swapPending = false;
    /**
     * Holds the first and second pick of a player swap, indexed by selectionStep.
     */
    public int[] selectedPlayerIndex = new int[2];
    public int selectionStep = 0;
    public int visibleRows = 0;
    public int listScroll = 0;
    public int lineHeight = 16;
    public boolean vibration = false;
    public boolean secondDialog = false;
    public boolean editingKeys = false;
    /**
     * One entry per save slot, 0..2. A selectedSlot of 3 is outside the slots.
     */
    public boolean[] slotUsed = new boolean[3];
    public int[] slotTeam = new int[3];
    public int selectedSlot = 0;
    public int keyCursor = 0;
    public SeasonData ps;
    /**
     * Field initializers run in textual order, so this must stay below lineHeight and menuRow.
     * With 16 and 1 it starts at 0; placed above them it would read both as 0.
     */
    public int cursorAnimX = lineHeight * (menuRow - 1);

    public void drawSlotScreen(boolean saveMode) {
        int rowHeight = renderer.screenHeight / 10;
        drawBackground(1);
        drawTopBar();
        if (saveMode) {
            drawTitle(renderer.texts[76]);
        } else {
            drawTitle(renderer.texts[77]);
        }
        for (int slot = 0; slot < 3; slot++) {
            // Icons sit at 2/8, 4/8 and 6/8 of the width. On a 176 px screen that is 44, 88 and
            // 132.
            drawStatusIcon((renderer.screenWidth >> 3) * (2 + (slot << 1)), rowHeight * 3, slotUsed[slot],
                    slot == selectedSlot);
        }
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        // Guards the slotTeam index.
        if (selectedSlot < 3) {
            drawIfVisible(slotTeam[selectedSlot], renderer.screenWidth >> 2, rowHeight * 7 - 10, 0, false);
            // A team value above 0 is used directly as a texts index and badge frame. 0 means the
            // slot holds no team and shows texts[81].
            if (slotTeam[selectedSlot] > 0) {
                renderer.drawText(1, (renderer.screenWidth >> 2) + 30, rowHeight * 7 + 1,
                        renderer.texts[slotTeam[selectedSlot]], 1);
            } else {
                renderer.drawText(1, (renderer.screenWidth >> 2) + 30, rowHeight * 7 + 1, renderer.texts[81], 1);
            }
        }
        // The red warning appears only in load mode, while a dialog is up and the chosen slot is
        // empty.
        if (secondDialog & !slotUsed[selectedSlot] & !saveMode) {
            renderer.graphics.setColor(255, 50, 50);
            renderer.setFont(0, 1, 8);
            renderer.drawText(1, renderer.centerX, rowHeight * 8 + (rowHeight >> 1), renderer.texts[78], 0);
        }
        drawSoftKeys(renderer.texts[21], renderer.texts[22]);
    }

    public void drawKeySettingsScreen() {
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[65]);
        keySetting();
        renderer.graphics.setColor(255, 255, 255);
        // The left label appears only when a key row is selected. Row 0 is the sound toggle,
        // changed with the side arrows.
        if (keyCursor > 0) {
            drawSoftKeys(renderer.texts[21], renderer.texts[22]);
        } else {
            drawSoftKeys("", renderer.texts[22]);
        }
    }

    public void drawGameSetting() {
        // This draw method also writes season state on every frame. In league mode matchCount
        // follows leaguePosition with a floor of 2. Knockout leaves matchCount as it is.
        if (!ps.isKnockout) {
            ps.matchCount = ps.leaguePosition;
            if (ps.matchCount < 2) {
                ps.matchCount = 2;
            }
        }
        drawBackground(1);
        drawTopBar();
        drawTitle(renderer.texts[32]);
        drawStatusBar();

        int quarterHeight = renderer.screenHeight >> 2;
        // quarterHeight - 14 + 18 places the divider 4 px below the quarter line, between the home
        // name and the away name 18 px lower.
        renderer.drawBob(32, renderer.centerX, quarterHeight - 14 + 18, renderer.anchorMidLeft);

        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 1, 16);

        renderer.drawText(1, 37, quarterHeight - 4, renderer.texts[ps.teamPicks[0]], 1);
        renderer.drawText(1, renderer.screenWidth - 16 - 20, quarterHeight + 18 - 4,
                renderer.texts[ps.teamPicks[1]], -1);

        drawIfVisible(ps.teamPicks[0], 17, quarterHeight - 18, 0, true);
        drawIfVisible(ps.teamPicks[1], renderer.screenWidth - 16, quarterHeight - 18 + 18, 0, true);

        drawSoftKeys(renderer.texts[37], renderer.texts[22]);
    }

    public void drawTeamMenuScreen() {
        drawBackground(1);
        drawTopBar();
        renderer.drawBob(32, renderer.centerX, 1, renderer.anchorTopCenter);
        drawMenu(renderer.centerX, renderer.centerY);
        drawTeamBadges(true, true);
        drawSoftKeys(renderer.texts[21], renderer.texts[20]);
    }

    public void drawRosterScreen() {
        renderer.graphics.setColor(189, 154, 115);
        renderer.drawPrimitive(2, 0, 0, renderer.screenWidth, renderer.screenHeight);
        renderer.graphics.setColor(0);
        renderer.drawPrimitive(2, 0, renderer.screenHeight - lineHeight, renderer.screenWidth, lineHeight);
        drawRosterHeader();
        renderer.graphics.setColor(255, 255, 255);
        renderer.drawRoundShape(4, 6, 18, renderer.screenWidth - 12, 20, 16, 16);
        renderer.drawBob(29, 4, 28, renderer.anchorLeft);
        renderer.graphics.setColor(0);
        renderer.setFont(0, 1, 16);
        renderer.drawText(0, renderer.screenWidth / 3, 31, renderer.texts[ps.selectedTeamText], 1);
        if (ps.playerIsHome) {
            drawIfVisible(ps.teamPicks[0], renderer.screenWidth - 16, 2 + (renderer.getImageHeight(29) >> 2), 0, true);
        } else {
            drawIfVisible(ps.teamPicks[1], renderer.screenWidth - 16, 2 + (renderer.getImageHeight(29) >> 2), 0, true);
        }
        // Offsets from the screen's middle: x is 1/32 of the width, and y is a quarter of the
        // height plus 4 px upward.
        drawFormation(renderer.screenWidth >> 5, -(renderer.centerY >> 1) - 4);
        if (isEdit) {
            if (selectionStep < 1) {
                drawSoftKeys(renderer.texts[38], renderer.texts[22]);
            } else {
                drawSoftKeys(renderer.texts[37], renderer.texts[22]);
            }
        } else {
            drawSoftKeys(renderer.texts[21], renderer.texts[22]);
        }
        drawPlayerList();
    }

    public void drawSoftKeys(String left, String right) {
        if (!renderer.canDraw) {
            return;
        }
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        if (!secondDialog) {
            // An empty string means that side gets no label.
            if (left.compareTo("") != 0) {
                renderer.drawText(1, 2, renderer.screenHeight - renderer.textBaseline + 2, left, 1);
            }
            if (right.compareTo("") != 0) {
                renderer.drawText(1, renderer.screenWidth - 2, renderer.screenHeight - renderer.textBaseline + 2,
                        right, -1);
            }
        } else {
            renderer.drawText(1, 2, renderer.screenHeight - renderer.textBaseline + 2, renderer.texts[50], 1);
            renderer.drawText(1, renderer.screenWidth - 2, renderer.screenHeight - renderer.textBaseline + 2,
                    renderer.texts[22], -1);
        }
    }

    public void updateTeamIndex() {
        if (ps.playerIsHome) {
            teamIndex = 0;
        } else {
            teamIndex = 1;
        }
    }

    public void drawPlayerList() {
        if (!renderer.canDraw) {
            return;
        }
        int rowHeight = 12;
        int rowStep = 1;
        if (!ps.playerIsHome) {
            int awayColumn = 3;
        }
        // The green channel pulses with time: the angle advances one step every 8 ms and wraps
        // every 2880 ms.
        renderer.graphics.setColor(255,
                230 - renderer.abs(renderer.getCos((int) ((System.currentTimeMillis() >> 3) % 360L))), 0);
        renderer.setFont(64, 0, 8);
        if (listScroll > 0) {
            drawUpArrow(renderer.centerX, renderer.centerY - rowHeight);
        }
        int lastRow = listScroll + visibleRows;
        // The down arrow appears only while rows remain below the visible window.
        if (lastRow < SeasonData.playersPerTeam) {
            drawDownArrow(renderer.centerX, renderer.centerY + rowHeight * visibleRows - 3);
        }
        // Must run before the loop, since teamIndex picks the home (0) or away (1) row of
        // ps.players.
        updateTeamIndex();
        // Reads players[teamIndex][row] up to listScroll + visibleRows - 1, so that sum must not
        // exceed SeasonData.playersPerTeam.
        for (int row = listScroll; row < visibleRows + listScroll; row++) {
            drawSelectionBox(row, rowHeight, ps.playerIsHome);
            int rowY = renderer.centerY + rowHeight * (row - listScroll);
            if (ps.players[teamIndex][row].position.compareTo("P") == 0) {
                renderer.graphics.setColor(ps.colorYellow);
                renderer.drawRoundShape(4, renderer.screenWidth - 21, rowY - 6, 19, 12, 10, 10);
                renderer.graphics.setColor(255, 255, 255);
                renderer.drawText(1, renderer.screenWidth - 11, 1 + rowY, renderer.texts[40], 0);
            }
            if (ps.players[teamIndex][row].position.compareTo("D") == 0) {
                renderer.graphics.setColor(ps.colorBlue);
                renderer.drawRoundShape(4, renderer.screenWidth - 21, rowY - 6, 19, 12, 10, 10);
                renderer.graphics.setColor(255, 255, 255);
                renderer.drawText(1, renderer.screenWidth - 11, 1 + rowY, renderer.texts[41], 0);
            }
            if (ps.players[teamIndex][row].position.compareTo("C") == 0) {
                renderer.graphics.setColor(ps.colorGreen);
                renderer.drawRoundShape(4, renderer.screenWidth - 21, rowY - 6, 19, 12, 10, 10);
                renderer.graphics.setColor(255, 255, 255);
                renderer.drawText(1, renderer.screenWidth - 11, 1 + rowY, renderer.texts[42], 0);
            }
            if (ps.players[teamIndex][row].position.compareTo("A") == 0) {
                renderer.graphics.setColor(ps.colorRed);
                renderer.drawRoundShape(4, renderer.screenWidth - 21, rowY - 6, 19, 12, 10, 10);
                renderer.graphics.setColor(255, 255, 255);
                renderer.drawText(1, renderer.screenWidth - 11, 1 + rowY, renderer.texts[43], 0);
            }
            if (ps.players[teamIndex][row].suspension > 0) {
                renderer.drawBob(35, renderer.screenWidth - 45, rowY - 6, renderer.anchorTopCenter);
            }
            renderer.graphics.setColor(255, 255, 255);
            renderer.drawText(1, 4, 1 + rowY, Integer.toString(ps.players[teamIndex][row].number), 1);
            // Later checks overwrite earlier ones, so the name colour takes the last that applies:
            // starter over injured over red card over yellow card.
            if (ps.players[teamIndex][row].yellowCards > 0) {
                renderer.graphics.setColor(255, 255, 0);
            }
            if (ps.players[teamIndex][row].redCards > 0) {
                renderer.graphics.setColor(255, 0, 0);
            }
            if (ps.players[teamIndex][row].injured) {
                renderer.graphics.setColor(100, 100, 100);
            }
            if (ps.players[teamIndex][row].starter) {
                renderer.graphics.setColor(9, 200, 255);
            }
            // Clips the name 26 px short of the right edge so long names cannot run into the
            // position badge drawn there. The full-screen clip is restored after.
            renderer.graphics.setClip(0, 0, renderer.screenWidth - 26, renderer.screenHeight);
            renderer.drawText(1, renderer.getTextWidth(Integer.toString(ps.players[teamIndex][row].number)) + 8,
                    1 + rowY, ps.players[teamIndex][row].name, 1);
            renderer.graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
        }
    }

    /**
     * Step 0 pulses the first pick in red, with a pulsing green overlay while a swap is pending in
     * the player-edit state. Step 1 shows the first pick solid red and pulses the second pick
     * green. Here the angle wraps every 3600 ms.
     */
    public void drawSelectionBox(int row, int rowHeight, boolean home) {
        if (isEdit) {
            if (selectionStep == 0) {
                // Indexes by selectionStep, so it must stay 0 or 1 to fit selectedPlayerIndex.
                if (selectedPlayerIndex[selectionStep] == row) {
                    renderer.graphics.setColor(230 - renderer.abs(renderer.getCos(
                            (int) (System.currentTimeMillis() / 10L % 360L))), 0, 0);
                    if (home) {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - listScroll) - 7,
                                renderer.screenWidth - 24, 12, 10, 10);
                    } else {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - listScroll) - 7,
                                renderer.screenWidth - 24, 12, 10, 10);
                    }
                    if (swapPending && gameState == "playeredit") {
                        renderer.graphics.setColor(0, 230 - renderer.abs(renderer.getCos(
                                (int) (System.currentTimeMillis() / 10L % 360L))), 0);
                        if (home) {
                            renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - listScroll) - 7,
                                    renderer.screenWidth - 24, 12, 10, 10);
                        } else {
                            renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - listScroll) - 7,
                                    renderer.screenWidth - 24, 12, 10, 10);
                        }
                    }
                }
            } else if (selectionStep == 1) {
                if (selectedPlayerIndex[0] == row) {
                    renderer.graphics.setColor(255, 0, 0);
                    if (home) {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - listScroll) - 7,
                                renderer.screenWidth - 24, 12, 10, 10);
                    } else {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - listScroll) - 7,
                                renderer.screenWidth - 24, 12, 10, 10);
                    }
                }
                if (selectedPlayerIndex[selectionStep] == row) {
                    renderer.graphics.setColor(0, 230 - renderer.abs(renderer.getCos(
                            (int) (System.currentTimeMillis() / 10L % 360L))), 0);
                    if (home) {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - listScroll) - 7,
                                renderer.screenWidth - 24, 12, 10, 10);
                    } else {
                        renderer.drawRoundShape(4, 1, renderer.centerY + rowHeight * (row - listScroll) - 7,
                                renderer.screenWidth - 24, 12, 10, 10);
                    }
                }
            }
        }
    }

    public void drawTitle(String s) {
        if (!renderer.canDraw) {
            return;
        }
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 1, 8);
        renderer.drawText(1, renderer.centerX, lineHeight / 2, s, 0);
    }

    // Draws one frame of the badge strip in image 0, clipped to a single cell
    public void drawBadge(int frame, int x, int y, int type) {
        if (type == 0) {
            int left = x - 16;
            int top = y - 0;
            renderer.graphics.setClip(left, top, 30, 30);
            // Image 0 is a strip of badges, and frame is 1-based. A 30 px cell is shifted left by
            // (frame - 1) * 30, so frame 3 draws the strip 60 px left of the cell.
            renderer.drawBob(0, left - (frame - 1) * 30, top, Graphics.LEFT | Graphics.TOP);
            renderer.graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
        } else {
            int left = x - 10;
            int top = y - 0;
            renderer.graphics.setClip(left, top, 20, 20);
            // Small 20 px badges sit in the strip's second row, 30 px down, hence top - 30.
            renderer.drawBob(0, left - (frame - 1) * 20, top - 30, Graphics.LEFT | Graphics.TOP);
            renderer.graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
        }
    }

    public int drawIfVisible(int frame, int x, int y, int type, boolean flag) {
        if (!renderer.canDraw) {
            return 0;
        }
        // Skips badges whose x lies outside -16..screenWidth+16. The return value is frame, or 0
        // when nothing may be drawn.
        if (x > -16 & x < renderer.screenWidth + 16) {
            drawBadge(frame, x, y, type);
        }
        return frame;
    }

    public void drawTeamBadges(boolean left, boolean right) {
        if (left) {
            drawIfVisible(ps.teamPicks[0], 17, 2, 0, true);
        }
        if (right) {
            drawIfVisible(ps.teamPicks[1], renderer.screenWidth - 16, 2, 0, true);
        }
    }

    public void drawMenu(int x, int y) {
        if (!renderer.canDraw) {
            return;
        }
        renderer.setFont(0, 1, 8);
        // (4 * lineHeight) >> 1 is 2 * lineHeight, so with lineHeight 16 the block starts 32 px
        // above y plus the baseline.
        int top = y - (4 * lineHeight >> 1) + renderer.textBaseline;
        // Both calls share cursorAnimX: the second call receives what the first returned. The
        // cursor row y is top + 6 + 16 * (menuSelection - 1).
        cursorAnimX = animateCursor(renderer.centerX - 45, cursorAnimX, true, top + 6 + lineHeight * (menuSelection - 1));
        cursorAnimX = animateCursor(renderer.centerX + 45, cursorAnimX, false, top + 6 + lineHeight * (menuSelection - 1));
        setMenuItemColor(1, menuSelection);
        renderer.drawText(1, x, top + renderer.textBaseline, renderer.texts[39], 0);
        setMenuItemColor(2, menuSelection);
        renderer.drawText(1, x, top + lineHeight * 1 + renderer.textBaseline, renderer.texts[35], 0);
        setMenuItemColor(3, menuSelection);
        // & binds tighter than |, so this reads isKnockout | (!isKnockout & !seasonInProgress).
        // That means texts[44] shows in knockout or when no league season is running, otherwise
        // texts[54].
        if (ps.isKnockout | !ps.isKnockout & !seasonInProgress) {
            renderer.drawText(1, x, top + (lineHeight << 1) + renderer.textBaseline, renderer.texts[44], 0);
        } else {
            renderer.drawText(1, x, top + (lineHeight << 1) + renderer.textBaseline, renderer.texts[54], 0);
        }
    }

    public void setHighlightColor(int index) {
        // Changes the colour only while keys are being edited. Otherwise the current colour, white
        // here, stays. Indexes 1..5 match the UP..SELECT rows.
        if (editingKeys) {
            if (keyCursor == index) {
                renderer.graphics.setColor(255, 0, 0);
            } else {
                renderer.graphics.setColor(255, 255, 255);
            }
        }
    }

    public void keySetting() {
        int rowHeight = renderer.screenHeight / 10;
        renderer.graphics.setColor(255, 150, 0);
        if (keyCursor == 0) {
            drawSideArrows(rowHeight * (keyCursor + 2) - 2);
        } else {
            // Key rows are drawn at rowHeight * (index + 3), so keyCursor 1 frames the UP line at
            // rowHeight * 4. Cursor 0 is the sound row and gets side arrows instead.
            renderer.drawRoundShape(4, 10, rowHeight * (keyCursor + 3) - (renderer.textBaseline + 1),
                    renderer.screenWidth - 20, renderer.getFontHeight() + 3, 10, 10);
        }
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        renderer.drawText(1, (renderer.screenWidth >> 3) * 5, rowHeight << 1, renderer.texts[75], -1);
        if (renderer.soundFlag == 0) {
            renderer.graphics.setColor(255, 0, 0);
            renderer.drawText(1, 6 + (renderer.screenWidth >> 3) * 5, rowHeight << 1, renderer.texts[34], 1);
        } else {
            renderer.graphics.setColor(0, 255, 0);
            renderer.drawText(1, 6 + (renderer.screenWidth >> 3) * 5, rowHeight << 1, renderer.texts[33], 1);
        }
        renderer.graphics.setColor(255, 255, 0);
        renderer.setFont(0, 1, 0);
        renderer.drawText(1, renderer.centerX, rowHeight * 3, renderer.texts[68], 0);
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        setHighlightColor(1);
        renderer.drawText(1, renderer.centerX, rowHeight * 4, renderer.texts[69] + " - "
                + localizeKeyName(((Canvas) renderer).getKeyName(gameKey_UP_Code)), 0);
        setHighlightColor(2);
        renderer.drawText(1, renderer.centerX, rowHeight * 5, renderer.texts[70] + " - "
                + localizeKeyName(((Canvas) renderer).getKeyName(gameKey_DOWN_Code)), 0);
        setHighlightColor(3);
        renderer.drawText(1, renderer.centerX, rowHeight * 6, renderer.texts[71] + " - "
                + localizeKeyName(((Canvas) renderer).getKeyName(gameKey_LEFT_Code)), 0);
        setHighlightColor(4);
        renderer.drawText(1, renderer.centerX, rowHeight * 7, renderer.texts[72] + " - "
                + localizeKeyName(((Canvas) renderer).getKeyName(gameKey_RIGHT_Code)), 0);
        setHighlightColor(5);
        renderer.drawText(1, renderer.centerX, rowHeight * 8, renderer.texts[73] + " - "
                + localizeKeyName(((Canvas) renderer).getKeyName(gameKey_SELECT_Code)), 0);
    }

    // Replaces the device's English names of the navigation keys with localized ones
    public String localizeKeyName(String keyName) {
        // Only these exact names are replaced. Any other name comes back unchanged, and null stays
        // null since equals(null) is false.
        if ("Up".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u5411\u4e0a";
        } else if ("Down".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u5411\u4e0b";
        } else if ("Left".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u5411\u5de6";
        } else if ("Right".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u5411\u53f3";
        } else if ("Select key".equals(keyName)) {
            keyName = "\u5bfc\u822a\u952e\u4e2d\u952e";
        }
        return keyName;
    }

    public void drawStatusBar() {
        if (!renderer.canDraw) {
            return;
        }
        int columnWidth = renderer.screenWidth >> 3;
        int rowHeight = renderer.screenHeight >> 3;
        renderer.graphics.setColor(255, 255, 255);
        renderer.setFont(0, 0, 8);
        renderer.drawText(1, columnWidth * 5, -4 + rowHeight * 4, renderer.texts[27] + ":", -1);
        renderer.drawText(1, columnWidth * 5, -4 + rowHeight * 5, renderer.texts[28] + ":", -1);
        renderer.drawText(1, renderer.centerX, 2 + rowHeight * 6, renderer.texts[31], 0);
        renderer.graphics.setColor(255, 255, 0);
        renderer.drawText(1, columnWidth * 6, -4 + rowHeight * 4,
                Integer.toString(ps.matchDurations[ps.durationIndex]) + " " + renderer.texts[101], 0);
        for (int dot = 1; dot <= ps.matchCount; dot++) {
            if (ps.isKnockout) {
                // Graphics.setColor throws IllegalArgumentException when a component leaves
                // 0..255. The green of 255 - 40 * dot therefore holds only up to dot 6 (15), so a
                // knockout matchCount above 6 would throw here.
                renderer.graphics.setColor(255, 255 - dot * 40, 0);
            } else {
                renderer.graphics.setColor(220, 220, 220);
            }
            // Dots are 6 px apart starting at columnWidth * 6 - 12, one per match.
            renderer.drawRoundShape(4, columnWidth * 6 - 15 + dot * 6 - 3, -6 + rowHeight * 5, 5, 5, 10, 10);
        }
        renderer.graphics.setColor(255, 255, 0);
        renderer.graphics.setColor(ps.teamColors[0]);
        // Kit swatches sit at 1/6 and 5/6 of the width, coloured from teamColors[0] and [1].
        renderer.drawPrimitive(2, 6 + renderer.screenWidth / 6 - (renderer.getImageWidth(60) >> 1),
                7 + (4 + rowHeight * 6) - (renderer.getImageHeight(60) >> 1), 7, 22);
        renderer.drawBob(60, renderer.screenWidth / 6, 4 + rowHeight * 6, renderer.anchorMidLeft);
        renderer.graphics.setColor(ps.teamColors[1]);
        renderer.drawPrimitive(2, 6 + renderer.screenWidth / 6 * 5 - (renderer.getImageWidth(60) >> 1),
                7 + (4 + rowHeight * 6) - (renderer.getImageHeight(60) >> 1), 7, 22);
        renderer.drawBob(60, renderer.screenWidth / 6 * 5, 4 + rowHeight * 6, renderer.anchorMidLeft);
        renderer.graphics.setColor(100, 255, 100);
        // Cursor 0..4 puts the arrows on text rows at rowHeight * (c + 1) - 4. Cursor 5 aligns
        // them with the kit row at rowHeight * 6 + 2. Higher values draw no arrows.
        if (settingsCursor < 5) {
            drawSideArrows(-4 + rowHeight * (settingsCursor + 1));
        } else if (settingsCursor == 5) {
            drawSideArrows(2 + rowHeight * (settingsCursor + 1));
        }
    }

    /**
     * Home labels go at 1/8 of the width, away labels at 7/8.
     */
    public void updateTeamLabelX() {
        if (ps.playerIsHome) {
            teamLabelX = renderer.screenWidth >> 3;
        } else {
            teamLabelX = (renderer.screenWidth >> 3) * 7;
        }
    }

    /**
     * Direction 1 draws the shape to the left of x, and any other value draws its mirror to the
     * right. drawSideArrows uses 1 at the right edge and -1 at the left.
     */
    public void DrawArrow(int direction, int x, int y) {
        if (direction == 1) {
            renderer.graphics.drawLine(-10 + x, y - 1, -4 + x, y - 1);
            renderer.graphics.drawLine(-10 + x, y, -3 + x, y);
            renderer.graphics.drawLine(-10 + x, y + 1, -4 + x, y + 1);
            renderer.graphics.drawLine(-5 + x, y - 2, -5 + x, y + 2);
            renderer.graphics.drawLine(-6 + x, y - 3, -6 + x, y + 3);
        } else {
            renderer.graphics.drawLine(3 + x, y - 1, 9 + x, y - 1);
            renderer.graphics.drawLine(2 + x, y, 9 + x, y);
            renderer.graphics.drawLine(3 + x, y + 1, 9 + x, y + 1);
            renderer.graphics.drawLine(4 + x, y - 2, 4 + x, y + 2);
            renderer.graphics.drawLine(5 + x, y - 3, 5 + x, y + 3);
        }
    }

    public void drawSideArrows(int y) {
        // Both arrows sit the same distance from their edges, so they move in step. The offset is
        // updated even when drawing is blocked.
        arrowOffset = scaledWave(5, true);
        if (renderer.canDraw) {
            DrawArrow(1, renderer.screenWidth - arrowOffset, y);
            DrawArrow(-1, arrowOffset, y);
        }
    }

    /**
     * Each of these draws a 5-line triangle with a 9 px base, centred on (x, y) and spanning 2 px
     * either side.
     */
    public void drawUpArrow(int x, int y) {
        renderer.graphics.drawLine(x - 4, y + 2, x + 4, y + 2);
        renderer.graphics.drawLine(x - 3, y + 1, x + 3, y + 1);
        renderer.graphics.drawLine(x - 2, y, x + 2, y);
        renderer.graphics.drawLine(x - 1, y - 1, x + 1, y - 1);
        renderer.graphics.drawLine(x, y - 2, x, y - 2);
    }

    public void drawDownArrow(int x, int y) {
        renderer.graphics.drawLine(x - 4, y - 2, x + 4, y - 2);
        renderer.graphics.drawLine(x - 3, y - 1, x + 3, y - 1);
        renderer.graphics.drawLine(x - 2, y, x + 2, y);
        renderer.graphics.drawLine(x - 1, y + 1, x + 1, y + 1);
        renderer.graphics.drawLine(x, y + 2, x, y + 2);
    }

    public void drawLeftArrow(int x, int y) {
        renderer.graphics.drawLine(x + 2, y - 4, x + 2, y + 4);
        renderer.graphics.drawLine(x + 1, y - 3, x + 1, y + 3);
        renderer.graphics.drawLine(x, y - 2, x, y + 2);
        renderer.graphics.drawLine(x - 1, y - 1, x - 1, y + 1);
        renderer.graphics.drawLine(x - 2, y, x - 2, y);
    }

    public void drawRightArrow(int x, int y) {
        renderer.graphics.drawLine(x - 2, y - 4, x - 2, y + 4);
        renderer.graphics.drawLine(x - 1, y - 3, x - 1, y + 3);
        renderer.graphics.drawLine(x, y - 2, x, y + 2);
        renderer.graphics.drawLine(x + 1, y - 1, x + 1, y + 1);
        renderer.graphics.drawLine(x + 2, y, x + 2, y);
    }
}

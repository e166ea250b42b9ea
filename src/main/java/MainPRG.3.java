import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

   public int gameState = 0;
   public int flagPage = 0;
   public int currentGroup = 0;
   public boolean paused = false;
   public int frameCount;
   public int menuTimer = 0;
   public boolean allowSwap = false;
   public boolean matchEnded = true;
   public boolean menuDone = false;
   public int lastKey;
   public int key5Code;
   public int tick = 0;
   public int playerCount = 4;
   public int speedSetting = 11;
   public int scrollY = 0;
   public Engine engine;
   public int viewX;
   public int viewY;
   public int courtWidth;
   public int courtHeight;
   public int courtLength = 3000;
   /**
    * Derived in declaration order: courtLength 3000 gives halfCourt 1500 and quarterCourt 750.
    */
   public int halfCourt = courtLength >> 1;
   public int quarterCourt = halfCourt >> 1;
   public int courtEnd = courtOrigin + halfCourt;
   public BasketballCanvas renderer;
   private int indicatorX = 12;
   private int indicatorBounce = 12;
   /**
    * Screen names are compared with ==, which only matches the same String object, so this must
    * only ever be set to string literals; an equal string built at run time would match no screen.
    */
   public String currentScreen = "mainmenu";
   public int mainMenuSelection = 1;
   public int matchOptionSelection = 3;
   public int focusRow = 1;
   public boolean editing = false;
   public boolean editingPlayer = false;
   /**
    * One cursor per team, indexed by cursorTeam.
    */
   public int[] formationCursor = new int[2];
   public int cursorTeam = 0;
   public int benchCursor = 0;
   public int lineSpacing = 16;
   public int cupSelection = 1;
   public boolean cupFlagPending = false;
   public boolean cupFlagToggle = false;
   public boolean cupAtStart = true;
   public boolean cupPending = false;
   public boolean confirming = false;
   public boolean simulating = false;
   public boolean cupLoadable = true;
   public int cupChoice = 1;
   public int editCol = 0;
   public int editRow = 0;
   public int scrollOffset = 0;
   public int[] rowSpacing = new int[4];
   public Tournament board;
   public CourtModel court;
   /**
    * This is 0 with the defaults. Both menu cursors share it as their current y, not as a fixed
    * target.
    */
   public int targetY = lineSpacing * (mainMenuSelection - 1);

   /**
    * Scales maxAmplitude by a time-driven pulse: (128 minus a cosine value) / 128.
    * If reversed is true the absolute value of the cosine is used.
    * The angle advances by one degree every 5 ms.
    */
   public int scaledWave(int maxAmplitude, boolean reversed) {
      int pulse;

      if(reversed) {
         // The angle advances one degree per 5 ms, a full cycle every 1800 ms.
         pulse = 128 - renderer.abs(renderer.getCos((int)((System.currentTimeMillis() / 5L) % 360L)));
      } else {
         pulse = 128 - renderer.getCos((int)((System.currentTimeMillis() / 5L) % 360L));
      }

      // Multiplying before dividing keeps precision: pulse 64 and maxAmplitude 10 give 640 / 128 =
      // 5, where pulse / 128 first would give 0.
      return pulse * maxAmplitude / 128;
   }

   /**
    * Renders the rotating court model.
    *   - fills the ground with a green quad.
    *   - draws the court lines; lines from index 40 on are only drawn on the
    *     formation screen.
    *   - while editing a formation, highlights the selected player position
    *     with a pulsing square.
    */
   public void drawFormationPitch(int offsetX, int offsetY) {
      // Bail out early if the renderer is not ready to draw
      if(!renderer.canDraw) {
         return;
      }

      // --- Configure the projection ---
      renderer.projectionCenterX = -1 + renderer.centerX;
      renderer.projectionCenterY = -5 + renderer.centerY;
      renderer.perspectiveScale = 1000;
      renderer.depthFactor = 1000;
      renderer.cameraDistance = 100;
      renderer.focalLength = 15000;

      // Set camera position
      renderer.cameraX = 0;
      // With courtLength 3000 the camera sits at y = 1500 + 750 = 2250 and z = -(3000 + 1500) =
      // -4500.
      renderer.cameraY = halfCourt + quarterCourt;
      renderer.cameraZ = -(courtLength + halfCourt);

      // --- Project the model and advance its rotation ---
      court.project();
      // Advanced after project(), so the new angle shows on the next frame.
      court.rotation += 2;
      // Keeps the angle within 0..360; exactly 360 is kept, 362 becomes 2.
      if(court.rotation > 360) {
         court.rotation -= 360;
      }

      // --- Draw filled court ground ---
      renderer.graphics.setColor(0, 150, 0);
      // The ground's corners are the start points of lines 0 to 3.
      renderer.drawPolygon(16,
            offsetX + court.pointX[court.lineFrom[0]], offsetY + court.pointY[court.lineFrom[0]],
            offsetX + court.pointX[court.lineFrom[1]], offsetY + court.pointY[court.lineFrom[1]],
            offsetX + court.pointX[court.lineFrom[2]], offsetY + court.pointY[court.lineFrom[2]],
            offsetX + court.pointX[court.lineFrom[3]], offsetY + court.pointY[court.lineFrom[3]],
            0, 0);

      // --- Draw the lines ---
      renderer.graphics.setColor(200, 200, 200);
      for(int idx = 0; idx < CourtModel.lineCount; idx++) {
         // Lines 0 to 39 are always drawn; lines 40 and up only on the formation screen.
         if(idx < 40 || idx > 39 && currentScreen == "formation") {
            renderer.graphics.drawLine(offsetX + court.pointX[court.lineFrom[idx]],
                  offsetY + court.pointY[court.lineFrom[idx]],
                  offsetX + court.pointX[court.lineTo[idx]],
                  offsetY + court.pointY[court.lineTo[idx]]);
         }
      }

      // --- Highlight the currently selected player position ---
      if(currentScreen == "formation") {
         renderer.graphics.setColor(0);
         // Only cursor values 0 to 4 get a marker; they select model points 40 to 44. The green
         // channel pulses over 3600 ms (10 ms per degree).
         if(editing & formationCursor[cursorTeam] < 5) {
            renderer.graphics.setColor(255,
                  renderer.abs(renderer.getCos((int)((System.currentTimeMillis() / 10L) % 360L))),
                  0);
            renderer.drawRoundShape(4,
                  -1 + offsetX + court.pointX[40 + formationCursor[cursorTeam]],
                  -1 + offsetY + court.pointY[40 + formationCursor[cursorTeam]],
                  3, 3,
                  30, 30);
         }
      }
   }

   /**
    * Updates and draws the bouncing side indicator.
    * Its x-position slides toward the left or the right edge depending on
    * whether the player's team plays at home.
    */
   public void updateSidebar() {
      // --- Bounce height of the indicator ---
      indicatorBounce = 128 - renderer.abs(renderer.getCos(
            (int)((System.currentTimeMillis() >> 3) % 360L)));
      // * binds before >>, so this is bounce * viewHeight / 512, e.g. 128 * 208 >> 9 = 52.
      indicatorBounce = indicatorBounce * renderer.viewHeight >> 9;

      renderer.drawBob(24, indicatorX, (renderer.centerY >> 1) + renderer.centerY + 2,
            renderer.anchorMidCenter);

      drawCursorBlink(indicatorX, indicatorBounce + renderer.centerY);

      // --- Animate x-position toward target ---
      if(board.playerHome && indicatorX > renderer.viewWidth >> 3) {
         // Slide left
         indicatorX += -((indicatorX - (renderer.viewWidth >> 3) >> 3) + 1);
      } else if(!board.playerHome && indicatorX < (renderer.viewWidth >> 3) * 7) {
         // Slide right
         indicatorX += ((renderer.viewWidth >> 3) * 7 -
               indicatorX >> 3) + 1;
      }
   }

   /**
    * Advances team selection.
    * pickIndex is the slot currently being picked (0 .. 1).
    * After both teams are chosen, transitions to the match-option screen.
    */
   public void nextFlagPick() {
      // Only slot 0 advances to slot 1; a call while on slot 1 finishes the selection.
      if(board.pickIndex < 1) {
         // --- Advance picker by one team ---
         board.pickIndex++;

         // Preselect team 1 for the new slot, or team 2 if team 1 is already taken
         if(board.selectedTeams[board.pickIndex - 1] != 1) {
            // Team 1 is preselected unless the previous slot already holds it, so both slots never
            // start on the same team.
            board.selectedTeams[board.pickIndex] = 1;
         } else {
            board.selectedTeams[board.pickIndex] = 2;
         }

         loadTeamStats(board.selectedTeams[board.pickIndex]);

      } else {
         // --- Both teams chosen: go to match-option screen ---
         matchOptionSelection = 3;

         // Team level starts at 4, the top of the 1..4 range changeOption cycles, and updateTeams
         // applies it.
         board.teamLevel = 4;
         board.updateTeams();

         // The player controls the home or the away team
         if(board.playerHome) {
            // The player controls slot 0 when playing at home, slot 1 otherwise.
            board.playerTeam = board.selectedTeams[0];
         } else {
            board.playerTeam = board.selectedTeams[1];
         }

         currentScreen = "matchoption";
      }
   }

   /**
    * Plays one full round of the cup.
    * Steps:
    *   1. The match of the player's team is played.
    *   2. All other matches are simulated via board.simulateMatch(), with a
    *      progress bar shown.
    *   3. The results are shown and the round counter is advanced.
    */
   public void playRound() {
      // These stay 0 if the player's team is in no fixture this round; they only feed the progress
      // header.
      int homeScore = 0;
      int awayScore = 0;
      simulating = true;

      // --- Flag passed to the matches; off for more than 16 teams ---
      boolean fastSim = true;
      // The same flag goes to the player's match and to every simulated match.
      if(board.teamCount > 16) {
         fastSim = false;
      }

      // --- Play the player's match ---
      for(int i = 0; i < board.teamCount / 2; i++) {
         // fixtures[0][i] is the home team and fixtures[1][i] the away team of match i; there are
         // teamCount / 2 matches.
         if(board.fixtures[0][i] == board.playerTeam ||
               board.fixtures[1][i] == board.playerTeam) {

            board.loadTeam(board.fixtures[0][i], true);
            board.loadTeam(board.fixtures[1][i], false);

            if(!board.matchAborted) {
               startMatch(board.fixtures[0][i], board.fixtures[1][i], fastSim);
            }

            // --- If aborted, the player's team loses by a few points ---
            if(board.matchAborted) {
               // This is checked again after startMatch, so an abort raised before or during the
               // match ends in the forfeit score below. The flag is cleared so the next round does
               // not start as aborted.
               board.matchAborted = false;
               if(board.fixtures[0][i] == board.playerTeam) {
                  // Forfeit: the player's side gets 21 * (level + 1), e.g. 63 at level 2, and the
                  // opponent that plus randomInt(3) + 1.
                  board.score[0] = 21 * (board.level + 1);
                  board.score[1] = board.score[0] + (renderer.randomInt(3) + 1);
               } else {
                  board.score[1] = 21 * (board.level + 1);
                  board.score[0] = board.score[1] + (renderer.randomInt(3) + 1);
               }
            }

            // --- Save the score ---
            homeScore = board.score[0];
            awayScore = board.score[1];
            board.results[0][i] = board.score[0];
            board.results[1][i] = board.score[1];
         }
      }

      // --- Calculate all remaining matches ---
      renderer.total = board.teamCount >> 1;
      // total is one step per fixture. The header drawn before each match shows the two selected
      // teams and the player's result, not the fixture being simulated. Because showProgressBar
      // increments before drawing, the first bar already shows 1 of total.
      renderer.progress = 0;
      for(int i = 0; i < board.teamCount >> 1; i++) {
         // Show progress before each simulated match
         showProgressBar(renderer.texts[56],
               board.selectedTeams[0], board.selectedTeams[1], homeScore, awayScore);

         board.loadTeam(board.fixtures[0][i], true);
         board.loadTeam(board.fixtures[1][i], false);

         // Skip the player's match (already played above)
         if(board.fixtures[0][i] != board.playerTeam &&
               board.fixtures[1][i] != board.playerTeam) {
            board.simulateMatch(board.fixtures[0][i], board.fixtures[1][i], board.score, fastSim);
            board.results[0][i] = board.score[0];
            board.results[1][i] = board.score[1];
         }
      }

      // --- Show results and advance round ---
      showResultsList();
      // Incremented first, so advanceRound receives the new round number.
      board.round++;
      board.advanceRound(board.round);
      simulating = false;
   }

   /**
    * Displays a progress bar below the match header.
    *
    * @param title          label drawn at the bottom of the screen
    * @param leftTeamIndex  index of the home team
    * @param rightTeamIndex index of the away team
    * @param leftScore      score of the home team
    * @param rightScore     score of the away team
    */
   public void showProgressBar(String title, int leftTeamIndex, int rightTeamIndex,
                              int leftScore, int rightScore) {
      // --- Prepare the canvas ---
      renderer.canDraw = true;
      renderer.clearScreen();
      // canDraw is set just above because drawBackground and drawTopBar return without drawing
      // while it is false.
      drawMatchHeader(leftTeamIndex, rightTeamIndex, leftScore, rightScore);

      // --- Advance the progress counter ---
      renderer.progress++;
      // Clamped so extra calls keep the bar at full width instead of running past the outline.
      if(renderer.progress > renderer.total) {
         renderer.progress = renderer.total;
      }

      // --- Draw the filled part of the bar ---
      renderer.pushClip();
      // total must be non-zero here. Filled width is (viewWidth - 20) * progress / total, e.g.
      // width 176, progress 3, total 8 gives 156 * 3 / 8 = 58.
      renderer.graphics.setClip(10 + renderer.clipMinX, renderer.clipBottom - 35,
            (renderer.viewWidth - 20) * renderer.progress / renderer.total,
            15);
      renderer.graphics.setColor(150, 10, 10);
      renderer.drawRoundShape(4,
            10 + renderer.clipMinX, renderer.clipBottom - 35,
            (renderer.viewWidth - 20) * renderer.progress / renderer.total, 15,
            13, 13);
      renderer.popClip();

      // --- Draw the outline of the bar ---
      renderer.graphics.setColor(255, 255, 255);
      renderer.drawRoundShape(3,
            10 + renderer.clipMinX, renderer.clipBottom - 35, renderer.viewWidth - 20,
            15, 8, 8);

      // --- Draw the progress label ---
      renderer.drawText(1, renderer.centerX,
            renderer.clipBottom - 27,
            title, 0);

      renderer.flushFrame();
   }

   /**
    * Shows the final score of a match until the action key or the key in
    * key5Code is pressed. If the match was aborted, resets the game state.
    */
   public void waitForMatch() {
      renderer.resetFrameTimer();

      // & polls both keys every frame; the loop blocks until either is down.
      while(!renderer.isActionPressed() & !renderer.isKeyHeld(key5Code)) {
         renderer.clearScreen();
         drawMatchHeader(board.selectedTeams[0], board.selectedTeams[1], board.score[0], board.score[1]);
         drawSoftKeys(renderer.texts[37], "");
         renderer.flushFrame();
         renderer.throttleFrame(100);
      }

      if(board.matchAborted) {
         resetGame();
      }

      // Clears key state after the key that ended the wait.
      renderer.releaseAllKeys();
   }

   /**
    * Renders the match header used by waitForMatch() and showProgressBar().
    * Shows background, bars, team badges, team names and scores.
    *
    * @param leftTeamIndex  index of the home team
    * @param rightTeamIndex index of the away team
    * @param leftScore      home score
    * @param rightScore     away score
    */
   public void drawMatchHeader(int leftTeamIndex, int rightTeamIndex,
                              int leftScore, int rightScore) {
      // --- Background ---
      drawBackground(1);
      drawTopBar();

      // --- Team badges ---
      drawIfVisible(leftTeamIndex, renderer.viewWidth >> 2,
            renderer.centerY - 5, 0, true);
      // Badges, names and scores sit at a quarter and three quarters of the width, e.g. 44 and 132
      // at width 176.
      drawIfVisible(rightTeamIndex, (renderer.viewWidth >> 2) * 3,
            renderer.centerY - 5, 0, true);

      // --- Team names ---
      renderer.graphics.setColor(255, 255, 255);
      renderer.setFont(0, 0, 8);
      // A team number doubles as its index into texts, so texts 1 to 16 hold team names.
      renderer.drawText(1, renderer.viewWidth >> 2,
            renderer.centerY - 20,
            renderer.texts[leftTeamIndex],
            0);
      renderer.drawText(1, (renderer.viewWidth >> 2) * 3,
            renderer.centerY - 20,
            renderer.texts[rightTeamIndex],
            0);

      // --- Scores ---
      renderer.graphics.setColor(255, 255, 0);
      renderer.setFont(0, 1, 16);
      renderer.drawText(1, renderer.viewWidth >> 2,
            renderer.centerY + 40,
            Integer.toString(leftScore),
            0);
      renderer.drawText(1, (renderer.viewWidth >> 2) * 3,
            renderer.centerY + 40,
            Integer.toString(rightScore),
            0);
      // Back to the size-8 font after the size-16 scores.
      renderer.setFont(0, 0, 8);
   }

   /**
    * Displays the list of match results of the current round until the
    * action key or the key in key5Code is pressed.
    * Row spacing and first row depend on the round number.
    */
   public void showResultsList() {
      // --- Determine first row and row spacing ---
      int scrollStart = 2;
      // Round 0 and 1 use rowSpacing[0] from row 2, round 2 uses rowSpacing[1] from row 1, round 3
      // uses rowSpacing[2]. pageCounter indexes the 4-entry rowSpacing, so round must not exceed
      // 4.
      int pageCounter = 0;
      if(board.round > 0) {
         pageCounter = board.round - 1;
         if(board.round > 1) {
            scrollStart = 1;
         }
      }

      while(!renderer.isActionPressed() & !renderer.isKeyHeld(key5Code)) {
         // --- Prepare frame ---
         renderer.clearScreen();
         drawBackground(1);
         drawTopBar();
         drawTitle(renderer.texts[55]);
         drawSoftKeys(renderer.texts[37], "");

         renderer.setFont(64, 0, 8);

         // --- Draw each result row ---
         for(int i = 0; i < board.teamCount >> 1; i++) {
            // Team names (left, yellow), clipped before the score column
            renderer.graphics.setColor(255, 255, 0);
            // Names are clipped to leave the width of " 0 - 0 " free for the score column.
            renderer.graphics.setClip(0, lineSpacing,
                  renderer.viewWidth - renderer.getTextWidth(" 0 - 0 "),
                  renderer.viewHeight - lineSpacing);
            renderer.drawText(1, 2,
                  rowSpacing[pageCounter] * (i + scrollStart) + 4,
                  renderer.texts[board.fixtures[0][i]] + " - " + renderer.texts[board.fixtures[1][i]],
                  1);

            // Score (right-aligned, white)
            renderer.graphics.setColor(255, 255, 255);
            // The clip is reset for the score, so each row's names set their own clip again.
            renderer.graphics.setClip(0, 0, renderer.viewWidth, renderer.viewHeight);
            renderer.drawText(1, renderer.viewWidth - 2,
                  rowSpacing[pageCounter] * (i + scrollStart) + 4,
                  board.results[0][i] + " - " + board.results[1][i],
                  -1);
         }

         handleEnd();
         renderer.throttleFrame(renderer.frameRate);
      }

      renderer.releaseAllKeys();
   }

   /**
    * Applies the main-menu choice made by the player:
    *   - 1  → single match
    *   - 2  → cup mode (new / load)
    *   - 3  → team editor
    *   - 4  → options screen
    *   - 5  → text screen "/dat/h1"
    *   - 6  → text screen "/dat/a1"
    *   - 7  → exit confirmation
    */
   public void applyMenuChoice() {
      if(mainMenuSelection == 1) {
         // --- Single match mode ---
         board.matchAborted = false;
         board.singleMatch = true;
         board.pickIndex = 0;
         // Both slots start on team 1; nextFlagPick moves slot 1 off it.
         board.selectedTeams[0] = 1;
         board.selectedTeams[1] = 1;
         // Default speed 3, within the 1..6 range of changeOption.
         board.gameSpeed = 3;
         updateLayout();
         currentScreen = "homeaway";

      } else if(mainMenuSelection == 2) {
         // --- Cup mode ---
         board.matchAborted = false;
         board.singleMatch = false;
         cupLoadable = true;
         currentScreen = "newloadcup";

      } else if(mainMenuSelection == 3) {
         // --- Team editor ---
         currentScreen = "teamedit";

      } else if(mainMenuSelection == 4) {
         // --- Options ---
         currentScreen = "options";

      } else if(mainMenuSelection == 5) {
         renderer.runTextScreen("/dat/h1", 1);

      } else if(mainMenuSelection == 6) {
         renderer.runTextScreen("/dat/a1", 0);

      } else if(mainMenuSelection == 7) {
         // --- Exit confirmation ---
         confirming = true;
      }
   }

   /**
    * Handles the action key on the match screen menu. The action depends on
    * the current focus row.
    */
   public void handleMainAction() {
      if(focusRow == 1) {
         // While allowSwap is set, the action only ends this menu via menuDone.
         if(!allowSwap) {
            if(board.singleMatch) {
               // Single match: play and return to menu
               startMatch(board.selectedTeams[0], board.selectedTeams[1], board.secondOption);
               // waitForMatch resets the game itself after an abort; resetGame below runs in
               // either case.
               waitForMatch();
               resetGame();
               currentScreen = "mainmenu";
               matchEnded = true;
            } else {
               // Cup match: play a round and go to the cup screen
               playRound();
               currentScreen = "eurocup";
            }
         } else {
            menuDone = true;
         }

      } else if(focusRow == 2) {
         // --- Open the formation editor ---
         currentScreen = "formation";

      } else if(focusRow == 3) {
         // --- Show confirmation dialog ---
         confirming = true;
      }
   }

   /**
    * Changes the value of the option row selected by matchOptionSelection:
    *   - 3: level, 0..5 (wraps)
    *   - 4: game speed, 1..6 (wraps, single match only)
    *   - 1: first toggle (forced off outside single match)
    *   - 2: second toggle (forced off outside single match)
    *   - 5: team level, 1..4 (wraps), then reloads the teams
    *
    * @param direction "left" to decrease, anything else to increase
    */
   public void changeOption(String direction) {
      if(matchOptionSelection == 3) {
         // direction is compared by reference, so callers must pass the literal "left"; any other
         // string, even a built copy of "left", counts as increasing.
         if(direction == "left") {
            board.level--;
            // Level wraps within 0..5 in both directions.
            if(board.level < 0) {
               board.level = 5;
            }
         } else {
            board.level++;
            if(board.level > 5) {
               board.level = 0;
            }
         }
      } else if(matchOptionSelection == 4 & board.singleMatch) {
         // Reached only in single match; in cup mode row 4 matches no branch and the speed is
         // unchanged.
         if(direction == "left") {
            board.gameSpeed--;
            if(board.gameSpeed < 1) {
               board.gameSpeed = 6;
            }
         } else {
            board.gameSpeed++;
            if(board.gameSpeed > 6) {
               board.gameSpeed = 1;
            }
         }
      } else if(matchOptionSelection == 1) {
         // The toggles ignore direction; outside single match they are always forced off.
         if(!board.singleMatch) {
            board.firstOption = false;
         } else if(board.firstOption) {
            board.firstOption = false;
         } else {
            board.firstOption = true;
         }
      } else if(matchOptionSelection == 2) {
         if(!board.singleMatch) {
            board.secondOption = false;
         } else if(board.secondOption) {
            board.secondOption = false;
         } else {
            board.secondOption = true;
         }
      } else if(matchOptionSelection == 5) {
         if(direction == "left") {
            board.teamLevel--;
            if(board.teamLevel < 1) {
               board.teamLevel = 4;
            }
            // Team data is reloaded after every team-level change.
            refreshTeams();
         } else {
            board.teamLevel++;
            if(board.teamLevel > 4) {
               board.teamLevel = 1;
            }
            refreshTeams();
         }
      }
   }

   /**
    * Resets the game to its initial state:
    *   - clears team selection and cup data
    *   - returns the menu cursors to their default positions
    *   - resets the team data
    */
   public void resetGame() {
      // --- Reset team and cup state ---
      board.teamCount = 16;
      board.cupStarted = false;
      board.cupFinished = false;
      board.selectedTeams[0] = 1;
      board.selectedTeams[1] = 1;
      board.pickIndex = 0;
      focusRow = 1;
      matchOptionSelection = 3;
      mainMenuSelection = 1;
      board.playerHome = true;
      confirming = false;
      cupFlagPending = false;
      cupFlagToggle = false;
      cupAtStart = true;
      cupPending = false;
      board.firstOption = true;
      board.secondOption = true;
      editing = false;
      editingPlayer = false;

      cupSelection = 1;

      // --- Reset grid cursor and scroll offset ---
      editCol = 0;
      editRow = 0;
      scrollOffset = 0;

      // --- Reset formation cursors ---
      formationCursor[0] = 0;
      formationCursor[1] = 0;
      benchCursor = 0;

      // teamStatus must hold at least 31 entries.
      for(int i = 0; i < 31; i++) {
         board.teamStatus[i] = 0;
      }

      // Runs last, after teamCount and the selections are back at their defaults.
      board.resetTeams();
   }

   /**
    * Reloads the team data. While bob image 60 is not loaded, both the home (0)
    * and away (1) slots are loaded first with and then without the preview flag.
    */
   public void refreshTeams() {
      // Only while bob image 60 is not loaded. Each slot is loaded first with loadPreview set and
      // then with it cleared, so the flag ends false.
      if(renderer.bobImages[60] == null) {
         board.loadPreview[0] = true;
         board.loadTeamData(0, board.selectedTeams[0]);
         board.loadPreview[0] = false;
         board.loadTeamData(0, board.selectedTeams[0]);
         board.loadPreview[1] = true;
         board.loadTeamData(1, board.selectedTeams[1]);
         board.loadPreview[1] = false;
         board.loadTeamData(1, board.selectedTeams[1]);
      }
      // Runs whether or not the slots were reloaded.
      board.updateTeams();
   }

   /**
    * Draws the heading of the cup screen, depending on the current cup state:
    *   - At the start: the selected cup text with pulsing side arrows.
    *   - While a slot is pending: the team in the selected grid cell.
    *   - While a flag is pending: the chosen team, arrows and its badge.
    *   - Otherwise: text 50.
    */
   public void drawMenuTitle() {
      renderer.graphics.setColor(255, 255, 0);
      renderer.setFont(0, 1, 0);

      if(cupAtStart) {
         // cupSelection picks texts from 46 up, e.g. 1 gives text 46.
         renderer.drawText(1, renderer.centerX, (renderer.viewHeight >> 2) - 20,
               renderer.texts[45 + cupSelection],
               0);
         renderer.graphics.setColor(255, 230 -
               renderer.abs(renderer.getCos((int)((System.currentTimeMillis() / 5L) % 360L))),
               0);
         drawSideArrows((renderer.viewHeight >> 2) - 20);
      } else if(cupPending) {
         renderer.drawText(1, renderer.centerX, (renderer.viewHeight >> 2) - 12,
               renderer.texts[board.cupGrid[editCol][editRow]],
               0);
      } else if(cupFlagPending) {
         renderer.drawText(1, renderer.centerX - 10, (renderer.viewHeight >> 2) - 20,
               renderer.texts[cupChoice],
               0);
         if(!cupFlagToggle) {
            // Pulsing arrows
            renderer.graphics.setColor(255,
                  230 - renderer.abs(renderer.getCos((int)((System.currentTimeMillis() / 5L) % 360L))),
                  0);
            drawLeftArrow(renderer.viewWidth - 5,
                  (renderer.viewHeight >> 2) - 20);
            drawRightArrow(renderer.viewWidth - 42,
                  (renderer.viewHeight >> 2) - 20);
         }
         drawIfVisible(cupChoice, renderer.viewWidth - 22,
               lineSpacing + 2, 0, true);
      } else if(!cupAtStart && !cupPending && !cupFlagPending) {
         renderer.drawText(1, renderer.centerX, (renderer.viewHeight >> 2) - 20,
               renderer.texts[50],
               0);
      }
   }

   /**
    * Renders the 4x4 flag grid depending on the active screen.
    *   - "selectflag"  : 16 team badges with spinners on the selected teams.
    *   - "teamedit"    : 16 team badges with a spinner on the edited team.
    *   - default       : cup grid badges, empty cells drawn as circles.
    */
   public void drawTeamGrid() {
      if(!renderer.canDraw) {
         return;
      }

      // & binds tighter than |, so this reads selectflag OR (cup_selectflag AND cupPending).
      if(currentScreen == "selectflag" | currentScreen == "cup_selectflag" & cupPending) {
         drawSelectionBar(renderer.centerX - renderer.centerX / 2 + 8, 5, renderer.centerX / 9, flagPage);
      }

      // cnt numbers the cells 1 to 16 row by row, so team t sits in column (t - 1) % 4, row (t -
      // 1) / 4; team 6 is column 1, row 1. Columns are viewWidth / 5 apart, e.g. 35 px at width
      // 176.
      for(int i = 0, cnt = 1; i < 4; i++) {
         for(int j = 0; j < 4; j++) {
            if(currentScreen == "selectflag") {
               drawIfVisible(cnt, renderer.viewWidth / 5 * (j + 1),
                     19 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1), 0, false);
               cnt++;

               // Show spinners on selected team slots
               if((board.selectedTeams[0] - 1) % 4 == j &&
                     (board.selectedTeams[0] - 1) / 4 == i &&
                     board.pickIndex > 0) {
                  // Slot 0's team gets a green spinner once it is locked (pickIndex > 0).
                  drawSpinner(renderer.viewWidth / 5 * (j + 1) - 2,
                        18 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                        30, false);
               }
               if((board.selectedTeams[1] - 1) % 4 == j &&
                     (board.selectedTeams[1] - 1) / 4 == i &&
                     board.pickIndex > 1) {
                  // Slot 1's team gets a red spinner once pickIndex > 1.
                  drawSpinner(renderer.viewWidth / 5 * (j + 1) - 2,
                        18 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                        30, true);
               }
               // Marks the team being picked in the current slot; pickIndex < 2 keeps this to the
               // two slots.
               if((board.selectedTeams[board.pickIndex] - 1) % 4 == j &&
                     (board.selectedTeams[board.pickIndex] - 1) / 4 == i &&
                     board.pickIndex < 2) {
                  if(board.pickIndex == 0) {
                     drawSpinner(renderer.viewWidth / 5 * (j + 1) - 2,
                           18 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                           30, false);
                  } else {
                     drawSpinner(renderer.viewWidth / 5 * (j + 1) - 2,
                           18 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                           30, true);
                  }
               }

            } else if(currentScreen == "teamedit") {
               // --- Team-edit screen ---
               drawIfVisible(cnt, 10 + renderer.viewWidth / 5 * (j + 1) - 8,
                     20 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1), 0, false);
               drawSpinner(renderer.viewWidth / 5 * (editCol + 1),
                     19 + (renderer.viewHeight / 3 << 1) / 4 * (editRow + 1),
                     30, false);
               cnt++;
            } else if(board.cupGrid[j][i] == 0) {
               // Empty cell
               renderer.graphics.setColor(255, 255, 255);
               // cupGrid is indexed [column][row], and 0 marks an empty cell. The 30x30 circle is
               // shifted left 15 px to centre it on the column x.
               renderer.graphics.drawArc(renderer.viewWidth / 5 * (j + 1) - 15,
                     19 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1),
                     30, 30, 0, 360);
            } else {
               // Draw the team badge
               drawIfVisible(board.cupGrid[j][i],
                     10 + renderer.viewWidth / 5 * (j + 1) - 8,
                     20 + (renderer.viewHeight / 3 << 1) / 4 * (i + 1), 0, false);
            }
         }
      }

      // --- Draw spinners for special states ---
      if(cupPending) {
         drawSpinner(renderer.viewWidth / 5 * (editCol + 1),
               19 + (renderer.viewHeight / 3 << 1) / 4 * (editRow + 1),
               30, false);
      }
      if(!cupAtStart && !cupFlagPending && !cupPending) {
         drawSpinner(renderer.viewWidth / 5 * (editCol + 1),
               19 + (renderer.viewHeight / 3 << 1) / 4 * (editRow + 1),
               30, false);
      }
      if(cupFlagPending && cupFlagToggle) {
         drawSpinner(renderer.viewWidth / 5 * (editCol + 1),
               19 + (renderer.viewHeight / 3 << 1) / 4 * (editRow + 1),
               30, false);
      }
   }

   /**
    * Draws a rotating arc made of 5 segments below the given centre
    * (green shades for the first team, red shades for the second).
    */
   public void drawSpinner(int cx, int cY, int radius, boolean isEnemy) {
      int offset = radius >> 1;
      // One full turn every 1440 ms (milliseconds / 4, mod 360).
      int rotation = (int)((System.currentTimeMillis() >> 2) % 360L);

      if(isEnemy) {
         // Offset by half a turn so a second-team spinner on the same cell sits opposite the
         // first.
         rotation -= 180;
      }

      // Draw 5 segments in lighter and lighter colours
      for(int i = 0; i < 5; i++) {
         if(!isEnemy) {
            renderer.graphics.setColor(i * 50, 255, i * 50);
         } else {
            renderer.graphics.setColor(255, i * 50, i * 50);
         }
         // Each of the 5 segments spans 30 degrees behind the previous one, 150 degrees in all,
         // lightening as i * 50 reaches 200. The second arc, one pixel larger, thickens the
         // stroke.
         renderer.graphics.drawArc(cx - offset, cY, radius, radius, rotation - 30 * i, 30);
         renderer.graphics.drawArc(cx - offset - 1, cY - 1, radius + 2, radius + 2, rotation - 30 * i, 30);
      }
   }

   /**
    * Draws the header of the team selection: the two side labels
    * (texts 25 and 26, swapped by currentGroup) and the selected team names.
    */
   public void drawHeader() {
      renderer.setFont(0, 0, 8);
      renderer.graphics.setColor(255, 255, 0);
      updateSideIndex();

      // --- Side labels ---
      renderer.drawText(1, 2, lineSpacing + 2 + renderer.halfLineHeight,
            renderer.texts[25 + currentGroup],
            1);
      // currentGroup must be 0 or 1. The left label is text 25 + currentGroup and this one 26 -
      // currentGroup, so 0 gives 25/26 and 1 swaps them.
      renderer.drawText(1, renderer.viewWidth - 2, lineSpacing + 2 +
            renderer.halfLineHeight,
            renderer.texts[26 - currentGroup],
            -1);

      // --- Left team name ---
      renderer.graphics.setColor(255, 255, 255);
      renderer.drawText(1, 2, lineSpacing + 4 +
            (renderer.getFontHeight() + renderer.halfLineHeight),
            renderer.texts[board.selectedTeams[0]],
            1);

      // --- Right team name ---
      if(board.pickIndex > 0) {
         // The right name appears only once slot 0 is locked.
         renderer.drawText(1, renderer.viewWidth - 2,
               lineSpacing + 4 + (renderer.getFontHeight() +
                     renderer.halfLineHeight),
               renderer.texts[board.selectedTeams[1]],
               -1);
      }
   }

   /**
    * Draws the horizontal lines below the top bar and above the bottom bar.
    */
   public void drawTopBar() {
      if(!renderer.canDraw) {
         return;
      }
      renderer.graphics.setColor(255, 255, 255);
      renderer.drawPrimitive(0, 0, lineSpacing, renderer.viewWidth, lineSpacing);
      renderer.drawPrimitive(0, 0, renderer.viewHeight - lineSpacing,
            renderer.viewWidth, renderer.viewHeight - lineSpacing);
   }

   /**
    * Draws the horizontal line above the bottom bar.
    */
   public void drawBottomBar() {
      if(!renderer.canDraw) {
         return;
      }
      renderer.graphics.setColor(255, 255, 255);
      renderer.drawPrimitive(0, 0, renderer.viewHeight - lineSpacing,
            renderer.viewWidth, renderer.viewHeight - lineSpacing);
   }

   /**
    * Fills the area between the top and the bottom bar with a brown background.
    */
   public void drawBackground(int anchor) {
      if(!renderer.canDraw) {
         return;
      }
      renderer.pushClip();
      // Fills only between the bars, e.g. y 16 to 192 at height 208 with lineSpacing 16.
      renderer.graphics.setClip(0, lineSpacing, renderer.viewWidth,
            renderer.viewHeight - (lineSpacing << 1));
      renderer.graphics.setColor(189, 154, 115);
      renderer.drawPrimitive(2, 0, 0, renderer.viewWidth,
            renderer.viewHeight);
      renderer.popClip();
   }

   /**
    * Draws one animated menu cursor sprite and moves its y position toward
    * the target by 1/8 of the remaining distance plus 1 per frame.
    *
    * @param xPos     x position
    * @param yPos     current y position
    * @param leftSide true for the cursor left of the menu, false for the right one
    * @param targetY  target y position
    * @return updated yPos
    */
   public int animatePlayerY(int xPos, int yPos, boolean leftSide, int targetY) {
      // Horizontal sway derived from a cosine wave
      if(leftSide) {
         xPos -= renderer.abs(renderer.getCos(
               (int)((System.currentTimeMillis() >> 3) % 360L))) >> 2;
      } else if(!leftSide) {
         xPos += renderer.abs(renderer.getCos(
               (int)((System.currentTimeMillis() >> 3) % 360L))) >> 2;
      }

      // Proportional vertical approach toward target
      if(yPos > targetY) {
         // Moves 1/8 of the distance plus 1, e.g. 40 px away gives a step of 6. The +1 stops it
         // stalling under 8 px, and the step never exceeds the distance, so it never overshoots.
         yPos -= (yPos - targetY >> 3) + 1;
      } else if(yPos < targetY) {
         yPos += (targetY - yPos >> 3) + 1;
      }

      // Clip to one 16x16 frame of the sprite strip
      renderer.graphics.setClip(xPos - 8, yPos - 8, 16, 16);

      // Pick one of 8 frames by time
      int frameX = xPos - ((int)((System.currentTimeMillis() >> 7) % 8L) << 4);
      // The frame index changes every 128 ms and cycles over 8 frames. The strip is shifted left
      // 16 px per frame so the 16x16 clip shows just that frame.
      renderer.drawBob(5, frameX - 8, yPos - 8, 4 | 0x10);

      // Restores the full clip after the single-frame clip above.
      renderer.graphics.setClip(0, 0, renderer.viewWidth, renderer.viewHeight);
      return yPos;
   }

   /**
    * Draws the 7 main-menu entries as a vertical list centred around centerY,
    * with animated cursors on both sides of the selected entry.
    *
    * @param centerX centre x (not used)
    * @param centerY centre y
    * @param height  number of rows (used to centre the list vertically)
    */
   public void drawMainMenu(int centerX, int centerY, int height) {
      if(!renderer.canDraw) {
         return;
      }
      renderer.setFont(0, 1, 8);

      // Centres the rows: with 7 rows of 16 px the list starts 56 px above centerY, plus
      // halfLineHeight.
      int startY = centerY - (height * lineSpacing >> 1) + renderer.halfLineHeight;

      // --- Draw the animated side cursors ---
      targetY = animatePlayerY(renderer.centerX - 45, targetY, true,
            startY + 6 + lineSpacing * (mainMenuSelection - 1));
      // The second call starts from the y the first call just returned, so targetY eases toward
      // the row twice per frame and the right cursor is drawn one step ahead of the left one.
      targetY = animatePlayerY(renderer.centerX + 45, targetY, false,
            startY + 6 + lineSpacing * (mainMenuSelection - 1));

      // --- Draw each label ---
      renderer.graphics.setColor(255, 255, 255);
      setSlotColor(1, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            renderer.halfLineHeight, renderer.texts[17], 0);
      setSlotColor(2, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 1 + renderer.halfLineHeight,
            renderer.texts[18],
            0);
      setSlotColor(3, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 2 + renderer.halfLineHeight,
            renderer.texts[19],
            0);
      setSlotColor(4, mainMenuSelection);
      // Entries 4 to 6 use texts 65 to 67. Slot numbers must match the choices in applyMenuChoice.
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 3 + renderer.halfLineHeight,
            renderer.texts[65],
            0);
      setSlotColor(5, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 4 + renderer.halfLineHeight,
            renderer.texts[66],
            0);
      setSlotColor(6, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 5 + renderer.halfLineHeight,
            renderer.texts[67],
            0);
      setSlotColor(7, mainMenuSelection);
      renderer.drawText(1, renderer.centerX, startY +
            lineSpacing * 6 + renderer.halfLineHeight,
            renderer.texts[20],
            0);
   }

   /**
    * Sets the drawing colour for a menu slot depending on whether it is
    * the selected one: selected -> (255,200,0); otherwise white.
    */
   public void setSlotColor(int slot, int selected) {
      if(slot == selected) {
         renderer.graphics.setColor(255, 200, 0);
      } else {
         renderer.graphics.setColor(255, 255, 255);
      }
   }
}

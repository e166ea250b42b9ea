import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

	public int[][] laneCounts = new int[2][3];
	public int homePenaltyTimer = 0;
	public int activeSide = 0;
	public int extraUnitState = 2;
	public int skillLevel = 3;
	public int stage = 0;
	public int matchState = 0;
	public int elapsedTicks = 0;
	public int currentSide = 0;
	public int aiTick = 0;
	public int inputCode;
	public int roundState = 0;
	public int flagA = 0;
	public int kickTimer = 0;
	public int ballHolder = 0;
	public int waitTicks = 0;
	public boolean flagSet;
	public boolean kickPressed;     // kick button held this frame
	public boolean passPressed;     // pass button held this frame
	public boolean isCorner;
	public boolean hasNet;
	public boolean isPenalty;
	public boolean aiEnabled = true;
	public int turnIndex;
	public int scoreFlash = 0;
	public int animTick = 0;
	public boolean allowSwap = false;
	public boolean matchEnded = true;
	public boolean ballTouchedThisTick = false;
	public boolean gameOver = false;
	public boolean firstHalf = true;
	public int foulFlag = 0;
	public int extraTime = 0;
	public int matchDurationMs = 0;

	public int key1Code;
	public int key2Code;
	public int key3Code;
	public int key4Code;
	public int key5Code;

	public int tackleTicks = 0;
	public int closestDistance = 0;
	public int idleTickCount = 0;
	public int activePlayer = 0;
	public int clockTicks = 0;
	public int restartDelay = 0;
	public int cameraMode = 0;
	public int freezeTimer = 0;
	public boolean ballFrame = false;
	public int menuCount = 5;
	public int playerStamina = 20;
	public int assistIndex = 0;
	public boolean showHud = true;
	public int cursorSlot = 0;
	public int phaseTicks = 0;
	public int matchCount = 0;
	public int restartTimer = 0;
	public int roundNumber = 0;
	public boolean finished = false;
	public boolean cornerTaken = false;
	public boolean pauseFlag = false;
	public boolean slowMotion = false;

	public Camera fieldView;
	public Camera cupView;
	public Camera walkRightView;
	public Camera aimLeftView;
	public Camera menuView;
	public Camera scoreView;
	public Camera overlayView;

	public int aimX;
	public int aimY;
	public int aimDirection;
	public int targetX;
	public int targetY;

	public int fieldTop = 0;
	public int fieldMid = 0;
	public int courtWidth = 3000;

	public int eventBaseTime = 10000;
	/**
	 * Field initializers run in declaration order. eighthWidth must stay above fieldDepth, because
	 * fieldDepth reads it. For example, a courtSize of 2000 gives 1000 and 3000.
	 */
	public int eighthWidth = courtSize >> 1;
	public int fieldDepth  = courtSize + eighthWidth;

	public int minX = 0;
	public int ballPosition = 0;
	public int animSteps = 0;
	public int frameIndex = 0;

	public Unit[] units = new Unit[26];
	public Team[] players = new Team[2];
	public int controlledSide = 0;
	public int maxSubsPerTeam = 5;
	/**
	 * The array is sized from maxSubsPerTeam when the object is built. Raising maxSubsPerTeam
	 * later makes the particle loop in startMatch index past the end.
	 */
	public Particle[] particles = new Particle[maxSubsPerTeam];

	public BasketballCanvas renderer;

	public int moveTimer = 0;
	public boolean exiting = false;

	// Game state
	public String currentScreen = "mainmenu";
	public int mainMenuSelection = 1;
	public int matchOptionSelection = 3;
	public int focusRow = 1;

	public boolean editing = false;
	public boolean editingPlayer = false;
	public int[] formationCursor = new int[2];
	public int cursorTeam = 0;
	public int benchCount = 0;
	public int benchCursor = 0;
	public int mainMenuCount = 7;

	public int cupSelection = 1;
	public boolean cupFlagPending = false;
	public boolean cupFlagToggle = false;
	public boolean cupAtStart = true;
	public boolean cupPending = false;
	public boolean confirming = false;
	public boolean ended = false;
	public boolean highlightEnabled = false;
	public boolean advancedMenu = false;
	public boolean cupLoadable = true;

	public int saveSlot = 0;
	public int optionIndex = 0;
	public int cupChoice = 1;
	public int chosenValue = 0;
	public int editCol = 0;
	public int editRow = 0;
	public int scrollOffset = 0;
	public int lives = 4;

	public SeasonData board;

	public int[] lineupIndex = new int[2];

	public void handleInput() {
		// While a binding slot is highlighted, the next key pressed is stored in slot optionIndex
		// (1..5). A key already bound to any slot, including this one, is ignored. Either way all
		// keys are released and the method returns, so the press cannot also move through the
		// menu.
		if(highlightEnabled && renderer.getPressedKey() != 0){
			int pressedKey = renderer.getPressedKey();

			if(pressedKey != key1Code && pressedKey != key2Code && pressedKey != key3Code && pressedKey != key4Code && pressedKey != key5Code){

				if(optionIndex == 1){
					key1Code = renderer.getPressedKey();
				}
				if(optionIndex == 2){
					key2Code = renderer.getPressedKey();
				}
				if(optionIndex == 3){
					key3Code = renderer.getPressedKey();
				}
				if(optionIndex == 4){
					key4Code = renderer.getPressedKey();
				}
				if(optionIndex == 5){
					key5Code = renderer.getPressedKey();
				}

			}

			renderer.releaseAllKeys();
			highlightEnabled = false;
			return;
		}

		if(confirming){
			checkMenuExit();
		}else{

			if(renderer.isUpHeld()){
				if(currentScreen == "mainmenu"){

					renderer.releaseUp();

					mainMenuSelection--;

					if (mainMenuSelection < 1){
						mainMenuSelection = mainMenuCount;
					}

				}else if(currentScreen == "selectflag"){

					renderer.releaseUp();

					shiftFormationBack();

				}else if(currentScreen == "matchoption"){

					renderer.releaseUp();

					matchOptionSelection--;

					// This menu only cycles between selections 3 and 4.
					if(matchOptionSelection < 3){
						matchOptionSelection = 4;
					}
				}else if(currentScreen == "options"){

					renderer.releaseUp();

					if(!highlightEnabled && optionIndex > 0){
						optionIndex--;
					}
				}else if(currentScreen == "matchmenu"){

					renderer.releaseUp();

					focusRow--;
					if(focusRow < 1)
						focusRow=3;

				}else if(currentScreen == "formation"){

					renderer.releaseUp();

					if(editing == true){
						formationCursor[cursorTeam]--;     // move up
						if(formationCursor[cursorTeam] < 0)
							formationCursor[cursorTeam] = board.playersPerTeam - 1;  // wrap

						scrollSquadList(formationCursor[cursorTeam], true);
					}else{
						int activeIndex = benchCursor;

						if(activeIndex > 0){
							benchCursor--;
						}
					}

				}else if(currentScreen == "teamedit"){
					renderer.releaseUp();
					editRow--;

					if(editRow < 0){
						editRow=3;
					}

				}else if(currentScreen == "cup_selectflag"){
					renderer.releaseUp();
					if(cupPending || (cupFlagPending && cupFlagToggle)){
						editRow--;

						if(editRow < 0){
							editRow=3;
						}
						// editRow and editCol wrap within 0..3 and index board.grid directly, so
						// the grid must be at least 4 by 4. Stats are reloaded after every move.
						loadTeamStats(board.grid[editCol][editRow]);
					}
				}
				else if(currentScreen == "playeredit"){

					renderer.releaseUp();

					if(editingPlayer == false){
						formationCursor[cursorTeam]--;     // move up
						if(formationCursor[cursorTeam] < 0)
							formationCursor[cursorTeam] = board.playersPerTeam - 1;  // wrap

						scrollSquadList(formationCursor[cursorTeam], true);
					}

				}else if(currentScreen == "loadgame" || currentScreen == "savegame"){
					renderer.releaseUp();

					// Up and down do not move the slot here. They only refresh the slot list, and
					// left and right choose among slots 0..2.
					loadSaveSlots();
				}
				else if(currentScreen == "newloadcup"){

					renderer.releaseUp();

					cupLoadable = true;

				}

			}

			if(renderer.isDownHeld()){

				if(currentScreen == "mainmenu"){

					renderer.releaseDown();

					mainMenuSelection++;

					if(mainMenuSelection > mainMenuCount)
						mainMenuSelection = 1;
				}
				else if(currentScreen == "selectflag"){

					renderer.releaseDown();

					shiftFormationForward();

				}
				else if(currentScreen == "matchoption"){

					renderer.releaseDown();

					matchOptionSelection++;

					if(matchOptionSelection > 4){
						matchOptionSelection = 3;
					}

				}
				else if(currentScreen == "options"){

					renderer.releaseDown();

					if(!highlightEnabled && optionIndex < 5){
						optionIndex++;
					}

				}
				else if(currentScreen == "matchmenu"){

					renderer.releaseDown();

					focusRow++;
					if(focusRow > 3)
						focusRow = 1;

				}else if(currentScreen == "formation"){

					renderer.releaseDown();

					if(editing == true){
						formationCursor[cursorTeam]++;     // move down
						if(formationCursor[cursorTeam] >= board.playersPerTeam)
							formationCursor[cursorTeam] = 0;  // wrap top

						scrollSquadList(formationCursor[cursorTeam], false);

					}else{
						// The bench cursor stops once benchCursor plus benchCount reaches
						// playersPerTeam. For example, with 11 players and 5 on the bench it stops
						// at 6.
						int activeIndex = benchCursor + benchCount;
						if(activeIndex < board.playersPerTeam ){
							benchCursor++;
						}
					}

				}else if(currentScreen == "teamedit"){
					renderer.releaseDown();
					editRow++;

					if(editRow > 3){
						editRow=0;
					}

				}else if(currentScreen == "cup_selectflag"){
					renderer.releaseDown();

					if(cupPending || (cupFlagPending && cupFlagToggle)){
						editRow++;

						if(editRow > 3){
							editRow=0;
						}
						loadTeamStats(board.grid[editCol][editRow]);
					}
				}
				else if(currentScreen == "playeredit"){

					renderer.releaseDown();

					if(editingPlayer == false){
						formationCursor[0]++;     // move down
						if(formationCursor[0] >= board.playersPerTeam)
							formationCursor[0] = 0;  // wrap top

						scrollSquadList(formationCursor[0], false);

					}
				}

				else if(currentScreen == "loadgame" || currentScreen == "savegame"){
					renderer.releaseDown();
					loadSaveSlots();
				}
				else if(currentScreen == "newloadcup"){

					renderer.releaseDown();
					cupLoadable = false;

				}
				else if(currentScreen == "eurocup"){

					renderer.releaseDown();
					currentScreen = "savegame";
					loadSaveSlots();
				}

			}

			if(renderer.isLeftHeld()){

				if(currentScreen != "mainmenu"){
					if(currentScreen == "homeaway"){

						renderer.releaseLeft();
						board.isHomeTeam = true;

					}
					else if(currentScreen == "selectflag"){

						renderer.releaseLeft();

						stepFormationBack();
					}

					else if(currentScreen == "matchoption"){

						renderer.releaseLeft();

						changeOption("left");

					}
					else if(currentScreen == "options"){

						renderer.releaseLeft();

						if(optionIndex == 0){
							if(renderer.soundEnabled > 0){
								renderer.soundEnabled = 0;
								renderer.stopSound(1);
							}else{
								renderer.soundEnabled = 1;
							}
						}

					}else if(currentScreen == "formation"){

						renderer.releaseLeft();

						if(board.version <= 1 ){
							board.version = board.menuMode;
						}else {
							board.version--;
						}

						loadTeamData(board.version);
					}
					else if(currentScreen == "teamedit"){

						renderer.releaseLeft();

						editCol--;
						if(editCol<0){
							editCol=3;
						}

					}else if(currentScreen == "cup_selectflag"){
						renderer.releaseLeft();

						if(cupAtStart){
							if(cupSelection > 1){
								cupSelection--;
							}else{
								cupSelection = 3;

							}
						}else{

							if(cupPending || (cupFlagPending && cupFlagToggle)){

								editCol--;
								if(editCol<0){
									editCol=3;
								}
								loadTeamStats(board.grid[editCol][editRow]);
							}
							else if(cupFlagPending && cupFlagToggle == false){
								cupChoice = findNextValue(false);
							}
						}
					}
					else if(currentScreen == "eurocup"){
						// Unlike the other screens, these branches do not release the key, so
						// holding it keeps scrolling. The offset moves in steps of lives and stays
						// at or below 0. With a viewWidth of 240 and lives 4, it runs from 0 down
						// to -84.
						if(scrollOffset <= -lives)
							scrollOffset+=lives;
					}else if(currentScreen == "loadgame" || currentScreen == "savegame"){

						renderer.releaseLeft();

						if(saveSlot > 0 ){
							saveSlot--;
						}

						loadSaveSlots();
					}

				}
			}
			if(renderer.isRightHeld()){

				if(currentScreen == "mainmenu"){

				}else{

					if(currentScreen == "homeaway"){

						renderer.releaseRight();
						board.isHomeTeam = false;

					}
					else if(currentScreen == "selectflag"){

						renderer.releaseRight();

						stepFormationForward();
					}
					else if(currentScreen == "matchoption"){

						renderer.releaseRight();

						changeOption("right");
					}
					else if(currentScreen == "options"){

						renderer.releaseRight();

						if(optionIndex == 0){
							if(renderer.soundEnabled > 0){
								renderer.soundEnabled = 0;
								renderer.stopSound(1);
							}else{
								renderer.soundEnabled = 1;
							}
						}

					}
					else if(currentScreen == "formation"){

						renderer.releaseRight();

						if(board.version >= board.menuMode ){
							board.version = 1;
						}else {
							board.version++;
						}

						loadTeamData(board.version);

					}else if(currentScreen == "teamedit"){
						renderer.releaseRight();
						editCol++;
						if(editCol>3){
							editCol=0;
						}

					}else if(currentScreen == "cup_selectflag"){
						renderer.releaseRight();
						if(cupAtStart){

							if(cupSelection < 3){
								cupSelection++;
							}else{
								cupSelection = 1;

							}

						}else{

							if(cupPending || (cupFlagPending && cupFlagToggle)){
								editCol++;
								if(editCol>3){
									editCol=0;
								}
								loadTeamStats(board.grid[editCol][editRow]);
							}
							else if(cupFlagPending && cupFlagToggle == false){
								cupChoice = findNextValue(true);
							}
						}
					}
					else if(currentScreen == "eurocup"){
						if(scrollOffset > -(324-renderer.viewWidth)){
							scrollOffset -= lives;
						}
					}else if(currentScreen == "loadgame" || currentScreen == "savegame"){
						renderer.releaseRight();

						if(saveSlot < 2 ){
							saveSlot++;
						}

						loadSaveSlots();
					}
				}
			}
			// The single | evaluates both key checks every time.
			if(renderer.isActionPressed()| renderer.isKeyHeld(key5Code)){
				if(currentScreen == "mainmenu"){

					// Keys are released before the action, so a held key does not fire again on
					// the next call or on the screen the action switches to.
					renderer.releaseAllKeys();

					applyMenuChoice();
				}
				else if(currentScreen == "homeaway"){

					renderer.releaseAllKeys();

					currentScreen = "selectflag";
					loadTeamStats(1);

				}
				else if(currentScreen == "selectflag"){
					renderer.releaseAllKeys();
					nextFlagPick();

				}else if(currentScreen == "matchoption"){

					renderer.releaseAllKeys();

					currentScreen = "matchmenu";
					focusRow = 1;
					board.loadTeamRecords(board.teamPicks[0], true);
					board.loadTeamRecords(board.teamPicks[1], false);

				}else if(currentScreen == "options"){
					renderer.releaseAllKeys();
					// Slot 0 is the sound toggle, so only rows 1..5 can enter key capture.
					if(!highlightEnabled && optionIndex >0){
						highlightEnabled = true;
					}

				}
				else if(currentScreen == "matchmenu"){

					renderer.releaseAllKeys();
					handleMainAction();

				}else if(currentScreen == "formation"){

					renderer.releaseAllKeys();
					handlePairing();

				}
				else if(currentScreen == "cup_selectflag"){
					renderer.releaseAllKeys();

					advanceMenuState();
				}
				else if(currentScreen == "eurocup"){
					renderer.releaseAllKeys();

					checkCupOptions();
				}
				else if(currentScreen == "losercup"){
					renderer.releaseAllKeys();

					resetGame();

					currentScreen = "mainmenu";
					matchEnded = true;

				}
				else if(currentScreen == "winnercup"){

					renderer.releaseAllKeys();

					resetGame();
					currentScreen = "mainmenu";
					matchEnded = true;
				}
				else if(currentScreen == "teamedit"){

					renderer.releaseAllKeys();

					startPlayerEdit();

				}
				else if(currentScreen == "playeredit"){

					renderer.releaseAllKeys();

					if(editingPlayer == false){
						editingPlayer = true;
					}else{
						editingPlayer = false;
					}
				}
				else if(currentScreen == "loadgame" || currentScreen == "savegame"){
					renderer.releaseAllKeys();
					toggleSaveMenu();
				}
				else if(currentScreen == "newloadcup"){

					renderer.releaseAllKeys();
					handleCupMenu();
				}


			}
			if(renderer.isBackHeld()){

				if(currentScreen == "homeaway"){
					renderer.releaseBack();
					board.isHomeTeam = true;
					currentScreen = "mainmenu";
					matchEnded = true;
				}
				else if(currentScreen == "selectflag"){

					renderer.releaseBack();

					// Each back step resets the current pick to 1 and steps to the previous pick.
					// Backing out of pick 0 returns to the home and away choice.
					if(board.spareIndex > 0){
						board.teamPicks[board.spareIndex] = 1;
						board.spareIndex--;
					}
					else{
						board.teamPicks[board.spareIndex] = 1;
						updateLayout();
						currentScreen = "homeaway";
					}
				}
				else if(currentScreen == "matchoption"){
					renderer.releaseBack();

					if(board.hasData){
						currentScreen = "selectflag";
					}else{
						currentScreen = "eurocup";
					}
				}
				else if(currentScreen == "options"){
					renderer.releaseBack();
					// Key bindings and sound are saved only when leaving the options screen this
					// way.
					saveKeySettings();
					saveSoundSetting();
					currentScreen = "mainmenu";
					matchEnded = true;
				}
				else if(currentScreen == "matchmenu"){

					renderer.releaseBack();

					// Sets ended before confirming, so checkMenuExit takes its ended branch for
					// this exit.
					ended = true;
					confirming = true;

				}else if(currentScreen == "formation"){

					renderer.releaseBack();

					if(editing == true){
						editing = false;
						formationCursor[0] = 0;
						formationCursor[1] = 0;

					}else{
						cursorTeam = 0;
						benchCursor = 0;
						editing = false;
						currentScreen = "matchmenu";
					}

				}else if(currentScreen == "teamedit"){

					renderer.releaseBack();
					resetGame();
					currentScreen = "mainmenu";
					matchEnded = true;
				}
				else if(currentScreen == "playeredit"){

					renderer.releaseBack();

					board.saveTeam(chosenValue-1);

					currentScreen = "teamedit";
					editingPlayer = false;
				}
				else if(currentScreen == "cup_selectflag"){
					renderer.releaseBack();
					// Back unwinds the cup setup one level at a time. It first clears the flag
					// toggle, then clears the grid and returns to the start, and from the start it
					// goes to the new or load cup screen.
					if(cupAtStart){
						currentScreen = "newloadcup";
					}
					else if(cupFlagPending){
						if(cupFlagToggle){
							cupFlagToggle = false;
						}else{
							board.clearGrid();
							cupAtStart = true;
							cupFlagPending = false;
							cupPending = false;
						}
					}
					else if(cupPending){
						board.clearGrid();
						cupAtStart = true;
						cupFlagPending = false;
						cupPending = false;
					}
					else if(cupAtStart == false && cupPending == false && cupFlagPending == false){
						cupAtStart = false;
						cupFlagPending = false;
						cupPending = true;
					}

				}
				else if(currentScreen == "eurocup"){
					renderer.releaseBack();
					confirming = true;
				}else if(currentScreen == "loadgame"){

					renderer.releaseBack();
					advancedMenu = false;
					saveSlot = 0;
					currentScreen = "newloadcup";
				}
				else if(currentScreen == "savegame"){

					renderer.releaseBack();
					advancedMenu = false;
					saveSlot = 0;
					currentScreen = "eurocup";

					routeAfterCup();
				}
				else if(currentScreen == "newloadcup"){

					renderer.releaseBack();
					currentScreen = "mainmenu";
					matchEnded = true;
				}
			}// back
		} // confirming
	}


	/**
	 * Handles the yes or no dialog shown while confirming. Action carries out the exit, load, save
	 * or delete for currentScreen. The back key cancels and also clears ended.
	 */
	public void checkMenuExit(){

		if(renderer.isActionPressed() | renderer.isKeyHeld(key5Code)){
			renderer.releaseAllKeys();
			confirming = false;
			if(currentScreen == "mainmenu")
				exiting = true;

			if(currentScreen == "eurocup"){
				currentScreen = "mainmenu";
				matchEnded = true;
				resetGame();

			}else if(currentScreen == "matchmenu"){

				if(ended == false){

					if(board.hasData){
						currentScreen = "mainmenu";

						if(allowSwap == false){
							resetGame();
						}

						board.changed = true;
					}else{
						currentScreen = "eurocup";
					}

					matchEnded = true;

				}else{
					if(board.hasData){
						currentScreen = "mainmenu";
					}else{
						currentScreen = "eurocup";
					}

					board.changed = true;
					matchEnded = true;
					ended = false;
				}

			}
			else if(currentScreen == "loadgame"){

				if(!advancedMenu){

					// advancedMenu switches this confirmation from loading the slot to deleting
					// it.
					board.loadGame(saveSlot);

					currentScreen = "eurocup";

					// Loading a save always enters cup mode, so hasData is cleared after the load.
					board.hasData = false;

					routeAfterCup();

				}else if(advancedMenu){

					board.deleteSave(saveSlot);
					loadSaveSlots();
					advancedMenu = false;
				}
			}
			else if(currentScreen == "savegame"){

				if(!advancedMenu){

					board.saveGame(saveSlot);
					loadSaveSlots();
					currentScreen = "eurocup";

					routeAfterCup();

				}else if(advancedMenu){

					board.deleteSave(saveSlot);
					loadSaveSlots();
					advancedMenu = false;
				}
			}
		}

		if(renderer.isKeyHeld(renderer.backKey)){
			renderer.releaseKey(renderer.backKey);

			confirming = false;
			ended = false;
		}

	}

	/**
	 * Pausing the MIDlet ends it rather than suspending it.
	 */
	public void pauseApp()  { notifyDestroyed(); }
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	// ══════════════════════════════════════════════════════════════════
	// MAIN LOOP
	// ══════════════════════════════════════════════════════════════════


	public void startMatch(int homeTeam, int awayTeam, boolean isAI) {
		allowSwap = true;
		matchEnded = false;
		elapsedTicks = 0;
		int j;
		aiEnabled = isAI;

		int b = 0;
		int bb = 0;

		boolean matchFinished = false;

		renderer.stopSound(1);
		renderer.menuActive = false;
		renderer.drawPattern(1, 0, 0, 0, "");
		renderer.canDraw = true;

		initSprites();

		// load teams

		board.teamPicks[0] = homeTeam;
		board.teamPicks[1] = awayTeam;

		players[0] = new Team();
		players[1] = new Team();

		// The two teams are given opposite directions of play.
		players[0].direction = -1;
		players[0].fouls = 0;
		players[0].score = 0;
		players[0].teamName = renderer.texts[homeTeam];
		players[0].rating = computeTeamRating(homeTeam,0,0,0,false);

		players[0].controller = -1;
		players[0].modifier = 1; // set modifier
		players[0].form = 0; // set form

		players[0].bonus = 0;
		players[0].substitutions = 0;
		for(b=0;b<5;b++) {
			players[0].flags[b]=false;
		}


		laneCounts[0][2] =0;
		if(homeTeam == board.currentTeam){ //user controlled team
			controlledSide = 0;
			players[0].controller = 0;
			players[0].modifier = board.version;
		}

		players[1].direction = 1;
		players[1].fouls = 0;
		players[1].score = 0;
		players[1].teamName = renderer.texts[awayTeam];
		players[1].rating = computeTeamRating(awayTeam,0,0,0,false);

		players[1].modifier = board.version;
		players[1].controller = -1;
		players[1].modifier = 1;
		players[1].form = 0;

		players[1].bonus = 0;
		players[1].substitutions = 0;
		for(bb=0;bb<5;bb++) {
			players[1].flags[bb]=false;
		}

		laneCounts[1][2] =0;
		if(awayTeam == board.currentTeam){
			controlledSide = 1;
			players[1].controller = 0;
			players[1].modifier = board.version;
		}


		//set positions
		for(b=0;b<=1;b++){

			scatterActors(b);

			// Each side gets 11 slots: side 0 uses units 1..11 and side 1 uses units 12..22. Index
			// 0 is left for the ball and 23 for the extra unit.
			for(j=1;j<12;j++){
				spawnUnit(b,j+11*b,b,players[b].lineup.posX[j],players[b].lineup.posY[j]);
			}


			// Only the first five of each side stay active, which are units 1..5 and 12..16. These
			// are exactly the ranges that moveRange updates every tick.
			for(j=6;j<12;j++){
				units[j+11*b].active = false;
			}
		}


		resetDefaults();
		board.refreshSlots();
		renderer.canDraw = true;
		renderer.clearScreen();
		renderer.effectCount = 0;
		renderer.total = 7;
		renderer.progress = 0;

		for (int i = 0; i < maxSubsPerTeam; i++) particles[i] = new Particle();

		minX = 0;
		ballPosition = 0;

		// Both field bounds are offsets from eventBaseTime.
		fieldTop = eventBaseTime + fieldDepth;
		fieldMid = eventBaseTime + eighthWidth;

		spawnUnit(1, 23, 2, 0,0);

		units[23].stateDead = extraUnitState;
		units[23].stateFall = 400;
		units[23].roundCount = 1;
		units[23].active = true; //slot is occupied

		//ball
		units[0] = new Unit();
		units[0].possession = 0;
		units[0].stamina = playerStamina;
		units[0].mode = 1;
		units[0].side = -1;
		units[0].active = true;

		resetGrid();
		renderer.playAudio(0, 1,8);

		cursorSlot = 0;
		extraTime = 0;
		gameOver = false;
		foulFlag = 0;
		activePlayer = 1;
		phaseTicks = 0;
		finished = false;
		matchCount = 0;
		cornerTaken = false;
		restartTimer = 0;
		pauseFlag = false;
		hasNet = false;
		cameraMode = 0;
		ballTouchedThisTick = false;
		gameOver = false;
		firstHalf = true;
		// Converts the chosen round length from minutes to milliseconds, so 3 gives 180000.
		matchDurationMs = 60000* board.roundLengths[board.lengthIndex];
		roundNumber = 0;

		renderer.stopSound(1);
		renderer.stopSound(2);

		assignControl(-1);

		startRound(1);

		assistIndex = 4;

		// main loop

		renderer.drawPattern(1, 0, 0, 0, "");

		renderer.resetFrameTimer();

		int stepCountSpare = 0;
		// The loop starts with freezeTimer set to 30.
		freezeTimer = 30;

		// Each iteration is one tick. It runs until matchEnded is set or 51 ticks have passed
		// after gameOver.
		while (matchFinished==false) {

			animSteps += 40;

			// The post-increment is compared before the reset. This cycles frameIndex through 1,
			// 2, 0 with a period of three ticks.
			if(frameIndex++>1) frameIndex = 0;

			// The same pattern gives animTick the values 0..16, a period of 17 ticks.
			if(animTick++>15) animTick = 0;


			ballTouchedThisTick = false;
			ballFrame = ((activePlayer == 0) & (restartDelay == 0) & (cameraMode==0));

			inputCode = renderer.abs(cameraMode);
			kickPressed = inputCode==1;
			passPressed = inputCode==2;
			isCorner = inputCode==4;
			// pauseFlag forces hasNet on whatever the input code is.
			hasNet = inputCode==5 | pauseFlag;
			isPenalty = inputCode==10;

			// the two sides take turns each tick
			currentSide = (1-currentSide);
			if(players[currentSide].cooldown>0) {
				players[currentSide].cooldown--;
			}

			updateActors();

			// Reset each tick before the unit updates, so values from the previous tick do not
			// carry over.
			tackleTicks = 0;
			closestDistance = 100000;

			moveRange(0, 1, 5);

			moveRange(1, 12, 16);

			moveRange(1, 23, 23);

			//run only controlled player
			if(units[0].contact != 0){
				int unitIndex = units[0].contact;

				updateZone(unitIndex, units[unitIndex].side);
				findNearestAllies(unitIndex, units[unitIndex].side, true,true);
				units[unitIndex].target = resolveTarget(unitIndex, units[unitIndex].side, players[units[unitIndex].side].controller < 0, true);
			}

			updateTiles(0, 0);

			applyPhysics();


			// Focus goes to the first non-zero entry in this order. A running home penalty timer
			// wins over the ball holder, then flagA, then kickTimer, and finally the ball.
			if		(homePenaltyTimer > 0) setFocus(activeSide);
			else if (ballHolder > 0)                 setFocus(ballHolder);
			else if (flagA > 0)                 setFocus(flagA);
			else if (kickTimer > 0)                 setFocus(kickTimer);
			else                                   setFocus(0);

			updateGame();

			if (!ballTouchedThisTick) {
				// Clears the toucher's contact counter and the last toucher's counter before
				// zeroing the ball's own indices. Reversing this order would lose the indices
				// first, so the counters would never be cleared. When no one is in contact, index
				// 0 is the ball itself, so the first writes land harmlessly on units[0].
				units[units[0].contact].contact = 0; units[units[0].lastContact].lastContact = 0; units[0].contact = 0; units[0].lastContact = 0;
				idleTickCount++;
			} else {
				// A touch in this tick adds one to the touching unit's counter, so the counter
				// measures consecutive ticks of contact.
				if (units[0].contact  != 0) units[units[0].contact].contact++;
				if (units[0].lastContact != 0) units[units[0].lastContact].lastContact++;
			}

			if (renderer.canDraw) {

				drawScenery();
				drawOverlay();


				refreshCamera();
				setCameraTarget(units[0].contact);
				updateTimers();
				drawEffect();

			}

			stepEffect();
			advanceTick();
			// flagSet is true only while handleEnd runs during the loop.
			flagSet = true;
			handleEnd();

			flagSet = false;

			//  test fps
			if(renderer.isKeyHeld('1')){
				// '1' and '2' change frameRate by 10 per press, with no bounds.
				renderer.frameRate-=10;
				renderer.releaseAllKeys();
			}
			if(renderer.isKeyHeld('2')){
				renderer.frameRate+=10;
				renderer.releaseAllKeys();
			}

			renderer.throttleFrame(renderer.frameRate);

			// Star, hash or the back key pauses the match.
			if(renderer.isKeyHeld('*')
					| renderer.isKeyHeld('#') | renderer.isKeyHeld(renderer.backKey)){
				renderer.paused = true;
			}

			// After gameOver the loop keeps running. foulFlag counts those ticks, and the match
			// ends on the 51st.
			if(gameOver){
				foulFlag += 1;
			}

			if (matchEnded | foulFlag >50){
				matchFinished = true;
			}

		} //game loop

		renderer.stopSound(1);
		renderer.stopSound(2);

		board.scores[0] = players[0].score;
		board.scores[1] = players[1].score;

		// matchEnded is only true here when the match was left early. The side whose controller is
		// -1 is then awarded the higher score. With lengthIndex 1, the other side gets 42 and this
		// side gets 42 plus randomInt(3)+1.
		if (matchEnded == true){

			if(players[0].controller == -1){
				board.scores[1] = 21 * (board.lengthIndex+1);
				board.scores[0] = board.scores[1] + (renderer.randomInt(3)+1);

			}else{
				board.scores[0] = 21 * (board.lengthIndex+1);
				board.scores[1] = board.scores[0] + (renderer.randomInt(3)+1);
			}

		}
		// matchEnded doubles as the menu flag and as the stop signal, so it is cleared here once
		// the match has been handled.
		matchEnded = false;

		allowSwap = false;

		renderer.drawPattern(1, 0, 0, 0, "");


	}



	public void advanceTick(){

		moveTimer += 2;
		// moveTimer runs 0, 2, ..., 10 and then returns to 0, repeating every six calls.
		if(moveTimer > 10)
			moveTimer = 0;
	}

}

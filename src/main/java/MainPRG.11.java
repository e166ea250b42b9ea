import javax.microedition.midlet.MIDlet;

public class MainPRG
  extends MIDlet
  implements Runnable
{
  public int keeperIndex = 10;
  public int cursorRow = 0;
  public int frameTick = 0;
  public int loopIndex = 1;
  
  public int fireCooldown = 0;
  
  public int flagA = 0;
  public int kickTimer = 0;
  public int ballHolder = 0;
  public int keyRepeatCount = 0;
  public boolean flagSet;
  public boolean fastMode;
  public int cameraX = 0;
  public int frameRate = 60;
  
  public boolean allowSwap = false;
  public boolean matchEnded = true;
  public boolean menuDone = false;
  
  public int serveCounter = 0;
  public int activePlayer = 0;
  public int aimDirection = 0;
  public int requestedAction = 0;
  
  public int cameraMode = 0;
  public int freezeTimer = 0;
  public boolean shooting = false;
  public int attackTeam = 0;
  public int lockedDistance = 0;
  public Camera animWalkRight;
  public Camera animBounceLeft;
  public int hillX;
  public int hillY;
  public int leftX;
  public int leftY;
  public int fixtureIndex;
  public int rightY;
  public int lowLeftX;
  public int lowLeftY;
  public int lowRightX;
  public int lowRightY;
  
  
  public int ridgeX1;
  public int ridgeY1;
  public int ridgeX2;
  
  
  public int ridgeY2;
  public int peakX1;
  
  public int peakY1;
  public int peakX2;
  public int peakY2;
  public int formationSlot;
  public int slopeY1;
  public int slopeX2;
  public int slopeY2;
  public int arcX1;
  public int arcY1;
  public int arcX2;
  public int arcY2;
  public int crestX1;
  public int crestY1;
  public int crestX2;
  public int crestY2;
  public int basinX;
  public int basinY;
  public int pitX;
  public int pitY;
  public int bowlX1;
  public int bowlY1;
  public int bowlX2;
  public int bowlY2;
  public int fieldTop = 0;
  public int fieldMid = 0;
  public int scrollX = 0;
  public int scrollY = 0;
  
  public int cameraTilt = 0;
  public int cameraPitch = -35000;
  public int courtWidth = 3000;
  public int worldDepth = 10000;
  /**
   * Field initialisers run in textual order, so these four are fixed from the starting courtWidth:
   * 3000 >> 1 = 1500, then 750, 375 and 187. Changing courtWidth later does not update them.
   */
  public int halfCourt = courtWidth >> 1;
  public int eighthWidth = halfCourt >> 1;
  public int centerX = eighthWidth >> 1;
  public int sixteenthCourt = centerX >> 1;
  
  public int minX = 0;
  public int ballPosition = 0;
  public int animSteps = 0;
  public Unit[] units = new Unit[26];
  public Team[] players = new Team[2];
  public int controlledSide = 0;
  public BasketballCanvas renderer;
  public boolean inMatch = false;
  public String currentScreen = "mainmenu";
  public boolean editing = false;
  public boolean ended = false;
  public SeasonData board;
  public int[] lineupIndex = new int[2];
  
  /**
   * Fills an 82x32 ellipse centred on (x, y), then draws a white outline over it so the edge stays
   * visible.
   */
  public void drawBall(int x, int y)
  {
    this.renderer.graphics.setColor(231, 77, 24);
    this.renderer.graphics.fillArc(x - 41, y - 16, 82, 32, 0, 360);
    this.renderer.graphics.setColor(255, 255, 255);
    this.renderer.graphics.drawArc(x - 41, y - 16, 82, 32, 0, 360);
  }
  
  public void drawScenery()
  {
    int scratchA = 0;
    int scratchB = 0;
    
    this.renderer.graphics.setColor(230, 255, 230);
    // + binds tighter than >>, so each term is shifted before the sum. At rest (ballPosition and
    // cameraTilt 0): -35000 >> 6 = -547 (arithmetic shift rounds down), minus 180 gives -727. The
    // two tilt terms add about 3/256 of cameraTilt. This overwrites the value set in resetDefaults
    // on every call.
    this.renderer.screenCenterY = ((this.cameraPitch >> 6) - 180 + (this.ballPosition >> 4) + (this.cameraTilt >> 7) + (this.cameraTilt >> 8));
    this.renderer.cameraOriginX = this.minX;
    this.renderer.projectCamera(-this.courtWidth, this.cameraPitch, this.courtWidth + this.worldDepth + 500);
    int horizonY = this.renderer.screenY;
    
    // background strip, scrolled at 1/16 of the camera offset
    this.scrollX = (this.renderer.mod(-(this.minX >> 4), this.renderer.getBobWidth(10)) - (this.renderer.getBobWidth(10) << 1));
    int limitX = (this.renderer.viewWidth - this.renderer.getBobWidth(10));
    int viewHeight = this.renderer.viewHeight;
    
    while (this.scrollX < limitX)
    {
      this.scrollY = horizonY;
      this.scrollX += this.renderer.getBobWidth(10);
      this.renderer.drawBob(10, this.scrollX, this.scrollY, this.renderer.anchorTopLeft);
      this.scrollY += this.renderer.getBobHeight(10);
    }
    // Together with the next line this gives horizonY - 2h - h/8. For a 64-pixel-high bob that is
    // horizonY - 136.
    this.scrollY = (horizonY - (this.renderer.getBobHeight(20) << 1) - this.renderer.getBobHeight(20));
    this.scrollY += this.renderer.getBobHeight(20) - (this.renderer.getBobHeight(20) >> 3);
    this.scrollX = (this.renderer.mod(-(this.minX >> 6), this.renderer.getBobWidth(20)) - (this.renderer.getBobWidth(20) << 1));
    
    int limitFar = (this.renderer.viewWidth - this.renderer.getBobWidth(20));
    // The row is skipped when it would lie wholly above the top edge.
    if (this.scrollY > -this.renderer.getBobHeight(20)) {
      while (this.scrollX < limitFar)
      {
        this.scrollX += this.renderer.getBobWidth(20);
        // Each tile bobs vertically by a cosine of animSteps plus its own x, shifted right by 7.
        this.renderer.drawBob(20, this.scrollX, this.scrollY + (this.renderer.getCos(this.animSteps + this.scrollX) >> 7), this.renderer.anchorTopLeft);
      }
    }
    // Adds 5/8 of bob 21's height. For a 64-pixel bob that is 24 + 16 = 40 below layer 20.
    this.scrollY += this.renderer.getBobHeight(21) - (this.renderer.getBobHeight(21) >> 2) - (this.renderer.getBobHeight(21) >> 3);
    this.scrollX = (this.renderer.mod(-(this.minX >> 5), this.renderer.getBobWidth(21)) - (this.renderer.getBobWidth(21) << 1));
    int limitMid = (this.renderer.viewWidth - this.renderer.getBobWidth(21));
    if (this.scrollY > -this.renderer.getBobHeight(21)) {
      while (this.scrollX < limitMid)
      {
        this.scrollX += this.renderer.getBobWidth(21);
        this.renderer.drawBob(21, this.scrollX, this.scrollY, this.renderer.anchorTopLeft);
      }
    }
    this.scrollY = horizonY;
    this.scrollX = (this.renderer.mod(-(this.minX >> 4), this.renderer.getBobWidth(30)) - (this.renderer.getBobWidth(30) << 1));
    int limitNear = (this.renderer.viewWidth - this.renderer.getBobWidth(30));
    
    while (this.scrollX < limitNear)
    {
      this.scrollX += this.renderer.getBobWidth(30);
      // Bottom-left anchoring makes this row end at horizonY, not start there.
      this.renderer.drawBob(30, this.scrollX, this.scrollY, this.renderer.anchorBottomLeft);
    }
    // Court corners: x is ±courtWidth, the near depth is worldDepth (10000) and the far depth is
    // worldDepth + courtWidth (13000). fixtureIndex holds the far-right screen x.
    this.renderer.projectCamera(0, this.cameraPitch, this.worldDepth + this.halfCourt);
    this.hillX = this.renderer.screenX;
    this.hillY = this.renderer.screenY;
    this.renderer.projectCamera(-this.courtWidth, this.cameraPitch, this.worldDepth + this.courtWidth);
    this.leftX = this.renderer.screenX;
    this.leftY = this.renderer.screenY;
    this.renderer.projectCamera(this.courtWidth, this.cameraPitch, this.worldDepth + this.courtWidth);
    this.fixtureIndex = this.renderer.screenX;
    this.rightY = this.renderer.screenY;
    this.renderer.projectCamera(-this.courtWidth, this.cameraPitch, this.worldDepth);
    this.lowLeftX = this.renderer.screenX;
    this.lowLeftY = this.renderer.screenY;
    this.renderer.projectCamera(this.courtWidth, this.cameraPitch, this.worldDepth);
    this.lowRightX = this.renderer.screenX;
    this.lowRightY = this.renderer.screenY;
    // Both branches below call setClip between this popClip and the pushClip after the if. Moving
    // either call would change the clip under which those arcs are drawn.
    this.renderer.popClip();
    // The branch picks which end of the court gets the detailed markings. minX == 0 takes the
    // negative-x branch. The two branches mirror every x, and the inner line sits at 3000 - 750 -
    // 375 = 1875.
    if (this.minX > 0)
    {
      this.renderer.projectCamera(this.courtWidth, this.cameraPitch, this.fieldMid + this.centerX - 64);
      this.ridgeX1 = this.renderer.screenX;
      this.ridgeY1 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.cameraPitch, this.fieldMid + this.centerX - 64);
      this.ridgeX2 = this.renderer.screenX;
      this.ridgeY2 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth, this.cameraPitch, this.fieldTop - this.centerX + 64);
      this.peakX1 = this.renderer.screenX;
      this.peakY1 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.cameraPitch, this.fieldTop - this.centerX + 64);
      this.peakX2 = this.renderer.screenX;
      this.peakY2 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.cameraPitch, this.fieldMid + this.centerX + 64);
      this.formationSlot = this.renderer.screenX;
      this.slopeY1 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.cameraPitch, this.fieldTop - this.centerX - 64);
      this.slopeX2 = this.renderer.screenX;
      this.slopeY2 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.centerX, this.cameraPitch, this.fieldMid + this.centerX);
      this.arcX1 = this.renderer.screenX;
      this.arcY1 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.centerX, this.cameraPitch, this.fieldTop - this.centerX);
      this.arcX2 = this.renderer.screenX;
      this.arcY2 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth, this.cameraPitch, this.fieldMid + this.centerX + 64);
      this.crestX1 = this.renderer.screenX;
      this.crestY1 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth, this.cameraPitch, this.fieldTop - this.centerX - 64);
      this.crestX2 = this.renderer.screenX;
      this.crestY2 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth - this.eighthWidth - this.centerX, this.cameraPitch, this.worldDepth + this.halfCourt);
      this.basinX = this.renderer.screenX;
      this.basinY = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth, this.cameraPitch, this.worldDepth + this.halfCourt);
      this.pitX = this.renderer.screenX;
      this.pitY = this.renderer.screenY;
      
      this.renderer.projectCamera(this.halfCourt - this.centerX, this.cameraPitch, this.worldDepth + this.courtWidth - this.sixteenthCourt);
      this.bowlX1 = this.renderer.screenX;
      this.bowlY1 = this.renderer.screenY;
      this.renderer.projectCamera(this.courtWidth + this.eighthWidth, this.cameraPitch, this.worldDepth + this.centerX);
      this.bowlX2 = this.renderer.screenX;
      this.bowlY2 = this.renderer.screenY;
      
      // - binds tighter than >>, so the start angle is 90 plus (bowlX2 - centerX) / 64, rounded
      // down.
      this.renderer.graphics.drawArc(this.bowlX1 + 1, this.bowlY1, this.bowlX2 - this.bowlX1, this.bowlY2 - this.bowlY1, 90 + (this.bowlX2 - this.renderer.centerX >> 6), 180);
      
      this.renderer.drawPrimitive(0, this.fixtureIndex, this.bowlY1, this.fixtureIndex - 44, this.bowlY1);
      this.renderer.drawPrimitive(0, this.lowRightX - 2, this.bowlY2, this.lowRightX - 44, this.bowlY2);
      
      this.renderer.graphics.setColor(0, 0, 170);
      this.renderer.drawPrimitive(2, this.basinX, this.peakY2, this.pitX - this.basinX, this.ridgeY1 - this.peakY2);
      
      this.renderer.graphics.setColor(255, 255, 255);
      this.renderer.drawPrimitive(0, this.fixtureIndex, this.rightY, this.lowRightX, this.lowRightY);
      
      // The circle is drawn twice under two clips: left of formationSlot below hillY, then left of
      // slopeX2 above hillY.
      this.renderer.graphics.setClip(0, this.hillY, this.formationSlot, this.renderer.viewHeight - this.hillY);
      
      drawBall(this.basinX, this.hillY);
      
      this.renderer.graphics.setClip(0, 0, this.slopeX2, this.hillY);
      
      drawBall(this.basinX, this.hillY);
    }
    else
    {
      this.renderer.projectCamera(-this.courtWidth, this.cameraPitch, this.fieldMid + this.centerX - 64);
      this.ridgeX1 = this.renderer.screenX;
      this.ridgeY1 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.cameraPitch, this.fieldMid + this.centerX - 64);
      this.ridgeX2 = this.renderer.screenX;
      this.ridgeY2 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth, this.cameraPitch, this.fieldTop - this.centerX + 64);
      this.peakX1 = this.renderer.screenX;
      this.peakY1 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.cameraPitch, this.fieldTop - this.centerX + 64);
      this.peakX2 = this.renderer.screenX;
      this.peakY2 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.cameraPitch, this.fieldMid + this.centerX + 64);
      this.formationSlot = this.renderer.screenX;
      this.slopeY1 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.cameraPitch, this.fieldTop - this.centerX - 64);
      this.slopeX2 = this.renderer.screenX;
      this.slopeY2 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.centerX, this.cameraPitch, this.fieldMid + this.centerX);
      this.arcX1 = this.renderer.screenX;
      this.arcY1 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth + this.centerX, this.cameraPitch, this.fieldTop - this.centerX);
      this.arcX2 = this.renderer.screenX;
      this.arcY2 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth, this.cameraPitch, this.fieldMid + this.centerX + 64);
      this.crestX1 = this.renderer.screenX;
      this.crestY1 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth, this.cameraPitch, this.fieldTop - this.centerX - 64);
      this.crestX2 = this.renderer.screenX;
      this.crestY2 = this.renderer.screenY;
      
      this.renderer.projectCamera(-this.courtWidth + this.eighthWidth + this.centerX, this.cameraPitch, this.worldDepth + this.halfCourt);
      this.basinX = this.renderer.screenX;
      this.basinY = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth, this.cameraPitch, this.worldDepth + this.halfCourt);
      this.pitX = this.renderer.screenX;
      this.pitY = this.renderer.screenY;
      
      this.renderer.projectCamera(-this.halfCourt + this.centerX, this.cameraPitch, this.worldDepth + this.courtWidth - this.sixteenthCourt);
      this.bowlX1 = this.renderer.screenX;
      this.bowlY1 = this.renderer.screenY;
      this.renderer.projectCamera(-this.courtWidth - this.eighthWidth, this.cameraPitch, this.worldDepth + this.centerX);
      this.bowlX2 = this.renderer.screenX;
      this.bowlY2 = this.renderer.screenY;
      
      this.renderer.graphics.drawArc(this.bowlX2 - 2, this.bowlY1, this.bowlX1 - this.bowlX2, this.bowlY2 - this.bowlY1, 90 + (this.bowlX2 - this.renderer.centerX >> 7), -180);
      
      this.renderer.drawPrimitive(0, this.leftX, this.bowlY1, this.leftX + 44, this.bowlY1);
      this.renderer.drawPrimitive(0, this.lowLeftX + 2, this.bowlY2, this.lowLeftX + 44, this.bowlY2);
      
      this.renderer.graphics.setColor(0, 0, 170);
      this.renderer.drawPrimitive(2, this.pitX, this.peakY1, this.basinX - this.pitX, this.ridgeY2 - this.peakY1);
      
      this.renderer.graphics.setColor(255, 255, 255);
      this.renderer.drawPrimitive(0, this.leftX, this.leftY, this.lowLeftX, this.lowLeftY);
      
      this.renderer.graphics.setClip(this.formationSlot, this.hillY, this.renderer.viewWidth - this.formationSlot, this.renderer.viewHeight - this.hillY);
      
      drawBall(this.basinX, this.hillY);
      
      this.renderer.graphics.setClip(this.slopeX2, 0, this.renderer.viewWidth - this.slopeX2, this.hillY);
      
      drawBall(this.basinX, this.hillY);
    }
    this.renderer.pushClip();
    
    this.renderer.drawPrimitive(0, this.formationSlot, this.slopeY1, this.crestX1, this.crestY1);
    this.renderer.drawPrimitive(0, this.slopeX2, this.slopeY2, this.crestX2, this.crestY2);
    this.renderer.drawPrimitive(0, this.ridgeX1, this.ridgeY1, this.ridgeX2, this.ridgeY2);
    this.renderer.drawPrimitive(0, this.peakX1, this.peakY1, this.peakX2, this.peakY2);
    this.renderer.drawPrimitive(0, this.ridgeX2, this.ridgeY2, this.peakX2, this.peakY2);
    this.renderer.drawPrimitive(0, this.leftX, this.leftY, this.fixtureIndex, this.rightY);
    this.renderer.drawPrimitive(0, this.lowLeftX, this.lowLeftY, this.lowRightX, this.lowRightY);
    // + binds tighter than >>, so this is the midpoint of each edge, joining the far and near
    // midpoints.
    this.renderer.drawPrimitive(0, this.leftX + this.fixtureIndex >> 1, this.rightY, this.lowLeftX + this.lowRightX >> 1, this.lowRightY);
    
    // Drawn last so it lies over all the line work.
    drawBall(this.hillX, this.hillY);
  }
  
  public void handleEnd()
  {
    // Non-short-circuit &: both flags are read, and the menu runs only when both are set.
    if ((this.renderer.paused) & (this.flagSet))
    {
      runMatchMenu();
      
      this.renderer.drawPattern(1, 0, 0, 0, "");
      this.renderer.paused = false;
      this.renderer.resetFrameTimer();
    }
    this.renderer.flushFrame();
  }
  
  public void resetDefaults()
  {
    this.renderer.setFont(0, 1, 8);
    // Holds only until the next drawScenery. With viewHeight 320 this is -640.
    this.renderer.screenCenterY = (-(this.renderer.viewHeight << 1));
    this.renderer.focalLength = 10000;
    this.renderer.perspectiveScale = 3000;
    this.renderer.depthFactor = 70;
    this.renderer.cameraDistance = 8500;
    this.renderer.cameraOriginX = 0;
    this.renderer.cameraOriginY = 2000;
    this.renderer.cameraOriginZ = -1000;
  }
  
  public void runMatchMenu()
  {
    int finished = 0;
    
    this.renderer.drawPattern(1, 0, 0, 0, "");
    this.currentScreen = "matchmenu";
    this.menuDone = false;
    this.renderer.drawPattern(1, 0, 0, 0, "");
    this.renderer.resetFrameTimer();
    // saveOrLoadUnits(1) and (-1) must stay paired. If updateScreen changes allowSwap, only one of
    // the two calls runs.
    if (this.allowSwap) {
      saveOrLoadUnits(1);
    }
    // Blocks until updateScreen sets menuDone or matchEnded. matchEnded starts true, so on a fresh
    // object this loop runs updateScreen once and exits.
    while (finished == 0)
    {
      updateScreen();
      if ((this.menuDone) | (this.matchEnded)) {
        finished = 1;
      }
    }
    if (this.allowSwap) {
      saveOrLoadUnits(-1);
    }
    resetDefaults();
    scatterActors(this.controlledSide);
    this.inMatch = true;
  }
  
  /**
   * The new Unit replaces whatever sat at index. slot = index - 11 * team, so team 1 indices
   * 12..22 give slots 1..11. size runs 50, 100, 150 for sizeClass 0, 1, 2.
   */
  public void spawnUnit(int team, int index, int sizeClass, int x, int y)
  {
    this.units[index] = null;
    this.units[index] = new Unit();
    this.units[index].stateFall = 400;
    this.units[index].size = (50 + sizeClass * 50);
    this.units[index].slot = (index - team * 11);
    this.units[index].unitIndex = index;
    this.units[index].posX = x;
    this.units[index].velX = 0;
    this.units[index].posY = y;
    this.units[index].airTime = 0;
    this.units[index].hits = 0;
    this.units[index].boundsClamp = 0;
    this.units[index].grounded = 0;
    this.units[index].fallTicks = 0;
    this.units[index].stepTicks = 0;
    this.units[index].side = this.players[team].side;
    this.units[index].actionTimer = 0;
    this.units[index].frame = 0;
    this.units[index].waitTicks = 0;
    this.units[index].stepState = 0;
    this.units[index].cooldown = 0;
    this.units[index].mode = this.attackTeam;
    this.units[index].lastMode = this.attackTeam;
    
    this.units[index].shotTicks = 0;
    this.units[index].hitWait = 0;
    this.units[index].teamIndex = team;
    this.units[index].alive = true;
  }
  
  /**
   * Counts indices 1..11 for team 0 and 12..22 for team 1. Every one of those entries must hold a
   * Unit.
   */
  public int countAlive(int team)
  {
    int count = 0;
    
    for (int slot = 1; slot < 12; slot++) {
      if (this.units[(slot + 11 * team)].alive) {
        count++;
      }
    }
    return count;
  }
  
  public void resetUnits()
  {
    // Only slots 1..5 of each team (indices 1..5 and 12..16) are reset here.
    for (int team = 0; team <= 1; team++) {
      for (int slot = 1; slot < 6; slot++)
      {
        this.units[(slot + 11 * team)].shotTicks = 0;
        this.units[(slot + 11 * team)].hitWait = 0;
        
        this.units[(slot + 11 * team)].bounces = 0;
        this.units[(slot + 11 * team)].tackled = 0;
        resetUnit(slot + 11 * team, this.attackTeam);
        this.units[(slot + 11 * team)].idle = false;
      }
    }
  }
  
  public void resetGrid()
  {
    for (int team = 0; team <= 1; team++)
    {
      // Slot 0 of each team on the board is never cleared.
      for (int slot = 1; slot < SeasonData.playersPerTeam; slot++)
      {
        this.board.players[team][slot].goals = 0;
        this.board.players[team][slot].assists = 0;
        this.board.players[team][slot].fouls = 0;
        this.board.players[team][slot].benched = false;
        this.board.players[team][slot].sentOff = false;
      }
    }
  }
  
  public void startTurn()
  {
    int taker = 0;
    this.lockedDistance = 0;
    this.fastMode = false;
    resetUnits();
    this.renderer.releaseAllKeys();
    
    int nextSlot = 0;
    // The restart goes to the team opposite the unit whose index is stored in
    // units[0].turnChanged.
    int team = 1 - this.units[this.units[0].turnChanged].teamIndex;
    this.units[0].slotIndex = 0;
    
    this.units[0].playerCarIndex = 0;
    
    // pick the player taking the restart, preferring the team's locked slots
    if (this.renderer.abs(this.aimDirection) == 1)
    {
      // Non-short-circuit |, so units[taker].alive is read even while taker is 0, and units[0]
      // must exist. lockedSlots values are used as absolute unit indices and take priority, [1]
      // over [2]. A locked index naming a dead unit makes this loop repeat the same index forever.
      while (!this.units[taker].alive | (taker == 0))
      {
        taker = 2 + 11 * team + this.renderer.randomInt(7);
        if (this.players[team].lockedSlots[2] != 0) {
          taker = this.players[team].lockedSlots[2];
        }
        if (this.players[team].lockedSlots[1] != 0) {
          taker = this.players[team].lockedSlots[1];
        }
      }
      // Distance from the centre line is (1500 - 32) = 1468, on the side given by the current posY
      // sign.
      this.units[0].posX = this.cameraX;this.units[0].velX = 0;this.units[0].posY = ((this.halfCourt - 32) * this.renderer.signum(this.units[0].posY));
    }
    if (this.renderer.abs(this.aimDirection) == 2)
    {
      while (!this.units[taker].alive | (taker == 0))
      {
        taker = 2 + 11 * team + this.renderer.randomInt(7);
        if (this.players[team].lockedSlots[2] != 0) {
          taker = this.players[team].lockedSlots[2];
        }
        if (this.players[team].lockedSlots[1] != 0) {
          taker = this.players[team].lockedSlots[1];
        }
      }
      this.units[0].posX = (this.courtWidth * this.renderer.signum(this.units[0].posX));this.units[0].velX = 0;this.units[0].posY = 0;
    }
    if (this.renderer.abs(this.aimDirection) == 4)
    {
      while (!this.units[taker].alive | (taker == 0))
      {
        taker = 2 + 11 * team + this.renderer.randomInt(7);
        if (this.players[team].lockedSlots[2] != 0) {
          taker = this.players[team].lockedSlots[2];
        }
        if (this.players[team].lockedSlots[1] != 0) {
          taker = this.players[team].lockedSlots[1];
        }
      }
      this.units[0].posX = this.cameraX;this.units[0].velX = 0;this.units[0].posY = ((this.halfCourt - 32) * this.renderer.signum(this.units[0].posY + 1));
    }
    if (this.renderer.abs(this.aimDirection) == 5)
    {
      this.fastMode = true;
      nextSlot = 0;
      // The taker is the first living unit from slot 1 of the team. If none is alive, the search
      // runs past that team's range.
      while ((!this.units[taker].alive | (taker == 0)))
      {
        taker = 1 + 11 * team + nextSlot;nextSlot++;
      }
      // Worked values: (1500 + 187) * side = ±1687. Every living outfield unit of both teams goes
      // to ±1500 on the same sign. The other team's slot 1 then goes to (3000 - 187) * side =
      // ±2813.
      this.units[0].posX = ((this.halfCourt + this.sixteenthCourt) * this.players[team].side);this.units[0].velX = 0;this.units[0].posY = 0;
      
      for (int side = 0; side <= 1; side++) {
        for (int slot = 1; slot < 12; slot++) {
          if (this.units[(slot + 11 * side)].alive)
          {
            this.units[(slot + 11 * side)].posX = (this.renderer.signum(this.units[0].posX) * (this.courtWidth - this.halfCourt));
            this.units[(slot + 11 * side)].posY = 0;
          }
        }
      }
      this.units[(1 + (1 - team) * 11)].posX = ((this.courtWidth - (this.centerX >> 1)) * this.players[team].side);this.units[(1 + (1 - team) * 11)].velX = 0;
      this.units[(1 + (1 - team) * 11)].posY = 0;
    }
    // A team at -1 keeps that state; any state of 0 or more becomes -2.
    if (this.players[0].teamState > -1) {
      this.players[0].teamState = -2;
    }
    if (this.players[1].teamState > -1) {
      this.players[1].teamState = -2;
    }
    this.units[0].airTime = 0;
    this.units[0].hits = 0;
    this.units[0].boundsClamp = 0;
    
    this.units[0].lockedUnit = taker;
    this.units[taker].idle = false;
    this.units[taker].shotTicks = 0;
    this.units[taker].hitWait = 0;
    resetUnit(taker, this.attackTeam);
    
    // aimDirection must be copied before it is cleared.
    this.cameraMode = this.aimDirection;
    this.aimDirection = 0;
    this.requestedAction = 0;
    this.freezeTimer = 30;
    this.shooting = false;
  }
  
  /**
   * Team 0 is checked first, so when both qualify only team 0 spends a bonus. A team spends one
   * only when its side matches the sign of activePlayer or it has pending. Pending can then drop
   * below zero. A team that qualifies with no bonus keeps its counts; one that does not qualify
   * has both zeroed. Returns 1 when a bonus was spent, else 0.
   */
  public int checkSpecial()
  {
    if ((this.renderer.signum(this.activePlayer) == this.players[0].side) | (this.players[0].pending > 0))
    {
      if (this.players[0].bonus > 0)
      {
        this.activePlayer = 0;
        
        this.players[0].bonus -= 1;
        this.players[0].pending -= 1;
        
        this.units[0].turnChanged = 12;
        this.requestedAction = 2;
        this.cameraMode = 0;
        return 1;
      }
    }
    else
    {
      this.players[0].bonus = 0;
      this.players[0].pending = 0;
    }
    if ((this.renderer.signum(this.activePlayer) == this.players[1].side) | (this.players[1].pending > 0))
    {
      if (this.players[1].bonus > 0)
      {
        this.activePlayer = 0;
        
        this.players[1].bonus -= 1;
        this.players[1].pending -= 1;
        
        this.units[0].turnChanged = 1;
        this.requestedAction = 2;
        this.cameraMode = 0;
        return 1;
      }
    }
    else
    {
      this.players[1].bonus = 0;
      this.players[1].pending = 0;
    }
    return 0;
  }
  
  public void startRound(int layout)
  {
    int team = 0;
    this.lockedDistance = 0;
    
    selectLane();
    
    scatterActors(0);
    scatterActors(1);
    
    int scoreGap = 0;
    
    if (this.players[0].teamState == -1)
    {
      scoreGap = this.players[1].score - this.players[0].score;
    }
    else if (this.players[1].teamState == -1)
    {
      scoreGap = this.players[0].score - this.players[1].score;
    }
    // + binds tighter than <<, so this is 50 - 8 * (levelCount + scoreGap). With levelCount 2 and
    // scoreGap 1 it is 26; it goes negative once the sum exceeds 6.
    this.fireCooldown = (50 - (this.board.levelCount + scoreGap << 3));
    
    this.serveCounter = 0;
    
    this.freezeTimer = 30;
    this.shooting = false;
    
    // checkSpecial may zero cameraMode and activePlayer again, and if it returns 1 nothing below
    // runs.
    this.cameraMode = (10 * this.activePlayer);
    this.aimDirection = 0;
    this.requestedAction = 0;
    
    this.kickTimer = 0;
    this.flagA = 0;
    this.ballHolder = 0;
    this.keyRepeatCount = 0;
    
    if (checkSpecial() == 1) {
      return;
    }
    this.units[0].posX = 0;this.units[0].velX = 0;this.units[0].posY = 0;
    this.units[0].airTime = 0;
    this.units[0].hits = 0;
    this.units[0].boundsClamp = 0;
    
    this.activePlayer = 0;
    
    resetUnits();
    this.aimDirection = (4 * this.activePlayer);
    
    for (team = 0; team <= 1; team++)
    {
      if (this.players[team].teamState != -1) {
        this.players[team].teamState = -2;
      }
      if (layout == 1) {
        // random scatter around the team's own half
        for (int slot = 1; slot < 12; slot++)
        {
          // Shift after subtraction: x is a multiple of 32 between -160 and 128 for randomInt
          // results 0..9.
          this.units[(slot + 11 * team)].posX = (this.renderer.randomInt(10) - 5 << 5);
          this.units[(slot + 11 * team)].posY = (-this.eighthWidth - (this.units[slot].slot << 7) + (this.renderer.randomInt(10) - 5 << 5));
          resetUnit(slot + 11 * team, this.attackTeam);
        }
      } else if (layout == 2) {
        // positions taken from the team's formation, mirrored to its own side
        for (int slot = 1; slot < 12; slot++)
        {
          this.units[(slot + 11 * team)].posX = this.players[team].formation.xs[slot];
          this.units[(slot + 11 * team)].posY = this.players[team].formation.ys[slot];
          this.units[(slot + 11 * team)].airTime = 0;
          this.units[(slot + 11 * team)].boundsClamp = 0;
          this.units[(slot + 11 * team)].shotCount = 0;
          this.units[(slot + 11 * team)].pushed = 0;
          // After this check every unit's posX has the opposite sign to its team's side, or is
          // zero.
          if (this.units[(slot + 11 * team)].posX * this.players[team].side > 0) {
            this.units[(slot + 11 * team)].posX = (-this.units[(slot + 11 * team)].posX);
          }
          resetUnit(slot + 11 * team, this.attackTeam);
        }
      }
      // Index 23 follows units[0], offset 187 >> 1 = 93 in y.
      this.units[23].posX = this.units[0].posX;
      this.units[23].posY = (this.units[0].posY + (this.sixteenthCourt >> 1));
      if (this.renderer.signum(this.cameraMode) == -this.players[team].side)
      {
        // Searches downward from slot 5 for a living unit. At least one of slots 1..5 must be
        // alive, or the search walks below slot 1.
        this.keeperIndex = 5;
        while (!this.units[(this.keeperIndex + 11 * team)].alive) {
          this.keeperIndex -= 1;
        }
        this.units[0].lockedUnit = 23;
        if (layout == 1) {
          // -3000 + 750 = -2250.
          this.units[(this.keeperIndex + 11 * team)].posY = (-this.courtWidth + this.eighthWidth);
        }
      }
    }
    this.fastMode = false;
  }
  
  public void resetUnit(int index, int mode)
  {
    this.units[index].waitTicks = 0;
    this.units[index].stepState = 0;
    this.units[index].mode = mode;
  }
}

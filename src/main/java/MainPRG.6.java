import javax.microedition.midlet.MIDlet;

/**
 * Holds match state for both teams and runs per-tick steering, input, camera and HUD drawing.
 * units[0] is the object every team chases, and its position and velocity are the target for all
 * steering. The other units are indexed 1..25.
 */
public class MainPRG extends MIDlet implements Runnable {
   public int[][] laneCounts = new int[2][3];
   public int homePenaltyTimer = 0;
   public int activeSide = 0;
   public int maxSubstitutes = 3;
   public int cursorRow = 0;
   public String hudSuffix = "";
   public int currentSide = 0;
   public int difficulty = 0;
   public int fireCooldown = 0;
   public int flagA = 0;
   public int kickTimer = 0;
   public int keyRepeatCount = 0;
   public boolean kickPressed = false;
   public boolean passPressed = false;
   public boolean hasNet;
   public boolean isPenalty = false;
   public boolean autoPlay = false;
   public int frameRate = 60;
   public boolean collisionEnabled = true;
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
   public int cursor = 0;
   public int freezeTimer = 0;
   public int focusCarIndex = 0;
   public int stateAim = 0;
   public int defendTeam = 1;
   public int stateAimUp = 7;
   public int stateFall = 8;
   public int altStateId = 10;
   public int ballUnitIndex = 11;
   public int lapTimeOffset = 0;
   public int bonusTimer = 0;
   public int wallCollision = 0;
   public boolean finished = false;
   public boolean cornerTaken = false;
   public boolean pauseFlag = false;
   public boolean canSpawn = false;
   public Camera animIdle;
   public Camera animLandLeft;
   public Camera animBounceLeft;
   public Camera animSwingIdle;
   public int slopeY1;
   public int basinX;
   public int cameraTilt = 0;
   public int cameraPitch = -35000;
   public int courtWidth = 3000;
   /**
    * These derive once from the initial courtWidth: 3000 gives 1500, 750, 375 and 187. Assigning
    * courtWidth later does not update them.
    */
   public int halfCourt = courtWidth >> 1;
   public int eighthWidth = halfCourt >> 1;
   public int centerX = eighthWidth >> 1;
   public int sixteenthCourt = centerX >> 1;
   public int minX = 0;
   public int ballPosition = 0;
   public int cameraDeltaX = 0;
   public int cameraDeltaY = 0;
   /**
    * Only indices 0..23 are depth-sorted and drawn. Unit 23 is also left out of the per-unit draw
    * loop and gets its own chase rule in updateTeamUnits.
    */
   public Unit[] units = new Unit[26];
   public Team[] players = new Team[2];
   public int[] gridOrder = new int[26];
   public BasketballCanvas renderer;
   public boolean editing = false;
   public boolean cupFlagPending = false;
   public boolean ended = false;
   public SeasonData board;

   public void updateUnitOrder() {
      int first = 0;
      int second = 0;
      int third = 0;

      // swap the draw order of active units so that it follows their y position
      for(int i = 0; i < 23; ++i) {
         if (this.units[i].active) {
            for(int j = i + 1; j <= 23; ++j) {
               // Swaps order values when the y positions and the draw order disagree, so a larger
               // posY ends with a larger order. Both comparisons are evaluated because & and | are
               // bitwise. Equal posY never swaps. Inactive units keep their order value.
               if (this.units[j].active && ((this.units[i].posY < this.units[j].posY ? 1 : 0) & (this.units[i].order < this.units[j].order ? 1 : 0) | (this.units[i].posY > this.units[j].posY ? 1 : 0) & (this.units[i].order > this.units[j].order ? 1 : 0)) != 0) {
                  int order = this.units[i].order;
                  this.units[i].order = this.units[j].order;
                  this.units[j].order = order;
               }
            }
         }
      }

      // Inverts order into gridOrder. This assumes the order values of units 0..23 are a
      // permutation of 0..23, or gridOrder keeps stale entries.
      for(int i = 0; i <= 23; ++i) {
         this.gridOrder[this.units[i].order] = i;
      }

   }

   public void drawStatuses() {
      // When the camera is past halfCourt on either side, the status layer is drawn once before
      // the units and once after, so units appear between its two passes.
      if (this.minX > this.halfCourt) {
         this.drawStatus(0, true);
      } else if (this.minX < -this.halfCourt) {
         this.drawStatus(1, true);
      }

      for(int i = 0; i <= 23; ++i) {
         if (this.units[this.gridOrder[i]].active && this.units[this.gridOrder[i]].inPlay && this.gridOrder[i] != 23) {
            this.drawUnit(this.gridOrder[i], this.units[this.gridOrder[i]].side);
         }
      }

      if (this.minX > this.halfCourt) {
         this.drawStatus(0, false);
      } else if (this.minX < -this.halfCourt) {
         this.drawStatus(1, false);
      }
   }

   public void drawScoreboard() {
      this.renderer.graphics.setColor(0);
      this.renderer.drawPrimitive(2, 0, 0, this.renderer.viewWidth, 32);
      this.renderer.drawRoundShape(4, 0, this.renderer.viewHeight - 40, 46, 39, 20, 20);
      this.renderer.graphics.setColor(255, 255, 255);
      this.renderer.drawRoundShape(3, 0, this.renderer.viewHeight - 40, 46, 39, 20, 20);
      this.renderer.drawPrimitive(0, 0, 32, this.renderer.viewWidth, 32);
      this.renderer.setFont(64, 1, 8);
      // A negative direction for team 0 swaps emblems and scores, so each team's score sits on the
      // side it attacks.
      if (this.players[0].direction < 0) {
         this.drawPointer(this.players[1].emblem, 17, 1, 0);
         this.drawPointer(this.players[0].emblem, 88, 1, 0);
         this.renderer.drawText(1, 52, 17, new StringBuffer().append(this.players[1].score).append(" - ").append(this.players[0].score).toString(), 0);
      } else {
         this.drawPointer(this.players[0].emblem, 17, 2, 0);
         this.drawPointer(this.players[1].emblem, 88, 2, 0);
         this.renderer.drawText(1, 52, 17, new StringBuffer().append(this.players[0].score).append(" - ").append(this.players[1].score).toString(), 0);
      }

      int timeX = 2;
      int timeY = this.renderer.viewHeight - 9;
      if (this.pauseFlag || this.cornerTaken || this.finished) {
         ;
      }

      this.renderer.graphics.setColor(255, 255, 255);
      this.renderer.drawText(0, timeX, timeY, new StringBuffer().append(this.extraTime + 1).append(" ").append(this.formatTime((long)(this.matchDurationMs - this.lapTimeOffset), 1, 2)).toString(), 1);
      // Relies on formatTime returning only digits here, since Integer.parseInt throws
      // NumberFormatException otherwise. Above 15 is green, 6..15 amber and 0..5 red. A negative
      // value keeps the white set just above.
      int bonus = Integer.parseInt(this.formatTime((long)this.bonusTimer, 2, 2));
      if (bonus > 15) {
         this.renderer.graphics.setColor(80, 250, 80);
      } else if (bonus > 5) {
         this.renderer.graphics.setColor(255, 200, 0);
      } else if (bonus >= 0) {
         this.renderer.graphics.setColor(255, 80, 80);
      }

      this.renderer.drawText(0, 23, timeY - 18, new StringBuffer().append("").append(bonus).toString(), 0);
      this.renderer.graphics.setColor(255, 255, 255);
      this.drawTopBarTitle();
      int shownUnit = 0;
      // laneCounts[side][0] and [1] are 1-based roster indices, with 0 meaning none. Team 0 wins
      // when both sides have a pending change.
      if (((this.laneCounts[0][1] > 0 ? 1 : 0) | (this.laneCounts[1][1] > 0 ? 1 : 0)) != 0) {
         this.renderer.graphics.setColor(255, 255, 255);
         String s = "";
         if (this.laneCounts[0][1] > 0) {
            s = new StringBuffer().append("\u6362\u4eba:").append(this.board.roster[0][this.laneCounts[0][0] - 1].number).append("/").append(this.board.roster[0][this.laneCounts[0][1] - 1].number).toString();
         } else if (this.laneCounts[1][1] > 0) {
            s = new StringBuffer().append("\u6362\u4eba:").append(this.board.roster[1][this.laneCounts[1][0] - 1].number).append("/").append(this.board.roster[1][this.laneCounts[1][1] - 1].number).toString();
         }

         this.renderer.drawText(1, this.renderer.viewWidth - 5, this.renderer.viewHeight - 24, s, -1);
         // HUD priority is homePenaltyTimer, then kickTimer, then flagA. If none applies, the ball
         // holder is shown and the suffix is cleared.
         if (this.homePenaltyTimer > 0) {
            shownUnit = this.activeSide;
         } else if (this.kickTimer > 0) {
            this.hudSuffix = new StringBuffer().append(" ").append(this.renderer.texts[88]).toString();
            this.renderer.graphics.setColor(255, 0, 0);
            this.renderer.drawPrimitive(2, this.renderer.viewWidth - 15, this.renderer.viewHeight - 20, 10, 15);
            shownUnit = this.kickTimer;
         } else if (this.flagA > 0) {
            this.hudSuffix = new StringBuffer().append(" ").append(this.renderer.texts[89]).toString();
            this.renderer.graphics.setColor(255, 200, 0);
            this.renderer.drawPrimitive(2, this.renderer.viewWidth - 15, this.renderer.viewHeight - 20, 10, 15);
            shownUnit = this.flagA;
         }
      }

      if (shownUnit == 0) {
         this.hudSuffix = "";
         // The freeze icon shows only while freezeTimer is 1..14.
         if (((this.freezeTimer > 0 ? 1 : 0) & (this.freezeTimer < 15 ? 1 : 0)) != 0) {
            this.renderer.drawBob(9, this.renderer.viewWidth - 5, 5, this.renderer.anchorTopRight);
         }

         shownUnit = this.units[0].ballHolder;
      }

      if (shownUnit != 0) {
         int textY;
         // Both laneCounts entries of the unit's side must be at least 1 here, or the roster
         // lookup goes out of bounds. The [1] entry is drawn at y 52 and the [0] entry one line
         // above it.
         if (this.homePenaltyTimer != 0) {
            this.hudSuffix = "";
            textY = 52;
            this.renderer.graphics.setColor(255, 255, 255);
            this.renderer.drawText(1, 15, textY, new StringBuffer().append(this.board.roster[this.units[shownUnit].side][this.laneCounts[this.units[shownUnit].side][1] - 1].number).append(" ").append(this.board.roster[this.units[shownUnit].side][this.laneCounts[this.units[shownUnit].side][1] - 1].name).append(this.hudSuffix).toString(), 1);
            this.renderer.graphics.setColor(0, 255, 0);
            this.drawArrowIcon(1, 13, textY);
            textY -= this.renderer.lineHeight;
            this.renderer.graphics.setColor(255, 255, 255);
            this.renderer.drawText(1, 15, textY, new StringBuffer().append(this.board.roster[this.units[shownUnit].side][this.laneCounts[this.units[shownUnit].side][0] - 1].number).append(" ").append(this.board.roster[this.units[shownUnit].side][this.laneCounts[this.units[shownUnit].side][0] - 1].name).append(this.hudSuffix).toString(), 1);
            this.renderer.graphics.setColor(255, 0, 0);
            this.drawArrowIcon(-1, 0, textY);
         } else {
            this.renderer.graphics.setColor(255, 255, 255);
            this.renderer.drawText(1, this.renderer.viewWidth - 4, this.renderer.viewHeight - 9, new StringBuffer().append(this.units[shownUnit].label).append(" ").append(this.units[shownUnit].shirtNumber).append(this.hudSuffix).toString(), -1);
         }
      }

      // The translate must be undone after the loop, or every later draw call is shifted. Fill
      // marks used or unused slots only below slotCount, while all 5 outlines are always drawn.
      if (this.pauseFlag) {
         this.renderer.graphics.translate(this.renderer.viewWidth - 45, 0);

         for(int i = 0; i < 2; ++i) {
            for(int j = 0; j < 5; ++j) {
               if (j < this.players[i].slotCount) {
                  if (this.players[i].slotUsed[j]) {
                     this.renderer.graphics.setColor(0, 255, 0);
                  } else {
                     this.renderer.graphics.setColor(255, 0, 0);
                  }

                  this.renderer.drawPrimitive(2, j << 3, (this.renderer.lineHeight << 1) + (i << 3), 6, 4);
               }

               this.renderer.graphics.setColor(0);
               this.renderer.drawPrimitive(1, j << 3, (this.renderer.lineHeight << 1) + (i << 3), 6, 4);
            }
         }

         this.renderer.graphics.translate(-this.renderer.viewWidth + 45, 0);
      }

   }

   public void drawUnitBar(int unit) {
      // Each tier shifts the bar 16 px left.
      int barX = this.units[unit].screenX - 2 - (this.units[unit].tier << 4);
      if (this.units[unit].chargeLevel > 0) {
         // Below 15 a full 35 px green bar is drawn. From 15 up the red bar is 2 px per point
         // above 15, so 25 gives 20 px.
         if (this.units[unit].chargeLevel < 15) {
            this.renderer.graphics.setColor(0, 255, 0);
            this.renderer.drawPrimitive(2, barX, this.units[unit].screenY - 35, 4, 35);
         } else {
            this.renderer.graphics.setColor(255, 0, 0);
            this.renderer.drawPrimitive(2, barX, this.units[unit].screenY - (this.units[unit].chargeLevel - 15 << 1), 4, this.units[unit].chargeLevel - 15 << 1);
         }

         this.renderer.graphics.setColor(0, 0, 0);
         this.renderer.drawPrimitive(1, barX, this.units[unit].screenY - 35, 4, 35);
      }

   }

   public void clearFrame() {
   }

   public void updateTeamUnits(int team, int first, int last) {
      if (this.players[team].activeUnit == -1) {
         // With no active unit, difficulty takes fireCooldown. Otherwise it is fixed at 50.
         this.difficulty = this.fireCooldown;
      } else {
         this.difficulty = 50;
      }

      // Unit 23 aims a quarter of the ball's velocity ahead, while other groups go through
      // chooseBallTarget with an eighth.
      if (first != 23) {
         this.chooseBallTarget(team, first, last);
      } else {
         for(int i = first; i <= last; ++i) {
            this.units[i].targetX = this.units[0].posX + (this.units[0].velX >> 2) - this.units[i].posX;
            this.units[i].targetY = this.units[0].posY + (this.units[0].velY >> 2) - this.units[i].posY;
         }
      }

      for(int i = first; i <= last; ++i) {
         // This parses as (hasBall | currentSide == team) && inPlay, so a unit out of play is
         // never updated even while holding the ball.
         if (this.units[i].hasBall | this.currentSide == team && this.units[i].inPlay) {
            this.updateUnitAi(i, team);
            this.moveUnit(i, team);
         }
      }

   }

   public void updateCamera(int unit) {
      this.focusCarIndex = unit;
      if (this.hasNet) {
         // With a net, the camera aims halfway between the unit and the court end on its side.
         // posX 1000 gives (1000 + 3000) / 2 = 2000. Each call then moves a quarter of the
         // remaining gap.
         this.cameraDeltaX = (this.units[unit].posX + this.courtWidth * this.renderer.signum((long)this.units[unit].posX) >> 1) - this.minX >> 2;
         this.cameraDeltaY = this.units[unit].posY - this.ballPosition >> 2;
      } else {
         this.cameraDeltaX = this.units[unit].posX - this.minX >> 2;
         this.cameraDeltaY = this.units[unit].posY - this.ballPosition >> 2;
      }

      // cameraTilt never drops below 1000.
      if (this.units[0].speed < 1000) {
         this.cameraTilt = 1000;
      } else {
         this.cameraTilt = this.units[0].speed;
      }

      // Eases toward -24000 by a quarter of the gap. From -35000 the first step gives -32250.
      this.cameraPitch += -24000 - this.cameraPitch >> 2;
      if (this.cameraDeltaX > 300) {
         this.cameraDeltaX = 300;
      }

      if (this.cameraDeltaX < -300) {
         this.cameraDeltaX = -300;
      }

      if (this.cameraDeltaY > 300) {
         this.cameraDeltaY = 300;
      }

      if (this.cameraDeltaY < -300) {
         this.cameraDeltaY = -300;
      }

      // Limits are ±2250 for minX and -188..525 for ballPosition. The clamp runs before the delta
      // is added, so after this call either can sit up to 300 past its limit.
      if (this.minX < -this.courtWidth + this.eighthWidth) {
         this.minX = -this.courtWidth + this.eighthWidth;
      }

      if (this.minX > this.courtWidth - this.eighthWidth) {
         this.minX = this.courtWidth - this.eighthWidth;
      }

      if (this.ballPosition < -this.centerX + this.sixteenthCourt) {
         this.ballPosition = -this.centerX + this.sixteenthCourt;
      }

      if (this.ballPosition > this.eighthWidth - this.centerX + 150) {
         this.ballPosition = this.eighthWidth - this.centerX + 150;
      }

      this.minX += this.cameraDeltaX;
      this.ballPosition += this.cameraDeltaY;
   }

   public void updateCarrier(int team, boolean flag) {
      int previous = this.players[team].activeUnit;
      if (this.hasNet) {
         int marker = 0;
      }

      // & evaluates both sides, so units[0] is read when a candidate slot is 0. Slot 1 is the
      // nearest candidate and slot 2 the next. If neither is free, activeUnit is unchanged.
      if (this.players[team].candidates[1] != 0 & this.units[this.players[team].candidates[1]].isFree) {
         this.players[team].activeUnit = this.players[team].candidates[1];
      } else if (this.players[team].candidates[2] != 0 & this.units[this.players[team].candidates[2]].isFree) {
         this.players[team].activeUnit = this.players[team].candidates[2];
      }

      // the newly selected unit takes over the previous one's direction
      if (((previous != this.players[team].activeUnit ? 1 : 0) & (previous > 0 ? 1 : 0) & (this.players[team].activeUnit > 0 ? 1 : 0)) != 0) {
         this.units[this.players[team].activeUnit].dirX = this.units[previous].dirX;
         this.units[this.players[team].activeUnit].dirY = this.units[previous].dirY;
      }

   }

   public void updateUnitFlags(int unit, int team) {
      this.units[unit].canTackle = false;
      this.units[unit].canPass = false;
      // Only a foul-free unit in the aim or defend state that is its team's active unit, or whose
      // team has none, gets a flag. A nonzero controlIdx allows a tackle within 640. Otherwise a
      // ball moving faster than 1000 within 250, with team cooldown at or below 0, allows a pass.
      if (this.units[unit].fouls < 1 && ((this.players[team].activeUnit == -1 ? 1 : 0) | (this.players[team].activeUnit == unit ? 1 : 0)) != 0 && ((this.units[unit].state == this.defendTeam ? 1 : 0) | (this.units[unit].state == this.stateAim ? 1 : 0)) != 0) {
         if (this.units[0].controlIdx != 0) {
            if (this.units[unit].stance < 1 && this.distanceBetween(unit, 0) < 640) {
               this.units[unit].canTackle = true;
            }
         } else if (this.units[0].speed > 1000 && this.players[team].cooldown <= 0 && this.distanceBetween(unit, 0) < 250) {
            this.units[unit].canPass = true;
         }

      }
   }

   public void adjustUnitSpeed(int axis, int unit) {
      if (axis == 0) {
         this.units[unit].prevX = this.renderer.signum(this.units[unit].dirX);
      } else {
         this.units[unit].prevY = this.renderer.signum(this.units[unit].dirY);
      }

      if (this.units[0].ballHolder == unit && this.idleTickCount < 5 && this.units[unit].dirX == 0 && this.units[unit].dirY == 0) {
         if (axis == 0) {
            this.units[unit].dirX = this.renderer.signum(this.units[unit].dirX);
         } else {
            this.units[unit].dirY = this.renderer.signum(this.units[unit].dirY);
         }
      }

      // When the unit does not control the ball and the target lies in the same quadrant as its
      // last input, the other axis is turned toward the target. >>7 makes small offsets lean
      // negative: 100 gives 0 but -100 gives -1.
      if (this.collisionEnabled && this.units[0].controlIdx != unit && this.renderer.signum(this.units[unit].targetY >> 7) == this.renderer.signum(this.units[unit].prevY) && this.renderer.signum(this.units[unit].targetX >> 7) == this.renderer.signum(this.units[unit].prevX)) {
         if (axis == 0) {
            this.units[unit].dirY = this.renderer.signum(this.units[unit].targetY >> 7);
         } else {
            this.units[unit].dirX = this.renderer.signum(this.units[unit].targetX >> 7);
         }
      }

   }

   public void updatePlayerInput(int unit, int team) {
      if (this.renderer.isKeyHeld(this.key4Code)) {
         // Each held tick steps dirX by 2 within -2..2. From -2 one tick gives 0 and the next
         // gives 2, while values below -2 jump straight to 2.
         if (this.units[unit].dirX < 2) {
            this.units[unit].dirX += 2;
            if (this.units[unit].dirX < 0) {
               this.units[unit].dirX = 2;
            }
         }

         this.adjustUnitSpeed(0, unit);
      }

      if (this.renderer.isKeyHeld(this.key3Code)) {
         if (this.units[unit].dirX > -2) {
            this.units[unit].dirX -= 2;
            if (this.units[unit].dirX > 0) {
               this.units[unit].dirX = -2;
            }
         }

         this.adjustUnitSpeed(0, unit);
      }

      if (this.renderer.isKeyHeld(this.key1Code)) {
         if (this.units[unit].dirY < 2) {
            this.units[unit].dirY += 2;
            if (this.units[unit].dirY < 0) {
               this.units[unit].dirY = 2;
            }
         }

         this.adjustUnitSpeed(1, unit);
      }

      if (this.renderer.isKeyHeld(this.key2Code)) {
         if (this.units[unit].dirY > -2) {
            this.units[unit].dirY -= 2;
            if (this.units[unit].dirY > 0) {
               this.units[unit].dirY = -2;
            }
         }

         this.adjustUnitSpeed(1, unit);
      }

      this.units[unit].shotReady = false;
      // An idle unit starts charging on its own after more than frameRate ticks, provided charge
      // is under 25 and no charge is running.
      boolean idleTooLong = this.units[unit].idleTicks > this.frameRate & this.units[unit].chargeLevel < 25;
      boolean notCharging = this.units[unit].chargeState == 0;
      // This parses as (key held | (idle & not charging)) & charge < 30 & cooldown == 0.
      if ((this.renderer.isKeyHeld(this.key5Code) | idleTooLong & notCharging) & this.units[unit].chargeLevel < 30 & this.units[unit].cooldown == 0) {
         this.units[unit].chargeState = 1;
         this.units[unit].shotReady = true;
         if (((!this.isPenalty ? 1 : 0) & (!this.kickPressed ? 1 : 0) & (!this.passPressed ? 1 : 0)) != 0) {
            // Growth slows as charge rises: 0, 4, 8, 11, 14, 17, so 15 is passed on the fifth
            // tick. During a penalty or pending kick or pass, charge stays at 10 and never passes
            // 15 here.
            this.units[unit].chargeLevel += 4 - (this.units[unit].chargeLevel >> 3);
         } else {
            this.units[unit].chargeLevel = 10;
         }

         if (this.units[unit].chargeLevel > 15) {
            // Within 750 of the point (2872 × tier, 0) the ball is kicked at once. Otherwise
            // units[0].idleTicks stores this unit's index, which is checked below and at the end
            // of this method.
            if (this.distanceToPoint(unit, (this.courtWidth - 128) * this.units[unit].tier, 0) < this.eighthWidth) {
               this.kickBall(unit, team, 20);
               this.resetUnit(unit, this.ballUnitIndex);
               this.setLaunchSpeed(unit, team);
               this.units[unit].chargeState = 0;
               this.units[unit].chargeLevel = 0;
            } else {
               this.units[unit].tier = this.players[team].direction;
               this.resetUnit(unit, this.ballUnitIndex);
               this.setLaunchSpeed(unit, team);
               this.units[0].idleTicks = unit;
            }
         }
      }

      // shotReady false here means the charge key was released this tick.
      if (this.units[unit].chargeState == 1 && ((this.units[unit].state == this.stateAim ? 1 : 0) | (this.units[unit].state == this.defendTeam ? 1 : 0) | (this.units[unit].state == this.stateFall ? 1 : 0) | (this.units[unit].state == this.ballUnitIndex ? 1 : 0)) != 0) {
         if (((this.units[0].controlIdx == unit ? 1 : 0) | (this.units[0].idleTicks == unit ? 1 : 0)) != 0) {
            if (!this.units[unit].shotReady) {
               if (this.units[0].lockedUnit == unit) {
                  this.resetUnit(unit, this.stateAim);
               }

               // Releasing below 15 passes to a mate. Otherwise the locked unit launches at full
               // charge with a net, or at half charge minus 3 without one (20 gives 7).
               if (this.units[unit].chargeLevel < 15) {
                  this.pickTarget(unit, team, false, false);
               } else if (this.units[0].lockedUnit == unit) {
                  if (this.hasNet) {
                     this.launchUnit(unit, 0, team, this.units[unit].chargeLevel);
                  } else {
                     this.launchUnit(unit, -2, team, (this.units[unit].chargeLevel >> 1) - 3);
                  }
               } else {
                  this.kickBall(unit, team, 20);
               }

               this.units[unit].chargeState = 0;
               this.units[unit].chargeLevel = 0;
            }
         } else {
            this.updateUnitFlags(unit, team);
            if (this.units[unit].canPass) {
               this.throwBallAt(unit, team);
            } else if (this.units[unit].canTackle) {
               this.setUnitStance(unit, 5);
            } else if (this.units[unit].freezeLeft == 0 && this.units[unit].boxLeft + this.units[unit].boxRight >> 1 < 450) {
               for(int j = 1; j <= 2; ++j) {
                  this.applyAcceleration(unit, team);
               }
            }

            this.units[unit].chargeState = 0;
            this.units[unit].chargeLevel = 0;
         }
      }

      // The locked unit holds the ball every tick. It takes the fall state when it is the charging
      // unit recorded above.
      if (this.units[0].lockedUnit == unit) {
         this.holdBall(unit, team);
         if (this.units[0].idleTicks == unit) {
            this.resetUnit(unit, this.stateFall);
         } else {
            this.resetUnit(unit, this.stateAim);
         }
      }

   }

   /**
    * Slots 1..3 keep the three nearest units in ascending order and slot 0 is scratch. Distance is
    * half the Manhattan offset to the ball led by an eighth of its velocity.
    */
   public void chooseBallTarget(int team, int first, int last) {
      this.players[team].candidates[3] = 0;
      this.players[team].candidateDist[3] = 100000;
      this.players[team].candidates[2] = 0;
      this.players[team].candidateDist[2] = 100000;
      this.players[team].candidates[1] = 0;
      this.players[team].candidateDist[1] = 100000;
      this.players[team].candidates[0] = 0;
      this.players[team].candidateDist[0] = 100000;

      for(int i = first; i <= last; ++i) {
         if (this.units[i].inPlay) {
            this.units[i].targetX = this.units[0].posX + (this.units[0].velX >> 3) - this.units[i].posX;
            this.units[i].targetY = this.units[0].posY + (this.units[0].velY >> 3) - this.units[i].posY;
            this.players[team].candidates[0] = i;
            this.players[team].candidateDist[0] = this.renderer.abs(this.units[i].targetX) + this.renderer.abs(this.units[i].targetY) >> 1;

            // insert slot 0 into the sorted list held in slots 1..3
            for(int j = 1; j <= 3; ++j) {
               if (this.players[team].candidateDist[0] < this.players[team].candidateDist[j]) {
                  for(int k = 3; k >= j; --k) {
                     this.players[team].candidates[k] = this.players[team].candidates[k - 1];
                     this.players[team].candidateDist[k] = this.players[team].candidateDist[k - 1];
                  }

                  this.players[team].candidates[j] = this.players[team].candidates[0];
                  this.players[team].candidateDist[j] = this.players[team].candidateDist[0];
                  // Setting j to 3 ends the scan after one insertion. The strict < keeps the
                  // earlier unit on ties.
                  j = 3;
               }
            }

            // closestDistance is only ever lowered here, so it and tackleTicks carry over between
            // calls.
            if (this.players[team].candidateDist[1] < this.closestDistance) {
               this.closestDistance = this.players[team].candidateDist[1];
               this.tackleTicks = this.players[team].candidates[1];
            }
         }
      }

   }

   public int distanceBetween(int first, int second) {
      int dx = this.units[first].posX - this.units[second].posX;
      int dy = this.units[first].posY - this.units[second].posY;
      // The squares are summed in int before widening, so the combined offset must stay below
      // about 46340.
      return BasketballCanvas.integerSqrt((long)(dx * dx + dy * dy));
   }

   public int distanceToPoint(int unit, int x, int y) {
      int dx = this.units[unit].posX - x;
      int dy = this.units[unit].posY - y;
      return BasketballCanvas.integerSqrt((long)(dx * dx + dy * dy));
   }

   public int averageDistance(int first, int second) {
      // Returns half the Manhattan distance: dx 300 and dy -100 give 200.
      return this.renderer.abs(this.units[first].posX - this.units[second].posX) + this.renderer.abs(this.units[first].posY - this.units[second].posY) >> 1;
   }

   /**
    * Turbo prefers nearMate, otherwise farMate comes first. Quiet returns the chosen index without
    * acting. A non-turbo call with no mate kicks at power 20, while turbo with no mate does
    * nothing. After an action, 0 is returned.
    */
   public int pickTarget(int unitIdx, int unitTeam, boolean turbo, boolean quiet) {
      if (turbo) {
         if (this.units[unitIdx].nearMate != 0) {
            if (quiet) {
               return this.units[unitIdx].nearMate;
            }

            this.launchUnit(unitIdx, this.units[unitIdx].nearMate, unitTeam, 13);
         } else if (this.units[unitIdx].farMate != 0) {
            if (quiet) {
               return this.units[unitIdx].farMate;
            }

            this.launchUnit(unitIdx, this.units[unitIdx].farMate, unitTeam, 13);
         } else if (quiet) {
            return 0;
         }
      } else if (this.units[unitIdx].farMate != 0) {
         if (quiet) {
            return this.units[unitIdx].farMate;
         }

         this.launchUnit(unitIdx, this.units[unitIdx].farMate, unitTeam, 13);
      } else if (this.units[unitIdx].nearMate != 0) {
         if (quiet) {
            return this.units[unitIdx].nearMate;
         }

         this.launchUnit(unitIdx, this.units[unitIdx].nearMate, unitTeam, 13);
      } else {
         if (quiet) {
            return 0;
         }

         this.kickBall(unitIdx, unitTeam, 20);
      }

      return 0;
   }

   public void throwBallAt(int unit, int team) {
      this.prepareThrow(unit, team);
      this.resetUnit(unit, this.altStateId);
   }

   public void setUnitStance(int unit, int stance) {
      this.resetUnit(unit, this.stateAimUp);
      this.units[unit].stance = stance;
      int dx = this.units[0].posX + (this.units[0].velX >> 4) - this.units[unit].posX;
      int dy = this.units[0].posY + (this.units[0].velY >> 4) - this.units[unit].posY;
      int distance = BasketballCanvas.integerSqrt((long)(dx * dx + dy * dy));
      // Velocity has length 1024 toward the ball led by a sixteenth of its velocity. dx 300 and dy
      // 400 give 614 and 819. A zero distance throws ArithmeticException.
      this.units[unit].velX = (dx << 10) / distance;
      this.units[unit].velY = (dy << 10) / distance;
   }
}

import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    // Per team: [0] = player slot, [1] = count
    public int[][] teamCounters = new int[2][3];
    public int flaggedCount = 0;
    public int flaggedPlayer = 0;
    public int ballMarkX;
    public int ballMarkY;
    public int matchCounter = 0;
    public int tipOffTeam = 0;
    public boolean evenRound = false;
    public int difficulty = 0;
    public int foulerIndex = 0;
    public int fouledIndex = 0;
    public int sequenceCounter = 0;
    public int restartDelay = 0;
    public int flashTimer = 0;
    public boolean optionFlag;
    public boolean freeThrow;
    public boolean jumpBall;
    public boolean tieBreakEnabled = true;
    public int shotOriginX;
    public int shotOriginY;
    public int restartX = 0;
    public int restartZ = 0;
    public int restartY = 0;
    public int jumpDuration = 60;
    public boolean matchOver = false;
    public int period = 0;
    public int periodLength = 0;
    public int postScoreTimer = 0;
    public int scoringSide = 0;
    public int restartTimer = 0;
    public int restartCode = 0;
    public int foulType = 0;
    public int restartSpot = 0;
    public int stoppageTimer = 0;
    public boolean clockRunning = false;
    public int throwMode = 2;
    public int firstKeptMode = 9;
    public int secondKeptMode = 10;
    public int overtimeCode = 0;
    public int gameClock = 0;
    public int shotClock = 0;
    public int frontcourtSide = 0;
    public int stoppedTime = 0;
    public int shootoutRound = 0;
    public boolean periodFlag = false;
    public boolean overtime = false;
    public boolean shootout = false;
    public int shootoutTimer = 0;
    public boolean scoringEnabled = false;
    public Sprite firstSprite;
    public Sprite secondSprite;
    public int halfLength = 3000;
    /**
     * Derived once from halfLength at construction: 3000 gives halfWidth 1500, runoff 750,
     * goalHalfWidth 375 and margin 187. Changing halfLength later does not update them.
     */
    public int halfWidth = halfLength >> 1;
    public int runoff = halfWidth >> 1;
    public int goalHalfWidth = runoff >> 1;
    public int margin = goalHalfWidth >> 1;
    public int centerX = 0;
    // Index 0 is the ball
    public Actor[] actors = new Actor[26];
    public Team[] teams = new Team[2];
    public Engine engine;
    public boolean stateFlag = false;
    public int configValue = 4;
    public Settings settings;

    // target > 0: pass to that player, 0: shot, -1: forward, -2: to the aim point
    public void throwBall(int thrower, int target, int team, int power) {
        int dx = 0;
        int dy = 0;
        if (stoppageTimer > 0) {
            return;
        }
        // A throw happens only while the ball's counter names the thrower and the thrower is idle
        // (action 0). Otherwise the call does nothing.
        if ((actors[0].counter == thrower) & (actors[thrower].action == 0)) {
            if (target > 0) {
                dx = actors[target].posX - actors[thrower].posX + (actors[target].velX >> 2);
                dy = actors[target].posY - actors[thrower].posY + (actors[target].velY >> 2);
                actors[target].action = 0;
                actors[target].delay = 0;
                actors[target].aimCounter = 0;
                setMode(thrower, throwMode);
                if (teams[team].controlled != -1) {
                    teams[team].controlled = target;
                }
            } else if (target == 0) {
                if (teams[team].controlled == -1) {
                    dx = (halfLength - 150) * actors[thrower].dirX - actors[thrower].posX;
                    // Higher difficulty lowers the threshold, so AI shots are more often given a
                    // sideways error in steps of 50.
                    if (engine.random(100) > 100 - (difficulty << 1)) {
                        dy = (engine.random(10) - 5) * 50 - actors[thrower].posY;
                    } else {
                        dy = 0 - actors[thrower].posY;
                    }
                } else {
                    // Shift binds after the subtraction, so aimCounter 23 aims at 2750 and each
                    // step moves the aim by 8 (aimCounter 30 aims at 2806).
                    dx = (halfLength - 250 + (actors[thrower].aimCounter - 23 << 3)) * actors[thrower].dirX - actors[thrower].posX;
                    dy = 0 - actors[thrower].posY;
                }
                // A thrower in either kept mode keeps it when shooting.
                if ((actors[thrower].mode != firstKeptMode) & (actors[thrower].mode != secondKeptMode)) {
                    setMode(thrower, throwMode);
                }
            } else if (target == -1) {
                dx = (actors[thrower].velX >> 3) + (actors[thrower].dirX << 6);
                dy = (actors[thrower].velY >> 3) + (actors[thrower].dirY << 6);
                setMode(thrower, throwMode);
            } else if (target == -2) {
                dx = actors[thrower].aimX - actors[thrower].posX;
                dy = actors[thrower].aimY - actors[thrower].posY;
            }
            actors[0].lastTarget = target;
            // Shots and hard throws take the lofted path. Soft passes (power 15 or less) take the
            // flat path.
            if ((power > 15) | (target == 0)) {
                // Clamps dx to halfLength and scales dy to keep the direction: dx 6000, dy 1000
                // becomes 3000, 500.
                if (engine.abs(dx) > halfLength) {
                    dy = dy * halfLength / engine.abs(dx);
                    dx = halfLength * engine.sign(dx);
                }
                int distance = Engine.sqrt(dx * dx + dy * dy);
                // Within runoff (750) a shot becomes a dunk in two calls. The first marks
                // dunkState 1 and keeps the ball with the thrower. The second launches it from
                // above the thrower.
                if (distance < runoff) {
                    if (actors[thrower].dunkState == 0) {
                        actors[thrower].dunkState = 1;
                        actors[0].partner = thrower;
                    } else if (actors[thrower].dunkState == 1) {
                        actors[thrower].dunkState = 2;
                        actors[0].velZ = -3000;
                        actors[0].velX = dx * 5 / 4;
                        actors[0].velY = dy * 5 / 4;
                        actors[0].posZ = actors[thrower].posZ + 950;
                    }
                } else {
                    actors[0].velX = power * dx / 30;
                    actors[0].velY = power * dy / 30;
                    int speed = Engine.sqrt(actors[0].velX * actors[0].velX + actors[0].velY * actors[0].velY);
                    // Height depends on power rather than distance: at power 30 speed equals
                    // distance and velZ is 6550; at power 15 it is 12550.
                    actors[0].velZ = 550 + distance * 6000 / speed;
                    actors[0].posZ = actors[thrower].posZ + 950;
                }
            } else {
                // Flat pass: a base 256 in the direction of travel plus dx*power/8.
                actors[0].velX = (engine.sign(dx) << 8) + (dx * power >> 3);
                actors[0].velY = (engine.sign(dy) << 8) + (dy * power >> 3);
                actors[0].velZ = 1500;
                actors[0].posZ = actors[thrower].posZ + 500;
            }
            // With dunkState 1 the ball is still held, so none of the release bookkeeping runs.
            if (actors[thrower].dunkState != 1) {
                actors[0].speedX = engine.abs(actors[0].velX);
                actors[0].speedZ = engine.abs(actors[0].velZ);
                actors[0].speedY = engine.abs(actors[0].velY);
                actors[0].counter = 0;
                actors[0].partner = 0;
                actors[0].carrier = 0;
                restartSpot = 0;
                if (shootout) {
                    shootoutTimer = 20;
                }
                if (teams[team].controlled != -1) {
                    // Each team's actors are offset by 11. Control moves to that team's second
                    // actor unless the team is uncontrolled (-1).
                    teams[team].controlled = team * 11 + 2;
                }
                if (teams[1 - team].controlled != -1) {
                    teams[1 - team].controlled = (1 - team) * 11 + 2;
                }
                actors[thrower].dirX = engine.sign(actors[0].velX >> 2);
                actors[thrower].dirY = engine.sign(actors[0].velY >> 2);
                actors[thrower].action = 10;
                actors[thrower].delay = 0;
                actors[thrower].aimCounter = 0;
                actors[thrower].partner = 0;
                actors[thrower].counter = 0;
                shotOriginX = actors[thrower].posX;
                // The shot origin is kept with y scaled by 2/3. Line 307 measures the scoring
                // distance from it.
                shotOriginY = (actors[thrower].posY << 1) / 3;
            }
        }
    }

    public void addScore(int scoringSide, int points) {
        // scoringSide is a basket sign. Points go to the team whose side matches it, otherwise to
        // team 1.
        if (teams[0].side == scoringSide) {
            teams[0].score += points;
        } else {
            teams[1].score += points;
        }
        this.scoringSide = scoringSide;
        flashTimer = 30;
    }

    public void markRestart() {
        restartX = actors[0].posX;
        restartZ = 0;
        restartY = actors[0].posY;
    }

    /**
     * Team 0 is checked first. Team 1 slots are offset by 11. If neither count exceeds 5 the
     * previous values stay.
     */
    public void checkFlagged() {
        if (teamCounters[0][1] > 5) {
            flaggedPlayer = teamCounters[0][0];
            flaggedCount = teamCounters[0][1];
        } else if (teamCounters[1][1] > 5) {
            flaggedPlayer = teamCounters[1][0] + 11;
            flaggedCount = teamCounters[1][1];
        }
    }

    public void updateRules() {
        if (shootout) {
            if (shootoutTimer > 0) {
                shootoutTimer--;
            } else if (shootoutTimer == 0) {
                restartSpot = 0;
                shootoutTimer = -1;
                scoringSide = 0;
                // Clearing the low bit and comparing tests whether the round number is even.
                evenRound = shootoutRound >> 1 << 1 == shootoutRound;
                if (shootoutRound > 0) {
                    if (evenRound) {
                        teams[0].shootoutShot++;
                    } else {
                        teams[1].shootoutShot++;
                    }
                }
                if (shootoutRound < 10) {
                    // Parsed as (11 - round) >> 1: a lead above 5 ends round 0, above 3 ends round
                    // 4, above 1 ends round 9.
                    if (engine.abs(teams[0].score - teams[1].score) > 11 - shootoutRound >> 1) {
                        matchOver = true;
                    }
                } else if (evenRound && engine.abs(teams[0].score - teams[1].score) != 0) {
                    matchOver = true;
                }
                if (!matchOver) {
                    // Round 0 and every tenth round start a new block of attempts, so the made
                    // flags and counters are cleared.
                    if (shootoutRound % 10 == 0) {
                        for (int i = 0; i < 5; i++) {
                            teams[0].shootoutMade[i] = false;
                            teams[1].shootoutMade[i] = false;
                        }
                        teams[0].shootoutShot = 0;
                        teams[1].shootoutShot = 0;
                        teams[0].extraCount = 0;
                        teams[0].extraTotal = 0;
                        teams[1].extraCount = 0;
                        teams[1].extraTotal = 0;
                    }
                    shootoutRound++;
                    if (evenRound) {
                        // Even rounds restart with actor 1, odd rounds with actor 12. The restart
                        // code takes that actor's team side.
                        actors[0].lastToucher = 1;
                    } else {
                        actors[0].lastToucher = 12;
                    }
                    markRestart();
                    this.restartCode = -5 * teams[actors[actors[0].lastToucher].team].side;
                    stoppageTimer = 15;
                    resetPositions();
                }
            }
        }
        // Violations are looked for only while no restart is pending. Several checks can fire in
        // one tick, and the last one sets restartCode.
        if (this.restartCode == 0) {
            restartDelay = 25;
            if (foulType == 1) {
                markRestart();
                this.restartCode = -4 * teams[actors[actors[0].lastToucher].team].side;
                showMessage(engine.texts[91], 40, 0);
                if ((foulerIndex > 0) | (fouledIndex > 0)) {
                    // Teams at -1 stay as they are. Any other team is parked at -2 for the free
                    // throw.
                    if (teams[0].controlled > -1) {
                        teams[0].controlled = -2;
                    }
                    if (teams[1].controlled > -1) {
                        teams[1].controlled = -2;
                    }
                    restartDelay = 25;
                }
                stoppageTimer = 15;
            }
            if (foulType == 2) {
                markRestart();
                this.restartCode = -5 * teams[actors[actors[0].lastToucher].team].side;
                showMessage(engine.texts[92], 40, 0);
                stoppageTimer = 15;
            }
            if ((actors[0].posY < -halfWidth) | (actors[0].posY > halfWidth)) {
                markRestart();
                this.restartCode = -teams[actors[actors[0].lastToucher].team].side;
                stoppageTimer = 15;
            }
            // Ball must not return to the backcourt once it crossed the half line
            if ((actors[0].lastToucher != 0) & (tipOffTeam != 0)) {
                // The frontcourt is fixed once the ball is on the last toucher's side and more
                // than margin (187) from the centre line.
                if ((engine.sign(actors[0].posX) == teams[actors[actors[0].lastToucher].team].side)
                        & (engine.abs(actors[0].posX) > margin)) {
                    frontcourtSide = teams[actors[actors[0].lastToucher].team].side;
                }
                if ((frontcourtSide != 0) & (engine.sign(actors[0].posX) != frontcourtSide)) {
                    markRestart();
                    this.restartCode = -teams[actors[actors[0].lastToucher].team].side;
                    stoppageTimer = 15;
                }
            }
            // Ball dropping through the hoop
            if (((engine.abs(actors[0].posY) < 90) & (engine.abs(actors[0].posX) < halfLength - 20)
                    & (engine.abs(actors[0].posX) > halfLength - 180))
                    && actors[0].posZ < 2100 & scoringSide == 0 & actors[0].velZ < 0 & scoringEnabled) {
                scoringSide = engine.sign(actors[0].posX);
                actors[0].velX = 0;
                actors[0].velY = 0;
                actors[0].posY = 0;
                // Snaps the ball under the rim at x = ±2900.
                actors[0].posX = (halfLength - 100) * engine.sign(actors[0].posX);
                if (shootout) {
                    if (evenRound) {
                        teams[1].shootoutMade[teams[1].shootoutShot] = true;
                    } else {
                        teams[0].shootoutMade[teams[0].shootoutShot] = true;
                    }
                } else {
                    postScoreTimer = 50;
                }
                int offsetX = shotOriginX - halfLength * engine.sign(actors[0].posX);
                int distance = Engine.sqrt(shotOriginY * shotOriginY + offsetX * offsetX);
                if (freeThrow) {
                    addScore(scoringSide, 1);
                } else if (distance > halfWidth + margin) {
                    addScore(scoringSide, 3);
                } else {
                    addScore(scoringSide, 2);
                }
                stoppageTimer = 15;
            }
            // Ball hitting the rim
            if (scoringSide == 0 && ((engine.abs(actors[0].posY) < 120) & (actors[0].posZ > 1750) & (actors[0].posZ < 2100)
                    & (engine.abs(actors[0].posX) < halfLength + 100) & (engine.abs(actors[0].posX) > halfLength - 220))
                    && actors[0].velZ < 100) {
                shotClock = 24900;
                flashTimer = 15;
                // A soft contact drops the ball at -512. A fast one bounces up at half speed. Both
                // pull the ball toward the rim centre at ±2890.
                if (actors[0].velZ > -2000) {
                    actors[0].velZ = -512;
                    // The shift applies to the whole difference.
                    actors[0].velX -= actors[0].posX - (halfLength - 110) * engine.sign(actors[0].posX) >> 1;
                    actors[0].velY -= actors[0].posY >> 1;
                } else {
                    actors[0].posZ = 2100;
                    actors[0].velZ = -(actors[0].velZ >> 1);
                    actors[0].velX -= actors[0].posX - (halfLength - 110) * engine.sign(actors[0].posX) >> 1;
                    actors[0].velY -= actors[0].posY >> 1;
                }
            }
            if ((actors[0].posX > halfLength) | (actors[0].posX < -halfLength)) {
                // Backboard bounce, otherwise out over the baseline
                if ((engine.abs(actors[0].posY) < goalHalfWidth) & (actors[0].posZ > 1650) & (actors[0].posZ < 3400)) {
                    actors[0].posX = halfLength * engine.sign(actors[0].posX);
                    actors[0].velX = -(actors[0].velX >> 1);
                } else if (teams[actors[actors[0].lastToucher].team].side == engine.sign(actors[0].posX)) {
                    this.restartCode = -2 * teams[actors[actors[0].lastToucher].team].side;
                    // After a basket the restart code is still set, but the spot and stoppage are
                    // left to the post-score sequence.
                    if (scoringSide == 0) {
                        markRestart();
                        stoppageTimer = 15;
                    }
                } else {
                    this.restartCode = 2 * teams[actors[actors[0].lastToucher].team].side;
                    if (scoringSide == 0) {
                        markRestart();
                        stoppageTimer = 15;
                    }
                }
            }
            if (this.restartCode != 0) {
                // In a shootout any restart other than ±5 ends the attempt five ticks later.
                if (shootout & engine.abs(this.restartCode) != 5) {
                    shootoutTimer = 5;
                }
                checkFlagged();
            }
        } else if (scoringSide == 0) {
            // The restart timer is held while a player is flagged.
            if (flaggedCount == 0) {
                this.restartTimer++;
            }
            // The ball position is sampled at restartDelay. The restart happens 15 ticks later
            // (tick 40 for delay 25). A reaction plays only if the ball moved in between.
            if (this.restartTimer == restartDelay) {
                ballMarkX = actors[0].posX;
                ballMarkY = actors[0].posY;
            }
            if (this.restartTimer > restartDelay + 15) {
                foulerIndex = 0;
                if (fouledIndex == 0) {
                    this.restartTimer = 0;
                    // Code 20 marks a period start. Outside overtime it restarts from restartSpot.
                    if (engine.abs(this.restartCode) == 20) {
                        if (!overtime) {
                            actors[0].posX = restartSpot;
                            this.restartCode = 2 * engine.sign(restartSpot);
                            resetPositions();
                        } else {
                            beginPlay(1);
                        }
                    } else {
                        resetPositions();
                    }
                    if ((ballMarkX != actors[0].posX) | (ballMarkY != actors[0].posY)) {
                        playReaction(engine.random(7) + 1);
                    }
                }
            }
        }
        if (scoringSide != 0) {
            // After a basket the ball is kept under and behind the basket and bounces back at half
            // speed.
            if (actors[0].posZ > 1024 && engine.abs(actors[0].posY) < goalHalfWidth - 64 && engine.abs(actors[0].posX) > halfLength) {
                actors[0].posZ = 1023;
                actors[0].velZ = -(actors[0].velZ >> 1);
            }
            if (engine.abs(actors[0].posY) > goalHalfWidth - 64) {
                actors[0].posY = engine.sign(actors[0].posY) * (goalHalfWidth - 64);
                actors[0].velY = -(actors[0].velY >> 1);
            }
            // Limit is halfLength + margin + 128 = 3315. The ball is put 2 inside it.
            if (actors[0].posX * engine.sign(actors[0].posX) > halfLength + margin + 128) {
                actors[0].posX = (halfLength + margin + 128 - 2) * engine.sign(actors[0].posX);
                actors[0].velX = -(actors[0].velX >> 1);
            }
            if (!shootout) {
                postScoreTimer++;
            }
            // A basket sets the timer to 50, so play resumes after 31 more ticks. A shot-clock
            // violation sets 5.
            if (postScoreTimer > 80) {
                sequenceCounter = 0;
                int savedRestart = this.restartCode;
                beginPlay(2);
                if (overtime & gameClock != 0) {
                    actors[0].posX = restartSpot;
                    this.restartCode = 2 * engine.sign(restartSpot);
                    resetPositions();
                }
                if ((engine.abs(restartSpot) == 10) & !overtime) {
                    actors[0].posX = restartSpot;
                    this.restartCode = 2 * engine.sign(restartSpot);
                    resetPositions();
                }
                postScoreTimer = 0;
            }
        }
        // Outer bounds are x ±3750 and y ±1687. Hitting one reverses velocity at a quarter.
        if (actors[0].posX > halfLength + runoff) {
            actors[0].posX = halfLength + runoff;
            actors[0].velX = -(actors[0].velX >> 2);
        } else if (-actors[0].posX > halfLength + runoff) {
            actors[0].posX = -(halfLength + runoff);
            actors[0].velX = -(actors[0].velX >> 2);
        }
        if (actors[0].posY > halfWidth + margin) {
            actors[0].posY = halfWidth + margin;
            actors[0].velY = -(actors[0].velY >> 2);
        } else if (-actors[0].posY > halfWidth + margin) {
            actors[0].posY = -(halfWidth + margin);
            actors[0].velY = -(actors[0].velY >> 2);
        }
        // Clocks stop during a jump ball and while code 20 is pending.
        if ((!jumpBall) & (this.restartCode != 20)) {
            if (restartSpot == 0 && !shootout) {
                // Both clocks move 100 per tick, so a shot clock of 24900 lasts 249 ticks.
                gameClock += 100;
                if (shotClock > 0) {
                    shotClock -= 100;
                } else {
                    shotClock = 0;
                    // A shot clock expiring with the ball rising reuses the post-score path with
                    // no points added, held only 76 ticks.
                    if ((actors[0].velZ > 0) & (actors[0].lastToucher != 0)) {
                        shotClock = 24900;
                        scoringSide = engine.sign(teams[actors[actors[0].lastToucher].team].side);
                        actors[0].velX = 0;
                        actors[0].velY = 0;
                        actors[0].posY = 0;
                        actors[0].posX = (halfLength - 100) * engine.sign(actors[0].posX);
                        postScoreTimer = 5;
                        stoppageTimer = 15;
                    }
                }
            }
            // tipOffTeam must be 1 or 2 here because it is used minus one as a team index.
            if (gameClock > periodLength) {
                gameClock = 0;
                stoppedTime = 0;
                teams[0].fouls = 0;
                teams[1].fouls = 0;
                periodFlag = false;
                period++;
                if (period == 2) {
                    // Teams change ends once, when period 2 starts.
                    teams[0].side = -teams[0].side;
                    teams[1].side = -teams[1].side;
                }
                if (period == 3) {
                    scoringSide = -teams[tipOffTeam - 1].side;
                    actors[0].lastToucher = 1 + (1 - (tipOffTeam - 1)) * 11;
                } else {
                    scoringSide = -teams[1 - (tipOffTeam - 1)].side;
                    actors[0].lastToucher = 1 + (tipOffTeam - 1) * 11;
                }
                this.restartCode = 20;
                showMessage(engine.texts[97], 40, 0);
                if (period < 4) {
                    engine.playSound(2, 1, engine.soundData, 2);
                }
                // The end of period 4, or of any overtime, ends the match unless tie-break is on
                // and the score is level. In that case an overtime starts and the period count
                // restarts at 0.
                if (period > 3 | overtime) {
                    engine.playSound(2, 1, engine.soundData, 3);
                    showMessage(engine.texts[98], 40, 0);
                    if (tieBreakEnabled & teams[0].score == teams[1].score) {
                        showMessage(engine.texts[100], 40, 0);
                        if (settings.speeds[settings.speedIndex] == 12) {
                            periodLength = 300000;
                        } else if (period == 4) {
                            periodLength /= 2;
                        }
                        period = 0;
                        overtime = true;
                        overtimeCode = 3;
                    } else {
                        matchOver = true;
                    }
                }
            }
        }
        if (stoppageTimer > 0) {
            // 14 is the first tick after a stoppage starts at 15, so the whistle sounds once.
            if (stoppageTimer == 14) {
                engine.playSound(2, 1, engine.soundData, 1);
            }
            if (!jumpBall) {
                // The current speed entry must be nonzero because it is a divisor.
                stoppedTime += 120 / settings.speeds[settings.speedIndex];
            }
            if (clockRunning) {
                stoppageTimer--;
            }
        }
    }

    /**
     * y is scaled by 1.5 and the distance compared with 1687. The basket is chosen by the ball's
     * half, not the actor's.
     */
    public boolean isBeyondArc(int index) {
        int x = actors[index].posX;
        int y = (actors[index].posY >> 1) * 3;
        int dx = x - halfLength * engine.sign(actors[0].posX);
        return Engine.sqrt(y * y + dx * dx) > halfWidth + margin;
    }

    public void updateFormationTarget(int index, int team) {
        actors[index].inRange = false;
        actors[index].inCloseRange = false;
        actors[index].ballNearHome = false;
        int shift = 0;
        // & binds tighter than |: the team attacks when the ball is untouched, or is carried by
        // one of its own players.
        if ((actors[0].lastToucher == 0) | (actors[0].carrier != 0) & (team == actors[actors[0].carrier].team)) {
            actors[index].offsetX = engine.sign(actors[0].posX - teams[team].formation.xs[actors[index].slot]) << 10;
        } else {
            // Defenders use a quarter of the slot x, shifted 2048 toward the last toucher's side.
            shift = 2;
            actors[index].offsetX = teams[actors[actors[0].lastToucher].team].side << 11;
        }
        actors[index].offsetY = engine.sign(actors[0].posY - teams[team].formation.ys[actors[index].slot]) << 8;
        actors[index].homeX = teams[team].formation.xs[actors[index].slot] >> shift;
        actors[index].homeY = teams[team].formation.ys[actors[index].slot];
        // Measured before the offsets are added.
        if (engine.abs(actors[0].posX - actors[index].homeX) < 2000 && engine.abs(actors[0].posY - actors[index].homeY) < 800) {
            actors[index].ballNearHome = true;
        }
        actors[index].homeX += actors[index].offsetX;
        actors[index].homeY += actors[index].offsetY;
        actors[index].destX = actors[index].homeX;
        actors[index].destY = actors[index].homeY;
        // Tested after the offsets. In range means within 3000 by 900; close means within 2600 by
        // 700.
        if (engine.abs(actors[index].posX - actors[index].homeX) < 3000 && engine.abs(actors[index].posY - actors[index].homeY) < 900) {
            actors[index].inRange = true;
            if (engine.abs(actors[index].posX - actors[index].homeX) < 2600 && engine.abs(actors[index].posY - actors[index].homeY) < 700) {
                actors[index].inCloseRange = true;
            }
        }
    }

    public void jumpToBall(int index, int team) {
        // The cooldown is set even when the actor is airborne and no jump starts.
        teams[team].cooldown = 10;
        launchJump(index, team);
        // Velocity is half the distance to the ball's position plus half its velocity.
        actors[index].velX = actors[0].posX + (actors[0].velX >> 1) - actors[index].posX >> 1;
        actors[index].velY = actors[0].posY + (actors[0].velY >> 1) - actors[index].posY >> 1;
        actors[index].dirX = engine.sign(actors[index].velX);
        actors[index].dirY = engine.sign(actors[index].velY);
        actors[index].speedX = engine.abs(actors[index].velX);
        actors[index].speedZ = engine.abs(actors[index].velZ);
        actors[index].speedY = engine.abs(actors[index].velY);
    }

    public void launchJump(int index, int team) {
        // Jumps start only from the ground. Setting posZ to 10 blocks a second launch.
        if (actors[index].posZ < 10) {
            if (actors[index].dunkState == 1) {
                int dx = (halfLength - 128) * actors[index].dirX - actors[index].posX;
                int dy = 0 - actors[index].posY;
                actors[index].velZ = 5500;
                actors[index].velX = dx * 3 / 2;
                actors[index].velY = dy * 3 / 2;
            } else {
                actors[index].velZ = 4500;
            }
            shotOriginX = actors[index].posX;
            shotOriginY = (actors[index].posY << 1) / 3;
            actors[index].posZ = 10;
        }
    }

    public void updateTarget(int index, int team) {
        if (fouledIndex > 0) {
            // Adding 1 makes a zero coordinate count as positive, so the target is always offset
            // by 256.
            actors[index].destX = actors[fouledIndex].posX - (engine.sign(actors[fouledIndex].posX + 1) << 8);
            actors[index].destY = actors[fouledIndex].posY - (engine.sign(actors[fouledIndex].posY + 1) << 8);
        } else if (foulerIndex > 0) {
            actors[index].destX = actors[foulerIndex].posX + (engine.sign(actors[foulerIndex].posX + 1) << 8);
            actors[index].destY = actors[foulerIndex].posY - (engine.sign(actors[foulerIndex].posY + 1) << 8);
        } else if (jumpBall) {
            if (actors[0].carrier == index) {
                if (!actors[index].anchored) {
                    // Unless anchored, the tosser is placed 1500 from centerX on its own side.
                    actors[index].posX = centerX + 1500 * engine.sign(actors[index].posX - centerX);
                }
                actors[index].destX = actors[0].posX;
                actors[index].destY = actors[0].posY + (margin >> 1);
                // The ball is held at height 800 for half of jumpDuration (30 ticks at 60), then
                // tossed.
                if (actors[index].counter >= jumpDuration >> 1) {
                    // Toss the ball up
                    actors[0].velZ = 6000;
                    actors[0].carrier = 0;
                    stoppageTimer = 0;
                    jumpBall = false;
                    restartSpot = 0;
                    if ((teams[0].controlled == -2) | (teams[0].controlled != -1)) {
                        assignControl(0, restartSpot == 0);
                    }
                    if ((teams[1].controlled == -2) | (teams[1].controlled != -1)) {
                        assignControl(1, restartSpot == 0);
                    }
                    actors[index].counter = 0;
                } else {
                    actors[index].counter++;
                    actors[0].posZ = 800;
                    actors[0].velZ = 0;
                }
            }
        } else {
            actors[index].destX = actors[0].posX - (engine.sign(actors[0].posX + 1) << 9);
            actors[index].destY = actors[0].posY - (engine.sign(actors[0].posY + 1) << 9);
        }
        moveToTarget(index, team);
    }
}

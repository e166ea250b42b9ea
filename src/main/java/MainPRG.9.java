import javax.microedition.midlet.MIDlet;

/**
 * Match state and per-tick rules. Entry 0 of units is moved like the ball: other entries reference
 * it through target, markedBy, lastToucher and lockedUnit, and the ball in turn points at its
 * current holder through target. Teams are 0 and 1, and 1 - team gives the opponent.
 */
public class MainPRG extends MIDlet implements Runnable {
    public int ballFrame = 2;
    public int maxSubstitutes = 3;
    public int cursorRow = 0;
    public int elapsedTicks = 0;
    public int windPhase = 0;
    public int difficulty = 0;
    public int flagA = 0;
    public boolean kickPressed;
    public boolean passPressed;
    public boolean isCorner;
    public boolean hasNet;
    public boolean fastMode;
    public boolean autoPlay = false;
    public int cameraXPrev;
    public int cameraYPrev;
    public int cameraZPrev;
    public boolean ballTouchedThisTick = false;
    public int foulFlag = 0;
    public int idleTickCount = 0;
    public int aimDirection = 0;
    public int requestedAction = 0;
    public int cameraMode = 0;
    public int freezeTimer = 0;
    public boolean shooting = false;
    public boolean ballLoose = false;
    public int hitRange = 0;
    // Unit state identifiers
    public int attackTeam = 0;
    public int defendTeam = 1;
    public int moveSpeed = 2;
    public int cols = 4;
    public int stateKnockdown = 5;
    public int stateDeploy = 6;
    public int stateAimUp = 7;
    public int stateFall = 8;
    public int idleStateId = 9;
    public int altStateId = 10;
    public int ballUnitIndex = 11;
    public int assistIndex = 0;
    public boolean clampToCourt = true;
    public int bonusTimer = 0;
    public int lockedDistance = 0;
    public int extraTicks = 0;
    public boolean canSpawn = false;
    public Camera animAimRight;
    public Camera animBounceLeft;
    public Camera animSwingIdle;
    public int formationSlot;
    public int slopeY1;
    public int cameraPitch = -35000;
    public int courtWidth = 3000;
    public int eventBaseTime = 10000;
    /**
     * Initializers run in declaration order, so courtWidth must stay above: 3000 >> 1 = 1500, and
     * eighthWidth = 750.
     */
    public int halfCourt = courtWidth >> 1;
    public int eighthWidth = halfCourt >> 1;
    public int sixteenthCourt = courtMargin >> 1;
    /**
     * 10000 + 1500 = 11500, the same depth shift drawTrail adds to y.
     */
    public int depthOffset = eventBaseTime + halfCourt;
    public int minX = 0;
    public int ballPosition = 0;
    public Unit[] units = new Unit[26];
    public Team[] players = new Team[2];
    public BasketballCanvas renderer;
    public boolean pendingFlag = false;
    public boolean holdFlag = false;

    /**
     * Every call adds a touch for team. Once touches exceed assistIndex, requestedAction becomes 2
     * and the opponent's sets is forced to 1. With assistIndex 0 the first touch already does
     * this.
     */
    public void resolveShot(int side, int team) {
        int lateral = units[units[0].target].posX - courtWidth * renderer.signum((long) units[units[0].target].posX);
        BasketballCanvas.integerSqrt((long) (units[units[0].target].posY * units[units[0].target].posY + lateral * lateral));
        requestedAction = 1;
        players[team].touches++;
        if (players[team].touches > assistIndex) {
            requestedAction = 2;
            players[1 - team].sets = 1;
        }
        // Only draws above 95 cost stamina. Stamina never drops below 200, and hitting that floor
        // marks the unit injured.
        if (renderer.randomInt(100) > 95) {
            units[units[0].target].stamina -= 100;
            if (units[units[0].target].stamina < 200) {
                units[units[0].target].stamina = 200;
                units[units[0].target].injured = 1;
            }
            if (renderer.randomInt(100) > 25) {
                advanceTimer(side, team);
            }
        } else if (renderer.randomInt(100) > 50) {
            advanceTimer(side, team);
        }
    }

    public boolean canBeat(int attacker, int defender) {
        int reachA = units[attacker].reachMid;
        int reachB = units[defender].reachMid;
        // no ball holder, or the same unit on both sides: always wins
        if (((attacker == 0 ? 1 : 0) | (defender == 0 ? 1 : 0) | (attacker == defender ? 1 : 0)) != 0) {
            return true;
        }
        int reach;
        // Picks reach by zone along the team's direction. With dir 1, posX 900 gives 150 > 0 and
        // uses reachFwd. posX -900 gives -150 < 0 and uses reachBack. posX 300 falls between and
        // uses reachMid.
        if ((units[attacker].posX - eighthWidth) * players[units[attacker].side].dir > 0) {
            reach = units[attacker].reachFwd;
        } else if ((units[attacker].posX + eighthWidth) * players[units[attacker].side].dir < 0) {
            reach = units[attacker].reachBack;
        } else {
            reach = units[attacker].reachMid;
        }
        int reach1;
        if ((units[defender].posX - eighthWidth) * players[units[defender].side].dir > 0) {
            reach1 = units[defender].reachFwd;
        } else if ((units[defender].posX + eighthWidth) * players[units[defender].side].dir < 0) {
            reach1 = units[defender].reachBack;
        } else {
            reach1 = units[defender].reachMid;
        }
        // The attacker's zone reach sets the range of the draw, and the defender's zone reach is
        // the bar it must exceed.
        return renderer.randomInt(reach) > reach1;
    }

    /**
     * Runs one unit for one tick. The first block covers movement. The second lets units 1 to 22
     * take the ball when close enough and winning canBeat.
     */
    public void updateUnitAction(int unit, int team) {
        int blocked = 0;
        // defendTeam, attackTeam, moveSpeed and similar fields are used here as state ids.
        if (((units[unit].state == defendTeam ? 1 : 0) | (units[unit].state == attackTeam ? 1 : 0) | (units[unit].state == stateFall ? 1 : 0)
                | (units[0].lockedUnit == unit ? 1 : 0) | (units[unit].state == ballUnitIndex ? 1 : 0)) != 0) {
            // Push decays by one toward zero each tick until the unit is released.
            if (!units[unit].released) {
                units[unit].pushX -= renderer.signum((long) units[unit].pushX);
                units[unit].pushY -= renderer.signum((long) units[unit].pushY);
            }
            if (((unit == players[team].ballOwner ? 1 : 0) & (freezeTimer == 0 ? 1 : 0) & (foulFlag == 0 ? 1 : 0)) != 0) {
                guardBall(unit, team);
            } else if (units[unit].kind == maxSubstitutes) {
                updateUnitTarget(unit, team);
            } else if (units[unit].kind == ballFrame) {
                updateUnitTarget(unit, team);
            } else {
                updateUnit(unit, team);
            }
            if (((cameraMode == 0 ? 1 : 0) | (units[0].target != unit ? 1 : 0)) != 0) {
                applyAcceleration(unit, team);
            }
            // Only states attackTeam and defendTeam toggle: a pending push moves the unit to
            // defendTeam, and no push moves it back.
            if (((units[unit].pushX != 0 ? 1 : 0) | (units[unit].pushY != 0 ? 1 : 0)) != 0) {
                if (units[unit].state == attackTeam) {
                    units[unit].state = defendTeam;
                }
            } else if (units[unit].state == defendTeam) {
                units[unit].state = attackTeam;
            }
        }
        // Entry 0 and entries 23 and up never take the ball here.
        if (((unit != 0 ? 1 : 0) & (unit < 23 ? 1 : 0)) != 0) {
            hitRange = 64;
            if (units[unit].cooldown < 1) {
                // Because & binds tighter than |, and both bind tighter than &&, the last term
                // reads as (ballLoose and not fastMode) or the unit holds the lock. Holding the
                // lock does not skip the earlier tests.
                if (((units[unit].state == attackTeam ? 1 : 0) | (units[unit].state == defendTeam ? 1 : 0) | (units[unit].state == cols ? 1 : 0)
                        | (units[unit].state == stateDeploy ? 1 : 0) | (units[unit].state == stateAimUp ? 1 : 0) | (units[unit].state == stateFall ? 1 : 0)
                        | (units[unit].state == idleStateId ? 1 : 0) | (units[unit].state == altStateId ? 1 : 0) | (units[unit].state == ballUnitIndex ? 1 : 0)) != 0
                        && requestedAction == 0 && ((units[0].markedBy == 0 ? 1 : 0) | (units[0].markedBy == unit ? 1 : 0)) != 0
                        && ((units[units[0].target].markDist < 25 ? 1 : 0) | (units[0].target == unit ? 1 : 0) | (units[0].markedBy == unit ? 1 : 0)) != 0
                        && ((units[units[0].target].recoverTicks == 0 ? 1 : 0) | (renderer.randomInt(100) > 95 ? 1 : 0)) != 0 && ballLoose & !fastMode | units[0].lockedUnit == unit) {
                    if (units[0].lastTouch == unit) {
                        hitRange = 64;
                    }
                    if (((units[unit].state == moveSpeed ? 1 : 0) | (units[unit].state == stateFall ? 1 : 0)) != 0) {
                        hitRange = 100;
                    }
                    if (units[unit].state == stateAimUp) {
                        hitRange = 150;
                    }
                    if (units[unit].state == idleStateId) {
                        hitRange = 128;
                    }
                    if (units[unit].state == altStateId) {
                        hitRange = 128;
                    }
                    // Example: difficulty 20 takes hitRange from 64 to 54.
                    hitRange -= difficulty >> 1;
                    // The probe point sits 64 units ahead of the unit along its facing. With
                    // hitRange 64 the box is 204 in Y, 209 in X and 664 in height. The marking
                    // unit passes the three distance tests but still needs canBeat.
                    if (((renderer.abs(units[unit].posY + (units[unit].facingY << 6) - units[0].posY) < 140 + hitRange ? 1 : 0) | (units[0].markedBy == unit ? 1 : 0)) != 0
                            && ((renderer.abs(units[unit].posX + (units[unit].facingX << 6) - units[0].posX) < 145 + hitRange ? 1 : 0) | (units[0].markedBy == unit ? 1 : 0)) != 0
                            && ((renderer.abs(units[unit].posZ - units[0].posZ) < 600 + hitRange ? 1 : 0) | (units[0].markedBy == unit ? 1 : 0)) != 0
                            && canBeat(unit, units[0].target)) {
                        updateZone(unit, team);
                        // A touch by the other side restarts bonusTimer at 24900.
                        if (units[unit].side != units[units[0].lastToucher].side) {
                            bonusTimer = 24900;
                            lockedDistance = 0;
                        }
                        if (units[0].target != unit) {
                            units[unit].cooldown = 0;
                            units[unit].chargeTicks = 0;
                            units[unit].markDist = 0;
                            units[unit].target = 0;
                            units[unit].markedBy = 0;
                            if (cameraMode == 0) {
                                placeCursor(unit);
                            }
                            if (cameraMode != 0) {
                                flagA = 0;
                                launchToward(unit, team);
                            }
                            // units[0].target still names the previous holder here; it is
                            // reassigned only after this block. That holder gets a cooldown of 10
                            // calls, counted down in the else branch at the end, before it can
                            // retake the ball.
                            if (units[0].target != 0) {
                                units[units[0].target].cooldown = 10;
                                units[units[0].target].chargeTicks = 0;
                                units[units[0].target].markDist = 0;
                                units[units[0].target].target = 0;
                                units[units[0].target].markedBy = 0;
                                if (units[unit].state == stateAimUp && distanceBetween(unit, units[0].target) < 180) {
                                    updateZone(units[0].target, units[units[0].target].side);
                                    resetUnit(units[0].target, stateKnockdown);
                                    resolveShot(unit, team);
                                }
                            }
                        }
                        // Idle and alt states catch the ball outright. An airborne catcher gets it
                        // 90 ahead and 950 above, with the ball stopped.
                        if (((units[unit].state == idleStateId ? 1 : 0) | (units[unit].state == altStateId ? 1 : 0)) != 0) {
                            units[0].markedBy = unit;
                            units[0].target = unit;
                            if (units[unit].posZ > 5) {
                                units[0].posX = units[unit].posX + 90 * units[unit].facingX;
                                units[0].posY = units[unit].posY;
                                units[0].posZ = units[unit].posZ + 950;
                                units[0].velX = 0;
                                units[0].velZ = 0;
                                units[0].velY = 0;
                            }
                            ballTouchedThisTick = true;
                        } else {
                            if (kickPressed | passPressed) {
                                units[0].markedBy = unit;
                            }
                            if (((units[0].markedBy == unit ? 1 : 0) | (units[unit].posZ > 0 ? 1 : 0)) != 0) {
                                if (cameraMode == 0) {
                                    placeCursor(unit);
                                    units[0].posX = units[unit].posX + 90 * units[unit].facingX;
                                    units[0].posY = units[unit].posY;
                                    units[0].posZ = units[unit].posZ + 950;
                                } else {
                                    units[0].posZ = units[unit].posZ + 850;
                                }
                                units[0].velX = 0;
                                units[0].velZ = 0;
                                units[0].velY = 0;
                                units[0].speedX = 0;
                                units[0].speedZ = 0;
                                units[0].speedY = 0;
                            } else if (blocked == 0 && units[0].markedBy != unit) {
                                if (((cameraMode == 0 ? 1 : 0) & (units[unit].state != attackTeam ? 1 : 0)) != 0) {
                                    placeCursor(unit);
                                    // The ball takes an eighth of the unit's velocity, e.g. 800
                                    // gives 100. The unit loses a thirty-second of its own, so 640
                                    // drops to 620.
                                    units[0].velX = units[unit].velX >> 3;
                                    units[0].velY = units[unit].velY >> 3;
                                    units[0].speedX = renderer.abs(units[0].velX);
                                    units[0].speedY = renderer.abs(units[0].velY);
                                }
                                units[unit].velX -= units[unit].velX >> 5;
                                units[unit].velY -= units[unit].velY >> 5;
                                if (units[0].posZ <= 0) {
                                    units[0].velZ = 3000;
                                }
                            }
                            units[0].lastTouch = 0;
                            ballTouchedThisTick = true;
                            if (cameraMode != 0) {
                                flagA = 0;
                                shooting = true;
                                if (((players[team].ballOwner == -1 ? 1 : 0) | (freezeTimer > 0 ? 1 : 0)) != 0) {
                                    launchToward(unit, team);
                                } else {
                                    placeBehindLeader(unit, team);
                                }
                            }
                        }
                        // True for every ballOwner except -1.
                        if (((players[team].ballOwner == -2 ? 1 : 0) | (players[team].ballOwner != -1 ? 1 : 0)) != 0) {
                            setSide(team, cameraMode == 0);
                        }
                        units[0].lastToucher = unit;
                        units[0].target = unit;
                        idleTickCount = 0;
                        // Only the first touch while elapsedTicks is 0 runs this. It records 1 +
                        // team, so the value tells which team touched first.
                        if (elapsedTicks == 0) {
                            elapsedTicks = 1 + team;
                            units[unit].facingX = -players[team].dir;
                            findNearestAllies(unit, team, false, true);
                            units[unit].blocker = pickTarget(unit, units[unit].side, players[units[unit].side].ballOwner < 0, true);
                            pickTarget(unit, team, players[team].ballOwner < 0, false);
                        }
                    }
                }
            } else {
                units[unit].cooldown--;
            }
        }
    }

    /**
     * Aims 128 short of the end line: (3000 - 128) * dir = 2872 * dir. The extra power is distance
     * / 9, capped at 12, so 90 gives 10 and 200 gives 12.
     */
    public void throwTowards(int unit, int team, int extra) {
        units[unit].facingX = players[team].dir;
        int dx = (courtWidth - 128) * units[unit].facingX - units[unit].posX;
        int dy = 0 - units[unit].posY;
        int dist = BasketballCanvas.integerSqrt((long) (dx * dx + dy * dy)) / 9;
        if (dist > 12) {
            dist = 12;
        }
        launchUnit(unit, 0, team, extra + dist);
    }

    public void placeBehindLeader(int unit, int team) {
        if (hasNet) {
            // Heading wobbles around dir * 90, and windPhase advances 5 per call.
            units[unit].heading = players[team].dir * 90 + (renderer.getCos(windPhase) >> 4);
            windPhase += 5;
        } else {
            units[unit].heading -= units[unit].pushY * renderer.getSin(units[unit].heading) >> 5;
            units[unit].heading += units[unit].pushX * renderer.getCos(units[unit].heading) >> 5;
        }
        units[unit].pushX = 0;
        units[unit].pushY = 0;
        // The aim point is 16 times farther from the ball than the unit is, on the opposite side,
        // so the unit stands behind the ball facing the aim.
        units[unit].targetX = units[0].posX + (renderer.getSin(units[unit].heading) << 3);
        units[unit].targetY = units[0].posY + (renderer.getCos(units[unit].heading) << 3);
        units[unit].posX = units[0].posX - (renderer.getSin(units[unit].heading) >> 1);
        units[unit].posY = units[0].posY - (renderer.getCos(units[unit].heading) >> 1);
    }

    public int angleToTarget(int unit) {
        // X and Y are crossed to match the sin-for-X, cos-for-Y convention used when placing
        // units. The vector is scaled to length 128. A zero distance returns 0 instead of dividing
        // by zero.
        int dx = units[unit].targetY - units[0].posY;
        int dy = units[unit].targetX - units[0].posX;
        int dist = BasketballCanvas.integerSqrt((long) (dx * dx + dy * dy));
        if (dist != 0) {
            return renderer.findAngle((dx << 7) / dist, (dy << 7) / dist);
        }
        return 0;
    }

    public void launchToward(int unit, int team) {
        if (isCorner) {
            units[unit].posX = units[0].posX - (renderer.signum((long) players[team].dir) << 6);
            units[unit].posY = units[0].posY;
            units[unit].targetX = courtWidth * renderer.signum((long) players[team].dir);
            units[unit].targetY = units[0].posY;
        } else if (hasNet) {
            units[unit].posX = units[0].posX - (renderer.signum((long) players[team].dir) << 6);
            units[unit].posY = units[0].posY;
            units[unit].targetX = courtWidth * renderer.signum((long) units[0].posY);
            units[unit].targetY = units[0].posY + (renderer.randomInt(11) - 5 << 7);
        } else if (kickPressed) {
            units[unit].posX = units[0].posX - (renderer.signum((long) players[team].dir) << 6);
            units[unit].posY = units[0].posY + (renderer.signum((long) units[0].posY) << 6);
            units[unit].targetX = courtWidth * renderer.signum((long) players[team].dir);
            units[unit].targetY = 0;
        }
        // Facing is computed here for the target search, then computed again after the unit is
        // moved behind the ball.
        units[unit].facingX = renderer.signum((long) (units[0].posX - units[unit].posX));
        units[unit].facingY = renderer.signum((long) (units[0].posY - units[unit].posY));
        units[unit].markDist = 0;
        units[unit].chargeTicks = 0;
        units[unit].released = false;
        windPhase = 0;
        findNearestAllies(unit, team, true, true);
        units[unit].blocker = pickTarget(unit, units[unit].side, players[units[unit].side].ballOwner < 0, true);
        if (hasNet) {
            units[unit].targetX = courtWidth * renderer.signum((long) units[0].posX);
            units[unit].targetY = 0;
        } else if (units[unit].blocker == 0) {
            units[unit].targetX = (courtWidth - (sixteenthCourt << 1)) * renderer.signum((long) cameraMode);
            units[unit].targetY = 0;
        } else {
            units[unit].targetX = units[units[unit].blocker].posX;
            units[unit].targetY = units[units[unit].blocker].posY;
        }
        units[unit].heading = angleToTarget(unit);
        units[unit].targetX = units[0].posX + (renderer.getSin(units[unit].heading) << 3);
        units[unit].targetY = units[0].posY + (renderer.getCos(units[unit].heading) << 3);
        units[unit].posX = units[0].posX - (renderer.getSin(units[unit].heading) >> 1);
        units[unit].posY = units[0].posY - (renderer.getCos(units[unit].heading) >> 1);
        // Velocity, push and facing are set after resetUnit, so whatever it leaves there is
        // replaced.
        if (units[0].markedBy == unit) {
            resetUnit(unit, stateFall);
        } else {
            resetUnit(unit, attackTeam);
        }
        units[unit].velX = 0;
        units[unit].velY = 0;
        units[unit].facingX = renderer.signum((long) (units[0].posX - units[unit].posX));
        units[unit].facingY = renderer.signum((long) (units[0].posY - units[unit].posY));
        units[unit].pushX = 0;
        units[unit].pushY = 0;
    }

    public void drawTrail(int fromX, int fromY, int toX, int toY) {
        // Sixteen equal steps with 15 dots drawn, ending one step short of the target. From 0 to
        // 1600 the dots fall at 100 through 1500.
        int stepX = toX - fromX >> 4;
        int stepZ = 0 - units[0].posZ >> 4;
        int stepY = toY - fromY >> 4;
        int x = fromX;
        int y = fromY + eventBaseTime + halfCourt;
        int z = units[0].posZ;
        renderer.graphics.setColor(255, 200, 0);
        for (int step = 1; step <= 15; step++) {
            x += stepX;
            z += stepZ;
            y += stepY;
            renderer.projectCamera(x, cameraPitch, y);
            renderer.drawPrimitive(2, renderer.screenX, renderer.screenY, 2, 2);
        }
    }

    public void refreshSide(int team) {
        // Only a real owner index (0 or more) is checked. The side is refreshed when that owner is
        // hidden or is not subs[1].
        if (players[team].ballOwner > -1 && ((!units[players[team].ballOwner].visible ? 1 : 0) | (players[team].ballOwner != players[team].subs[1] ? 1 : 0)) != 0) {
            setSide(team, !hasNet);
        }
    }

    public void savePosition(int unit) {
        cameraXPrev = units[unit].posX;
        // posZ goes into cameraYPrev and posY into cameraZPrev; keep that pairing when reading
        // them back.
        cameraYPrev = units[unit].posZ;
        cameraZPrev = units[unit].posY;
    }

    public void updatePhysics(int unit, int team) {
        // On idle ticks 4 to 9, velocity gains 256 on the slower axis, in the sign of the push.
        if (idleTickCount > 3 && idleTickCount < 10) {
            if (units[unit].speedY > units[unit].speedX) {
                units[unit].velX += renderer.signum((long) units[unit].pushX) << 8;
            } else {
                units[unit].velY += renderer.signum((long) units[unit].pushY) << 8;
            }
        }
        refreshSide(0);
        refreshSide(1);
        savePosition(unit);
        // Hysteresis: canSpawn turns on above 2000 and off below 1850, and holds between them so
        // it does not flicker.
        if (units[0].posZ > 2000) {
            canSpawn = true;
        } else if (units[0].posZ < 1850) {
            canSpawn = false;
        }
        moveUnit(unit, team);
    }

    public void moveUnit(int unit, int team) {
        // Units on screen move velocity / 16 per tick and units off screen move velocity / 4, four
        // times as fast. onScreen is set at the end for the next tick.
        if (units[unit].onScreen) {
            units[unit].posX += units[unit].velX >> 4;
            units[unit].posZ += units[unit].velZ >> 4;
            units[unit].posY += units[unit].velY >> 4;
        } else {
            units[unit].posX += units[unit].velX >> 2;
            units[unit].posZ += units[unit].velZ >> 2;
            units[unit].posY += units[unit].velY >> 2;
        }
        if (clampToCourt && unit != 0 && unit == units[0].target && unit != units[0].lockedUnit) {
            if (units[unit].posX > courtWidth - sixteenthCourt) {
                units[unit].posX = courtWidth - sixteenthCourt;
            }
            if (units[unit].posX < -courtWidth + sixteenthCourt) {
                units[unit].posX = -courtWidth + sixteenthCourt;
            }
            if (units[unit].posY > halfCourt - sixteenthCourt) {
                units[unit].posY = halfCourt - sixteenthCourt;
            }
            if (units[unit].posY < -halfCourt + sixteenthCourt) {
                units[unit].posY = -halfCourt + sixteenthCourt;
            }
        }
        if (units[unit].recoverTicks > 0) {
            units[unit].recoverTicks--;
        }
        if (units[unit].posZ <= 0) {
            units[unit].anim = 0;
            if (unit == 0) {
                units[unit].pushX = 0;
                units[unit].pushY = 0;
            }
            units[unit].posZ = 0;
            if (units[unit].recoverTicks < 1) {
                if (unit == players[team].ballOwner) {
                    units[unit].velX -= units[unit].velX >> 1;
                    units[unit].velY -= units[unit].velY >> 1;
                } else {
                    // Non-owners lose half their speed plus one, e.g. 100 becomes 49, while the
                    // owner keeps 50.
                    units[unit].velX -= (units[unit].velX >> 1) + renderer.signum((long) units[unit].velX);
                    units[unit].velY -= (units[unit].velY >> 1) + renderer.signum((long) units[unit].velY);
                }
            }
            if (unit == 0) {
                // The ball bounces at half speed, so -2000 becomes 1000. The thresholds below then
                // stop anything under 512 vertically or under 64 horizontally.
                units[unit].velZ = -(units[unit].velZ >> 1);
                if (fastMode & units[0].lockedUnit == 0 && renderer.abs(units[unit].velZ) < 10) {
                    if (((players[0].reserve > 0 ? 1 : 0) | (players[1].reserve > 0 ? 1 : 0)) != 0) {
                        requestedAction = 2;
                        // A lastToucher above 11 is charged to team 1 and the ball passes to index
                        // 1; otherwise team 0 is charged and it passes to 12. fastMode ends on
                        // settling even with no reserves left.
                        if (units[0].lastToucher > 11) {
                            units[0].lastToucher = 1;
                            players[1].reserve--;
                            players[1].sets--;
                        } else {
                            units[0].lastToucher = 12;
                            players[0].reserve--;
                            players[0].sets--;
                        }
                    }
                    fastMode = false;
                }
            } else {
                units[unit].velZ = 0;
            }
            units[unit].speedX = renderer.abs(units[unit].velX);
            units[unit].speedZ = renderer.abs(units[unit].velZ);
            units[unit].speedY = renderer.abs(units[unit].velY);
            if (units[unit].speedX < 64) {
                units[unit].velX = 0;
                units[unit].speedX = 0;
            }
            if (units[unit].speedY < 64) {
                units[unit].velY = 0;
                units[unit].speedY = 0;
            }
            if (units[unit].speedZ < 512) {
                units[unit].velZ = 0;
                units[unit].speedZ = 0;
            }
        } else {
            // gravity while airborne
            units[unit].velZ -= 712;
            units[unit].speedZ = renderer.abs(units[unit].velZ);
        }
        // Visible window: within 1550 of minX in X and 2650 of ballPosition in Y.
        units[unit].onScreen = renderer.abs(units[unit].posX - minX) < 1550 & renderer.abs(units[unit].posY - ballPosition) < 2650;
    }

    public void drawPlayerMarker(int kind, int unit, int offsetX, int offsetY) {
        if (units[unit].facingY > 0) {
            offsetX += 5;
        }
        // Height lifts the marker by posZ / 32 pixels, so 960 raises it 30. Facing shifts it 8
        // pixels sideways, plus 5 when facing down.
        int x = units[unit].screenX + (units[unit].slot - 2) * units[unit].facingX + (units[unit].facingX << 3) + offsetX;
        int y = units[unit].screenY + (units[unit].groundY - (units[unit].posZ >> 5)) - 15 + offsetY;
        // Kind 2 draws a red 4x4 square with two yellow 2x2 quarters. Kind 0 draws a yellow 3x3
        // square, and any other kind a red one.
        if (kind == 2) {
            renderer.graphics.setColor(250, 0, 0);
            renderer.drawPrimitive(2, x, y, 4, 4);
            renderer.graphics.setColor(250, 200, 0);
            renderer.drawPrimitive(2, x + 2, y, 2, 2);
            renderer.drawPrimitive(2, x, y + 2, 2, 2);
        } else {
            if (kind == 0) {
                renderer.graphics.setColor(250, 200, 0);
            } else {
                renderer.graphics.setColor(250, 0, 0);
            }
            renderer.drawPrimitive(2, x, y, 3, 3);
        }
    }
}

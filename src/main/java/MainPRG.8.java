import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    public int[][] laneCounts = new int[2][3];
    public int homePenaltyTimer = 0;
    public int activeSide = 0;
    public int keeperIndex = 10;
    public int cursorRow = 0;
    public int spawnDir = 0;
    public int frameTick = 0;
    public int loopIndex = 1;
    public int absoluteDifficulty = 0;
    public int cameraY = 0;
    public int foulCooldown = 0;
    public int kickTimer = 0;
    public int ballHolder = 0;
    public int keyRepeatCount = 0;
    public boolean isCorner;
    public boolean hasNet;
    public boolean fastMode;
    public boolean isPenalty;
    public int frameRate = 60;
    public int foulFlag = 0;
    public int idleTickCount = 0;
    public int cursor = 0;
    public int aimDirection = 0;
    public int cameraMode = 0;
    public int freezeTimer = 0;
    public boolean ballLoose = false;
    public int attackTeam = 0;
    public int defendTeam = 1;
    public int minDist = 11;
    public Camera camera;
    public Camera animIdle;
    public Camera animAimLeft;
    public Camera spareCamera;
    public int formationSlot;
    public int pitX = 3000;
    /**
     * Derived from pitX 3000 as 1500, 750, 375 and 187, with the last shift dropping the
     * remainder. The code below relies on these values, whatever the names say.
     */
    public int halfCourt = pitX >> 1;
    public int eighthWidth = halfCourt >> 1;
    public int centerX = eighthWidth >> 1;
    public int sixteenthCourt = centerX >> 1;
    public int minX = 0;
    /**
     * Index 0 is used on its own. Side 0 uses 1..11 and side 1 uses 12..22, so unit + side * 11
     * maps the same role across sides.
     */
    public Unit[] units = new Unit[26];
    public Team[] players = new Team[2];
    public int maxSubsPerTeam = 5;
    /**
     * Field initializers run in order, so this array has maxSubsPerTeam (5) entries; index 0 leads
     * the trail.
     */
    public Particle[] particles = new Particle[maxSubsPerTeam];
    public int particleSpread = 0;
    public String particleText = "";
    public int particleTimer = 0;
    public BasketballCanvas renderer;
    public boolean editing = false;
    public int[] formationCursor = new int[2];
    public boolean cupFlagPending = false;
    public boolean ended = false;
    public int lives = 4;
    public SeasonData board;

    /**
     * Returns false without changing anything when unit is not activeSide and its energy is below
     * 1; otherwise it always returns true after steering the unit. Leaving happens in stages.
     * While |posX| exceeds 256 the unit heads to x 0, y -1500. It then heads to y -2250 until posY
     * is at or below -1875. Only then is it deactivated or swapped.
     */
    public boolean tryCapture( int unit, int side ) {
        boolean capturing = false;
        if( ( activeSide != unit ) && ( units[ unit ].energy < 1 ) )
            return false;

        capturing = true;

        if( renderer.abs( units[ unit ].posX ) > 256 ) {
            units[ unit ].targetX = 0;
            units[ unit ].targetY = -halfCourt;
        } else if( units[ unit ].posY > -halfCourt - centerX ) {
            units[ unit ].targetX = 0;
            units[ unit ].targetY = -halfCourt - eighthWidth;
        } else {

            if( units[ unit ].energy > 0 ) {
                units[ unit ].active = false;
            } else {

                // Unit stats are written into board before the flags and swap change it, then read
                // back so every unit reflects the swapped entries; keep the order save, edit,
                // load. Both laneCounts entries for side must be at least 1 here, or the index
                // becomes -1.
                saveOrLoadUnits( 1 );
                board.players[ side ][ laneCounts[ side ][ 0 ] - 1 ].sidelined = false;
                board.players[ side ][ laneCounts[ side ][ 1 ] - 1 ].benched = false;
                swapPlayers( side, laneCounts[ side ][ 0 ] - 1, laneCounts[ side ][ 1 ] - 1 );

                saveOrLoadUnits( -1 );
                // A facing of 1 gets the lower power, 200; any other facing gets 450.
                if( units[ unit ].facing == 1 ) {
                    units[ unit ].kickPower = 200;
                } else {
                    units[ unit ].kickPower = 450;
                }
            }

            // resetMoves zeroes laneCounts for every side's caller, so another swap needs the
            // counts raised again first.
            resetMoves( side );
            cursor = keyRepeatCount + 25;

            kickTimer = 0;
            foulCooldown = 0;
        }

        return capturing;
    }

    public void updateUnit( int unit, int side ) {
        int dy;
        int rangeX;
        int oppSide;
        boolean canCapture;

        initUnitMotion( unit, side );

        // The targeting below runs only when tryCapture returned false and at least one of these
        // conditions holds. The | operators evaluate every operand, so units[units[0].ownerIndex]
        // is read even when ownerIndex is 0, which stays in bounds because index 0 exists. When
        // tryCapture returned true, its targets are kept and only updateVelocity runs.
        if( !tryCapture( unit, side ) && ( units[ units[ 0 ].ownerIndex ].ownerIndex > frameRate | units[ 0 ].ownerIndex == 0 | units[ 0 ].ownerIndex == unit | units[ 0 ].markedUnit == unit | isPenalty | hasNet ) ) {
            if( ballHolder != 0 ) {
                if( units[ ballHolder ].team == side ) {
                    if( ballHolder == unit ) {
                        // The holder heads for the end opposite its team direction.
                        units[ unit ].targetX = -pitX * players[ side ].direction;
                        units[ unit ].targetY = 0;
                        if( renderer.randomInt( 100 ) > 90 ) {
                            setLaunchSpeed( unit, side );
                            resetUnit( unit, minDist );

                        }
                    } else {
                        // Only units with slot above 4 close in on the holder; the rest keep their
                        // current targets.
                        if( units[ unit ].slot > 4 ) {
                            units[ unit ].targetX = units[ ballHolder ].posX;
                            units[ unit ].targetY = units[ ballHolder ].posY;

                            if( distanceBetween( unit, ballHolder ) < 256 ) {
                                if( renderer.randomInt( 100 ) > 95 ) {
                                    setLaunchSpeed( unit, side );
                                    resetUnit( unit, minDist );

                                }
                            }
                        }
                    }
                }

            } else {

                // & binds tighter than |, so this reads !((ballLoose & freezeTimer == 0 & foulFlag
                // == 0) | markedUnit == unit). The else-if branches below are reached only when
                // that inner expression is true.
                if( !( ballLoose & freezeTimer == 0 & foulFlag == 0 | units[ 0 ].markedUnit == unit ) ) {
                    if( !isPenalty ) {
                        if( units[ 0 ].markedUnit != unit ) {
                            // Places units in a ring around units[0]: slot << 7 picks the angle,
                            // and << 3 scales the trig value into the radius.
                            units[ unit ].targetX = units[ 0 ].posX + ( renderer.getCos( units[ unit ].slot << 7 ) << 3 );
                            units[ unit ].targetY = units[ 0 ].posY + ( renderer.getSin( units[ unit ].slot << 7 ) << 3 );
                            if( fastMode | hasNet ) {
                                units[ unit ].targetX = 0;
                                if( units[ units[ 0 ].markedUnit ].team != side ) {
                                    if( unit == 2 ) {
                                        units[ unit ].targetY = centerX;
                                        // These are fixed lanes mirrored to the side units[0] is
                                        // on: 1500 + 7*187 = 2809 and 1500 + 3*187 = 2061, with
                                        // 1500 + 5*187 = 2435 in the branch below.
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 7 );
                                    }
                                    if( unit == 3 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 7 );
                                    }
                                    if( unit == 4 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 3 );
                                    }
                                    if( unit == 5 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 3 );
                                    }
                                    if( unit == 13 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 7 );
                                    }
                                    if( unit == 14 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 7 );
                                    }
                                    if( unit == 15 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 3 );
                                    }
                                    if( unit == 16 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 3 );
                                    }
                                } else {
                                    if( unit == 4 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 5 );
                                    }
                                    if( unit == 5 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 5 );
                                    }
                                    if( unit == 15 ) {
                                        units[ unit ].targetY = centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 5 );
                                    }
                                    if( unit == 16 ) {
                                        units[ unit ].targetY = -centerX;
                                        units[ unit ].targetX = renderer.signum( units[ 0 ].posX ) * ( halfCourt + sixteenthCourt * 5 );
                                    }
                                }
                            } else if( isCorner ) {
                                loopIndex = 1;
                                while( loopIndex <= 3 ) {
                                    if( players[ side ].lineup[ loopIndex ] == unit ) {
                                        if( players[ side ].direction == -renderer.signum( cameraMode ) ) {
                                            if( renderer.abs( pitX * renderer.signum( cameraMode ) - units[ 0 ].posX ) < halfCourt + centerX ) {
                                                units[ unit ].targetX = units[ 0 ].posX + renderer.signum( pitX * cameraMode ) * 800;
                                                // This is about three quarters of units[0].posY,
                                                // plus 0, 256 or 512 for lineup entries 1, 2 and 3,
                                                // so the three units line up apart.
                                                units[ unit ].targetY = ( units[ 0 ].posY >> 1 ) + ( units[ 0 ].posY >> 2 ) + ( loopIndex - 1 << 8 );
                                            }
                                        } else if( units[ unit ].targetX * renderer.signum( cameraMode ) - units[ units[ 0 ].markedUnit ].posX + 256 > 0 ) {
                                            units[ unit ].targetX = units[ units[ 0 ].markedUnit ].posX - ( renderer.signum( cameraMode ) << 8 );
                                        }
                                    }
                                    loopIndex++;
                                }
                            }
                        }
                    } else {
                        units[ unit ].targetX = players[ side ].formation.offsetsX[ units[ unit ].slot ] - ( players[ side ].direction << 7 );
                        units[ unit ].targetY = players[ side ].formation.offsetsY[ units[ unit ].slot ] - ( players[ side ].direction << 6 );
                        if( unit == keeperIndex + side * 11 ) {
                            // With centerX 375 this gives -187 when direction is 1 and 188 when it
                            // is -1, since >> rounds negative values down.
                            units[ unit ].targetX = -( ( centerX * players[ side ].direction ) >> 1 );
                            units[ unit ].targetY = 0;
                        } else if( unit == 4 + side * 11 ) {
                            units[ unit ].targetX = -( eighthWidth * players[ side ].direction );
                            units[ unit ].targetY = -sixteenthCourt;
                        } else if( unit == 3 + side * 11 ) {
                            units[ unit ].targetX = -( eighthWidth * players[ side ].direction );
                            units[ unit ].targetY = sixteenthCourt;
                        }

                        // Moves the target into the half opposite direction if the formation
                        // offset put it on the other side.
                        if( units[ unit ].targetX * players[ side ].direction > 0 )
                            units[ unit ].targetX = -units[ unit ].targetX;
                    }

                } else if( units[ 0 ].markedUnit == unit ) {
                    if( !units[ unit ].locked )
                            units[ unit ].posX = minX + 1500 * renderer.signum( units[ unit ].posX - minX );
                    units[ unit ].targetX = units[ 0 ].posX - ( renderer.signum( players[ units[ unit ].team ].direction ) << 6 );
                    units[ unit ].targetY = units[ 0 ].posY + ( renderer.signum( units[ 0 ].posY ) << 6 );

                    // This unit's ownerIndex is compared as a tick count here; with frameRate 60
                    // the action fires from 30 onward.
                    if( units[ unit ].ownerIndex >= frameRate >> 1 ) {
                        if( hasNet )
                            kickUnit( unit, side, 20 );
                        else
                            steerUnit( unit, side, true, false );
                    }

                } else if( units[ 0 ].ownerIndex == unit ) {
                    // (3000 - 187) * direction = 2813, just short of the end at pitX.
                    units[ unit ].targetX = ( pitX - sixteenthCourt ) * players[ side ].direction;
                    if( units[ unit ].posX * players[ side ].direction + ( halfCourt + eighthWidth ) > 0 )
                        units[ unit ].targetY = 0;
                    else
                        units[ unit ].targetY = units[ unit ].fallbackY;

                    oppSide = 1 - side;
                    // rangeX is a 0/1 flag here, not a distance. It is set when the opponent's
                    // lineup[1] is within 350 of units[0] and |units[0].posX| is under 3000 - 375
                    // = 2625.
                    rangeX = ( distanceBetween( players[ oppSide ].lineup[ 1 ], 0 ) < 350 ? 1 : 0 ) & ( renderer.abs( units[ 0 ].posX ) < pitX - centerX ? 1 : 0 );

                    if( rangeX != 0 ) {
                        if( renderer.abs( units[ unit ].posY ) > eighthWidth )
                            units[ unit ].targetY = units[ players[ oppSide ].lineup[ 1 ] ].posY - 500 * renderer.signum( units[ unit ].posY );
                        else
                            units[ unit ].targetY = units[ players[ oppSide ].lineup[ 1 ] ].posY + 500 * renderer.signum( units[ unit ].posY );
                    }

                    if( ( ( units[ unit ].ai == attackTeam ? 1 : 0 ) | ( units[ unit ].ai == defendTeam ? 1 : 0 ) ) != 0 ) {
                        // This groups as (close & roll) | marked, so a marked unit always keeps
                        // the flag set. Each step of absoluteDifficulty shrinks the distance
                        // threshold by 2 and raises the roll bar by 1.
                        rangeX = ( distanceBetween( players[ oppSide ].lineup[ 1 ], 0 ) < 256 - ( absoluteDifficulty << 1 ) ? 1 : 0 ) & ( renderer.randomInt( 100 ) > 55 + absoluteDifficulty ? 1 : 0 ) | ( units[ 0 ].markedUnit == unit ? 1 : 0 );
                        dy = 0;
                        if( ( units[ unit ].posX - halfCourt ) * players[ side ].direction > 0 ) {
                            // This groups as (no allies & roll) | position roll. The second roll
                            // gets easier as |posX| >> 8 grows: at posX 2560 it passes whenever
                            // randomInt returns more than 90.
                            canCapture = ( ( units[ unit ].secondAlly == 0 ? 1 : 0 ) & ( units[ unit ].nearestAlly == 0 ? 1 : 0 ) & ( renderer.randomInt( 100 ) > 90 + ( absoluteDifficulty >> 2 ) ? 1 : 0 ) | ( renderer.randomInt( 100 ) > 100 - renderer.abs( units[ unit ].posX >> 8 ) ? 1 : 0 ) ) != 0;
                            if( canCapture ) {
                                dy = 1;
                                rangeX = 0;
                            } else {
                                if( renderer.randomInt( 100 ) > 50 + ( absoluteDifficulty >> 1 ) && ( ( units[ unit ].secondAlly != 0 ? 1 : 0 ) | ( units[ unit ].nearestAlly != 0 ? 1 : 0 ) ) != 0 ) {
                                    dy = 0;
                                    rangeX = 1;
                                }
                            }
                        }

                        // With neither ally found, steering is skipped whatever was decided above.
                        if( ( ( units[ unit ].secondAlly == 0 ? 1 : 0 ) & ( units[ unit ].nearestAlly == 0 ? 1 : 0 ) ) != 0 )
                            rangeX = 0;

                        if( rangeX != 0 )
                            steerUnit( unit, side, true, false );

                        // dy serves as the kick flag, and the kick also needs posX on the
                        // direction side of 0.
                        if( ( dy & ( units[ unit ].posX * players[ side ].direction > 0 ? 1 : 0 ) ) != 0 ) {
                            kickUnit( unit, side, 20 );
                            resetUnit( unit, minDist );
                            setLaunchSpeed( unit, side );
                        }
                    }
                } else {
                    // This groups as passTarget == unit | (owner on the other team & unit is
                    // lineup[1]).
                    if( ( ( units[ 0 ].passTarget == unit ? 1 : 0 ) | ( units[ units[ 0 ].ownerIndex ].team != units[ unit ].team ? 1 : 0 ) & ( players[ side ].lineup[ 1 ] == unit ? 1 : 0 ) ) != 0 ) {
                        if( players[ side ].lineup[ 1 ] == unit ) {
                            handleBall( unit, side );
                            // >> binds tighter than >, so the roll is compared with
                            // absoluteDifficulty / 2.
                            if( ( renderer.randomInt( 100 ) > absoluteDifficulty >> 1 ) & units[ unit ].canShootLong ) {
                                if( ( ( units[ 0 ].height < 3000 ? 1 : 0 ) & ( units[ 0 ].cooldown < 0 ? 1 : 0 ) ) != 0 ) {
                                    tryShoot( unit, side );
                                }

                            } else {
                                if( renderer.randomInt( 100 ) > 80 & units[ unit ].canPass ) {
                                    if( !units[ units[ 0 ].ownerIndex ].nearLeft )
                                        pushUnit( unit, 5 );
                                } else {
                                    // Precedence makes this (roll > absoluteDifficulty + 10) &
                                    // (cooldown == 0). The next line averages rangeMin and
                                    // rangeMax because + binds before >>. The loop runs exactly
                                    // once.
                                    if( renderer.randomInt( 100 ) > absoluteDifficulty + 10 & units[ unit ].cooldown == 0 )
                                        if( units[ unit ].rangeMin + units[ unit ].rangeMax >> 1 < 450 )
                                            for( int d = 1; d < 2; d++ )
                                                applyAcceleration( unit, side );
                                }
                            }

                        }

                        // This groups as (ownerIndex 0 & idle long enough) | (owner's counter past
                        // the threshold & owner on the other side).
                        if( ( ( units[ 0 ].ownerIndex == 0 ? 1 : 0 ) & ( idleTickCount > absoluteDifficulty >> 4 ? 1 : 0 ) | ( units[ units[ 0 ].ownerIndex ].ownerIndex > absoluteDifficulty >> 4 ? 1 : 0 ) & ( units[ units[ 0 ].ownerIndex ].team != side ? 1 : 0 ) ) != 0 ) {
                            units[ unit ].targetX = units[ 0 ].posX + ( units[ 0 ].smoothDeltaX >> 2 );
                            units[ unit ].targetY = units[ 0 ].posY + ( units[ 0 ].smoothDeltaY >> 2 );

                        } else if( ( ( units[ units[ 0 ].ownerIndex ].team != units[ unit ].team ? 1 : 0 ) & ( players[ side ].lineup[ 1 ] == unit ? 1 : 0 ) ) != 0 ) {
                            if( ( ( units[ units[ 0 ].ownerIndex ].ownerIndex > absoluteDifficulty >> 6 ? 1 : 0 ) | ( players[ side ].pendingSub != -1 ? 1 : 0 ) ) != 0 ) {
                                // mark the opponent in the same position of the other team
                                if( side == 0 ) {
                                    // Unit n on side 0 pairs with n + 11 on side 1, matching the
                                    // 11-per-side index layout.
                                    followLeader( unit, unit + 11 );
                                } else
                                    followLeader( unit, unit - 11 );

                            }

                        } else {
                            units[ unit ].targetX = units[ units[ 0 ].ownerIndex ].posX + ( players[ side ].direction << 10 );
                            units[ unit ].targetY = -units[ units[ 0 ].ownerIndex ].fallbackY;
                        }
                    } else if( ( ( units[ units[ 0 ].ownerIndex ].team != units[ unit ].team ? 1 : 0 ) & ( units[ 0 ].ownerIndex != 0 ? 1 : 0 ) ) != 0 ) {
                        if( side == 0 ) {
                            followLeader( unit, unit + 11 );
                        } else
                            followLeader( unit, unit - 11 );

                    }
                }
            }

        }

        updateVelocity( unit, side );
    }

    public void followLeader( int unit, int leader ) {
        // Aims ahead of the leader by a quarter of its smoothed motion and by 256 along its team
        // direction. posY >> 9 is 0 for 0..511 but -1 for -512..-1, so near the middle only
        // negative posY produces a vertical offset.
        units[ unit ].targetX = units[ leader ].posX + ( units[ leader ].smoothDeltaX >> 2 ) + ( players[ units[ leader ].team ].direction << 8 );
        units[ unit ].targetY = units[ leader ].posY + ( units[ leader ].smoothDeltaY >> 2 ) - ( renderer.signum( units[ leader ].posY >> 9 ) << 8 );
    }

    public void resetMoves( int side ) {
        laneCounts[ side ][ 0 ] = 0;
        laneCounts[ side ][ 1 ] = 0;
        formationCursor[ 0 ] = 0;
        formationCursor[ 1 ] = 0;
        activeSide = 0;
        homePenaltyTimer = 0;
    }

    /**
     * Inside a dead zone of 100 either way, moveDir keeps its last value. Units whose ai matches
     * attackTeam or defendTeam then copy the leftover delta into smoothDelta.
     */
    public void updateVelocity( int unit, int side ) {
        units[ unit ].deltaX = units[ unit ].targetX - units[ unit ].posX;
        units[ unit ].deltaY = units[ unit ].targetY - units[ unit ].posY;
        if( units[ unit ].deltaX > 100 ) {
            units[ unit ].moveDirX = 1;
        } else if( units[ unit ].deltaX < -100 ) {
            units[ unit ].moveDirX = -1;
        } else if( ( ( units[ unit ].ai == attackTeam ? 1 : 0 ) | ( units[ unit ].ai == defendTeam ? 1 : 0 ) ) != 0 ) {
            units[ unit ].smoothDeltaX = units[ unit ].deltaX;
        }

        if( units[ unit ].deltaY > 100 ) {
            units[ unit ].moveDirY = 1;
        } else if( units[ unit ].deltaY < -100 ) {
            units[ unit ].moveDirY = -1;
        } else if( ( ( units[ unit ].ai == attackTeam ? 1 : 0 ) | ( units[ unit ].ai == defendTeam ? 1 : 0 ) ) != 0 ) {
            units[ unit ].smoothDeltaY = units[ unit ].deltaY;
        }
    }

    /**
     * Picks up to two active allies ranked by half the Manhattan distance. A value of 0 in
     * nearestAlly or secondAlly means none; this works because index 0 is never scanned. With
     * checkDir false, dirX and dirY are 0, so every candidate passes the direction test.
     */
    public void findNearestAllies( int unit, int side, boolean checkDir, boolean checkRange ) {
        int dirX;
        int dirY;
        int firstA;
        int lastA;
        int firstB;
        int lastB;

        firstA = 1;
        lastA = 6;
        if( side == 1 )  {
            firstA = 12;
            lastA = 16;
        }

        units[ unit ].nearestAlly = 0;
        units[ unit ].secondAlly = 0;
        dirX = 0;
        dirY = 0;
        if( checkDir ) {
            dirX = renderer.signum( players[ units[ unit ].team ].direction );
            dirY = renderer.signum( units[ unit ].offsetRow );
        }

        firstB = pitX;
        lastB = pitX;
        for( int other = firstA; other <= lastA; other++ ) {
            if( other != unit && units[ other ].active ) {
                if( ( units[ other ].posX - units[ unit ].posX ) * dirX >= 0 &&
                    ( units[ other ].posY - units[ unit ].posY ) * dirY >= 0 ) {

                    int dist = ( renderer.abs( units[ other ].posX - units[ unit ].posX ) +
                                 renderer.abs( units[ other ].posY - units[ unit ].posY ) ) >> 1;

                    if( ( ( !checkRange ? 1 : 0 ) | ( dist < pitX ? 1 : 0 ) ) != 0 ) {
                        // The == 0 test makes the first candidate win even when it is not closer
                        // than the pitX start value.
                        if( ( ( dist < firstB ? 1 : 0 ) | ( units[ unit ].nearestAlly == 0 ? 1 : 0 ) ) != 0 ) {
                            units[ unit ].secondAlly = units[ unit ].nearestAlly;
                            units[ unit ].nearestAlly = other;
                            firstB = dist;

                        } else if( ( ( dist < lastB ? 1 : 0 ) | ( units[ unit ].secondAlly == 0 ? 1 : 0 ) ) != 0 ) {
                            units[ unit ].secondAlly = other;
                            lastB = dist;
                        }
                    }

                }

            }

        }

    }

    // particles
    public void updateParticles() {
        if( particleTimer > 0 ) {
            for( int i = 1; i < maxSubsPerTeam; i++ ) {
                // Each particle closes half the gap to the one before it, plus random jitter, so
                // the chain trails particles[0], which never moves here.
                particles[ i ].velX = ( particles[ i - 1 ].posX - particles[ i ].posX >> 1 ) + renderer.randomInt( particleSpread );
                particles[ i ].velY = ( particles[ i - 1 ].posY - particles[ i ].posY >> 1 ) + renderer.randomInt( particleSpread );
                particles[ i ].posX += particles[ i ].velX;
                particles[ i ].posY += particles[ i ].velY;
            }
            particleTimer--;
        }
    }

    public void drawParticles() {
        int dx = 0;
        if( particleTimer > 0 ) {
            // Drawn from the last particle down to index 1 so the brighter ones land on top;
            // particles[0] is never drawn.
            for( int i = maxSubsPerTeam - 1; i > 0; i-- ) {
                renderer.graphics.setColor( particles[ i ].color );
                renderer.drawText( 0, particles[ i ].posX, particles[ i ].posY, particleText, 0 );
            }
        }
    }

    /**
     * Acts only while height is at most 1, and the X push carries an extra 32 against direction.
     */
    public void applyAcceleration( int unit, int side ) {
        if( units[ unit ].height <= 1 ) {
            if( units[ unit ].moveDirX > 0 ) {
                units[ unit ].smoothDeltaX += units[ unit ].kickPower - ( players[ side ].direction << 5 );
            } else if( units[ unit ].moveDirX < 0 ) {
                units[ unit ].smoothDeltaX += -units[ unit ].kickPower - ( players[ side ].direction << 5 );
            }
            if( units[ unit ].moveDirY > 0 ) {
                units[ unit ].smoothDeltaY += units[ unit ].kickPower;
            } else if( units[ unit ].moveDirY < 0 ) {
                units[ unit ].smoothDeltaY -= units[ unit ].kickPower;
            }
        }
    }

    public void drawLoadingScreen( int stage ) {
        // Composes into bobImages[99]: a copy of the back buffer, then a frame two pixels thick.
        Graphics g = renderer.bobImages[ 99 ].getGraphics();
        g.drawImage( renderer.backBuffer, 0, 0, renderer.anchorTopLeft );
        g.setColor( 255, 200, 0 );
        g.drawRect( 0, 0, renderer.viewWidth - 1, renderer.viewHeight - 1 );
        g.drawRect( 1, 1, renderer.viewWidth - 3, renderer.viewHeight - 3 );
        spawnDir = stage;
        frameTick = 0;
        Object o = null;
    }

    public void initParticles( String letter, int time, int spread ) {
        particleSpread = spread;
        particleTimer = time;
        particleText = letter;
        int an = renderer.randomInt( 360 );
        particles[ 0 ].posX = renderer.centerX;
        particles[ 0 ].posY = renderer.centerY;
        for( int i = 1; i < maxSubsPerTeam; i++ ) {
            // Every trailing particle starts at the same point, because the angle is picked once
            // per call.
            particles[ i ].posX = renderer.centerX * renderer.getCos( an ) >> 7;
            particles[ i ].posY = renderer.centerY * renderer.getSin( an ) >> 7;
            particles[ i ].velX = 0;
            particles[ i ].velY = 0;
            // With 5 particles the tones are 255, 204, 153 and 102 for indexes 1 to 4.
            int tone = 255 * ( maxSubsPerTeam - i + 1 ) / maxSubsPerTeam;
            particles[ i ].color = renderer.packColor( tone, tone, tone );
        }
    }

    public void placeCursor( int unit ) {
        // 64 + 8 gives 72 per offsetCol; rows step by 64, shifted up by 2.
        units[ 0 ].posX = units[ unit ].posX + ( units[ unit ].offsetCol << 6 ) + ( units[ unit ].offsetCol << 3 );
        units[ 0 ].posY = units[ unit ].posY + ( units[ unit ].offsetRow << 6 ) - 2;
    }

    public void updateZone( int unit, int side ) {
        units[ unit ].nearRight = false;
        units[ unit ].nearLeft = false;
        units[ unit ].nearBall = false;

        // With pitX 3000, every flag needs |posY| under 1312. nearBall needs posX within 2062 of
        // pitX * direction. nearRight and nearLeft need |posY| under 750 and posX within 1125 of
        // either end. nearLeft is set only when nearRight is not.
        if( renderer.abs( units[ unit ].posY ) < eighthWidth + centerX + sixteenthCourt ) {
            if( renderer.abs( units[ unit ].posX - pitX * players[ side ].direction ) < eighthWidth + eighthWidth + centerX + sixteenthCourt )
                units[ unit ].nearBall = true;

            if( renderer.abs( units[ unit ].posY ) < eighthWidth ) {
                if( renderer.abs( units[ unit ].posX + pitX * players[ side ].direction ) < eighthWidth + centerX )
                    units[ unit ].nearRight = true;
                else if( renderer.abs( units[ unit ].posX - pitX * players[ side ].direction ) < eighthWidth + centerX )
                    units[ unit ].nearLeft = true;
            }
        }
    }

    /**
     * Mode 1 copies unit stats into board, and any other value copies them back. slot is 1-based,
     * so a slot of 0 would index -1.
     */
    public void saveOrLoadUnits( int mode ) {
        if( mode == 1 ) {
            for( int idx = 1; idx <= 22; idx++ ) {
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].actionCount = units[ idx ].actionCount;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].energy = units[ idx ].energy;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].facing = units[ idx ].facing;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].kickTimer = units[ idx ].kickTimer;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].passTimer = units[ idx ].passTimer;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].shotTimer = units[ idx ].shotTimer;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].gripTimer = units[ idx ].gripTimer;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].jumpTimer = units[ idx ].jumpTimer;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].fatigue = units[ idx ].fatigue;
                board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].speedBoost = units[ idx ].speedBoost;
            }
        } else {
            for( int idx = 1; idx <= 22; idx++ ) {
                units[ idx ].actionCount = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].actionCount;
                units[ idx ].energy = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].energy;
                units[ idx ].facing = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].facing;
                units[ idx ].kickTimer = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].kickTimer;
                units[ idx ].passTimer = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].passTimer;
                units[ idx ].shotTimer = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].shotTimer;
                units[ idx ].gripTimer = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].gripTimer;
                units[ idx ].jumpTimer = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].jumpTimer;
                units[ idx ].fatigue = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].fatigue;
                units[ idx ].speedBoost = board.players[ units[ idx ].team ][ units[ idx ].slot - 1 ].speedBoost;
            }
        }
    }

    public void advanceTimer( int unit, int side ) {
        // actionCount always rises on the first call; after that it rises only while
        // countAlive(side) exceeds 10. Energy rises from the second increment on.
        if( ( ( countAlive( side ) > 10 ? 1 : 0 ) | ( units[ unit ].actionCount == 0 ? 1 : 0 ) ) != 0 ) {
            units[ unit ].actionCount++;
            if( units[ unit ].actionCount > 1 ) {
                units[ unit ].energy++;
            }
        }
    }

}

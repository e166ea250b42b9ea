import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

    // per team: [0] unit number, [1] matching player slot + 1 (0 = none yet), [2] lookup counter
    public int[][] puserv = new int[2][3];
    public int reserve1_pic = 2;
    public int reserve2_pic = 3;
    public int cursUp = 0;
    public int cursUpFlag = 0;
    public int selectedUnit = 0;
    public int dk1Index = 0;
    public int protTimeLeft = 0;
    public boolean hasNet;
    public boolean isPenalty;

    // Previous camera sample values
    public int fCameraPrevX;
    public int fCameraPrevY;
    public int fCameraPrevZ;

    // Smoothed camera sample values
    public int fCameraSmoothX;
    public int fCameraSmoothY;
    public int fCameraSmoothZ;

    public int fCursorSelect = 0;
    public int ballDirection = 0;

    // Unit states
    public int stateWalk = 0;
    public int stateBounce = 1;
    public int stateLand = 2;
    public int stateSlide = 4;
    public int stateShoot = 5;
    public int stateDeploy = 6;
    public int statePass = 7;
    public int stateFall = 8;
    public int stateIdle = 9;
    public int stateHold = 10;
    public int stateJump = 11;
    public int stateDead = 20;

    // Animations
    public Animation animDead;
    public Animation animRunRightFast;
    public Animation animRunLeftFast;
    public Animation animRunRight;
    public Animation animRunRightSlow;
    public Animation animRunLeftSlow;
    public Animation animRunLeft;
    public Animation animWalkRight;
    public Animation animWalkLeft;
    public Animation animWalkUp;
    public Animation animWalkDown;
    public Animation animDeployLeft;
    public Animation animDeployRight;
    public Animation animJumpRight;
    public Animation animJumpLeft;
    public Animation animShootRight;
    public Animation animShootLeft;
    public Animation animBounceRight;
    public Animation animBounceLeft;
    public Animation animBounceDown;
    public Animation animBounceUp;
    public Animation animShootIdle;
    public Animation animHoldRight;
    public Animation animHoldLeft;
    public Animation animLandRight;
    public Animation animLandLeft;
    public Animation animLandDown;
    public Animation animLandUp;
    public Animation animPassRight;
    public Animation animPassLeft;
    public Animation animPassDown;
    public Animation animPassUp;
    public Animation animEjectRight;
    public Animation animEjectLeft;
    public Animation animSwingIdle;
    public Animation animCrouchRight;
    public Animation animCrouchLeft;

    public int hillY;
    public int hillX;
    public int crestX1;
    public int label1X;

    // Court geometry
    public int cameraPitch = -35000;
    public int courtWidth = 3000;
    public int halfCourt = courtWidth >> 1;
    public int quarterCourt = halfCourt >> 1;
    public int eighthCourt = quarterCourt >> 1;
    public int sixteenthCourt = eighthCourt >> 1;
    /**
     * Field initialisers run in declaration order, so each size below depends on the one above it.
     * With courtWidth 3000: halfCourt 1500, quarterCourt 750, eighthCourt 375, sixteenthCourt 187.
     */
    public int cameraOffset2 = cameraOffset + halfCourt;

    public Unit[] units = new Unit[26];
    public Team[] cTeams = new Team[2];
    public Renderer renderer;
    public Board board;
    public int delta = 0;

    /**
     * Picks the animation and frame for unit a of team b from its state, projects and draws it,
     * then advances its frame. Unit 0 is drawn differently and is also read by every other unit's
     * branch, through targetId, holder and controller.
     */
    public void updateSprite(int a, int b) {
        this.delta = 0;

        if (this.units[a].state == this.stateLand) {
            if (this.units[a].leftSpeed >= this.units[a].rightSpeed) {
                if (this.units[a].velX >= 0) {
                    this.units[a].anim = this.animLandRight;
                } else if (this.units[a].velX < 0) this.units[a].anim = this.animLandLeft;
            } else if (this.units[a].velY >= 0) {
                this.units[a].anim = this.animLandDown;
            } else if (this.units[a].velY < 0) this.units[a].anim = this.animLandUp;
            this.delta += 150;
        } else if (this.units[a].state == this.stateFall) {
            // Frame and timer are reset on every call, so a falling unit always shows frame 0. The
            // eject direction comes from the sign of its offset.
            this.units[a].frame = 0;
            this.units[a].animTimer = 0;

            this.units[a].velX = this.renderer.signum(this.units[a].offsetX);
            this.units[a].velY = this.renderer.signum(this.units[a].offsetY);

            if (this.units[a].velY < 0) {
                if (this.units[a].velX > 0) {
                    this.units[a].anim = this.animEjectRight;
                } else this.units[a].anim = this.animEjectLeft;
            } else this.units[a].anim = this.animSwingIdle;
        } else if (this.units[a].state == this.stateShoot) {
            this.units[a].drawOffsetY = 0;
            this.units[a].heightVel = 0;

            // A shotDir of 0 counts as facing right.
            if (this.units[a].shotDir >= 0) this.units[a].anim = animShootRight;
            if (this.units[a].shotDir < 0) this.units[a].anim = animShootLeft;

            this.delta += 200;
        } else if (this.units[a].state == stateIdle) {
            this.units[a].anim = animShootIdle;
            this.units[a].drawOffsetY = 0;
            // The idle frame is chosen from the team's pressure sign and the vertical velocity,
            // mirrored between the two sides.
            if (this.cTeams[b].pressure > 0) {
                if (this.units[a].heightVel > 0) this.units[a].frame = 0;
                else this.units[a].frame = 1;
            } else {
                if (this.units[a].heightVel > 0) this.units[a].frame = 1;
                else this.units[a].frame = 0;
            }

            // Near the ground the unit is snapped to altitude 0, its motion cleared, and it
            // returns to walking.
            if (this.units[a].altitude < 5) {
                this.units[a].altitude = 0;
                this.units[a].shotDir = 0;
                this.units[a].heightVel = 0;
                this.units[a].slideSpeed = 0;
                this.resetUnit(a, this.stateWalk);
            }
            // These airborne and sliding states set frames explicitly, so delta and timer are
            // zeroed to stop automatic frame advance.
            this.delta = 0;
            this.units[a].animTimer = 0;
        } else if (this.units[a].state == stateHold) {
            this.units[a].drawOffsetY = 0;
            int direction = 0;

            if (this.units[a].shotDir > 0) {
                this.units[a].anim = animHoldRight;
                int facing = 1;
            } else if (this.units[a].shotDir < 0) {
                this.units[a].anim = animHoldLeft;
                int facing = -1;
            } else if (this.units[a].velX > 0) {
                this.units[a].anim = animHoldRight;
                int facing = 1;
            } else if (this.units[a].velX < 0) {
                this.units[a].anim = animHoldLeft;
                int facing = -1;
            } else if (this.cTeams[b].pressure > 0) {
                this.units[a].anim = animHoldRight;
                int facing = 1;
            } else if (this.cTeams[b].pressure < 0) {
                this.units[a].anim = animHoldLeft;
                int facing = -1;
            }

            if (this.units[a].altitude < 5) {
                this.units[a].altitude = 0;
                this.units[a].shotDir = 0;
                this.units[a].slideSpeed = 0;
                this.resetUnit(a, this.stateWalk);
            }
            this.delta = 0;
            this.units[a].animTimer = 0;
        } else if (this.units[a].state == stateJump) {
            this.units[a].drawOffsetY = 0;

            if (this.units[a].velX > 0) {
                this.units[a].anim = animJumpRight;
            } else if (this.units[a].velX < 0) {
                this.units[a].anim = animJumpLeft;
            } else if (this.cTeams[b].pressure > 0) {
                this.units[a].anim = animJumpRight;
            } else if (this.cTeams[b].pressure < 0) {
                this.units[a].anim = animJumpLeft;
            }

            // Jumping lands at a lower altitude threshold (2) than the other airborne states (5).
            if (this.units[a].altitude < 2) {
                this.units[a].altitude = 0;
                this.units[a].shotDir = 0;
                this.units[a].slideSpeed = 0;
                this.resetUnit(a, this.stateWalk);
                this.units[a].landing = 0;
            }

            if (this.units[a].landing == 1) {
                if (this.units[a].velX > 0) {
                    this.units[a].anim = animCrouchRight;
                } else if (this.units[a].velX < 0) {
                    this.units[a].anim = animCrouchLeft;
                } else if (this.cTeams[b].pressure > 0) {
                    this.units[a].anim = animCrouchRight;
                } else if (this.cTeams[b].pressure < 0) {
                    this.units[a].anim = animCrouchLeft;
                }

                // Shift binds looser than addition, so this is (heightVel + 2000) >> 12. With
                // heightVel < 0 it selects -2000..-1 for frame 1; anything lower gets frame 2.
                if (((this.units[a].heightVel + 2000 >> 12) == 0) & (this.units[a].heightVel < 0)) this.units[a].frame = 1;
                else if (this.units[a].heightVel > 0) this.units[a].frame = 0;
                else if (this.units[a].heightVel < 0) this.units[a].frame = 2;

                // A descending crouch beyond courtWidth - 128 (2872) ends the landing pose. It
                // triggers a flash only when this unit is unit 0's holder.
                if ((this.units[a].heightVel < 0) & (this.renderer.abs(this.units[a].posX) > this.courtWidth - 128)) {
                    if (this.units[0].holder == a) {
                        this.startFlash(a, b, 20);
                    }
                    this.units[a].landing = 0;
                }
            }

            this.delta = 0;
            this.units[a].animTimer = 0;
        } else if (this.units[a].state == stateSlide) {
            // A sliding unit is kept at least 32 inside the court edge on either side.
            if (this.renderer.abs(this.units[a].posX) > this.courtWidth - 32) this.units[a].posX = (this.courtWidth - 32) * this.renderer.signum(this.units[a].posX);
            this.units[a].drawOffsetY = 5;
            // Only whole multiples of 256 in slideSpeed choose a running animation; smaller values
            // fall through to the pressure-based one.
            if ((this.units[a].slideSpeed >> 8) > 0) {
                if (this.units[a].shotDir > 0) this.units[a].anim = animRunRightFast;
                else this.units[a].anim = animRunRightSlow;
            } else if ((this.units[a].slideSpeed >> 8) < 0) {
                if (this.units[a].shotDir > 0) this.units[a].anim = animRunLeftFast;
                else this.units[a].anim = animRunLeftSlow;
            } else {
                this.units[a].drawOffsetY = 0;
                if (this.cTeams[this.units[a].teamIndex].pressure < 0) this.units[a].anim = animRunLeft;
                else if (this.cTeams[this.units[a].teamIndex].pressure > 0) this.units[a].anim = animRunRight;
            }

            if (this.units[a].altitude < 5) {
                this.units[a].altitude = 0;
                this.units[a].shotDir = 0;
                this.units[a].heightVel = 0;
                this.units[a].slideSpeed = 0;
                this.resetUnit(a, this.stateWalk);
            }

            this.delta = 0;
            this.units[a].frame = 0;
            this.units[a].animTimer = 0;
        } else if (this.units[a].state == statePass) {
            if ((this.units[a].leftSpeed != 0) | (this.units[a].rightSpeed != 0)) {
                this.units[a].velX = 0;
                this.units[a].velY = 0;
                if (this.units[a].leftSpeed > this.units[a].rightSpeed) {
                    this.units[a].velX = this.renderer.signum(this.units[a].walkDir);
                    if (this.units[a].walkDir > 0) this.units[a].anim = animPassRight;
                    else this.units[a].anim = animPassLeft;
                    // The faster axis sets the playback rate: leftSpeed 400 gives delta 40 + 100 =
                    // 140.
                    this.delta = 40 + (this.units[a].leftSpeed >> 2);
                } else {
                    this.units[a].velY = this.renderer.signum(this.units[a].bounceDir);
                    if (this.units[a].bounceDir > 0) this.units[a].anim = animPassDown;
                    else this.units[a].anim = animPassUp;
                    this.delta = 40 + (this.units[a].rightSpeed >> 2);
                    if (this.units[a].role == 1) {
                        // This changes frameCount on the shared Animation object, so every unit
                        // using this animation sees three frames from now on.
                        this.units[a].anim.frameCount = 3;
                    }
                }
            }
            // Once combined speed drops below 200, a pass turns into a bounce.
            if ((this.units[a].leftSpeed + this.units[a].rightSpeed) < 200) this.resetUnit(a, this.stateBounce);
        } else if (this.units[a].state == this.stateBounce) {
            if ((this.units[a].leftSpeed != 0) | (this.units[a].rightSpeed != 0)) {
                this.units[a].velX = 0;
                this.units[a].velY = 0;
                // A bouncing unit that unit 0 targets clears unit 0's holder.
                if (this.units[0].targetId == a) this.units[0].holder = 0;
                if (this.units[a].leftSpeed > this.units[a].rightSpeed) {
                    this.units[a].velX = this.renderer.signum(this.units[a].walkDir);
                    if (this.units[a].walkDir > 0) this.units[a].anim = this.animBounceRight;
                    else this.units[a].anim = this.animBounceLeft;
                    this.delta = 40 + (this.units[a].leftSpeed >> 2);
                } else {
                    this.units[a].velY = this.renderer.signum(this.units[a].bounceDir);
                    if (this.units[a].bounceDir > 0) this.units[a].anim = this.animBounceDown;
                    else this.units[a].anim = this.animBounceUp;
                    this.delta = 40 + (this.units[a].rightSpeed >> 2);
                    if (this.units[a].role == 1) {
                        this.units[a].anim.frameCount = 3;
                    }
                }
            } else {
                // With no speed left, bounce ends in walking.
                this.resetUnit(a, this.stateWalk);
            }
        } else if (this.units[a].state == this.stateWalk) {
            this.units[a].velX = 0;
            this.units[a].velY = 0;
            // The dominant offset axis chooses between horizontal and vertical walking; ties go
            // horizontal.
            if (this.renderer.abs(this.units[a].offsetX) >= this.renderer.abs(this.units[a].offsetY)) {
                this.units[a].velX = this.renderer.signum(this.units[a].offsetX);
                if (this.units[a].velX > 0) this.units[a].anim = animWalkRight;
                else this.units[a].anim = animWalkLeft;
            } else {
                this.units[a].velY = this.renderer.signum(this.units[a].offsetY);
                if (this.units[a].velY > 0) this.units[a].anim = animWalkDown;
                else this.units[a].anim = animWalkUp;
            }

            if (this.units[0].targetId == a) {
                // While unit 0 targets this walker, unit 0's altitude is capped at 500 and sent
                // downward.
                if (this.units[0].altitude > 500) {
                    this.units[a].frame = 0;
                    this.units[0].heightVel = -1000;
                    this.units[0].altitude = 500;
                }
                if ((this.units[0].altitude > 300) & (this.units[0].heightVel < 0)) this.units[a].frame = 1;
                else this.units[a].frame = 0;

                this.units[a].animTimer = 0;
            }
        } else if (this.units[a].state == stateDeploy) {
            this.units[a].shotDir = 0;
            this.units[a].slideSpeed = 0;
            // Deploy direction follows the team's pressure sign; zero or negative deploys left.
            this.units[a].velX = this.cTeams[b].pressure;
            this.units[a].velY = 0;
            if (this.units[a].velX > 0) this.units[a].anim = animDeployRight;
            else this.units[a].anim = this.animDeployLeft;
            this.delta = 128;
        } else if (this.units[a].state == stateDead) {
            this.units[a].anim = animDead;
            // A dead unit animates only when combined speed is at least 8; otherwise delta stays 0
            // and it holds its frame.
            if ((this.units[a].leftSpeed + this.units[a].rightSpeed) >> 3 != 0) {
                if (this.units[a].leftSpeed > this.units[a].rightSpeed) this.delta = 100 + (this.units[a].leftSpeed >> 3);
                else this.delta = 100 + (this.units[a].rightSpeed >> 3);
            }
        }

        // The animation may have just changed to one with fewer frames, so the frame index is
        // clamped before it indexes anim.frames.
        if (this.units[a].frame > this.units[a].anim.frameCount - 1) this.units[a].frame = 0;

        this.renderer.projectCamera(this.units[a].posX, this.cameraPitch, this.units[a].posY + this.cameraOffset2);
        this.units[a].screenX = this.renderer.screenX;
        this.units[a].screenY = this.renderer.screenY;
        this.units[a].onScreen = false;
        this.units[a].fullyVisible = false;
        // onScreen uses a loose margin (taller below, for sprite height); fullyVisible uses a
        // tighter one inside it.
        if (this.units[a].screenX > -15 && this.units[a].screenX < this.renderer.viewWidth + 15 && this.units[a].screenY > -5 && this.units[a].screenY < this.renderer.viewHeight + 25) {
            this.units[a].onScreen = true;
            if (this.units[a].screenX > -5 && this.units[a].screenX < this.renderer.viewWidth - 5 && this.units[a].screenY > 0 && this.units[a].screenY < this.renderer.viewHeight - 10) {
                this.units[a].fullyVisible = true;
            }
        }

        if (this.units[a].onScreen) {
            if (a != 0) {
                // The shadow is drawn before the body so the body covers it.
                this.renderer.drawBob(14, this.units[a].screenX, this.units[a].screenY, this.renderer.anchor_midCenter);//Schatten
                if (this.units[a].role == 1) {
                    this.renderer.drawBob(35, this.units[a].screenX, this.units[a].screenY - 35, this.renderer.anchor_midCenter);//Goali
                    // The search runs only while the team has no ball carrier and no slot has been
                    // found yet. The counter caps how often it can be started. The slot defaults
                    // to 11 (slot 10) when no name matches.
                    if (this.cTeams[b].ballCarrier == -1 && this.puserv[b][2] < 300000 && this.puserv[b][1] == 0) {
                        this.puserv[b][0] = this.units[a].unitNumber;
                        this.puserv[b][1] = 11;
                        this.puserv[b][2]++;
                        // find an available player with the goalkeeper's name
                        for (int v = 11; v <= 22; v++) {
                            if (v != a && this.board.players[b][v].suspension <= 0 && !this.board.players[b][v].injured && !this.board.players[b][v].isOut
                                    && this.board.players[b][v].name.compareTo(this.units[a].lastName) == 0) {
                                // Stored as slot + 1 so that 0 can mean "not found yet".
                                this.puserv[b][1] = v + 1;
                                v = 22;
                            }
                        }
                    }
                }
                if ((a == this.selectedUnit) | (a == this.dk1Index)) {
                    this.renderer.graphics.setColor(255, 255, 255);
                    this.renderer.drawText(0, this.units[a].screenX, this.units[a].screenY - 35, "" + this.units[a].number, 0);
                }
                // Position clamps apply only to units other than 0 while on screen. X stays within
                // ±3750. Y runs from -1875 to 1687, which is asymmetric.
                if (this.units[a].posX > (this.courtWidth + this.quarterCourt)) this.units[a].posX = (this.courtWidth + this.quarterCourt);
                if (this.units[a].posX < (-this.courtWidth - this.quarterCourt)) this.units[a].posX = (-this.courtWidth - this.quarterCourt);
                if (this.units[a].posY > (this.halfCourt + this.sixteenthCourt)) this.units[a].posY = (this.halfCourt + this.sixteenthCourt);
                if (this.units[a].posY < (-this.halfCourt - this.eighthCourt)) this.units[a].posY = (-this.halfCourt - this.eighthCourt);

                // Operator precedence groups this as ballCarrier != -1 && (hasNet & (signum(posX
                // of unit 0) == -pressure)).
                boolean flasch = this.cTeams[b].ballCarrier != -1 && this.hasNet & this.renderer.signum(this.units[0].posX) == -this.cTeams[b].pressure;
                if ((a == this.cTeams[b].ballCarrier) | flasch) {//draw target box
                    this.stepUnit(a, b);
                    if (this.units[0].targetId == a) {
                        if (this.isOutsideCourt(a)) this.renderer.graphics.setColor(0, 200, 0);
                        else this.renderer.graphics.setColor(0, 0, 0);
                    } else {
                        if (this.units[a].highlightBlue) this.renderer.graphics.setColor(0, 0, 255);
                        else if (this.units[a].highlightRed) this.renderer.graphics.setColor(200, 0, 0);
                        else this.renderer.graphics.setColor(200, 170, 0);
                    }
                    // Uses the renderer's current screen coordinates, not the unit's stored ones.
                    // The partner projection below overwrites them, so the box must be drawn
                    // first.
                    this.renderer.drawRoundShape(3, this.renderer.screenX - 10, this.renderer.screenY - 4, 20, 8, 8, 8);
                    if (this.units[0].targetId == a && this.units[a].partner != 0) {
                        // Stores the partner's screen position even when the partner is not drawn
                        // this call.
                        this.renderer.projectCamera(this.units[this.units[a].partner].posX, this.cameraPitch, this.units[this.units[a].partner].posY + this.cameraOffset2);
                        this.units[this.units[a].partner].screenX = this.renderer.screenX;
                        this.units[this.units[a].partner].screenY = this.renderer.screenY;

                        int sx = this.renderer.screenX;
                        int sy = this.renderer.screenY;
                        // Clamps the partner marker to the view edge so it stays visible when the
                        // partner is off screen.
                        if (sx > this.renderer.viewWidth) sx = this.renderer.viewWidth;
                        else if (sx < 0) sx = 0;

                        if (sy > this.renderer.viewHeight) sy = this.renderer.viewHeight;
                        else if (sy < 0) sy = 0;
                        this.renderer.graphics.setColor(255, 255, 255);
                        if (this.units[this.units[a].partner].onScreen) this.renderer.drawText(1, sx, sy - 35, "" + this.units[this.units[a].partner].number, 0);
                        this.renderer.drawBob(15, sx, sy, this.renderer.anchor_midCenter);
                    }
                    if (this.units[0].controller == a && !this.isPenalty) {
                        this.drawTargetBox(this.units[0].posX, this.units[0].posY, this.units[a].targetX, this.units[a].targetY);
                    }
                }
            }
            if (a == 0) {
                this.renderer.drawBob(24, this.units[a].screenX, this.units[a].screenY, this.renderer.anchor_midCenter);//Schatten

                if (this.units[a].leftSpeed + this.units[a].rightSpeed > 1200) {
                    // Two-stage averaging toward unit 0's position gives two trailing samples.
                    // From prev 0 and pos 1000: smooth 500, then prev 750. They only update above
                    // speed 1200, so at lower speed they keep stale values.
                    this.fCameraSmoothX = (this.fCameraPrevX + this.units[a].posX) >> 1;
                    this.fCameraSmoothY = (this.fCameraPrevY + this.units[a].altitude) >> 1;
                    this.fCameraSmoothZ = (this.fCameraPrevZ + this.units[a].posY) >> 1;
                    this.fCameraPrevX = (this.fCameraSmoothX + this.units[a].posX) >> 1;
                    this.fCameraPrevY = (this.fCameraSmoothY + this.units[a].altitude) >> 1;
                    this.fCameraPrevZ = (this.fCameraSmoothZ + this.units[a].posY) >> 1;
                    // Above 2500 both trail samples are drawn, otherwise only the older one.
                    if (this.units[a].leftSpeed + this.units[a].rightSpeed > 2500) {
                        this.renderer.projectCamera(this.fCameraSmoothX, this.cameraPitch, this.fCameraSmoothZ + this.cameraOffset2);
                        this.renderer.drawBob(49, this.renderer.screenX, this.renderer.screenY + this.units[a].drawOffsetY - ((this.fCameraSmoothY >> 6) + (this.fCameraSmoothY >> 7)), this.renderer.anchor_bottomCenter);//Aura

                        this.renderer.projectCamera(this.fCameraPrevX, this.cameraPitch, this.fCameraPrevZ + this.cameraOffset2);
                        this.renderer.drawBob(50, this.renderer.screenX, this.renderer.screenY + this.units[a].drawOffsetY - ((this.fCameraPrevY >> 6) + (this.fCameraPrevY >> 7)), this.renderer.anchor_bottomCenter);//Aura
                    } else {
                        this.renderer.projectCamera(this.fCameraPrevX, this.cameraPitch, this.fCameraPrevZ + this.cameraOffset2);
                        this.renderer.drawBob(49, this.renderer.screenX, this.renderer.screenY + this.units[a].drawOffsetY - ((this.fCameraSmoothY >> 6) + (this.fCameraSmoothY >> 7)), this.renderer.anchor_bottomCenter);//Aura
                    }
                }
            }
            if (a != 0) {
                this.renderer.graphics.setColor(this.board.shadowColor[this.units[a].teamIndex]);
                // Altitude lifts the sprite by about 3/128 of its value: altitude 1280 gives 20 +
                // 10 = 30 pixels.
                this.renderer.drawSpriteCell(51, this.units[a].anim.frames[this.units[a].frame], this.units[a].screenX, this.units[a].screenY + this.units[a].drawOffsetY - ((this.units[a].altitude >> 6) + (this.units[a].altitude >> 7)), false, 1);
            } else {
                this.renderer.drawBob(this.units[a].baseFrame + this.units[a].anim.frames[this.units[a].frame], this.units[a].screenX, this.units[a].screenY + this.units[a].drawOffsetY - ((this.units[a].altitude >> 6) + (this.units[a].altitude >> 7)), this.renderer.anchor_bottomCenter);
            }

            if (this.units[a].kind == this.reserve1_pic) {
                if (this.dk1Index > 0) {
                    this.drawAttached(1, a, 0, -2);
                } else if (this.selectedUnit > 0) {
                    this.drawAttached(0, a, 0, -2);
                }
            } else if (this.units[a].kind == this.reserve2_pic) {
                if (this.ballDirection > 0) {
                    this.drawAttached(2, a, 3, -5);
                } else if (this.ballDirection < 0) {
                    this.drawAttached(2, a, -3, -5);
                } else this.drawAttached(2, a, 0, -2);
            }

            // Each 256 units of accumulated delta advance one frame and the remainder is kept.
            // With delta 200 the frame steps on the second call (400 - 256 leaves 144).
            this.units[a].animTimer += this.delta;
            if (this.units[a].animTimer > 256) {
                this.units[a].animTimer -= 256;
                this.units[a].frame++;
                if (this.units[a].frame > this.units[a].anim.frameCount - 1) {
                    this.units[a].frame = 0;
                    // dead units keep looping; all others return to walking
                    if (this.units[a].state != this.stateDead) {
                        this.units[a].drawOffsetY = 0;
                        this.units[a].frame = 0;
                        // A bouncing unit keeps its timer remainder into walking; every other
                        // state restarts at 0.
                        if (this.units[a].state != this.stateBounce) this.units[a].animTimer = 0;
                        this.units[a].state = this.stateWalk;
                    }
                }
            }
        }
    }

    /**
     * Called once with bShadow true for the shadow and once false for the label. Each non-shadow
     * call with protTimeLeft > 0 decrements it by one.
     */
    public void drawStatus(int teamIndex, boolean bShadow) {
        if (teamIndex == 0) {
            if (bShadow) {
                //shadow
                this.renderer.drawBob(45, this.label1X - this.renderer.getBobWidth(43), this.hillY + 4, this.renderer.anchor_midRight);
            } else {
                this.renderer.drawBob(41, this.label1X + 2, this.hillY - 35, this.renderer.anchor_bottomLeft);
                // Unit 0 is redrawn over the label when high on this team's side, so it appears in
                // front of it.
                if ((this.units[0].posX < this.courtWidth) & (this.units[0].altitude > 1200)) {
                    this.renderer.drawBob(this.units[0].baseFrame + this.units[0].anim.frames[this.units[0].frame], this.units[0].screenX, this.units[0].screenY + this.units[0].drawOffsetY - ((this.units[0].altitude >> 6) + (this.units[0].altitude >> 7)), this.renderer.anchor_bottomCenter);
                }

                if (this.protTimeLeft > 0) {
                    int a = this.renderer.getCos((int) (System.currentTimeMillis() >> 2) % 360) >> 6;

                    // Draws the label in two clipped bands: the upper 10 rows in place and the
                    // lower 7 rows shifted sideways by the cosine offset. The clip is then reset
                    // to the full view.
                    this.renderer.graphics.setClip(this.label1X + 2 - 17, this.hillY - 35 - 17, 17, 10);
                    this.renderer.drawBob(43, this.label1X + 2, this.hillY - 35, this.renderer.anchor_bottomRight);

                    this.renderer.graphics.setClip(this.label1X + 2 - 17 + a, this.hillY - 35 - 7, 17, 7);
                    this.renderer.drawBob(43, this.label1X + 2 + a, this.hillY - 35, this.renderer.anchor_bottomRight);

                    this.renderer.graphics.setClip(0, 0, this.renderer.viewWidth, this.renderer.viewHeight);
                    this.protTimeLeft--;
                } else this.renderer.drawBob(43, this.label1X + 2, this.hillY - 35, this.renderer.anchor_bottomRight);
                // Redrawn once more in front when unit 0 is high and near the far side, or very
                // high anywhere.
                if (((this.units[0].posY < -50) & (this.units[0].altitude > 1200)) | (this.units[0].altitude > 2000)) {
                    this.renderer.drawBob(this.units[0].baseFrame + this.units[0].anim.frames[this.units[0].frame], this.units[0].screenX, this.units[0].screenY + this.units[0].drawOffsetY - ((this.units[0].altitude >> 6) + (this.units[0].altitude >> 7)), this.renderer.anchor_bottomCenter);
                }
            }
        } else {
            if (bShadow) {
                //shadow
                this.renderer.drawBob(44, this.crestX1 + this.renderer.getBobWidth(43), this.hillY + 4, this.renderer.anchor_midLeft);
            } else {
                this.renderer.drawBob(40, this.crestX1 + 2, this.hillY - 35, this.renderer.anchor_bottomRight);
                if ((this.units[0].posX > -this.courtWidth) & (this.units[0].altitude > 1200)) {
                    this.renderer.drawBob(this.units[0].baseFrame + this.units[0].anim.frames[this.units[0].frame], this.units[0].screenX, this.units[0].screenY + this.units[0].drawOffsetY - ((this.units[0].altitude >> 6) + (this.units[0].altitude >> 7)), this.renderer.anchor_bottomCenter);
                }
                if (this.protTimeLeft > 0) {
                    int a = this.renderer.getCos((int) (System.currentTimeMillis() >> 2) % 360) >> 6;
                    this.renderer.graphics.setClip(this.crestX1 + 2, this.hillY - 35 - 17, 17, 10);
                    this.renderer.drawBob(43, this.crestX1 + 2, this.hillY - 35, this.renderer.anchor_bottomLeft);

                    this.renderer.graphics.setClip(this.crestX1 + 2 + a, this.hillY - 35 - 7, 17, 7);
                    this.renderer.drawBob(43, this.crestX1 + 2 + a, this.hillY - 35, this.renderer.anchor_bottomLeft);
                    this.renderer.graphics.setClip(0, 0, this.renderer.viewWidth, this.renderer.viewHeight);
                    this.protTimeLeft--;
                } else this.renderer.drawBob(43, this.crestX1 + 2, this.hillY - 35, this.renderer.anchor_bottomLeft);

                if (((this.units[0].posY < -50) & (this.units[0].altitude > 1200)) | (this.units[0].altitude > 2000)) {
                    this.renderer.drawBob(this.units[0].baseFrame + this.units[0].anim.frames[this.units[0].frame], this.units[0].screenX, this.units[0].screenY + this.units[0].drawOffsetY - ((this.units[0].altitude >> 6) + (this.units[0].altitude >> 7)), this.renderer.anchor_bottomCenter);
                }
            }
        }
    }
}

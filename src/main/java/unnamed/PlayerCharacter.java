/*
 * Runs the player actor each frame: `updatePhysics` lets the base class move first, turns pending
 * hits into the hurt or death state, starts a reload when the magazine is empty, then dispatches
 * on `stateNo` to a branch that reads `InputState`. Most branches call the `try*` helpers in a
 * fixed priority order; each helper returns true when it changed state, which stops the chain
 * through `&&`. `setAction` is how a state is entered: it calls `setAnim` and picks the first
 * animation frame, and `setAnim(26)` also places the player on the hook for `updateRopeSwing` and
 * `updateSwingPhysics`. Ammo, spare magazines, combo progress and flight velocity live in static
 * fields, so they are shared by every instance and survive `reset`. `paint` draws messages, the
 * hurt and coop overlays, and the sprite, which blinks while `cooldown` is odd.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

/**
 * The player actor. Positions and velocities are fixed point with 8 fraction bits, so `posX >> 8`
 * is a pixel and 4096 is 16 pixels, one map tile. `stateNo` picks the behaviour branch in
 * `updatePhysics`, and `LookupTable.indexTable[state][n]` gives the animation ids that state uses.
 */
public final class PlayerCharacter extends Actor implements LookupTable {

	/**
	 * Index of the next step within a combo row of `comboKeys` and `comboAnims`; `tryShoot` resets
	 * it to 0 and advances it after each step that plays.
	 */
	private static byte comboStep;

	/**
	 * Copy of `CGame.currentWeapon` taken in `handleWeaponSwitch`, or 2 after picking up weapon 2;
	 * state 29's entry frame depends on it when the current weapon is 1.
	 */
	private static int selectedWeapon;

	/**
	 * Horizontal flight velocity for state 11, kept across frames and stepped by 256 while a key
	 * is held; starting from zero it stays within -2304..2304.
	 */
	private static int flyVelX;

	/**
	 * Vertical counterpart of `flyVelX`, with the same 256 step and the same limits.
	 */
	private static int flyVelY;

	/**
	 * Bit i stays set while combo row i can still be completed; `updateCombo` clears rows that
	 * stop matching and `tryShoot` clears a row once its last step has played.
	 */
	private static int comboMask;

	/**
	 * Row matched by `updateCombo` in the current window, or -1 when nothing has matched yet.
	 */
	private static int comboChoice;

	/**
	 * Rounds left in the loaded magazine, indexed by weapon number; entry 3 is spent by key 512 in
	 * `handleWeaponSwitch` rather than by shooting.
	 */
	public static int[] ammo = { 15, 0, 0, 0 };

	// 备用弹夹数
	public static int[] spareMagazines = { 1, 2, 1 };

	/**
	 * Chosen before entering a state and read by `setAction(1)`: 1 picks walk frame [1][1], 3
	 * picks [1][2], anything else picks [1][0].
	 */
	private static int moveMode = 0;

	/**
	 * Sprite id for each weapon index. `handleWeaponSwitch` compares this with `kind`, and
	 * state 29 loads it when the switch animation ends.
	 */
	private static int[] weaponSprite = { 0, 15, 14, 16 };

	/**
	 * Set back to 50 on each press in `tryUseEnergy` and then taken from `stats[3]`.
	 */
	private static int energyCost = 50;

	/**
	 * Row i holds the key for each step of combo i. Every entry is 0x4000 (16384), the key
	 * `tryShoot` treats as shooting.
	 */
	private static int[][] comboKeys = { { 0x4000, 0x4000 }, { 0x4000, 0x4000, 0x4000 }, { 0x4000, 0x4000, 0x4000 } };

	/**
	 * Animation frame for each step of a combo row, read as `comboAnims[comboChoice][comboStep]`;
	 * row 0 plays 28 and then 29.
	 */
	private static int[][] comboAnims = { { 28, 29 }, { -1, -1, -1 } };

	/**
	 * Number of combo rows that `updateCombo` scans, taken from the length of `comboKeys`.
	 */
	private static int comboCount = comboKeys.length;

	/**
	 * Animation ids chosen by the row in `stats[34]` (`init` sets 0); crouch state 9 compares
	 * against entry 4, and state 22 fires on entries 0 and 1.
	 */
	private static short[][] characterAnims = { { 30, 31, 32, 33, 34, 35, 36 }, new short[0], new short[0] };

	/**
	 * Allows one push to the left per swing; cleared when the push is applied and set again by
	 * `updateSwingPhysics` when the swing reverses or comes to rest.
	 */
	private boolean canSwingLeft;

	/**
	 * Right-hand counterpart of `canSwingLeft`.
	 */
	private boolean canSwingRight;

	/**
	 * True while `swingSpeed` is expected to be positive (angle growing). `updateSwingPhysics`
	 * flips it once the speed reaches zero or the other sign.
	 */
	private boolean turning;

	/**
	 * Lets the swing act once when it passes the hanging angle 64, either reversing `swingStep` or
	 * stopping; cleared after that act and set again at each turnaround.
	 */
	private boolean swingArmed;

	public int score;

	/**
	 * Overlay animation (player 4 of animation set 10) drawn 40 px above the player while
	 * `showPickupEffect` is set; rebuilt when null or when its `level` is null, and dropped when
	 * it finishes.
	 */
	public AnimationPlayer muzzleFlash;

	/**
	 * Grenade count that `reset` writes back into `stats[37]`; `init` sets 10.
	 */
	private short grenadeMax;

	/**
	 * Set outside this class when a rope is in reach; `updateFalling` then pins the player at
	 * `ropeY` and enters state 18. Cleared after most state updates.
	 */
	boolean onRope;

	/**
	 * Frames left to enter the next combo key. `tryShoot` sets 12, `updateCombo` counts it down
	 * and sets -1 after a match, which closes the window.
	 */
	private int comboTimer;

	/**
	 * Angle units added to `swingAngle` each frame, limited to ±`maxSwingSpeed`.
	 */
	private int swingSpeed;

	/**
	 * Counts `paint` calls while `isCoop` is set; past 100 it costs 50 health and restarts from 0.
	 */
	private int flashTimer;

	/**
	 * Fixed point Y that rope states force `posY` to each frame.
	 */
	int ropeY;

	/**
	 * Overlay animation (player 3 of set 10) drawn 70 px above the player while `isCoop` is set.
	 */
	public AnimationPlayer modeTarget;

	/**
	 * Set outside this class when a climbable spot is in reach; `updateFalling` enters climb state
	 * 25 using `floorY`, `ceilingY`, `anchorX` and `climbFacing`. Cleared after most state
	 * updates.
	 */
	boolean canClimb;

	/**
	 * Left limit in fixed point while on a rope; state 18 compares it against the frame
	 * rectangle's left edge.
	 */
	int minX;

	/**
	 * When set, the up and down keys change `hookLength` while hanging from the hook.
	 */
	boolean hookAdjustable;

	/**
	 * Right limit in fixed point while on a rope, compared against the frame rectangle's right
	 * edge.
	 */
	int maxX;

	/**
	 * Set outside this class when a hook is in reach; `updateFalling` enters state 26 from it.
	 * Cleared after most state updates.
	 */
	boolean canGrabHook;

	/**
	 * Pixel row (not fixed point) used as the lower snap point of a climb: compared with `posY >>
	 * 8` and stored back as `floorY << 8`.
	 */
	int floorY;

	/**
	 * Pixel row used as the upper snap point of a climb, and in state 25 the bound past which the
	 * player drops off.
	 */
	int ceilingY;

	/**
	 * While set, shots spend no ammo, grenades and key 256 are blocked, `paint` drains health on a
	 * timer, and state 29 loads sprite 16.
	 */
	public boolean isCoop;

	/**
	 * Fixed point X the player snaps to on starting a climb, plus one pixel (256) when facing -1.
	 */
	int anchorX;

	/**
	 * Makes the hurt state use frame [5][1] instead of [5][0]; `updatePhysics` clears it after
	 * use.
	 */
	boolean reloadRequested;

	/**
	 * Direction passed to `applyDir` when a climb starts.
	 */
	int climbFacing;

	/**
	 * Hook length in pixels at or above which lengthening the rope drops the player off the hook.
	 */
	int maxHookLength;

	/**
	 * Rope length in pixels, shifted left by 8 for positions. Shortening stops at 5.
	 */
	int hookLength;

	/**
	 * Fixed point X of the hook pivot; the swing position is measured from it.
	 */
	int hookX;

	/**
	 * Fixed point Y of the hook pivot.
	 */
	int hookY;

	/**
	 * Swing angle held in 0..128. 64 is the value `setAnim(26)` uses with the player straight
	 * below the hook.
	 */
	int swingAngle;

	int hookActorId;

	// in a jump or fall; set on take-off, cleared on landing
	boolean inAir;

	/**
	 * Cleared when the player drops through a one-way platform tile in `tryFall`.
	 */
	boolean onPlatform;

	// an enemy's hit that knocks the player over instead of only hurting
	boolean heavyHit;

	/**
	 * Set by a side jump with key 32. While it is set, `updateFalling` forces velX to -1792 each
	 * frame; cleared in idle state 0 and in `resetControl`.
	 */
	private boolean movingLeft = false;

	/**
	 * Set by a side jump with key 64; forces velX to 1792 (7 px a frame) in the air.
	 */
	private boolean movingRight = false;

	/**
	 * Holds actorId, animId, kind and stats[1] from before a form change. It is filled only
	 * when null, so a second pickup keeps the first form. State 4 restores from it, and `reset`
	 * clears it.
	 */
	public int[] savedState = null;

	/**
	 * Acceleration added to `swingSpeed` each frame. Its sign is reversed at the hanging angle,
	 * which pulls the swing back toward the other side.
	 */
	private int swingStep = 2;

	/**
	 * True while the player hangs still; the next push then starts a swing at speed ±8 instead of
	 * adding to one.
	 */
	boolean firstSwing = true;

	/**
	 * Cap on the size of `swingSpeed`; 15 means at most 15 angle units a frame.
	 */
	private int maxSwingSpeed = 15;

	/**
	 * Size of `swingStep`: 2 angle units per frame per frame.
	 */
	private int swingAccel = 2;

	/**
	 * Set every frame of hurt state 5. `paint` draws both overlay effects while it is set, and the
	 * end of `muzzleFlash` clears it.
	 */
	private boolean showPickupEffect = false;

	/** 拾取武器 */
	private void pickUpWeapon() {
		getBounds(2, Actor.tmpRectA);
		// Walks the active actor list. The first overlapping class 34 actor whose `timers[2]` is
		// not -1 is taken, and the method returns after it.
		for (int actorIdx = CGame.firstActive; actorIdx != -1; actorIdx = CGame.nextActor[actorIdx]) {
			Actor actor = CGame.actors[actorIdx];
			if (GameData2.classIds[actor.typeId] == 34) {
				actor.getBounds(1, Actor.tmpRectA);
				getBounds(1, Actor.tmpRectB);
				if (game.GameUtils.rectsOverlap(Actor.tmpRectA, Actor.tmpRectB) && actor.timers[2] != -1) {
					// `setAnim(2)` is applied to the pickup. Its `animId` then decides the weapon:
					// 0 grants weapon 2 with 7 rounds, 1 grants weapon 1 with 30.
					actor.setAnim(2);
					if (actor.animId == 0) {
						CGame.weaponsOwned[2] = true;
						ammo[2] = 7;
						actor.despawn(false);
						CGame.currentWeapon = 2;
						selectedWeapon = 2;
						addMessage(0, "\u83b7\u5f97\u7a81\u6765\u590d\u67aa", (byte) 1);
					} else if (actor.animId == 1) {
						CGame.weaponsOwned[1] = true;
						ammo[1] = 30;
						actor.despawn(false);
						CGame.currentWeapon = 1;
						addMessage(0, "\u83b7\u5f97\u51b2\u950b\u67aa", (byte) 1);
					}
					// In coop only the weapon is granted; the form change below is skipped.
					if (isCoop) {
						return;
					}
					if (savedState == null) {
						savedState = new int[4];
						savedState[0] = this.actorId;
						savedState[1] = animId;
						savedState[2] = kind;
						savedState[3] = stats[1];
					}
					// The pickup's `timers[2]` is an actor id; `CGame.actorSlots` maps it to a
					// template actor whose `animId` and `kind` the player takes. State 29 then
					// plays the switch animation.
					this.actorId = actor.timers[2];
					// With stat 16402 equal to 1, health `stats[1]` becomes `stats[2] + 200`.
					if (CGame.player.readStat(16402) == 1) {
						stats[1] = (short) (stats[2] + 200);
					}
					short slot = CGame.actorSlots[this.actorId];
					Actor template = CGame.actors[slot];
					animId = template.animId;
					kind = template.kind;
					setAction(29, -1, true);
					return;
				}
			}
		}
	}

	/**
	 * Keeps the player flush against the attached actor during pushing state 19, or lets go when
	 * blocked.
	 */
	private void followTarget() {
		if (attached == null) {
			// Raises a debug assertion when nothing is attached.
			game.Debug.assertThat(false, "m_relativeMisc is null(in followBox())");
		} else {
			((Actor) attached).velX = velX;
			attached.getFrameRect(1, Actor.tmpRectA);
			getFrameRect(1, Actor.tmpRectB);
			// The 0x80000001 flag picks the side. With it set, the offset is the attached
			// rectangle's right edge minus this frame's left edge, shifted to fixed point. For
			// example, edges 20 and -8 give 28 px, or 7168.
			if (hasFlags(0x80000001)) {
				// The snap only happens when not blocked ahead, or during the first two push
				// frames [19][0] and [19][1].
				if (!blockedAhead || animId == LookupTable.indexTable[19][0] || animId == LookupTable.indexTable[19][1]) {
					posX = attached.posX + (Actor.tmpRectA[2] - Actor.tmpRectB[0] << 8);
					// 横向移动时扣除自身速度
					if (velX != 0) {
						posX -= velX;
					}
					return;
				}
			} else if (!blockedAhead || animId == LookupTable.indexTable[19][0] || animId == LookupTable.indexTable[19][1]) {
				posX = attached.posX + (Actor.tmpRectA[0] - Actor.tmpRectB[2] << 8);
				if (velX != 0) {
					posX -= velX;
				}
				return;
			}
			// Blocked ahead outside the first two push frames, so the attached actor is released
			// through `setTarget(2)`.
			setTarget(2, attached);
		}
	}

	/**
	 * Ends a climb or hang. It returns to the idle or crouch pose, snaps onto the ledge rectangle,
	 * and picks the next state from `hitCeiling` and the current animation.
	 */
	private void finishClimb() {
		// Leaving climb state 15 restarts the idle animation with flag 8 before the final frame is
		// chosen.
		if (stateNo == 15) {
			startAnimation(LookupTable.indexTable[0][0], 8, -1);
		}
		// Frame [9][7] leads to frame [22][0]; every other frame leads to the idle frame [0][0].
		if (animId == LookupTable.indexTable[9][7]) {
			setAnimFrame(LookupTable.indexTable[22][0]);
		} else {
			setAnimFrame(LookupTable.indexTable[0][0]);
		}
		// Tiles are tested again with the new frame's box, so `hitCeiling` reflects the pose just
		// chosen. A ceiling there forces crouch state 9.
		getBounds(1, Actor.tmpRectA);
		checkTiles(Actor.tmpRectA, facing());
		if (hitCeiling) {
			setAction(9, -1, true);
		} else if (animId == LookupTable.indexTable[22][0]) {
			setAction(22, -1, true);
			playAnimation(animId, 1, 1);
		} else {
			setAction(0, -1, true);
		}
	}

	/** 挂在钩索上摆动 */
	private void updateRopeSwing() {
		// When a push animation completes (flag 4) and its key is no longer held, the hanging
		// frame [26][0] returns. Pairs: [26][1] with key 4, [26][2] with 8, [26][4] with 2,
		// [26][3] with 1.
		if (animator.hasFlag(4) && (animId == LookupTable.indexTable[26][1] && !InputState.isHeld(4)
				|| animId == LookupTable.indexTable[26][2] && !InputState.isHeld(8)
				|| animId == LookupTable.indexTable[26][4] && !InputState.isHeld(2)
				|| animId == LookupTable.indexTable[26][3] && !InputState.isHeld(1))) {
			setAnimFrame(LookupTable.indexTable[26][0]);
		}
		// Jumping off the hook. Attribute 0x1000000 is set and 0x20 is cleared, which is the
		// reverse of what `setAnim(26)` does on entry.
		if (InputState.isPressed(16384)) {
			setAnim(6);
			startAnimation(LookupTable.indexTable[6][3], 0, 1);
			addFlags(8);
			attributes |= 0x1000000;
			attributes &= ~0x20;
		} else {
			// Key 1 shortens the rope by 2 px per frame down to 5: a length of 6 becomes 4 and is
			// clamped to 5.
			if (hookAdjustable && (InputState.isPressed(1) || InputState.isHeld(1))) {
				hookLength -= 2;
				if (hookLength < 5) {
					hookLength = 5;
				}
				if (animId != LookupTable.indexTable[26][3]) {
					setAnimFrame(LookupTable.indexTable[26][3]);
					animator.clearFlag(8);
				}
			}
			// Key 2 lengthens the rope by 5 px per frame.
			if (hookAdjustable && (InputState.isPressed(2) || InputState.isHeld(2))) {
				hookLength += 5;
				if (animId != LookupTable.indexTable[26][4]) {
					setAnimFrame(LookupTable.indexTable[26][4]);
					animator.clearFlag(8);
				}
				// At or past `maxHookLength` the player falls off with landing frame [6][2] and
				// the same attribute change as a jump-off.
				if (hookLength >= maxHookLength) {
					tryFall();
					startAnimation(LookupTable.indexTable[6][2], -1, 3);
					attributes |= 0x1000000;
					attributes &= ~0x20;
					return;
				}
			}
			// Key 4 pushes. From rest it starts a swing at speed 8 with `turning` true and step
			// -`swingAccel`. Later, a speed of 0 or less grows by half its size (-10 becomes -15),
			// and a positive speed gains 4.
			if (InputState.isHeld(4) && canSwingLeft) {
				if (animId != LookupTable.indexTable[26][1]) {
					setAnimFrame(LookupTable.indexTable[26][1]);
					addFlags(8);
				}
				if (firstSwing) {
					swingSpeed = 8;
					firstSwing = false;
					turning = true;
					swingArmed = false;
					swingStep = -swingAccel;
				} else if (swingSpeed <= 0) {
					swingSpeed -= Math.abs(swingSpeed / 2);
				} else {
					swingSpeed += 4;
				}
				canSwingLeft = false;
			}
			// Mirror of the key 4 push: from rest speed -8 and step +`swingAccel`; a non-negative
			// speed grows by half (10 becomes 15), and a negative one loses 4.
			if (InputState.isHeld(8) && canSwingRight) {
				if (animId != LookupTable.indexTable[26][2]) {
					setAnimFrame(LookupTable.indexTable[26][2]);
					addFlags(8);
				}
				if (firstSwing) {
					swingSpeed = -8;
					firstSwing = false;
					turning = false;
					swingArmed = false;
					swingStep = swingAccel;
				} else if (swingSpeed >= 0) {
					swingSpeed += Math.abs(swingSpeed / 2);
				} else {
					swingSpeed -= 4;
				}
				canSwingRight = false;
			}
			updateSwingPhysics();
			// The position is the pivot plus a polar offset with radius `hookLength << 8`, so a 40
			// px rope gives radius 10240 in fixed point.
			int offsetX = game.GameUtils.cosScaled(hookLength << 8, swingAngle);
			int offsetY = game.GameUtils.sinScaled(hookLength << 8, swingAngle);
			posX = offsetX + hookX;
			posY = hookY + offsetY;
		}
	}

	private void fireShot() {
		// A zero-size secondary box 2 (both corners equal) means the current frame has no firing
		// point, so nothing is spawned.
		getSecondaryBounds(2, Actor.tmpRectA);
		if (Actor.tmpRectA[0] != Actor.tmpRectA[2] || Actor.tmpRectA[1] != Actor.tmpRectA[3]) {
			int sprite = getEffectId();
			// The bullet starts at the box's corner [2],[3] added to the pixel position, uses the
			// quad picked by `getEffectId()`, and takes its direction from the 0x80000001 flag.
			CGame.bullets.spawn(FlyerData.quads[sprite], (posX >> 8) + Actor.tmpRectA[2], (posY >> 8) + Actor.tmpRectA[3],
					hasFlags(0x80000001), (short) 1);
			// Stat 16400 supplies the actor type of the ejected shell, spawned at the centre of
			// bounds box 2 in fixed point.
			short shellType = readStat(16400);
			getBounds(2, Actor.tmpRectA);
			Actor shell = Actor.spawnActor(shellType, (Actor.tmpRectA[0] + Actor.tmpRectA[2]) / 2 << 8,
					(Actor.tmpRectA[1] + Actor.tmpRectA[3]) / 2 << 8, false);
			shell.frameLimit = 100;
			// The roll chooses the shell's sideways speed: 1 gives 256 (1 px a frame), 2 gives
			// 512, any other value gives 180. The sign follows the 0x80000001 flag. Every shell
			// starts at velY -768 with accelY 512.
			int roll = game.GameUtils.randomInt(0, 2);
			if (!hasFlags(0x80000001)) {
				if (roll == 1) {
					shell.velX = -256;
				} else if (roll == 2) {
					shell.velX = -512;
				} else {
					shell.velX = -180;
				}
			} else if (roll == 1) {
				shell.velX = 256;
			} else if (roll == 2) {
				shell.velX = 512;
			} else {
				shell.velX = 180;
			}
			shell.velY = -768;
			shell.accelY = 512;
			if (stateNo == 28) {
			}
		}
	}

	private int directionKey(boolean forward) {
		// Key code for forward (true) or backward (false) relative to facing. With the 0x80000001
		// flag set, forward is 4 and backward 8; with it clear, forward is 8 and backward 4.
		return hasFlags(0x80000001) ^ forward ? 8 : 4;
	}

	private void setTarget(int mode, Actor target) {
		switch (mode) {
			case 1:
				// Mode 1 attaches, unless this actor is already attached or the push-start frame
				// [19][0] is showing.
				if ((this.attached == null || !this.attached.equals(target)) && animId != LookupTable.indexTable[19][0]) {
					this.attached = target;
				}
				// Pushing state 19 starts only from walk or run (states 1 and 2), on the ground,
				// facing the target, not blocked or inside a wall, and only when the target has
				// ability 16.
				if (target != null && isFacing(target) && (stateNo == 1 || stateNo == 2) && target.hasAbility(16) && onGround
						&& !blockedAhead && !inWall) {
					setAnim(19);
					setAnimFrame(LookupTable.indexTable[19][0]);
					followTarget();
				}
				break;
			case 2:
				// Mode 2 releases only the actor currently attached: it stops that actor, and if
				// the player was pushing it returns to idle with `contactFlags` cleared.
				if (this.attached != null && this.attached.equals(target)) {
					((Actor) this.attached).velX = 0;
					this.attached = null;
					if (stateNo == 19) {
						setAction(0, -1, true);
						contactFlags = 0;
					}
				}
				break;
			default:
				break;
		}
	}

	private boolean tryJump() {
		// Returns true when a jump was started. In idle state 0, key 1 jumps straight up, key 64
		// turns to face +1 and jumps at velX 1792, and key 32 does the same toward -1. Walk state
		// 1 allows only the straight jump; run state 2 jumps on key 128 and keeps the current
		// frame.
		boolean handled = true;
		if (stateNo == 0) {
			if (InputState.isPressed(1) || InputState.isHeld(1)) {
				moveMode = 1;
				setAction(6, -1, true);
				velX = 0;
				return handled;
			}
			if (InputState.isPressed(64) || InputState.isHeld(64)) {
				if (facing() == -1) {
					flipFacing();
				}
				setAction(6, -1, true);
				velX = 1792;
				movingRight = true;
				return handled;
			}
			if (InputState.isPressed(32) || InputState.isHeld(32)) {
				if (facing() == 1) {
					flipFacing();
				}
				setAction(6, -1, true);
				velX = -1792;
				movingLeft = true;
				return handled;
			}
		} else if (stateNo == 1) {
			if (InputState.isPressed(1) || InputState.isHeld(1)) {
				moveMode = 1;
				setAction(6, -1, true);
				velX = 0;
				return handled;
			}
		} else if (stateNo == 2 && (InputState.isPressed(128) || InputState.isHeld(128))) {
			setAction(6, -1, false);
			return handled;
		}
		return false;
	}

	private boolean tryCrouch() {
		boolean handled = false;
		// Key 2, pressed or held, enters crouch state 9 with `moveMode` 0.
		if (InputState.isPressed(2) || InputState.isHeld(2)) {
			moveMode = 0;
			setAction(9, -1, true);
			handled = true;
		}
		return handled;
	}

	private boolean handleWeaponSwitch() {
		boolean handled = false;
		// The whole method does nothing while stat 16402 equals 1.
		if (CGame.player.readStat(16402) != 1) {
			selectedWeapon = CGame.currentWeapon;
			if (InputState.isPressed(256) && !isCoop) {
				// Key 256 outside coop switches only when the displayed sprite differs from the
				// current weapon's sprite. Weapons 1 and 2 also have to be owned, but the form is
				// saved either way.
				if (kind != weaponSprite[CGame.currentWeapon]) {
					if (savedState == null) {
						savedState = new int[4];
						savedState[0] = actorId;
						savedState[1] = animId;
						savedState[2] = kind;
						savedState[3] = stats[1];
					}
					if ((CGame.currentWeapon != 1 || CGame.weaponsOwned[1]) && (CGame.currentWeapon != 2 || CGame.weaponsOwned[2])) {
						if (prevAnimId == 9) {
							stateNo = 9;
						}
						setAction(29, -1, true);
						handled = true;
					}
				}
			} else if (InputState.isPressed(512) && ammo[3] != 0) {
				if (CGame.player.isCoop) {
					CGame.player.isCoop = false;
					CGame.currentWeapon = 0;
					CGame.player.setAction(29, -1, true);
				}
				ammo[3]--;
				handled = true;
			}
		}
		return handled;
	}

	private boolean tryFall() {
		boolean handled = true;
		// Off the ground the player enters fall frame [6][10] with `inAir` set.
		if (!onGround) {
			inAir = true;
			setAnim(6);
			setAnimFrame(LookupTable.indexTable[6][10]);
		} else {
			// Tile coordinates are pixels divided by 16, and the row is the one under the feet.
			// For example, posY of 320 << 8 gives pixel 320 and row 321 / 16 = 20.
			int tx = (posX >> 8) / 16;
			int ty = ((posY >> 8) + 1) / 16;
			// 站在可穿透平台上按下时落下
			if (stateNo == 9 && CGame.level.map.tileAt(tx, ty) == 17 && InputState.isPressed(2)) {
				onPlatform = false;
				// Moving down 4096 (one 16 px tile) puts the feet below the one-way tile, so the
				// fall starts under it.
				posY += 4096;
				inAir = true;
				setAnim(6);
				setAnimFrame(LookupTable.indexTable[6][10]);
			} else {
				handled = false;
			}
		}
		return handled;
	}

	private boolean tryUseEnergy() {
		boolean handled = true;
		// Key 1024 costs 50 from `stats[3]` and enters state 13. Without enough energy it shows a
		// message and returns false, so later handlers in the chain still run.
		if (InputState.isPressed(1024)) {
			energyCost = 50;
			if (stats[3] >= energyCost) {
				stats[3] -= energyCost;
				setAction(13, -1, true);
				return handled;
			}
			addMessage(0, "\u80fd\u91cf\u4e0d\u8db3", (byte) 1);
		}
		return false;
	}

	private boolean tryShoot() {
		boolean handled = true;
		// `stats[36]` is the close-attack reach in pixels, compared after shifting it to fixed
		// point.
		stats[36] = 50;
		if (stateNo == 0 || stateNo == 1) {
			Actor enemy = findClosest(-1, 1, 400, 0, 0);
			// A close attack needs a nearby enemy with type flag bit 1, faced, within the reach
			// horizontally and with nearly the same posY, the shoot key, and a class and kind
			// outside the listed exclusions.
			if (enemy != null && (GameData2.typeFlags[enemy.typeId] & 1) != 0 && isFacing(enemy)
					&& Math.abs(posX - enemy.posX) < stats[36] << 8 && Math.abs(posY - enemy.posY) < 16
					&& (InputState.isPressed(16384) || InputState.isHeld(16384)) && GameData2.classIds[enemy.typeId] != 26
					&& enemy.kind != 12 && enemy.kind != 21 && enemy.kind != 18) {
				// Starts a 12-frame combo window with only row 0 enabled, then runs `updateCombo`
				// at once so this frame's press counts as step 0.
				setAnim(3);
				comboTimer = 12;
				comboChoice = -1;
				comboMask = 0;
				comboMask = 1;
				comboStep = 0;
				updateCombo();
				// A matched row plays its frame for the current step and advances. For row 0 {28,
				// 29}, step 0 plays 28 and step 1 plays 29, after which bit 0 is cleared.
				if (comboChoice >= 0 && (hasFlags(0x40010000) || comboStep == 0)) {
					setAnimFrame(comboAnims[comboChoice][comboStep]);
					comboTimer = 12;
					if (++comboStep >= comboAnims[comboChoice].length) {
						comboMask &= ~(1 << comboChoice);
					}
					comboChoice = -1;
				}
				return handled;
			}
			// A press fires once with frame 30 and spends a round unless in coop. An empty
			// magazine outside coop still returns true, so no lower-priority handler runs that
			// frame.
			if (InputState.isPressed(16384)) {
				if (ammo[CGame.currentWeapon] <= 0 && !isCoop) {
					return handled;
				}
				if (CGame.currentWeapon == 1 && !CGame.weaponsOwned[1] && CGame.weaponsOwned[2]) {
					Rumble.start(2, 800);
				}
				if (CGame.currentWeapon == 2 && CGame.weaponsOwned[2]) {
					Rumble.start(2, 300);
				}
				setAnim(3);
				setAnimFrame(30);
				if (!isCoop) {
					ammo[CGame.currentWeapon]--;
				}
				return handled;
			}
			// Holding the key fires the same way but without rumble.
			if (InputState.isHeld(16384)) {
				if (ammo[CGame.currentWeapon] <= 0 && !isCoop) {
					return handled;
				}
				setAnim(3);
				setAnimFrame(30);
				if (!isCoop) {
					ammo[CGame.currentWeapon]--;
				}
				return handled;
			}
			// Key 2048 enters state 30 and spends a round only with ammo outside coop, yet it
			// always reports handled.
			if (InputState.isPressed(2048)) {
				if (!isCoop && ammo[CGame.currentWeapon] > 0) {
					setAction(30, -1, true);
					ammo[CGame.currentWeapon]--;
				}
				return handled;
			}
		}
		return false;
	}

	private boolean tryLand() {
		boolean handled = true;
		// Touching ground ends the airborne phase with landing state 10.
		if (onGround) {
			inAir = false;
			setAction(10, -1, true);
		} else {
			handled = false;
		}
		return handled;
	}

	private boolean updateFalling() {
		boolean handled = true;
		// Works only while airborne. Order matters: forced side-jump speed, landing, speed cap,
		// ledge, rope, climb, hook, then air control. Returns true when one of these took over or
		// the head hit a ceiling, false otherwise so state 6 can continue.
		if (inAir) {
			if (movingLeft) {
				velX = -1792;
			}
			if (movingRight) {
				velX = 1792;
			}
			if (tryLand()) {
				return handled;
			}
			// 下落最大速度
			if (velY >= 4096) {
				velY = 4096;
				accelY = 0;
			}
			if (tryGrabLedge()) {
				return handled;
			}
			boolean caught;
			if (onRope) {
				posY = ropeY;
				if (posX < minX) {
					posX = minX;
				} else if (posX > maxX) {
					posX = maxX;
				}
				setAction(18, -1, true);
				caught = true;
			} else {
				caught = false;
			}
			if (caught) {
				return handled;
			}
			boolean climbing;
			// Climbing cannot restart within 10 frames of leaving climb state 25. Falling snaps to
			// whichever of `floorY` and `ceilingY` is nearer: at pixel 100 with ceiling 80 and
			// floor 110, 20 > 10 picks the floor. Otherwise the ceiling is used.
			if (canClimb && (prevAnimId != 25 || frameTime > 10)) {
				if (velY > 0 && Math.abs((posY >> 8) - ceilingY) > Math.abs((posY >> 8) - floorY)) {
					posY = floorY << 8;
				} else {
					posY = ceilingY << 8;
				}
				applyDir(climbFacing);
				int pointX = this.anchorX;
				posX = ((facing() == -1 ? 1 : 0) << 8) + pointX;
				startAnimation(LookupTable.indexTable[25][0], -1, 3);
				setAnim(25);
				animator.clearFlag(8);
				climbing = true;
			} else {
				climbing = false;
			}
			if (climbing) {
				return handled;
			}
			boolean diving;
			// The hook cannot be grabbed again within `getLayer() * 5` frames of leaving state 26.
			if (canGrabHook && (prevAnimId != 26 || frameTime > getLayer() * 5)) {
				startAnimation(LookupTable.indexTable[26][0], -1, 1);
				setAnim(26);
				animator.clearFlag(8);
				diving = true;
			} else {
				diving = false;
			}
			if (diving) {
				return handled;
			}
			int stand = LookupTable.indexTable[3][3];
			// The backward key turns the player in the air, except during frame [3][3]. The
			// forward key sets velX to `facing() << 11`, which is ±2048 or 8 px a frame.
			if (InputState.isPressed(directionKey(false)) && animId != stand) {
				flipFacing();
			}
			if (InputState.isPressed(directionKey(true)) || InputState.isHeld(directionKey(true))) {
				velX = facing() << 11;
			}
			if (velY > 0) {
				// While descending, an accelY of exactly 256 is kept and any other value grows by
				// 256 per frame.
				accelY = accelY == 256 ? 256 : accelY + 256;
			}
			// While rising, during the first four animation ticks of jump frames [6][1] and
			// [6][3], half of accelY is added to velY again.
			if (velY <= 0 && frameTime < AnimationBase.getSpeed() * 4) {
				if (animId == LookupTable.indexTable[6][1]) {
					velY += accelY >> 1;
				} else if (animId == LookupTable.indexTable[6][3]) {
					velY += accelY >> 1;
				}
			}
			if (velY <= 0 && hitCeiling) {
				velY = 0;
				return handled;
			}
		}
		return false;
	}

	/**
	 * Also counts `frameTime` up, so every call to it adds a frame to the current state.
	 */
	private boolean tryGrabLedge() {
		boolean handled = true;
		frameTime++;
		// A ledge found by the tile check snaps the player to `hitX`/`hitY` and hangs there,
		// unless the previous state was already the hang, state 14.
		if (ledgeFound && prevAnimId != 14) {
			posX = hitX;
			posY = hitY;
			setAction(14, -1, true);
		} else {
			handled = false;
		}
		return handled;
	}

	private boolean tryDash() {
		boolean handled = false;
		// Key 2 over a floor marker snaps to `hitX`/`hitY` and enters state 24 at frame [24][2],
		// moving down at 1536 (6 px a frame).
		if (InputState.isPressed(2) && floorMarker) {
			posX = hitX;
			posY = hitY;
			setAction(24, 10, false);
			setAnimFrame(LookupTable.indexTable[24][2]);
			velY = 1536;
			handled = true;
		}
		return handled;
	}

	private boolean tryThrowGrenade() {
		boolean handled = false;
		// Key 16 outside coop spends one of `stats[37]`. Idle and walk enter state 28. In the air
		// or crouched, the throw frame is played without leaving the current state, and no grenade
		// is spent while that frame is already showing. The crouch case does not report handled.
		if (InputState.isPressed(16) && !isCoop) {
			if (stats[37] <= 0) {
				addMessage(0, "\u624b\u96f7\u4e0d\u8db3", (byte) 1);
			} else {
				switch (stateNo) {
					case 0:
					case 1: {
						setAction(28, -1, true);
						stats[37]--;
						handled = true;
						break;
					}
					case 6:
						if (animId != LookupTable.indexTable[6][11]) {
							setAction(28, -1, false);
							setAnimFrame(LookupTable.indexTable[6][11]);
							stats[37]--;
						}
						handled = true;
						break;
					case 9:
						if (animId != LookupTable.indexTable[9][8]) {
							setAction(28, -1, false);
							setAnimFrame(LookupTable.indexTable[9][8]);
							stats[37]--;
						}
						break;
					default:
						break;
				}
			}
		}
		return handled;
	}

	/** 连招输入检测 */
	private void updateCombo() {
		// Only runs inside an open window and counts it down. The first enabled row whose key for
		// `comboStep` is pressed becomes `comboChoice`. Every other enabled row is dropped unless
		// it also matches and has steps left: at step 0 a three-step row survives because 0 < 2.
		if (comboTimer > 0) {
			comboTimer--;
			for (int i = 0; i < comboCount; i++) {
				if ((comboMask & 1 << i) != 0 && InputState.isPressed(comboKeys[i][comboStep])) {
					comboChoice = i;
					System.out.println((new StringBuffer()).append("index = ").append(i).toString());
					for (int j = 0; j < comboCount; j++) {
						if (i != j && (comboMask & 1 << j) != 0) {
							if (!InputState.isPressed(comboKeys[j][comboStep]) || comboStep >= (comboKeys[j]).length - 1) {
								comboMask &= ~(1 << j);
							}
						}
					}
					// Setting -1 closes the window, so a match is reported once per window.
					comboTimer = -1;
					break;
				}
			}
		}
	}

	@Override
	public final void reset() {
		super.reset();
		// Sets attribute bits 1 and 0x1000000. `setAnim` then keeps bit 1 only for states 0–2
		// with nothing attached.
		attributes |= 0x1000001;
		moveDown();
		setAction(0, -1, true);
		// Clearing the saved form means the next pickup or switch records the form current after
		// this reset.
		savedState = null;
		// Grenades are refilled from the capacity held by `CGame.player`.
		CGame.player.stats[37] = CGame.player.grenadeMax;
		applyLevel(CGame.levelId);
	}

	/** 渲染角色 */
	@Override
	public final void paint(Graphics g) {
		// Nothing is drawn until an animator exists.
		if (animator != null) {
			// Messages are placed in screen coordinates: world pixel minus the camera origin.
			paintMessages(g, (posX >> 8) - Camera.viewX, (posY >> 8) - Camera.viewY);
			drawOverlay(g);
			if (showPickupEffect) {
				// The effect is placed in world coordinates that map to the screen centre (camera
				// origin plus `centerX`/`centerY`).
				AnimationPlayer pickupEffect = new AnimationPlayer(GameData2.animations[10], 0, 0, 0);
				pickupEffect.setPosition(Camera.viewX + GameData.centerX, Camera.viewY + GameData.centerY);
				pickupEffect.draw(g, null);
				pickupEffect.update();
				if (pickupEffect.hasFlag(4)) {
					pickupEffect.clearFlag(4);
					showPickupEffect = false;
				}
				// The overlay follows the player 40 px above the position and faces the same way.
				// When it finishes, it and the effect flag are cleared.
				if (muzzleFlash == null || muzzleFlash.level == null) {
					muzzleFlash = new AnimationPlayer(GameData2.animations[10], 0, 0, 4);
				}
				muzzleFlash.setPosition(CGame.player.posX >> 8, (((Actor) CGame.player).posY >> 8) - 40);
				muzzleFlash.setDirection(facing());
				muzzleFlash.draw(g, null);
				muzzleFlash.update();
				if (muzzleFlash.hasFlag(4)) {
					muzzleFlash.clearFlag(4);
					showPickupEffect = false;
					muzzleFlash = null;
				}
			}
			// The coop overlay is created on demand 70 px above the player. `flashTimer++ > 100`
			// first holds on the 102nd call, which costs 50 health and plays state 32. In states
			// 29, 4, 6, 5, 15, 23 and 24 the counter keeps rising and fires as soon as another
			// state is reached.
			if (isCoop) {
				if (modeTarget == null || modeTarget.level == null) {
					modeTarget = new AnimationPlayer(GameData2.animations[10], 0, 0, 3);
				}
				modeTarget.setPosition(CGame.player.posX >> 8, (((Actor) CGame.player).posY >> 8) - 70);
				if (flashTimer++ > 100 && stateNo != 29 && stateNo != 4 && stateNo != 6 && stateNo != 5 && stateNo != 15 && stateNo != 23
						&& stateNo != 24) {
					changeHealth(-50);
					flashTimer = 0;
					setAction(32, -1, true);
				}
				modeTarget.draw(g, null);
				modeTarget.update();
			}
			// `cooldown` above zero hides the sprite on odd values, which makes it flash.
			if (cooldown <= 0 || cooldown % 2 == 0) {
				animator.setPosition(posX >> 8, posY >> 8);
				animator.draw(g, null);
			}
		}
	}

	@Override
	public final boolean updatePhysics() {
		// All per-frame work depends on the base update returning true. The method returns false
		// only when the game state becomes 2 or 23.
		if (super.updatePhysics()) {
			// A hit is pending when flag bits 0x40100000 are set, or in coop while the sprite is
			// not kind 16 and not already hurt. No health left plays death state 4. Otherwise hurt
			// state 5 gets a frame that matches the pose: air [6][9], crouch [9][4], else [5][1]
			// or [5][0].
			if (hasFlags(0x40100000) || isCoop && kind != 16 && stateNo != 5) {
				if (stats[1] <= 0) {
					setAnim(4);
					setAnimFrame(LookupTable.indexTable[4][0]);
				} else if (stateNo != 29) {
					setAnim(5);
					if (stateNo == 6) {
						setAnimFrame(LookupTable.indexTable[6][9]);
					} else if (stateNo == 9) {
						setAnimFrame(LookupTable.indexTable[9][4]);
					} else {
						if (CGame.player.reloadRequested) {
							setAnimFrame(LookupTable.indexTable[5][1]);
							CGame.player.reloadRequested = false;
						} else {
							setAnimFrame(LookupTable.indexTable[5][0]);
						}
						// Without `heavyHit` the standing frame is reset to [5][0]; only a heavy
						// hit keeps the frame chosen above.
						if (!heavyHit) {
							setAnimFrame(LookupTable.indexTable[5][0]);
						}
					}
				}
				// Clearing the hit flags and `heavyHit` makes each hit trigger only once.
				clearFlags(0x40100000);
				heavyHit = false;
			}
			// The combo window counts down every frame, whatever the state.
			updateCombo();
			// `CGame.energyActive` can stay true only in state 13, and `CGame.weaponSwitching`
			// only in state 29.
			if (stateNo != 13) {
				CGame.energyActive = false;
			}
			if (stateNo != 29) {
				CGame.weaponSwitching = false;
			}
			stateUpdate: {
				// 弹药耗尽且有备用弹夹时换弹
				if (ammo[CGame.currentWeapon] <= 0 && spareMagazines[CGame.currentWeapon] > 0 && stateNo != 31 && stateNo != 3
						&& stateNo != 29 && stateNo != 6 && stateNo != 5 && !isCoop) {
					setAction(31, -1, true);
				} else {
					switch (stateNo) {
						case 0: {
							int idleState = LookupTable.indexTable[0][0];
							int turnState = LookupTable.indexTable[0][1];
							movingRight = false;
							movingLeft = false;
							// A finished animation returns to idle. Any frame other than idle, 30
							// or the turn frame is also forced back to idle.
							if (animator.hasFlag(4)) {
								setAnimFrame(idleState);
							}
							if (animId != idleState && animId != 30 && animId != turnState) {
								setAnimFrame(idleState);
							}
							// Priority in idle: fall, weapon switch, energy, shoot, grenade, then
							// key 1 with `landing` (snap to `hitX`/`hitY` and enter state 24),
							// then `tryDash`, and only then movement.
							if (!tryFall() && !handleWeaponSwitch() && !tryUseEnergy() && !tryShoot() && !tryThrowGrenade()) {
								boolean climbed;
								if (InputState.isPressed(1) && landing) {
									posX = hitX;
									posY = hitY;
									setAction(24, -1, true);
									climbed = true;
								} else {
									climbed = false;
								}
								if (!climbed && !tryDash()) {
									if (animId != idleState && animId != 30) {
										// When the turn frame completes, releasing the forward key
										// starts run state 2; otherwise idle resumes.
										if (animId == turnState && animator.hasFlag(4)) {
											boolean walking;
											if (InputState.isReleased(directionKey(true))) {
												setAction(2, -1, true);
												walking = true;
											} else {
												walking = false;
											}
											if (!walking) {
												setAnimFrame(idleState);
											}
										}
									} else {
										if (animId == idleState) {
											moveMode = 0;
										}
										// `frameTime` advances by `getLayer()` per frame while
										// idle.
										frameTime += getLayer();
										boolean turned;
										if (!InputState.isHeld(directionKey(false)) && !InputState.isPressed(directionKey(false))) {
											turned = false;
										} else {
											flipFacing();
											turned = true;
										}
										if (!turned && !tryCrouch()) {
											// With no forward key, holding key 1 shows frame
											// [0][2] with `moveMode` 1, and letting go restores
											// idle. The forward key enters walk state 1. `tryJump`
											// is still tried afterwards.
											if (!InputState.isHeld(directionKey(true)) && !InputState.isPressed(directionKey(true))) {
												if (InputState.isHeld(1)) {
													if (animId != LookupTable.indexTable[0][2]) {
														moveMode = 1;
														setAnimFrame(LookupTable.indexTable[0][2]);
													}
												} else if (animId == LookupTable.indexTable[0][2]) {
													setAnimFrame(LookupTable.indexTable[0][0]);
												}
											} else {
												moveMode = 0;
												setAction(1, -1, true);
											}
											tryJump();
										}
									}
								}
							}
							// Firing points and pickups are checked every frame of this state,
							// even after a transition above.
							fireShot();
							pickUpWeapon();
							break;
						}
						case 1: {
							int walkState = LookupTable.indexTable[1][0];
							int strafeState = LookupTable.indexTable[1][1];
							walk: {
								if (!tryFall() && !tryUseEnergy() && !tryShoot() && !tryThrowGrenade() && !tryCrouch()
										&& !tryJump()) {
									// Frame -1 ends walking once neither key 256 nor key 512 is
									// held; the strafe frame ends once neither key 32 nor key 64
									// is held.
									if (animId == -1) {
										if (!(InputState.isHeld(256) || InputState.isHeld(512))) {
											setAction(0, -1, true);
											break walk;
										}
									}
									if (animId == strafeState) {
										if (!(InputState.isHeld(32) || InputState.isHeld(64))) {
											setAction(0, -1, true);
											break walk;
										}
									}
									// Keys 64 and 32 start side jumps at ±1792, as in `tryJump`.
									// With neither held, the walk frame ends when the forward key
									// is released.
									if (!InputState.isPressed(64) && !InputState.isHeld(64)) {
										if (!InputState.isPressed(32) && !InputState.isHeld(32)) {
											if (animId == walkState) {
												if (!InputState.isHeld(directionKey(true))) {
													setAction(0, -1, true);
												} else {
													tryJump();
												}
											}
										} else {
											if (facing() == 1) {
												flipFacing();
											}
											setAction(6, -1, true);
											velX = -1792;
											movingLeft = true;
										}
									} else {
										if (facing() == -1) {
											flipFacing();
										}
										setAction(6, -1, true);
										velX = 1792;
										movingRight = true;
									}
								}
							}
							fireShot();
							pickUpWeapon();
							break;
						}
						case 2: {
							// `frameTime` advances by `getLayer()`; at 10 or more the start frame
							// moves on to the run frame and the count restarts at 0.
							frameTime += getLayer();
							int startState = LookupTable.indexTable[2][0];
							int runState = LookupTable.indexTable[2][1];
							int shootState = LookupTable.indexTable[2][2];
							run: {
								if (!tryFall() && !tryShoot() && !tryCrouch()) {
									if (animId == startState) {
										if (InputState.isPressed(16384)) {
											setAnimFrame(shootState);
										} else if (!tryJump() && frameTime >= 10) {
											frameTime = 0;
											setAnimFrame(runState);
										}
									} else if (animId == runState || animId == shootState) {
										if (animId == runState) {
											if (InputState.isPressed(16384)) {
												setAnimFrame(shootState);
												break run;
											}
											if (tryJump()) {
												break run;
											}
										}
										// The run or run-shoot frame returns to idle when its
										// animation completes.
										if (animator.hasFlag(4)) {
											setAction(0, -1, true);
										}
										if (animId == shootState) {
											super.tryLink();
										}
									}
								}
							}
							fireShot();
							BulletManager.enabled = false;
							pickUpWeapon();
							break;
						}
						case 3:
							shoot: {
								if (!tryFall()) {
									// Normal shooting, outside frame 28 and coop. On each
									// completed cycle with the key held and ammo left, it plays
									// the weapon's sound (11, 13, 16 for weapons 0 to 2) and
									// spends a round, unless the frame has no firing box, which
									// leaves the block without spending.
									if (animId != 28 && !isCoop) {
										if (animator.hasFlag(4)) {
											if (InputState.isHeld(16384) && ammo[CGame.currentWeapon] > 0) {
												if (SoundManager.enabled) {
													if (CGame.currentWeapon == 0) {
														SoundManager.resume((byte) 11);
													}
													if (CGame.currentWeapon == 1) {
														SoundManager.resume((byte) 13);
													}
													if (CGame.currentWeapon == 2) {
														SoundManager.resume((byte) 16);
													}
												}
												getSecondaryBounds(2, Actor.tmpRectA);
												if (Actor.tmpRectA[0] == Actor.tmpRectA[2] && Actor.tmpRectA[1] == Actor.tmpRectA[3]) {
													break shoot;
												}
												ammo[CGame.currentWeapon]--;
											}
											clearFlags(0x40010000);
										}
										super.tryLink();
										// Releasing the key or running out returns to idle at the
										// end of a cycle.
										if ((!InputState.isHeld(16384) || ammo[CGame.currentWeapon] <= 0) && animator.hasFlag(4)) {
											setAction(0, -1, true);
										}
									} else {
										if (animator.hasFlag(4)) {
											setAction(0, -1, true);
										}
										super.tryLink();
									}
								}
							}
							// With effect id 15 no bullet is spawned from this state.
							if (getEffectId() != 15) {
								fireShot();
								BulletManager.enabled = false;
							}
							pickUpWeapon();
							break;
						case 4:
							if (animId == LookupTable.indexTable[4][0]) {
								// The death music plays once: `deathMusic` 3 means not yet started
								// and 2 means playing.
								if (SoundManager.enabled && CGame.deathMusic == 3) {
									CGame.deathMusic = 2;
									SoundManager.play(7, (byte) 7);
								}
								if (animator.hasFlag(4)) {
									CGame.deathMusic = 3;
									// With stat 16402 equal to 1, death restores the saved form
									// and plays the switch state instead of ending the level.
									// `savedState` stays set.
									if (readStat(16402) == 1) {
										if (savedState != null) {
											this.actorId = savedState[0];
											animId = savedState[1];
											kind = savedState[2];
											stats[1] = (short) savedState[3];
											setAction(29, -1, true);
										}
										break;
									}
									// A shown tip with zero health opens the tip screen instead of
									// leaving.
									if (game.SmsRewardScreen.tipsShown[1] && CGame.player.stats[1] == 0) {
										game.SmsRewardScreen.showTip((byte) 2, true);
										break;
									}
									// Otherwise coop and its overlay are dropped, the level is
									// released, the game moves to state 23 and input is cleared.
									CGame.player.isCoop = false;
									CGame.player.modeTarget = null;
									Enemy.sceneFlag = 0;
									CGame.releaseLevel(true);
									CGame.setState(23);
									InputState.clear();
								}
							}
							break;
						case 5:
							showPickupEffect = true;
							// `hurtSound` latches so the hurt sound starts once per hurt state,
							// and is reset when the animation completes.
							if (SoundManager.enabled && CGame.hurtSound == 0) {
								CGame.hurtSound = 1;
								SoundManager.play(6, (byte) 6);
							}
							if (animator.hasFlag(4)) {
								CGame.hurtSound = 0;
								// In coop with a sprite other than 16 the player is moved down if
								// airborne and switches form through state 29, unless state 29 was
								// the previous state; otherwise the player returns to idle.
								if (isCoop && kind != 16) {
									if (!onGround) {
										moveDown();
									}
									if (prevAnimId != 29) {
										setAction(29, -1, true);
									}
								} else {
									setAction(0, -1, true);
								}
							}
							BulletManager.enabled = false;
							break;
						case 6: {
							int jumpState = LookupTable.indexTable[6][1];
							int landState = LookupTable.indexTable[6][2];
							int airShootState = LookupTable.indexTable[6][12];
							int airHitState = LookupTable.indexTable[6][9];
							jump: {
								if (!updateFalling()) {
									// The shoot key clears all input. Once the current animation
									// completes, the air shot frame plays (frame 30 with stat
									// 16402) and spends a round outside coop.
									if (InputState.isPressed(16384) || InputState.isHeld(16384)) {
										InputState.clear();
										if (!animator.hasFlag(4)) {
											break jump;
										}
										if (readStat(16402) == 1) {
											setAnimFrame(30);
										} else {
											setAnimFrame(airShootState);
											if (ammo[CGame.currentWeapon] > 0 && !isCoop) {
												ammo[CGame.currentWeapon]--;
											}
										}
									}
									// Taps of keys 4 and 8 nudge the player 8 px (2048) sideways.
									if (InputState.isPressed(4)) {
										posX -= 2048;
									}
									if (InputState.isPressed(8)) {
										posX += 2048;
									}
									tryThrowGrenade();
									if (animId == jumpState) {
										if (animId != LookupTable.indexTable[6][0]) {
											inAir = true;
										}
										// The rising frame turns into the falling frame [6][2]
										// once velY is 0 or more.
										if (velY >= 0) {
											clearFlags(0x40400000);
											animator.setFlag(8);
											setAnimFrame(landState);
										}
									} else if (animId == airHitState || animId == airShootState || animId == 30) {
										if (isCoop && !animator.hasFlag(4) && animId == airShootState) {
											super.tryLink();
										}
										if (animator.hasFlag(4)) {
											tryFall();
										}
										// During air shot and hit frames the player sinks an extra
										// 8 px a frame, with velY up by 4 and accelY set to 1,
										// until landing returns to idle.
										if (!onGround) {
											velY += 4;
											posY += 2048;
											accelY = 1;
										} else {
											setAction(0, -1, true);
										}
									}
								}
							}
							if (getEffectId() != 15) {
								fireShot();
							}
							break;
						}
						case 9: {
							int idleState = LookupTable.indexTable[9][0];
							int standUpState = LookupTable.indexTable[9][1];
							int crouchState = LookupTable.indexTable[9][2];
							int crawlState = LookupTable.indexTable[9][3];
							int hitState = LookupTable.indexTable[9][4];
							int shootDownState = LookupTable.indexTable[9][5];
							int crawlStartState = LookupTable.indexTable[9][6];
							// Frame looked up from the character row in `stats[34]`.
							short characterState = characterAnims[stats[34]][4];
							int throwState = LookupTable.indexTable[9][8];
							if (!tryFall() && !handleWeaponSwitch() && !tryDash()) {
								tryThrowGrenade();
								// The shoot key plays frame [9][5] and spends a round once on
								// entering it; further rounds are spent per completed cycle below.
								if ((InputState.isPressed(16384) || InputState.isHeld(16384)) && ammo[CGame.currentWeapon] > 0
										&& animId != shootDownState) {
									setAnimFrame(shootDownState);
									ammo[CGame.currentWeapon]--;
								}
								if (animId == crouchState) {
									if (animator.hasFlag(4)) {
										setAnimFrame(idleState);
									}
								} else if (animId == standUpState) {
									if (animator.hasFlag(4)) {
										finishClimb();
									}
								} else if (animId == idleState) {
									if (animId == idleState) {
										animator.clearFlag(1);
									}
									boolean standing;
									// Key 1 plays the stand-up frame [9][1]; when it completes,
									// `finishClimb` picks the next state. Input is cleared so the
									// same press does not jump.
									if (InputState.isPressed(1)) {
										setAnimFrame(LookupTable.indexTable[9][1]);
										InputState.clear();
										standing = true;
									} else {
										standing = false;
									}
									if (!standing) {
										// The backward key turns; a forward press plays the crawl
										// start and a held forward key crawls.
										if (InputState.isPressed(directionKey(false))) {
											flipFacing();
										} else if (InputState.isPressed(directionKey(true))) {
											animator.clearFlag(1);
											setAnimFrame(crawlStartState);
										} else if (InputState.isHeld(directionKey(true))) {
											animator.clearFlag(1);
											setAnimFrame(crawlState);
										}
									}
								} else if (animId == crawlState) {
									if (!InputState.isHeld(directionKey(true))) {
										setAnimFrame(idleState);
									}
								} else if (animId == hitState) {
									if (animator.hasFlag(4)) {
										setAnimFrame(idleState);
									}
								} else if (animId == shootDownState) {
									// Each completed cycle with the key held, ammo left and the
									// animation playing spends one more round.
									if (animator.hasFlag(4) && InputState.isHeld(16384) && ammo[CGame.currentWeapon] > 0 && isPlaying()) {
										ammo[CGame.currentWeapon]--;
									}
									super.tryLink();
									if ((!InputState.isHeld(16384) || ammo[CGame.currentWeapon] <= 0) && animator.hasFlag(4)) {
										setAnimFrame(idleState);
									}
								} else if (animId == crawlStartState) {
									if (animator.hasFlag(4)) {
										setAnimFrame(idleState);
									}
								} else if (animId == characterState) {
									if (animator.hasFlag(4)) {
										setAnimFrame(idleState);
									}
									fireShot();
								} else if (animId == throwState && animator.hasFlag(4)) {
									setAnimFrame(idleState);
								}
							}
							fireShot();
							BulletManager.enabled = false;
							pickUpWeapon();
							break;
						}
						case 10:
							// Landing returns to idle when its animation ends, unless the player
							// has already left the ground.
							if (!tryFall() && animator.hasFlag(4)) {
								setAction(0, -1, true);
							}
							fireShot();
							pickUpWeapon();
							break;
						case 11: {
							int takeOffState = LookupTable.indexTable[11][0];
							int flyState = LookupTable.indexTable[11][1];
							// The take-off frame only waits for completion and then shows the
							// flight frame.
							if (animId == takeOffState) {
								if (animator.hasFlag(4)) {
									setAnimFrame(flyState);
								}
								break;
							}
							if (animId == flyState) {
								if (InputState.isPressed(directionKey(false))) {
									flipFacing();
								}
								boolean left = InputState.isHeld(4);
								boolean right = InputState.isHeld(8);
								boolean up = InputState.isHeld(1);
								boolean down = InputState.isHeld(2);
								// Velocity is a push of ±512 from the keys held this frame plus
								// the accumulated `flyVel*`, with velY held to ±2048. For example,
								// right held for 3 frames from rest gives 512 + 768 = 1280, or 5
								// px a frame.
								int pushX = 0;
								int pushY = 0;
								if (left) {
									pushX = -512;
									if (flyVelX > -2304) {
										flyVelX -= 256;
									}
								}
								if (right) {
									pushX = 512;
									if (flyVelX < 2304) {
										flyVelX += 256;
									}
								}
								if (up) {
									pushY = -512;
									if (flyVelY > -2304) {
										flyVelY -= 256;
									}
								}
								if (down) {
									pushY = 512;
									if (flyVelY < 2304) {
										flyVelY += 256;
									}
								}
								velX = pushX + flyVelX;
								velY = pushY + flyVelY;
								if (velY >= 2048) {
									velY = 2048;
								} else if (velY <= -2048) {
									velY = -2048;
								}
								if (velX == facing() * 2048) {
									velX = facing() * 2048;
								}
								// Each axis stops when its keys are not active; horizontally only
								// the forward key counts, so flying backwards needs a turn first.
								if (!InputState.isHeld(directionKey(true)) && !InputState.isPressed(directionKey(true))) {
									velX = 0;
								}
								if (!InputState.isHeld(1) && !InputState.isPressed(1) && !InputState.isHeld(2) && !InputState.isPressed(2)) {
									velY = 0;
								}
								// Key 16 ends flight and returns to idle only when `tryFall` finds
								// ground.
								if (InputState.isPressed(16) && !tryFall()) {
									setAction(0, -1, true);
								}
							}
							break;
						}
						case 12:
							if (animator.hasFlag(4)) {
								setAction(0, -1, true);
							}
							fireShot();
							pickUpWeapon();
							break;
						case 13:
							// `cooldown` is held at 2 every frame of this state, an even value, so
							// `paint` keeps the sprite visible.
							cooldown = 2;
							if (!tryFall()) {
								// Energy is reported active only when stat 16402 is not 1.
								if (readStat(16402) != 1) {
									CGame.energyActive = true;
								}
								if (animator.hasFlag(4)) {
									setAction(0, -1, true);
								}
								super.tryLink();
							}
							if (getEffectId() != 15) {
								fireShot();
							}
							pickUpWeapon();
							break;
						case 14:
							// While hanging, key 1 starts climb-up state 15 and key 2 lets go into
							// a fall with frame [6][2].
							if (InputState.isPressed(1)) {
								setAnim(15);
								setAnimFrame(LookupTable.indexTable[15][0]);
								animator.setFlag(8);
							} else if (InputState.isPressed(2)) {
								inAir = true;
								setAnim(6);
								startAnimation(LookupTable.indexTable[6][2], 8, 1);
								velX = 0;
							}
							fireShot();
							break;
						case 15:
							// The climb-back frame returns to the hang when it completes; the
							// climb-up frame finishes through `finishClimb`.
							if (animId == LookupTable.indexTable[15][1]) {
								if (animator.hasFlag(4)) {
									setAction(14, -1, true);
									applyDir(facing());
								}
							} else if (animId == LookupTable.indexTable[15][0] && animator.hasFlag(4)) {
								finishClimb();
							}
							fireShot();
							break;
						case 16:
							// `tryGrabLedge` is tried first. If it fails, releasing the forward
							// key or a completed animation moves to [16][1], and key 1 moves to
							// [16][2].
							if (animId == LookupTable.indexTable[16][0]) {
								if (!tryGrabLedge()) {
									if (!InputState.isHeld(directionKey(true)) || animator.hasFlag(4)) {
										animator.setFlag(8);
										setAnimFrame(LookupTable.indexTable[16][1]);
									}
									if (InputState.isPressed(1)) {
										setAnimFrame(LookupTable.indexTable[16][2]);
									}
								}
							} else if (animId == LookupTable.indexTable[16][1]) {
								if (!tryLand() && InputState.isPressed(1)) {
									setAnimFrame(LookupTable.indexTable[16][2]);
								}
							} else if (animId == LookupTable.indexTable[16][2]) {
								// When [16][2] completes, the player becomes airborne with [16][3]
								// and turns around; once velY is 0 or more, `tryFall` takes over.
								if (animator.hasFlag(4)) {
									inAir = true;
									startAnimation(LookupTable.indexTable[16][3], 8, -1);
									flipFacing();
								}
							} else if (animId == LookupTable.indexTable[16][3] && velY >= 0) {
								tryFall();
							}
							fireShot();
							break;
						case 18:
							getFrameRect(1, Actor.tmpRectA);
							// The next position's frame edge is checked against the rope limits.
							// With a left edge of -8 px and minX of 1000 << 8, the player is held
							// at posX = 1008 << 8 and stopped.
							if (posX + velX + (Actor.tmpRectA[0] << 8) < minX) {
								posX = minX - (Actor.tmpRectA[0] << 8);
								velX = 0;
							} else if (posX + velX + (Actor.tmpRectA[2] << 8) > maxX) {
								posX = maxX - (Actor.tmpRectA[2] << 8);
								velX = 0;
							}
							posY = ropeY;
							if (animId == LookupTable.indexTable[18][0]) {
								// On the rope, forward starts moving along it, backward turns, and
								// key 2 off the ground drops into a fall.
								if (!InputState.isPressed(directionKey(true)) && !InputState.isHeld(directionKey(true))) {
									if (!InputState.isPressed(directionKey(false)) && !InputState.isPressed(directionKey(false))) {
										if (!InputState.isPressed(16384) && InputState.isPressed(2) && !onGround) {
											onRope = false;
											inAir = true;
											setAnim(6);
											startAnimation(LookupTable.indexTable[6][2], -1, 1);
										}
									} else {
										flipFacing();
									}
								} else {
									setAnimFrame(LookupTable.indexTable[18][1]);
								}
							} else if (animId == LookupTable.indexTable[18][1]) {
								if (!InputState.isHeld(directionKey(true))) {
									setAnimFrame(LookupTable.indexTable[18][0]);
								} else if (InputState.isPressed(2) && !onGround) {
									onRope = false;
									inAir = true;
									setAnim(6);
									startAnimation(LookupTable.indexTable[6][2], -1, 1);
								}
								if (InputState.isPressed(16384)) {
								}
							} else if (animId == LookupTable.indexTable[18][2]) {
								if (animator.hasFlag(4)) {
									setAnimFrame(LookupTable.indexTable[18][0]);
								}
								super.tryLink();
							} else if (animId == LookupTable.indexTable[18][3] && animator.hasFlag(4)) {
								setAnimFrame(LookupTable.indexTable[18][0]);
							}
							fireShot();
							break;
						case 19:
							if (animId == LookupTable.indexTable[19][0]) {
								// With neither key 4 nor key 8 held, pushing ends only when input
								// is fully idle.
								if (!InputState.isHeld(4) && !InputState.isHeld(8)) {
									if (InputState.idle()) {
										setAction(0, -1, true);
									}
									break;
								}
								boolean pushLeft = InputState.isHeld(4);
								// Pushing continues only toward the attached actor (key 4 while to
								// its right, otherwise while to its left); any other direction
								// returns to idle.
								if (pushLeft && posX > attached.posX || !pushLeft && posX < attached.posX) {
									setAnimFrame(LookupTable.indexTable[19][2]);
								} else {
									setAction(0, -1, true);
								}
								followTarget();
								break;
							}
							if (animId == LookupTable.indexTable[19][2]) {
								followTarget();
								// The push ends when speed drops to zero or the key for the facing
								// direction is released; the player is then resolved out of
								// overlap and stopped.
								if (attached != null && (velX == 0 || animId == LookupTable.indexTable[19][2]
										&& (facing() == -1 && !InputState.isHeld(4) || facing() == 1 && !InputState.isHeld(8)))) {
									setAction(0, -1, true);
									getBounds(1, Actor.tmpRectA);
									resolveCollision(null, Actor.tmpRectA);
									velX = 0;
								}
							}
							break;
						case 22:
							if (animator.hasFlag(4)) {
								setAction(0, -1, true);
							}
							// Firing points are checked only on the character's frames 0 and 1.
							if (animId == characterAnims[stats[34]][0]) {
								fireShot();
								break;
							}
							if (animId == characterAnims[stats[34]][1]) {
								fireShot();
							}
							break;
						case 23:
							// When frame [23][0] completes, the player is stuck to the platform,
							// restarted in idle, and moved down one pixel (256).
							if (animId == LookupTable.indexTable[23][0] && animator.hasFlag(4)) {
								animator.clearFlag(8);
								stickToPlatform();
								setAnim(0);
								startAnimation(LookupTable.indexTable[0][0], 8, 3);
								posY += 256;
								animator.clearFlag(8);
							}
							fireShot();
							break;
						case 24: {
							int enterState = LookupTable.indexTable[24][9];
							ladder: {
								// Keys 4 and 8 turn the player on the ladder: they set or clear
								// the 0x80000001 flag, clear input, and play the entry frame once
								// the current animation completes.
								if (!InputState.isHeld(4) && !InputState.isPressed(4)) {
									if (!InputState.isHeld(8) && !InputState.isPressed(8)) {
										// Losing both `landing` and `floorMarker` leaves the
										// ladder; the entry frame returns to frame [24][0] when it
										// completes.
										if (!landing && !floorMarker) {
											setAction(0, -1, true);
										} else if (animId == enterState) {
											if (animator.hasFlag(4)) {
												setAnimFrame(LookupTable.indexTable[24][0]);
												animator.setFlag(4);
											}
											break ladder;
										}
										if (animId == LookupTable.indexTable[24][0]) {
											boolean up = InputState.isHeld(1) | InputState.isPressed(1);
											boolean down = InputState.isHeld(2) | InputState.isPressed(2);
											// Moving up with no landing and no ceiling reaches the
											// top. posY snaps to the last pixel row of the tile
											// holding the box top: a top of 37 gives (37 / 16 <<
											// 4) + 15 = 47.
											if (velY < 0 && !landing && !hitCeiling) {
												getBounds(1, Actor.tmpRectA);
												posY = (Actor.tmpRectA[1] / 16 << 4) + 16 - 1 << 8;
												animator.clearFlag(10);
												setAnimFrame(LookupTable.indexTable[24][2]);
											} else {
												// Moving down while on ground counts as down and
												// ends the cycle; moving down without a floor marker
												// starts a fall.
												if (velY > 0 && onGround) {
													down = true;
													animator.setFlag(4);
												} else if (velY > 0 && !floorMarker) {
													tryFall();
												}
												animator.clearFlag(1);
												// `timers[0]` set to 1 by an entry frame forces one
												// completed cycle so the climb can continue
												// immediately.
												if (timers[0] == 1) {
													animator.setFlag(4);
													timers[0] = 0;
												}
												if (animator.hasFlag(4)) {
													// At each cycle boundary a held direction moves at
													// ±1024 (4 px a frame); with no direction the
													// animation is held and velY is zeroed.
													if (up && velY <= 0 || down && velY >= 0) {
														if (!up || !hitCeiling) {
															// The sequence index chooses whether animator flag 2
															// is cleared or set; the [24][1] and [24][2]
															// branches test it.
															if (animator.sequenceIndex == 0) {
																animator.setFlag(8);
																animator.clearFlag(2);
																setAnimFrame(LookupTable.indexTable[24][0]);
															} else {
																animator.setFlag(8);
																animator.setFlag(2);
																setAnimFrame(LookupTable.indexTable[24][0]);
															}
															velY = up ? -1024 : 1024;
														}
														if (down) {
															// Reaching ground while going down snaps to the last
															// pixel row of the box bottom's tile and plays the
															// step-off frame [24][1].
															if (onGround) {
																getBounds(1, Actor.tmpRectA);
																posY = (Actor.tmpRectA[3] / 16 << 4) + 16 - 1 << 8;
																animator.clearFlag(10);
																animator.setFlag(8);
																setAnimFrame(LookupTable.indexTable[24][1]);
															}
														} else if (up && !landing && !hitCeiling) {
															getBounds(1, Actor.tmpRectA);
															posY = (Actor.tmpRectA[1] / 16 << 4) + 16 - 1 << 8;
															animator.clearFlag(10);
															setAnimFrame(LookupTable.indexTable[24][2]);
														}
													} else {
														animator.tickCounter = -1;
														velY = 0;
													}
												}
											}
										} else if (animId == LookupTable.indexTable[24][1]) {
											if (animator.hasFlag(4)) {
												animator.clearFlag(8);
												// When the step-off frame completes, it leaves to
												// idle unless flag 2 is set; in that case the player
												// moves up by the frame height plus one pixel and
												// climbs on.
												if (!animator.hasFlag(2)) {
													setAction(0, -1, true);
												} else {
													animator.clearFlag(2);
													animator.setFlag(1);
													setAnimFrame(LookupTable.indexTable[24][0]);
													posY -= animator.bounds[3] + 1 << 8;
													timers[0] = 1;
												}
											}
										} else if (animId == LookupTable.indexTable[24][2]) {
											if (animator.hasFlag(2)) {
												if (animator.hasFlag(4)) {
													animator.setFlag(1);
													timers[0] = 1;
													setAnimFrame(LookupTable.indexTable[24][0]);
												}
											} else if (animator.hasFlag(4)) {
												setAction(0, -1, true);
											}
										} else if (animId == LookupTable.indexTable[24][6]) {
											super.tryLink();
											// Frame [24][6] drops into a fall when moving down
											// without `landing`, and on ground snaps to the tile
											// row and returns to idle.
											if (velY > 0 && !landing) {
												tryFall();
											}
											if (onGround) {
												getBounds(1, Actor.tmpRectA);
												posY = (Actor.tmpRectA[3] / 16 << 4) + 16 - 1 << 8;
												setAction(0, -1, true);
											}
										} else if (animId == LookupTable.indexTable[24][7]) {
											updateFalling();
											if (animator.hasFlag(4)) {
												// When [24][7] completes, the player moves down by
												// the frame's bottom offset and falls with [6][2].
												posY += animator.bounds[3] << 8;
												animator.setFlag(8);
												setAnimFrame(LookupTable.indexTable[6][2]);
											}
										} else if (animId == LookupTable.indexTable[6][2]) {
											updateFalling();
											if (animator.hasFlag(4)) {
												clearFlags(0x40400000);
												tryFall();
											} else {
												if (onGround) {
													animator.clearFlag(8);
													setAction(10, -1, true);
												}
												// Falling onto a landing mark mounts the ladder at
												// `hitX`, with the box bottom at `hitY`.
												if (landing) {
													setAnim(24);
													animator.setFlag(1);
													timers[0] = 1;
													setAnimFrame(LookupTable.indexTable[24][0]);
													posX = hitX;
													posY = hitY - (animator.bounds[3] - animator.bounds[1] << 8);
												}
											}
										} else if (animId == LookupTable.indexTable[24][8]) {
											if (animator.hasFlag(4)) {
												setAnimFrame(LookupTable.indexTable[24][0]);
											}
										} else if (animId == LookupTable.indexTable[24][5]) {
											super.tryLink();
											if (animator.hasFlag(4)) {
												setAnimFrame(LookupTable.indexTable[24][0]);
											}
										}
									} else {
										InputState.clear();
										clearFlags(0x80000001);
										if (animator.hasFlag(4)) {
											setAnimFrame(enterState);
										}
									}
								} else {
									InputState.clear();
									addFlags(0x80000001);
									if (animator.hasFlag(4)) {
										setAnimFrame(enterState);
									}
								}
							}
							fireShot();
							break;
						}
						case 25:
							// A ledge in reach with key 1 switches from climbing to hanging at
							// `hitX`/`hitY`.
							if (ledgeFound && (InputState.isPressed(1) || InputState.isHeld(1))) {
								posX = hitX;
								posY = hitY;
								setAnim(14);
								setAnimFrame(LookupTable.indexTable[14][0]);
								addFlags(8);
							}
							if (animId == LookupTable.indexTable[25][0] && animator.hasFlag(4)) {
								setAnimFrame(LookupTable.indexTable[25][1]);
							}
							// On the climb, key 1 plays [25][2] and key 2 plays [25][3]; releasing
							// the key returns to [25][1].
							if (animId == LookupTable.indexTable[25][1]) {
								if (InputState.isPressed(1)) {
									setAnimFrame(LookupTable.indexTable[25][2]);
								}
								if (InputState.isPressed(2)) {
									setAnimFrame(LookupTable.indexTable[25][3]);
								}
							} else if (animId == LookupTable.indexTable[25][2]) {
								if (!InputState.isHeld(1)) {
									setAnimFrame(LookupTable.indexTable[25][1]);
								} else {
									getBounds(1, Actor.tmpRectA);
									// Climbing up stops when the box bottom is above `floorY`;
									// climbing down falls off once the bottom passes `ceilingY`.
									if (Actor.tmpRectA[3] < this.floorY) {
										velY = 0;
									}
								}
							} else if (animId == LookupTable.indexTable[25][3]) {
								if (!InputState.isHeld(2)) {
									setAnimFrame(LookupTable.indexTable[25][1]);
								}
								getBounds(1, Actor.tmpRectA);
								if (Actor.tmpRectA[3] > ceilingY) {
									tryFall();
								}
							}
							fireShot();
							break;
						case 26:
							updateRopeSwing();
							fireShot();
							break;
						case 28:
							// When a throw completes, a throw started while crouched returns to
							// state 9 with frame 9; every other throw returns to idle.
							if (animator.hasFlag(4)) {
								if (prevAnimId == 9) {
									setAction(prevAnimId, -1, false);
									setAnimFrame(9);
								} else {
									setAction(0, -1, true);
								}
							}
							fireShot();
							// Grenade state 28 is the only state here that sets
							// `BulletManager.enabled` to true.
							BulletManager.enabled = true;
							break;
						case 29:
							// When the switch animation completes, slow mode ends, the sprite set
							// is chosen (16 in coop, else the weapon's sprite) and a new animator
							// is built at the current pixel position. The player then returns to
							// crouch if state 9 came before, otherwise to idle.
							if (animator.hasFlag(4)) {
								AnimationBase.slowMode = false;
								if (isCoop) {
									animId = 4;
									kind = 16;
								} else {
									animId = 4;
									kind = weaponSprite[CGame.currentWeapon];
								}
								animator = new AnimationPlayer(GameData2.animations[kind], posX >> 8, posY >> 8);
								if (prevAnimId == 9) {
									setAction(9, -1, true);
									break;
								}
								setAction(0, -1, true);
							}
							break;
						case 30:
							if (!tryFall()) {
								if (animator.hasFlag(4)) {
									setAction(0, -1, true);
								}
								super.tryLink();
							}
							fireShot();
							pickUpWeapon();
							break;
						case 31:
							// The reload refills the magazine (15, 30 or 7 for weapons 0 to 2)
							// when its animation completes; weapons 1 and 2 each use up a spare
							// magazine if one is left.
							if (!handleWeaponSwitch()) {
								if (animator.hasFlag(4)) {
									switch (CGame.currentWeapon) {
										case 0:
											ammo[CGame.currentWeapon] = 15;
											break;
										case 1:
											ammo[CGame.currentWeapon] = 30;
											if (spareMagazines[CGame.currentWeapon] > 0) {
												spareMagazines[CGame.currentWeapon]--;
											}
											break;
										case 2:
											ammo[CGame.currentWeapon] = 7;
											if (spareMagazines[CGame.currentWeapon] > 0) {
												spareMagazines[CGame.currentWeapon]--;
											}
											break;
										default:
											break;
									}
									if (prevAnimId == 9) {
										setAction(9, -1, true);
										break;
									}
									setAction(0, -1, true);
								}
								break;
							}
							// When a weapon switch takes over during a reload, this exit also
							// skips clearing the rope, hook and climb flags below for the frame.
							break stateUpdate;
						case 32:
							if (animator.hasFlag(4)) {
								setAction(0, -1, true);
							}
							break;
						default:
							break;
					}
					// These are cleared after each state update, so collision code has to set them
					// again each frame before `updateFalling` can use them.
					onRope = false;
					canGrabHook = false;
					canClimb = false;
				}
			}
			// After the game has moved to state 2 or 23, the player stops moving and reports
			// false.
			if (CGame.state == 2 || CGame.state == 23) {
				return false;
			}
			moveAndCollide();
			// `finished` moves the game to state 23.
			if (finished) {
				CGame.setState(23);
			}
			if (Camera.bounded) {
				clampToBounds(Camera.viewRect);
			}
		}
		return true;
	}

	public final boolean setAction(int category, int subtype, boolean updateFrame) {
		// `inAir` is cleared on every state change; callers that stay airborne set it again after
		// this call.
		setAnim(category);
		inAir = false;
		// A subtype other than -1 is set as an animator flag.
		if (subtype != -1) {
			animator.setFlag(subtype);
		}
		// Without `updateFrame` the current frame is kept, so callers can choose their own frame
		// afterwards.
		if (updateFrame) {
			frame: switch (category) {
				case 0:
					setAnimFrame(LookupTable.indexTable[0][0]);
					break;
				case 1:
					if (moveMode == 1) {
						setAnimFrame(LookupTable.indexTable[1][1]);
						break;
					}
					if (moveMode == 3) {
						setAnimFrame(LookupTable.indexTable[1][2]);
						break;
					}
					setAnimFrame(LookupTable.indexTable[1][0]);
					break;
				case 2:
					setAnimFrame(LookupTable.indexTable[2][0]);
					break;
				case 5:
					if (reloadRequested) {
						setAnimFrame(LookupTable.indexTable[5][1]);
						break;
					}
					setAnimFrame(LookupTable.indexTable[5][0]);
					break;
				case 6:
					setAnimFrame(LookupTable.indexTable[6][1]);
					break;
				case 9:
					// Entering crouch from frame [22][0] plays [9][7] once instead of the normal
					// crouch frame.
					if (animId == LookupTable.indexTable[22][0]) {
						playAnimation(LookupTable.indexTable[9][7], 1, 1);
						break;
					}
					setAnimFrame(LookupTable.indexTable[9][2]);
					break;
				case 10:
					// Landing from frame [6][4] uses landing frame [10][1], and any other landing
					// uses [10][0].
					if (animId == LookupTable.indexTable[6][4]) {
						startAnimation(LookupTable.indexTable[10][1], 8, -1);
						break;
					}
					startAnimation(LookupTable.indexTable[10][0], 8, -1);
					break;
				case 11:
					setAnimFrame(LookupTable.indexTable[11][0]);
					break;
				case 12:
					setAnimFrame(LookupTable.indexTable[12][0]);
					break;
				case 13:
					setAnimFrame(LookupTable.indexTable[13][0]);
					break;
				case 14:
					setAnimFrame(LookupTable.indexTable[14][0]);
					break;
				case 18:
					setAnimFrame(LookupTable.indexTable[18][0]);
					break;
				case 22:
					setAnimFrame(LookupTable.indexTable[22][0]);
					break;
				case 24:
					animator.setFlag(10);
					setAnimFrame(LookupTable.indexTable[24][1]);
					break;
				case 28:
					setAnimFrame(LookupTable.indexTable[28][0]);
					break;
				case 29:
					// The switch frame depends on the form: coop plays 49 in slow mode, sprite 16
					// plays 46 in slow mode. Weapon 0, or weapon 1 when `selectedWeapon` is not 2,
					// plays [29][0]. Weapon 2, or weapon 1 with `selectedWeapon` 2, plays [29][1].
					// Any other weapon keeps the frame.
					if (isCoop) {
						AnimationBase.slowMode = true;
						CGame.weaponSwitching = true;
						setAnimFrame(49);
						break;
					}
					if (kind == 16) {
						AnimationBase.slowMode = true;
						CGame.weaponSwitching = true;
						setAnimFrame(46);
						break;
					}
					switch (CGame.currentWeapon) {
						case 0:
							setAnimFrame(LookupTable.indexTable[29][0]);
							break frame;
						case 1:
							if (selectedWeapon != 2) {
								setAnimFrame(LookupTable.indexTable[29][0]);
								break frame;
							}
							break;
						case 2:
							break;
						default:
							break frame;
					}
					setAnimFrame(LookupTable.indexTable[29][1]);
					break;
				case 30:
					// Entering state 30 uses frame [0][2] from the idle row.
					setAnimFrame(LookupTable.indexTable[0][2]);
					break;
				case 31:
					setAnimFrame(46);
					break;
				case 32:
					setAnimFrame(47);
					break;
				default:
					break;
			}
		}
		return true;
	}

	/** 判断是否可以站立在该对象之上 */
	@Override
	public final boolean canStandOn(Actor projectile) {
		boolean standing = false;
		// Answers whether the player is standing on or attached to the given actor. Classes 21,
		// 23, 29 and 30 need top contact (bit 2); classes 26 and 201 need side contact (0xc);
		// class 101 takes side contact first, then top.
		switch (GameData2.classIds[projectile.typeId]) {
			case 21:
			case 23:
			case 29:
			case 30: {
				// An actor already attached stays attached until the two boxes stop overlapping;
				// then `contactFlags` and the attachment are cleared and false is returned.
				if (this.attached == projectile && this.attached != null) {
					this.attached.getBounds(1, Actor.tmpRectA);
					getBounds(1, Actor.tmpRectB);
					if (this.attached == projectile && !game.GameUtils.rectsOverlap(Actor.tmpRectA, Actor.tmpRectB)) {
						contactFlags = 0;
						this.attached = null;
						return standing;
					}
					break;
				}
				int contact = contactWith(projectile, 2);
				if ((contact & 2) != 0) {
					contactFlags = contact;
					this.attached = projectile;
					return true;
				}
				break;
			}
			case 26: {
				if (this.attached == projectile && this.attached != null) {
					this.attached.getBounds(1, Actor.tmpRectA);
					getBounds(1, Actor.tmpRectB);
					if (this.attached == projectile && !game.GameUtils.rectsOverlap(Actor.tmpRectA, Actor.tmpRectB)) {
						contactFlags = 0;
						this.attached = null;
						return standing;
					}
					break;
				}
				int contact = contactWith(projectile, 12);
				if ((contact & 0xc) != 0) {
					contactFlags = contact;
					this.attached = projectile;
					return true;
				}
				break;
			}
			case 101: {
				if (this.attached == projectile && this.attached != null) {
					this.attached.getBounds(1, Actor.tmpRectA);
					getBounds(1, Actor.tmpRectB);
					if (this.attached == projectile && !game.GameUtils.rectsOverlap(Actor.tmpRectA, Actor.tmpRectB)) {
						contactFlags = 0;
						this.attached = null;
						return standing;
					}
					break;
				}
				int sideContact = contactWith(projectile, 12);
				int topContact = contactWith(projectile, 2);
				if ((sideContact & 0xc) != 0) {
					contactFlags = sideContact;
					this.attached = projectile;
					return true;
				}
				if ((topContact & 2) != 0) {
					contactFlags = topContact;
					this.attached = projectile;
					return true;
				}
				break;
			}
			case 201: {
				if (this.attached == projectile && this.attached != null) {
					this.attached.getBounds(1, Actor.tmpRectA);
					getBounds(1, Actor.tmpRectB);
					if (this.attached == projectile && !game.GameUtils.rectsOverlap(Actor.tmpRectA, Actor.tmpRectB)) {
						contactFlags = 0;
						this.attached = null;
						return standing;
					}
					break;
				}
				int contact = contactWith(projectile, 12);
				if ((contact & 0xc) != 0) {
					contactFlags = contact;
					this.attached = projectile;
					return true;
				}
				break;
			}
			default:
				break;
		}
		// For other classes, or when no contact is found, the result is whether this actor is the
		// attached one.
		return this.attached == projectile;
	}

	@Override
	public final byte[][] getTypeTables() {
		return new byte[][] { Actor.linkTypeTable, new byte[0] };
	}

	public final void init() {
		// Every stat is zeroed before the level and the first values are set.
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		applyLevel(1);
		stats[33] = 1;
		// `stats[34]` picks row 0 of `characterAnims`.
		stats[34] = 0;
		grenadeMax = 10;
		stats[37] = 10;
	}

	/** After a scene: the player stands still and forgets the keys held during it. */
	public final void resetControl() {
		movingLeft = false;
		movingRight = false;
		velX = 0;
		velY = 0;
		InputState.clear();
	}

	@Override
	public final boolean setAnim(int value) {
		super.setAnim(value);
		// Attribute bit 1 is kept only in idle, walk and run (states 0 to 2) with nothing
		// attached.
		if (value != 1 && value != 0 && value != 2 || attached != null) {
			attributes &= ~1;
		} else {
			attributes |= 1;
		}
		cameraDefaults = 1548;
		switch (value) {
			case 26:
				// Entering state 26 hangs the player straight below the pivot at angle 64 and sets
				// up a swing of speed ±8 whose sign depends on facing. `0xfeffffff` clears bit
				// 0x1000000.
				posX = hookX;
				posY = hookY + (hookLength << 8);
				turning = facing() == -1;
				swingAngle = 64;
				swingArmed = true;
				firstSwing = false;
				canSwingLeft = true;
				canSwingRight = true;
				swingSpeed = facing() == -1 ? 8 : -8;
				swingStep = facing() == -1 ? swingAccel : -swingAccel;
				attributes &= 0xfeffffff;
				attributes |= 0x20;
				break;
			default:
				break;
		}
		return true;
	}

	public final void restoreBaseForm() {
		// Restores the base form: actor 0, animation 7, sprite 0 and 2000 health. Coop is ended
		// through the switch state; otherwise the player goes to idle.
		actorId = 0;
		animId = 7;
		kind = 0;
		stats[1] = 2000;
		if (isCoop) {
			CGame.player.isCoop = false;
			setAction(29, -1, true);
		} else {
			setAction(0, -1, true);
		}
	}

	@Override
	public final boolean hurt(int headIdx) {
		// A successful hit sets `cooldown` to 12, which `paint` turns into blinking on odd values.
		if (super.hurt(headIdx)) {
			// 无敌
			cooldown = 12;
			return true;
		}
		return false;
	}

	@Override
	public final void tryLink() {
		super.tryLink();
	}

	@Override
	public final void afterMove() {
		// Carried actors (attribute 32) are tested with this actor's velocity including
		// `extraVelX`. The carry is added only for the `canStandOn` call and removed after it.
		// Pushable actors (attribute 16) are attached when within 10 px and on the ground, and let
		// go otherwise.
		for (int j = CGame.firstActive; j != -1; j = CGame.nextActor[j]) {
			Actor t = CGame.actors[j];
			// Platform-type actors (ability 32) are tested with `canStandOn`, and a match sticks
			// the player to them.
			if (t.hasAbility(32)) {
				if (extraVelX != 0) {
					velX += extraVelX;
				}
				if (t != this && canStandOn(t)) {
					stickToPlatform();
				}
				if (extraVelX != 0) {
					velX -= extraVelX;
				}
			} else if (t != this && t.hasAbility(16)) {
				t.getFrameRect(1, Actor.tmpRectB);
				// A pushable actor that is off the ground is released through `CGame.player`.
				if (!t.onGround) {
					CGame.player.setTarget(2, t);
				} else if (overlapsRect(t.posX, t.posY, Actor.tmpRectB, 10)) {
					setTarget(1, t);
					contactFlags = contactWith(t, 6);
					stickToPlatform();
				} else {
					setTarget(2, t);
				}
			}
		}
	}

	public final void updateSwingPhysics() {
		// Does nothing while hanging still (`firstSwing`). For example, with speed 8 and step -2
		// from angle 64, the angle rises 70, 74, 76, 76; there the speed reaches 0, `turning`
		// flips and the swing falls back.
		if (!firstSwing) {
			// When the speed reaches zero or crosses to the other sign, the swing turns: speed
			// resets to 0 and both pushes are allowed again.
			if ((!turning && swingSpeed >= 0) || (turning && swingSpeed <= 0)) {
				turning = !turning;
				swingSpeed = 0;
				swingArmed = true;
				canSwingRight = true;
				canSwingLeft = true;
			} else if (((turning && swingAngle >= 64) || (!turning && swingAngle <= 64)) && swingArmed) {
				if (Math.abs(swingSpeed) <= 2) {
					firstSwing = true;
					swingSpeed = 0;
					if (stateNo == 26) {
						posX = hookX;
					}
					canSwingRight = true;
					canSwingLeft = true;
					return;
				}

				swingStep = -swingStep;
				swingArmed = false;
				swingAngle = 64;
			}

			swingSpeed += swingStep;
			// The speed is held to ±15 and the angle to 0..128, so the player never swings above
			// the pivot's level.
			if (Math.abs(swingSpeed) >= maxSwingSpeed) {
				swingSpeed = (swingSpeed > 0) ? maxSwingSpeed : -maxSwingSpeed;
			}

			swingAngle += swingSpeed;
			if (swingAngle < 0) {
				swingAngle = 0;
			} else if (swingAngle > 128) {
				swingAngle = 128;
			}
		}
	}
}

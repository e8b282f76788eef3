package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

/**
 * The player actor. Positions and velocities are fixed point with 8 fraction bits, so `posX >> 8`
 * is a pixel and 4096 is 16 pixels, one map tile. `state` picks the behaviour branch in
 * `updatePhysics`, and `LookupTable.indexTable[state][n]` gives the animation ids that state uses.
 */
public final class PlayerCharacter extends Actor implements LookupTable {

	private static byte comboStep;

	private static int selectedWeapon;

	private static int flyVelX;

	private static int flyVelY;

	private static int comboMask;

	private static int comboChoice;

	/**
	 * Rounds left in the magazine, one slot per value of `CGame.currentWeapon`. The reload in
	 * state 31 and the pickups refill slot 0 to 15, slot 1 to 30 and slot 2 to 7.
	 */
	public static int[] ammo = { 15, 0, 0, 0 };

	// 备用弹夹数
	public static int[] extraLives = { 1, 2, 1 };

	private static int moveMode = 0;

	/**
	 * Sprite id for each weapon index. `handleWeaponSwitch` compares this with `spriteId`, and
	 * state 29 loads it when the switch animation ends.
	 */
	private static int[] weaponSprite = { 0, 15, 14, 16 };

	private static int energyCost = 50;

	/**
	 * Each row is one combo. Its entries are the keys expected at each `comboStep`, and the row's
	 * bit in `comboMask` keeps it live.
	 */
	private static int[][] comboKeys = { { 0x4000, 0x4000 }, { 0x4000, 0x4000, 0x4000 }, { 0x4000, 0x4000, 0x4000 } };

	/**
	 * Indexed by `comboChoice` and `comboStep`. When a step passes the row length in `tryShoot`,
	 * that combo's bit is cleared.
	 */
	private static int[][] comboAnims = { { 28, 29 }, { -1, -1, -1 } };

	private static int comboCount = comboKeys.length;

	private static short[][] characterAnims = { { 30, 31, 32, 33, 34, 35, 36 }, new short[0], new short[0] };

	static {
		(new int[1][])[0] = new int[] { 130, 120, 200 };
		short[][] frameOffsets = { { 1, -1, 0 }, { -1, 0, 0 }, { -1, 0, 0 } };
	}

	private boolean canSwingLeft;

	private boolean canSwingRight;

	private boolean turning;

	private boolean swingArmed;

	public int hitPoints;

	public Animation muzzleFlash;

	private short grenadeMax;

	boolean onRope;

	private int comboTimer;

	private int swingSpeed;

	private int flashTimer;

	int ropeY;

	public Animation shieldEffect;

	boolean wantsSpecial;

	int minX;

	boolean canBrake;

	int maxX;

	boolean wantsDive;

	int floorY;

	int ceilingY;

	public boolean isCoop;

	int anchorX;

	boolean reloadRequested;

	int clampY;

	int jumpLimit;

	int chargeLevel;

	int hookX;

	int hookY;

	int swingAngle;

	int lastInput;

	private boolean movingLeft = false;

	private boolean movingRight = false;

	/**
	 * Holds actorId, animId, spriteId and stats[1] from before a form change. It is filled only
	 * when null, so a second pickup keeps the first form. State 4 restores from it, and `reset`
	 * clears it.
	 */
	public int[] savedState = null;

	/**
	 * Signed step added to `swingSpeed` each frame. It is flipped each time the swing passes the
	 * centre angle.
	 */
	private int swingStep = 2;

	boolean firstSwing = true;

	private int maxSwingSpeed = 15;

	private int swingAccel = 2;

	private boolean showPickupEffect = false;

	/** 拾取武器 */
	private void pickUpWeapon() {
		getCollisionRect(2, Actor.tmpRectA);
		for (int actorIdx = CGame.firstActor; actorIdx != -1; actorIdx = CGame.nextActor[actorIdx]) {
			Actor actor = CGame.actors[actorIdx];
			if (GameData2.actorKinds[actor.type] == 34) {
				actor.getCollisionRect(1, Actor.tmpRectA);
				getCollisionRect(1, Actor.tmpRectB);
				if (game.GameUtils.intersects(Actor.tmpRectA, Actor.tmpRectB) && actor.params[2] != -1) {
					actor.setState(2);
					if (actor.animId == 0) {
						CGame.weaponUnlocked[2] = true;
						ammo[2] = 7;
						actor.setEnabled(false);
						CGame.currentWeapon = 2;
						selectedWeapon = 2;
						showMessage(0, "\u83b7\u5f97\u7a81\u6765\u590d\u67aa", (byte) 1);
					} else if (actor.animId == 1) {
						CGame.weaponUnlocked[1] = true;
						ammo[1] = 30;
						actor.setEnabled(false);
						CGame.currentWeapon = 1;
						showMessage(0, "\u83b7\u5f97\u51b2\u950b\u67aa", (byte) 1);
					}
					// In co-op the weapon is granted but the form does not change.
					if (isCoop) {
						return;
					}
					// Save the current form only once, so that death in state 4 can return to the
					// very first one.
					if (savedState == null) {
						savedState = new int[4];
						savedState[0] = this.actorId;
						savedState[1] = animId;
						savedState[2] = spriteId;
						savedState[3] = stats[1];
					}
					this.actorId = actor.params[2];
					// stats[1] is set to stats[2] + 200 only when stat 16402 is 1.
					if (CGame.player.readStat(16402) == 1) {
						stats[1] = (short) (stats[2] + 200);
					}
					short slot = CGame.actorSlots[this.actorId];
					Actor template = CGame.actors[slot];
					animId = template.animId;
					spriteId = template.spriteId;
					setAction(29, -1, true);
					return;
				}
			}
		}
	}

	/**
	 * Keeps this actor pressed against the side of `attached` that it faces while pushing. When it
	 * is blocked outside the push animations, it lets go through `setTarget(2, …)`.
	 */
	private void followTarget() {
		if (attached == null) {
			game.Debug.assertThat(false, "m_relativeMisc is null(in followBox())");
		} else {
			((Actor) attached).velX = velX;
			attached.getFrameRect(1, Actor.tmpRectA);
			getFrameRect(1, Actor.tmpRectB);
			if (hasFlag(0x80000001)) {
				if (!blockedLeft || animId == LookupTable.indexTable[19][0] || animId == LookupTable.indexTable[19][1]) {
					// Subtraction binds tighter than the shift, so the pixel gap between the two
					// frame edges is moved into fixed point first. For example, edges 40 and 10
					// give 30 << 8 = 7680.
					posX = attached.posX + (Actor.tmpRectA[2] - Actor.tmpRectB[0] << 8);
					// 横向移动时扣除自身速度
					if (velX != 0) {
						posX -= velX;
					}
					return;
				}
			} else if (!blockedLeft || animId == LookupTable.indexTable[19][0] || animId == LookupTable.indexTable[19][1]) {
				posX = attached.posX + (Actor.tmpRectA[0] - Actor.tmpRectB[2] << 8);
				if (velX != 0) {
					posX -= velX;
				}
				return;
			}
			setTarget(2, attached);
		}
	}

	/**
	 * Ends a climb or hang. It returns to the idle or crouch pose, snaps onto the ledge rectangle,
	 * and picks the next state from `touchLeft` and the current animation.
	 */
	private void performAttack() {
		if (state == 15) {
			startAnimation(LookupTable.indexTable[0][0], 8, -1);
		}
		if (animId == LookupTable.indexTable[9][7]) {
			setAnimation(LookupTable.indexTable[22][0]);
		} else {
			setAnimation(LookupTable.indexTable[0][0]);
		}
		getCollisionRect(1, Actor.tmpRectA);
		snapTo(Actor.tmpRectA, getDirection());
		if (touchLeft) {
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
		// When a directional pose has finished and its key is no longer held, go back to the
		// neutral hang pose.
		if (anim.hasFlag(4) && (animId == LookupTable.indexTable[26][1] && !Input.held(4)
				|| animId == LookupTable.indexTable[26][2] && !Input.held(8)
				|| animId == LookupTable.indexTable[26][4] && !Input.held(2)
				|| animId == LookupTable.indexTable[26][3] && !Input.held(1))) {
			setAnimation(LookupTable.indexTable[26][0]);
		}
		// Jumping off the hook. Attribute 0x1000000 is set and 0x20 is cleared, which is the
		// reverse of what `setState(26)` does on entry.
		if (Input.pressed(16384)) {
			setState(6);
			startAnimation(LookupTable.indexTable[6][3], 0, 1);
			setFlag(8);
			attributes |= 0x1000000;
			attributes &= ~0x20;
		} else {
			if (canBrake && (Input.pressed(1) || Input.held(1))) {
				chargeLevel -= 2;
				if (chargeLevel < 5) {
					chargeLevel = 5;
				}
				if (animId != LookupTable.indexTable[26][3]) {
					setAnimation(LookupTable.indexTable[26][3]);
					anim.clearFlag(8);
				}
			}
			if (canBrake && (Input.pressed(2) || Input.held(2))) {
				chargeLevel += 5;
				if (animId != LookupTable.indexTable[26][4]) {
					setAnimation(LookupTable.indexTable[26][4]);
					anim.clearFlag(8);
				}
				// Rope at its longest: drop off, restore the attribute bits, and skip the swing
				// update for this frame.
				if (chargeLevel >= jumpLimit) {
					tryGrabLedge();
					startAnimation(LookupTable.indexTable[6][2], -1, 3);
					attributes |= 0x1000000;
					attributes &= ~0x20;
					return;
				}
			}
			// Each direction gives only one push per swing half. `updateSwingPhysics` re-arms it
			// when the swing reverses or settles.
			if (Input.held(4) && canSwingLeft) {
				if (animId != LookupTable.indexTable[26][1]) {
					setAnimation(LookupTable.indexTable[26][1]);
					setFlag(8);
				}
				// The first push from rest starts at a fixed 8 in the pushed direction. Later
				// pushes either brake by half the speed or add 4, depending on whether they go
				// with the current motion.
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
			if (Input.held(8) && canSwingRight) {
				if (animId != LookupTable.indexTable[26][2]) {
					setAnimation(LookupTable.indexTable[26][2]);
					setFlag(8);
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
			// Radius is given in fixed point, so the offsets come back in the same units as
			// `hookX` and `hookY`.
			int offsetX = game.GameUtils.polarX(chargeLevel << 8, swingAngle);
			int offsetY = game.GameUtils.polarY(chargeLevel << 8, swingAngle);
			posX = offsetX + hookX;
			posY = hookY + offsetY;
		}
	}

	/**
	 * Runs only on frames where hit rect 2 is not a single point, meaning the animation frame has
	 * a firing point. It spawns the muzzle effect and throws a shell casing backward with a random
	 * speed of 180, 256 or 512 and an upward kick.
	 */
	private void fireShot() {
		getHitRect(2, Actor.tmpRectA);
		// A rect with equal corners means this frame does not fire.
		if (Actor.tmpRectA[0] != Actor.tmpRectA[2] || Actor.tmpRectA[1] != Actor.tmpRectA[3]) {
			int sprite = currentSprite();
			CGame.particles.spawn(EffectTable.muzzle[sprite], (posX >> 8) + Actor.tmpRectA[2], (posY >> 8) + Actor.tmpRectA[3],
					hasFlag(0x80000001), (short) 1);
			short shellType = readStat(16400);
			getCollisionRect(2, Actor.tmpRectA);
			Actor shell = Actor.spawn(shellType, (Actor.tmpRectA[0] + Actor.tmpRectA[2]) / 2 << 8,
					(Actor.tmpRectA[1] + Actor.tmpRectA[3]) / 2 << 8, false);
			shell.lifetime = 100;
			int roll = game.GameUtils.randomInt(0, 2);
			if (!hasFlag(0x80000001)) {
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
			if (state == 28) {
			}
		}
	}

	/**
	 * The facing flag XOR `forward` gives key 8 or key 4. So the same call returns the forward key
	 * when facing one way and the back key when facing the other.
	 */
	private int directionKey(boolean forward) {
		return hasFlag(0x80000001) ^ forward ? 8 : 4;
	}

	/**
	 * Mode 1 attaches to `target` and, if the conditions hold, starts pushing it (state 19). Mode
	 * 2 detaches, but only from that same target, and stops it.
	 */
	private void setTarget(int mode, Actor target) {
		switch (mode) {
			case 1:
				// While the push-start animation plays, the current attachment is not replaced.
				if ((this.attached == null || !this.attached.equals(target)) && animId != LookupTable.indexTable[19][0]) {
					this.attached = target;
				}
				if (target != null && isFacing(target) && (state == 1 || state == 2) && target.hasAttribute(16) && onGround
						&& !blockedLeft && !locked) {
					setState(19);
					setAnimation(LookupTable.indexTable[19][0]);
					followTarget();
				}
				break;
			case 2:
				if (this.attached != null && this.attached.equals(target)) {
					((Actor) this.attached).velX = 0;
					this.attached = null;
					if (state == 19) {
						setAction(0, -1, true);
						contactFlags = 0;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true when key 1, 64 or 32 started a jump from idle or walk, or key 128 started one
	 * from the run. Keys 64 and 32 jump sideways at 7 px per frame (1792) and turn the actor to
	 * face that way first.
	 */
	private boolean getFrameHeight() {
		boolean handled = true;
		if (state == 0) {
			if (Input.pressed(1) || Input.held(1)) {
				moveMode = 1;
				setAction(6, -1, true);
				velX = 0;
				return handled;
			}
			if (Input.pressed(64) || Input.held(64)) {
				if (getDirection() == -1) {
					turnAround();
				}
				setAction(6, -1, true);
				velX = 1792;
				movingRight = true;
				return handled;
			}
			if (Input.pressed(32) || Input.held(32)) {
				if (getDirection() == 1) {
					turnAround();
				}
				setAction(6, -1, true);
				velX = -1792;
				movingLeft = true;
				return handled;
			}
		} else if (state == 1) {
			if (Input.pressed(1) || Input.held(1)) {
				moveMode = 1;
				setAction(6, -1, true);
				velX = 0;
				return handled;
			}
		} else if (state == 2 && (Input.pressed(128) || Input.held(128))) {
			setAction(6, -1, false);
			return handled;
		}
		return false;
	}

	/**
	 * Key 2 goes to crouch (state 9) and resets `moveMode`. Returns true when it did.
	 */
	private boolean clampHealth() {
		boolean handled = false;
		if (Input.pressed(2) || Input.held(2)) {
			moveMode = 0;
			setAction(9, -1, true);
			handled = true;
		}
		return handled;
	}

	/**
	 * Does nothing while stat 16402 is 1. Key 256 starts a weapon switch (state 29), only when the
	 * sprite differs and the weapon is unlocked. Key 512 uses one `ammo[3]` charge, which also
	 * ends co-op.
	 */
	private boolean handleWeaponSwitch() {
		boolean handled = false;
		if (CGame.player.readStat(16402) != 1) {
			selectedWeapon = CGame.currentWeapon;
			if (Input.pressed(256) && !isCoop) {
				if (spriteId != weaponSprite[CGame.currentWeapon]) {
					if (savedState == null) {
						savedState = new int[4];
						savedState[0] = actorId;
						savedState[1] = animId;
						savedState[2] = spriteId;
						savedState[3] = stats[1];
					}
					if ((CGame.currentWeapon != 1 || CGame.weaponUnlocked[1]) && (CGame.currentWeapon != 2 || CGame.weaponUnlocked[2])) {
						// Records the crouch so that state 29 returns to crouching when it ends.
						if (prevAnimId == 9) {
							state = 9;
						}
						setAction(29, -1, true);
						handled = true;
					}
				}
			} else if (Input.pressed(512) && ammo[3] != 0) {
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

	/**
	 * Returns true when a fall was started. In the air it always falls. On the ground it falls
	 * only when crouched on tile type 17 and key 2 was just pressed.
	 */
	private boolean tryGrabLedge() {
		boolean handled = true;
		if (!onGround) {
			inAir = true;
			setState(6);
			setAnimation(LookupTable.indexTable[6][10]);
		} else {
			// Tile coordinates come from pixels divided by the 16-pixel tile size. One pixel is
			// added below the feet so the tile under the actor is probed.
			int tx = (posX >> 8) / 16;
			int ty = ((posY >> 8) + 1) / 16;
			// 站在可穿透平台上按下时落下
			if (state == 9 && CGame.level.map.tileAt(tx, ty) == 17 && Input.pressed(2)) {
				onPlatform = false;
				// Moving down a full tile (16 << 8) takes the feet below the platform so it does
				// not catch them again at once.
				posY += 4096;
				inAir = true;
				setState(6);
				setAnimation(LookupTable.indexTable[6][10]);
			} else {
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Costs 50 from stats[3]. When there is not enough, the message is shown and false is
	 * returned, so the caller goes on with the other checks.
	 */
	private boolean tryUseEnergy() {
		boolean handled = true;
		if (Input.pressed(1024)) {
			energyCost = 50;
			if (stats[3] >= energyCost) {
				stats[3] -= energyCost;
				setAction(13, -1, true);
				return handled;
			}
			showMessage(0, "\u80fd\u91cf\u4e0d\u8db3", (byte) 1);
		}
		return false;
	}

	/**
	 * Returns true whenever it used key 16384 or 2048 in idle or walk, even if no shot was fired
	 * because the magazine was empty. This stops the callers' `||` chain. stats[36] is the melee
	 * reach in pixels.
	 */
	private boolean tryShoot() {
		boolean handled = true;
		stats[36] = 50;
		if (state == 0 || state == 1) {
			Actor enemy = findTarget(-1, 1, 400, 0, 0);
			// A close enemy in front on the same height, with flag bit 1 and not of the excluded
			// kinds or sprites, turns the attack into a melee combo instead of a shot.
			if (enemy != null && (GameData2.actorFlags[enemy.type] & 1) != 0 && isFacing(enemy)
					&& Math.abs(posX - enemy.posX) < stats[36] << 8 && Math.abs(posY - enemy.posY) < 16
					&& (Input.pressed(16384) || Input.held(16384)) && GameData2.actorKinds[enemy.type] != 26
					&& enemy.spriteId != 12 && enemy.spriteId != 21 && enemy.spriteId != 18) {
				setState(3);
				comboTimer = 12;
				comboChoice = -1;
				comboMask = 0;
				// This leaves only combo 0 possible for the melee start.
				comboMask = 1;
				comboStep = 0;
				updateCombo();
				if (comboChoice >= 0 && (hasFlag(0x40010000) || comboStep == 0)) {
					setAnimation(comboAnims[comboChoice][comboStep]);
					comboTimer = 12;
					if (++comboStep >= comboAnims[comboChoice].length) {
						comboMask &= ~(1 << comboChoice);
					}
					comboChoice = -1;
				}
				return handled;
			}
			if (Input.pressed(16384)) {
				// Co-op never uses up or needs ammo.
				if (ammo[CGame.currentWeapon] <= 0 && !isCoop) {
					return handled;
				}
				if (CGame.currentWeapon == 1 && !CGame.weaponUnlocked[1] && CGame.weaponUnlocked[2]) {
					Rumble.start(2, 800);
				}
				if (CGame.currentWeapon == 2 && CGame.weaponUnlocked[2]) {
					Rumble.start(2, 300);
				}
				setState(3);
				setAnimation(30);
				if (!isCoop) {
					ammo[CGame.currentWeapon]--;
				}
				return handled;
			}
			if (Input.held(16384)) {
				if (ammo[CGame.currentWeapon] <= 0 && !isCoop) {
					return handled;
				}
				setState(3);
				setAnimation(30);
				if (!isCoop) {
					ammo[CGame.currentWeapon]--;
				}
				return handled;
			}
			if (Input.pressed(2048)) {
				if (!isCoop && ammo[CGame.currentWeapon] > 0) {
					setAction(30, -1, true);
					ammo[CGame.currentWeapon]--;
				}
				return handled;
			}
		}
		return false;
	}

	private boolean tryStandUp() {
		boolean handled = true;
		if (onGround) {
			inAir = false;
			setAction(10, -1, true);
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Airborne handling in a fixed order: landing, the velocity cap, climb, rope, ledge hang,
	 * hook, then steering and gravity. Each one that takes over ends the frame with true. Returns
	 * false when not in the air or when nothing took over.
	 */
	private boolean updateFalling() {
		boolean handled = true;
		if (inAir) {
			// Sideways momentum from a side jump is kept at 7 px per frame for the whole fall.
			if (movingLeft) {
				velX = -1792;
			}
			if (movingRight) {
				velX = 1792;
			}
			if (tryStandUp()) {
				return handled;
			}
			// 下落最大速度
			if (velY >= 4096) {
				velY = 4096;
				accelY = 0;
			}
			if (checkHit()) {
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
			// On the first frames after leaving state 25 it cannot grab again at once, which stops
			// it from re-catching right away.
			if (wantsSpecial && (prevAnimId != 25 || stateTimer > 10)) {
				// Snaps to whichever of `floorY` and `ceilingY` the actor is closer to when
				// falling. In any other case it snaps to `ceilingY`.
				if (velY > 0 && Math.abs((posY >> 8) - ceilingY) > Math.abs((posY >> 8) - floorY)) {
					posY = floorY << 8;
				} else {
					posY = ceilingY << 8;
				}
				setDirection(clampY);
				int pointX = this.anchorX;
				// Facing left shifts the grip one pixel (1 << 8) to the right of `anchorX`.
				posX = ((getDirection() == -1 ? 1 : 0) << 8) + pointX;
				startAnimation(LookupTable.indexTable[25][0], -1, 3);
				setState(25);
				anim.clearFlag(8);
				climbing = true;
			} else {
				climbing = false;
			}
			if (climbing) {
				return handled;
			}
			boolean diving;
			if (wantsDive && (prevAnimId != 26 || stateTimer > getLayer() * 5)) {
				startAnimation(LookupTable.indexTable[26][0], -1, 1);
				setState(26);
				anim.clearFlag(8);
				diving = true;
			} else {
				diving = false;
			}
			if (diving) {
				return handled;
			}
			int stand = LookupTable.indexTable[3][3];
			if (Input.pressed(directionKey(false)) && animId != stand) {
				turnAround();
			}
			if (Input.pressed(directionKey(true)) || Input.held(directionKey(true))) {
				// The shift by 11 gives a speed of ±8 px per frame in the facing direction.
				velX = getDirection() << 11;
			}
			if (velY > 0) {
				// Falling gravity only ever ends up at 256: any other value becomes value + 256
				// for one frame, then 256.
				accelY = accelY == 256 ? 256 : accelY + 256;
			}
			// While rising in the first 4 scaled frames, jump poses get an extra half step of
			// gravity.
			if (velY <= 0 && stateTimer < Timing.frameScale() * 4) {
				if (animId == LookupTable.indexTable[6][1]) {
					velY += accelY >> 1;
				} else if (animId == LookupTable.indexTable[6][3]) {
					velY += accelY >> 1;
				}
			}
			if (velY <= 0 && touchLeft) {
				velY = 0;
				return handled;
			}
		}
		return false;
	}

	/**
	 * Also counts `stateTimer` up, so every call to it adds a frame to the current state.
	 */
	private boolean checkHit() {
		boolean handled = true;
		stateTimer++;
		if (overlapping && prevAnimId != 14) {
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
		if (Input.pressed(2) && hitTopEdge) {
			posX = hitX;
			posY = hitY;
			setAction(24, 10, false);
			setAnimation(LookupTable.indexTable[24][2]);
			velY = 1536;
			handled = true;
		}
		return handled;
	}

	/**
	 * Uses stats[37] as the grenade count. Ground states return true. State 6 returns true even if
	 * the throw pose was already playing. State 9 throws but returns false.
	 */
	private boolean tryThrowGrenade() {
		boolean handled = false;
		if (Input.pressed(16) && !isCoop) {
			if (stats[37] <= 0) {
				showMessage(0, "\u624b\u96f7\u4e0d\u8db3", (byte) 1);
			} else {
				switch (state) {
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
							setAnimation(LookupTable.indexTable[6][11]);
							stats[37]--;
						}
						handled = true;
						break;
					case 9:
						if (animId != LookupTable.indexTable[9][8]) {
							setAction(28, -1, false);
							setAnimation(LookupTable.indexTable[9][8]);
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
		if (comboTimer > 0) {
			comboTimer--;
			for (int i = 0; i < comboCount; i++) {
				if ((comboMask & 1 << i) != 0 && Input.pressed(comboKeys[i][comboStep])) {
					comboChoice = i;
					System.out.println((new StringBuffer()).append("index = ").append(i).toString());
					for (int j = 0; j < comboCount; j++) {
						if (i != j && (comboMask & 1 << j) != 0) {
							if (!Input.pressed(comboKeys[j][comboStep]) || comboStep >= (comboKeys[j]).length - 1) {
								comboMask &= ~(1 << j);
							}
						}
					}
					comboTimer = -1;
					break;
				}
			}
		}
	}

	@Override
	public final void reset() {
		super.reset();
		// Sets attribute bits 1 and 0x1000000. `setState` then keeps bit 1 only for states 0–2
		// with nothing attached.
		attributes |= 0x1000001;
		moveDown();
		setAction(0, -1, true);
		savedState = null;
		// Grenades refill to `grenadeMax` on every reset.
		CGame.player.stats[37] = CGame.player.grenadeMax;
		setStatsForLevel(CGame.currentLevel);
	}

	/** 渲染角色 */
	@Override
	public final void paint(Graphics g) {
		if (anim != null) {
			paintMessages(g, (posX >> 8) - Camera.x, (posY >> 8) - Camera.y);
			drawOverlay(g);
			// The hurt state sets this flag. A new full-screen effect object is made every frame
			// it is set.
			if (showPickupEffect) {
				Animation pickupEffect = new Animation(GameData2.sprites[10], 0, 0, 0);
				pickupEffect.setPosition(Camera.x + GameData.centerX, Camera.y + GameData.centerY);
				pickupEffect.draw(g, null);
				pickupEffect.update();
				if (pickupEffect.hasFlag(4)) {
					pickupEffect.clearFlag(4);
					showPickupEffect = false;
				}
				if (muzzleFlash == null || muzzleFlash.data == null) {
					muzzleFlash = new Animation(GameData2.sprites[10], 0, 0, 4);
				}
				muzzleFlash.setPosition(CGame.player.posX >> 8, (((Actor) CGame.player).posY >> 8) - 40);
				muzzleFlash.setDirection(getDirection());
				muzzleFlash.draw(g, null);
				muzzleFlash.update();
				if (muzzleFlash.hasFlag(4)) {
					muzzleFlash.clearFlag(4);
					showPickupEffect = false;
					muzzleFlash = null;
				}
			}
			if (isCoop) {
				if (shieldEffect == null || shieldEffect.data == null) {
					shieldEffect = new Animation(GameData2.sprites[10], 0, 0, 3);
				}
				shieldEffect.setPosition(CGame.player.posX >> 8, (((Actor) CGame.player).posY >> 8) - 70);
				// While co-op lasts, `flashTimer` counts painted frames. Just over 100 frames
				// later (101, since the test is before the increment), in any state outside the
				// listed ones, 50 health is taken and state 32 plays. The listed states put the
				// drain off.
				if (flashTimer++ > 100 && state != 29 && state != 4 && state != 6 && state != 5 && state != 15 && state != 23
						&& state != 24) {
					changeHealth(-50);
					flashTimer = 0;
					setAction(32, -1, true);
				}
				shieldEffect.draw(g, null);
				shieldEffect.update();
			}
			// `blinkTimer` above zero hides the sprite on odd values, which makes it flash.
			if (blinkTimer <= 0 || blinkTimer % 2 == 0) {
				anim.setPosition(posX >> 8, posY >> 8);
				anim.draw(g, null);
			}
		}
	}

	@Override
	public final boolean updatePhysics() {
		if (super.updatePhysics()) {
			// Flag 0x40100000 marks a hit taken this frame. In co-op the same reaction is forced
			// in any form other than sprite 16 unless already hurt.
			if (hasFlag(0x40100000) || isCoop && spriteId != 16 && state != 5) {
				if (stats[1] <= 0) {
					setState(4);
					setAnimation(LookupTable.indexTable[4][0]);
				} else if (state != 29) {
					setState(5);
					if (state == 6) {
						setAnimation(LookupTable.indexTable[6][9]);
					} else if (state == 9) {
						setAnimation(LookupTable.indexTable[9][4]);
					} else {
						if (CGame.player.reloadRequested) {
							setAnimation(LookupTable.indexTable[5][1]);
							CGame.player.reloadRequested = false;
						} else {
							setAnimation(LookupTable.indexTable[5][0]);
						}
						// A light hit always ends on the basic hurt animation, even if the reload
						// variant was just chosen.
						if (!heavyHit) {
							setAnimation(LookupTable.indexTable[5][0]);
						}
					}
				}
				clearFlag(0x40100000);
				heavyHit = false;
			}
			updateCombo();
			if (state != 13) {
				CGame.energyActive = false;
			}
			if (state != 29) {
				CGame.weaponSwitching = false;
			}
			stateUpdate: {
				// 弹药耗尽且有备用弹夹时换弹
				if (ammo[CGame.currentWeapon] <= 0 && extraLives[CGame.currentWeapon] > 0 && state != 31 && state != 3
						&& state != 29 && state != 6 && state != 5 && !isCoop) {
					setAction(31, -1, true);
				} else {
					switch (state) {
						case 0: {
							int idleState = LookupTable.indexTable[0][0];
							int turnState = LookupTable.indexTable[0][1];
							movingRight = false;
							movingLeft = false;
							if (anim.hasFlag(4)) {
								setAnimation(idleState);
							}
							if (animId != idleState && animId != 30 && animId != turnState) {
								setAnimation(idleState);
							}
							// Input handlers take priority in this order. The first that returns
							// true takes the frame.
							if (!tryGrabLedge() && !handleWeaponSwitch() && !tryUseEnergy() && !tryShoot() && !tryThrowGrenade()) {
								boolean climbed;
								if (Input.pressed(1) && landing) {
									posX = hitX;
									posY = hitY;
									setAction(24, -1, true);
									climbed = true;
								} else {
									climbed = false;
								}
								if (!climbed && !tryDash()) {
									if (animId != idleState && animId != 30) {
										if (animId == turnState && anim.hasFlag(4)) {
											boolean walking;
											if (Input.released(directionKey(true))) {
												setAction(2, -1, true);
												walking = true;
											} else {
												walking = false;
											}
											if (!walking) {
												setAnimation(idleState);
											}
										}
									} else {
										if (animId == idleState) {
											moveMode = 0;
										}
										// Idle time is counted in steps of `getLayer()`.
										stateTimer += getLayer();
										boolean turned;
										if (!Input.held(directionKey(false)) && !Input.pressed(directionKey(false))) {
											turned = false;
										} else {
											turnAround();
											turned = true;
										}
										if (!turned && !clampHealth()) {
											if (!Input.held(directionKey(true)) && !Input.pressed(directionKey(true))) {
												if (Input.held(1)) {
													if (animId != LookupTable.indexTable[0][2]) {
														moveMode = 1;
														setAnimation(LookupTable.indexTable[0][2]);
													}
												} else if (animId == LookupTable.indexTable[0][2]) {
													setAnimation(LookupTable.indexTable[0][0]);
												}
											} else {
												moveMode = 0;
												setAction(1, -1, true);
											}
											getFrameHeight();
										}
									}
								}
							}
							// Sprite states end by running the firing-point check and the weapon
							// pickup scan.
							fireShot();
							pickUpWeapon();
							break;
						}
						case 1: {
							int walkState = LookupTable.indexTable[1][0];
							int strafeState = LookupTable.indexTable[1][1];
							walk: {
								if (!tryGrabLedge() && !tryUseEnergy() && !tryShoot() && !tryThrowGrenade() && !clampHealth()
										&& !getFrameHeight()) {
									if (animId == -1) {
										if (!(Input.held(256) || Input.held(512))) {
											setAction(0, -1, true);
											break walk;
										}
									}
									if (animId == strafeState) {
										if (!(Input.held(32) || Input.held(64))) {
											setAction(0, -1, true);
											break walk;
										}
									}
									if (!Input.pressed(64) && !Input.held(64)) {
										if (!Input.pressed(32) && !Input.held(32)) {
											if (animId == walkState) {
												if (!Input.held(directionKey(true))) {
													setAction(0, -1, true);
												} else {
													getFrameHeight();
												}
											}
										} else {
											if (getDirection() == 1) {
												turnAround();
											}
											setAction(6, -1, true);
											velX = -1792;
											movingLeft = true;
										}
									} else {
										if (getDirection() == -1) {
											turnAround();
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
							stateTimer += getLayer();
							int startState = LookupTable.indexTable[2][0];
							int runState = LookupTable.indexTable[2][1];
							int shootState = LookupTable.indexTable[2][2];
							run: {
								if (!tryGrabLedge() && !tryShoot() && !clampHealth()) {
									if (animId == startState) {
										if (Input.pressed(16384)) {
											setAnimation(shootState);
										} else if (!getFrameHeight() && stateTimer >= 10) {
											stateTimer = 0;
											setAnimation(runState);
										}
									} else if (animId == runState || animId == shootState) {
										if (animId == runState) {
											if (Input.pressed(16384)) {
												setAnimation(shootState);
												break run;
											}
											if (getFrameHeight()) {
												break run;
											}
										}
										if (anim.hasFlag(4)) {
											setAction(0, -1, true);
										}
										if (animId == shootState) {
											super.tryLink();
										}
									}
								}
							}
							fireShot();
							// `BulletManager.enabled` is set false here and in several other
							// states. Only state 28 sets it back to true.
							BulletManager.enabled = false;
							pickUpWeapon();
							break;
						}
						case 3:
							shoot: {
								if (!tryGrabLedge()) {
									if (animId != 28 && !isCoop) {
										if (anim.hasFlag(4)) {
											// Each time the fire animation loops while the trigger
											// is held, one more round is used. It is skipped, and
											// the branch left early, when that frame has no firing
											// point.
											if (Input.held(16384) && ammo[CGame.currentWeapon] > 0) {
												if (SoundManager.enabled) {
													if (CGame.currentWeapon == 0) {
														SoundManager.playSlot((byte) 11);
													}
													if (CGame.currentWeapon == 1) {
														SoundManager.playSlot((byte) 13);
													}
													if (CGame.currentWeapon == 2) {
														SoundManager.playSlot((byte) 16);
													}
												}
												getHitRect(2, Actor.tmpRectA);
												if (Actor.tmpRectA[0] == Actor.tmpRectA[2] && Actor.tmpRectA[1] == Actor.tmpRectA[3]) {
													break shoot;
												}
												ammo[CGame.currentWeapon]--;
											}
											clearFlag(0x40010000);
										}
										super.tryLink();
										if ((!Input.held(16384) || ammo[CGame.currentWeapon] <= 0) && anim.hasFlag(4)) {
											setAction(0, -1, true);
										}
									} else {
										if (anim.hasFlag(4)) {
											setAction(0, -1, true);
										}
										super.tryLink();
									}
								}
							}
							if (currentSprite() != 15) {
								fireShot();
								BulletManager.enabled = false;
							}
							pickUpWeapon();
							break;
						case 4:
							if (animId == LookupTable.indexTable[4][0]) {
								if (SoundManager.enabled && CGame.deathMusic == 3) {
									CGame.deathMusic = 2;
									SoundManager.playSound(7, (byte) 7);
								}
								// At the end of the death animation: a changed form returns to the
								// saved one, or the reward screen opens when it is unlocked and
								// stats[1] is 0, or co-op is cleared and the level restarts into
								// game state 23.
								if (anim.hasFlag(4)) {
									CGame.deathMusic = 3;
									if (readStat(16402) == 1) {
										if (savedState != null) {
											this.actorId = savedState[0];
											animId = savedState[1];
											spriteId = savedState[2];
											stats[1] = (short) savedState[3];
											setAction(29, -1, true);
										}
										break;
									}
									if (game.SmsRewardScreen.unlocked[1] && CGame.player.stats[1] == 0) {
										game.SmsRewardScreen.openScreen((byte) 2, true);
										break;
									}
									CGame.player.isCoop = false;
									CGame.player.shieldEffect = null;
									Hud.counter = 0;
									CGame.restart(true);
									CGame.setState(23);
									Input.clear();
								}
							}
							break;
						case 5:
							showPickupEffect = true;
							if (SoundManager.enabled && CGame.hurtSound == 0) {
								CGame.hurtSound = 1;
								SoundManager.playSound(6, (byte) 6);
							}
							if (anim.hasFlag(4)) {
								CGame.hurtSound = 0;
								if (isCoop && spriteId != 16) {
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
									if (Input.pressed(16384) || Input.held(16384)) {
										Input.clear();
										if (!anim.hasFlag(4)) {
											break jump;
										}
										if (readStat(16402) == 1) {
											setAnimation(30);
										} else {
											setAnimation(airShootState);
											if (ammo[CGame.currentWeapon] > 0 && !isCoop) {
												ammo[CGame.currentWeapon]--;
											}
										}
									}
									// Each tap moves the actor 8 px in mid-air on top of its
									// velocity.
									if (Input.pressed(4)) {
										posX -= 2048;
									}
									if (Input.pressed(8)) {
										posX += 2048;
									}
									tryThrowGrenade();
									if (animId == jumpState) {
										if (animId != LookupTable.indexTable[6][0]) {
											inAir = true;
										}
										if (velY >= 0) {
											clearFlag(0x40400000);
											anim.setFlag(8);
											setAnimation(landState);
										}
									} else if (animId == airHitState || animId == airShootState || animId == 30) {
										if (isCoop && !anim.hasFlag(4) && animId == airShootState) {
											super.tryLink();
										}
										if (anim.hasFlag(4)) {
											tryGrabLedge();
										}
										if (!onGround) {
											// 2048 moves the actor down 8 px each frame until it
											// lands, so air-shoot poses sink fast.
											velY += 4;
											posY += 2048;
											accelY = 1;
										} else {
											setAction(0, -1, true);
										}
									}
								}
							}
							if (currentSprite() != 15) {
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
							// Row stats[34] of `characterAnims` must have at least 5 entries. Only
							// row 0 does, so any other value throws.
							short characterState = characterAnims[stats[34]][4];
							int throwState = LookupTable.indexTable[9][8];
							if (!tryGrabLedge() && !handleWeaponSwitch() && !tryDash()) {
								tryThrowGrenade();
								if ((Input.pressed(16384) || Input.held(16384)) && ammo[CGame.currentWeapon] > 0
										&& animId != shootDownState) {
									setAnimation(shootDownState);
									ammo[CGame.currentWeapon]--;
								}
								if (animId == crouchState) {
									if (anim.hasFlag(4)) {
										setAnimation(idleState);
									}
								} else if (animId == standUpState) {
									if (anim.hasFlag(4)) {
										performAttack();
									}
								} else if (animId == idleState) {
									if (animId == idleState) {
										anim.clearFlag(1);
									}
									boolean standing;
									if (Input.pressed(1)) {
										setAnimation(LookupTable.indexTable[9][1]);
										Input.clear();
										standing = true;
									} else {
										standing = false;
									}
									if (!standing) {
										if (Input.pressed(directionKey(false))) {
											turnAround();
										} else if (Input.pressed(directionKey(true))) {
											anim.clearFlag(1);
											setAnimation(crawlStartState);
										} else if (Input.held(directionKey(true))) {
											anim.clearFlag(1);
											setAnimation(crawlState);
										}
									}
								} else if (animId == crawlState) {
									if (!Input.held(directionKey(true))) {
										setAnimation(idleState);
									}
								} else if (animId == hitState) {
									if (anim.hasFlag(4)) {
										setAnimation(idleState);
									}
								} else if (animId == shootDownState) {
									if (anim.hasFlag(4) && Input.held(16384) && ammo[CGame.currentWeapon] > 0 && canFire()) {
										ammo[CGame.currentWeapon]--;
									}
									super.tryLink();
									if ((!Input.held(16384) || ammo[CGame.currentWeapon] <= 0) && anim.hasFlag(4)) {
										setAnimation(idleState);
									}
								} else if (animId == crawlStartState) {
									if (anim.hasFlag(4)) {
										setAnimation(idleState);
									}
								} else if (animId == characterState) {
									if (anim.hasFlag(4)) {
										setAnimation(idleState);
									}
									fireShot();
								} else if (animId == throwState && anim.hasFlag(4)) {
									setAnimation(idleState);
								}
							}
							fireShot();
							BulletManager.enabled = false;
							pickUpWeapon();
							break;
						}
						case 10:
							if (!tryGrabLedge() && anim.hasFlag(4)) {
								setAction(0, -1, true);
							}
							fireShot();
							pickUpWeapon();
							break;
						case 11: {
							int takeOffState = LookupTable.indexTable[11][0];
							int flyState = LookupTable.indexTable[11][1];
							if (animId == takeOffState) {
								if (anim.hasFlag(4)) {
									setAnimation(flyState);
								}
								break;
							}
							if (animId == flyState) {
								if (Input.pressed(directionKey(false))) {
									turnAround();
								}
								boolean left = Input.held(4);
								boolean right = Input.held(8);
								boolean up = Input.held(1);
								boolean down = Input.held(2);
								int pushX = 0;
								int pushY = 0;
								// `flyVelX`/`flyVelY` are static and build up by 256 per frame to
								// at most ±2304. The key push of ±512 is added on top, and then
								// vertical speed is clamped to ±2048.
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
								if (velX == getDirection() * 2048) {
									velX = getDirection() * 2048;
								}
								// With no key held on an axis the speed on that axis is zero, even
								// though the stored build-up is kept.
								if (!Input.held(directionKey(true)) && !Input.pressed(directionKey(true))) {
									velX = 0;
								}
								if (!Input.held(1) && !Input.pressed(1) && !Input.held(2) && !Input.pressed(2)) {
									velY = 0;
								}
								if (Input.pressed(16) && !tryGrabLedge()) {
									setAction(0, -1, true);
								}
							}
							break;
						}
						case 12:
							if (anim.hasFlag(4)) {
								setAction(0, -1, true);
							}
							fireShot();
							pickUpWeapon();
							break;
						case 13:
							blinkTimer = 2;
							if (!tryGrabLedge()) {
								if (readStat(16402) != 1) {
									CGame.energyActive = true;
								}
								if (anim.hasFlag(4)) {
									setAction(0, -1, true);
								}
								super.tryLink();
							}
							if (currentSprite() != 15) {
								fireShot();
							}
							pickUpWeapon();
							break;
						case 14:
							if (Input.pressed(1)) {
								setState(15);
								setAnimation(LookupTable.indexTable[15][0]);
								anim.setFlag(8);
							} else if (Input.pressed(2)) {
								inAir = true;
								setState(6);
								startAnimation(LookupTable.indexTable[6][2], 8, 1);
								velX = 0;
							}
							fireShot();
							break;
						case 15:
							if (animId == LookupTable.indexTable[15][1]) {
								if (anim.hasFlag(4)) {
									setAction(14, -1, true);
									setDirection(getDirection());
								}
							} else if (animId == LookupTable.indexTable[15][0] && anim.hasFlag(4)) {
								performAttack();
							}
							fireShot();
							break;
						case 16:
							if (animId == LookupTable.indexTable[16][0]) {
								if (!checkHit()) {
									if (!Input.held(directionKey(true)) || anim.hasFlag(4)) {
										anim.setFlag(8);
										setAnimation(LookupTable.indexTable[16][1]);
									}
									if (Input.pressed(1)) {
										setAnimation(LookupTable.indexTable[16][2]);
									}
								}
							} else if (animId == LookupTable.indexTable[16][1]) {
								if (!tryStandUp() && Input.pressed(1)) {
									setAnimation(LookupTable.indexTable[16][2]);
								}
							} else if (animId == LookupTable.indexTable[16][2]) {
								if (anim.hasFlag(4)) {
									inAir = true;
									startAnimation(LookupTable.indexTable[16][3], 8, -1);
									turnAround();
								}
							} else if (animId == LookupTable.indexTable[16][3] && velY >= 0) {
								tryGrabLedge();
							}
							fireShot();
							break;
						case 18:
							getFrameRect(1, Actor.tmpRectA);
							// On the rope the frame edges are kept between `minX` and `maxX`, and
							// the actor is pinned to `ropeY`.
							if (posX + velX + (Actor.tmpRectA[0] << 8) < minX) {
								posX = minX - (Actor.tmpRectA[0] << 8);
								velX = 0;
							} else if (posX + velX + (Actor.tmpRectA[2] << 8) > maxX) {
								posX = maxX - (Actor.tmpRectA[2] << 8);
								velX = 0;
							}
							posY = ropeY;
							if (animId == LookupTable.indexTable[18][0]) {
								if (!Input.pressed(directionKey(true)) && !Input.held(directionKey(true))) {
									if (!Input.pressed(directionKey(false)) && !Input.pressed(directionKey(false))) {
										if (!Input.pressed(16384) && Input.pressed(2) && !onGround) {
											onRope = false;
											inAir = true;
											setState(6);
											startAnimation(LookupTable.indexTable[6][2], -1, 1);
										}
									} else {
										turnAround();
									}
								} else {
									setAnimation(LookupTable.indexTable[18][1]);
								}
							} else if (animId == LookupTable.indexTable[18][1]) {
								if (!Input.held(directionKey(true))) {
									setAnimation(LookupTable.indexTable[18][0]);
								} else if (Input.pressed(2) && !onGround) {
									onRope = false;
									inAir = true;
									setState(6);
									startAnimation(LookupTable.indexTable[6][2], -1, 1);
								}
								if (Input.pressed(16384)) {
								}
							} else if (animId == LookupTable.indexTable[18][2]) {
								if (anim.hasFlag(4)) {
									setAnimation(LookupTable.indexTable[18][0]);
								}
								super.tryLink();
							} else if (animId == LookupTable.indexTable[18][3] && anim.hasFlag(4)) {
								setAnimation(LookupTable.indexTable[18][0]);
							}
							fireShot();
							break;
						case 19:
							if (animId == LookupTable.indexTable[19][0]) {
								if (!Input.held(4) && !Input.held(8)) {
									if (Input.idle()) {
										setAction(0, -1, true);
									}
									break;
								}
								boolean pushLeft = Input.held(4);
								// Keeps pushing only while the actor is on the side opposite the
								// push direction. Otherwise it returns to idle.
								if (pushLeft && posX > attached.posX || !pushLeft && posX < attached.posX) {
									setAnimation(LookupTable.indexTable[19][2]);
								} else {
									setAction(0, -1, true);
								}
								followTarget();
								break;
							}
							if (animId == LookupTable.indexTable[19][2]) {
								followTarget();
								if (attached != null && (velX == 0 || animId == LookupTable.indexTable[19][2]
										&& (getDirection() == -1 && !Input.held(4) || getDirection() == 1 && !Input.held(8)))) {
									setAction(0, -1, true);
									getCollisionRect(1, Actor.tmpRectA);
									landOn(null, Actor.tmpRectA);
									velX = 0;
								}
							}
							break;
						case 22:
							if (anim.hasFlag(4)) {
								setAction(0, -1, true);
							}
							if (animId == characterAnims[stats[34]][0]) {
								fireShot();
								break;
							}
							if (animId == characterAnims[stats[34]][1]) {
								fireShot();
							}
							break;
						case 23:
							if (animId == LookupTable.indexTable[23][0] && anim.hasFlag(4)) {
								anim.clearFlag(8);
								hitFlash();
								setState(0);
								startAnimation(LookupTable.indexTable[0][0], 8, 3);
								posY += 256;
								anim.clearFlag(8);
							}
							fireShot();
							break;
						case 24: {
							int enterState = LookupTable.indexTable[24][9];
							// Ladder logic runs only while no side key is used. A side key sets or
							// clears the facing flag, clears input, and plays the entry pose
							// again.
							ladder: {
								if (!Input.held(4) && !Input.pressed(4)) {
									if (!Input.held(8) && !Input.pressed(8)) {
										if (!landing && !hitTopEdge) {
											setAction(0, -1, true);
										} else if (animId == enterState) {
											if (anim.hasFlag(4)) {
												setAnimation(LookupTable.indexTable[24][0]);
												anim.setFlag(4);
											}
											break ladder;
										}
										if (animId == LookupTable.indexTable[24][0]) {
											boolean up = Input.held(1) | Input.pressed(1);
											boolean down = Input.held(2) | Input.pressed(2);
											if (velY < 0 && !landing && !touchLeft) {
												getCollisionRect(1, Actor.tmpRectA);
												// Snaps the feet to the last pixel row of the tile
												// that holds the top edge. Example: top 37 → 37/16 =
												// 2 → 32 → +15 = 47 px → 12032.
												posY = (Actor.tmpRectA[1] / 16 << 4) + 16 - 1 << 8;
												anim.clearFlag(10);
												setAnimation(LookupTable.indexTable[24][2]);
											} else {
												if (velY > 0 && onGround) {
													down = true;
													anim.setFlag(4);
												} else if (velY > 0 && !hitTopEdge) {
													tryGrabLedge();
												}
												anim.clearFlag(1);
												if (params[0] == 1) {
													anim.setFlag(4);
													params[0] = 0;
												}
												if (anim.hasFlag(4)) {
													if (up && velY <= 0 || down && velY >= 0) {
														if (!up || !touchLeft) {
															if (anim.frameIndex == 0) {
																anim.setFlag(8);
																anim.clearFlag(2);
																setAnimation(LookupTable.indexTable[24][0]);
															} else {
																anim.setFlag(8);
																anim.setFlag(2);
																setAnimation(LookupTable.indexTable[24][0]);
															}
															// Each climb cycle moves 4 px per frame (1024) up or
															// down.
															velY = up ? -1024 : 1024;
														}
														if (down) {
															if (onGround) {
																getCollisionRect(1, Actor.tmpRectA);
																posY = (Actor.tmpRectA[3] / 16 << 4) + 16 - 1 << 8;
																anim.clearFlag(10);
																anim.setFlag(8);
																setAnimation(LookupTable.indexTable[24][1]);
															}
														} else if (up && !landing && !touchLeft) {
															getCollisionRect(1, Actor.tmpRectA);
															posY = (Actor.tmpRectA[1] / 16 << 4) + 16 - 1 << 8;
															anim.clearFlag(10);
															setAnimation(LookupTable.indexTable[24][2]);
														}
													} else {
														anim.pendingFrame = -1;
														velY = 0;
													}
												}
											}
										} else if (animId == LookupTable.indexTable[24][1]) {
											if (anim.hasFlag(4)) {
												anim.clearFlag(8);
												if (!anim.hasFlag(2)) {
													setAction(0, -1, true);
												} else {
													anim.clearFlag(2);
													anim.setFlag(1);
													setAnimation(LookupTable.indexTable[24][0]);
													// Lifts the actor by the frame's bottom bound plus
													// one pixel, so it sits above the ledge it just
													// climbed.
													posY -= anim.bounds[3] + 1 << 8;
													params[0] = 1;
												}
											}
										} else if (animId == LookupTable.indexTable[24][2]) {
											if (anim.hasFlag(2)) {
												if (anim.hasFlag(4)) {
													anim.setFlag(1);
													params[0] = 1;
													setAnimation(LookupTable.indexTable[24][0]);
												}
											} else if (anim.hasFlag(4)) {
												setAction(0, -1, true);
											}
										} else if (animId == LookupTable.indexTable[24][6]) {
											super.tryLink();
											if (velY > 0 && !landing) {
												tryGrabLedge();
											}
											if (onGround) {
												getCollisionRect(1, Actor.tmpRectA);
												posY = (Actor.tmpRectA[3] / 16 << 4) + 16 - 1 << 8;
												setAction(0, -1, true);
											}
										} else if (animId == LookupTable.indexTable[24][7]) {
											updateFalling();
											if (anim.hasFlag(4)) {
												posY += anim.bounds[3] << 8;
												anim.setFlag(8);
												setAnimation(LookupTable.indexTable[6][2]);
											}
										} else if (animId == LookupTable.indexTable[6][2]) {
											updateFalling();
											if (anim.hasFlag(4)) {
												clearFlag(0x40400000);
												tryGrabLedge();
											} else {
												if (onGround) {
													anim.clearFlag(8);
													setAction(10, -1, true);
												}
												if (landing) {
													setState(24);
													anim.setFlag(1);
													params[0] = 1;
													setAnimation(LookupTable.indexTable[24][0]);
													posX = hitX;
													// Hangs the actor from the grab point by the height
													// of the hang frame.
													posY = hitY - (anim.bounds[3] - anim.bounds[1] << 8);
												}
											}
										} else if (animId == LookupTable.indexTable[24][8]) {
											if (anim.hasFlag(4)) {
												setAnimation(LookupTable.indexTable[24][0]);
											}
										} else if (animId == LookupTable.indexTable[24][5]) {
											super.tryLink();
											if (anim.hasFlag(4)) {
												setAnimation(LookupTable.indexTable[24][0]);
											}
										}
									} else {
										Input.clear();
										clearFlag(0x80000001);
										if (anim.hasFlag(4)) {
											setAnimation(enterState);
										}
									}
								} else {
									Input.clear();
									setFlag(0x80000001);
									if (anim.hasFlag(4)) {
										setAnimation(enterState);
									}
								}
							}
							fireShot();
							break;
						}
						case 25:
							if (overlapping && (Input.pressed(1) || Input.held(1))) {
								posX = hitX;
								posY = hitY;
								setState(14);
								setAnimation(LookupTable.indexTable[14][0]);
								setFlag(8);
							}
							if (animId == LookupTable.indexTable[25][0] && anim.hasFlag(4)) {
								setAnimation(LookupTable.indexTable[25][1]);
							}
							if (animId == LookupTable.indexTable[25][1]) {
								if (Input.pressed(1)) {
									setAnimation(LookupTable.indexTable[25][2]);
								}
								if (Input.pressed(2)) {
									setAnimation(LookupTable.indexTable[25][3]);
								}
							} else if (animId == LookupTable.indexTable[25][2]) {
								if (!Input.held(1)) {
									setAnimation(LookupTable.indexTable[25][1]);
								} else {
									getCollisionRect(1, Actor.tmpRectA);
									// Climbing stops at `floorY`.
									if (Actor.tmpRectA[3] < this.floorY) {
										velY = 0;
									}
								}
							} else if (animId == LookupTable.indexTable[25][3]) {
								if (!Input.held(2)) {
									setAnimation(LookupTable.indexTable[25][1]);
								}
								getCollisionRect(1, Actor.tmpRectA);
								if (Actor.tmpRectA[3] > ceilingY) {
									tryGrabLedge();
								}
							}
							fireShot();
							break;
						case 26:
							updateRopeSwing();
							fireShot();
							break;
						case 28:
							if (anim.hasFlag(4)) {
								if (prevAnimId == 9) {
									setAction(prevAnimId, -1, false);
									setAnimation(9);
								} else {
									setAction(0, -1, true);
								}
							}
							fireShot();
							BulletManager.enabled = true;
							break;
						case 29:
							if (anim.hasFlag(4)) {
								Timing.slowMode = false;
								if (isCoop) {
									animId = 4;
									spriteId = 16;
								} else {
									animId = 4;
									spriteId = weaponSprite[CGame.currentWeapon];
								}
								// A new animation object is built because the sprite sheet
								// changed. Crouch is restored if the switch began from it.
								anim = new Animation(GameData2.sprites[spriteId], posX >> 8, posY >> 8);
								if (prevAnimId == 9) {
									setAction(9, -1, true);
									break;
								}
								setAction(0, -1, true);
							}
							break;
						case 30:
							if (!tryGrabLedge()) {
								if (anim.hasFlag(4)) {
									setAction(0, -1, true);
								}
								super.tryLink();
							}
							fireShot();
							pickUpWeapon();
							break;
						case 31:
							if (!handleWeaponSwitch()) {
								if (anim.hasFlag(4)) {
									switch (CGame.currentWeapon) {
										case 0:
											// The pistol refills without using a spare magazine.
											// Weapons 1 and 2 use one each time while any are
											// left.
											ammo[CGame.currentWeapon] = 15;
											break;
										case 1:
											ammo[CGame.currentWeapon] = 30;
											if (extraLives[CGame.currentWeapon] > 0) {
												extraLives[CGame.currentWeapon]--;
											}
											break;
										case 2:
											ammo[CGame.currentWeapon] = 7;
											if (extraLives[CGame.currentWeapon] > 0) {
												extraLives[CGame.currentWeapon]--;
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
							// Leaving reload by a weapon switch skips the rope and grab flag reset
							// at the end of the switch.
							break stateUpdate;
						case 32:
							if (anim.hasFlag(4)) {
								setAction(0, -1, true);
							}
							break;
						default:
							break;
					}
					// These grab requests last for one update. They must be set again before the
					// next one.
					onRope = false;
					wantsDive = false;
					wantsSpecial = false;
				}
			}
			if (CGame.gameState == 2 || CGame.gameState == 23) {
				return false;
			}
			applyMovement();
			if (finished) {
				CGame.setState(23);
			}
			if (Camera.bounded) {
				clampToView(Camera.viewRect);
			}
		}
		return true;
	}

	/**
	 * Changes state and, when `updateFrame` is set, picks the default animation for that state. It
	 * always clears `inAir`, so callers that need it set it again afterwards. A `subtype` other
	 * than -1 is set as an animation flag.
	 */
	public final boolean setAction(int category, int subtype, boolean updateFrame) {
		setState(category);
		inAir = false;
		if (subtype != -1) {
			anim.setFlag(subtype);
		}
		if (updateFrame) {
			frame: switch (category) {
				case 0:
					setAnimation(LookupTable.indexTable[0][0]);
					break;
				case 1:
					if (moveMode == 1) {
						setAnimation(LookupTable.indexTable[1][1]);
						break;
					}
					if (moveMode == 3) {
						setAnimation(LookupTable.indexTable[1][2]);
						break;
					}
					setAnimation(LookupTable.indexTable[1][0]);
					break;
				case 2:
					setAnimation(LookupTable.indexTable[2][0]);
					break;
				case 5:
					if (reloadRequested) {
						setAnimation(LookupTable.indexTable[5][1]);
						break;
					}
					setAnimation(LookupTable.indexTable[5][0]);
					break;
				case 6:
					setAnimation(LookupTable.indexTable[6][1]);
					break;
				case 9:
					if (animId == LookupTable.indexTable[22][0]) {
						playAnimation(LookupTable.indexTable[9][7], 1, 1);
						break;
					}
					setAnimation(LookupTable.indexTable[9][2]);
					break;
				case 10:
					if (animId == LookupTable.indexTable[6][4]) {
						startAnimation(LookupTable.indexTable[10][1], 8, -1);
						break;
					}
					startAnimation(LookupTable.indexTable[10][0], 8, -1);
					break;
				case 11:
					setAnimation(LookupTable.indexTable[11][0]);
					break;
				case 12:
					setAnimation(LookupTable.indexTable[12][0]);
					break;
				case 13:
					setAnimation(LookupTable.indexTable[13][0]);
					break;
				case 14:
					setAnimation(LookupTable.indexTable[14][0]);
					break;
				case 18:
					setAnimation(LookupTable.indexTable[18][0]);
					break;
				case 22:
					setAnimation(LookupTable.indexTable[22][0]);
					break;
				case 24:
					anim.setFlag(10);
					setAnimation(LookupTable.indexTable[24][1]);
					break;
				case 28:
					setAnimation(LookupTable.indexTable[28][0]);
					break;
				case 29:
					if (isCoop) {
						Timing.slowMode = true;
						CGame.weaponSwitching = true;
						setAnimation(49);
						break;
					}
					if (spriteId == 16) {
						Timing.slowMode = true;
						CGame.weaponSwitching = true;
						setAnimation(46);
						break;
					}
					// Weapon 0, and weapon 1 when it was not reached through weapon 2, use the
					// first switch animation. Weapon 2 and the other weapon 1 case use the second.
					// Any other index sets no animation.
					switch (CGame.currentWeapon) {
						case 0:
							setAnimation(LookupTable.indexTable[29][0]);
							break frame;
						case 1:
							if (selectedWeapon != 2) {
								setAnimation(LookupTable.indexTable[29][0]);
								break frame;
							}
							break;
						case 2:
							break;
						default:
							break frame;
					}
					setAnimation(LookupTable.indexTable[29][1]);
					break;
				case 30:
					setAnimation(LookupTable.indexTable[0][2]);
					break;
				case 31:
					setAnimation(46);
					break;
				case 32:
					setAnimation(47);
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
		switch (GameData2.actorKinds[projectile.type]) {
			case 21:
			case 23:
			case 29:
			case 30: {
				if (this.attached == projectile && this.attached != null) {
					this.attached.getCollisionRect(1, Actor.tmpRectA);
					getCollisionRect(1, Actor.tmpRectB);
					if (this.attached == projectile && !game.GameUtils.intersects(Actor.tmpRectA, Actor.tmpRectB)) {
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
					this.attached.getCollisionRect(1, Actor.tmpRectA);
					getCollisionRect(1, Actor.tmpRectB);
					if (this.attached == projectile && !game.GameUtils.intersects(Actor.tmpRectA, Actor.tmpRectB)) {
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
					this.attached.getCollisionRect(1, Actor.tmpRectA);
					getCollisionRect(1, Actor.tmpRectB);
					if (this.attached == projectile && !game.GameUtils.intersects(Actor.tmpRectA, Actor.tmpRectB)) {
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
					this.attached.getCollisionRect(1, Actor.tmpRectA);
					getCollisionRect(1, Actor.tmpRectB);
					if (this.attached == projectile && !game.GameUtils.intersects(Actor.tmpRectA, Actor.tmpRectB)) {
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
		return true;
	}

	@Override
	public final byte[][] getCollisionMasks() {
		return new byte[][] { Actor.defaultMasks, new byte[0] };
	}

	/**
	 * Clears every stat, then applies level 1 values. The grenade count and its cap are both set
	 * to 10.
	 */
	public final void resetStats() {
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		setStatsForLevel(1);
		stats[33] = 1;
		stats[34] = 0;
		grenadeMax = 10;
		stats[37] = 10;
	}

	@Override
	public final boolean setState(int value) {
		super.setState(value);
		// Bit 1 is set only in idle, walk or run with nothing attached.
		if (value != 1 && value != 0 && value != 2 || attached != null) {
			attributes &= ~1;
		} else {
			attributes |= 1;
		}
		collisionMask = 1548;
		switch (value) {
			case 26:
				// Entering the hook swing: hang straight down at angle 64 at full rope length,
				// with the first swing going away from the facing.
				posX = hookX;
				posY = hookY + (chargeLevel << 8);
				turning = getDirection() == -1;
				swingAngle = 64;
				swingArmed = true;
				firstSwing = false;
				canSwingLeft = true;
				canSwingRight = true;
				swingSpeed = getDirection() == -1 ? 8 : -8;
				swingStep = getDirection() == -1 ? swingAccel : -swingAccel;
				// Clears bit 0x1000000 and sets 0x20. Both are undone when leaving the hook.
				attributes &= 0xfeffffff;
				attributes |= 0x20;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Back to the base form: actor 0, sprite 0, 2000 health. Co-op ends through the switch
	 * animation.
	 */
	public final void syncDir() {
		actorId = 0;
		animId = 7;
		spriteId = 0;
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
		// About 12 frames of flicker after a hit that lands.
		if (super.hurt(headIdx)) {
			// 无敌
			blinkTimer = 12;
			return true;
		}
		return false;
	}

	@Override
	public final void tryLink() {
		super.tryLink();
	}

	@Override
	public final void onTick() {
		// Carried actors (attribute 32) are tested with this actor's velocity including
		// `carryVelX`. The carry is added only for the `canStandOn` call and removed after it.
		// Pushable actors (attribute 16) are attached when within 10 px and on the ground, and let
		// go otherwise.
		for (int j = CGame.firstActor; j != -1; j = CGame.nextActor[j]) {
			Actor t = CGame.actors[j];
			if (t.hasAttribute(32)) {
				if (carryVelX != 0) {
					velX += carryVelX;
				}
				if (t != this && canStandOn(t)) {
					hitFlash();
				}
				if (carryVelX != 0) {
					velX -= carryVelX;
				}
			} else if (t != this && t.hasAttribute(16)) {
				t.getFrameRect(1, Actor.tmpRectB);
				if (!t.onGround) {
					CGame.player.setTarget(2, this);
				} else if (isWithin(t.posX, t.posY, Actor.tmpRectB, 10)) {
					setTarget(1, t);
					contactFlags = contactWith(t, 6);
					hitFlash();
				} else {
					setTarget(2, t);
				}
			}
		}
	}

	/**
	 * Pendulum step. When `swingSpeed` changes sign the swing turns and both pushes are re-armed.
	 * When it passes the centre (64) while armed at |speed| ≤ 2, it comes to rest. Otherwise the
	 * speed goes on, capped at `maxSwingSpeed`, and the angle stays within 0–128.
	 */
	public final void updateSwingPhysics() {
		if (!firstSwing) {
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
					if (state == 26) {
						posX = hookX;
					}
					canSwingRight = true;
					canSwingLeft = true;
					return;
				}

				// Past the centre the acceleration flips, so the actor slows on the way up the far
				// side.
				swingStep = -swingStep;
				swingArmed = false;
				swingAngle = 64;
			}

			swingSpeed += swingStep;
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

/*
 * Runs a fixed pool of 100 projectile records stored as short arrays. spawn fills free slots from
 * FlyerData templates, updateAll moves each active record by its motion kind and resolves tile and
 * actor hits, and draw advances its animation frames and frees it when a finished animation calls
 * for it. Every bullet and effect paints through one shared AnimationPlayer, created lazily by the
 * first record that needs it. The static scratch boxes hitBox and otherBox are overwritten by each
 * collision test. Angles are whole degrees with 90 pointing up on screen, turned into velocities
 * through 2^20 fixed-point sine and tangent tables.
 */
package unnamed;

import game.CGame;
import game.Debug;
import game.GameUtils;

import javax.microedition.lcdui.Graphics;

public final class BulletManager {

	/**
	 * Each row is one slot. Index 22 marks it active (0 free) and 0 holds its motion kind (-1 once
	 * it only plays a follow-up animation). 2 and 19 are the animation and frame, 3 the damage, 5
	 * the speed, 7/8 the acceleration and 12 the delay. 13/14 are the position, 15/16 the
	 * velocity, 21 the flip, 23 the owner, and 24 a per-kind counter or target.
	 */
	private static short[][] bullets;
	/**
	 * Index 10 marks an effect active, 2 is its delay in drawEffects calls, 0 its animation and
	 * 5/6 its position.
	 */
	private static short[][] effects;
	static boolean enabled;
	/**
	 * Scratch rectangles (left, top, right, bottom) filled by computeBox or getBounds just before
	 * each test reads them.
	 */
	private static short[] hitBox;
	private static short[] otherBox;
	public static AnimationPlayer animation;
	/**
	 * Replaced by a fresh copy of hitBox whenever an owner-1 bullet hits an actor of class 201.
	 */
	private static short[] savedBox;
	/**
	 * Five groups of three angles: up, the upper diagonals, horizontal, the lower diagonals and
	 * down. A heading takes the group of the first entry within 23 degrees, and that group index
	 * (entry index / 3) is added to the base animation id.
	 */
	private static short[] directionAngles;

	// Sine of 0..90 degrees in fixed point, scaled by 2^20.
	private static final int[] sinTable;

	// Tangent of 0..90 degrees in fixed point, scaled by 2^20.
	private static final int[] tangentTable;

	static {
		bullets = new short[100][36];
		effects = new short[20][13];
		enabled = false;
		hitBox = new short[4];
		otherBox = new short[4];
		savedBox = new short[4];
		directionAngles = new short[] { 90, 90, 90, 45, 135, 135, 0, 180, 360, 225, 315, 315, 270, 270, 270 };

		sinTable = new int[] { 0, 18300, 36594, 54878, 73144, 91389, 109606, 127789, 145933, 164033, 182083, 200077,
				218011, 235878, 253673, 271391, 289026, 306573, 324027, 341382, 358634, 375776, 392803, 409711, 426494,
				443147, 459665, 476043, 492276, 508359, 524287, 540056, 555660, 571095, 586356, 601438, 616337, 631048,
				645567, 659890, 674011, 687927, 701634, 715127, 728402, 741455, 754282, 766879, 779243, 791370, 803255,
				814896, 826289, 837430, 848315, 858943, 869308, 879409, 889242, 898805, 908093, 917105, 925837, 934288,
				942453, 950332, 957921, 965219, 972222, 978930, 985339, 991448, 997255, 1002758, 1007955, 1012846,
				1017428, 1021701, 1025662, 1029310, 1032645, 1035666, 1038371, 1040760, 1042831, 1044585, 1046021,
				1047138, 1047937, 1048416, 1048576 };

		// Entry 45 is about 2^20, a ratio of 1. The last entry is Integer.MAX_VALUE, so every
		// non-negative ratio falls inside some pair of neighbours.
		tangentTable = new int[] { 0, 18302, 36617, 54953, 73323, 91738, 110209, 128748, 147367, 166078, 184892, 203822,
				222881, 242082, 261439, 280965, 300674, 320581, 340702, 361053, 381650, 402510, 423652, 445094, 466856,
				488959, 511424, 534276, 557537, 581235, 605395, 630048, 655223, 680953, 707273, 734220, 761835, 790158,
				819237, 849120, 879859, 911513, 944142, 977812, 1012598, 1048575, 1085832, 1124460, 1164561, 1206248,
				1249644, 1294883, 1342116, 1391507, 1443241, 1497521, 1554577, 1614665, 1678072, 1745123, 1816186,
				1891681, 1972084, 2057946, 2149899, 2248678, 2355140, 2470290, 2595316, 2731633, 2880938, 3045285,
				3227185, 3429737, 3656819, 3913338, 4205608, 4541881, 4933162, 5394455, 5946770, 6620448, 7461005,
				8539966, 9976534, 11985278, 14995335, 20008021, 30027287, 60072878, Integer.MAX_VALUE };
	}

	/**
	 * Uses cos(a) = sin(90 - a) on the 91-entry table, so angle must be 0..90; cos(0) reads
	 * sinTable[90] = 2^20.
	 */
	private static final int cos(final int angle) {
		return BulletManager.sinTable[BulletManager.sinTable.length - 1 - angle];
	}

	/**
	 * Turns the vector from (x1, y1) to (x2, y2) into degrees counter-clockwise from the right,
	 * with screen y growing downward. The ratio |dy/dx| gives a 0..90 base angle, which the sign
	 * cases mirror into the right quadrant. For dx 10, dy -10 the ratio is 2^20 and angleFromRatio
	 * returns 45; for dx -10, dy 10 the result becomes 225.
	 */
	private static int angleBetween(final int x1, final int y1, final int x2, final int y2) {
		int angle = 0;
		final int y3 = y2 - y1;
		final int x3 = x2 - x1;
		if (x3 != 0 && y3 != 0) {
			angle = angleFromRatio(Math.abs((y3 << 20) / x3));
			if (x3 < 0 && y3 < 0) {
				angle = 180 - angle;
			} else if (x3 < 0 && y3 > 0) {
				angle += 180;
			} else if (x3 > 0 && y3 > 0) {
				angle = 360 - angle;
			}
		} else if (x3 == 0) {
			// A vertical vector: down gives 270, while up and the zero vector both give 90.
			if (y3 > 0) {
				angle = 270;
			} else {
				angle = 90;
			}
		} else if (y3 == 0 && x3 <= 0) {
			// Reached only for dx < 0; dx > 0 with dy 0 keeps the initial 0.
			angle = 180;
		}
		return angle;
	}

	// Returns the side of the bullet's box that ran into a solid tile and snaps the bullet to it, or -1.
	private static int hitSide(final short[] bullet) {
		int result;
		// Bullets without the tile-collision flag (template flag bit 0x20) never hit tiles.
		if (bullet[28] == 0) {
			result = -1;
		} else {
			final short dx = bullet[15];
			final short dy = bullet[16];
			short edgeX = bullet[13];
			short edgeY = bullet[14];
			final int flipped = (bullet[21] == 1) ? 1 : 0;
			// Splits the move so that no probe advances more than about one 16-pixel tile per
			// axis. Velocity (40, 5) gives max(40/16+1, 5/16+1) = 3 steps of (13, 1).
			int steps = Math.abs(bullet[15]) / 16 + 1;
			final int stepsY = Math.abs(bullet[16]) / 16 + 1;
			if (steps < stepsY) {
				steps = stepsY;
			}
			result = -1;
			// The box is taken at the current position, and probes add the partial step to its
			// leading edge without moving the bullet.
			computeBox(bullet, hitBox);
			// A zero-size box has no edges to probe, so it counts as no hit.
			if (hitBox[0] == hitBox[2] && hitBox[1] == hitBox[3]) {
				System.out.println("BOX is null");
			} else {
				short stepX;
				short stepY;
				if (steps > 1) {
					stepX = (short) (bullet[15] / steps);
					stepY = (short) (bullet[16] / steps);
				} else {
					stepX = bullet[15];
					stepY = bullet[16];
				}
				// The base step is added each pass. With 3 steps and base 13 the probes are at 13,
				// 26 and 39, so the last probe reaches the full velocity.
				final short baseX = stepX, baseY = stepY;
				for (int j = 0; j < steps; ++j, stepX += baseX, stepY += baseY) {
					// Horizontal probe: the leading side is the right edge when moving right, or
					// the left edge for a flipped bullet. It is tested at the box's top row, then
					// its bottom row.
					if (dx != 0) {
						if (dx > 0) {
							edgeX = (short) (((flipped != 0) ? hitBox[0] : hitBox[2]) + stepX);
						} else if (dx < 0) {
							edgeX = (short) (((flipped != 0) ? hitBox[2] : hitBox[0]) + stepX);
						}
						edgeY = hitBox[1];
						final int tileX = edgeX / 16;
						final int tileY = edgeY / 16;
						// A tile for which Actor.isMovable is true stops the bullet. x snaps to
						// the tile's left edge (tileX * 16) when moving right or its right edge
						// when moving left, and 2 reports a hit at the top row.
						if (Actor.isMovable(CGame.level.map.tileAt(tileX, tileY))) {
							if (dx > 0) {
								bullet[13] = (short) (tileX << 4);
							} else if (dx < 0) {
								bullet[13] = (short) (tileX + 1 << 4);
							}
							return 2;
						}
						edgeY = hitBox[3];
						final int bottomTileY = edgeY / 16;
						// The same test at the bottom row reports 0.
						if (Actor.isMovable(CGame.level.map.tileAt(tileX, bottomTileY))) {
							if (dx > 0) {
								bullet[13] = (short) (tileX << 4);
							} else if (dx < 0) {
								bullet[13] = (short) (tileX + 1 << 4);
							}
							return 0;
						}
					}
					// Vertical probe: the leading edge is the bottom when falling and the top when
					// rising. It is tested at the left column (3) and then the right column (1),
					// snapping y to the tile boundary the same way; the columns do not include the
					// x step.
					if (dy != 0) {
						if (dy > 0) {
							edgeY = (short) (hitBox[3] + stepY);
						} else if (dy < 0) {
							edgeY = (short) (hitBox[1] + stepY);
						}
						final int tileX = hitBox[0] / 16;
						final int tileY = edgeY / 16;
						if (Actor.isMovable(CGame.level.map.tileAt(tileX, tileY))) {
							if (dy > 0) {
								bullet[14] = (short) (tileY << 4);
							} else if (dy < 0) {
								bullet[14] = (short) (tileY + 1 << 4);
							}
							return 3;
						}
						edgeX = hitBox[2];
						final int rightTileX = edgeX / 16;
						if (Actor.isMovable(CGame.level.map.tileAt(rightTileX, tileY))) {
							if (dy > 0) {
								bullet[14] = (short) (tileY << 4);
							} else if (dy < 0) {
								bullet[14] = (short) (tileY + 1 << 4);
							}
							return 1;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Steps every active slot whose delay has run out: motion by kind, then hit tests unless owner
	 * is 2, then freeing slots that left the view. Motion needs a live kind and either nonzero
	 * damage or owner 2, so a record that recycle turned into a follow-up animation stays still.
	 */
	public static final void updateAll() {
		for (int i = 0; i < BulletManager.bullets.length; i++) {
			if (BulletManager.bullets[i][22] != 0) {
				if (BulletManager.bullets[i][12] <= 0) {
					final short[] bullet = BulletManager.bullets[i];
					if (bullet[22] != 0) {
						if (bullet[0] != -1 && (bullet[3] != 0 || bullet[23] == 2)) {
							bullet[12]--;
							if (bullet[12] <= 0) {
								// Before moving, a tile-colliding bullet that already touches a
								// tile in game state 4 switches to its follow-up or is freed.
								// hitSide may also have snapped its position.
								if (bullet[22] == 1 && bullet[28] == 1 && CGame.state == 4
										&& hitSide(bullet) >= 0) {
									recycle(bullet, true);
								} else {
									switch (bullet[0]) {
									// Homing: five accelerated straight steps, then one step that
									// drops the acceleration and turns the speed into a rightward
									// velocity of that size, then steering every step. Nothing
									// moves outside state 4.
									case 6:
										if (CGame.state == 4) {
											if (bullet[26] < 5) {
												++bullet[26];
												bullet[13] += bullet[15];
												bullet[14] += bullet[16];
												bullet[15] += bullet[7];
												bullet[16] += bullet[8];
											} else if (bullet[26] == 5) {
												++bullet[26];
												bullet[8] = 0;
												bullet[7] = 0;
												// The magnitude from GameUtils.approxDistance
												// becomes the speed [5] that velocityFor uses on
												// later steps.
												bullet[5] = (short) GameUtils.approxDistance(bullet[15], bullet[16]);
												bullet[15] = bullet[5];
												bullet[16] = 0;
											} else {
												Actor actor = null;
												// A target is claimed by writing this slot into the
												// actor's pathIdx. If another bullet has since
												// claimed it, or there is none, the actor from
												// Actor.findNearest(200, x, y) is claimed instead,
												// or -1 is stored.
												if (bullet[24] < 0 || CGame.actors[bullet[24]].pathIdx != i) {
													actor = Actor.findNearest(200, (int) bullet[13], (int) bullet[14]);
													if (actor != null) {
														bullet[24] = (short) actor.slotIndex;
														actor.pathIdx = i;
													} else {
														bullet[24] = -1;
													}
												} else {
													actor = CGame.actors[bullet[24]];
												}
												if (actor != null) {
													actor.getBounds(1, Actor.tmpRectA);
													// Aims at the center of the actor's bounds.
													int targetAngle = angleBetween(bullet[13], bullet[14],
															Actor.tmpRectA[0] + Actor.tmpRectA[2] >> 1,
															Actor.tmpRectA[1] + Actor.tmpRectA[3] >> 1);
													final short vx = bullet[15];
													final short vy = bullet[16];
													// Current heading from the velocity, by the same
													// quadrant rules as angleBetween, except that a
													// rightward velocity gives 0.
													int currentAngle;
													if (vx != 0 && vy != 0) {
														currentAngle = angleFromRatio(Math.abs((vy << 20) / vx));
														if (vx < 0 && vy < 0) {
															currentAngle = 180 - currentAngle;
														} else if (vx < 0 && vy > 0) {
															currentAngle += 180;
														} else if (vx > 0 && vy > 0) {
															currentAngle = 360 - currentAngle;
														}
													} else if (vx == 0) {
														if (vy > 0) {
															currentAngle = 270;
														} else {
															currentAngle = 90;
														}
													} else if (vy == 0) {
														if (vx > 0) {
															currentAngle = 0;
														} else {
															currentAngle = 180;
														}
													} else {
														currentAngle = 0;
													}
													// Turn at most 45 degrees per step towards the target.
													if (Math.abs(targetAngle - currentAngle) > 45
															&& Math.abs(targetAngle - currentAngle) < 315) {
														// Differences over 180 wrap round 0, so the turn
														// goes the other way: heading 0 and target 200 gives
														// -45, wrapped to 315. Differences within 45 of a
														// full circle, like 350 to 10, are taken directly.
														if (Math.abs(targetAngle - currentAngle) <= 180) {
															targetAngle = currentAngle + (targetAngle > currentAngle ? 45 : -45);
														} else {
															targetAngle = currentAngle + (targetAngle > currentAngle ? -45 : 45);
														}
													}
													// Brings the heading back into 0..360 for
													// velocityFor and the direction lookup.
													if (targetAngle < 0) {
														targetAngle += 360;
													} else if (targetAngle > 360) {
														targetAngle -= 360;
													}
													final int[] velocity = velocityFor(bullet[5], targetAngle);
													bullet[15] = (short) velocity[0];
													bullet[16] = (short) velocity[1];
													int direction = 0;
													int j = 0;
													// Heading 130 is within 23 of 135 in group 1, so the
													// animation becomes base + 1.
													while (j < BulletManager.directionAngles.length) {
														if (Math.abs(targetAngle - BulletManager.directionAngles[j]) <= 23) {
															direction = j / 3;
															break;
														}
														++j;
													}
													bullet[2] = (short) (direction + bullet[25]);
													if (bullet[15] < 0) {
														bullet[21] = 1;
													} else {
														bullet[21] = 0;
													}
												}
												// With no target the bullet keeps its last velocity.
												bullet[13] += bullet[15];
												bullet[14] += bullet[16];
											}
										}
										break;
									case 2:
										// Re-aims on every step at a point 17 pixels above the
										// player, using positions shifted right by 8.
										final int angleToPlayer = angleBetween(bullet[13], bullet[14],
												CGame.player.posX >> 8, (((Actor) CGame.player).posY >> 8) - 17);
										final int[] aimVelocity = velocityFor(bullet[5], angleToPlayer);
										bullet[15] = (short) aimVelocity[0];
										bullet[16] = (short) aimVelocity[1];
										bullet[13] += bullet[15];
										bullet[14] += bullet[16];
										// The post-increment lets the check see 0..15, so after 16
										// aimed steps the kind becomes 0. The bullet then flies on
										// with its last velocity plus acceleration.
										if (bullet[24]++ >= 15) {
											bullet[0] = 0;
										}
										break;
									case 0:
									case 1:
									case 7:
									case 8:
									case 9:
										// Moves by the velocity first and only then adds
										// acceleration, so a change in acceleration shows one step
										// later.
										bullet[13] += bullet[15];
										bullet[14] += bullet[16];
										bullet[15] += bullet[7];
										bullet[16] += bullet[8];
										break;
									// Bouncing: on a hit at side 3 or 1, vy is reversed and
									// halved, y steps back by the new vy, and vx is halved. Sides
									// 0 or 2 do the same with the axes swapped. Falling at vy 6
									// onto a floor gives vy -3, and each bounce counts in [24].
									case 3:
										bullet[13] += bullet[15];
										bullet[14] += bullet[16];
										bullet[15] += bullet[7];
										bullet[16] += bullet[8];
										if (bullet[22] == 1 && bullet[28] == 1) {
											final int side = hitSide(bullet);
											if (side == 3 || side == 1) {
												if (bullet[16] != 0) {
													bullet[16] = (short) (-bullet[16] / 2);
													bullet[14] += bullet[16];
													bullet[15] /= 2;
													++bullet[24];
												}
												break;
											}
											if (side == 0 || side == 2) {
												if (bullet[15] != 0) {
													bullet[15] = (short) (-bullet[15] / 2);
													bullet[13] += bullet[15];
													bullet[16] /= 2;
													++bullet[24];
												}
												break;
											}
										}
										// After four bounces the bullet turns into its follow-up
										// or is freed. The break on a bounce step skips this check
										// until the next step.
										if (bullet[24] >= 4) {
											recycle(bullet, true);
										}
										break;
									// [24] holds the launch vy. Once the sign of vy differs from
									// it (XOR negative), vertical motion stops and the bullet
									// flies level at full speed, leftward if vx is 0. Launch vy -5
									// with acceleration 1 levels off when vy reaches 0.
									case 5:
										bullet[13] += bullet[15];
										bullet[14] += bullet[16];
										bullet[15] += bullet[7];
										bullet[16] += bullet[8];
										if ((bullet[24] ^ bullet[16]) < 0) {
											bullet[16] = 0;
											bullet[8] = 0;
											bullet[15] = (short) (bullet[15] > 0 ? (int) bullet[5] : -bullet[5]);
										}
										break;
									// [24] holds the launch vy. When vy shares the acceleration's
									// sign and has reached the launch magnitude, the acceleration
									// flips and is applied once more, so vy swings between about
									// ±|launch vy|. Launch -4 with acceleration 1 climbs to 4,
									// then flips to acceleration -1 and vy 3.
									case 4:
										bullet[13] += bullet[15];
										bullet[14] += bullet[16];
										bullet[15] += bullet[7];
										bullet[16] += bullet[8];
										if ((bullet[16] ^ bullet[8]) > 0 && Math.abs(bullet[16]) >= Math.abs(bullet[24])) {
											bullet[8] = (short) (-bullet[8]);
											bullet[16] += bullet[8];
										}
										break;
									default:
										break;
									}
								}
							}
						}
					}
					// Owner-2 bullets never hit actors or the player.
					if (BulletManager.bullets[i][23] != 2) {
						collideWithTargets(BulletManager.bullets[i]);
					}
					// A bullet that left the view is freed outright, with no follow-up animation.
					if (BulletManager.bullets[i][22] == 1) {
						if (!isInBounds(BulletManager.bullets[i])) {
							recycle(BulletManager.bullets[i], false);
						}
					}
				}
			}
		}
	}

	/**
	 * Tests one bullet by owner: owner 1 against active actors, owner 0 against the player, and
	 * animation 35 against actors whatever its owner. Runs only in game state 4, and never for a
	 * follow-up record unless it shows animation 35.
	 */
	private static void collideWithTargets(final short[] bullet) {
		final short animId = bullet[2];
		if (bullet[22] != 0) {
			if (CGame.state == 4) {
				if (bullet[0] != -1 || animId == 35) {
					if (bullet[23] == 1 && bullet[3] != 0 || animId == 35) {
						for (int i = CGame.firstActive; i != -1; i = CGame.nextActor[i]) {
							final Actor actor = CGame.actors[i];
							final short kind = GameData2.classIds[actor.typeId];
							// Actors of class 52 or 201 take part only while awake. Every actor
							// also needs type flag bit 0, positive stats[1] and zero cooldown.
							if (kind != 52 && kind != 201 || actor.awake) {
								if ((GameData2.typeFlags[actor.typeId] & 0x1) != 0x0 && actor.stats[1] > 0
										&& actor.cooldown == 0) {
									computeBox(bullet, BulletManager.hitBox);
									actor.getBounds(1, BulletManager.otherBox);
									// The first overlapping actor in list order takes the hit, and
									// the loop returns right after it.
									if (GameUtils.rectsOverlap(BulletManager.hitBox, BulletManager.otherBox)) {
										// A class-201 actor hit by an owner-1 bullet stores the
										// hit box in a new savedBox. It also sets Enemy.knockback
										// to 4 if it is 0.
										if (GameData2.classIds[actor.typeId] == 201 && bullet[23] == 1) {
											(BulletManager.savedBox = new short[4])[0] = BulletManager.hitBox[0];
											BulletManager.savedBox[1] = BulletManager.hitBox[1];
											BulletManager.savedBox[2] = BulletManager.hitBox[2];
											BulletManager.savedBox[3] = BulletManager.hitBox[3];
											if (Enemy.knockback == 0) {
												Enemy.knockback = 4;
											}
										}
										// The actor is hurt by the damage read before [3] is
										// reduced by its stats[1].
										final short damage = bullet[3];
										if (actor.cooldown > 0) {
											bullet[3] = 0;
										} else {
											bullet[3] -= actor.stats[1];
										}
										// Animation 35 deals 100 only when the shared player's
										// tickCounter is 0. It is not used up, so it can keep
										// hitting while it overlaps.
										if (animId == 35) {
											if (BulletManager.animation.tickCounter == 0) {
												actor.hurt(100);
											}
										} else {
											actor.hurt(damage);
										}
										// Resets the actor's animation frame to 0, or to 1 for
										// type 21 in mode 1, except for class 201 or noSelect
										// actors.
										if (GameData2.classIds[actor.typeId] != 201 && !actor.noSelect) {
											if (actor.typeId == 21 && CGame.mode == 1) {
												actor.setAnimFrame(1);
											} else {
												actor.setAnimFrame(0);
											}
										}
										if (animId == 35) {
											return;
										}
										// A normal bullet hits at most one actor: its damage is
										// zeroed and it turns into its follow-up or is freed.
										bullet[3] = 0;
										if (bullet[3] <= 0) {
											final short defense = actor.stats[1];
											recycle(bullet, true);
										}
										return;
									}
								}
							}
						}
					} else if (bullet[23] == 0 && bullet[3] != 0) {
						// Kind 8 is not used up on the player, so it hurts again on every update
						// that still overlaps.
						computeBox(bullet, BulletManager.hitBox);
						CGame.player.getBounds(1, BulletManager.otherBox);
						if (GameUtils.rectsOverlap(BulletManager.hitBox, BulletManager.otherBox)) {
							CGame.player.hurt(bullet[3]);
							if (bullet[0] != 8) {
								recycle(bullet, true);
							}
						}
					}
				}
			}
		}
	}

	// Switches the bullet to its follow-up animation if it has one, otherwise frees the slot.
	private static void recycle(final short[] bullet, final boolean useFollowUp) {
		if (useFollowUp) {
			if (bullet[6] >= 0) {
				bullet[2] = bullet[6];
				// Zero damage and kind -1 stop motion and hit tests, and draw frees the slot once
				// the follow-up plays past its last frame. Clearing [6] makes a second recycle
				// free it.
				bullet[19] = (bullet[20] = (bullet[3] = 0));
				bullet[6] = -1;
				bullet[0] = -1;
				bullet[28] = 0;
			} else {
				bullet[22] = 0;
			}
		} else {
			// Leaving the view frees the slot even when a follow-up exists.
			bullet[22] = 0;
		}
	}

	/**
	 * Adds the current frame's part-1 box offsets to the position. Offsets (-4, -4, 4, 4) at (100,
	 * 50) give (96, 46, 104, 54).
	 */
	private static final void computeBox(final short[] bullet, final short[] out) {
		final short[] box = BulletManager.animation.getPartBuffer((byte) 1, bullet[2], bullet[19]);
		out[0] = (short) (box[0] + bullet[13]);
		out[1] = (short) (box[1] + bullet[14]);
		out[2] = (short) (box[2] + bullet[13]);
		out[3] = (short) (box[3] + bullet[14]);
	}

	/**
	 * Spawn stores the first frame's left and top offsets in [18] and [17]. When both are 0, only
	 * the position point is tested against Camera.viewRect, edges inclusive; otherwise the whole
	 * box must overlap the view.
	 */
	private static final boolean isInBounds(final short[] bullet) {
		boolean inside = true;
		if (bullet[18] == 0 && bullet[17] == 0) {
			if (bullet[13] < Camera.viewRect[0] || bullet[13] > Camera.viewRect[2]
					|| bullet[14] < Camera.viewRect[1] || bullet[14] > Camera.viewRect[3]) {
				inside = false;
			}
		} else {
			computeBox(bullet, BulletManager.otherBox);
			inside = GameUtils.rectsOverlap(Camera.viewRect, BulletManager.otherBox);
		}
		return inside;
	}

	/**
	 * Splits speed into a screen velocity: the heading is reduced to its 0..90 reference angle,
	 * and signs are restored per quadrant, with y negated above the horizontal. Speed 8 at 30
	 * gives vx 908093*8>>20 = 6 and vy -(524287*8>>20) = -3; the shift truncates. One 360 is added
	 * to negatives, so -360..360 works.
	 */
	private static int[] velocityFor(final int speed, final int angle) {
		int sin = 0;
		int cos = 0;
		int normalized = angle;
		if (normalized < 0) {
			normalized += 360;
		}
		// 0 and 180 read sine 0 and cosine 2^20; the sign step turns 180 into vx = -speed. 360
		// reaches the last branch and matches 0.
		if (normalized != 180 && normalized != 0) {
			if (normalized != 270 && normalized != 90) {
				if (normalized > 0 && normalized < 90) {
					sin = BulletManager.sinTable[normalized];
					cos = cos(normalized);
				} else if (normalized > 90 && normalized < 180) {
					sin = BulletManager.sinTable[180 - normalized];
					cos = cos(180 - normalized);
				} else if (normalized > 180 && normalized < 270) {
					sin = BulletManager.sinTable[normalized - 180];
					cos = cos(normalized - 180);
				} else {
					sin = BulletManager.sinTable[360 - normalized];
					cos = cos(360 - normalized);
				}
			} else {
				// 90 and 270 give vx 0 and vy -speed or +speed.
				sin = BulletManager.sinTable[90];
				cos = cos(90);
			}
		} else {
			sin = BulletManager.sinTable[0];
			cos = cos(0);
		}
		int vx = cos * speed >> 20;
		int vy = sin * speed >> 20;
		if ((normalized > 90 && normalized < 270)) {
			vx = -vx;
		}
		if ((normalized > 0 && normalized < 180)) {
			vy = -vy;
		}
		return new int[] { vx, vy };
	}

	/**
	 * Returns the degree n whose tangents tan(n) and tan(n+1) bracket the 2^20-scaled ratio,
	 * scanning down from 89, so a ratio equal to a table entry gets that entry's degree. Any ratio
	 * of at least tan(89) gives 89, and 90 is returned only for a negative ratio.
	 */
	private static final int angleFromRatio(final int ratio) {
		int n;
		for (n = BulletManager.tangentTable.length - 2; n >= 0; --n) {
			if (BulletManager.tangentTable[n] <= ratio && ratio <= BulletManager.tangentTable[n + 1]) {
				break;
			}
		}
		if (n < 0) {
			n = 90;
		}
		return n;
	}

	/**
	 * Only the active flag is reset; the other fields keep their values until spawn refills the
	 * slot.
	 */
	public static final void clearAll() {
		for (int i = 0; i < BulletManager.bullets.length; ++i) {
			BulletManager.bullets[i][22] = 0;
		}
	}

	/**
	 * Paints each active slot whose delay has ended, at its world position minus the camera
	 * origin, and advances its frame timer. A positive delay [12] is only counted down here, so
	 * the delay is measured in draw calls and updateAll skips the bullet until it ends.
	 */
	public final void draw(final Graphics graphics) {
		graphics.setClip(0, 0, 400, 240);
		for (int i = 0; i < BulletManager.bullets.length; i++) {
			if (BulletManager.bullets[i][22] != 0) {
				if (BulletManager.bullets[i][12] > 0) {
					--BulletManager.bullets[i][12];
				} else {
					final short[] bullet = BulletManager.bullets[i];
					// One AnimationPlayer instance is shared by all bullets and effects. It is
					// created from the first bullet's data, and each paint passes that bullet's
					// animation and frame.
					if (BulletManager.animation == null && bullet[1] != -1) {
						BulletManager.animation = new AnimationPlayer(GameData2.animations[bullet[1]], bullet[13],
								bullet[14]);
					}
					BulletManager.animation.drawActor(graphics, bullet[2], bullet[19], bullet[13] - Camera.viewX,
							bullet[14] - Camera.viewY, bullet[21] == 1, null);
					++bullet[20];
					// Frame duration is bits 10..14 of the frame's first segment word (0..31).
					// Frames take two words each, so frame 3 reads partStarts + 6, and a duration
					// of 0 or 1 advances on every draw.
					final int frameTime = (BulletManager.animation.level.segments[BulletManager.animation.level.partStarts[bullet[2]] + (bullet[19] << 1)] >> 10)
							& 0x1F;
					if (bullet[20] >= frameTime) {
						bullet[20] = 0;
						++bullet[19];
						// Past the last frame, a moving bullet holds that frame unless its loop
						// flag [27] is set, in which case it restarts at 0. Kind 7 and follow-up
						// records are freed.
						if (bullet[19] >= BulletManager.animation.level.segmentTypes[bullet[2]]) {
							if (bullet[0] != -1 && bullet[0] != 7) {
								if (bullet[27] == 0) {
									--bullet[19];
								} else {
									bullet[19] = 0;
								}
							} else {
								recycle(bullet, false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fills free slots in slot order from FlyerData.sprites[groups[i][0]], one template each;
	 * templates beyond the free slots are dropped. Each bullet gets its position, its velocity by
	 * kind, its owner and animation, and is then hit-tested at once.
	 */
	public final void spawn(final short[][] groups, final int x, final int y, final boolean flipped,
			final short owner) {
		Debug.assertThat(groups != null && groups.length > 0, "\u5b50\u5f39\u7ec4\u4e3anull\uff0c\u6216\u957f\u5ea6\u4e3a0\uff01\uff01");
		// An active last slot resets the whole pool first, dropping every live bullet.
		if (BulletManager.bullets[99][22] == 1) {
			clearAll();
		}
		for (int i = 0; i < groups.length; ++i) {
			final int length = FlyerData.sprites[groups[i][0]].length;
			int used = 0;
			for (int j = 0; j < BulletManager.bullets.length; ++j) {
				if (used < length) {
					if (BulletManager.bullets[j][22] == 0) {
						final short[] template = FlyerData.sprites[groups[i][0]][used];
						final short[] bullet = BulletManager.bullets[j];
						System.arraycopy(template, 0, bullet, 0, 14);
						bullet[3] <<= 1;
						bullet[11] = template[11];
						// Flag bit 0x20 enables tile collision and bit 0x10 frame looping.
						bullet[28] = (short) ((bullet[11] & 0x20) >> 5);
						bullet[27] = (short) ((bullet[11] & 0x10) >> 4);
						// Mirroring reflects the angle about the vertical (30 becomes 150) and
						// negates x acceleration and x offset.
						if (flipped) {
							bullet[4] = (short) (180 - bullet[4]);
							bullet[7] = (short) (-bullet[7]);
							bullet[9] = (short) (-bullet[9]);
						}
						bullet[13] = (short) (bullet[9] + x);
						bullet[14] = (short) (bullet[10] + y);
						if ((bullet[0] == 0)
								|| (bullet[0] == 3)
								|| (bullet[0] == 4)
								|| (bullet[0] == 5)
								|| (bullet[0] == 7)
								|| (bullet[0] == 8)
								|| (bullet[0] == 9)) {
							final short angle = bullet[4];
							final int[] velocity = velocityFor(bullet[5], angle);
							bullet[15] = (short) velocity[0];
							bullet[16] = (short) velocity[1];
						} else if (bullet[0] == 1 || bullet[0] == 2) {
							// Kinds 1 and 2 aim at a point 17 pixels above the player; kind 1
							// keeps that heading.
							final int angleToPlayer = angleBetween(bullet[13], bullet[14], CGame.player.posX >> 8,
									(((Actor) CGame.player).posY >> 8) - 17);
							final int[] aimVelocity = velocityFor(bullet[5], angleToPlayer);
							bullet[15] = (short) aimVelocity[0];
							bullet[16] = (short) aimVelocity[1];
						} else if (bullet[0] == 6 && CGame.state == 4) {
							final short angle = bullet[4];
							// No target yet; the base animation saved in [25] receives the
							// direction offsets, and phase [26] starts at 0.
							bullet[24] = -1;
							final int[] homingVelocity = velocityFor(bullet[5], angle);
							bullet[15] = (short) homingVelocity[0];
							bullet[16] = (short) homingVelocity[1];
							if (bullet[15] < 0) {
								bullet[21] = 1;
							} else {
								bullet[21] = 0;
							}
							bullet[25] = bullet[2];
							int direction = 0;
							int k = 0;
							while (k < BulletManager.directionAngles.length) {
								if (Math.abs(angle - BulletManager.directionAngles[k]) <= 23) {
									direction = k / 3;
									break;
								}
								++k;
							}
							bullet[2] = (short) (direction + bullet[25]);
							bullet[26] = 0;
						}
						// Kinds 4 and 5 keep their launch vy in [24], and kind 6 keeps its target
						// slot.
						if (bullet[0] == 4 || bullet[0] == 5) {
							bullet[24] = bullet[16];
						} else if (bullet[0] != 6) {
							bullet[24] = 0;
						}
						bullet[19] = 0;
						bullet[20] = 0;
						bullet[21] = (flipped ? ((short) 1) : ((short) 0));
						bullet[22] = 1;
						bullet[23] = owner;
						final Animation2 animation2 = GameData2.animations[bullet[1]];
						if (BulletManager.animation == null) {
							BulletManager.animation = new AnimationPlayer(animation2, bullet[13], bullet[14]);
						}
						BulletManager.animation.setActionId(bullet[2]);
						Debug.assertThat(animation2 != null, "\u5b50\u5f39\u52a8\u753b\u7a7a");
						// The first frame's left and top offsets go to [18] and [17] for
						// isInBounds.
						final short[] box = BulletManager.animation.getPartBuffer((byte) 1, bullet[2], bullet[19]);
						bullet[18] = box[0];
						bullet[17] = box[1];
						// A bullet spawned outside the view is freed at once but still uses up its
						// template.
						if (!isInBounds(bullet)) {
							recycle(bullet, false);
						}
						if (bullet[23] != 2) {
							collideWithTargets(bullet);
						}
						++used;
					}
				}
			}
		}
	}

	/**
	 * Plays each effect through the shared AnimationPlayer once its delay [2] has counted down:
	 * the player is moved to the effect, drawn and advanced. The effect is cleared once the player
	 * reports flag 4. The effect's animation id matters only when no shared player exists yet.
	 */
	public final void drawEffects(final Graphics graphics) {
		graphics.setClip(0, 0, 400, 240);
		for (int i = 0; i < BulletManager.effects.length; i++) {
			if (BulletManager.effects[i][10] != 0) {
				if (BulletManager.effects[i][2] > 0) {
					--BulletManager.effects[i][2];
				} else {
					final short animId = BulletManager.effects[i][0];
					if (BulletManager.animation == null && animId != -1) {
						BulletManager.animation = new AnimationPlayer(GameData2.animations[animId], BulletManager.effects[i][5],
								BulletManager.effects[i][6]);
					}
					BulletManager.animation.setPosition(BulletManager.effects[i][5], BulletManager.effects[i][6]);
					BulletManager.animation.draw(graphics, null);
					if (BulletManager.animation != null) {
						BulletManager.animation.update();
					}
					if (BulletManager.animation.hasFlag(4)) {
						BulletManager.effects[i][10] = 0;
					}
				}
			}
		}
	}
}

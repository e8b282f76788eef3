/*
 * Runs the per-tick behaviour of several actor classes from one Actor subclass. updatePhysics
 * switches on GameData2.classIds[typeId]. Each class reads its tuning through readStat on its
 * first update and then moves through stateNo values, animation frames and frameTime counts.
 * Ground enemies (class 52) choose actions in chooseGroundAction, using inRange tests against
 * CGame.player. The class 53 flier chooses in chooseFlyAction and steers toward targetX2/targetY2
 * with moveStepTo. Static fields such as sceneFlag, attackQueued, alertShown, knockback and
 * linkId0..2 are shared by all instances, so a class 190 actor and the actors it spawns coordinate
 * through them.
 */
package unnamed;

import game.CGame;
import game.GameUtils;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
   /**
    * Horizontal distances in whole units, passed to inRange. rangeNear, rangeLeft, rangeBehind,
    * rangeFar and aimRange are loaded during class 52 setup, and rangeNear also for class 188.
    * rangeChase is used by tickAim as a percent chance rather than a distance.
    */
   private short rangeLeft;
   private short rangeBehind;
   private short rangeNear;
   private short rangeFar;
   private short rangeChase;
   /**
    * Animation id recorded when a hurt or death frame is chosen. In state 4 it is compared with
    * stateFrames[4][1] to choose between an effect and linkSpawn(3).
    */
   private short lastFrame;
   /**
    * Class 189 only: the stat-loaded limit and the per-tick count that ends its state 2.
    */
   private short maxTicks;
   private short tickCounter;
   /**
    * Fixed-point destination (8 fractional bits) that class 53 passes to moveStepTo; targetY2 is
    * its vertical half.
    */
   private int targetX2;
   /**
    * Per-enemy icon, created in paint the first time alertShown is seen and dropped again when its
    * animation ends.
    */
   private AnimationPlayer alertIcon;
   /**
    * Class 190 cap on the shared sceneFlag counter.
    */
   private byte maxStage;
   private int targetY2;
   /**
    * Last left/right roll made in chooseFlyAction action 1.
    */
   private int roll;
   /**
    * Class 190 percent chances for linkSpawn(0), (1) and (2), tried in that order.
    */
   private int chanceA;
   private int chanceB;
   private int chanceC;
   /**
    * Thresholds compared with a 0..100 roll. The first threshold that passes, with its range
    * conditions, selects the action, so they act as cumulative bands.
    */
   private short rangeAttackA;
   private short rangeAttackB;
   private short rangeAttackC;
   private short rangeAttackD;
   private short rangeAttackE;
   private short rangeAttackF;
   private short rangeAttackG;
   private short rangeAttackH;
   /**
    * Percent chances read during class 52 setup. alertChance picks state 8 over 17 after
    * knockback. attackChance decides a counterattack in state 5. searchChance and searchRange are
    * tested at the end of the hurt animation.
    */
   private short alertChance;
   private short searchChance;
   private short searchRange;
   private short attackChance;
   /**
    * Durations in ticks for states 1, 10, 2 and 0. They are compared against frameTime after both
    * sides are scaled by getLayer.
    */
   private short moveTicks;
   private short chargeTicks;
   private short pauseTicks;
   private short idleTicks2;
   /**
    * Selects the attack frame setState uses for state 3. A value of 3 sends the actor into the
    * state 20 to 23 chain instead.
    */
   private short attackChoice;
   private short aimRange;
   /**
    * Shared across all instances. Class 190 raises it once per finished spawn cycle, up to
    * maxStage. Class 52 deaths and class 189 despawns lower it.
    */
   public static byte sceneFlag;
   /**
    * Used as a percent chance in rollChance when chooseGroundAction decides whether to turn and
    * walk. 40 applies until class 52 setup overwrites it.
    */
   private short sightRange = 40;
   /**
    * Class 201 walk-cycle index into walkFrames. It starts at 0 and afterwards cycles only through
    * 1 to 4.
    */
   private short frameIndex = 0;
   /**
    * Makes the counterattack roll in class 52 state 5 happen once per hurt animation. It is set
    * back to true when that animation finishes.
    */
   private boolean firstTick = true;
   /**
    * Fixed-point offsets from the player for class 53 targets. 20480 is 80 units and 30720 is 120
    * units. 7680 is 30 units, used horizontally (offsetXNear) and vertically (offsetXFar).
    */
   private short offsetX = 20480;
   private short offsetY = 30720;
   private short offsetXNear = 7680;
   private short offsetXFar = 7680;
   /**
    * Set by class 190 after a linkSpawn. It is consumed by the next class 52 setup of type 26 or
    * 10, which then starts in state 19 with frame 26.
    */
   private static boolean attackQueued;
   /**
    * One row per stateNo. setState applies the row's first entry, except state 3, which indexes by
    * attackChoice. Rows 4 and 5 list the death and hurt frame variants read directly in
    * updatePhysics.
    */
   private static int[][] stateFrames = new int[][]{{4, 4}, {6}, {-1}, {5, 7, 8}, {22, 23, 22}, {0, 1, 2, 21, 20, 3}, new int[0], {-1}, {-1}, {19}, {6}, {-1}, new int[0], new int[0]};
   private static final byte[][] walkFrames = new byte[][]{{0}, {1}, {2}, {3}, {4}, {5}};
   /**
    * Shared counter consumed by class 201. While it is above 2, each tick raises the actor one
    * unit; at 2 or 1, each tick lowers it one unit.
    */
   public static short knockback = 0;
   /**
    * Two-frame toggles: dashFrames for class 27, and jumpFrames entries 0, 1 and 3 for the three
    * phases of class 28.
    */
   private static final byte[][] dashFrames = new byte[][]{{0}, {1}, {-1}, {-1}};
   private static final byte[][] jumpFrames = new byte[][]{{0}, {1}, {-1}, {2}};
   /**
    * Per-state first frames for class 53, applied by setStateAnim.
    */
   private static int[][] flyFrames = new int[][]{{0}, {1}, {1}, {4}, {6}, {6}, new int[0], {-1}, {-1}, {1}, {-1}, new int[0], {1}, {5}};
   /**
    * Static copies of the link ids read by the most recent class 190 setup. Class 52 checks
    * whether all three are still -1 before running its behaviour.
    */
   private static int linkId0 = -1;
   private static int linkId1 = -1;
   private static int linkId2 = -1;
   /**
    * Shared by all instances. Hit handlers set it, and paint clears it when an enemy's icon
    * animation finishes.
    */
   public static boolean alertShown = false;

   private void showEffect(int frame) {
      // Fills the shared tmpRectA with bounds kind 2. When both corners coincide, the rect is
      // degenerate and no effect is spawned.
      this.getSecondaryBounds(2, tmpRectA);
      if(tmpRectA[0] != tmpRectA[2] || tmpRectA[1] != tmpRectA[3]) {
         // Spawns at the actor's whole-unit position offset by the rect's second corner, passing
         // the flag test as the direction argument.
         CGame.bullets.spawn(FlyerData.quads[frame], (this.posX >> 8) + tmpRectA[2], (this.posY >> 8) + tmpRectA[3], this.hasFlags(-2147483647), (short)2);
      }

   }

   private boolean setState(int anim, boolean applyFrame) {
      // The switch reads super.stateNo after setAnim(anim), so the frame applied follows the state
      // that call leaves behind.
      super.setAnim(anim);
      if(applyFrame) {
         switch(super.stateNo) {
         case 0:
            this.setAnimFrame(stateFrames[0][0]);
            break;
         case 1:
            this.setAnimFrame(stateFrames[1][0]);
            break;
         case 2:
            this.setAnimFrame(stateFrames[2][0]);
            break;
         case 3:
            // attackChoice 0, 1 and 2 select frames 5, 7 and 8 from stateFrames[3]. Choice 3
            // switches to state 20 with frame 15, the first step of the 20→21→22→23 chain in
            // updatePhysics.
            if(this.attackChoice == 0) {
               this.setAnimFrame(stateFrames[3][0]);
            } else if(this.attackChoice == 1) {
               this.setAnimFrame(stateFrames[3][1]);
            } else if(this.attackChoice == 2) {
               this.setAnimFrame(stateFrames[3][2]);
            } else if(this.attackChoice == 3) {
               this.setState(20, false);
               this.setAnimFrame(15);
            }
            break;
         case 4:
            this.setAnimFrame(stateFrames[4][0]);
            break;
         case 7:
            this.setAnimFrame(stateFrames[7][0]);
            break;
         case 8:
            this.setAnimFrame(stateFrames[8][0]);
            break;
         case 9:
            this.setAnimFrame(stateFrames[9][0]);
            break;
         case 10:
            this.setAnimFrame(stateFrames[10][0]);
            // Entering state 10 reverses horizontal velocity, so a charge begins by heading the
            // other way.
            super.velX = -super.velX;
            break;
         case 11:
            this.setAnimFrame(stateFrames[11][0]);
            break;
         case 12:
            this.setAnimFrame(stateFrames[12][0]);
            break;
         // States without a case get no frame here. Callers such as setState(19, false) follow up
         // with their own setAnimFrame call.
         default:
            return true;
         }
      }

      return true;
   }

   // Picks the next ground action by a random roll against the configured thresholds.
   private void chooseGroundAction() {
      // The loop repeats only when action 10 fails both its checks; every other path returns.
      // Example: thresholds A=10, B=20, C=30, D=50 and a roll of 15 give attack 1 if the player is
      // within rangeLeft on the facing side. If not, the roll tries attack 2 (15 ≤ 30), then
      // walking (15 ≤ 50).
      while(true) {
         int chance = GameUtils.randomInt(0, 100);
         byte action;
         // Class type 10 only: a 25-in-100 jump attack checked before the configured bands. It
         // needs the player on the facing side within rangeBehind, and inRange(50) must fail.
         if(lessOrEqual(chance, 25) && super.typeId == 10 && this.inRange(this.rangeBehind, true) && !this.inRange(50, false)) {
            this.attackChoice = 3;
            action = 3;
         } else if(lessOrEqual(chance, this.rangeAttackA) && this.inRange(this.aimRange, true)) {
            this.attackChoice = 0;
            action = 3;
         } else if(lessOrEqual(chance, this.rangeAttackB) && this.inRange(this.rangeLeft, true)) {
            this.attackChoice = 1;
            action = 3;
         } else if(lessOrEqual(chance, this.rangeAttackC) && this.inRange(this.rangeBehind, true) && !this.inRange(50, false)) {
            this.attackChoice = 2;
            action = 3;
         } else if(lessOrEqual(chance, this.rangeAttackD)) {
            action = 1;
         } else if(lessOrEqual(chance, this.rangeAttackE)) {
            action = 2;
         } else if(lessOrEqual(chance, this.rangeAttackF)) {
            action = 10;
         } else if(lessOrEqual(chance, this.rangeAttackG)) {
            action = 0;
         } else if(lessOrEqual(chance, this.rangeAttackH)) {
            action = 6;
         } else {
            // Rolls above every band give -1, which reaches default and leaves the state
            // unchanged. Action 6 (rangeAttackH) has no case of its own either.
            action = -1;
         }

         switch(action) {
         case 0:
            if(!this.isFacing(CGame.player) && this.inRange(this.rangeNear, false)) {
               this.flipFacing();
            }

            // With the player within rangeFar, each move action becomes a state 10 charge;
            // setState(10) also flips velX.
            if(this.inRange(this.rangeFar, false)) {
               this.setState(10, true);
            } else {
               this.setState(0, true);
            }

            return;
         case 1:
            if(!this.isFacing(CGame.player) && this.inRange(this.rangeNear, false)) {
               this.flipFacing();
            }

            if(this.inRange(this.rangeFar, false)) {
               this.setState(10, true);
            } else {
               this.setState(1, true);
            }

            return;
         case 2:
            if(!this.isFacing(CGame.player) && this.inRange(this.rangeNear, false)) {
               this.flipFacing();
            }

            if(this.inRange(this.rangeFar, false)) {
               this.setState(10, true);
            } else if(this.inRange(this.rangeNear, false)) {
               this.setState(2, true);
            } else if(rollChance(this.sightRange)) {
               this.flipFacing();
               this.setState(1, true);
            } else {
               this.chooseGroundAction();
            }
            return;
         case 3:
            this.setState(3, true);
            return;
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            return;
         case 10:
            if(this.inRange(this.rangeNear, false)) {
               this.setState(10, true);
               return;
            }

            // Reaching break leaves the switch, and the while loop rolls again.
            if(rollChance(this.sightRange)) {
               this.flipFacing();
               this.setState(1, true);
               return;
            }
            break;
         }
      }
   }

   private void reactToHit(int frame) {
      // Runs once per setting of this flag set: it plays animation 5 at the given frame, raises
      // the shared alertShown so paint shows the icon, then clears the flags.
      if(this.hasFlags(1074790400)) {
         this.setAnim(5);
         this.setAnimFrame(frame);
         alertShown = true;
         this.clearFlags(1074790400);
      }

   }

   private static boolean lessOrEqual(int value, int limit) {
      return value <= limit;
   }

   /**
    * True when the player is visible within range horizontal units. Example: self at x 100 and
    * player at x 160 with range 50 fails, since 60 > 50. With facingOnly, the player's side must
    * also match the flag test.
    */
   private boolean inRange(int range, boolean facingOnly) {
      Actor target = CGame.player;
      int selfX = this.posX >> 8;
      int selfY = this.posY >> 8;
      int targetX = target.posX >> 8;
      int targetY = target.posY >> 8;
      // Line-of-sight checks start from the top of the actor's animator bounds rather than its
      // origin.
      int eyeY = this.animator.bounds[1] + selfY;
      // Conditions in order: side check, vertical gap, clear path to the player's position or to
      // that position shifted by readStat(1), then horizontal distance.
      return ((!facingOnly || selfX > targetX == this.hasFlags(-2147483647)) && Math.abs(targetY - eyeY) >> 8 < 63 && (GameUtils.isPathClear(selfX, eyeY, targetX, targetY) || GameUtils.isPathClear(selfX, eyeY, targetX, target.readStat(1) + targetY)) && Math.abs(selfX - targetX) <= range);
   }

   private void updateEffect() {
      // While the animation is unfinished, the effect is re-emitted every tick unless its id is
      // 15. Once the finish flag is seen, the actor despawns.
      if(!this.animator.hasFlag(4)) {
         int frame = this.getEffectId();
         if(frame != 15) {
            this.showEffect(frame);
         }
      }

      if(this.animator.hasFlag(4)) {
         this.despawn(false);
      }

   }

   private boolean setStateAnim(int anim, boolean applyFrame) {
      // Class 53 counterpart of setState, using flyFrames. The frame is set whatever applyFrame
      // holds.
      super.setAnim(anim);
      switch(super.stateNo) {
      case 0:
         this.setAnimFrame(flyFrames[0][0]);
         break;
      case 1:
         this.setAnimFrame(flyFrames[1][0]);
         break;
      case 2:
         this.setAnimFrame(flyFrames[2][0]);
         break;
      case 3:
         this.setAnimFrame(flyFrames[3][0]);
         break;
      case 4:
         this.setAnimFrame(flyFrames[4][0]);
         break;
      case 5:
         this.setAnimFrame(flyFrames[5][0]);
         break;
      case 6:
      default:
         return true;
      case 7:
         this.setAnimFrame(flyFrames[7][0]);
         break;
      case 8:
         this.setAnimFrame(flyFrames[8][0]);
         break;
      case 10:
         this.setAnimFrame(flyFrames[10][0]);
         break;
      case 11:
         this.setAnimFrame(flyFrames[11][0]);
         break;
      case 12:
         this.setAnimFrame(flyFrames[12][0]);
         break;
      case 13:
         this.setAnimFrame(flyFrames[13][0]);
      }

      return true;
   }

   private boolean isTriggered() {
      boolean result = false;
      // homeY selects the wake condition. Values outside 0 to 3 leave result false, so the actor
      // stays asleep.
      switch(this.homeY) {
      case 0:
         if(this.homeX != -1) {
            result = true;
         }
         break;
      case 1:
         // Mode 1 wakes once the actor's frame rect overlaps the camera view.
         copyFrameRect(super.actorId, tmpRectA);
         if(GameUtils.rectsOverlap(Camera.viewRect, tmpRectA)) {
            result = true;
         }
         break;
      case 2:
         if(this.nextFrame != -1) {
            // activeIndices stores slot numbers as strings, so each is parsed before indexing
            // CGame.actors.
            for(int index = 0; index < ActorLayer.activeIndices.size(); ++index) {
               int slot = Integer.parseInt((String)ActorLayer.activeIndices.elementAt(index));
               if(CGame.actors[slot].hasAbility(1)) {
                  Enemy other = (Enemy)CGame.actors[slot];
                  // Mode 2 wakes when the actor whose actorId equals nextFrame is in state 4. The
                  // scan stops at the first match.
                  if(other.actorId == this.nextFrame && other.stateNo == 4) {
                     result = true;
                     break;
                  }
               }
            }
         }
         break;
      // Mode 3 example: with lastDamage 50, the actor wakes on the tick the linked enemy's
      // stats[1] drops from 60 to 50.
      case 3:
         // nextFrame holds an actor id, which CGame.actorSlots maps to a slot.
         if(this.nextFrame != -1 && ((Enemy)CGame.actors[CGame.actorSlots[this.nextFrame]]).stats[1] <= this.lastDamage) {
            result = true;
         }
      }

      return result;
   }

   // Picks the next flying action by a random roll against the configured thresholds.
   private void chooseFlyAction() {
      // Action choice for the flying type. rangeAttackG is tested first here, so the order of
      // thresholds differs from chooseGroundAction. Rolls above rangeAttackF leave the state unchanged.
      byte fallback = -1;
      // With class 53's fixed bands 30/60/80/100: a roll of 25 hovers, 45 repositions, 70 swoops
      // and 90 drifts.
      int chance = GameUtils.randomInt(0, 100);
      byte action;
      if(lessOrEqual(chance, this.rangeAttackG)) {
         action = 0;
      } else if(lessOrEqual(chance, this.rangeAttackD)) {
         action = 1;
      } else if(lessOrEqual(chance, this.rangeAttackE)) {
         action = 2;
      } else if(lessOrEqual(chance, this.rangeAttackF)) {
         action = 10;
      } else {
         action = -1;
      }

      switch(action) {
      case 0:
         if(!this.isFacing(CGame.player)) {
            this.flipFacing();
         }

         this.setStateAnim(0, true);
         break;
      case 1: {
         if(!this.isFacing(CGame.player)) {
            this.flipFacing();
         }

         // The old target is kept so that, if the new roll produces the same point, the method
         // recurses and picks again.
         int oldX = this.targetX2;
         int oldY = this.targetY2;
         this.roll = GameUtils.randomInt(0, 100);
         if(lessOrEqual(this.roll, 50)) {
            // A 50-in-100 roll puts the target 80 units to the player's left or right, always 120
            // units above (smaller y).
            this.targetX2 = CGame.player.posX - this.offsetX;
         } else {
            this.targetX2 = CGame.player.posX + this.offsetX;
         }

         this.targetY2 = CGame.player.posY - this.offsetY;
         if(oldX == this.targetX2 && this.targetY2 == oldY) {
            this.chooseFlyAction();
            return;
         }

         this.setStateAnim(1, true);
         break;
      }
      case 2:
         // Swoops to the player's side the flier is already on, 30 units out and 30 units up.
         if(this.posX >= CGame.player.posX) {
            this.targetX2 = CGame.player.posX + this.offsetXNear;
         } else {
            this.targetX2 = CGame.player.posX - this.offsetXNear;
         }

         this.targetY2 = CGame.player.posY - this.offsetXFar;
         this.setStateAnim(2, true);
         break;
      case 10: {
         // Random diagonal drift of 5120 fixed-point (20 units) on each axis. fallback supplies
         // the -1 for the vertical direction.
         int dirX = GameUtils.randomInt(0, 100) < 50?-1:1;
         int dirY = GameUtils.randomInt(0, 100) >= 50?1:fallback;
         this.targetX2 = this.posX + dirX * 20480 / 4;
         this.targetY2 = this.posY + dirY * 20480 / 4;
         this.setStateAnim(10, true);
      }
      }

   }

   private boolean canMove() {
      // Callers flip facing when this returns true: a wall ahead or no ground ahead, while neither
      // blockedBehind nor edgeBlocked holds.
      return !this.blockedBehind && !this.edgeBlocked && (this.blockedAhead || !this.groundAhead);
   }

   // The grenade's fuse: after ticks frames it goes to state 1 and plays its blast (action 1)
   private void startBlastAfter(int ticks) {
      // In class 55, frameTime rises by one per tick, so a call with 30 switches to animation 1
      // frame 1 on the thirtieth tick.
      if(super.frameTime >= ticks) {
         super.setAnim(1);
         this.setAnimFrame(1);
      }
   }

   private static boolean rollChance(int percent) {
      // A percent of 40 passes when the roll is 0 to 39.
      return GameUtils.randomInt(0, 100) < percent;
   }

   private void tickAim() {
      // hitPlayer may set playerHit, which is consumed and cleared here. A rangeChase percent roll
      // decides whether the player's heavyHit and reloadRequested are set.
      this.hitPlayer();
      if(this.playerHit) {
         if(rollChance(this.rangeChase)) {
            CGame.player.reloadRequested = true;
            CGame.player.heavyHit = true;
         } else {
            CGame.player.heavyHit = false;
         }

         this.playerHit = false;
      }

   }

   @Override
   public final void reset() {
      // Only actors with ability 8 get their state and flags reset and these attribute bits added
      // before the base reset.
      if(this.hasAbility(8)) {
         this.resetState();
         this.resetFlags();
         this.attributes |= 16777217;
      }

      super.reset();
   }

   @Override
   public final void paint(Graphics graphics) {
      // In game state 15, a state 4 actor whose animation has finished is not drawn at all, and a
      // state 5 actor also runs its physics from paint.
      if(CGame.state == 15) {
         if(super.stateNo == 4) {
            if(this.animator.hasFlag(4)) {
               return;
            }
         } else if(super.stateNo == 5) {
            this.updatePhysics();
         }
      }

      // Icon is shown over hurt enemies and over types 21 and 22 while the shared flag is up.
      if(alertShown && (super.stateNo == 5 || super.typeId == 21 || super.typeId == 22)) {
         // The icon is recreated if it was dropped or its level has been cleared.
         if(this.alertIcon == null || this.alertIcon.level == null) {
            this.alertIcon = new AnimationPlayer(GameData2.animations[10], 0, 0, 4);
         }

         this.getBounds(1, tmpRectA);
         // Placed 40 units above the actor and mirrored to its facing.
         this.alertIcon.setPosition(this.posX >> 8, (this.posY >> 8) - 40);
         this.alertIcon.setDirection(this.facing());
         this.alertIcon.draw(graphics, null);
         this.alertIcon.update();
         // Clearing the static flag ends the icon for every enemy, not only this one. The next hit
         // raises it again.
         if(this.alertIcon.hasFlag(4)) {
            this.alertIcon.clearFlag(4);
            alertShown = false;
            this.alertIcon = null;
         }
      }

      super.paint(graphics);
   }

   @Override
   public final boolean updatePhysics() {
      boolean result = false;
      // The class id, not typeId, picks the behaviour block. Several typeIds share a block and are
      // told apart inside it.
      short stateType = GameData2.classIds[super.typeId];
      if(stateType == 52 || stateType == 201) {
         // For these two types the action flag follows awake. It is copied before the base
         // update runs, so the tick where awake is first set still leaves the actor inactive.
         this.canAct = this.awake;
      }

      // When the base update returns false, no class logic runs and justSpawned stays as it was.
      if(super.updatePhysics()) {
         switch(stateType) {
         case 27:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
            } else {
               this.getBounds(1, tmpRectA);
               // Requires both axes non-degenerate, unlike showEffect, which needs only one.
               if(tmpRectA[0] != tmpRectA[2] && tmpRectA[1] != tmpRectA[3]) {
                  CGame.player.getBounds(1, tmpRectB);
                  // The idle frame switches to the active frame when the player overlaps the
                  // bounds. The active frame returns to idle when its animation finishes. In
                  // between, each overlap while playing costs the player 10.
                  if(super.animId == dashFrames[0][0] && GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                     this.setAnimFrame(dashFrames[1][0]);
                  }

                  if(super.animId == dashFrames[1][0] && this.animator.hasFlag(4)) {
                     this.setAnimFrame(dashFrames[0][0]);
                  } else if(this.isPlaying() && this.overlaps(CGame.player)) {
                     CGame.player.hurt(10);
                  }
               }
            }
            break;
         case 28:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
               // timers[2] later serves as the wait length and timers[1] as the move speed in
               // whole units.
               this.timers[0] = this.readStat(16399);
               this.timers[1] = this.readStat(16400);
               this.timers[2] = this.readStat(16401);
            } else if(jumpFrames[0][0] == super.animId) {
               // timers[3] latches on first contact, so the player's position in timers[4..5] and
               // the start point in timers[6..7] are stored once.
               if(this.isInRangeOf(CGame.player) && this.timers[3] == 0) {
                  copyFrameRect(super.actorId, tmpRectB);
                  this.timers[4] = CGame.player.posX >> 8;
                  this.timers[5] = CGame.player.posY >> 8;
                  this.timers[3] = 1;
                  this.timers[6] = this.posX >> 8;
                  this.timers[7] = this.posY >> 8;
                  this.posX = this.timers[4] << 8;
                  // Moves to the player's x and vertically midway between entries 1 and 3 of the
                  // frame rect.
                  this.posY = (tmpRectB[1] + tmpRectB[3]) / 2 << 8;
               }

               if(this.timers[3] == 1) {
                  // After timers[2] counted ticks, the actor returns to its saved start and
                  // switches to the moving frame.
                  this.addFlags(-2147483640);
                  ++super.frameTime;
                  if(super.frameTime >= this.timers[2]) {
                     this.posX = this.timers[6] << 8;
                     this.posY = this.timers[7] << 8;
                     this.setAnimFrame(jumpFrames[1][0]);
                  }
               }
            } else if(jumpFrames[1][0] == super.animId) {
               // Speed is given in whole units and shifted into fixed point. On reaching the saved
               // player point, the last frame starts.
               if(this.moveStepTo(this.timers[4] << 8, this.timers[5] << 8, this.timers[1] << 8)) {
                  this.setAnimFrame(jumpFrames[3][0]);
               }

               this.hitPlayer();
            } else if(jumpFrames[3][0] == super.animId) {
               this.hitPlayer();
               if(this.animator.hasFlag(4)) {
                  this.despawn(false);
               }
            }
            break;
         case 52:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
               // Types 26 and 10 skip moveDown and keep their placed position.
               if(super.typeId != 26 && super.typeId != 10) {
                  this.moveDown();
               }

               // Current and maximum health start equal. stats[1] is the value later compared with
               // 0 for death.
               this.stats[1] = this.stats[2] = this.readStat(16399);
               this.stats[5] = this.readStat(16400);
               this.rangeAttackA = this.readStat(16401);
               this.rangeAttackB = this.readStat(16402);
               this.rangeAttackC = this.readStat(16403);
               this.rangeAttackD = this.readStat(16404);
               this.rangeAttackE = this.readStat(16405);
               this.rangeAttackF = this.readStat(16406);
               this.rangeAttackG = this.readStat(16407);
               this.rangeAttackH = this.readStat(16408);
               this.searchChance = this.readStat(16412);
               this.sightRange = this.readStat(16413);
               this.alertChance = this.readStat(16411);
               this.attackChance = this.readStat(16410);
               this.moveTicks = this.readStat(16415);
               this.chargeTicks = this.readStat(16416);
               this.pauseTicks = this.readStat(16417);
               this.idleTicks2 = this.readStat(16418);
               this.searchRange = this.readStat(16414);
               this.rangeNear = this.readStat(16419);
               this.aimRange = this.readStat(16420);
               this.rangeLeft = this.readStat(16421);
               this.rangeBehind = this.readStat(16422);
               this.rangeFar = this.readStat(16423);
               this.stats[27] = this.readStat(16426);
               this.linkIds[3] = this.readStat(16425);
               this.rangeChase = this.readStat(16424);
               this.homeX = this.readStat(16428);
               this.homeY = this.readStat(16429);
               this.lastDamage = this.readStat(16430);
               this.nextFrame = this.readStat(16431);
               this.visible = this.readStat(16433) == 1;
               this.noSelect = this.readStat(16434) == 1;
               // Types 26, 27 and 10 start specially. Type 26 or 10 uses a queued spawner attack
               // and clears it, so only one actor takes it. Type 27 never does. Otherwise,
               // animation 4 starts idle and the rest wait in state 15 with frame 25.
               if(super.typeId == 26 || super.typeId == 27 || super.typeId == 10) {
                  if(attackQueued && super.typeId != 27) {
                     this.setState(19, false);
                     this.setAnimFrame(26);
                     attackQueued = false;
                     break;
                  }

                  if(super.animId == 4) {
                     this.setState(0, true);
                     break;
                  }

                  this.setState(15, false);
                  this.setAnimFrame(25);
                  break;
               }

               // All other types start idle and set up their path.
               this.setState(0, true);
               this.setupPath();
               break;
            }

            // The first tick after setup only sets awake, so behaviour starts one tick after the
            // stats are read.
            if(!this.awake) {
               this.awake = true;
               break;
            }

            // While all three static link ids are still -1, this flag test suspends behaviour for
            // the tick.
            if(linkId0 == -1 && linkId1 == -1 && linkId2 == -1 && Actor.hasFlag80(super.actorId, -2147483520)) {
               break;
            }

            if(this.hasFlags(1074790400)) {
               if(SoundManager.enabled) {
                  SoundManager.play(5, (byte)5);
               }

               this.setAnim(5);
               // Knockback uses stateFrames[5][5] (3), which later chains to frame 20. Otherwise,
               // difficulty 0, 1 or higher picks frame 0, 1 or 2.
               if(this.knockedBack) {
                  this.setAnimFrame(stateFrames[5][5]);
                  this.knockedBack = false;
               } else {
                  if(CGame.difficulty == 0) {
                     this.setAnimFrame(stateFrames[5][0]);
                  } else if(CGame.difficulty == 1) {
                     this.setAnimFrame(stateFrames[5][1]);
                  } else {
                     this.setAnimFrame(stateFrames[5][2]);
                  }

                  this.lastFrame = (short)super.animId;
               }

               alertShown = true;
               this.clearFlags(1074790400);
               if(!this.isFacing(CGame.player)) {
                  this.flipFacing();
               }
            }

            // Actors in state 15 stay where they are.
            if(super.stateNo != 15) {
               this.moveAndCollide();
            }

            switch(super.stateNo) {
            case 0:
               // frameTime and the threshold both scale by getLayer, so idle lasts idleTicks2
               // ticks. Example: idleTicks2 12 with layer 2 reaches 24 on the twelfth tick.
               super.frameTime += this.getLayer();
               if(!this.isFacing(CGame.player) && this.inRange(this.rangeNear, false)) {
                  this.flipFacing();
               }

               if(super.frameTime >= this.idleTicks2 * this.getLayer()) {
                  this.chooseGroundAction();
               }

               // Leaving the ground while idle switches to the falling state 9, which returns to
               // idle on landing.
               if(!this.onGround) {
                  this.setState(9, true);
               }
               break;
            case 1:
               super.frameTime += this.getLayer();
               if(this.canMove()) {
                  this.flipFacing();
               }

               if(super.frameTime >= this.moveTicks * this.getLayer()) {
                  this.chooseGroundAction();
               }
               break;
            case 2:
               super.frameTime += this.getLayer();
               if(this.canMove()) {
                  this.flipFacing();
               }

               if(super.frameTime >= this.pauseTicks * this.getLayer()) {
                  this.chooseGroundAction();
               }
               break;
            case 3:
               // While attacking, an effect is spawned every tick unless the effect id is 15. A
               // new action is rolled once the animation ends.
               if(this.getEffectId() != 15) {
                  this.spawnEffect((short)0);
               }

               if(this.animator.hasFlag(4)) {
                  this.chooseGroundAction();
               }

               this.tickAim();
               break;
            case 4:
               // A death frame equal to stateFrames[4][1] emits an effect each tick. Type 9
               // instead spawns link 3.
               if(!this.animator.hasFlag(4)) {
                  if(this.lastFrame == stateFrames[4][1]) {
                     this.showEffect(this.getEffectId());
                  } else if(super.typeId == 9) {
                     this.linkSpawn(3);
                  }
               }

               if(this.animator.hasFlag(4)) {
                  this.despawn(false);
                  if(sceneFlag > 0) {
                     --sceneFlag;
                  }
               }
               break;
            case 5:
               // Only the difficulty 0 and 1 hurt frames can counterattack, and only on the first
               // tick of the hurt animation.
               if(super.animId == stateFrames[5][0] || super.animId == stateFrames[5][1]) {
                  boolean counterAttack = false;
                  if(this.firstTick) {
                     this.firstTick = false;
                     if(GameUtils.randomInt(0, 100) < this.attackChance) {
                        counterAttack = true;
                        super.cooldown = 10;
                     }
                  }

                  if(counterAttack) {
                     this.setState(3, true);
                     break;
                  }
               }

               // Death is checked before the animation end, so health at or below zero cuts the
               // hurt reaction short. Difficulty 1 gives frame 22 80 times in 100 and otherwise
               // 23. Difficulty 2 and above always give 23.
               if(this.stats[1] <= 0) {
                  this.setState(4, false);
                  if(CGame.difficulty == 0) {
                     if(rollChance(90)) {
                        this.setAnimFrame(stateFrames[4][2]);
                     } else {
                        this.setAnimFrame(stateFrames[4][1]);
                     }
                  } else if(CGame.difficulty == 1) {
                     if(rollChance(80)) {
                        this.setAnimFrame(stateFrames[4][2]);
                     } else {
                        this.setAnimFrame(stateFrames[4][1]);
                     }
                  } else {
                     this.setAnimFrame(stateFrames[4][1]);
                  }

                  this.lastFrame = (short)super.animId;
                  break;
               }

               if(this.animator.hasFlag(4)) {
                  this.firstTick = true;
                  this.lastFrame = (short)super.animId;
                  // Frames 0 to 2 return to idle. Knockback frame 3 chains to frame 20, which ends
                  // in state 8 or in state 17 with frame 21.
                  if(super.animId != stateFrames[5][0] && super.animId != stateFrames[5][1] && super.animId != stateFrames[5][2]) {
                     if(super.animId == stateFrames[5][5]) {
                        this.setAnimFrame(stateFrames[5][4]);
                     } else if(super.animId == stateFrames[5][4]) {
                        if(rollChance(this.alertChance)) {
                           this.setState(8, true);
                        } else {
                           this.setState(17, false);
                           this.setAnimFrame(stateFrames[5][3]);
                        }
                     } else if(rollChance(this.searchChance) && this.stats[1] <= this.searchRange) {
                        ;
                     }
                  } else {
                     this.setState(0, true);
                     this.animator.clearFlag(8);
                  }
               }
               break;
            case 6:
            case 11:
            case 13:
            case 14:
            case 16:
            default:
               break;
            case 7:
               if(this.animator.hasFlag(4)) {
                  this.chooseGroundAction();
               }
               break;
            case 8:
               ++super.frameTime;
               if(super.frameTime >= 0) {
                  this.chooseGroundAction();
               }
               break;
            case 9:
               if(this.onGround) {
                  this.setState(0, true);
               } else {
                  this.setAnimFrame(stateFrames[9][0]);
               }
               break;
            case 10:
               super.frameTime += this.getLayer();
               // A charge lasts chargeTicks ticks and ends early against a side wall or when
               // groundBehind is false.
               if(super.frameTime < this.chargeTicks * this.getLayer() && !this.sideWall && this.groundBehind) {
                  break;
               }

               this.chooseGroundAction();
               break;
            case 12:
               // State 12 actors despawn as soon as their frame rect leaves the camera view.
               if(!GameUtils.rectsOverlap(Camera.viewRect, copyFrameRect(super.actorId, tmpRectA))) {
                  this.despawn(false);
               }
               break;
            case 15:
               // The waiting state reacts within 100 units: type 27 plays frame 21 through state
               // 17, and other types face the player and start the state 19 drop attack once the
               // animation ends.
               if(this.inRange(100, false)) {
                  if(super.typeId == 27) {
                     this.setState(17, false);
                     this.setAnimFrame(stateFrames[5][3]);
                  } else {
                     if(!this.isFacing(CGame.player)) {
                        this.flipFacing();
                     }

                     if(this.animator.hasFlag(4)) {
                        this.setState(19, false);
                        this.setAnimFrame(26);
                     }
                  }
               }
               break;
            case 17:
               if(this.animator.hasFlag(4)) {
                  this.setState(0, true);
               }
               break;
            case 18:
               if(this.animator.hasFlag(4)) {
                  this.setState(0, true);
               }

               this.tickAim();
               break;
            // State 19 falls until landing, then plays frame 27 in state 18 and returns to idle.
            // The airborne and landing states call tickAim each tick.
            case 19:
               if(this.onGround) {
                  this.setState(18, false);
                  this.setAnimFrame(27);
               }

               this.tickAim();
               break;
            case 20:
               if(this.animator.hasFlag(4)) {
                  this.setState(21, false);
                  this.setAnimFrame(16);
               }
               break;
            case 21:
               if(this.animator.hasFlag(4)) {
                  this.setState(22, false);
                  this.setAnimFrame(17);
               }
               break;
            case 22:
               if(this.onGround) {
                  this.setState(23, false);
                  this.setAnimFrame(18);
               }

               this.tickAim();
               break;
            case 23:
               if(this.animator.hasFlag(4)) {
                  this.setState(0, true);
               }

               this.tickAim();
            }
            break;
         case 53:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
               // Class 53 uses fixed bands and timings, not stats, and 1000 health.
               this.rangeAttackG = 30;
               this.rangeAttackD = 60;
               this.rangeAttackE = 80;
               this.rangeAttackF = 100;
               this.idleTicks2 = 12;
               this.chargeTicks = 6;
               short[] statValues = this.stats;
               this.stats[2] = 1000;
               statValues[1] = 1000;
               this.chooseFlyAction();
            } else {
               // A hit goes to state 4 at zero health, otherwise to state 5 with a 10-tick
               // cooldown. Animator flag 4 is cleared and flag 8 set so the new animation starts
               // unfinished.
               if(this.hasFlags(1074790400)) {
                  if(this.stats[1] <= 0) {
                     this.setStateAnim(4, true);
                  } else {
                     super.cooldown = 10;
                     this.setStateAnim(5, true);
                  }

                  this.clearFlags(1074790400);
                  this.animator.clearFlag(4);
                  this.animator.setFlag(8);
                  if(!this.isFacing(CGame.player)) {
                     this.flipFacing();
                  }
               }

               switch(super.stateNo) {
               case 0:
                  super.frameTime += this.getLayer();
                  if(!this.isFacing(CGame.player)) {
                     this.flipFacing();
                  }

                  if(super.frameTime >= this.idleTicks2 * this.getLayer()) {
                     this.chooseFlyAction();
                  }
                  break;
               case 1:
                  if(!this.isFacing(CGame.player)) {
                     this.flipFacing();
                  }

                  // Step arguments are fixed point: 1536 is 6 units, 2560 is 10 and 2048 is 8.
                  if(this.moveStepTo(this.targetX2, this.targetY2, 1536)) {
                     this.chooseFlyAction();
                  }
                  break;
               case 2:
                  if(!this.isFacing(CGame.player)) {
                     this.flipFacing();
                  }

                  // Swoop, then attack in state 3, then retreat in state 13 to the offset point,
                  // then hover in state 0.
                  if(this.moveStepTo(this.targetX2, this.targetY2, 2560)) {
                     this.setStateAnim(3, true);
                  }
                  break;
               case 3:
                  if(this.animator.hasFlag(4)) {
                     this.targetX2 = CGame.player.posX - this.offsetX;
                     this.targetY2 = CGame.player.posY - this.offsetY;
                     this.setStateAnim(13, true);
                  }

                  this.hitPlayer();
                  break;
               case 4:
                  if(this.animator.hasFlag(4)) {
                     this.despawn(false);
                  }
                  break;
               case 5:
                  if(this.animator.hasFlag(4)) {
                     this.targetX2 = CGame.player.posX - this.offsetX;
                     this.targetY2 = CGame.player.posY - this.offsetY;
                     this.setStateAnim(13, true);
                  }
                  break;
               case 6:
               case 7:
               case 8:
               case 9:
               case 11:
               case 12:
               default:
                  break;
               case 10:
                  if(this.moveStepTo(this.targetX2, this.targetY2, 2048)) {
                     this.chooseFlyAction();
                  }
                  break;
               case 13:
                  if(this.moveStepTo(this.targetX2, this.targetY2, 2048)) {
                     this.setStateAnim(0, true);
                  }
               }
            }
            break;
         case 54:
            this.moveAndCollide();
            this.getBounds(1, tmpRectA);
            this.checkTiles(tmpRectA, this.facing());
            boolean onScreen = GameUtils.rectsOverlap(Camera.viewRect, tmpRectA);
            // Despawns on hitting a wall ahead or leaving the camera view.
            if(this.blockedAhead || !onScreen) {
               this.despawn(false);
            }

            CGame.player.tryLink();
            break;
         case 55:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
            } else {
               ++super.frameTime;
               this.moveAndCollide();
               switch(super.stateNo) {
               case 0:
                  if(this.blockedAhead) {
                     this.flipFacing();
                     super.velX /= 2;
                  }

                  // On landing while falling, speeds under 128 stop horizontal motion. Otherwise
                  // it bounces: velY 768 becomes -256 and velX halves.
                  if(super.velY > 0 && this.onGround) {
                     if(super.velX < 128 && super.velX > -128) {
                        super.velX = 0;
                        this.animator.tickCounter = -1;
                     }

                     if(super.velX != 0) {
                        super.velY /= -3;
                        super.velX /= 2;
                     } else {
                        // Once stopped, velY is set to the negative of accelY.
                        super.velY = -super.accelY;
                     }
                  }

                  this.startBlastAfter(30);
                  this.getBounds(1, tmpRectA);

                  // Walks the active actor list through nextActor until -1. Only living actors
                  // with typeFlags bit 0, no cooldown and the tested flags are touched.
                  for(int index = CGame.firstActive; index != -1; index = CGame.nextActor[index]) {
                     Actor other = CGame.actors[index];
                     if(other != this && (GameData2.typeFlags[other.typeId] & 1) != 0 && other.stats[1] > 0 && other.cooldown <= 0 && other.hasFlags(-2147483640)) {
                        this.touchesExact(other);
                     }
                  }
                  break;
               case 1:
                  // The blast state hurts the player and links each tick until its animation ends.
                  this.hitPlayer();
                  this.tryLink();
                  if(this.animator.hasFlag(4)) {
                     this.despawn(false);
                  }
               }
            }
            break;
         case 188:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
               this.stats[1] = this.stats[2] = this.readStat(16399);
               this.stats[5] = this.readStat(16400);
               this.rangeNear = this.readStat(16401);
               this.setState(0, false);
               this.setAnimFrame(0);
            } else if(!this.awake) {
               // Stays asleep until isTriggered reports its homeY condition. Setup for class 188
               // reads none of homeX, homeY, lastDamage or nextFrame.
               this.awake = this.isTriggered();
            } else if(!Actor.hasFlag80(super.actorId, -2147483520)) {
               this.reactToHit(3);
               switch(super.stateNo) {
               case 0:
                  if(this.inRange(this.rangeNear, false)) {
                     this.setState(2, false);
                     this.setAnimFrame(1);
                  }
                  break;
               case 2:
                  // The 30-in-100 roll is made every tick, and only the roll on the tick the
                  // animation ends decides between replaying frame 2 and attacking.
                  if(lessOrEqual(GameUtils.randomInt(0, 100), 30)) {
                     if(this.animator.hasFlag(4)) {
                        this.setAnimFrame(2);
                     }
                  } else if(this.animator.hasFlag(4)) {
                     this.setState(3, false);
                     this.setAnimFrame(4);
                  }
                  break;
               case 3:
                  if(this.isFacing(CGame.player)) {
                     this.flipFacing();
                  }

                  if(this.animator.hasFlag(4)) {
                     this.setState(2, false);
                     this.setAnimFrame(2);
                  }

                  this.hitPlayer();
                  break;
               case 4:
                  this.updateEffect();
                  break;
               case 5:
                  if(this.animator.hasFlag(4)) {
                     if(lessOrEqual(GameUtils.randomInt(0, 100), 30)) {
                        this.setState(3, false);
                        this.setAnimFrame(4);
                     } else {
                        this.setState(2, false);
                        this.setAnimFrame(2);
                     }
                  }

                  // Death is checked after the animation end, so zero health overrides a
                  // just-chosen next state.
                  if(this.stats[1] <= 0) {
                     this.setState(4, false);
                     this.setAnimFrame(5);
                  }
               }
            }
            break;
         case 189:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
               this.moveDown();
               // Class 189 reads health from 16401 and the tick limit from 16399, a different
               // order from the other classes.
               this.stats[1] = this.stats[2] = this.readStat(16401);
               this.stats[5] = this.readStat(16400);
               this.maxTicks = this.readStat(16399);
               this.setState(0, false);
               this.setAnimFrame(0);
            } else {
               this.reactToHit(0);
               this.moveAndCollide();
               switch(super.stateNo) {
               case 0:
                  if(this.animator.hasFlag(4)) {
                     this.setState(2, false);
                     this.setAnimFrame(1);
                  }
                  break;
               case 1:
               case 3:
               default:
                  break;
               case 2:
                  // With maxTicks 40, state 2 ends at the first animation end after 41 ticks, or
                  // at once when the player is within 5 units.
                  ++this.tickCounter;
                  if(!this.isFacing(CGame.player)) {
                     this.flipFacing();
                  }

                  if(this.animator.hasFlag(4) && this.tickCounter > this.maxTicks) {
                     this.setState(4, false);
                     this.setAnimFrame(2);
                     this.tickCounter = 0;
                  } else if(this.inRange(5, false)) {
                     this.setState(4, false);
                     this.setAnimFrame(2);
                  }
                  break;
               case 4:
                  this.hitPlayer();
                  if(this.animator.hasFlag(4)) {
                     this.despawn(false);
                     if(sceneFlag > 0) {
                        --sceneFlag;
                     }
                  }
                  break;
               case 5:
                  if(this.animator.hasFlag(4)) {
                     this.setState(2, false);
                     this.setAnimFrame(1);
                  }

                  if(this.stats[1] <= 0) {
                     this.setState(4, false);
                     this.setAnimFrame(2);
                  }
               }
            }
            break;
         case 190:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
               this.stats[1] = this.stats[2] = this.readStat(16405);
               // Link ids are kept both per actor and in the static copies that class 52 checks.
               linkId0 = this.linkIds[0] = this.readStat(16399);
               linkId1 = this.linkIds[1] = this.readStat(16401);
               linkId2 = this.linkIds[2] = this.readStat(16403);
               this.chanceA = this.readStat(16400);
               this.chanceB = this.readStat(16402);
               this.chanceC = this.readStat(16404);
               this.maxStage = (byte)this.readStat(16406);
               this.setState(0, false);
               this.setAnimFrame(0);
            } else if(!this.awake) {
               this.awake = this.isTriggered();
            } else if(!Actor.hasFlag80(super.actorId, -2147483520)) {
               this.reactToHit(1);
               switch(super.stateNo) {
               case 0:
                  // Waits while sceneFlag exceeds maxStage. Any other positive count restarts
                  // spawning after 20 ticks. At zero, spawning waits for the player within 200
                  // units and the animation end.
                  if(sceneFlag > this.maxStage) {
                     break;
                  }

                  if(sceneFlag > 0) {
                     super.frameTime += this.getLayer();
                     if(super.frameTime >= this.getLayer() * 20) {
                        this.setState(3, false);
                        this.setAnimFrame(2);
                     }
                     break;
                  }

                  if(this.inRange(200, false)) {
                     if(this.animator.hasFlag(4)) {
                        this.setState(3, false);
                        this.setAnimFrame(2);
                     }
                  }
                  break;
               case 1:
               case 2:
               default:
                  break;
               case 3:
                  if(sceneFlag >= this.maxStage) {
                     this.setState(0, false);
                     this.setAnimFrame(0);
                  } else {
                     // Rolls chanceA, then B, then C on every tick the spawn animation plays, so
                     // one animation can spawn more than once.
                     if(!this.animator.hasFlag(4) && sceneFlag < this.maxStage) {
                        if(rollChance(this.chanceA)) {
                           this.linkSpawn(0);
                           attackQueued = true;
                        } else if(rollChance(this.chanceB)) {
                           this.linkSpawn(1);
                           attackQueued = true;
                        } else if(rollChance(this.chanceC)) {
                           this.linkSpawn(2);
                           attackQueued = true;
                        }
                     }

                     // Example with maxStage 3: after three cycles with no deaths sceneFlag is 3,
                     // and state 3 goes straight back to idle until a death lowers the count.
                     if(this.animator.hasFlag(4)) {
                        this.setState(0, false);
                        this.setAnimFrame(0);
                        this.linkIds[0] = this.readStat(16399);
                        this.linkIds[1] = this.readStat(16401);
                        this.linkIds[2] = this.readStat(16403);
                        if(sceneFlag < this.maxStage) {
                           ++sceneFlag;
                        }
                     }
                  }
                  break;
               case 4:
                  this.updateEffect();
                  break;
               case 5:
                  if(this.animator.hasFlag(4)) {
                     this.setState(3, false);
                     this.setAnimFrame(2);
                  }

                  if(this.stats[1] <= 0) {
                     this.setState(4, false);
                     this.setAnimFrame(3);
                  }
               }
            }
            break;
         case 201:
            if(this.hasFlags(1074266112)) {
               this.clearFlags(1074266112);
               this.stats[5] = this.readStat(16403);
               this.stats[1] = this.stats[2] = this.readStat(16399);
               this.stats[27] = this.readStat(16402);
               this.homeX = this.readStat(16400);
               this.visible = this.readStat(16401) == 1;
               this.homeY = this.readStat(16404);
               this.lastDamage = this.readStat(16405);
               this.nextFrame = this.readStat(16406);
               this.setupPath();
               this.setAnimFrame(walkFrames[this.frameIndex][0]);
            } else if(!this.awake) {
               this.awake = this.isTriggered();
            } else if(!Actor.hasFlag80(super.actorId, -2147483520)) {
               // At zero health, the death frame plays once, emits an effect each tick while
               // playing and despawns at its end.
               if(this.stats[1] <= 0) {
                  if(super.animId != walkFrames[5][0]) {
                     this.setAnim(4);
                     this.setAnimFrame(walkFrames[5][0]);
                  }

                  if(super.animId == walkFrames[5][0] && this.animator.hasFlag(4)) {
                     this.despawn(false);
                  } else if(this.isPlaying() && super.animId == walkFrames[5][0]) {
                     this.showEffect(this.getEffectId());
                  }
                  break;
               }

               // Level 8 only: moves right one unit per tick, drags the camera 45 units ahead at a
               // fixed height, and deals 100 to an overlapping player.
               if(CGame.levelId == 8) {
                  this.posX += 256;
                  Camera.centerX = (this.posX >> 8) + 45;
                  Camera.centerY = 223;
                  CGame.player.getBounds(1, tmpRectA);
                  this.getBounds(1, tmpRectB);
                  if(GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                     CGame.player.hurt(100);
                  }
               }

               // Cycle example: frameIndex 4 becomes 0 after the modulo and is bumped to 1, giving
               // 1, 2, 3, 4, 1 and so on.
               if(this.animator.hasFlag(4)) {
                  ++this.frameIndex;
                  this.frameIndex %= 5;
                  if(this.frameIndex == 0) {
                     ++this.frameIndex;
                  }

                  this.setAnimFrame(walkFrames[this.frameIndex][0]);
               }

               // Example with knockback 4: up, up, then down, down, ending where it started with
               // the counter at 0.
               if(knockback > 2) {
                  this.posY -= 256;
                  --knockback;
               } else if(knockback > 0) {
                  this.posY += 256;
                  --knockback;
               }

               if(this.isPlaying()) {
                  this.spawnEffect((short)0);
                  // A hit while playing clears the flags and shows effect 14.
                  if(this.hasFlags(1074790400)) {
                     this.clearFlags(1074790400);
                     this.showEffect(14);
                  }
               }
            }
         }

         // Cleared after any class block has run, so it is true only during an actor's first
         // successful update.
         super.justSpawned = false;
         return true;
      } else {
         return result;
      }
   }

   @Override
   public final boolean canStandOn(Actor other) {
      boolean result = false;
      // Class ids decide which contact side bits count: mask 2 for 21, 23, 29 and 30, and mask 12
      // for 26.
      switch(GameData2.classIds[other.typeId]) {
      case 21:
      case 23:
      case 29:
      case 30:
         // An attached actor is released once its bounds stop overlapping; that is the only branch
         // that returns false.
         if(this.attached == other && this.attached != null) {
            this.attached.getBounds(1, tmpRectA);
            this.getBounds(1, tmpRectB);
            if(this.attached == other && !GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
               this.contactFlags = 0;
               this.attached = null;
               return result;
            }

            break;
         }

         // contactFlags and attached are set only when contactWith reports the tested side bit.
         int sideMask = this.contactWith(other, 2);
         if((sideMask & 2) != 0) {
            this.contactFlags = sideMask;
            this.attached = other;
            return true;
         }
         break;
      case 26:
         if(this.attached == other && this.attached != null) {
            this.attached.getBounds(1, tmpRectA);
            this.getBounds(1, tmpRectB);
            if(this.attached == other && !GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
               this.contactFlags = 0;
               this.attached = null;
               return result;
            }

            break;
         }

         int topMask = this.contactWith(other, 12);
         if((topMask & 12) != 0) {
            this.contactFlags = topMask;
            this.attached = other;
            return true;
         }
         break;
      default:
         break;
      }

      return true;
   }

   @Override
   public final byte[][] getTypeTables() {
      return new byte[][]{linkTypeTable, new byte[0]};
   }
}

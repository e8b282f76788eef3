/*
 * Models one game object whose position is kept in fixed point with 8 fractional bits, whose
 * stored settings live in a block of GameData2.actorData, and whose look and boxes come from an
 * AnimationPlayer. Actors get a slot through activate, are prepared by reset, and are moved by
 * updatePhysics, moveAndCollide and checkTiles against a map of 16-pixel tiles. Hits pass from
 * tryLink or hitPlayer to the target's own updatePhysics through a hit-pending flag and the
 * animParams copied by updateParams. Scene tracks (updateFrames), paths (setupPath), cues, shakes
 * and focusCamera drive scripted motion and the camera. The static tmpRectA and tmpRectB are
 * scratch boxes shared by most box tests, and stateFlags is only changed through addFlags,
 * clearFlags and hasFlags, which drop the top two bits of every mask.
 */
package unnamed;

import game.CGame;
import game.GameUtils;
import game.SmsRewardScreen;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor implements ScreenTileCounts {
   /**
    * Camera override read by focusCamera: a non-zero low or middle byte replaces the one from
    * cameraDefaults, the high bits are always taken, and focusCamera resets it to 0 once none of
    * its six mode bits remain in the combined flags.
    */
   public static int scrollLock;
   /**
    * Fixed camera target in pixels, used by focusCamera in place of the actor position when bit
    * 33554432, 67108864 or 134217728 is in its combined flags.
    */
   public static int camFocusX;
   public static int camFocusY;
   public static Actor current;
   public static Actor previous;
   /**
    * Scratch boxes shared by every bounds test in this class; getBounds, contactWith, overlaps,
    * tryLink and the others overwrite them, so a caller must not keep their values across such
    * calls.
    */
   public static short[] tmpRectA = new short[4];
   public static short[] tmpRectB = new short[4];
   /**
    * Tested against 1 << tileCode in tileFlags and resolveCollision: a code whose bit is in
    * passFlagMask yields flag 4, in blockFlagMask flag 8, in solidFlagMask flag 512; one code can
    * match several masks.
    */
   private static int solidFlagMask = 131072;
   private static int blockFlagMask = 101504;
   private static int passFlagMask = 101376;
   /**
    * Per-side offsets that turn a blocking tile index into the box edge just outside it, as
    * (dirX[side] + index) * 16 + dirY[side]: for tile 5, side 0 gives 96 (first pixel right of the
    * tile) and side 2 gives 79 (last pixel left of it); sides 1 and 3 do the same for rows.
    */
   private static final short[] dirX = new short[]{1, 1, 0, 0};
   private static final short[] dirY = new short[]{0, 0, -1, -1};
   public static final byte[] linkTypeTable = new byte[]{2, 3, 8, 9, 7};
   /**
    * Length of every actor's linkIds array.
    */
   private static byte slotCount = 5;
   public int velY;
   public boolean floorMarker;
   public int accelY;
   boolean wasHit;
   public int frameLimit;
   public int stateNo;
   boolean playerHit;
   public int kind;
   public int animId;
   public boolean visible;
   public int cooldown;
   boolean knockedBack;
   public int stateFlags;
   public int frameTime;
   public int pushDistX;
   public int pushDistY;
   public int endAnim;
   public int cueAnim;
   public int cueDelay;
   public int repeatCount;
   public int prevAnimId;
   public int trackIndex;
   public int cameraDefaults;
   public int attributes;
   /**
    * Horizontal push added to velX for one moveAndCollide call and cleared at its end;
    * updatePhysics uses it instead of a direct posX jump for types with ability bit 8.
    */
   public int extraVelX;
   int hitX;
   int hitY;
   private byte leftContact;
   /**
    * One-shot overlay created by showOverlay and drawn by drawOverlay until it ends; overlayId
    * holds its id, or -1 for none.
    */
   private AnimationPlayer overlayAnim;
   /**
    * When true, the next moveAndCollide limits the leading edges to clampRect once, and resetClamp
    * then switches it off.
    */
   private boolean clampEnabled;
   public byte[] stateBytes;
   public byte[][] extraBytes;
   /**
    * Path state built by setupPath, one row per point: [0] path in FlyerData.pathBytes, [1]
    * repeats, [2] repeats done, [3] next step, [4] animation.
    */
   private short[][] pathPoints;
   public int contactFlags;
   /**
    * Where the last scanAlong stopped, in fixed point; moveToward passes it to LineTrace.
    */
   private int searchX;
   private int searchY;
   private byte headContact;
   private int accelX;
   public short spawnTick;
   public byte[][] moveTable;
   private byte rightContact;
   private int cameraY;
   public AnimationPlayer animator;
   public Actor attached;
   private byte footContact;
   /**
    * The move moveAndCollide actually applies after tile clipping; both are cleared at its end.
    */
   private int moveDx;
   public short homeX;
   private int moveDy;
   public short homeY;
   private int pushDelta;
   public short lastDamage;
   /**
    * Bits set by moveAndCollide: 1 ground probe, 4 horizontal block, 8 vertical block or slope
    * snap, 64 or 128 slope orientation, 256 for tile codes 8 and 9.
    */
   private int collideResult;
   public short nextFrame;
   private int slopeDir;
   public boolean finished;
   public boolean shaking;
   public boolean cueing;
   /**
    * Direction for the push in updatePhysics, 0 meaning use the facing; setAnimFrame clears it, so
    * updatePhysics writes it after changing the frame.
    */
   private int hitDir;
   public boolean returnToEnd;
   public boolean falling;
   boolean justSpawned;
   public boolean talking;
   public boolean inWall;
   int pathIdx;
   public boolean blockedAhead;
   public int slotIndex;
   public boolean edgeBlocked;
   public int actorId;
   public boolean blockedBehind;
   public int typeId;
   public boolean sideWall;
   public int moveDir;
   public boolean hitCeiling;
   /**
    * Position in fixed point with 8 fractional bits: posX >> 8 is the pixel, so setPosTile(10, 0)
    * stores 2560.
    */
   public int posX;
   public boolean onGround;
   public int posY;
   public boolean groundAhead;
   public int spawnX;
   public boolean groundBehind;
   public int spawnY;
   boolean ledgeFound;
   /**
    * Velocity and acceleration share the fixed point of the position; moveAndCollide,
    * applyVelocity and updateFrames add them through scaleStep.
    */
   public int velX;
   public boolean landing;
   public boolean noSelect = false;
   /**
    * Template block used by readStat while actorId is negative; spawnActor and linkSpawn set it
    * after reset, which clears it back to -1.
    */
   private int linkSlot = -1;
   /**
    * Per-actor numbers by index: 1 is what hurt and changeHealth lower, kept in 0..stats[2]; 3 is
    * kept in 0..stats[4]; 5 adds to outgoing damage; 7 is compared with 15 by checkLevelUp; 19
    * holds the level; 25 and 26 mirror current and previous state; 27 to 32 drive path following.
    */
   public short[] stats = new short[39];
   public int[] timers = new int[23];
   public int keyIndex = 0;
   public short lastState = 0;
   private short[] prevRect;
   private short[] clampRect;
   private int[] curRect;
   private int[] oldRect;
   private short[] newRect;
   /**
    * Hit data copied from an attacker by updateParams and read by updatePhysics: [0] reaction
    * animation, [1] hit-stop wait, [2] push in pixels, [3] damage, [4] hit direction.
    */
   private int[] animParams;
   public boolean canAct;
   private int loopCount;
   /**
    * Floating texts, each a String[] of text, age and style; addMessage appends them and
    * paintMessages ages and drops them.
    */
   Vector messages;
   private int overlayId;
   /**
    * Actor ids waiting to be spawned by linkSpawn; an entry becomes -1 once linkSpawn has used it.
    */
   public int[] linkIds;
   public boolean awake;
   private int idleTicks;

   /**
    * Allocates the per-instance boxes used by moveAndCollide and resetClamp; overlayId -1 means no
    * overlay is playing.
    */
   public Actor() {
      this.prevRect = new short[4];
      this.clampRect = new short[4];
      this.curRect = new int[4];
      this.oldRect = new int[4];
      this.newRect = new short[4];
      this.animParams = new int[5];
      this.canAct = true;
      this.loopCount = 0;
      this.messages = new Vector();
      this.overlayId = -1;
      this.linkIds = new int[slotCount];
      this.awake = false;
      this.idleTicks = 0;
   }

   /**
    * Only 1 gives 1; every other value, including 0 and 2, gives -1.
    */
   public static int sign(int value) {
      return value == 1 ? 1 : -1;
   }

   /**
    * Builds a flag set from the tile code's bit: a code in all three masks returns 4 | 8 | 512 =
    * 524, a code in none returns 0.
    */
   private static int tileFlags(int col, int row) {
      int bit = 1 << CGame.level.map.tileAt(col, row);
      int flags = 0;
      if((passFlagMask & bit) != 0) {
         flags = 4;
      }

      if((blockFlagMask & bit) != 0) {
         flags |= 8;
      }

      return (bit & solidFlagMask) != 0 ? flags | 512 : flags;
   }

   /**
    * x and y are pixels; the subtraction is done in fixed point and shifted back, so dx and dy are
    * pixel distances. Only live actors whose type has flag bit 1 count, and the starting best of
    * 200 means a farther one is never returned; null when none qualify.
    */
   protected static Actor findNearest(int unused, int x, int y) {
      Actor nearest = null;
      int best = 200;

      for(int slot = CGame.firstActive; slot >= 0; slot = CGame.nextActor[slot]) {
         Actor other = CGame.actors[slot];
         if((GameData2.typeFlags[other.typeId] & 1) != 0 && other.stats[1] > 0) {
            int dx = other.posX - (x << 8) >> 8;
            int dy = other.posY - (y << 8) >> 8;
            int dist;
            if((dist = GameUtils.approxDistance(dx, dy)) < best) {
               best = dist;
               nearest = other;
            }
         }
      }

      return nearest;
   }

   /**
    * Creates a fresh actor (activateActor with -1) that copies type and animation from the live
    * actor in linkId's slot, at x and y given in the same fixed point as posX. When linkId has no
    * slot the new actor is despawned again and null is returned.
    */
   public static Actor spawnActor(int linkId, int x, int y, boolean unused) {
      Actor result = null;
      CGame.prepareActor(linkId);
      Actor spawned;
      if((spawned = CGame.activateActor(-1, true)) == null) {
         System.out.println("****创建对象为null******");
      } else if(CGame.actorSlots[linkId] != -1) {
         Actor source = CGame.actors[CGame.actorSlots[linkId]];
         spawned.posX = x;
         spawned.posY = y;
         spawned.typeId = source.typeId;
         spawned.animId = source.animId;
         spawned.moveDir = -1;
         spawned.kind = spawned.typeId < 0 ? -1 : (int)GameData2.kinds[spawned.typeId];
         spawned.applyDir(1);
         spawned.reset();
         // Set after reset, because reset clears linkSlot to -1.
         spawned.linkSlot = linkId;
         if(spawned.animId != -1) {
            spawned.setAnimFrame(spawned.animId);
         }

         spawned.addFlags(-2147483640);
         spawned.addFlags(-2147483644);
         result = spawned;
      } else {
         spawned.despawn(false);
         System.out.println("******关联对象的LinkID为null 或者 未被激活*******");
      }

      return result;
   }

   /**
    * Activates and resets the actor for id when it has no slot, then reads the slot table again;
    * null only when activation fails.
    */
   public static Actor getActor(int id, boolean unused) {
      Actor actor;
      if(CGame.actorSlots[id] < 0) {
         if((actor = CGame.activateActor(id, false)) == null) {
            return null;
         }

         actor.reset();
      }

      return CGame.actors[CGame.actorSlots[id]];
   }

   /**
    * Base values by level: for level 3, stat 1 gives 120, stat 3 gives (2 << 2) + 10 = 18 and stat
    * 4 gives 100; stats 0 and 2 ignore the level and other indices give -1.
    */
   private static short defaultStat(int stat, int level) {
      switch(stat) {
      case 0:
         return 2000;
      case 1:
         return (short)((level - 1) * 10 + 100);
      case 2:
         return 15;
      case 3:
         return (short)((level - 1 << 2) + 10);
      case 4:
         return (short)(level * 30 + 10);
      default:
         return -1;
      }
   }

   /**
    * A negative id is ignored, and index is masked to its low byte.
    */
   public static void setTemplateParam(int id, short index, int value) {
      if(id >= 0) {
         GameData2.actorData[(index & 255) + GameData2.actorDataOffsets[id]] = (short)value;
      }

   }

   // Remembers the attacker's animation, push and damage for the hit reaction.
   private void updateParams(Actor attacker) {
      for(int index = 0; index < this.animParams.length; ++index) {
         this.animParams[index] = 255;
      }

      this.animParams[0] = attacker.animator.getCellFlagA(attacker.animId, attacker.animator.sequenceIndex);
      this.animParams[1] = attacker.getHitStop();
      // Push is the attacker's cell push times its facing, so an attacker facing left with push 6
      // stores -6 and moves the target left.
      this.animParams[2] = attacker.getPushDistance() * attacker.facing();
      // Damage is the attacker cell's effect id plus its stats[5]: effect 3 with stats[5] 15 gives
      // 18, which hurt may still triple.
      this.animParams[3] = attacker.getEffectId() + attacker.stats[5];
      this.animParams[4] = attacker.facing();
   }

   /**
    * Tests bit 128 of template word 2, the word despawn and triggerScene store flags into.
    */
   public static boolean hasFlag80(int id, int unused) {
      return (GameData2.actorData[GameData2.actorDataOffsets[id] + 2] & 128) == 128;
   }

   /**
    * Copies template words 10 to 13, the rectangle getLinkedActor writes, into out and returns
    * out.
    */
   public static short[] copyFrameRect(int id, short[] out) {
      System.arraycopy(GameData2.actorData, GameData2.actorDataOffsets[id] + 10, out, 0, 4);
      return out;
   }

   /**
    * In slow mode a step is divided by 3 with truncation toward zero, so 256 becomes 85 and -256
    * becomes -85; the remainder is lost each call.
    */
   private static int scaleStep(int value) {
      return AnimationBase.slowMode ? value / 3 : value;
   }

   /**
    * Keeps the actor within 200 pixels either side of Camera.centerX, inset by the absolute
    * leading bound, snapping and stopping only when velX points toward or rests at that edge. With
    * centerX 300 and edge -12 the left limit is pixel 112.
    */
   private void clampX() {
      short edge;
      if(this.facing() == 1) {
         edge = this.animator.bounds[0];
      } else {
         edge = this.animator.bounds[2];
      }

      if(this.posX <= Camera.centerX - 200 + Math.abs(edge) << 8 && this.velX <= 0) {
         int left = Camera.centerX - 200;
         this.posX = Math.abs(edge) + left << 8;
         this.accelX = 0;
         this.velX = 0;
      } else if(this.posX >= Camera.centerX + 200 - Math.abs(edge) << 8 && this.velX >= 0) {
         this.posX = Camera.centerX + 200 - Math.abs(edge) << 8;
         this.accelX = 0;
         this.velX = 0;
      }

   }

   /**
    * Opens clampRect to the full short range and disables clamping; the argument is ignored.
    */
   private void resetClamp(short[] unused) {
      this.clampRect[0] = -32767;
      this.clampRect[1] = -32767;
      this.clampRect[2] = 32767;
      this.clampRect[3] = 32767;
      this.clampEnabled = false;
   }

   /**
    * Freezes the animator for the current cell's hit-stop value (getCellFlagB).
    */
   private void startHitStop() {
      this.animator.waitCounter = this.getHitStop();
   }

   private int getHitStop() {
      return this.animator.getCellFlagB(this.animId, this.animator.sequenceIndex);
   }

   private int getPushDistance() {
      return this.animator.getCellFlagC(this.animId, this.animator.sequenceIndex);
   }

   private void clampHealth() {
      if(this.stats[1] < 0) {
         this.stats[1] = 0;
      } else if(this.stats[1] > this.stats[2]) {
         this.stats[1] = this.stats[2];
      }

   }

   /**
    * Only the low 6 bits count: code 10 or codes 4 to 9.
    */
   public static boolean isMovable(int tile) {
      return (tile & 63) == 10 || isBlockingTile(tile);
   }

   private static boolean isBlockingTile(int tile) {
      return (tile & 63) >= 4 && (tile & 63) <= 9;
   }

   /**
    * -1 while the bit that applyDir sets for negative directions is on, otherwise 1.
    */
   public final int facing() {
      return this.hasFlags(-2147483647) ? -1 : 1;
   }

   // Walks from (fromX, fromY) to (toX, toY); returns the id of a hit actor, -1 when blocked or off screen, -2 when clear.
   public int scanAlong(int fromX, int fromY, int toX, int toY, boolean hitActors) {
      int stepX = 0;
      int stepY = 0;
      int lastCol = -1;
      int lastRow = -1;
      // Samples about every 2 pixels along the longer axis: from x 0 to 40 pixels (10240) gives
      // 10240 / 2 >> 8 = 20 steps of 512, i.e. 2 pixels each. A length under 2 pixels gives 0
      // steps and an immediate -2.
      int steps = Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY)) / 2 >> 8;
      int viewTop = Camera.viewY;
      if(steps > 0) {
         stepX = (toX - fromX) / steps;
         stepY = (toY - fromY) / steps;
      }

      int step = 0;
      int result;
      while(true) {
         if(step >= steps) {
            result = -2;
            break;
         }

         int col = (fromX >> 8) / 16;
         int row = (fromY >> 8) / 16;
         // The tile and screen test runs only when a sample enters a new tile; a code of 10 or
         // above, or reaching any edge of the visible area, stops the scan with -1.
         if(col != lastCol || row != lastRow) {
            if(CGame.level.map.tileAt(col, row) >= 10 || fromX >> 8 <= Camera.viewX || fromX >> 8 >= Camera.viewX + GameData.screenWidth || fromY >> 8 <= viewTop || fromY >> 8 >= Camera.viewY + GameData.screenHeight) {
               result = -1;
               break;
            }

            lastRow = row;
            lastCol = col;
         }

         if(hitActors) {
            int slot = CGame.firstActive;

            while(slot >= 0) {
               Actor other = CGame.actors[slot];
               // The test box is this actor's own bounds placed at the other actor's position; the
               // player is passed over and the scan goes on.
               if(other != this && fromX >= other.posX + (this.animator.bounds[0] << 8) && fromX <= other.posX + (this.animator.bounds[2] << 8) && fromY >= other.posY + (this.animator.bounds[1] << 8) && fromY <= other.posY + (this.animator.bounds[3] + 1 << 8)) {
                  if(other != CGame.player) {
                     result = other.actorId;
                     this.searchX = fromX;
                     this.searchY = fromY;
                     return result;
                  }
               }

               slot = CGame.nextActor[slot];
            }
         }

         fromX += stepX;
         fromY += stepY;
         ++step;
      }

      // The end point is stored even when the scan ran to completion.
      this.searchX = fromX;
      this.searchY = fromY;
      return result;
   }

   /**
    * Returns which sides of other are touched, as the matching bits of mask: 4 and 8 test the
    * horizontal sides by facing, 1 and 2 the vertical sides, and bit 16 tests a side even when the
    * two are not closing in. A mask without bits 1, 2, 4 and 8 returns 0.
    */
   public final int contactWith(Actor other, int mask) {
      int result = 0;
      if((mask & 15) != 0) {
         other.getBounds(1, tmpRectA);
         this.getBounds(1, tmpRectB);
         boolean always = (mask & 16) != 0;
         int hits;
         if((mask & 4) == 4) {
            int ownEdge;
            boolean approaching;
            int otherEdge;
            if(!this.hasFlags(-2147483647)) {
               approaching = !(other.velX >= 0 && this.velX <= 0 || other.posX < this.posX);
               ownEdge = 2;
               otherEdge = 0;
            } else {
               approaching = !(other.velX <= 0 && this.velX >= 0 || other.posX > this.posX);
               ownEdge = 0;
               otherEdge = 2;
            }

            if(always || approaching) {
               // While closing in, both boxes are stretched on the facing edges by one frame of
               // velocity so fast movers cannot pass between frames; the stretch is undone right
               // after so later side tests see the plain boxes.
               if(approaching) {
                  tmpRectA[otherEdge] += other.velX >> 8;
                  tmpRectB[ownEdge] += this.velX >> 8;
               }

               if(GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                  hits = 4;
               } else {
                  hits = 0;
               }

               if(approaching) {
                  tmpRectA[otherEdge] -= other.velX >> 8;
                  tmpRectB[ownEdge] -= this.velX >> 8;
               }
            } else {
               hits = 0;
            }
         } else {
            hits = 0;
         }

         if((mask & 8) == 8) {
            int otherEdge;
            int ownEdge;
            boolean approaching;
            if(!this.hasFlags(-2147483647)) {
               approaching = !(other.velX <= 0 && this.velX >= 0 || other.posX > this.posX);
               otherEdge = 2;
               ownEdge = 0;
            } else {
               approaching = !(other.velX >= 0 && this.velX <= 0 || other.posX < this.posX);
               otherEdge = 0;
               ownEdge = 2;
            }

            if(always || approaching) {
               if(approaching) {
                  tmpRectA[otherEdge] += other.velX >> 8;
                  tmpRectB[ownEdge] += this.velX >> 8;
               }

               if(GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                  hits |= 8;
               }

               if(approaching) {
                  tmpRectA[otherEdge] -= other.velX >> 8;
                  tmpRectB[ownEdge] -= this.velX >> 8;
               }
            }
         }

         if((mask & 1) == 1) {
            boolean approaching;
            // Bit 1 counts as closing in only when this actor's middle is at or below the other's
            // bottom and the velocities are not the other rising or still while this one falls or
            // rests.
            if(other.velY <= 0 && this.velY >= 0 || (this.posY >> 8) + (this.animator.bounds[1] + this.animator.bounds[3]) / 2 < (other.posY >> 8) + other.animator.bounds[3]) {
               approaching = false;
            } else {
               approaching = true;
            }

            if(always || approaching) {
               if(approaching) {
                  tmpRectA[3] += other.velY >> 8;
                  tmpRectB[1] += this.velY >> 8;
               }

               if(GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                  hits |= 1;
               }

               if(approaching) {
                  tmpRectA[3] -= other.velY >> 8;
                  tmpRectB[1] -= this.velY >> 8;
               }
            }
         }

         if((mask & 2) == 2) {
            boolean approaching = false;
            // Bit 2 is the mirror case: this actor's middle at or above the other's top, with the
            // other rising or this actor falling.
            if((other.velY < 0 || this.velY > 0) && (this.posY >> 8) + (this.animator.bounds[3] + this.animator.bounds[1]) / 2 <= (other.posY >> 8) + other.animator.bounds[1]) {
               approaching = true;
            }

            if(always || approaching) {
               if(approaching) {
                  tmpRectA[1] += other.velY >> 8;
                  tmpRectB[3] += this.velY >> 8;
               }

               if(GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                  hits |= 2;
               }

               if(approaching) {
                  tmpRectA[1] -= other.velY >> 8;
                  tmpRectB[3] -= this.velY >> 8;
               }
            }
         }

         result = hits;
      }

      return result;
   }

   /**
    * When id has no slot, it is activated and the union of both template rectangles is stored in
    * its words 10 to 13 (read by copyFrameRect), then its region mask is refreshed; an active id
    * is returned unchanged.
    */
   public final Actor getLinkedActor(int id) {
      if(CGame.actorSlots[id] < 0) {
         Actor linked = CGame.getActor(id);
         copyFrameRect(id, tmpRectA);
         copyFrameRect(this.actorId, tmpRectB);
         GameUtils.expandRect(tmpRectA, tmpRectB);
         short[] rect = tmpRectA;
         linked.writeStat((short)10, rect[0]);
         linked.writeStat((short)11, rect[1]);
         linked.writeStat((short)12, rect[2]);
         linked.writeStat((short)13, rect[3]);
         CGame.actorMasks[linked.actorId] = CGame.regionMask(tmpRectA);
      }

      return CGame.actors[CGame.actorSlots[id]];
   }

   /**
    * Ignores its arguments: returns the nearest actor within 400 pixels by approxDistance whose
    * type is -1 or has flag bit 1, excluding this slot, or null. The dx and dy range test rejects
    * only the two extreme int values.
    */
   final Actor findClosest(int unused1, int unused2, int unused3, int unused4, int unused5) {
      Actor nearest = null;
      int best = 400;

      for(int slot = CGame.firstActive; slot >= 0; slot = CGame.nextActor[slot]) {
         Actor other = CGame.actors[slot];
         if((other.typeId == -1 || (GameData2.typeFlags[other.typeId] & 1) != 0) && other.slotIndex != this.slotIndex) {
            int dx = other.posX - this.posX;
            int dy = other.posY - this.posY;
            if(dx > Integer.MIN_VALUE && dx < Integer.MAX_VALUE && dy > Integer.MIN_VALUE && dy < Integer.MAX_VALUE) {
               int dist = GameUtils.approxDistance(dx >> 8, dy >> 8);
               if(dist < best) {
                  best = dist;
                  nearest = other;
               }
            }
         }
      }

      return nearest;
   }

   public Actor moveToward(int dx, int dy, boolean unused, int traceId) {
      if(dx == 0 && dy == 0) {
         return null;
      } else {
         this.getBounds(1, tmpRectA);
         // Box centre in fixed point: (left + right) << 7 is their mean shifted by 8.
         int centerX = tmpRectA[0] + tmpRectA[2] << 7;
         int centerY = tmpRectA[1] + tmpRectA[3] << 7;
         int dist = GameUtils.approxDistance(dx, dy);
         // The end point lies 512 pixels along the unit direction: for dx 3, dy 4 with
         // approxDistance 5, the x term is (768 / 5) << 9 = 78336, about 306 pixels; actors are
         // tested along the way.
         int hit = this.scanAlong(centerX, centerY, ((dx << 8) / dist << 9) + centerX, centerY + ((dy << 8) / dist << 9), true);
         // A trace is recorded whenever the scan stopped early, on a tile or screen edge (-1) or
         // on an actor.
         if(hit != -2 && traceId >= 0) {
            LineTrace.record(traceId, centerX >> 8, centerY >> 8, this.searchX >> 8, this.searchY >> 8);
         }

         return hit >= 0 ? CGame.actors[CGame.actorSlots[hit]] : null;
      }
   }

   /**
    * Spawned actors have actorId -1 and read their source template through linkSlot; with neither
    * the result is 0. The index is masked to its low byte.
    */
   public final short readStat(int index) {
      if(this.actorId < 0) {
         int link = this.linkSlot;
         return link < 0 ? 0 : GameData2.actorData[GameData2.actorDataOffsets[link] + (index & 255)];
      } else {
         return GameData2.actorData[(index & 255) + GameData2.actorDataOffsets[this.actorId]];
      }
   }

   public void reset() {
      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.cooldown = 0;
      // typeId must be 0 or more here, since frameLimits is indexed by it.
      this.frameLimit = GameData2.frameLimits[this.typeId];
      this.frameTime = 0;
      // Setting this bit before setAnimFrame makes setAnimFrame load velocity and acceleration
      // from the animation header, replacing the zeros set above.
      this.addFlags(1077936128);
      this.spawnX = this.posX;
      this.spawnY = this.posY;
      this.finished = false;
      this.linkSlot = -1;
      this.shaking = false;
      this.cueing = false;
      this.falling = false;
      this.wasHit = false;
      // Built only when missing; unlink releases it on despawn, so a reused actor gets a new one
      // here.
      if(this.animator == null && this.kind != -1) {
         this.animator = new AnimationPlayer(GameData2.animations[this.kind], this.posX >> 8, this.posY >> 8);
      }

      for(int index = 0; index < this.timers.length; ++index) {
         this.timers[index] = 0;
      }

      this.trackIndex = -1;
      this.attached = null;
      this.messages.removeAllElements();
      this.setAnimFrame(this.animId);
      GameState.registerActor(this);
      this.addFlags(1074266112);
      // justSpawned lets updatePhysics go past an active path step to the push code.
      this.justSpawned = true;
      this.updatePhysics();
   }

   /**
    * Takes whole pixels and stores them in fixed point.
    */
   public final void setPosTile(int x, int y) {
      this.posX = x << 8;
      this.posY = y << 8;
   }

   /**
    * Starts anim from sequence index 1 after setting animator flag 1.
    */
   public final void playAnimation(int anim, int unused1, int unused2) {
      if(this.animator != null) {
         this.animator.setFlag(1);
         this.setAnimFrame(anim);
         this.animator.sequenceIndex = 1;
      }

   }

   /**
    * Stores [text, age 0, style 1]; a null text shows the number. Texts starting with '-' are
    * drawn with the digit images, all others as outlined text.
    */
   public final void addMessage(int value, String text, byte unused) {
      String shown = text == null ? String.valueOf(value) : text;
      this.messages.addElement(new String[]{shown, String.valueOf(0), String.valueOf(1)});
   }

   /**
    * Kind 1 copies bounds words 0 to 3, any other kind words 4 to 7, then moves the box to world
    * pixels by the position.
    */
   public final void getBounds(int kind, short[] out) {
      int offset = kind == 1 ? 0 : 4;
      System.arraycopy(this.animator.bounds, offset, out, 0, 4);
      GameUtils.moveRect(out, this.posX >> 8, this.posY >> 8);
   }

   public void paint(Graphics g) {
      if(this.animator != null) {
         // Draws at the current pixel position, then the floating messages in screen coordinates
         // and any overlay.
         this.animator.setPosition(this.posX >> 8, this.posY >> 8);
         this.animator.draw(g, null);
         this.paintMessages(g, (this.posX >> 8) - Camera.viewX, (this.posY >> 8) - Camera.viewY);
         this.drawOverlay(g);
         // During state 4 the boss-type actors publish their health to the shared health bar each
         // time they are drawn.
         if((GameData2.classIds[this.typeId] == 190 || GameData2.classIds[this.typeId] == 52 && this.kind == 18 || this.kind == 17) && CGame.state == 4) {
            CGame.showHealthBar = true;
            CGame.healthBarValue = this.stats[1];
            CGame.healthBarMax = this.stats[2];
         }

         // Class 201 feeds the second bar in the same way.
         if(GameData2.classIds[this.typeId] == 201 && CGame.state == 4) {
            CGame.showSecondBar = true;
            CGame.secondBarValue = this.stats[1];
            CGame.secondBarMax = this.stats[2];
         }
      }

   }

   // Floating numbers and texts rise above the actor for 20 frames.
   public final void paintMessages(Graphics g, int x, int y) {
      if(this.messages.size() != 0) {
         int firstDigitHeight;
         int firstDigitWidth;
         // Digit cells are one tenth of the strip image's width and height; a missing image gives
         // size 0.
         if(CGame.numberImages[0] != null) {
            firstDigitWidth = CGame.numberImages[0].getWidth() / 10;
            firstDigitHeight = CGame.numberImages[0].getHeight() / 10;
         } else {
            firstDigitHeight = 0;
            firstDigitWidth = 0;
         }

         int secondDigitWidth;
         int secondDigitHeight;
         if(CGame.numberImages[1] != null) {
            secondDigitWidth = CGame.numberImages[1].getWidth() / 10;
            secondDigitHeight = CGame.numberImages[1].getHeight() / 10;
         } else {
            secondDigitWidth = 0;
            secondDigitHeight = 0;
         }

         for(int index = 0; index < this.messages.size(); ++index) {
            String[] message = (String[])this.messages.elementAt(index);
            // Age and style are kept as strings and parsed on every draw.
            int age = Integer.parseInt(message[1]);
            int style = Integer.parseInt(message[2]);
            if(message[0].startsWith("-")) {
               ++age;
               if(style == 0) {
                  int half = String.valueOf(message[0]).length() * firstDigitWidth >> 1;
                  // Numbers rise 2 pixels per draw from 55 pixels above the given point, centred
                  // by digit count times cell width.
                  GameUtils.drawDigits(g, CGame.numberImages[0], String.valueOf(message[0]), new int[]{0, x - half, y - 55 - age * 2 - firstDigitHeight, half << 1, firstDigitHeight});
               } else {
                  int half = String.valueOf(message[0]).length() * secondDigitWidth >> 1;
                  GameUtils.drawDigits(g, CGame.numberImages[1], String.valueOf(message[0]), new int[]{0, x - half, y - 55 - age * 2 - secondDigitHeight, half << 1, 10});
               }
            } else {
               ++age;
               if(age > 0) {
                  // Plain text is kept inside a 400 pixel wide screen by clamping its centre x.
                  if(x - GameData.charWidth * message[0].length() / 2 < 0) {
                     x = GameData.charWidth * message[0].length() / 2;
                  }

                  if(GameData.charWidth * message[0].length() / 2 + x > 400) {
                     x = 400 - GameData.charWidth * message[0].length() / 2;
                  }

                  GameUtils.drawOutlinedText(g, message[0], x, y - 55 - (age << 1), 33, 15979870, 0);
               }
            }

            // Each entry is removed and put back with its new age while under 20, so an entry goes
            // away after 20 draws.
            this.messages.removeElementAt(index);
            if(age < 20) {
               message[1] = String.valueOf(age);
               message[2] = String.valueOf(style);
               this.messages.insertElementAt(message, index);
            }
         }

      }
   }

   /**
    * Skipped when the secondary box is a single point or the effect id is 15; the bullet starts at
    * the box's [2], [3] corner relative to the actor, with the facing bit as its direction.
    */
   public final void spawnEffect(short unused) {
      this.getSecondaryBounds(2, tmpRectA);
      if(tmpRectA[0] != tmpRectA[2] || tmpRectA[1] != tmpRectA[3]) {
         int frame = this.getEffectId();
         if(frame != 15) {
            CGame.bullets.spawn(FlyerData.quads[frame], (this.posX >> 8) + tmpRectA[2], (this.posY >> 8) + tmpRectA[3], this.hasFlags(-2147483647), (short)0);
         }

      }
   }

   /**
    * Nothing is written for a negative actorId, so spawned actors leave templates alone; index is
    * masked to its low byte.
    */
   public final void writeStat(short index, int value) {
      if(this.actorId >= 0) {
         if(this.actorId >= 0) {
            GameData2.actorData[(index & 255) + GameData2.actorDataOffsets[this.actorId]] = (short)value;
         }

      }
   }

   /**
    * Marks the actor as dead and stores its persistent flags back to the stat block. For Enemy
    * types other than 51 it counts kills only when CGame.killGoal is not zero.
    */
   public final void despawn(boolean unused) {
      // Acts only on actors that hold a slot.
      if(this.slotIndex >= 0) {
         this.addFlags(-2147483520);
         this.clearFlags(-2147483392);
         this.addFlags(-2147483646);
         if(this instanceof Enemy) {
            System.out.println(new StringBuffer().append("编号").append(this.typeId).toString());
            if(this.typeId != 51 && CGame.killGoal != 0) {
               ++CGame.kills;
               ++GameState.itemCounts[17];
            }

            ++CGame.deaths;
         }

         this.velX = 0;
         if(this.actorId >= 0) {
            // Only the bits in 805306623 are stored, which include bit 2 set just above, so
            // activate later skips this actor unless forced.
            this.writeStat((short)2, this.stateFlags & 805306623);
         }

         int slot = this.slotIndex;
         // The next slot is read before releaseActor so the walk cursor can be moved past this
         // slot.
         int next = CGame.nextActor[slot];
         if(CGame.releaseActor(this.slotIndex) != null) {
            this.unlink();
            // If the actor walk's cursor is on this slot, it is moved on to keep the walk on the
            // active list.
            if(CGame.cursor == slot) {
               CGame.cursor = next;
            }
         }

         this.writeStat((short)2, this.stateFlags & 805306623);
      }
   }

   /**
    * Same rule as clampX, but against rect[0] and rect[2] in pixels, and velocity is left
    * unchanged.
    */
   public final void clampToBounds(short[] rect) {
      short edge;
      if(this.facing() == 1) {
         edge = this.animator.bounds[0];
      } else {
         edge = this.animator.bounds[2];
      }

      if(this.posX <= rect[0] + Math.abs(edge) << 8 && this.velX <= 0) {
         short left = rect[0];
         this.posX = Math.abs(edge) + left << 8;
      } else if(this.posX >= rect[2] - Math.abs(edge) << 8 && this.velX >= 0) {
         this.posX = rect[2] - Math.abs(edge) << 8;
      }

   }

   // Samples the tiles around the box and sets the contact flags; dir is the facing.
   public final void checkTiles(short[] rect, int dir) {
      this.resetFlags();
      // A bottom edge at row 0 or at or past the map's last pixel row counts as in a wall and no
      // tiles are read.
      if(rect[3] < CGame.level.map.pixelHeight - 1 && rect[3] > 0) {
         if(rect[1] <= 0) {
            // Top clamped to pixel 1 so the row above the box stays inside the map.
            rect[1] = 1;
         }

         // Touching the left map edge blocks behind when facing right and ahead when facing left;
         // the right edge does the reverse.
         if(rect[0] <= 1) {
            if(dir > 0) {
               this.blockedBehind = true;
            } else {
               this.blockedAhead = true;
            }
         }

         if(rect[2] >= CGame.level.map.pixelWidth - 1) {
            if(dir < 0) {
               this.blockedBehind = true;
               this.sideWall = true;
            } else {
               this.blockedAhead = true;
               this.edgeBlocked = true;
            }
         }

         // Tiles are 16 pixels square; the front and back columns lie one pixel outside the box,
         // while firstCol and lastCol are the front and back columns inside it.
         int leftCol = rect[0] / 16;
         int rightCol = rect[2] / 16;
         int topRow = rect[1] / 16;
         int bottomRow = rect[3] / 16;
         int midCol = (rect[0] + rect[2]) / 32;
         int midRow = (rect[1] + rect[3]) / 32;
         int outerLeftCol = (rect[0] - 1) / 16;
         int frontCol = (rect[2] + 1) / 16;
         int aboveRow = (rect[1] - 1) / 16;
         int belowRow = (rect[3] + 1) / 16;
         int backCol;
         int lastCol;
         int edgeOffset;
         int firstCol = rightCol;
         // Facing right the front is the right side; otherwise the roles swap and the ledge x
         // offset is 0 instead of 15.
         if(dir > 0) {
            backCol = outerLeftCol;
            lastCol = leftCol;
            edgeOffset = 15;
         } else {
            edgeOffset = 0;
            backCol = frontCol;
            frontCol = outerLeftCol;
            lastCol = rightCol;
            firstCol = leftCol;
         }

         int topOffset = topRow * CGame.level.map.columns;
         int bottomOffset = bottomRow * CGame.level.map.columns;
         // A code 14 tile under the middle of the bottom row sets inWall and skips every other
         // test, leaving those flags cleared.
         if((CGame.level.map.tiles[midCol + bottomOffset] & 63) == 14) {
            this.inWall = true;
         } else {
            // Front column, top to bottom: any code 10 or above blocks ahead.
            int index = topOffset + frontCol;
            int row = topRow - 1;
            while(row != bottomRow) {
               ++row;
               byte tile = CGame.level.map.tiles[index];
               if((tile & 127) >= 10) {
                  this.blockedAhead = true;
                  this.sideWall = true;
                  if((tile & 127) == 12) {
                     this.edgeBlocked = true;
                  }

                  if((tile & 127) == 13) {
                     this.sideWall = true;
                  }
               }

               index += CGame.level.map.columns;
            }

            index = topOffset + frontCol;
            row = topRow - 1;
            // Upper half of the front column: a code 11 or 16 tile with open space above sets
            // hitX, hitY to the pixel above it at the front edge; only code 11 sets ledgeFound.
            while(row != midRow) {
               ++row;
               byte tile = CGame.level.map.tiles[index];
               if((tile & 63) == 11) {
                  if((CGame.level.map.tiles[index - CGame.level.map.columns] & 127) < 10) {
                     this.ledgeFound = true;
                     this.hitX = (firstCol << 4) + edgeOffset << 8;
                     this.hitY = (row << 4) - 1 << 8;
                  }
               } else if((tile & 63) == 16 && (CGame.level.map.tiles[index - CGame.level.map.columns] & 127) < 10) {
                  this.hitX = (firstCol << 4) + edgeOffset << 8;
                  this.hitY = (row << 4) - 1 << 8;
               }

               index += CGame.level.map.columns;
            }

            // The floor row is the bottom row, or the next row when one pixel below the box
            // already lies in it.
            int floorIndex = bottomOffset + firstCol;
            if(belowRow > bottomRow) {
               floorIndex += CGame.level.map.columns;
            }

            // floorCol starts one past firstCol and is stepped back before use, so it visits
            // firstCol through lastCol: facing right with firstCol 6 and lastCol 4 it visits 6, 5,
            // 4.
            int floorCol = firstCol + dir;
            while(floorCol != lastCol) {
               floorCol -= dir;
               byte tile = CGame.level.map.tiles[floorIndex];
               // Code 11 under the box sets slopeDir toward the side whose neighbouring tile is
               // open.
               if((tile & 63) == 11) {
                  this.slopeDir = (CGame.level.map.tiles[floorIndex + dir] & 63) < 10 ? -dir : dir;
               }

               if((tile & 63) == 2) {
                  this.floorMarker = true;
                  this.hitX = (floorCol << 4) + 8 << 8;
                  this.hitY = (bottomRow << 4) + 16 - 1 << 8;
               }

               // Ground is any code 10 or above except 17, a code 4 to 9, or code 17 only while
               // falling, so 17 holds the actor only when it comes down onto it.
               if((tile & 127) >= 10 && (tile & 127) != 17 || isBlockingTile(tile) || this.falling && (tile & 127) == 17) {
                  this.onGround = true;
                  if((tile & 127) == 12) {
                     this.edgeBlocked = true;
                  }

                  if(floorCol == firstCol) {
                     this.groundAhead = true;
                  }

                  if(floorCol == lastCol) {
                     this.groundBehind = true;
                  }

                  if((tile & 63) == 14) {
                     this.inWall = true;
                  }
               }

               floorIndex -= dir;
            }

            // Back column, top to bottom: code 10 or above blocks behind, and exactly 10 also
            // marks a side wall.
            index = backCol + topOffset;
            row = topRow - 1;
            while(row != bottomRow) {
               ++row;
               byte tile = CGame.level.map.tiles[index];
               if((tile & 127) >= 10) {
                  this.blockedBehind = true;
               }

               if((tile & 127) == 10) {
                  this.sideWall = true;
               }

               index += CGame.level.map.columns;
            }

            // The empty loop leaves endRow equal to bottomRow.
            int endRow;
            for(endRow = topRow - 1; endRow != bottomRow; ++endRow) {
            }

            int rowIndex = topOffset + firstCol;
            int topIndex = topOffset + firstCol;
            // aboveRow differs from topRow only when rect[1] is a multiple of 16; otherwise the
            // head tiles are read from the top row itself.
            int aboveIndex = aboveRow < topRow ? rowIndex - CGame.level.map.columns : rowIndex;
            int headCol = firstCol + dir;
            while(headCol != lastCol) {
               headCol -= dir;
               byte tile = CGame.level.map.tiles[aboveIndex];
               byte topTile = CGame.level.map.tiles[topIndex];
               if((tile & 63) == 11 && (CGame.level.map.tiles[aboveIndex + dir] & 63) >= 10 && headCol != lastCol) {
                  this.ledgeFound = true;
                  this.hitY = (aboveRow << 4) - 1 << 8;
                  this.hitX = (dir > 0 ? -1 : 16) + (headCol << 4) << 8;
               }

               if((topTile & 63) == 2) {
                  this.landing = true;
                  this.hitX = (headCol << 4) + 8 << 8;
                  this.hitY = (endRow + 1 << 4) - 1 << 8;
               }

               if((tile & 127) >= 10 && (tile & 127) != 17) {
                  this.hitCeiling = true;
               }

               topIndex -= dir;
               aboveIndex -= dir;
            }

            // A ledge found under a ceiling is dropped when the head-row tile at lastCol is also
            // solid.
            if(this.hitCeiling && this.ledgeFound && (CGame.level.map.tiles[aboveIndex + dir] & 127) >= 10) {
               this.ledgeFound = false;
            }
         }
      } else {
         this.inWall = true;
      }
   }

   /**
    * The result is true only when the main block runs to its end; game state 2, a talk started by
    * trackActor, stateFlags bit 32 or an ongoing path step outside the spawn frame all give false.
    */
   public boolean updatePhysics() {
      boolean done = false;
      if(CGame.state != 2) {
         // Talk tracking is checked only outside the listed game states, with no cue or slide
         // holds counted and the game not paused.
         if(CGame.state != 16 && CGame.state != 19 && CGame.state != 15 && CGame.state != 17 && CGame.state != 18 && GameState.cueCount == 0 && GameState.slideCount == 0 && !CGame.paused) {
            boolean started;
            if(this.moveDir >= 0 && !this.talking && !GameState.eventRunning) {
               GameState.trackActor(this);
               this.stats[25] = -1;
               this.stats[26] = -1;
               started = this.talking;
            } else {
               started = false;
            }

            if(started) {
               return done;
            }
         }

         if(!this.hasFlags(-2147483616)) {
            // A hit queued by tryLink or hitPlayer is taken once: the flag is cleared, then hurt
            // decides whether the reaction from animParams applies.
            if(this.hasFlags(1082130432)) {
               this.clearFlags(1082130432);
               if(this.hurt(this.animParams[3])) {
                  // The frame is set before hitDir because setAnimFrame resets hitDir to 0.
                  this.setAnimFrame(this.animParams[0]);
                  this.hitDir = this.animParams[4];
                  this.animator.waitCounter = this.animParams[1];
                  // Types with ability bit 8 take the push as one call of extra velocity, so it
                  // passes through moveAndCollide's tile clipping; others jump by it directly.
                  if(this.hasAbility(8)) {
                     this.extraVelX = this.animParams[2] << 8;
                  } else {
                     this.posX += this.animParams[2] << 8;
                  }

                  this.wasHit = true;
                  this.knockedBack = true;
               }
            }

            if(this.canAct) {
               boolean onPath;
               // Path following needs stats[27] set, loaded path data and pathPoints from
               // setupPath; stats[31] equal to 1 means the path has ended.
               if(this.stats[27] != -1 && FlyerData.triples != null && this.pathPoints != null) {
                  if(this.stats[31] == 1) {
                     onPath = false;
                  } else {
                     short[][] steps = FlyerData.pathBytes;
                     short pathId = this.pathPoints[this.stats[29]][0];
                     short stepNo = this.pathPoints[this.stats[29]][3];
                     // Each step adds the next (x, y) pixel offset pair of the current path to the
                     // position, then keeps it 8 pixels inside the map.
                     int x = (this.posX >> 8) + steps[pathId][stepNo << 1];
                     int baseY = this.posY >> 8;
                     int y = steps[pathId][(stepNo << 1) + 1] + baseY;
                     if(x <= 0) {
                        x = 8;
                     } else if(x >= CGame.level.map.pixelWidth) {
                        x = CGame.level.map.pixelWidth - 8;
                     }

                     if(y <= 0) {
                        y = 8;
                     } else if(y >= CGame.level.map.pixelHeight) {
                        y = CGame.level.map.pixelHeight - 8;
                     }

                     this.setPosTile((short)x, (short)y);
                     // Steps start at 1, so pair 0 is never applied; when the pairs run out the
                     // repeat count rises and the step returns to 1.
                     ++this.pathPoints[this.stats[29]][3];
                     if(this.pathPoints[this.stats[29]][3] >= steps[this.pathPoints[this.stats[29]][0]].length / 2) {
                        ++this.pathPoints[this.stats[29]][2];
                        if(this.pathPoints[this.stats[29]][2] < this.pathPoints[this.stats[29]][1]) {
                           this.pathPoints[this.stats[29]][3] = 1;
                           onPath = true;
                        } else {
                           // After a point's repeats the next point's animation starts. After the
                           // last point, stats[30] of -1 loops forever; otherwise the path runs
                           // stats[30] times: with 2, the first end raises loopCount to 1 and the
                           // second sets stats[31] and switches to state stats[28].
                           ++this.stats[29];
                           if(this.stats[29] < this.pathPoints.length) {
                              this.pathPoints[this.stats[29]][2] = 0;
                              this.setAnimFrame(this.pathPoints[this.stats[29]][4]);
                              onPath = true;
                           } else if(this.stats[30] == -1) {
                              this.stats[29] = 0;

                              for(int point = 0; point < this.pathPoints.length; ++point) {
                                 for(int field = 0; field < this.pathPoints[0].length; ++field) {
                                    this.pathPoints[point][2] = 0;
                                    this.pathPoints[point][3] = 1;
                                 }
                              }

                              onPath = true;
                           } else if(this.stats[30] <= this.loopCount + 1) {
                              this.stats[31] = 1;
                              this.setAnim(this.stats[28]);
                              onPath = false;
                           } else {
                              this.stats[29] = 0;

                              for(int point = 0; point < this.pathPoints.length; ++point) {
                                 for(int field = 0; field < this.pathPoints[0].length; ++field) {
                                    this.pathPoints[point][2] = 0;
                                    this.pathPoints[point][3] = 1;
                                 }
                              }

                              ++this.loopCount;
                              onPath = true;
                           }
                        }
                     } else {
                        onPath = true;
                     }
                  }
               } else {
                  onPath = false;
               }

               // While a path step moved the actor, the push below is skipped unless justSpawned
               // is set.
               if(onPath && !this.justSpawned) {
                  return done;
               }
            }

            if(this.isPlaying()) {
               // The current cell's push is applied on updates where isPlaying holds.
               if(this.getPushDistance() != 0) {
                  done = true;
               }

               if(done) {
                  // Effect 11 pushes against the facing; any other effect pushes along hitDir, or
                  // along the facing when hitDir is 0.
                  if(this.getEffectId() == 11) {
                     if(this.hasAbility(8)) {
                        this.extraVelX = (this.getPushDistance() << 8) * -this.facing();
                     } else {
                        this.posX += (this.getPushDistance() << 8) * -this.facing();
                     }
                  } else {
                     int dir;
                     if(this.hitDir == 0) {
                        dir = this.facing();
                     } else {
                        dir = this.hitDir;
                     }

                     if(this.hasAbility(8)) {
                        this.extraVelX = dir * (this.getPushDistance() << 8);
                     } else {
                        int x = this.posX;
                        this.posX = dir * (this.getPushDistance() << 8) + x;
                     }
                  }
               }
            }

            done = true;
         }
      }

      return done;
   }

   /**
    * True on every period-th call, then the count restarts; a period of 1 or less is due on every
    * call, and a negative count is treated as 0.
    */
   public boolean tickCounter(int period) {
      boolean due = false;
      if(this.idleTicks < 0) {
         this.idleTicks = 0;
      }

      ++this.idleTicks;
      if(this.idleTicks >= period) {
         this.idleTicks = 0;
         due = true;
      }

      return due;
   }

   /**
    * Positions and speed share the fixed point. Moving 100 pixels right (25600) at speed 512 gives
    * step 512 and dx = 100 * 512 / 100 = 512, i.e. 2 pixels per call.
    */
   public final boolean moveStepTo(int targetX, int targetY, int speed) {
      int dist = GameUtils.approxDistance(targetX - this.posX, targetY - this.posY);
      int step = Math.abs(speed);
      if(step > dist) {
         step = dist;
      }

      boolean arrived;
      // A zero speed only reports whether the actor is already exactly there; a distance under one
      // pixel counts as arrived without moving.
      if(step == 0) {
         arrived = this.posX == targetX && this.posY == targetY;
      } else if(dist >> 8 == 0) {
         arrived = true;
      } else {
         int dx = (targetX - this.posX >> 8) * step / (dist >> 8);
         int dy = step * (targetY - this.posY >> 8) / (dist >> 8);
         // An axis whose share rounds to 0 snaps straight to the target on that axis.
         if(dx == 0) {
            this.posX = targetX;
         }

         if(dy == 0) {
            this.posY = targetY;
         }

         int nextX = this.posX + dx;
         int nextY = dy + this.posY;
         // A step that would cross the target on an axis stops on it, so the actor never
         // overshoots.
         if((this.posX <= targetX) != (nextX <= targetX)) {
            nextX = targetX;
         }

         if((this.posY <= targetY) != (nextY <= targetY)) {
            nextY = targetY;
         }

         this.posX = nextX;
         this.posY = nextY;
         // Arrival is judged on whole pixels.
         arrived = nextX >> 8 == targetX >> 8 && nextY >> 8 == targetY >> 8;
      }

      return arrived;
   }

   /**
    * rect is placed relative to (x, y) and compared with this actor's frame rectangle in local
    * coordinates, grown by 10 pixels on every side; a rect with equal left and right never hits.
    */
   public final boolean overlapsRect(int x, int y, short[] rect, int unused) {
      boolean hit = false;
      if(rect[0] != rect[2]) {
         this.getFrameRect(1, tmpRectA);
         short[] own = tmpRectA;
         int dx = x - this.posX >> 8;
         int dy = y - this.posY >> 8;
         if(rect[0] + dx <= own[2] + 10 && rect[1] + dy <= own[3] + 10 && dx + rect[2] >= own[0] - 10 && rect[3] + dy >= own[1] - 10) {
            hit = true;
         }
      }

      return hit;
   }

   public boolean canStandOn(Actor other) {
      return false;
   }

   /**
    * Pushes the actor sideways out of tiles matching passFlagMask, chosen by the top corners: only
    * top-left blocked scans left from the right edge and moves the left edge; only top-right
    * blocked scans right from the left edge and moves the right edge; both or neither start at the
    * centre and scan right, moving the right edge when top-right is blocked and the left edge
    * otherwise.
    */
   protected final boolean resolveCollision(short[] unused, short[] rect) {
      int side = 2;
      boolean moved = true;
      short[] before = new short[4];
      System.arraycopy(rect, 0, before, 0, 4);
      short[] start = new short[4];
      boolean leftHit = (1 << CGame.level.map.tileAt(rect[0] / 16, rect[1] / 16) & passFlagMask) != 0;
      boolean rightHit = (1 << CGame.level.map.tileAt(rect[2] / 16, rect[1] / 16) & passFlagMask) != 0;
      if(leftHit == rightHit) {
         start[0] = start[2] = (short)((rect[0] + rect[2]) / 2);
         start[1] = start[3] = (short)((rect[1] + rect[3]) / 2);
      } else if(leftHit) {
         start[0] = start[2] = rect[2];
         start[1] = start[3] = rect[1];
      } else {
         start[0] = start[2] = rect[0];
         start[1] = start[3] = rect[1];
      }

      int col = start[0] / 16;
      int endCol = (leftHit && !rightHit ? rect[0] : rect[2]) / 16;
      int startRow = start[1] / 16;
      int endRow = rect[3] / 16;
      int step = leftHit ? -1 : 1;
      if(rightHit) {
         step = 1;
      } else {
         side = 0;
      }

      for(; col != endCol + step; col += step) {
         for(int row = startRow; row != endRow + 1; ++row) {
            // The break leaves only the row loop, so every column is checked and the last blocked
            // column scanned sets the edge.
            if((tileFlags(col, row) & 4) != 0) {
               rect[side] = (short)((dirX[side] + col << 4) + dirY[side]);
               break;
            }
         }
      }

      // posX shifts by the edge's pixel change; false means the edge did not move.
      int shift = rect[side] - before[side];
      if(shift != 0) {
         this.posX = (shift << 8) + this.posX;
      } else {
         moved = false;
      }

      return moved;
   }

   /**
    * A new outer array is built on each call.
    */
   public byte[][] getTypeTables() {
      return new byte[][]{linkTypeTable, new byte[0]};
   }

   /**
    * The current frame's effect group in FlyerData.quads (15: none); the same value adds to the
    * damage of a hit, and 11 pushes backwards.
    */
   public final int getEffectId() {
      return this.animator.getCellFlagD(this.animId, this.animator.sequenceIndex);
   }

   /**
    * Keeps one box edge fixed in the world across the frame change: with bounds[3] 20 before and
    * 30 after, posY gains 20 then loses 30, so the bottom edge stays put. -1 leaves that axis
    * alone.
    */
   public final void startAnimation(int anim, int boundX, int boundY) {
      if(boundX != -1) {
         this.posX += this.animator.bounds[boundX] << 8;
      }

      if(boundY != -1) {
         this.posY += this.animator.bounds[boundY] << 8;
      }

      this.setAnimFrame(anim);
      if(boundX != -1) {
         this.posX -= this.animator.bounds[boundX] << 8;
      }

      if(boundY != -1) {
         this.posY -= this.animator.bounds[boundY] << 8;
      }

   }

   /**
    * Words 4 to 7 in local coordinates, unlike getBounds; the argument is ignored.
    */
   final void getSecondaryBounds(int unused, short[] out) {
      System.arraycopy(this.animator.bounds, 4, out, 0, 4);
   }

   /**
    * The overlay is dropped when drawAnimationOnce reports it finished, which lets showOverlay
    * create the next one.
    */
   public final void drawOverlay(Graphics g) {
      if(this.overlayAnim != null && CGame.drawAnimationOnce(g, this.overlayAnim)) {
         this.overlayAnim = null;
         this.overlayId = -1;
      }

   }

   /**
    * Only clears slotIndex, and does so when no script runs or the actor has no track, and
    * stateFlags bit 256 is clear.
    */
   public final boolean checkDespawn() {
      boolean removed = false;
      if(this.slotIndex >= 0 && (CGame.script < 0 || this.trackIndex < 0) && !this.hasFlags(-2147483392)) {
         this.slotIndex = -1;
         removed = true;
      }

      return removed;
   }

   /**
    * Stores state in template word 3, which activate reads back as stateNo, moves the old stateNo
    * into prevAnimId and mirrors both into stats 25 and 26; -1 is ignored and returns false.
    */
   public boolean setAnim(int state) {
      boolean changed = false;
      if(state != -1) {
         this.writeStat((short)3, state);
         this.prevAnimId = this.stateNo;
         this.stateNo = state;
         this.animator.clearFlag(15);
         short previousState = (short)this.prevAnimId;
         short currentState = (short)this.stateNo;
         this.stats[25] = currentState;
         this.stats[26] = previousState;
         this.frameTime = 0;
         if(state == 4) {
            this.addFlags(1075838976);
         }

         changed = true;
      }

      return changed;
   }

   /**
    * Only for actors without a slot. With id 0 or more it loads flags, type, position, direction,
    * animation and state from the template, and without force an actor whose stored flags have bit
    * 2 (set by despawn and triggerScene) stays inactive. A negative id sets fixed flags and keeps
    * the other fields.
    */
   public final boolean activate(int slot, int id, boolean force) {
      boolean activated = false;
      if(this.slotIndex < 0) {
         this.actorId = id;
         if(this.actorId >= 0) {
            this.stateFlags = this.readStat(2);
            if(!force && this.hasFlags(-2147483646)) {
               return activated;
            }

            this.typeId = this.readStat(0);
            this.posX = this.readStat(8) << 8;
            this.posY = this.readStat(9) << 8;
            this.moveDir = this.readStat(5);
            this.kind = GameData2.kinds[this.typeId];
            this.animId = this.readStat(7);
            this.stateNo = this.readStat(3);
         } else {
            this.stateFlags = -2147483636;
         }

         this.slotIndex = slot;
         activated = true;
      }

      return activated;
   }

   /**
    * posX - other.posX is negative when other is to the right; XOR with 1 keeps the sign and XOR
    * with -1 flips it, so a negative result means other is on the faced side. Equal x counts as
    * faced only when facing left.
    */
   public final boolean isFacing(Actor other) {
      return (this.posX - other.posX ^ this.facing()) < 0;
   }

   /**
    * Layer 1 for type 0 or in slow mode, 3 otherwise.
    */
   public final int getLayer() {
      return this.typeId != 0 && !AnimationBase.slowMode ? 3 : 1;
   }

   /**
    * A zero direction changes nothing.
    */
   public final void applyDir(int dir) {
      if(dir < 0) {
         this.addFlags(-2147483647);
         if(this.animator != null) {
            this.animator.setDirection(-1);
         }
      } else if(dir > 0) {
         this.clearFlags(-2147483647);
         if(this.animator != null) {
            this.animator.setDirection(1);
         }
      }

   }

   /**
    * Words 0 to 3 in local coordinates; the argument is ignored.
    */
   public final void getFrameRect(int unused, short[] out) {
      System.arraycopy(this.animator.bounds, 0, out, 0, 4);
   }

   /**
    * True only while the current cell exists and the animator's tickCounter is 0; tryLink,
    * hitPlayer and updatePhysics act on the cell only then.
    */
   public final boolean isPlaying() {
      return this.animator != null && this.animId != -1 && this.animator.hasCell(this.animId, this.animator.sequenceIndex) && this.animator.tickCounter == 0;
   }

   /**
    * Damage is tripled while the player is in state 13 with heavyHit. Nothing happens while the
    * player is in state 29, during this actor's cooldown or once stats[1] is 0; noSelect actors
    * and types 21 and 22 set Enemy.alertShown instead of the reaction flags. Returns whether the
    * hit counted.
    */
   public boolean hurt(int damage) {
      boolean hurtDone = false;
      if(((Actor)CGame.player).stateNo == 13 && CGame.player.heavyHit) {
         damage *= 3;
      }

      if(((Actor)CGame.player).stateNo != 29 && this.cooldown <= 0 && this.stats[1] > 0) {
         this.changeHealth(-damage);
         if(!this.noSelect && this.typeId != 21 && this.typeId != 22) {
            this.addFlags(1074790400);
         } else {
            Enemy.alertShown = true;
         }

         hurtDone = true;
      }

      return hurtDone;
   }

   public final boolean touchesExact(Actor other) {
      this.getBounds(1, tmpRectA);
      other.getBounds(1, tmpRectB);
      return GameUtils.rectsOverlap(tmpRectA, tmpRectB);
   }

   // Hits every hittable target touched by the attack box.
   public void tryLink() {
      this.getBounds(2, tmpRectA);
      // Needs an attack box with both width and height and isPlaying.
      if(tmpRectA[0] != tmpRectA[2] && tmpRectA[1] != tmpRectA[3] && this.isPlaying()) {
         for(int slot = CGame.firstActive; slot != -1; slot = CGame.nextActor[slot]) {
            Actor other = CGame.actors[slot];
            // Targets need type flag bit 1, stats[1] above 0, no cooldown and awake; the hit is
            // queued by flag and animParams and applied by the target's own updatePhysics.
            if((GameData2.typeFlags[other.typeId] & 1) != 0 && other.stats[1] > 0 && other.cooldown <= 0 && other.awake && this.attackHits(other)) {
               this.addFlags(1073807360);
               this.startHitStop();
               other.addFlags(1082130432);
               other.updateParams(this);
            }
         }
      }

   }

   /**
    * The top two bits of the argument are dropped, so a negative constant acts on its low bits:
    * -2147483647 & 1073741823 is 1, the bit facing reads. hasFlags and clearFlags mask the same
    * way.
    */
   public final void addFlags(int flags) {
      this.stateFlags |= 1073741823 & flags;
   }

   /**
    * The level rises by one when stats[7] reaches stats[15]; the surplus is not carried over, the
    * level stops at 99 and applyLevel refills the stats.
    */
   public final boolean checkLevelUp() {
      boolean leveled = false;
      if(this.stats[7] >= this.stats[15] && this.stats[7] > 0) {
         this.stats[7] = 0;
         ++this.stats[19];
         if(this.stats[19] >= 99) {
            this.stats[19] = 99;
         }

         this.applyLevel(this.stats[19]);
         leveled = true;
      }

      return leveled;
   }

   /**
    * All masked bits must be set; a mask whose low 30 bits are 0 is always true.
    */
   public final boolean hasFlags(int flags) {
      int mask = 1073741823 & flags;
      return (this.stateFlags & mask) == mask;
   }

   public final boolean attackHits(Actor other) {
      boolean hit;
      if(other != null) {
         this.getBounds(2, tmpRectA);
         other.getBounds(1, tmpRectB);
         hit = GameUtils.rectsOverlap(tmpRectA, tmpRectB);
      } else {
         hit = false;
      }

      return hit;
   }

   public void afterMove() {
   }

   public final void clearFlags(int flags) {
      this.stateFlags &= ~(1073741823 & flags);
   }

   /**
    * Any one bit of mask in the type's flags is enough.
    */
   public final boolean hasAbility(int mask) {
      return (GameData2.typeFlags[this.typeId] & mask) != 0;
   }

   public final boolean overlaps(Actor other) {
      boolean hit;
      if(other != null) {
         this.getBounds(1, tmpRectA);
         other.getBounds(1, tmpRectB);
         hit = GameUtils.rectsOverlap(tmpRectA, tmpRectB);
      } else {
         hit = false;
      }

      return hit;
   }

   public final void setX(int x) {
      this.posX = x;
   }

   /**
    * Losses apply only while stats[1] is above 0 and there is no cooldown, and are skipped when
    * noDamageMode is on for types without ability bit 1, though the call still returns true. Gains
    * show a floating message and are capped at stats[2]; 0 does nothing and returns true.
    */
   public final boolean changeHealth(int amount) {
      boolean applied = true;
      if(amount < 0) {
         if(this.stats[1] > 0 && this.cooldown <= 0) {
            if(this.hasAbility(1) || SmsRewardScreen.noDamageMode == 0) {
               this.stats[1] += amount;
            }

            // Reaching 0 adds the reaction flags; for ability-1 types without template bit 128,
            // classes 52 and 201 also add stats[5] * 10 to the player's score.
            if(this.stats[1] <= 0) {
               if(this.hasAbility(1) && (this.readStat(2) & 128) != 128) {
                  short type = this.readStat(0);
                  short code = GameData2.classIds[type];
                  if(code == 52 || code == 201) {
                     CGame.player.score += this.stats[5] * 10;
                  }
               }

               this.addFlags(1074790400);
            }

            this.clampHealth();
         } else {
            applied = false;
         }
      } else if(amount > 0) {
         this.addMessage(amount, new StringBuffer().append("生命+").append(amount).toString(), (byte)1);
         this.stats[1] += amount;
         this.clampHealth();
      }

      return applied;
   }

   public final boolean isLinkedTo(Actor other) {
      return this.attached != null && this.attached.equals(other);
   }

   /**
    * Releases the animator, so an actor used again gets a new one from reset.
    */
   public final void unlink() {
      if(this.attached != null) {
         this.attached = null;
      }

      if(CGame.player.attached == this) {
         CGame.player.attached = null;
      }

      if(this.animator != null) {
         this.animator.release();
         this.animator = null;
      }

   }

   /**
    * Header bytes become fixed-point velocity and acceleration, mirrored when facing left; they
    * load only when the bit is already set, and the bit is set again afterwards.
    */
   public final void setAnimFrame(int anim) {
      this.animId = anim;
      if(this.animator == null) {
         System.out.println(new StringBuffer().append("actorID>>>").append(this.actorId).append(">>>>的动画数据为null").toString());
      } else {
         this.animator.setDirection(this.facing());
         this.animator.setPosition(this.posX >> 8, this.posY >> 8);
         this.animator.setActionId(anim);
         if(this.hasFlags(1077936128)) {
            byte[] motion = this.animator.readHeaderBytes();
            this.velX = motion[0] << 8;
            this.velY = motion[1] << 8;
            this.accelX = motion[2] << 8;
            this.accelY = motion[3] << 8;
            if(this.hasFlags(-2147483647)) {
               this.velX = -this.velX;
               this.accelX = -this.accelX;
            }
         }

         this.addFlags(1077936128);
         this.hitDir = 0;
      }
   }

   /**
    * Compares the other actor's world body box with this actor's template rectangle (words 10 to
    * 13) as stored.
    */
   public final boolean isInRangeOf(Actor other) {
      other.getBounds(1, tmpRectA);
      copyFrameRect(this.actorId, tmpRectB);
      return GameUtils.rectsOverlap(tmpRectA, tmpRectB);
   }

   public final void preUpdate() {
      if(this.animator != null) {
         this.animator.update();
      }

   }

   /**
    * The same id again is ignored and -1 only records the id. A new overlay is placed 20 pixels
    * above the top centre of the body box, only when none is playing; an out-of-range public id is
    * reported but still used.
    */
   public final void showOverlay(int id) {
      if(this.overlayId != id) {
         this.overlayId = id;
         if(this.overlayId != -1) {
            short animId = GameData2.publicAnimId;
            if(animId < 0 || animId > GameData2.animations.length) {
               System.out.println(new StringBuffer().append(">>公共动画绘制(): Public AnimationID=").append(animId).append(", 请检测公共动画的设置是否正确！！！！！").toString());
            }

            if(this.overlayAnim == null) {
               int x = (this.posX >> 8) + (this.animator.bounds[0] + this.animator.bounds[2]) / 2;
               int y = (this.posY >> 8) + this.animator.bounds[1] - 20;
               this.overlayAnim = new AnimationPlayer(GameData2.animations[animId], x, y, this.overlayId);
            }
         }
      }

   }

   /**
    * Fires triggerScene when the player touches the template rectangle in game state 4 with no cue
    * or slide holds.
    */
   public final void checkPlayerTrigger() {
      if(CGame.state == 4 && GameState.slideCount == 0 && GameState.cueCount == 0 && this.isInRangeOf(CGame.player)) {
         this.triggerScene();
      }

   }

   /**
    * Level 1 gives stats[1] = stats[2] = 2000, stats[3] = stats[4] = 100, stats[5] 15, stats[6] 10
    * and stats[15] 40.
    */
   public final void applyLevel(int level) {
      this.stats[1] = this.stats[2] = defaultStat(0, level);
      this.stats[3] = this.stats[4] = defaultStat(1, level);
      this.stats[5] = defaultStat(2, level);
      this.stats[6] = defaultStat(3, level);
      this.stats[19] = (short)level;
      this.stats[15] = defaultStat(4, level);
   }

   /**
    * Ignored once the player's stats[1] is 0. A different actor owning the running script is
    * despawned first, this actor's bit 2 is stored so activate skips it later, and the script
    * starts at step -1.
    */
   public final void triggerScene() {
      if(CGame.player.stats[1] > 0) {
         if(CGame.scriptActor != null && CGame.scriptActor != this) {
            CGame.scriptActor.trackIndex = -1;
            CGame.scriptActor.despawn(false);
         }

         this.addFlags(-2147483646);
         if(this.actorId >= 0) {
            this.writeStat((short)2, this.stateFlags & 805306623);
         }

         CGame.script = CGame.findScript(this.actorId);
         CGame.scriptOwner = this.actorId;
         CGame.scriptActor = this;
         CGame.scriptStep = -1;
      }

   }

   /**
    * Spawns the actor in linkIds[index] at the secondary box's [2], [3] corner, as spawnActor does
    * but activating that id itself, and clears flag 32 so its updatePhysics runs. The entry
    * becomes -1 even when spawning fails; a single-point secondary box leaves it pending.
    */
   public final void linkSpawn(int index) {
      if(this.linkIds[index] >= 0) {
         this.getSecondaryBounds(2, tmpRectA);
         if(tmpRectA[0] != tmpRectA[2] || tmpRectA[1] != tmpRectA[3]) {
            int linkId = this.linkIds[index];
            // (pixel + offset) << 8 gives fixed point.
            int x = (this.posX >> 8) + tmpRectA[2] << 8;
            int y = (this.posY >> 8) + tmpRectA[3] << 8;
            CGame.prepareActor(linkId);
            Actor spawned = CGame.activateActor(linkId, true);
            if(spawned == null) {
               System.out.println("****创建对象为null******");
               spawned = null;
            } else if(CGame.actorSlots[linkId] != -1) {
               Actor source = CGame.actors[CGame.actorSlots[linkId]];
               spawned.posX = x;
               spawned.posY = y;
               spawned.typeId = source.typeId;
               spawned.animId = source.animId;
               spawned.moveDir = -1;
               spawned.kind = spawned.typeId < 0 ? -1 : (int)GameData2.kinds[spawned.typeId];
               spawned.applyDir(1);
               spawned.reset();
               spawned.linkSlot = linkId;
               if(spawned.animId != -1) {
                  spawned.setAnimFrame(spawned.animId);
               }

               spawned.addFlags(-2147483640);
               spawned.addFlags(-2147483644);
            } else {
               spawned.despawn(false);
               System.out.println("******关联对象的LinkID为null 或者 未被激活*******");
               spawned = null;
            }

            if(spawned != null) {
               spawned.addFlags(-2147483640);
               spawned.addFlags(-2147483644);
               spawned.clearFlags(-2147483616);
            }

            this.linkIds[index] = -1;
         }
      }

   }

   // Follows the scene track: each key is 9 bytes of time, anim, x, y and flags.
   public final void updateFrames() {
      byte[] track = GameData2.sceneTracks[CGame.script][this.trackIndex];
      // Key byte layout: 0-1 step number, 2 animation, 4-5 x, 6-7 y, 8 flags.
      int keyCount = track.length / 9;
      int offset;
      while(true) {
         offset = this.keyIndex * 9;
         byte keyFlags = track[offset + 8];
         // A key whose step equals scriptStep is applied on every third script tick: flag 2 clears
         // bit 8 and otherwise sets it, flag 1 sets facing left, flag 8 ends the track and flag 4
         // despawns any actor but the script owner.
         if(CGame.scriptStep == GameUtils.readShort(track[offset], track[offset + 1])) {
            if(CGame.scriptTicks % 3 == 0) {
               if((keyFlags & 2) == 2) {
                  this.clearFlags(-2147483640);
               } else {
                  this.addFlags(-2147483640);
               }

               if((keyFlags & 1) == 1) {
                  this.addFlags(-2147483647);
               } else {
                  this.clearFlags(-2147483647);
               }

               if((keyFlags & 8) == 8) {
                  this.trackIndex = -1;
                  return;
               }

               if((keyFlags & 4) == 4 && this.actorId != CGame.scriptOwner) {
                  this.trackIndex = -1;
                  this.despawn(false);
                  return;
               }

               int anim = track[offset + 2] & 255;
               this.posX = GameUtils.readShort(track[offset + 4], track[offset + 4 + 1]) << 8;
               this.posY = GameUtils.readShort(track[offset + 6], track[offset + 6 + 1]) << 8;
               // For class 2, animation codes 1 and 2 turn input on and off, 9 to 11 set the panel
               // mode, and other codes except 12 and 13 call onSceneStep when kind is 3.
               if(GameData2.classIds[this.typeId] == 2) {
                  if(anim == 1) {
                     InputState.setEnabled(true);
                  } else if(anim == 2) {
                     InputState.setEnabled(false);
                  }

                  if(anim == 9) {
                     PanelManager.setMode(1);
                  } else if(anim == 10) {
                     PanelManager.setMode(2);
                  } else if(anim == 11) {
                     PanelManager.setMode(0);
                  } else if(anim != 12 && anim != 13 && this.kind == 3) {
                     CGame.onSceneStep();
                  }
               }

               this.setAnimFrame(anim);
            }
            break;
         }

         // Searching stops past the last key or when scriptStep lies between this key and the
         // next; otherwise keyIndex steps back or forward.
         if(CGame.scriptStep > (GameUtils.readShort(track[track.length - 9], track[track.length - 9 + 1]) & 65535) || CGame.scriptStep > GameUtils.readShort(track[offset], track[offset + 1]) && CGame.scriptStep < GameUtils.readShort(track[offset + 9], track[offset + 1 + 9])) {
            break;
         }

         // Before the first key the track is hidden (bit 8 cleared) and keyIndex stays 0.
         if(CGame.scriptStep < GameUtils.readShort(track[offset], track[offset + 1])) {
            --this.keyIndex;
            if(this.keyIndex < 0) {
               this.clearFlags(-2147483640);
               this.keyIndex = 0;
               return;
            }
            continue;
         }

         int time = CGame.scriptStep;
         byte nextHigh = track[offset + 9];
         ++offset;
         if(time >= GameUtils.readShort(nextHigh, track[offset + 9])) {
            ++this.keyIndex;
         }
      }

      if(this.velX == 0 && this.velY == 0 && this.accelX == 0 && this.accelY == 0) {
         // Interpolate between this key and the next one.
         if(this.keyIndex < --keyCount) {
            short fromX = GameUtils.readShort(track[offset + 4], track[offset + 4 + 1]);
            short fromY = GameUtils.readShort(track[offset + 6], track[offset + 6 + 1]);
            short toX = GameUtils.readShort(track[offset + 4 + 9], track[offset + 4 + 9 + 1]);
            short toY = GameUtils.readShort(track[offset + 6 + 9], track[offset + 6 + 9 + 1]);
            // A step lasts three ticks: keys at steps 10 and 20 with x 100 and 200 give span 30;
            // at tick 45 elapsed is 15 and x becomes 150.
            int span = (GameUtils.readShort(track[offset + 9], track[offset + 1 + 9]) - GameUtils.readShort(track[offset], track[offset + 1])) * 3;
            int tick = CGame.scriptTicks;
            byte high = track[offset];
            ++offset;
            int elapsed = tick - GameUtils.readShort(high, track[offset]) * 3;
            this.posX = fromX + (toX - fromX) * elapsed / span << 8;
            this.posY = elapsed * (toY - fromY) / span + fromY << 8;
         }
      } else {
         // A key with motion moves by its own velocity instead of interpolating.
         this.velX += scaleStep(this.accelX);
         this.velY += scaleStep(this.accelY);
         this.posX += scaleStep(this.velX);
         this.posY += scaleStep(this.velY);
      }

   }

   public final void focusCamera() {
      // The low two bytes come from scrollLock when they are set, and otherwise from
      // cameraDefaults; the high bits always come from scrollLock.
      int flags = ~16777215 & scrollLock | ((scrollLock & 255) != 0 ? scrollLock : this.cameraDefaults) & 255 | ((scrollLock & 65280) != 0 ? scrollLock : this.cameraDefaults) & 65280;
      if((268435456 & flags) == 0 && (flags & 1073741824) == 0) {
         // Low byte minus 8 gives the vertical offset in screenTilesY units above the actor, so a
         // low byte of 10 sets cameraY 2 * screenTilesY pixels above it. Bit 536870912 uses
         // Camera.centerY instead, and 268435456 alone leaves cameraY unchanged.
         this.cameraY = (this.posY >> 8) - ((flags & 255) - 8) * ScreenTileCounts.screenTilesY;
      } else if((536870912 & flags) != 0) {
         this.cameraY = Camera.centerY;
      }

      // Middle byte minus 8 gives the lead in screenTilesX units; facing left without a locked
      // middle byte it is -3 times that, so byte 10 sets cameraX to pos - 2 units facing right but
      // pos + 6 units facing left.
      int offsetX = ((flags & 65280) - 2048 >> 8) * ScreenTileCounts.screenTilesX;
      int lead = this.facing() == -1 && (scrollLock & 65280) == 0 ? offsetX * -3 : offsetX;
      int cameraX = (this.posX >> 8) - lead;
      // Bits 33554432 and 134217728 use camFocusX and keep the actor within 200 pixels of the
      // camera centre through clampX; 67108864 and 134217728 use camFocusY; 1073741824 overrides
      // both with the camera centre.
      if((flags & 33554432) != 0) {
         cameraX = camFocusX;
         this.clampX();
      } else if((flags & 67108864) != 0) {
         this.cameraY = camFocusY;
      } else if((flags & 134217728) != 0) {
         cameraX = camFocusX;
         this.cameraY = camFocusY;
         this.clampX();
      }

      if((flags & 1073741824) != 0) {
         cameraX = Camera.centerX;
         this.cameraY = Camera.centerY;
      }

      Camera.moveTo(cameraX, this.cameraY);
      // With no mode bit left, scrollLock is cleared, so a lock without mode bits lasts one call.
      if((flags & 33554432) == 0 && (flags & 67108864) == 0 && (flags & 134217728) == 0 && (268435456 & flags) == 0 && (flags & 1073741824) == 0 && (536870912 & flags) == 0) {
         scrollLock = 0;
      }

   }

   /**
    * Counts down by one per call, never below 0.
    */
   public final void update() {
      --this.cooldown;
      if(this.cooldown <= 0) {
         this.cooldown = 0;
      }

   }

   /**
    * Clears the per-call inputs moveAndCollide reads.
    */
   public final void resetState() {
      this.attributes = 0;
      this.extraVelX = 0;
      this.pushDelta = 0;
      this.collideResult = 0;
      this.resetClamp((short[])null);
   }

   // Moves by the velocity, stopping at solid tiles and following slopes when collision is on.
   public final void moveAndCollide() {
      // Attribute bit 16777216 turns on tile collision; without it the move is the raw velocity.
      if((this.attributes & 16777216) != 0) {
         this.collideResult = 0;
         this.getBounds(1, this.prevRect);
         if(this.prevRect[0] != this.prevRect[2] && this.prevRect[1] != this.prevRect[3]) {
            int dx = this.velX + this.extraVelX;
            int dy = this.velY;
            // Attribute bit 1 with no vertical speed probes 20 pixels (5120) down so ground below
            // is still found, and marks collideResult bit 1.
            if(this.velY == 0 && (this.attributes & 1) != 0) {
               this.collideResult |= 1;
               dy = 5120;
            }

            int sideX;
            // The leading edges follow the move's sign: right (2) or left (0), bottom (3) or top
            // (1).
            if(dx >= 0) {
               sideX = 2;
            } else {
               sideX = 0;
            }

            int sideY;
            if(dy >= 0) {
               sideY = 3;
            } else {
               sideY = 1;
            }

            System.arraycopy(this.prevRect, 0, this.newRect, 0, 4);
            // newRect is prevRect with only its leading edges moved by the whole-pixel part of the
            // move.
            this.newRect[sideX] += dx >> 8;
            this.newRect[sideY] += dy >> 8;
            short[] from = this.prevRect;
            short[] to = this.newRect;
            int hit = 0;
            if(to[sideX] == from[sideX] && to[sideY] == from[sideY]) {
               hit = 0;
            } else {
               // A pending clamp limits the leading edges to clampRect once and is then switched
               // off.
               if(this.clampEnabled) {
                  if(to[sideX] < this.clampRect[0] || to[sideX] > this.clampRect[2]) {
                     to[sideX] = this.clampRect[sideX];
                     hit = 4;
                  }

                  if(to[sideY] < this.clampRect[1] || to[sideY] > this.clampRect[3]) {
                     to[sideY] = this.clampRect[sideY];
                     hit |= 8;
                  }

                  this.resetClamp((short[])null);
               }

               // halfY is 1 when moving down, so the front row is taken one pixel below the bottom
               // edge.
               int halfY = sideY >> 1;
               short frontEdgeX = from[sideX];
               int frontEdgeY = halfY + from[sideY];
               short backEdgeX = from[2 - sideX];
               short backEdgeY = from[4 - sideY];
               short toEdgeX = to[sideX];
               short toEdgeY = to[sideY];
               int frontCol = frontEdgeX >> 4;
               int col = backEdgeX >> 4;
               int toCol = toEdgeX >> 4;
               int frontRow = frontEdgeY >> 4;
               int backRow = backEdgeY >> 4;
               int toRow = toEdgeY >> 4;
               int stepX = sideX - 1;
               int stepY = sideY - 2;
               // The walk covers columns from the back edge to the destination column and rows
               // toward the destination row; a side's tiles are tested only once the walk has
               // reached that side's front column or row.
               boolean frontReached = frontRow == toRow;
               if(frontReached) {
                  col = frontCol;
               }

               int endCol = toCol + stepX;
               int endRow = toRow + stepY;
               // falling is true whenever the move points downward.
               this.falling = stepY == 1;
               columns:
               for(; col != endCol; col += stepX) {
                  if(!frontReached) {
                     frontReached = col == frontCol;
                  }

                  boolean rowReached = !frontReached;
                  int row;
                  if(frontReached) {
                     row = backRow;
                  } else {
                     row = frontRow;
                  }

                  for(; row != endRow; row += stepY) {
                     if(!rowReached) {
                        rowReached = row == frontRow;
                     }

                     int flags = tileFlags(col, row);
                     // A vertical hit is a flag-8 tile, or a flag-512 tile only when moving down,
                     // so flag-512 tiles stop only downward moves; the edge goes just outside the
                     // tile and later rows are cut off.
                     if(rowReached && ((flags & 8) != 0 || (flags & 512) != 0 && stepY == 1)) {
                        hit |= 8;
                        to[sideY] = (short)((dirX[sideY] + row << 4) + dirY[sideY]);
                        endRow = row + stepY;
                        break;
                     }

                     // A flag-4 tile in the front area stops the horizontal move at the tile and
                     // ends the whole walk.
                     if(frontReached && (flags & 4) != 0) {
                        hit |= 4;
                        to[sideX] = (short)((dirX[sideX] + col << 4) + dirY[sideX]);
                        break columns;
                     }
                  }
               }
            }

            this.collideResult |= hit;
            this.curRect[0] = this.newRect[0];
            this.curRect[1] = this.newRect[1];
            this.curRect[2] = this.newRect[2];
            this.curRect[3] = this.newRect[3];
            if((this.attributes & 4) != 0) {
               this.collideResult |= hit;
            }

            this.oldRect[0] = this.prevRect[0];
            this.oldRect[1] = this.prevRect[1];
            this.oldRect[2] = this.prevRect[2];
            this.oldRect[3] = this.prevRect[3];
            this.curRect[0] = this.newRect[0];
            this.curRect[1] = this.newRect[1];
            this.curRect[2] = this.newRect[2];
            this.curRect[3] = this.newRect[3];
            // The clipped whole-pixel moves of the leading edges.
            int moveX = this.curRect[sideX] - this.oldRect[sideX];
            int moveY = this.curRect[sideY] - this.oldRect[sideY];
            if(this.velY >= 0) {
               // Snap the feet onto slope tiles.
               int footX = (this.posX >> 8) + moveX;
               int footY = (this.posY >> 8) + moveY;
               int tileCol = footX >> 4;
               int tileRow = footY >> 4;
               int tile = CGame.level.map.tileAt(tileCol, tileRow);
               int bit = 1 << tile;
               int groundY;
               slope: {
                  // If the foot tile's bit is not in 5104 the tile one pixel lower is tried, and
                  // if neither is, groundY is -1 and there is no snap. A code-7 tile (bit 128)
                  // looks one row up first in case a slope tile is there.
                  if((bit & 5104) == 0) {
                     tileRow = footY + 1 >> 4;
                     tile = CGame.level.map.tileAt(tileCol, tileRow);
                     bit = 1 << tile;
                     if((bit & 5104) == 0) {
                        groundY = -1;
                        break slope;
                     }
                  } else if((bit & 128) != 0) {
                     TileMap map = CGame.level.map;
                     --tileRow;
                     tile = map.tileAt(tileCol, tileRow);
                     bit = 1 << tile;
                     if((bit & 5104) == 0) {
                        ++tileRow;
                        tile = CGame.level.map.tileAt(tileCol, tileRow);
                        bit = 1 << tile;
                     }
                  }

                  // Codes 4 to 6 (bits in 112) rise a third of a tile per 16 pixels, codes 8 and 9
                  // (768) a half and code 12 a full tile, with slopeFlags bit 128 choosing the
                  // direction. With that bit set, code 5 and inTile 8 give (8 + 16) / 3 = 8, so
                  // ground is 8 pixels above the tile bottom.
                  if((bit & 4976) != 0) {
                     int inTile = footX & 15;
                     if((TileMap.slopeFlags & 128) == 0) {
                        inTile = 16 - inTile;
                        this.collideResult |= 64;
                     } else {
                        this.collideResult |= 128;
                     }

                     if((bit & 112) != 0) {
                        groundY = (tileRow + 1 << 4) - (inTile + (6 - tile << 4)) / 3;
                     } else if((bit & 768) != 0) {
                        groundY = (tileRow + 1 << 4) - (inTile + (9 - tile << 4)) / 2;
                        this.collideResult |= 256;
                     } else {
                        groundY = (tileRow + 1 << 4) - inTile;
                     }
                  } else {
                     groundY = tileRow << 4;
                  }
               }

               // A snap puts the feet one pixel above the ground line and counts as a vertical
               // hit.
               if(groundY >= 0) {
                  moveY = groundY - footY - 1 + moveY;
                  this.collideResult |= 8;
               }
            }

            // When tiles left the whole-pixel move unchanged the exact fixed-point velocity is
            // kept; otherwise the clipped pixel move is used.
            if(dx >> 8 == moveX) {
               this.moveDx = dx;
            } else {
               this.moveDx = moveX << 8;
            }

            if(dy >> 8 == moveY) {
               this.moveDy = dy;
            } else {
               this.moveDy = moveY << 8;
            }
         }

         // Contact flags are taken for the box where the actor will be after the move.
         this.getBounds(1, tmpRectA);
         if(this.moveDx != 0) {
            tmpRectA[0] += scaleStep(this.moveDx) >> 8;
            tmpRectA[2] += scaleStep(this.moveDx) >> 8;
         }

         if(this.moveDy != 0) {
            tmpRectA[1] += scaleStep(this.moveDy) >> 8;
            tmpRectA[3] += scaleStep(this.moveDy) >> 8;
         }

         this.checkTiles(tmpRectA, this.facing());
      } else {
         this.collideResult = 0;
         this.moveDx = this.velX;
         this.moveDy = this.velY;
      }

      // Attribute bit 32 freezes both position and velocity for this call.
      if((this.attributes & 32) == 0) {
         this.posX += scaleStep(this.moveDx);
         this.posY += scaleStep(this.moveDy);
         this.velX += scaleStep(this.accelX);
         this.velY += scaleStep(this.accelY);
      }

      // Per-call values are cleared so the next call starts from velocity alone.
      this.moveDy = 0;
      this.moveDx = 0;
      this.afterMove();
      this.extraVelX = 0;
      this.pushDelta = 0;
   }

   /**
    * Moves by the old velocity before adding acceleration, with no tile checks.
    */
   public final void applyVelocity() {
      this.posX += scaleStep(this.velX);
      this.posY += scaleStep(this.velY);
      this.velX += scaleStep(this.accelX);
      this.velY += scaleStep(this.accelY);
   }

   /**
    * A 100 pixel (25600) downward collide move that stops at the first blocking tile, then zeroes
    * velY.
    */
   public final void moveDown() {
      this.velY = 25600;
      this.moveAndCollide();
      this.velY = 0;
   }

   /**
    * Mirrors the body (0, 2), secondary (4, 6) and words 8, 9 about the origin and shifts posX by
    * left + right so the body box stays put: bounds -10..30 become -30..10 with posX + 20, keeping
    * the edges in place. Class 188 is not shifted; x velocity and acceleration are negated.
    */
   public final void flipFacing() {
      short left = this.animator.bounds[0];
      short right = this.animator.bounds[2];
      if(GameData2.classIds[this.typeId] != 188) {
         this.posX += left + right << 8;
      }

      this.animator.setParam(0, -right);
      this.animator.setParam(2, -left);
      short bound8 = this.animator.bounds[8];
      short bound9 = this.animator.bounds[9];
      this.animator.setParam(8, -bound8);
      this.animator.setParam(9, -bound9);
      short bound4 = this.animator.bounds[4];
      short bound6 = this.animator.bounds[6];
      this.animator.setParam(4, -bound4);
      this.animator.setParam(6, -bound6);
      this.applyDir(-this.facing());
      this.animator.setDirection(this.facing());
      this.velX = -this.velX;
      this.accelX = -this.accelX;
   }

   /**
    * Called at the start of checkTiles so each scan starts from no contact.
    */
   public final void resetFlags() {
      this.inWall = false;
      this.blockedAhead = false;
      this.blockedBehind = false;
      this.hitCeiling = false;
      this.onGround = false;
      this.groundAhead = false;
      this.groundBehind = false;
      this.ledgeFound = false;
      this.landing = false;
      this.floorMarker = false;
      this.sideWall = false;
      this.edgeBlocked = false;
   }

   // Keeps the actor on top of, below or beside the actor it stands on.
   public final void stickToPlatform() {
      boolean checked = false;
      if(this.attached != null) {
         Actor platform = this.attached;
         if(platform != null) {
            this.leftContact = -1;
            this.rightContact = -1;
            this.headContact = -1;
            this.footContact = -1;
            // dy is this actor's pixel offset from the platform; box is the platform's frame
            // rectangle in its local coordinates.
            int dy = this.posY - platform.posY >> 8;
            platform.getFrameRect(1, tmpRectA);
            short[] box = tmpRectA;
            contact: {
               // Falling with contactFlags bit 2 lands on the platform's top and stops all motion;
               // rising with bit 1 puts the head at its bottom and reverses velY.
               if(this.velY > 0) {
                  if((this.contactFlags & 2) != 0) {
                     this.posY = platform.posY + (box[1] << 8);
                     this.footContact = 10;
                     this.moveDx = 0;
                     this.velX = 0;
                     this.moveDy = 0;
                     this.velY = 0;
                     this.accelY = 0;
                     break contact;
                  }
               } else if(this.velY < 0) {
                  if((this.contactFlags & 1) != 0) {
                     this.posY = platform.posY + (box[3] << 8);
                     this.velY = this.moveDy = -this.velY;
                     this.headContact = 10;
                     break contact;
                  }
               } else {
                  // At rest, feet exactly on the top or head exactly on the bottom count as
                  // contact.
                  if(this.animator.bounds[3] + dy == box[1]) {
                     this.footContact = 10;
                     break contact;
                  }

                  if(dy + this.animator.bounds[1] == box[3]) {
                     this.headContact = 10;
                     break contact;
                  }
               }

               // Bit 4 puts the actor 1 pixel outside the platform on the side it faces from
               // (facing left puts it right of the platform's right edge); bit 8 does the reverse.
               // Unless the platform type has ability bit 16, horizontal motion stops.
               if((this.contactFlags & 4) != 0) {
                  if(this.hasFlags(-2147483647)) {
                     this.leftContact = 10;
                  } else {
                     this.rightContact = 10;
                  }

                  if(this.leftContact == 10) {
                     int baseX = platform.posX;
                     this.posX = (platform.animator.bounds[2] - this.animator.bounds[0] << 8) + baseX;
                     this.posX += 256;
                     if(this.attached != null && !this.attached.hasAbility(16)) {
                        this.moveDx = 0;
                        this.velX = 0;
                     }
                  } else if(this.rightContact == 10) {
                     int baseX = platform.posX;
                     this.posX = (platform.animator.bounds[0] - this.animator.bounds[2] << 8) + baseX;
                     this.posX -= 256;
                     if(this.attached != null && !this.attached.hasAbility(16)) {
                        this.moveDx = 0;
                        this.velX = 0;
                     }
                  }
               } else if((this.contactFlags & 8) != 0) {
                  if(!this.hasFlags(-2147483647)) {
                     this.leftContact = 10;
                  } else {
                     this.rightContact = 10;
                  }

                  if(this.leftContact == 10) {
                     int baseX = platform.posX;
                     this.posX = (platform.animator.bounds[2] - this.animator.bounds[0] << 8) + baseX;
                     this.posX += 256;
                     if(this.attached != null && !this.attached.hasAbility(16)) {
                        this.moveDx = 0;
                        this.velX = 0;
                     }
                  } else if(this.rightContact == 10) {
                     int baseX = platform.posX;
                     this.posX = (platform.animator.bounds[0] - this.animator.bounds[2] << 8) + baseX;
                     this.posX -= 256;
                     if(this.attached != null && !this.attached.hasAbility(16)) {
                        this.moveDx = 0;
                        this.velX = 0;
                     }
                  }
               }
            }

            checked = true;
         }

         // Contacts found here also raise hitCeiling and onGround.
         if(checked) {
            if(this.headContact == 10) {
               this.hitCeiling = true;
            }

            if(this.footContact == 10) {
               this.onGround = true;
            }
         }
      }

   }

   /**
    * Rows are [path, repeats, 0, 1, animation] from FlyerData.triples[stats[27]]; the actor enters
    * state 8 with the first point's animation and stats[31] 0. Without a path stats[31] is 1 and
    * state stats[32] is set.
    */
   public final void setupPath() {
      if(this.stats[27] != -1 && FlyerData.triples != null) {
         int[] dims = new int[2];
         short[][][] paths = FlyerData.triples;
         dims[0] = paths[this.stats[27]].length;
         dims[1] = 5;
         this.pathPoints = (short[][])Array.newInstance(short.class, dims);

         for(int point = 0; point < this.pathPoints.length; ++point) {
            for(int field = 0; field < this.pathPoints[0].length; ++field) {
               this.pathPoints[point][0] = paths[this.stats[27]][point][0];
               this.pathPoints[point][1] = paths[this.stats[27]][point][1];
               this.pathPoints[point][2] = 0;
               this.pathPoints[point][3] = 1;
               this.pathPoints[point][4] = paths[this.stats[27]][point][2];
            }
         }

         this.setAnim(8);
         this.setAnimFrame(this.pathPoints[0][4]);
         this.stats[31] = 0;
      } else {
         this.stats[31] = 1;
         this.setAnim(this.stats[32]);
      }

   }

   /**
    * Like tryLink but only against the player, who is skipped in state 29; the player is turned to
    * face this actor and playerHit records the hit.
    */
   public final void hitPlayer() {
      this.getBounds(2, tmpRectA);
      if(tmpRectA[0] != tmpRectA[2] && tmpRectA[1] != tmpRectA[3] && this.isPlaying() && this.attackHits(CGame.player) && ((Actor)CGame.player).stateNo != 29) {
         this.startHitStop();
         CGame.player.addFlags(1082130432);
         ((Actor)CGame.player).updateParams(this);
         if(!CGame.player.isFacing(this)) {
            CGame.player.flipFacing();
         }

         this.playerHit = true;
      }

   }

   /**
    * Clamps stats[3] into 0..stats[4] and stats[1] into 0..stats[2].
    */
   public final void clampStats() {
      if(this.stats[3] < 0) {
         this.stats[3] = 0;
      } else if(this.stats[3] > this.stats[4]) {
         this.stats[3] = this.stats[4];
      }

      if(this.stats[1] < 0) {
         this.stats[1] = 0;
      } else if(this.stats[1] > this.stats[2]) {
         this.stats[1] = this.stats[2];
      }

   }

   /**
    * Each axis's remaining push distance shrinks by the speed on that axis and is zeroed when that
    * speed is 0.
    */
   public final void updateShake() {
      if(this.velX == 0) {
         this.pushDistX = 0;
      } else {
         this.pushDistX -= Math.abs(this.velX);
      }

      if(this.pushDistX <= 0) {
         this.pushDistX = 0;
      }

      if(this.velY == 0) {
         this.pushDistY = 0;
      } else {
         this.pushDistY -= Math.abs(this.velY);
      }

      if(this.pushDistY <= 0) {
         this.pushDistY = 0;
      }

      // Shaking ends when both push distances are used up, and this releases one hold on
      // GameState.slideCount.
      if(this.pushDistX <= 0 && this.pushDistY <= 0) {
         this.shaking = false;
         --GameState.slideCount;
      }

      if(this.shaking) {
         if(Camera.target != null) {
            Camera.target.focusCamera();
         } else {
            CGame.player.focusCamera();
         }

         this.moveAndCollide();
      }

   }

   /**
    * Waits cueDelay calls, then starts cueAnim once (cueDelay -1 marks it started) and counts
    * finishes through animator flag 4, clearing it for the next pass while repeats remain.
    */
   public final void updateCue() {
      if(this.cueing) {
         if(this.cueDelay > 0) {
            --this.cueDelay;
         } else {
            if(this.cueAnim > 0 && this.cueDelay == 0) {
               this.cueDelay = -1;
               this.animator.clearFlag(15);
               this.setAnimFrame(this.cueAnim);
            }

            this.preUpdate();
            if(this.repeatCount > 0 && this.animator.hasFlag(4)) {
               --this.repeatCount;
               if(this.repeatCount > 0) {
                  this.animator.clearFlag(4);
               }
            }

            // Finishing the cue releases one hold on GameState.cueCount.
            if(this.repeatCount == 0) {
               this.cueing = false;
               --GameState.cueCount;
               // returnToEnd picks endAnim; otherwise the animator restarts animId from sequence
               // index 1.
               if(this.returnToEnd) {
                  this.setAnimFrame(this.endAnim);
               } else {
                  this.animator.startSequence(this.animId, 1);
               }
            }

            if(Camera.target != null) {
               Camera.target.focusCamera();
            } else {
               CGame.player.focusCamera();
            }
         }
      }

   }
}

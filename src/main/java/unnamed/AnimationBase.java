/*
 * Plays one action of an Animation2 at a time and draws frames from its packed module lists.
 * setActionId picks an action and loads the current frame's values into bounds. Each update adds
 * ticks and, once the frame's time is up, steps forward, or backward with flag 2, reloading
 * bounds. At either end flag 4 is set and playback wraps, unless flag 8 holds the end frame.
 * slowMode and the part buffers are static and shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AnimationBase {
   public static boolean slowMode;
   private static short[] partBufferB = new short[4];
   private static short[] partBufferC = new short[4];
   public int actionId;
   public int tickCounter;
   public int sequenceIndex;
   public int waitCounter;
   public int counter;
   private int mode;
   private int flags;
   /**
    * Values of the current frame: 0-3 come from the type 1 record and 4-7 from the type 2 record;
    * 8-9 hold the type 1 record's horizontal values in swapped order, and 10-11 its horizontal and
    * vertical midpoints.
    */
   public short[] bounds = new short[12];
   public Animation2 level;

   public AnimationBase(Animation2 level) {
      this.level = level;
   }

   // ticks added to the counter on each advance
   public static int getSpeed() {
      return !slowMode ? 3 : 1;
   }

   private void loadActionParams() {
      short[] partA = this.getPartBuffer((byte)1, this.actionId, this.sequenceIndex);
      short[] partB = this.getPartBuffer((byte)2, this.actionId, this.sequenceIndex);
      this.setParam(1, partA[1]);
      this.setParam(3, partA[3]);
      this.setParam(5, partB[1]);
      this.setParam(7, partB[3]);
      this.setParam(11, partA[1] + partA[3] >> 1);
      // mode -1 mirrors the horizontal values
      if (this.mode == -1) {
         // The shifts round down: a type 1 record {-10, -20, 6, 0} gives 10 = -2 and 11 = -10
         // unmirrored; mirrored, it gives 0 = -6, 2 = 10, 8 = -6, 9 = 10 and 10 = 2.
         this.setParam(0, -partA[2]);
         this.setParam(2, -partA[0]);
         this.setParam(4, -partB[2]);
         this.setParam(6, -partB[0]);
         this.setParam(8, -partA[2]);
         this.setParam(9, -partA[0]);
         short base = partA[2];
         this.setParam(10, -(partA[0] + base >> 1));
      } else {
         this.setParam(0, partA[0]);
         this.setParam(2, partA[2]);
         this.setParam(4, partB[0]);
         this.setParam(6, partB[2]);
         this.setParam(8, partA[2]);
         this.setParam(9, partA[0]);
         short base = partA[2];
         this.setParam(10, partA[0] + base >> 1);
      }

   }

   public final int getMode() {
      return this.mode;
   }

   public final int getCellFlagA(int action, int sequence) {
      // Each frame is a pair of entries from partStarts[action]. The first holds the segment (bits
      // 0-9) and the duration (bits 10-14). The second holds the four 4-bit fields read by
      // getCellFlagA to D.
      return this.level.segments[this.level.partStarts[action] + (sequence << 1 | 1)] & 15;
   }

   public final void reset() {
      // Clears flag bits 1, 2, 4 and 8 and returns to frame 0 with mode 0; actionId and bounds are
      // kept.
      this.clearFlag(15);
      this.tickCounter = 0;
      this.sequenceIndex = 0;
      this.waitCounter = 0;
      this.mode = 0;
   }

   public final void setFlag(int flag) {
      this.flags |= flag;
   }

   public final void startSequence(int action, int unused) {
      this.setFlag(1);
      this.setActionId(action);
      // Overrides setActionId's start frame with the last one. With flag 1 set, tickCounter stays
      // at -1, below any threshold of zero or more, so update holds this frame.
      this.sequenceIndex = this.level.segmentTypes[action] - 1;
   }

   public final void drawActor(Graphics graphics, int action, int sequence, int x, int y, boolean mirror, short[] frameOverrides) {
      if (frameOverrides == null) {
         frameOverrides = this.level.hits;
      }

      for(int idx = 0; idx < this.level.frameCount; ++idx) {
         // A high byte of 0 keeps the slot's own sprite, and n selects frameLinks[idx][n - 1]; the
         // selected sprite is then copied from the slot's base sprite, with the low byte as the
         // argument.
         int sel = (frameOverrides[idx] >> 8 & 0xFF);
         int arg = frameOverrides[idx] & 0xFF;
         this.level.frameIndex[idx] = (short)(sel == 0 ? this.level.frameIds[idx] : this.level.frameLinks[idx][sel - 1]);
         Animation2.sprites[this.level.frameIndex[idx]].copyFrom(Animation2.sprites[this.level.frameIds[idx]], arg);
      }

      if (this.level.segments != null && this.level.partStarts != null) {
         // The low 10 bits of the frame's first entry pick the segment; flags[seg] counts its
         // module entries, which start at partIndex[seg].
         int seg = this.level.segments[this.level.partStarts[action] + (sequence << 1)] & 1023;

         for(int j = 0; j < this.level.flags[seg]; ++j) {
            int entry = this.level.partIndex[seg] + j;
            // Packed entry: bits 28-30 hold the transform, 18-27 the module, 9-17 the x offset and
            // 0-8 the y offset.
            int module = this.level.extraOffsets[entry] >> 18 & 1023;
            int dx = this.level.extraOffsets[entry] >> 9 & 511;
            int rawDy = this.level.extraOffsets[entry] & 511;
            int transform = (this.level.extraOffsets[entry] >> 28) & 7;
            // sign-extend the 9-bit offsets
            if ((dx & 256) != 0) {
               dx |= -512;
            }

            int dy = (rawDy & 256) != 0 ? rawDy | -512 : rawDy;
            int mlg = this.level.offsets[module] >> 16 & '\uffff';
            int partId = '\uffff' & this.level.offsets[module];
            SpriteFrame sprite = this.level.getSprite(mlg);
            if (sprite == null) {
               System.out.println(">>Error: drawFrameWithNoSuit(), mlg = null, MLGID = " + mlg + ", moudleID = " + module);
            } else {
               if (mirror) {
                  // swap each transform with its horizontally flipped counterpart
                  if (transform == 0) {
                     transform = 4;
                  } else if (transform == 4) {
                     transform = 0;
                  } else if (transform == 2) {
                     transform = 5;
                  } else if (transform == 5) {
                     transform = 2;
                  } else if (transform == 1) {
                     transform = 6;
                  } else if (transform == 3) {
                     transform = 7;
                  }

                  if (transform != 6 && transform != 7) {
                     // Reflects the module about x: offset 10 with width 16 gives -26, so it spans
                     // -26 to -10 instead of 10 to 26. Transforms 6 and 7 use the height instead.
                     dx = -dx - sprite.getModuleWidth(partId);
                  } else {
                     dx = -dx - sprite.getModuleHeight(partId);
                  }
               }

               // Anchor 20 is Graphics.TOP | Graphics.LEFT.
               sprite.drawModule(graphics, partId, dx + x, y + dy, 20, transform);
            }
         }
      }

   }

   public final boolean hasFlag(int flag) {
      // True only if every bit of the mask is set: hasFlag(3) needs both 1 and 2.
      return (this.flags & flag) == flag;
   }

   public final boolean hasCell(int action, int sequence) {
      return this.level.segments[this.level.partStarts[action] + (sequence << 1 | 1)] != 0;
   }

   public final byte[] readHeaderBytes() {
      byte[] nodeFlags = this.level.nodeFlags;
      // Records are five bytes apart, indexed by the action's part type; only the first four bytes
      // are copied, into a new array on each call.
      int offset = this.level.partTypes[this.actionId] * 5;
      byte[] bytes = new byte[4];
      System.arraycopy(nodeFlags, offset, bytes, 0, bytes.length);
      return bytes;
   }

   // returns a shared buffer that is overwritten on the next call
   public final short[] getPartBuffer(byte type, int action, int sequence) {
      int segment = this.level.segments[this.level.partStarts[action] + (sequence << 1)] & 1023;
      short[] result;
      switch (type) {
         case 1: {
            // The segment owns two bytes in pointBytes, read unsigned: a byte of 255 selects
            // shorts 1020 to 1023 of nodes.
            int offset = (this.level.pointBytes[segment << 1] & 255) << 2;
            System.arraycopy(this.level.nodes, offset, partBufferC, 0, 4);
            result = partBufferC;
            break;
         }
         case 2: {
            int offset = (this.level.pointBytes[(segment << 1) + 1] & 255) << 2;
            System.arraycopy(this.level.edges, offset, partBufferB, 0, 4);
            result = partBufferB;
            break;
         }
         default:
            result = null;
      }

      return result;
   }

   public final int getCellFlagB(int action, int sequence) {
      return (this.level.segments[this.level.partStarts[action] + (sequence << 1 | 1)] & 240) >> 4;
   }

   public final void update() {
      if (this.actionId >= 0) {
         if (!this.hasFlag(2)) {
            if (!this.hasFlag(1)) {
               // With flag 1 set, the counter is not advanced and flag 4 is raised on every call.
               this.tickCounter += getSpeed();
            } else {
               this.setFlag(4);
            }

            short partStart = this.level.partStarts[this.actionId];
            try {
               // A frame lasts (duration + waitCounter) * 3 ticks: duration 4 takes 4 calls at
               // speed 3 and 12 calls in slowMode.
               if (this.tickCounter < ((this.level.segments[(this.sequenceIndex << 1) + partStart] >> 10 & 31) + this.waitCounter) * 3) {
                  return;
               }

               this.waitCounter = 0;
            } catch (Exception ex) {
               ex.printStackTrace();
               System.out.println("***m_actionID=" + this.actionId);
               System.out.println("m_actionSequenceID =" + this.sequenceIndex);
               System.out.println("offset =" + partStart);
            }

            this.tickCounter = 0;
            ++this.sequenceIndex;
            if (this.sequenceIndex < this.level.segmentTypes[this.actionId]) {
               this.loadActionParams();
            } else {
               // Past the last frame, flag 8 steps back and keeps the last frame without reloading
               // bounds; otherwise playback restarts at frame 0.
               this.setFlag(4);
               if (this.hasFlag(8)) {
                  --this.sequenceIndex;
               } else {
                  this.sequenceIndex = 0;
                  this.loadActionParams();
               }
            }
         } else {
            // reverse playback
            if (!this.hasFlag(1)) {
               this.tickCounter += getSpeed();
            } else {
               this.setFlag(4);
            }

            short partStart = this.level.partStarts[this.actionId];
            try {
               if (this.tickCounter < ((this.level.segments[(this.sequenceIndex << 1) + partStart] >> 10 & 31) + this.waitCounter) * 3) {
                  return;
               }

               this.waitCounter = 0;
            } catch (Exception ex) {
               ex.printStackTrace();
               System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
               System.out.println("m_actionSequenceID =" + this.sequenceIndex);
               System.out.println("offset =" + partStart);
               System.out.println("count=" + this.level.segmentTypes[this.actionId]);
            }

            this.tickCounter = 0;
            --this.sequenceIndex;
            // This mirrors the forward path: before frame 0, flag 8 stays on frame 0; otherwise
            // playback wraps to the last frame.
            if (this.sequenceIndex >= 0) {
               this.loadActionParams();
            } else {
               this.setFlag(4);
               if (this.hasFlag(8)) {
                  ++this.sequenceIndex;
               } else {
                  this.sequenceIndex = this.level.segmentTypes[this.actionId] - 1;
                  this.loadActionParams();
               }
            }
         }

      }
   }

   public final void clearFlag(int flag) {
      this.flags &= ~flag;
   }

   public final void setParam(int index, int value) {
      this.bounds[index] = (short)value;
   }

   public final boolean setActionId(int actionId) {
      boolean started = false;
      if (actionId >= 0) {
         this.counter = 0;
         this.actionId = actionId;
         if (this.hasFlag(2)) {
            this.sequenceIndex = this.level.segmentTypes[this.actionId] - 1;
         } else {
            this.sequenceIndex = 0;
         }

         if (this.hasFlag(1)) {
            this.tickCounter = -1;
         } else {
            this.tickCounter = 0;
         }

         this.clearFlag(4);
         this.loadActionParams();
         started = true;
      }

      return started;
   }

   public final int getCellFlagC(int action, int sequence) {
      return (this.level.segments[this.level.partStarts[action] + (sequence << 1 | 1)] & 3840) >> 8;
   }

   public final void setDirection(int mode) {
      // Only -1 mirrors; bounds pick up the new mode only when the next frame is loaded.
      this.mode = mode;
   }

   public final int getCellFlagD(int action, int sequence) {
      return (this.level.segments[this.level.partStarts[action] + (sequence << 1 | 1)] & '\uf000') >> 12;
   }
}

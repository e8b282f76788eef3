/*
 * Keeps one shared list of actor indices and paints the awake members whose class id is 52, 34 or
 * 201. init resets this actor, reads three stats and copies its frame rectangle into
 * Camera.limits, turning camera bounds on. The left and right edges can be swapped for stored
 * override values. clear resets the static list, the flags and the overrides. The list and
 * overrides are static, so every instance works on the same group.
 */
package unnamed;

import game.CGame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ActorLayer extends Actor {
   private static short slotFlag;
   private static short leftOverride;
   private static short rightOverride;
   /**
    * Entries are decimal strings that paint turns back into ints with Integer.parseInt. Each must
    * be an integer string, as addMember writes them.
    */
   public static Vector activeIndices = new Vector();
   /**
    * Holds four edge values, where -1 means unset. init only reads entries 0 and 3, and only when
    * they are >= 0.
    */
   private static short[] overrideValues = new short[4];
   private int activeCount;
   private short[] currentValues = new short[4];

   public ActorLayer() {
	 	 int[] bounds = {0, 100, 400, 40};
		 short[] first = overrideValues;
      short[] second = overrideValues;
      short[] third = overrideValues;
		 // All three locals alias the one static array, so this marks all four entries unset.
		 // Building any instance resets the overrides shared by all instances.
		 overrideValues[3] = -1;
		 third[2] = -1;
		 second[1] = -1;
      first[0] = -1;
   }

   public final void bind(int stateIndex) {
      this.actorId = stateIndex;
   }

   @Override
   public final void paint(Graphics graphics) {
      if (!CGame.hideActors) {
         for(int n = 0; n < activeIndices.size(); ++n) {
            int index = Integer.parseInt((String)activeIndices.elementAt(n));
            short type = GameData2.classIds[((Actor)CGame.actors[index]).typeId];
				 		// Only actor types 52, 34 and 201 are painted, and only when awake is
				 		// set.
				 		if (type != 52 && type != 34 && type != 201) {
            } else {
               Enemy enemy = (Enemy)CGame.actors[index];
               if (enemy.awake) {
                  enemy.paint(graphics);
               }
            }
         }
      }

   }

   public final void init() {
			 super.reset();
			 clearFlags(1075838976);
       this.activeCount = 0;
			 slotFlag = readStat(16409);
			 leftOverride = readStat(16413);
			 rightOverride = readStat(16414);
			 // values is a separate copy, so applying overrides leaves currentValues unchanged.
			 this.currentValues = Actor.copyFrameRect(this.actorId, this.currentValues);
			 short[] values = new short[4];
			 System.arraycopy(this.currentValues, 0, values, 0, 4);
			 // a stored override replaces an edge only when its stat is set
			 if (overrideValues[0] >= 0 && leftOverride == 1) {
				 	values[0] = overrideValues[0];
       }

			 if (overrideValues[3] >= 0 && rightOverride == 1) {
				 	values[3] = overrideValues[3];
       }

			 // Example: currentValues {10,20,30,40}, overrideValues[0] 5 and leftOverride 1 give
			 // Camera.limits {5,20,30,40}.
			 Camera.bounded = true;
			 System.arraycopy(values, 0, Camera.limits, 0, 4);
   }

   /**
    * Every index is appended, duplicates included, so a duplicate is painted twice. activeCount
    * only counts members that are visible when they are added.
    */
   public final void addMember(int index) {
			 activeIndices.addElement(String.valueOf(index));
			 if (((Enemy)CGame.actors[index]).visible) {
				 	this.activeCount++;
			}
   }

   public final void clear() {
			 moveDir = -1;
       kind = -1;
       clearFlags(1075838976);
			 this.currentValues = new short[4];
       this.activeCount = 0;
       // A fresh Vector replaces the old one rather than emptying it.
       activeIndices = new Vector();
			 slotFlag = 0;
			 leftOverride = 0;
			 rightOverride = 0;
       // A new array is allocated and then every entry is set to -1 through the aliases.
       short[] values = overrideValues = new short[4];
			 short[] first = overrideValues;
       short[] second = overrideValues;
       overrideValues[3] = -1;
       second[2] = -1;
       first[1] = -1;
       values[0] = -1;
   }
}

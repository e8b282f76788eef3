package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An AnimationBase placed at a point: draw(g) draws at that point on the screen, draw(g, overrides)
 * at that point in the world (moved by the camera).
 */
public class AnimationPlayer extends AnimationBase {
   public int x;
   public int y;

   public AnimationPlayer(Animation2 level) {
      super(level);
   }

   public AnimationPlayer(Animation2 level, int x, int y) {
      super(level);
      this.setPosition(x, y);
   }

   public AnimationPlayer(Animation2 level, int x, int y, int action) {
      this(level, x, y);
      this.setActionId(action);
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   // screen coordinates
   public final void draw(Graphics g) {
      this.drawActor(g, this.actionId, this.sequenceIndex, this.x, this.y, this.getMode() == -1, null);
   }

   // world coordinates; overrides pick linked frames as in drawActor (null: none)
   public final void draw(Graphics g, short[] overrides) {
      this.drawActor(g, this.actionId, this.sequenceIndex, this.x - Camera.viewX, this.y - Camera.viewY,
            this.getMode() == -1, overrides);
   }

   // the level data is dropped: callers test it for null to build a new player
   public final void release() {
      this.level = null;
   }
}

package unnamed;

/** The task table: per task, the text that holds its kill goal. */
public final class ItemTable {
   public static final class Entry {
      /**
       * The task's goal text; its digits give the kill goal.
       */
      public String text;
   }

   // GameState.loadLevel reads it with the level's tasks
   public static Entry[] entries;

   private ItemTable() {
   }
}

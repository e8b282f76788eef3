package unnamed;

import javax.microedition.rms.RecordStore;

/** The save in record store CS_GAME: record 1 the game, record 2 the gifts bought. */
public final class SaveFlags {
   private SaveFlags() {
   }

   // save: reads the record back into the game
   public static boolean load(String storeName, int record) {
      return false;
   }

   // save: writes the record
   public static void save(String storeName, int record) {
   }

   /** Whether record 1 of CS_GAME holds a game. */
   public static boolean hasSave() {
      try {
         RecordStore store = RecordStore.openRecordStore("CS_GAME", false);
         try {
            return store.getNumRecords() >= 1 && store.getRecordSize(1) > 0;
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         return false;
      }
   }
}

package unnamed;

import game.CGame;
import game.SmsRewardScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The save in record store CS_GAME, big-endian (DataOutputStream).
 * Record 1, the game:
 *   s2 levelId; s4 score; s2 n, n x s2 the player's stats;
 *   s2 n, n x s4 PlayerCharacter.ammo (magazines, [3] antidotes); s2 n, n x s4 spare magazines
 *   (PlayerCharacter.spareMagazines); s2 n, n x s4 GameState.itemCounts (a level's loading sets its tasks);
 *   6 x { s4 score; UTF name } the high-score table.
 * Record 2, the charge points bought: one boolean per point (SmsRewardScreen.tipsShown).
 * Records that don't exist yet are added empty; an empty record 1 is no save.
 */
public final class SaveFlags {
   // the player's part of record 1 as last read, for restorePlayer
   private static int score;
   private static short[] stats;

   private SaveFlags() {
   }

   /**
    * Reads the record back into the game; false if there is none. The player's score and stats
    * wait for restorePlayer: at start-up there is no player, and Continue's loading makes and
    * resets it (and saves) before it takes them.
    */
   public static boolean load(String storeName, int record) {
      byte[] data;
      try {
         // false means a missing store is not created; its exception makes load return false.
         RecordStore store = RecordStore.openRecordStore(storeName, false);
         try {
            data = store.getRecord(record);
         } finally {
            store.closeRecordStore();
         }
         // An empty record means no save.
         if (data == null || data.length == 0) {
            return false;
         }
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         if (record == 2) {
            // One byte per boolean, so the record's length bounds the count. Points beyond either
            // length keep their value.
            for (int point = 0; point < data.length && point < SmsRewardScreen.tipsShown.length; point++) {
               SmsRewardScreen.tipsShown[point] = in.readBoolean();
            }
            return true;
         }
         // Reads in the same order as save writes.
         CGame.levelId = in.readShort();
         // Kept for restorePlayer rather than given to a player here.
         score = in.readInt();
         stats = GameData2.readShorts(in);
         readInts(in, PlayerCharacter.ammo);
         readInts(in, PlayerCharacter.spareMagazines);
         readInts(in, GameState.itemCounts);
         for (int rank = 0; rank < CGame.highScores.length; rank++) {
            CGame.highScores[rank] = in.readInt();
            CGame.highScoreNames[rank] = in.readUTF();
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /** Gives the player the score and stats of record 1 as last read (Continue). */
   public static void restorePlayer() {
      CGame.player.score = score;
      // Copies only as many stats as both arrays hold.
      System.arraycopy(stats, 0, CGame.player.stats, 0, Math.min(stats.length, CGame.player.stats.length));
   }

   /** Writes the record from the game. */
   public static void save(String storeName, int record) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
         if (record == 2) {
            for (int point = 0; point < SmsRewardScreen.tipsShown.length; point++) {
               out.writeBoolean(SmsRewardScreen.tipsShown[point]);
            }
         } else {
            // The field order must match load's reads exactly.
            out.writeShort(CGame.levelId);
            out.writeInt(CGame.player.score);
            out.writeShort(CGame.player.stats.length);
            for (int index = 0; index < CGame.player.stats.length; index++) {
               out.writeShort(CGame.player.stats[index]);
            }
            writeInts(out, PlayerCharacter.ammo);
            writeInts(out, PlayerCharacter.spareMagazines);
            writeInts(out, GameState.itemCounts);
            for (int rank = 0; rank < CGame.highScores.length; rank++) {
               out.writeInt(CGame.highScores[rank]);
               out.writeUTF(CGame.highScoreNames[rank]);
            }
         }
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         try {
            // setRecord needs the id to exist: in a new store, saving record 2 first adds empty
            // records 1 and 2.
            while (store.getNextRecordID() <= record) {
               store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(record, data, 0, data.length);
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         // A failure is only logged, and the game goes on.
         System.out.println("SaveFlags: record " + record + " not saved: " + e);
      }
   }

   /** Whether record 1 of CS_GAME holds a game. */
   public static boolean hasSave() {
      try {
         RecordStore store = RecordStore.openRecordStore("CS_GAME", false);
         try {
            // The same test as load: an empty record 1 is no save.
            return store.getNumRecords() >= 1 && store.getRecordSize(1) > 0;
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         return false;
      }
   }

   private static void writeInts(DataOutputStream out, int[] values) throws IOException {
      // The length is written as a short, which read back limits to 32767.
      out.writeShort(values.length);
      for (int index = 0; index < values.length; index++) {
         out.writeInt(values[index]);
      }
   }

   // fills as much of the game's array as the record and the array both hold
   private static void readInts(DataInputStream in, int[] into) throws IOException {
      // Values beyond the array are still read, which keeps the stream on the next field.
      int count = in.readShort();
      for (int index = 0; index < count; index++) {
         int value = in.readInt();
         if (index < into.length) {
            into[index] = value;
         }
      }
   }
}

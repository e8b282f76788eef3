/*
 * Plays sounds through MMAPI players kept in a static array indexed by play type, loading
 * /bin/sound files by numeric id on demand. Types 0 to 4 share the single currentSoundId and loop
 * indefinitely. Types 5 to 18 each track their own id in slotSoundIds and play once. When the id
 * changes, play stops, closes and reloads the slot before restartPlayer rewinds and starts it.
 * stop and resume pause and continue a slot, and playerUpdate is the listener callback. The
 * enabled flag gates play and resume only.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import game.GameUtils;

/**
 * 声音控制类
 */
public final class SoundManager implements PlayerListener {

  /**
   * 是否启用声音
   */
  public static boolean enabled = false;

  /**
   * Listener passed to removePlayerListener in playerUpdate; assigned by init.
   */
  private static SoundManager instance = null;
  /**
   * Decremented each time a player reports end of media.
   */
  private static byte activeCount = 0;
  /**
   * Twenty slots; play uses types 0 to 18, which also index players directly.
   */
  private static Player[] players = new Player[20];
  /**
   * Shared by types 0 to 4, so playing the same id under another of these types skips loading and
   * restarts whatever that slot already holds.
   */
  public static int currentSoundId = -1;
  /**
   * Holds 19 entries, so slot 19 must not be passed to play.
   */
  private static int[] slotSoundIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

  /**
   * Pairs of file suffix and content type. The lookup scans from the last pair back and stops at
   * the first suffix match.
   */
  private static final String[][] MIME_TYPES = { { "mid", "audio/midi" }, { "amr", "audio/amr" },
      { "wav", "audio/x-wav" } };

  /**
   * 加载指定路径的声音并创建播放器
   * 
   * @param path 声音资源路径
   * @return 播放器对象, 失败时可能为 null
   */
  private static Player loadPlayer(String path) {
    InputStream stream = GameUtils.openResource(path);
    Player player = null;

    try {
      String contentType = null;
      int i = MIME_TYPES.length;

      while (true) {
        --i;
        if (i < 0) {
          break;
        }

        if (path.endsWith(MIME_TYPES[i][0])) {
          contentType = MIME_TYPES[i][1];
          break;
        }
      }

      // With no matching suffix, contentType stays null. realize must come before prefetch, and
      // prefetching acquires resources early so that start has less to do. If either step throws,
      // the partly prepared player is still returned.
      player = Manager.createPlayer(stream, contentType);
      player.realize();
      player.prefetch();
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return player;
  }

  public static final void init() {
    // 创建监听器实例
    instance = new SoundManager();
    new SoundManager();
  }

  /**
   * 播放指定索引的声音
   * 
   * @param slot 声音索引
   */
  public static void resume(byte slot) {
    if (enabled) {

      // start on a stopped player continues from its current media time, so stop followed by
      // resume picks up where it left off.
      if (players[slot] != null) {
        try {
          players[slot].start();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (MediaException e) {
          e.printStackTrace();
        }
      } else {
        // With an empty slot, restartPlayer fails on getState and prints the exception there.
        restartPlayer(players[slot], null, 1);
      }
    }
  }

  /**
   * 停止播放指定索引的声音
   * 
   * @param slot 声音索引
   */
  public static void stop(int slot) {
    // The player stays open so resume can continue it; closePlayer is what releases it.
    if (players[slot] != null) {
      Player player = players[slot];
      try {
        player.stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /** Closes the slot's player, as stop alone keeps its audio line open. */
  private static void closePlayer(int slot) {
    if (players[slot] != null) {
      players[slot].close();
    }
  }

  /**
   * 播放
   * 
   * @param soundId  声音编号
   * @param playType 播放类型
   */
  public static void play(int soundId, byte playType) {
    if (enabled) {

      if (playType == 0) {
        if (soundId != currentSoundId) {
          stop(0);
          closePlayer(playType);
          // Only type 0 with id 0 loads a MIDI file. Every other id and type loads .wav; for
          // example, play(7, 5) reads /bin/sound/7.wav.
          if (soundId == 0) {
            players[playType] = loadPlayer(new StringBuffer().append("/bin/sound/").append(soundId).append(".mid")
                .toString());
          } else {
            players[playType] = loadPlayer(new StringBuffer().append("/bin/sound/").append(soundId).append(".wav").toString());
          }

          currentSoundId = soundId;
          // A loop count of -1 repeats the sound until it is stopped.
          restartPlayer(players[playType], null, -1);

        } else {
          restartPlayer(players[playType], null, -1);
        }

      } else if (playType == 1) {
        if (soundId != currentSoundId) {
          stop(1);
          closePlayer(playType);
          players[playType] = loadPlayer(new StringBuffer().append("/bin/sound/").append(soundId).append(".wav").toString());
          currentSoundId = soundId;
          restartPlayer(players[playType], null, -1);
        } else {
          restartPlayer(players[playType], null, -1);
        }

      } else if (playType == 4) {
        if (soundId != currentSoundId) {
          stop(4);
          closePlayer(playType);
          players[playType] = loadPlayer(new StringBuffer().append("/bin/sound/").append(soundId).append(".wav").toString());
          currentSoundId = soundId;
          restartPlayer(players[playType], null, -1);
        } else {
          restartPlayer(players[playType], null, -1);
        }

      } else if (playType == 2) {
        if (soundId != currentSoundId) {
          stop(2);
          closePlayer(playType);
          players[playType] = loadPlayer(new StringBuffer().append("/bin/sound/").append(soundId).append(".wav").toString());
          currentSoundId = soundId;
          restartPlayer(players[playType], null, -1);
        } else {
          restartPlayer(players[playType], null, -1);
        }

      } else if (playType == 3) {
        if (soundId != currentSoundId) {
          stop(3);
          closePlayer(playType);
          players[playType] = loadPlayer(new StringBuffer().append("/bin/sound/").append(soundId).append(".wav").toString());
          currentSoundId = soundId;
          restartPlayer(players[playType], null, -1);
        } else {
          restartPlayer(players[playType], null, -1);
        }

      } else {

        // Types outside 0 to 18 match no case and do nothing.
        switch (playType) {
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 18:
            // Reloads when the id changed or an earlier load left the slot empty. The id is reset
            // first, so it never names a player that was just closed.
            if (soundId != slotSoundIds[playType] || players[playType] == null) {
              stop(playType);
              closePlayer(playType);
              slotSoundIds[playType] = -1;
              players[playType] = loadPlayer(
                  new StringBuffer().append("/bin/sound/").append(soundId).append(".wav").toString());
            }

            slotSoundIds[playType] = soundId;
            // A loop count of 1 plays the effect once. Repeating the same id rewinds the prepared
            // player instead of reloading it.
            restartPlayer(players[playType], null, 1);
        }
      }
    }
  }

  /**
   * 重新播放
   * 
   * @param player    播放器对象
   * @param listener  播放监听器对象
   * @param loopCount 播放次数
   */
  private static void restartPlayer(Player player, PlayerListener listener, int loopCount) {
    try {
      // MMAPI state values are 0 CLOSED, 200 REALIZED, 300 PREFETCHED and 400 STARTED. UNREALIZED
      // (100) falls to default and is left alone. A null player throws here and is caught below.
      switch (player.getState()) {
        case 0:
          player.close();
          break;
        case 200:
        case 300:
          // setLoopCount is not allowed on a started player, which is why it is set here and not
          // in the 400 case.
          player.setLoopCount(loopCount);
          player.setMediaTime(0L);
          player.start();
          break;
        case 400:
          // Media time is in microseconds. A sound already past 50 of them is rewound in place and
          // keeps playing with its existing loop count.
          if (player.getMediaTime() > 50L) {
            player.setMediaTime(0L);
          }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 预读
   */
  public static void preloadSounds() {
    // Fills any empty slot from 1 to 18 with the matching .wav, regardless of enabled, and leaves
    // slot 0 to play. slotSoundIds stays -1, so the first play of types 5 to 18 still reloads the
    // slot.
    if (players[1] == null) {
      players[1] = loadPlayer("/bin/sound/1.wav");
    }

    if (players[2] == null) {
      players[2] = loadPlayer("/bin/sound/2.wav");
    }

    if (players[3] == null) {
      players[3] = loadPlayer("/bin/sound/3.wav");
    }

    if (players[4] == null) {
      players[4] = loadPlayer("/bin/sound/4.wav");
    }

    if (players[5] == null) {
      players[5] = loadPlayer("/bin/sound/5.wav");
    }

    if (players[6] == null) {
      players[6] = loadPlayer("/bin/sound/6.wav");
    }

    if (players[7] == null) {
      players[7] = loadPlayer("/bin/sound/7.wav");
    }

    if (players[8] == null) {
      players[8] = loadPlayer("/bin/sound/8.wav");
    }

    if (players[9] == null) {
      players[9] = loadPlayer("/bin/sound/9.wav");
    }

    if (players[10] == null) {
      players[10] = loadPlayer("/bin/sound/10.wav");
    }

    if (players[11] == null) {
      players[11] = loadPlayer("/bin/sound/11.wav");
    }

    if (players[12] == null) {
      players[12] = loadPlayer("/bin/sound/12.wav");
    }

    if (players[13] == null) {
      players[13] = loadPlayer("/bin/sound/13.wav");
    }

    if (players[14] == null) {
      players[14] = loadPlayer("/bin/sound/14.wav");
    }

    if (players[15] == null) {
      players[15] = loadPlayer("/bin/sound/15.wav");
    }

    if (players[16] == null) {
      players[16] = loadPlayer("/bin/sound/16.wav");
    }

    if (players[17] == null) {
      players[17] = loadPlayer("/bin/sound/17.wav");
    }

    if (players[18] == null) {
      players[18] = loadPlayer("/bin/sound/18.wav");
    }
  }

  @Override
  public final void playerUpdate(Player player, String status, Object myObject) {
    // Only endOfMedia acts: it decrements activeCount and detaches the shared listener instance.
    if (status.equals("started")) {
    } else if (status.equals("endOfMedia")) {
      --activeCount;
      player.removePlayerListener(instance);
    }
  }

  public SoundManager() {
  }
}

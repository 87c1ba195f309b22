/*
 * Holds the puzzle screen's sound effects in a SoundPool and plays them by their stored ids at one
 * shared volume. loadSounds must run before any play method; until then soundPool is null and each
 * play call does nothing. A volume of 0 or less also silences every effect. The finish tune is
 * kept separately in a MediaPlayer, and no method here plays it.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.dalsatro.jigsaroid.R;

final class SoundPlayer {

  /**
   * MediaPlayer.create returns null when creation fails, so this can be null even after loading.
   */
  MediaPlayer finishSound;

  SoundPool soundPool;

  private NewPuzzleActivity activity;

  /**
   * Applied to both the left and right channels; 0 or less mutes every effect.
   */
  float volume;

  /**
   * Sample ids returned by SoundPool.load and passed back to play or unload.
   */
  int fixSoundId;

  int groupDropSoundId;

  int joinSoundId;

  int pickSoundId;

  int putTraySoundId;

  int scatterSoundId;

  int singleDropSoundId;

  int startSoundId;

  int takeTraySoundId;

  int trayCloseSoundId;

  int trayOpenSoundId;

  SoundPlayer(NewPuzzleActivity activity) {
    this.activity = activity;
  }

  /**
   * Priority 0, loop 0 plays once, and rate 1.0 is normal speed. Loading is asynchronous, so a
   * call made before a sample finishes loading may play nothing.
   */
  private void playSound(int soundId) {
    if ((this.soundPool != null) && (this.volume > 0.0F)) {
      this.soundPool.play(soundId, this.volume, this.volume, 0, 0, 1.0F);
    }
  }

  // Loads all effects and picks one of the two finish tunes at random.
  static void loadSounds(SoundPlayer player, Context context, float volume) {
    // At most 2 simultaneous streams.
    player.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    // Each load returns at once with an id while decoding continues in the background.
    player.startSoundId = player.soundPool.load(context, R.raw.start, 1);
    player.joinSoundId = player.soundPool.load(context, R.raw.piece_join, 1);
    player.fixSoundId = player.soundPool.load(context, R.raw.fix, 1);
    player.putTraySoundId = player.soundPool.load(context, R.raw.put_tray, 1);
    player.takeTraySoundId = player.soundPool.load(context, R.raw.take_tray, 1);
    player.trayOpenSoundId = player.soundPool.load(context, R.raw.tray_open, 1);
    player.trayCloseSoundId = player.soundPool.load(context, R.raw.tray_close, 1);
    player.singleDropSoundId = player.soundPool.load(context, R.raw.single_drop, 1);
    player.groupDropSoundId = player.soundPool.load(context, R.raw.group_drop, 1);
    player.scatterSoundId = player.soundPool.load(context, R.raw.scatte, 1);
    player.pickSoundId = player.soundPool.load(context, R.raw.pick, 1);
    // Math.random() is uniform on [0, 1), so each finish tune is picked about half the time.
    player.finishSound = MediaPlayer.create(context, Math.random() > 0.5 ? R.raw.finish_1 : R.raw.finish_2);
    // Volume is stored last, after every sample has been queued.
    player.volume = volume;
  }

  public final void playStartAndRelease() {
    playSound(startSoundId);
    if (soundPool != null) {
      // The start sample is unloaded right after it is triggered, so later calls find no loaded
      // sample for that id.
      this.soundPool.unload(startSoundId);
    }
  }

  public final void playPieceJoin() {
    playSound(joinSoundId);
  }

  public final void playFix() {
    playSound(fixSoundId);
  }

  public final void playPutTray() {
    playSound(putTraySoundId);
  }

  public final void playTakeTray() {
    playSound(takeTraySoundId);
  }

  public final void playTrayOpen() {
    playSound(trayOpenSoundId);
  }

  public final void playTrayClose() {
    playSound(trayCloseSoundId);
  }

  public final void playSingleDrop() {
    playSound(singleDropSoundId);
  }

  public final void playGroupDrop() {
    playSound(groupDropSoundId);
  }

  public final void playScatter() {
    playSound(scatterSoundId);
  }

  public final void playPick() {
    playSound(pickSoundId);
  }
}

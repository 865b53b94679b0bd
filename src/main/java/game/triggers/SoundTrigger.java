/*
 * Plays a sound effect named by property 0 at the volume parsed from property 1, through the
 * shared media player.
 */
package game.triggers;

import game.core.GameMediaPlayer;
import game.utils.Optional;

public class SoundTrigger extends AbstractTriggerListener {

  @Override public void onTrigger(TriggerEvent evt) {
    Optional<String> soundStr = getProperty(0);
    Optional<String> volumeStr = getProperty(1);
    // Without a sound name nothing is played.
    if (!soundStr.isPresent()) return;
    String sound = soundStr.get();
    float volume = Float.parseFloat(volumeStr.get());
    GameMediaPlayer.get().playSfx(sound, volume);
  }

  @Override protected int getPropertyLength() {
    return 2;
  }
}

// Stand-in for Toro's im.ene.toro.media.VolumeInfo (library not served by any registry).
package im.ene.toro.media;

/** Volume of a player, 0..1. */
public class VolumeInfo {
    private float volume = 1f;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}

// Stand-in for Toro's im.ene.toro.media.PlaybackInfo (library not served by any registry).
package im.ene.toro.media;

/** Where a player is (window, position) and its volume; kept across re-binding. */
public class PlaybackInfo {
    private int resumeWindow;
    private long resumePosition;
    private final VolumeInfo volumeInfo = new VolumeInfo();

    public PlaybackInfo() {
    }

    public int getResumeWindow() {
        return resumeWindow;
    }

    public void setResumeWindow(int resumeWindow) {
        this.resumeWindow = resumeWindow;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public VolumeInfo getVolumeInfo() {
        return volumeInfo;
    }
}

// Stand-in for the Android ffmpeg wrapper's load callback: whether ffmpeg runs on this machine.
package unnamed;

public interface FfmpegLoadHandler {
    void onSuccess();

    void onFailure();
}

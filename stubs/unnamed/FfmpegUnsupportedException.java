// Stand-in for the Android ffmpeg wrapper: thrown when no ffmpeg can be started on this machine.
package unnamed;

public class FfmpegUnsupportedException extends Exception {
    public FfmpegUnsupportedException(Throwable cause) {
        super(cause);
    }
}

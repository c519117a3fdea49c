// Stand-in for the Android ffmpeg wrapper: thrown when a command is started while one still runs.
package unnamed;

public class FfmpegCommandException extends Exception {
    public FfmpegCommandException(String message) {
        super(message);
    }
}

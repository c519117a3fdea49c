// Stand-in for the Android ffmpeg wrapper: thrown when no ffmpeg can be started on this machine.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(Throwable cause) {
        super(cause);
    }
}

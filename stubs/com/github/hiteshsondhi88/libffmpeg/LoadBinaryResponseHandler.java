// Stand-in for the Android ffmpeg wrapper's load callback: whether ffmpeg runs on this machine.
package com.github.hiteshsondhi88.libffmpeg;

public interface LoadBinaryResponseHandler {
    void onSuccess();

    void onFailure();
}

/* Stand-in for the older Baidu navigation SDK's BNOuterTTSPlayerCallback (not served by any registry). */
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {
    int getTTSState();

    int playTTSText(String speech, int bPreempt);

    void initTTSPlayer();

    void releaseTTSPlayer();

    void pauseTTS();

    void resumeTTS();

    void stopTTS();

    void phoneCalling();

    void phoneHangUp();
}

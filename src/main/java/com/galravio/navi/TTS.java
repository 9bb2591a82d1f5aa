package com.galravio.navi;

/**
 * 语音合成接口
 *
 */
public interface TTS {
    /**
     * 初始化
     */
    void init();

    /**
     * 播放文字
     *
     * @param text
     */
    void playText(String text);


    /**
     * 判断是否正在播放语音
     *
     * @return
     */
    boolean isPlaying();

    /**
     * Stops any speech that is currently playing.
     */
    void stopSpeak();

    /**
     * 释放资源
     */
    void destroy();

    /**
     * 设置回调
     * @param callBack
     */
    void setCallback(ICallBack callBack);
}

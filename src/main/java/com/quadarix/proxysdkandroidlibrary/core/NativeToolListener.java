/*
 * Callbacks that native code invokes to pass log text, messages, links, keyboard height and
 * network-state strings to the listening side.
 */
package com.quadarix.proxysdkandroidlibrary.core;

public interface NativeToolListener {

    //上报日志
    public void reportLogCallback(String msg);

    //打印日志
    public void printLogCallback(String msg);

    //一些办法调用unity方法,暂定公共传string
    public void intentExtrasMessageCallback(String message);

    //半路链接跳转
    public void halfwayLink(String link);

    //回调unity键盘弹出高度
    public void callbackToUnityVirtualKeyboardHeight(String message);

    //网络状态
    public void netStateChange(String netState);
}

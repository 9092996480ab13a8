/*
 * Single-method callback carrying no data, only the exit event.
 */
package rendavik.cs.com.rendavik.common.http;

/**
 * 退出游戏回调
 */
public interface CSExitCallback {

    void onExit();
}

package com.eldero.common.configuration;

import java.util.concurrent.Executor;

/**
 * Description:注册监听
 */
public interface Listener {

    /**
     * This method is to execute after receive config info.
     */
    void receiveConfigInfo(String configInfo);

    /**
     * Return executor for listener.
     */
    Executor getExecutor();

}

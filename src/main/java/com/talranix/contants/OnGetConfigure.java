package com.talranix.contants;

import java.util.Map;

/**
 * Receives the global configuration loaded by MyApplication.getConfigure.
 */
public interface OnGetConfigure {

    void onGetConfigure(Map<String, Map<String, Object>> configure);

    void onDataException();

    void onNetworkExecption();
}

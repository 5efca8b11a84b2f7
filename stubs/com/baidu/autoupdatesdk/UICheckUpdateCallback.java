// Stand-in for the update service's UICheckUpdateCallback: told when an update check has finished.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}

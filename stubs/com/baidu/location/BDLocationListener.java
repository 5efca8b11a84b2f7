// Stand-in for the Baidu location SDK's BDLocationListener (old API: an interface with only onReceiveLocation).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

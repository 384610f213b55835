// Stand-in for Baidu Location's com.baidu.location.BDLocationListener (SDK not available here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

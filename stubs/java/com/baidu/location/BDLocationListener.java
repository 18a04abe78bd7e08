// Stand-in for the Baidu location SDK: the callback a LocationClient delivers each result to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

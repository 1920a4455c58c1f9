// Stand-in for the Baidu map SDK's MKAddrInfo: no search here produces one, it only types a listener method.
package com.baidu.mapapi.search;

public class MKAddrInfo
{
}

// Stand-in for the Baidu map SDK's MKWalkingRouteResult: no search here produces one, it only types a listener method.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult
{
}

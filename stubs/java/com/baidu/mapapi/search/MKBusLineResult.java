// Stand-in for the Baidu map SDK's MKBusLineResult: no search here produces one, it only types a listener method.
package com.baidu.mapapi.search;

public class MKBusLineResult
{
}

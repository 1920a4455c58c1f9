// Stand-in for the WeChat SDK's WXMediaMessage: a shared message around its media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage
{
	public WXWebpageObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject)
	{
		this.mediaObject = mediaObject;
	}
}

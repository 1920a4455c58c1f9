// Stand-in for the WeChat SDK's IWXAPI: registration, the install check and sending a request.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI
{
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}

// Stand-in for the WeChat SDK's BaseResp: WeChat's answer, with its kind (getType; 5 is a pay
// answer) and error code (0 is success).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}

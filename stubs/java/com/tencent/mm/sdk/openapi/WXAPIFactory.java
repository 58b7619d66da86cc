// Stand-in for the WeChat SDK's WXAPIFactory: makes the app's link to WeChat. There is no
// WeChat to pay: registerApp succeeds, sendReq answers false (nothing sent, unpaid), and
// handleIntent hands the pay answer that the launching intent carries (its extra
// ERRCODE_EXTRA, as WeChat sends it) to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /** The int extra of a pay answer's error code (0: paid). */
    public static final String ERRCODE_EXTRA = "_wxapi_baseresp_errcode";
    /** BaseResp.getType of a pay answer. */
    public static final int TYPE_PAY = 5;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // True here even without WeChat installed, where WeChat's SDK gives false.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERRCODE_EXTRA)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        // Always a pay answer here; WeChat's SDK reads the kind from the intent.
                        return TYPE_PAY;
                    }
                };
                resp.errCode = intent.getIntExtra(ERRCODE_EXTRA, -1); // not an int: an error, not paid
                handler.onResp(resp);
                return true;
            }
        };
    }
}

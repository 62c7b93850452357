/*
 * Declares no members, so all its behavior comes unchanged from AbsWXPayCallbackActivity in the
 * weixin payment feature.
 */
package com.belbelor.tanjiquan.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}

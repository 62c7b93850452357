/*
 * Declares no members, so all its behavior comes unchanged from AbsWXCallbackActivity in the
 * weixin payment feature.
 */
package com.belbelor.tanjiquan.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}

// Stand-in for the WeChat payment callback base of DCloud's uni-app runtime (a billing service,
// not rebuilt): it finishes itself and never reports a payment as made.
package io.dcloud.feature.payment.weixin;

public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}

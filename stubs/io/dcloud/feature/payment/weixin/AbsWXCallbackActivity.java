// Stand-in for the WeChat callback base of DCloud's uni-app runtime (a sign-in service, not
// rebuilt): an Activity that finishes itself and reports nothing.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

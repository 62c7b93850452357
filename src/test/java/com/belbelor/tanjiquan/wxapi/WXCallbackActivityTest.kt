/*
 * Checks that two callback activities are declared in the app manifest under this package, are
 * exported, use the translucent theme and finish on their own once started. It also checks that
 * the app's label, icon and theme in the manifest point at the generated resource ids.
 */
package com.belbelor.tanjiquan.wxapi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.belbelor.tanjiquan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXCallbackActivityTest {
    private fun startsFromManifestAndFinishes(activityClass: Class<out Activity>) {
        val context = RuntimeEnvironment.getApplication()
        // The component name is built from this package plus the class's simple name, so a class
        // moved to another package fails the lookup.
        val intent = Intent().setComponent(ComponentName(context, "com.belbelor.tanjiquan.wxapi." + activityClass.simpleName))
        // resolveActivity returns null when the manifest has no matching entry, so a missing
        // declaration fails here with a NullPointerException.
        val info = context.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(activityClass.name, info.name)
        assertTrue(info.exported)
        assertEquals(R.style.DCloudTranslucentTheme, info.theme)

        // setup() runs the activity through create, start and resume, so isFinishing is true only
        // if it called finish() during those steps.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Checks the theme the running activity was given, not just the one the manifest declares.
        assertEquals(R.style.DCloudTranslucentTheme, shadowOf(activity).callGetThemeResId())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun weChatCallbackActivitiesStartAndFinish() {
        startsFromManifestAndFinishes(WXEntryActivity::class.java)
        startsFromManifestAndFinishes(WXPayEntryActivity::class.java)
    }

    @Test
    fun appResourcesHaveTheIdsThatRNames() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("碳基圈", context.getString(R.string.app_name))
        // Comparing labelRes proves the manifest label refers to the string resource rather than
        // holding a literal.
        assertEquals(R.string.app_name, context.applicationInfo.labelRes)
        assertEquals(R.drawable.icon, context.applicationInfo.icon)
        assertEquals(R.style.DCloudActivityTheme, context.applicationInfo.theme)
        assertTrue(context.getDrawable(R.drawable.icon) != null)
    }
}

// Stand-in for DCloud's uni-app runtime: a JS function handed to native code.
package io.dcloud.uts

abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

// Stand-in for DCloud's uni-app runtime: the top-level helpers that UTS code calls.
package io.dcloud.uts

/** An array literal, as UTS writes `[a, b]`. */
fun <T> _uA(vararg items: T): List<T> = items.toList()

/** JS Number.prototype.toString(radix): a whole number prints without ".0". */
fun Number.toString(radix: Int): String {
    val value = toDouble()
    return if (value % 1.0 == 0.0) java.lang.Long.toString(value.toLong(), radix) else value.toString()
}

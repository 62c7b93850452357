// Stand-in for DCloud's uni-app runtime: the base of the options objects that JS hands in.
package io.dcloud.uts

open class UTSJSONObject : UTSObject()

// Stand-in for DCloud's uni-app runtime (not served by any registry): the base of UTS option and
// result types, with no members, as the plug-in calls none.
package io.dcloud.uts

open class UTSObject

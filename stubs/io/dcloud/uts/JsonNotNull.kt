// Stand-in for DCloud's uni-app runtime: marks a field that JSON conversion must not leave null.
package io.dcloud.uts

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/* Stand-in for the ad SDK's emptiness helper. */
package com.xyz.informercial.utils

object EmptyUtils {
    fun isNotEmpty(value: Any?): Boolean = if (value is CharSequence) value.isNotEmpty() else value != null
}

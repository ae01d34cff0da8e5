/* Stand-in for the ad SDK's layout helper: inflates a layout without a parent. */
package com.xyz.informercial.ktx

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes

fun Context.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(this).inflate(layout, null)

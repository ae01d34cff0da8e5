/*
 * Runtime permission groups: external storage read and write together, and the camera alone.
 */
package com.cj.module_base

import android.Manifest

object PermissionConfig {
    val sdcard = listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val camera = listOf(Manifest.permission.CAMERA)
}

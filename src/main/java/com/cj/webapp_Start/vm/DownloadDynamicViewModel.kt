package com.cj.webapp_Start.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cj.module_base.base.BaseApplication
import com.cj.module_base.util.ZSpUtils
import com.google.gson.JsonParser
import java.io.File
import java.net.URL

/**
 * The launch screen's image from the backend: (name, local file). The image is fetched for the next
 * start; the one fetched before shows now.
 */
class DownloadDynamicViewModel : ViewModel() {
    val downloadImageInfo = MutableLiveData<Pair<String, String>>()

    init {
        val path = ZSpUtils.getString("splashPath")
        if (path.isNotEmpty() && File(path).exists()) {
            downloadImageInfo.postValue(Pair(ZSpUtils.getString("splashName"), path))
        }
    }

    /** Fetches the backend's launch image into the cache; call off the main thread. */
    fun load(apiUrl: String) {
        try {
            val splash = JsonParser.parseString(URL(apiUrl + "app/splash?appId=32").readText()).asJsonObject
            val name = splash.get("name").asString
            val file = File(BaseApplication.getInstance().cacheDir, "splash_" + name)
            file.writeBytes(URL(splash.get("url").asString).readBytes())
            ZSpUtils.put("splashName", name)
            ZSpUtils.put("splashPath", file.path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

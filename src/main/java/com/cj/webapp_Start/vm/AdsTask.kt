package com.cj.webapp_Start.vm

import com.cj.module_base.bean.PauseAdData
import com.cj.module_base.bean.PlayAdData
import com.cj.webapp_Start.sp_network.PosterByAdsInfo
import com.cj.webapp_Start.utils.httpHost
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.xyz.informercial.entity.PullAdBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/** The first ad the backend (ad/poster) has for the placement in postData, or null when there is none or the call fails. */
private fun loadPoster(host: String, postData: Map<String, Map<String, Any>>): PosterByAdsInfo? {
    return try {
        val conn = URL(httpHost(host) + "ad/poster").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(Gson().toJson(postData).toByteArray()) }
        val answer = conn.inputStream.bufferedReader().use { it.readText() }
        val list = Gson().fromJson(answer, JsonObject::class.java).getAsJsonArray("data")
        if (list == null || list.size() == 0) null else Gson().fromJson(list[0], PosterByAdsInfo::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

private fun placement(postData: Map<String, Map<String, Any>>): Int = (postData["data"]?.get("adPlacementType") as Number).toInt()

/** Asks the backend for the head ad and posts it to the view model: the ad, or null when there is none. */
suspend fun getPlayAdsDataTask(host: String, postData: Map<String, Map<String, Any>>, viewModel: AdViewModel) {
    val poster = loadPoster(host, postData)
    withContext(Dispatchers.Main) {
        if (poster == null) {
            viewModel.playAdData.value = null
            return@withContext
        }
        viewModel.playBean = PullAdBean(poster.adId, placement(postData))
        viewModel.changePlayData(PlayAdData().apply {
            resourceType = poster.resourceType
            imgUrl = poster.imgUrl
            jumpUrl = poster.jumpUrl
        })
    }
}

/** Asks the backend for the pause ad and posts it to the view model: the ad, or null when there is none. */
suspend fun getPauseAdsDataTask(host: String, postData: Map<String, Map<String, Any>>, viewModel: AdViewModel) {
    val poster = loadPoster(host, postData)
    withContext(Dispatchers.Main) {
        if (poster == null) {
            viewModel.pauseAdData.value = null
            return@withContext
        }
        viewModel.pauseBean = PullAdBean(poster.adId, placement(postData))
        viewModel.changePauseData(PauseAdData().apply {
            resourceType = poster.resourceType
            coverSixteen = poster.imgUrl
            jumpUrl = poster.jumpUrl
        })
    }
}

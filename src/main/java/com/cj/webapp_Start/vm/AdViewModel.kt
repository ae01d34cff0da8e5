/*
 * Fetches play and pause adverts and exposes each result as LiveData. Each get call builds a
 * request body with a placement type, reads the API host from stored preferences, and passes both,
 * plus this view model, to a task on the IO dispatcher. changePlayData and changePauseData set
 * LiveData values directly, so they must run on the main thread. The click-report methods send
 * whatever playBean or pauseBean holds.
 */
package com.cj.webapp_Start.vm

import android.content.Context
import android.util.Log

import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cj.module_base.bean.PauseAdData
import com.cj.module_base.bean.PlayAdData
import com.cj.module_base.util.SharedPreferencesUtil
import com.cj.webapp_Start.base.WebApplication
import com.cj.webapp_Start.sp_network.PosterByAdsInfo
import com.xyz.informercial.base.BusiAdNet
import com.xyz.informercial.entity.PullAdBean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AdViewModel : ViewModel() {

        //下面都是播放广告相关的内容------------------------------------------------------------------start


        internal val listData: List<PosterByAdsInfo> by lazy {
                ArrayList<PosterByAdsInfo>()
        }

        /**
         * Observers receive each PlayAdData set through changePlayData.
         */
        val playAdData = MutableLiveData<PlayAdData>()

        /**
         * reportClickPlayAd sends whatever this holds at click time, null included.
         */
        var playBean: PullAdBean? = null // 播放广告内容bean


        /**
         * 获取广告接口的数据
         */
        fun getPlayAdsData(adPlacementType: Int) {
                Log.i("getPosterByAdsSdk", "getPosterByAdsSdk----获取播放广告")
                // Sent as {data: {adPlacementType: n}, appInfo: {appId: "32"}}, so placement type
                // 1 gives an inner map holding adPlacementType=1.
                val postData = hashMapOf(
                        "data" to hashMapOf(
                                "adPlacementType" to adPlacementType

                        ), "appInfo" to hashMapOf(
                                "appId" to "32"
                        )
                )
                val scope: CoroutineScope = MainScope()
                // The host is read on the calling thread, before the switch to the IO dispatcher,
                // and handed to the task as a plain value.
                val host = SharedPreferencesUtil.getLoadAppSuccessAPIHost(WebApplication.instance)
                // 在IO线程请求广告数据
                scope.launch(Dispatchers.IO) {
                        // The view model is passed along so the task can deliver its result
                        // through changePlayData.
                        getPlayAdsDataTask(
                                host,
                                postData,
                                this@AdViewModel
                        )
                }
        }

        /**
         * 更改数据
         * 保证在主线程
         */
        @MainThread
        internal fun changePlayData(data: PlayAdData) {
                // Setting LiveData.value off the main thread throws, so callers on IO must switch
                // to the main dispatcher first.
                playAdData.value = data// 保证在主线程中更新
        }

        fun reportClickPlayAd(context: Context) {
                BusiAdNet.getInstance().reportAdClick(context, playBean)
        }


        //下面都是播放广告相关的内容------------------------------------------------------------------end
        //下面都是暂停广告相关的内容------------------------------------------------------------------start

        val pauseAdData = MutableLiveData<PauseAdData>()

        var pauseBean: PullAdBean? = null // 暂停广告内容bean

        /**
         * 获取广告接口的数据
         */
        fun getPauseAdsData(adPlacementType: Int) {
                Log.i("getPosterByAdsSdk", "getPauseAdsData----获取暂停广告")
                // Same body shape as the play request; only the placement type passed in differs.
                val postData = hashMapOf(
                        "data" to hashMapOf(
                                "adPlacementType" to adPlacementType
                        ), "appInfo" to hashMapOf(
                                "appId" to "32"
                        )
                )
                val scope: CoroutineScope = MainScope()
                val host = SharedPreferencesUtil.getLoadAppSuccessAPIHost(WebApplication.instance)
                // 在IO线程请求广告数据
                scope.launch(Dispatchers.IO) {
                        getPauseAdsDataTask(
                                host,
                                postData,
                                this@AdViewModel
                        )
                }
        }

        /**
         * 更改数据
         * 保证在主线程
         */
        @MainThread
        internal fun changePauseData(data: PauseAdData) {
                pauseAdData.value = data// 保证在主线程中更新
        }

        fun reportClickPauseAd(context: Context) {
                // Reports a click on whatever pauseBean holds at that moment, null included.
                BusiAdNet.getInstance().reportAdClick(context, pauseBean)
        }

        //下面都是暂停广告相关的内容------------------------------------------------------------------end
}

/*
 * Holds the state of one player session and builds the player's overlay panels. initData turns the
 * bridge's parameter map into fields on a VideoUserInfo and a VideoPlayInfoData: user rights,
 * video, episode, ad and danmaku permissions. setResAddrDatas or setSoundResAddrDatas then fills
 * in the playable addresses, and the episode, play-count and ad-history helpers read those beans
 * and the MMKV caches. The start*UI methods share one CustomPlayerDialogFrameLayout, which
 * initDialogFrameLayout creates on first use and adds to the given native view. Each of them hides
 * the player widgets, inserts its own content view and shows the layout. Their callbacks answer
 * through the native view's sendEvent or its player.
 */
package com.cj.webapp_Start.video.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.module_base.bean.CustomVideoEpisodesData;
import com.cj.module_base.bean.DanMuReportData;
import com.cj.module_base.bean.PauseAdData;
import com.cj.module_base.bean.PlayAdData;
import com.cj.module_base.bean.ShieldUserData;
import com.cj.module_base.bean.ShortVideoRecommendData;
import com.cj.module_base.bean.UserPlayTimesInfo;
import com.cj.module_base.bean.VideoEpisodePlayedAdInfo;
import com.cj.module_base.bean.VideoPlayAddr;
import com.cj.module_base.bean.VideoPlayAddrData;
import com.cj.module_base.bean.VideoPlayInfoData;
import com.cj.webapp_Start.plugin.bean.VideoResoureBean;
import com.cj.module_base.bean.VideoShareData;
import com.cj.module_base.bean.VideoShareImgData;
import com.cj.module_base.bean.VideoUpUserInfo;
import com.cj.module_base.bean.VideoUserInfo;
import com.cj.module_base.util.CommonUtil;
import com.cj.module_base.util.FileUtil2;
import com.cj.module_base.util.GsonUtil;
import com.cj.module_base.util.INetworkUtils;
import com.cj.module_base.util.ImageSaveUtil;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.MMKVUtil;
import com.cj.module_base.util.RoundRadiusTransform;
import com.cj.module_base.util.SendEventMapDataUtil;
import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.module_base.util.SystemUtil;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.base.WebApplication;
import com.cj.webapp_Start.plugin.bean.SoundResoureBean;
import com.cj.webapp_Start.video.adapter.CustomDanMuReportAdapter;
import com.cj.webapp_Start.video.adapter.CustomResolutionAdapter;
import com.cj.webapp_Start.video.adapter.CustomVideoShareAdapter;
import com.cj.webapp_Start.video.nativeview.CustomVideoPlayerNativeView;
import com.cj.webapp_Start.video.util.QRcode;
import com.cj.webapp_Start.video.util.VideoSpeedDialog;
import com.cj.webapp_Start.video.view.CustomPlayerDialogFrameLayout;
import com.cj.webapp_Start.video.view.CustomVideoDanMuBlackUserListView;
import com.cj.webapp_Start.video.view.CustomVideoDanMuReportView;
import com.cj.webapp_Start.video.view.CustomVideoDanMuSettingView;
import com.cj.webapp_Start.video.view.CustomVideoResolutionView;
import com.cj.webapp_Start.video.view.CustomVideoSelectEpisodeView;
import com.cj.webapp_Start.video.view.CustomVideoSettingView;
import com.cj.webapp_Start.video.view.CustomVideoShareView;
import com.cj.webapp_Start.video.view.CustomVideoSpeedPlayView;
import com.cj.webapp_Start.video.view.ShareImageDialog;
import com.gen.mh.webapp_extensions.matisse.internal.entity.SelectionSpec;
import com.gen.mh.webapps.listener.JSResponseListener;
import com.gen.mh.webapps.utils.Logger;
import com.mh.webappStart.android_plugin_impl.callback.CommonCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import io.saas.ol11gt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * 封装视频的UI,数据层
 */
public class VideoManager {

    private Context context;
    /**
     * Set from "isOffline" in initData. When true, isNeedPlayAd returns false, the share panel
     * shows a toast before sending the event, and the episode selector receives the flag.
     */
    public boolean isLocal = false;
    /**
     * Set from "isFTP" in initData. It decides whether setResAddrDatas reads a fixed list of
     * resolution keys or takes every map entry that carries an "addr".
     */
    public boolean isFTP = false;
    private CustomVideoPlayerNativeView mCustomVideoPlayerNativeView;
    public VideoUserInfo currentVideoUserInfo; //登录用户信息
    public VideoPlayInfoData currentVideoPlayInfoData; //视频播放数据信息
    public ArrayList<DanMuReportData> danMuReportDataList; //弹幕举报信息列表
    /**
     * Ordered copy of the values of the episode map, rebuilt whenever initData sees "episodes".
     * getNextVideoIndex and getCustomVideoEpisodesDataByIndex index into it, so its order is the
     * order in which episodes follow each other.
     */
    public LinkedList<CustomVideoEpisodesData> videoEpisodesLinkedList; //视频集数集合列表
    /**
     * Rebuilt by setShieldUserDataList. The danmaku settings, black-list and lookup-by-name code
     * read it.
     */
    public ArrayList<ShieldUserData> shieldUserDataList; //被屏蔽用户信息列表
    private VideoUpUserInfo videoUpUserInfo; //视频发布作者信息
    public VideoSpeedDialog videoSpeedDialog;
    /**
     * Raw list handed to setRecommendLists. After that call, each element has been replaced in
     * place by a ShortVideoRecommendData.
     */
    public List recommendLists;
    /**
     * Created on first use in showSharedImageDialog and set back to null when
     * disMissSharedImageDialog closes it, so each later share builds a new dialog.
     */
    public ShareImageDialog showImageDialog;
    /**
     * Bitmap snapshot of the share-image view, taken shortly after the dialog appears. The share
     * panel's save option writes a scaled copy of it to the album.
     */
    private Bitmap shareCacheImg;
    /**
     * The context comes from the native view. All collections and beans start empty rather than
     * null, so the getters can be used before initData runs.
     */
    public VideoManager(CustomVideoPlayerNativeView mCustomVideoPlayerNativeView) {
        this.mCustomVideoPlayerNativeView = mCustomVideoPlayerNativeView;
        this.context = mCustomVideoPlayerNativeView.getContext();
        currentVideoUserInfo = new VideoUserInfo();
        currentVideoPlayInfoData = new VideoPlayInfoData();
        danMuReportDataList = new ArrayList<>();
        videoEpisodesLinkedList = new LinkedList<>();
        shieldUserDataList = new ArrayList<>();
    }

    /**
     * 获取当前视频播放信息
     *
     * @return
     */
    public VideoPlayInfoData getCurrentVideoPlayInfoData() {
        return currentVideoPlayInfoData;
    }

    /**
     * 获取当前登录用户信息
     *
     * @return
     */
    public VideoUserInfo getCurrentVideoUserInfoData() {
        return currentVideoUserInfo;
    }

    /**
     * jsbridge初始化数据
     *
     * @param data
     */
    public void initData(Object data) {
        // Every key is read on its own, and most reads sit in their own try, so a missing or
        // wrongly typed value skips only that field. Numbers are cast to Double and flags to
        // boolean, as the bridge map delivers them.
        if (data != null) {
            Map combinedObject = (Map) data;
            Logger.e("initParams Player", GsonUtil.mapToJson(combinedObject));
            try {
                if (combinedObject.containsKey("infoId")) {
                    // The VideoResoureBean is held application-wide by WebApplication. It is
                    // created here on first use so that infoId has a place to go.
                    if (WebApplication.getVideoResoureBean() == null) {
                        WebApplication.setVideoResoureBean(new VideoResoureBean());
                    }
                    String infoId = String.valueOf(combinedObject.get("infoId"));
                    WebApplication.getVideoResoureBean().setInfoId(infoId);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (combinedObject.containsKey("type")) {
                    // "type" is stored only when a VideoResoureBean exists, that is, when "infoId"
                    // was seen in this map or an earlier one.
                    if (WebApplication.getVideoResoureBean() != null) {
                        int type = ((Double) combinedObject.get("type")).intValue();
                        WebApplication.getVideoResoureBean().setType(type);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (combinedObject.containsKey("isOffline")) {
                    this.isLocal = (boolean) combinedObject.get("isOffline");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (combinedObject.containsKey("isFTP")) {
                    this.isFTP = (boolean) combinedObject.get("isFTP");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            /**----------------------用户信息------------------------**/
            try {
                if (combinedObject.containsKey("isVisitor")) {
                    this.currentVideoUserInfo.setVisitor((boolean) combinedObject.get("isVisitor"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("playTipType")) {
                    this.currentVideoUserInfo.setPlayTipType(((Double) combinedObject.get("playTipType")).intValue());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("canUseTicketBuy")) {
                    this.currentVideoUserInfo.setCanUseTicketBuy((boolean) combinedObject.get("canUseTicketBuy"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            /**----------------------用户信息------------------------**/


            /**----------------------视频信息------------------------**/
            try {
                if (combinedObject.containsKey("portrait")) {
                    this.currentVideoPlayInfoData.setPortrait((boolean) combinedObject.get("portrait"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // The danmaku rights map is captured here but applied only at the end of the method.
            Map danmuRightsMap = null;
            if (combinedObject.get("barrgaeRights") != null) {
                danmuRightsMap = (Map) combinedObject.get("barrgaeRights");
            }


            // This line is not inside a try. An absent key or a null value becomes the text "null"
            // through String.valueOf, and setShieldUserDataList checks for that text.
            this.currentVideoUserInfo.setCurrentUserId(String.valueOf(combinedObject.get("userId")));

            try {
                if (combinedObject.containsKey("imgAddr")) {
                    String realImgHost = (String) combinedObject.get("imgAddr");
                    if (!TextUtils.isEmpty(realImgHost) && realImgHost.startsWith("http://ssl-")) {
                        realImgHost = realImgHost.replace("http://ssl-", "http://");
                    }
                    this.currentVideoPlayInfoData.setCurrentImgHost(realImgHost);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("isShortVideo")) {
                    boolean isShort = (boolean) combinedObject.get("isShortVideo");
                    this.currentVideoPlayInfoData.setShortVideo(isShort);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (combinedObject.containsKey("resolutionList")) {
                    ArrayList<String> resList = (ArrayList<String>) combinedObject.get("resolutionList");
                    this.currentVideoPlayInfoData.setShortResList(resList);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (combinedObject.containsKey("upUser")) {
                // A new VideoUpUserInfo is built whenever "upUser" is present. Fields the map
                // lacks keep the bean's defaults.
                videoUpUserInfo = new VideoUpUserInfo();
                Map upUserMap = (Map) combinedObject.get("upUser");
                try {
                    if (upUserMap.containsKey("avatar")) {
                        if (upUserMap.get("avatar") == null) {
                            videoUpUserInfo.setUserAvatar("");
                        } else {
                            // A relative avatar path is joined to the image host parsed above. A
                            // null avatar is stored as an empty string.
                            videoUpUserInfo.setUserAvatar(currentVideoPlayInfoData.getCurrentImgHost() + upUserMap.get("avatar"));
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (upUserMap.containsKey("name")) {
                        videoUpUserInfo.setUserName(String.valueOf(upUserMap.get("name")));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (upUserMap.containsKey("attent")) {
                        if (upUserMap.get("attent") == null) {
                            videoUpUserInfo.setAttent(false);//未关注
                        } else {
                            int isAttent = ((Double) upUserMap.get("attent")).intValue();
                            // Only the value 2 means followed. For example, 2.0 gives true, while
                            // 1.0 or 0.0 give false.
                            videoUpUserInfo.setAttent(isAttent == 2);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (upUserMap.containsKey("fansNumber")) {
                        if (upUserMap.get("fansNumber") == null) {
                            videoUpUserInfo.setFansNumber(0);
                        } else {
                            videoUpUserInfo.setFansNumber(((Double) upUserMap.get("fansNumber")).intValue());
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (upUserMap.containsKey("userId")) {
                        videoUpUserInfo.setUserId(String.valueOf(upUserMap.get("userId")));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                this.currentVideoPlayInfoData.setVideoUpUserInfo(videoUpUserInfo);
            }
            try {
                if (combinedObject.containsKey("hasLike")) {
                    if (combinedObject.get("hasLike") == null) {
                        this.currentVideoPlayInfoData.setHasLike(false);
                    } else {
                        // The liked state is numeric: 1.0 gives true and any other number gives
                        // false.
                        this.currentVideoPlayInfoData.setHasLike(((Double) combinedObject.get("hasLike")).intValue() == 1);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("likesCount")) {
                    if (combinedObject.get("likesCount") == null) {
                        this.currentVideoPlayInfoData.setLikesCount(0);
                    } else {
                        this.currentVideoPlayInfoData.setLikesCount(((Double) combinedObject.get("likesCount")).intValue());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (combinedObject.containsKey("collectCount")) {
                    if (combinedObject.get("collectCount") == null) {
                        this.currentVideoPlayInfoData.setCollectCount(0);
                    } else {
                        this.currentVideoPlayInfoData.setCollectCount(((Double) combinedObject.get("collectCount")).intValue());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                // showType chooses how the title is built further down. A null value becomes 0,
                // and with 0 no title is set here.
                if (combinedObject.containsKey("showType")) {
                    if (combinedObject.get("showType") == null) {
                        this.currentVideoPlayInfoData.setCurrentShowType(0);
                    } else {
                        this.currentVideoPlayInfoData.setCurrentShowType(((Double) combinedObject.get("showType")).intValue());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("hasCollect")) {
                    boolean hasCollect = false;
                    //收藏状态可能是布尔值,也可能是数字
                    if (combinedObject.get("hasCollect") instanceof Boolean) {
                        hasCollect = (boolean) combinedObject.get("hasCollect");
                    } else {
                        hasCollect = ((Double) combinedObject.get("hasCollect")).intValue() == 1;
                    }
                    this.currentVideoPlayInfoData.setCurrentVideoHasCollect(hasCollect);
                } else {
                    this.currentVideoPlayInfoData.setCurrentVideoHasCollect(false);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("episodes")) {
                    List<Map<String, Object>> episodes = (List<Map<String, Object>>) combinedObject.get("episodes");
                    // CommonUtil turns the raw episode maps into CustomVideoEpisodesData, using
                    // the image host, and keys them by episode id. The linked list then copies the
                    // map's values in the map's own iteration order.
                    this.currentVideoPlayInfoData.setCurrentVideoEpisodes(CommonUtil.getVideoEpisodesData(this.currentVideoPlayInfoData.getCurrentImgHost(), episodes));
                    this.videoEpisodesLinkedList = new LinkedList<>(currentVideoPlayInfoData.getCurrentVideoEpisodes().values());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                // For short videos the duration is read from the top level. Otherwise it comes
                // from the first episode, and 0 is used when that episode has no duration. Casting
                // to Number accepts both Double and Integer values.
                if (this.currentVideoPlayInfoData.isShortVideo()) {
                    //小视频直接取时长数据
                    if (combinedObject.containsKey("duration")) {
                        int duration = ((Number) combinedObject.get("duration")).intValue();
                        this.currentVideoPlayInfoData.setRealDuration(duration);
                    }
                } else {
                    List<Map<String, Object>> episodes = (List<Map<String, Object>>) combinedObject.get("episodes");
                    if (episodes != null && episodes.size() > 0) {
                        Map<String, Object> map = episodes.get(0);
                        Number durationNum = (Number) map.get("duration");
                        if (durationNum != null) {
                            int duration = durationNum.intValue();
                            this.currentVideoPlayInfoData.setRealDuration(duration);
                        } else {
                            this.currentVideoPlayInfoData.setRealDuration(0);
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("episodeId")) {
                    this.currentVideoPlayInfoData.setCurrentEpisodeId(String.valueOf(combinedObject.get("episodeId")));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // This runs after "episodes" and "episodeId" are both stored, because
            // handleGetCurrentVideoEpisode looks the id up in the episode map. If either is
            // missing, the current episode stays null and the episode number is not updated.
            this.currentVideoPlayInfoData.setCurrentVideoEpisode(handleGetCurrentVideoEpisode());
            if (this.currentVideoPlayInfoData.getCurrentVideoEpisode() != null) {
                this.currentVideoPlayInfoData.setCurrentEpisode(this.currentVideoPlayInfoData.getCurrentVideoEpisode().getEpisode());
            }
            try {
                if (combinedObject.containsKey("videoName")) {
                    this.currentVideoPlayInfoData.setCurrentVideoMediaName((String) combinedObject.get("videoName"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The title follows showType. 1 gives the bare name. 2 and 3 append the localized
            // pattern from medle_ji or medle_qi, filled in with the current episode. Any other
            // value leaves the title unchanged.
            if (this.currentVideoPlayInfoData.getCurrentShowType() == 1) { //1-只显示视频名称
                this.currentVideoPlayInfoData.setCurrentVideoTitle(this.currentVideoPlayInfoData.getCurrentVideoMediaName());
            }
            if (this.currentVideoPlayInfoData.getCurrentShowType() == 2) { //显示视频名称第几集
                this.currentVideoPlayInfoData.setCurrentVideoTitle(this.currentVideoPlayInfoData.getCurrentVideoMediaName() + String.format(KtxKt.language(context.getString(R.string.medle_ji)), this.currentVideoPlayInfoData.getCurrentEpisode()));
            }
            if (this.currentVideoPlayInfoData.getCurrentShowType() == 3) { //显示视频名称第几期
                this.currentVideoPlayInfoData.setCurrentVideoTitle(this.currentVideoPlayInfoData.getCurrentVideoMediaName() + String.format(KtxKt.language(context.getString(R.string.medle_qi)), this.currentVideoPlayInfoData.getCurrentEpisode()));
            }

            // Makes sure a play-count record exists in MMKV for this user id before toDayPlayTime
            // reads it.
            setPlayTimesCacheByUserId(currentVideoUserInfo.getCurrentUserId());

            try {
                //倍速开关可能是数字,也可能是布尔值
                if (combinedObject.containsKey("hasSpeed")) {
                    // The speed right may be numeric or boolean. A Double of 1.0 gives true and
                    // 0.0 gives false; anything else is cast as a boolean.
                    if (combinedObject.get("hasSpeed") instanceof Double) {
                        currentVideoUserInfo.setCurrentUserRightsRateSwitch(((Double) combinedObject.get("hasSpeed")).doubleValue() == 1);
                    } else {
                        currentVideoUserInfo.setCurrentUserRightsRateSwitch((boolean) combinedObject.get("hasSpeed"));
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (combinedObject.containsKey("hasBarrage")) {
                    this.currentVideoUserInfo.setBarrage((boolean) combinedObject.get("hasBarrage"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("isVip")) {
                    this.currentVideoUserInfo.setIsvip((boolean) combinedObject.get("isVip"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (combinedObject.containsKey("isShield")) {
                    this.currentVideoUserInfo.setUserIsForBidden((boolean) combinedObject.get("isShield"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (combinedObject.containsKey("grade720")) {
                    // Zero and negative values are stored as 0. For example, -1 becomes 0 and 3
                    // stays 3. dontHasSet720PRateSwitch blocks 720P only when this value is above
                    // 0.
                    if (((Double) combinedObject.get("grade720")).intValue() <= 0) {
                        this.currentVideoUserInfo.setCurrentUserGradle720(0);
                    } else {
                        this.currentVideoUserInfo.setCurrentUserGradle720(((Double) combinedObject.get("grade720")).intValue());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            /**----------------------视频设置信息------------------------**/
            if (combinedObject.containsKey("playAd")) {
                PlayAdData playAdData = new PlayAdData();
                Map playAdMap = (Map) combinedObject.get("playAd");
                try {
                    if (playAdMap.containsKey("canClose")) {
                        // canClose is parsed from its text, so both Boolean true and the string
                        // "true" count as true, and anything else counts as false. The same result
                        // is stored as 1/0 on the ad and as the user's jump-ad switch.
                        boolean canClose = Boolean.parseBoolean(String.valueOf(playAdMap.get("canClose")));
                        playAdData.setCanClose(canClose ? 1 : 0);
                        this.currentVideoUserInfo.setMemberJumpAdSwitch(canClose);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    if (playAdMap.containsKey("coverSixteen")) {
                        playAdData.setCoverSixteen(String.valueOf(playAdMap.get("coverSixteen")));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    if (playAdMap.containsKey("resourceType")) {
                        playAdData.setResourceType(((Double) playAdMap.get("resourceType")).intValue());
                    }
                } catch (Throwable t) {
                    // When resourceType cannot be read as a Double, the ad falls back to type 2.
                    playAdData.setResourceType(2);//判断是内容还是广告,1是内容,2是广告,
                    t.printStackTrace();
                }
                try {
                    if (playAdMap.containsKey("imgVertical")) {
                        playAdData.setImgVertical(String.valueOf(playAdMap.get("imgVertical")));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (playAdMap.containsKey("imgHorizontal")) {
                        playAdData.setImgHorizontal(String.valueOf(playAdMap.get("imgHorizontal")));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                this.currentVideoPlayInfoData.setPlayAdData(playAdData);
            } else {
                // Without "playAd" the ad data is set to null, which makes hasPlayAdData return
                // false.
                this.currentVideoPlayInfoData.setPlayAdData(null);
            }
            // This runs after the playAd block, so a stored true "adStatus" flag overrides a
            // canClose of false and always turns the jump-ad switch on.
            boolean adStatus = ZSpUtils.INSTANCE.getBoolean("adStatus");
            if (adStatus) {
                this.currentVideoUserInfo.setMemberJumpAdSwitch(true);
            }


            if (combinedObject.containsKey("pauseAd")) {
                PauseAdData pauseAdData = new PauseAdData();
                Map pauseAdMap = (Map) combinedObject.get("pauseAd");
                try {
                    if (pauseAdMap.containsKey("resourceType")) {
                        pauseAdData.setResourceType(((Double) pauseAdMap.get("resourceType")).intValue());
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (pauseAdMap.containsKey("coverSixteen")) {
                        pauseAdData.setCoverSixteen(String.valueOf(pauseAdMap.get("coverSixteen")));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                this.currentVideoPlayInfoData.setPauseAdData(pauseAdData);
            } else {
                // Without "pauseAd" the pause ad is cleared to null, so the ad from an earlier map
                // does not stay.
                this.currentVideoPlayInfoData.setPauseAdData(null);
            }


            // Each danmaku switch is written only when its key is present. Switches the map leaves
            // out keep their earlier values.
            if (danmuRightsMap != null) {
                try {
                    if (danmuRightsMap.containsKey("dmSwitch1")) {
                        this.currentVideoUserInfo.setDmSwitch1((boolean) danmuRightsMap.get("dmSwitch1"));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (danmuRightsMap.containsKey("dmSwitch2")) {
                        this.currentVideoUserInfo.setDmSwitch2((boolean) danmuRightsMap.get("dmSwitch2"));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (danmuRightsMap.containsKey("dmSwitch3")) {
                        this.currentVideoUserInfo.setDmSwitch3((boolean) danmuRightsMap.get("dmSwitch3"));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (danmuRightsMap.containsKey("dmSwitch4")) {
                        this.currentVideoUserInfo.setDmSwitch4((boolean) danmuRightsMap.get("dmSwitch4"));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (danmuRightsMap.containsKey("dmSwitch5")) {
                        this.currentVideoUserInfo.setDmSwitch5((boolean) danmuRightsMap.get("dmSwitch5"));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (danmuRightsMap.containsKey("memberDmSwitch1")) {
                        this.currentVideoUserInfo.setMemberDmSwitch1((boolean) danmuRightsMap.get("memberDmSwitch1"));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    if (danmuRightsMap.containsKey("memberDmSwitch2")) {
                        this.currentVideoUserInfo.setMemberDmSwitch2((boolean) danmuRightsMap.get("memberDmSwitch2"));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }


        }
    }

    /**
     * 设置当前播放视频集数信息
     *
     * @return
     */
    private CustomVideoEpisodesData handleGetCurrentVideoEpisode() {
        // Returns null when the episode map is null or empty, or when it lacks the current episode
        // id. This method only ever sets the last-episode flag to true; changeCurrentEpisodeData
        // sets it in both directions.
        CustomVideoEpisodesData currentCustomVideoEpisodesData = null;
        if (currentVideoPlayInfoData.getCurrentVideoEpisodes() != null
                && !currentVideoPlayInfoData.getCurrentVideoEpisodes().isEmpty()
                && currentVideoPlayInfoData.getCurrentVideoEpisodes().containsKey(currentVideoPlayInfoData.getCurrentEpisodeId())) {
            currentCustomVideoEpisodesData = this.currentVideoPlayInfoData.getCurrentVideoEpisodes().get(currentVideoPlayInfoData.getCurrentEpisodeId());
            if (currentCustomVideoEpisodesData.isLastEpisode()) {
                currentVideoPlayInfoData.setCurrentLastEpisode(true);
            }
        }
        return currentCustomVideoEpisodesData;
    }

    /**
     * 设置当前集数数据
     *
     * @param currentEpisodeId
     */
    public void changeCurrentEpisodeData(String currentEpisodeId) {
        // The id must be a key of the episode map, since the result of get is used right away. The
        // stored id is then taken from the episode data itself, and the current episode is
        // resolved again through handleGetCurrentVideoEpisode.
        CustomVideoEpisodesData currentCustomVideoEpisodesData = currentVideoPlayInfoData.getCurrentVideoEpisodes().get(currentEpisodeId);
        this.currentVideoPlayInfoData.setCurrentEpisodeId(currentCustomVideoEpisodesData.getEpisodeId());
        this.currentVideoPlayInfoData.setCurrentVideoEpisode(handleGetCurrentVideoEpisode());
        if (this.currentVideoPlayInfoData.getCurrentVideoEpisode() != null) {
            this.currentVideoPlayInfoData.setCurrentEpisode(currentCustomVideoEpisodesData.getEpisode());
        }
        // Unlike initData, the title is cleared first. With showType 0, or any value other than 1
        // to 3, the title therefore ends up empty after a switch.
        this.currentVideoPlayInfoData.setCurrentVideoTitle("");
        if (this.currentVideoPlayInfoData.getCurrentShowType() == 1) { //1-只显示视频名称
            this.currentVideoPlayInfoData.setCurrentVideoTitle(this.currentVideoPlayInfoData.getCurrentVideoMediaName());
        }
        if (this.currentVideoPlayInfoData.getCurrentShowType() == 2) { //显示视频名称第几集
            this.currentVideoPlayInfoData.setCurrentVideoTitle(this.currentVideoPlayInfoData.getCurrentVideoMediaName() + String.format(KtxKt.language(context.getString(R.string.medle_ji)), this.currentVideoPlayInfoData.getCurrentEpisode()));
        }
        if (this.currentVideoPlayInfoData.getCurrentShowType() == 3) { //显示视频名称第几期
            this.currentVideoPlayInfoData.setCurrentVideoTitle(this.currentVideoPlayInfoData.getCurrentVideoMediaName() + String.format(KtxKt.language(context.getString(R.string.medle_qi)), this.currentVideoPlayInfoData.getCurrentEpisode()));
        }
        // Set from the chosen episode in both directions, so moving back from the last episode
        // turns the flag off again.
        this.currentVideoPlayInfoData.setCurrentLastEpisode(currentCustomVideoEpisodesData.isLastEpisode());
    }


    /**
     * 设置播放次数基础数据
     */
    private void setPlayTimesCacheByUserId(String userId) {
        // An empty id skips everything. Otherwise the stored id is updated if it differs, and a
        // fresh play-count record is created only when MMKV has none for that id.
        if (!TextUtils.isEmpty(userId)) {
            if (!currentVideoUserInfo.getCurrentUserId().equals(userId)) {
                currentVideoUserInfo.setCurrentUserId(userId);
            }
            UserPlayTimesInfo userPlayTimesInfo = (UserPlayTimesInfo) MMKVUtil.getCacheToBean(MMKVUtil.CacheType.USER_PLAY_TIME_INFO, currentVideoUserInfo.getCurrentUserId(), UserPlayTimesInfo.class);
            if (userPlayTimesInfo == null) {
                MMKVUtil.createPlayTimesCacheByUserId(currentVideoUserInfo.getCurrentUserId());
            }
        }
    }

    /**
     * Each call adds 5 to today's stored play count. The first call on a new day clears every
     * user's play-count records and restarts the count at 0 with today's date. The record is
     * returned only when currentPlayTime is a multiple of 300; otherwise the result is null.
     */
    public UserPlayTimesInfo toDayPlayTime(int currentPlayTime) {
        if (currentVideoUserInfo.getCurrentUserId() == null) {
            return null;
        }
        UserPlayTimesInfo userPlayTimesInfo = (UserPlayTimesInfo) MMKVUtil.getCacheToBean(MMKVUtil.CacheType.USER_PLAY_TIME_INFO, currentVideoUserInfo.getCurrentUserId(), UserPlayTimesInfo.class);
        if (userPlayTimesInfo == null) {
            userPlayTimesInfo = MMKVUtil.createPlayTimesCacheByUserId(currentVideoUserInfo.getCurrentUserId());
        }
        // The count is changed only when the cached record belongs to the current user. A record
        // created for another id is read but left untouched.
        if (userPlayTimesInfo.userId.equals(currentVideoUserInfo.getCurrentUserId())) {
            try {
                boolean today = CommonUtil.isToday(userPlayTimesInfo.playDates);
                if (!today) {
                    /**今天播放次数归零*/
                    MMKVUtil.clearAll(MMKVUtil.CacheType.USER_PLAY_TIME_INFO);
                    userPlayTimesInfo = MMKVUtil.createPlayTimesCacheByUserId(currentVideoUserInfo.getCurrentUserId());
                    // The date is written as "yyyy/MM/dd", the same pattern as the played-ad
                    // records' dates that handleHeadAdHistoryPlay passes to CommonUtil.isToday.
                    userPlayTimesInfo.playDates = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis()));
                    userPlayTimesInfo.playTimes = 0;
                }
                userPlayTimesInfo.playTimes = userPlayTimesInfo.playTimes + 5;
                MMKVUtil.putCache(MMKVUtil.CacheType.USER_PLAY_TIME_INFO, currentVideoUserInfo.getCurrentUserId(), userPlayTimesInfo);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // For example, currentPlayTime 600 returns the freshly stored record, while 605 returns
        // null. A value of 0 also passes this test.
        if (currentPlayTime % 300 == 0) {//五分钟请求一次 5分钟 = 1次
            UserPlayTimesInfo realPlayTimesInfo = (UserPlayTimesInfo) MMKVUtil.getCacheToBean(MMKVUtil.CacheType.USER_PLAY_TIME_INFO, currentVideoUserInfo.getCurrentUserId(), UserPlayTimesInfo.class);
            if (realPlayTimesInfo != null) {
                return realPlayTimesInfo;
            }
        }
        return null;
    }

    /**
     * The current episode's duration, or 0 when there is no current episode or it has no duration.
     */
    public int videoPlayingDuration() {
        if (currentVideoPlayInfoData.getCurrentVideoEpisode() != null
                && currentVideoPlayInfoData.getCurrentVideoEpisode().getDuration() != null) {
            return currentVideoPlayInfoData.getCurrentVideoEpisode().getDuration();
        } else {
            return 0;
        }
    }


    /**
     * 是否正在播放广告
     */
    public boolean isCurrentAdPlay() {
        return this.currentVideoPlayInfoData.isCurrentAdPlay();
    }

    /**
     * 是否有视频集数列表
     */
    public boolean hasCurrentVideoEpisodes() {
        return currentVideoPlayInfoData.getCurrentVideoEpisodes() != null && !currentVideoPlayInfoData.getCurrentVideoEpisodes().isEmpty();
    }

    /**
     * 设置当前播放进度
     *
     * @param position
     * @return
     */
    public boolean setCurrentPlaySecond(int position) {
        // Returns true only when the position changes to a multiple of 5. For example, moving from
        // 9 to 10 gives true, while 10 to 10 (no change) or 10 to 11 give false.
        boolean isNeedRecordPlays = false;
        if (currentVideoPlayInfoData.getCurrentPlaySecond() != position) {
            this.currentVideoPlayInfoData.setCurrentPlaySecond(position);
            if (currentVideoPlayInfoData.getCurrentPlaySecond() % 5 == 0) {
                isNeedRecordPlays = true;
            }
        }
        return isNeedRecordPlays;
    }

    /**
     * 获取视频集数列表
     *
     * @return
     */
    public LinkedList<CustomVideoEpisodesData> getVideoEpisodesLinkedList() {
        return this.videoEpisodesLinkedList;
    }

    /**
     * Finds the current episode's place in the linked list and adds one. If the episode is not in
     * the list, indexOf returns -1 and the result is 0.
     */
    public int getNextVideoIndex() {
        int currentVideoIndex = videoEpisodesLinkedList.indexOf(this.currentVideoPlayInfoData.getCurrentVideoEpisodes().get(this.currentVideoPlayInfoData.getCurrentEpisodeId()));
        return ++currentVideoIndex;
    }


    /**
     * 通过Index获取下一集的数据
     *
     * @param currentVideoIndex
     * @return
     */
    public CustomVideoEpisodesData getCustomVideoEpisodesDataByIndex(int currentVideoIndex) {
        // Plain positional get. The index must lie within the list's bounds.
        return videoEpisodesLinkedList.get(currentVideoIndex);
    }

    /**
     * 设置当前播放速度
     *
     * @param speed
     */
    public void setCurrentPlaySpeed(float speed) {
        this.currentVideoPlayInfoData.setCurrentPlaySpeed(speed);
    }

    /**
     * 是否有下一集数据
     */
    public boolean hasNextEpisodeVideoData() {
        // With 5 episodes and the current one at index 3, the next index 4 is at most 4, so the
        // result is true. At index 4, the next index 5 is out of range and the result is false.
        return getNextVideoIndex() <= getVideoEpisodesLinkedList().size() - 1;
    }

    /**
     * 获取跳过片尾结束时间单位 秒
     */
    public int getJumpEndTime() {
        // Reads the ending time of the current episode, so a current episode must already be
        // resolved. An unset value gives 0, which means there is no ending to skip.
        if (currentVideoPlayInfoData.getCurrentVideoEpisode().getEndingTime() != null) {
            return currentVideoPlayInfoData.getCurrentVideoEpisode().getEndingTime();
        } else {
            return 0;
        }
    }

    /**
     * 获取跳过片头开始时间 单位秒
     */
    public int getJumpStartTime() {
        // Same as getJumpEndTime, but for the opening title time.
        if (currentVideoPlayInfoData.getCurrentVideoEpisode().getTitleTime() != null) {
            return currentVideoPlayInfoData.getCurrentVideoEpisode().getTitleTime();
        } else {
            return 0;
        }
    }


    /**
     * 获取暂停广告数据
     */
    public PauseAdData getPauseAdData() {
        return currentVideoPlayInfoData.getPauseAdData();
    }


    /**
     * 判断是否需要跳过标题开始时间
     */
    public boolean needJumpStartTime(int currentPosition) {
        // The opening is skipped only at position 0 and only when the episode has a title time
        // above 0, so resuming mid-episode never jumps.
        return currentPosition == 0 && getJumpStartTime() > 0;
    }

    /**
     * 处理头部广告，并存储播放历史
     */
    public void handleHeadAdHistoryPlay() {
        // Marks the current episode's head ad as played for this user; the ad cache is cleared
        // when the episode's record was not made today.
        VideoEpisodePlayedAdInfo played = getVideoEpisodePlayedAdInfo();
        // A missing record counts as today, so the first play never clears the cache. Clearing
        // removes the played-ad records of all episodes, not only this one.
        boolean today = played == null || CommonUtil.isToday(played.playDates);
        if (!today) {
            /**不是今天时，清空头部广告播放状态*/
            MMKVUtil.clearAll(MMKVUtil.CacheType.EPISODE_PLAYED_AD);
        }
        /**保存当前集数的头部广告播放状态*/
        MMKVUtil.createEpisodePlayedAdInfoByEpisodeId(currentVideoUserInfo.getCurrentUserId(), currentVideoPlayInfoData.getCurrentEpisodeId(), true);
    }

    public boolean hasCurrentVideoHistoryPlayTimes() {
        // Above 0 only after setIfHasVideoHistoryPlayTimes has copied a saved resolution-switch
        // position, or after another setter on the bean has stored one.
        return this.currentVideoPlayInfoData.getCurrentVideoHistoryPlayTimes() > 0;
    }

    public long getCurrentVideoHistoryPlayTimes() {
        return this.currentVideoPlayInfoData.getCurrentVideoHistoryPlayTimes();
    }

    /**
     * 设置屏蔽用户列表
     *
     * @param shieldUserList
     */
    public void setShieldUserDataList(List shieldUserList) {
        // The list is rebuilt from scratch on each call. Every map entry is expected to have
        // numeric "id" and "shieldUserId" values, since both are cast to Double.
        if (!shieldUserDataList.isEmpty()) {
            shieldUserDataList.clear();
        }
        // The own user id may be text such as "123.0", so it is parsed as a double and compared as
        // an int. Entries that shield the current user's own id are dropped; without a user id
        // (the text "null") every entry is kept.
        Double currentUserId = "null".equals(currentVideoUserInfo.getCurrentUserId()) ? null : Double.parseDouble(currentVideoUserInfo.getCurrentUserId());
        for (int i = 0; i < shieldUserList.size(); i++) {
            Map itemMap = (Map) shieldUserList.get(i);
            ShieldUserData shieldUserData = new ShieldUserData();
            shieldUserData.setId(((Double) itemMap.get("id")).intValue());
            shieldUserData.setShieldUserId(((Double) itemMap.get("shieldUserId")).intValue());
            shieldUserData.setShieldUserName((String) itemMap.get("shieldUserName"));
            if (currentUserId == null || shieldUserData.getShieldUserId() != currentUserId.intValue()) {
                //去除自己的屏蔽用户
                shieldUserDataList.add(shieldUserData);
            }
        }
    }

    /**
     * 通过被屏蔽用户名称获取屏蔽数据
     */
    public ShieldUserData getShieldUserDataByShieldUserName(String shieldUserName) {
        // Linear search that returns the first entry whose name equals the given one. It returns
        // null when nothing matches or the list is empty.
        if (!hasShieldUserDataList()) {
            return null;
        }
        ShieldUserData item = null;
        for (int i = 0; i < shieldUserDataList.size(); i++) {
            if (shieldUserDataList.get(i).getShieldUserName().equals(shieldUserName)) {
                item = shieldUserDataList.get(i);
                break;
            }
        }
        return item;
    }

    /**
     * 是否存在屏蔽用户列表
     */
    public boolean hasShieldUserDataList() {
        return !shieldUserDataList.isEmpty();
    }

    /**
     * 切换分辨率时记录当前播放进度
     */
    public void setCurrentPlayPositionWhenChangedRes() {
        // Stores the current second so that playback can resume there after the resolution
        // changes. setIfHasVideoHistoryPlayTimes later copies it into the history play time.
        this.currentVideoPlayInfoData.setCurrentPlayPositionWhenChangedRes(currentVideoPlayInfoData.getCurrentPlaySecond());
    }

    /**
     * 获取设置分辨率播放地址
     */
    public VideoPlayAddr getSetResolutionVideoPlayAddr(String setResolution) {
        // Looks the address up by resolution key, such as "720P" or "default". A key that
        // setResAddrDatas did not store gives null.
        return this.currentVideoPlayInfoData.getVideoPlayAddrData().getVideoPlayAddrs().get(setResolution);
    }

    /**
     * 判断是否没权限设置1080P
     */
    public boolean dontHasSet1080PRateSwitch(String setResolution) {
        // The 1080P switch comes from the "canPlay" of the 1080P entry in setResAddrDatas. Any
        // other resolution returns false.
        return setResolution.equals("1080P") && !currentVideoUserInfo.isCurrentUserVip1080Switch();
    }

    /**
     * 判断是否没权限设置720P
     */
    public boolean dontHasSet720PRateSwitch(String setResolution) {
        // All three conditions must hold. With grade720 at 0, 720P is never blocked, even when its
        // canPlay was false.
        return setResolution.equals("720P") && !currentVideoUserInfo.isCurrentUser720PSwitch() && currentVideoUserInfo.getCurrentUserGradle720() > 0;
    }

    /**
     * 设置当前历史播放时间
     */
    public void setIfHasVideoHistoryPlayTimes() {
        // A saved position of 0 is ignored, so a switch made at the very start does not overwrite
        // the history time.
        if (this.currentVideoPlayInfoData.getCurrentPlayPositionWhenChangedRes() > 0) {
            this.currentVideoPlayInfoData.setCurrentVideoHistoryPlayTimes(this.currentVideoPlayInfoData.getCurrentPlayPositionWhenChangedRes());
        }
    }

    /**
     * 获取当前视频当前用户Id对应的广告播放历史
     */
    public VideoEpisodePlayedAdInfo getVideoEpisodePlayedAdInfo() {
        // The record is keyed only by episode id; the user it belongs to is checked separately by
        // isCurrentUserPlayStartAd. The + "" turns a null id into the text "null".
        return (VideoEpisodePlayedAdInfo) MMKVUtil.getCacheToBean(MMKVUtil.CacheType.EPISODE_PLAYED_AD, currentVideoPlayInfoData.getCurrentEpisodeId() + "", VideoEpisodePlayedAdInfo.class);
    }

    /**
     * 判断是不是当前用户播放头部广告
     */
    public boolean isCurrentUserPlayStartAd() {
        // Compares the stored user id with the record's userId, so a played-ad record must already
        // exist for the current episode.
        return currentVideoUserInfo.getCurrentUserId().equals(getVideoEpisodePlayedAdInfo().userId);
    }

    /**
     * 判断是否有头部广告
     */
    public boolean hasPlayAdData() {
        return currentVideoPlayInfoData.getPlayAdData() != null;
    }

    /**
     * 获取头部广告
     */
    public PlayAdData getPlayAdData() {
        return currentVideoPlayInfoData.getPlayAdData();
    }

    /**
     * 切换分辨率时或本地视频不需要播放广告
     */
    public boolean isNeedPlayAd() {
        // An ad is needed only when the resolution has not just been changed and the video is not
        // local.
        return !currentVideoPlayInfoData.isCurrentChangedResolution() && !this.isLocal;
    }

    /**
     * 设置小说和漫画音频地址
     */
    public void setSoundResAddrDatas(Map soundResAddrDatas) {
        // Audio for novels and comics is given a single "default" address. Try-play is turned on,
        // and a SoundResoureBean is published through WebApplication.
        String addr = String.valueOf(soundResAddrDatas.get("addr"));
        VideoPlayAddrData videoPlayAddrData = new VideoPlayAddrData();
        videoPlayAddrData.setResolution("default");
        currentVideoPlayInfoData.setCurrentResolution("default");

        Map<String, VideoPlayAddr> playAddrMap = new HashMap<>();
        VideoPlayAddr videoPlayAddr = new VideoPlayAddr();
        videoPlayAddr.setAddr(addr);
        videoPlayAddr.setCanPlay(true);
        playAddrMap.put("default", videoPlayAddr);

        videoPlayAddrData.setVideoPlayAddrs(playAddrMap);
        currentVideoPlayInfoData.setVideoPlayAddrData(videoPlayAddrData);
        currentVideoPlayInfoData.setCurrentTryPlayState(true);

        SoundResoureBean soundResoureBean = new SoundResoureBean();
        soundResoureBean.setAddr(addr);
        try {
            String vid = String.valueOf(soundResAddrDatas.get("vid"));
            soundResoureBean.setVid(vid);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            String articleId = String.valueOf(soundResAddrDatas.get("articleId"));
            soundResoureBean.setArticleId(articleId);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            String imgSrc = String.valueOf(soundResAddrDatas.get("imgSrc"));
            soundResoureBean.setImgSrc(imgSrc);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            int novelType = ((Double) soundResAddrDatas.get("novelType")).intValue();
            soundResoureBean.setNovelType(novelType);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // "0.0" means no resume point and is skipped. Otherwise the text is cut at the dot:
            // "125.7" becomes 125, and "40" stays 40. A missing value becomes "null", which makes
            // parseInt throw; the try catches it and leaves the second unset.
            if (!String.valueOf(soundResAddrDatas.get("currentSecond")).equals("0.0")) {
                String currentSecond = String.valueOf(soundResAddrDatas.get("currentSecond"));
                if (currentSecond.contains(".")) {
                    currentSecond = currentSecond.split("\\.")[0];
                    soundResoureBean.setCurrentSecond(Integer.parseInt(currentSecond));
                } else {
                    soundResoureBean.setCurrentSecond(Integer.parseInt(currentSecond));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        WebApplication.setSoundResoureBean(soundResoureBean);
    }

    /**
     * 设置分辨率地址数据
     */
    public void setResAddrDatas(Map resAddrDatas) {
        // Builds the resolution-to-address map, records the chosen resolution and the resume
        // second, and then stores everything on the play-info bean.
        VideoPlayAddrData videoPlayAddrData = new VideoPlayAddrData();
        Map<String, VideoPlayAddr> playAddrMap = new HashMap<>();

        ArrayList<String> canPlayRes = new ArrayList<>();
        canPlayRes.add("default");
        canPlayRes.add("1080P");
        canPlayRes.add("720P");
        canPlayRes.add("360P");
        canPlayRes.add("540P");
        canPlayRes.add("480P");
        // The chosen resolution comes from "resolution", but a present and non-empty "ratio" takes
        // its place.
        if (resAddrDatas.get("resolution") != null) {
            String resolution = String.valueOf(resAddrDatas.get("resolution"));
            if (resAddrDatas.containsKey("ratio") && !TextUtils.isEmpty(String.valueOf(resAddrDatas.get("ratio")))) {
                /**
                 * 如果提供了ratio字段值，就优先选取该字段
                 */
                resolution = String.valueOf(resAddrDatas.get("ratio"));
            }
            videoPlayAddrData.setResolution(resolution);
            currentVideoPlayInfoData.setCurrentResolution(resolution);

        }

        try {
            // The resume second is written to the application-wide VideoResoureBean, cut at the
            // dot in the same way, so "88.4" gives 88. The text "null" or an empty value gives 0.
            if (!String.valueOf(resAddrDatas.get("currentSecond")).equals("0.0")) {
                String currentSecond = String.valueOf(resAddrDatas.get("currentSecond"));
                int currentPlayPosition = 0;
                if (currentSecond.contains(".")) {
                    currentSecond = currentSecond.split("\\.")[0];
                    currentPlayPosition = Integer.parseInt(currentSecond);
                } else {
                    if (!TextUtils.isEmpty(currentSecond) && !"null".equals(currentSecond)) {
                        currentPlayPosition = Integer.parseInt(currentSecond);
                    }
                }
                if (WebApplication.getVideoResoureBean() != null) {
                    WebApplication.getVideoResoureBean().setCurrentPlaySecond(currentPlayPosition);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (!this.isFTP) {
            // Only the six listed keys are read. An entry is stored even without an address, and
            // the canPlay values of 1080P and 720P also become the user's rights switches for
            // those resolutions.
            for (String item : canPlayRes) {
                if (resAddrDatas.get(item) != null) {
                    Map itemMap = (Map) resAddrDatas.get(item);
                    VideoPlayAddr videoPlayAddr = new VideoPlayAddr();
                    if (itemMap.get("addr") != null) {
                        videoPlayAddr.setAddr(String.valueOf(itemMap.get("addr")));
                    }
                    if (itemMap.get("canPlay") != null) {
                        videoPlayAddr.setCanPlay((Boolean) itemMap.get("canPlay"));

                        /**
                         * 初始化缓存是否可以设置1080P
                         */
                        if (item.equals("1080P")) {
                            currentVideoUserInfo.setCurrentUserVip1080Switch(videoPlayAddr.isCanPlay());
                        }
                        /**
                         * 初始化缓存是否可以设置720P
                         */
                        if (item.equals("720P")) {
                            currentVideoUserInfo.setCurrentUser720PSwitch(videoPlayAddr.isCanPlay());
                        }
                    }
                    playAddrMap.put(item, videoPlayAddr);
                }
            }
        } else {
            Set<Map.Entry<String, Object>> entrySet = resAddrDatas.entrySet();
            // In FTP mode the keys are not fixed. Each map-valued entry becomes an address under
            // its own key, but only when it contains "addr"; entries without it are dropped.
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = "";
                VideoPlayAddr videoPlayAddr = new VideoPlayAddr();
                if (entry.getValue() instanceof Map) {
                    Map itemMap = (Map) entry.getValue();
                    Set<Map.Entry<String, Object>> itemSet = itemMap.entrySet();
                    for (Map.Entry<String, Object> item : itemSet) {
                        if (item.getKey().equals("canPlay")) {
                            videoPlayAddr.setCanPlay((Boolean) item.getValue());
                        }
                        if (item.getKey().equals("addr")) {
                            key = entry.getKey();
                            videoPlayAddr.setAddr((String) item.getValue());
                        }
                    }
                }
                if (!TextUtils.isEmpty(key)) {
                    playAddrMap.put(key, videoPlayAddr);
                }
            }
        }
        videoPlayAddrData.setVideoPlayAddrs(playAddrMap);
        currentVideoPlayInfoData.setVideoPlayAddrData(videoPlayAddrData);
        // Try-play is on exactly when the chosen resolution is "default".
        currentVideoPlayInfoData.setCurrentTryPlayState(videoPlayAddrData.getResolution().equals("default"));//是否试看状态
    }


    /**
     * 获取视频地址信息
     *
     * @return
     */
    public VideoPlayAddrData getVideoPlayAddrData() {
        return currentVideoPlayInfoData.getVideoPlayAddrData();
    }


    /**
     * 设置小视频推荐列表
     *
     * @param recommendLists
     */
    public void setRecommendLists(List recommendLists) {
        // The same list object is kept, and each map in it is replaced by a
        // ShortVideoRecommendData through a JSON round trip. Removing and then adding at the same
        // index keeps the size and the order.
        this.recommendLists = recommendLists;
        for (int i = 0; i < this.recommendLists.size(); i++) {
            ShortVideoRecommendData item = (ShortVideoRecommendData) GsonUtil.jsonToObject(GsonUtil.mapToJson((Map) this.recommendLists.get(i)), ShortVideoRecommendData.class);
            this.recommendLists.remove(i);
            this.recommendLists.add(i, item);
        }
    }

    /**
     * 设置弹幕举报列表
     *
     * @param danMuReportList
     */
    public void setDanMuReportList(List danMuReportList) {
        // Cleared first, so the report reasons always match the latest list. Fields that an entry
        // lacks keep the DanMuReportData defaults.
        danMuReportDataList.clear();
        for (int i = 0; i < danMuReportList.size(); i++) {
            DanMuReportData danMuReportData = new DanMuReportData();
            Map map = (Map) danMuReportList.get(i);
            if (map.containsKey("comments")) {
                danMuReportData.setComments((String) map.get("comments"));
            }
            if (map.containsKey("createTime")) {
                danMuReportData.setCreateTime((String) map.get("createTime"));
            }
            if (map.containsKey("id")) {
                danMuReportData.setId(((Double) map.get("id")).intValue());
            }
            danMuReportDataList.add(danMuReportData);
        }
    }

    /**
     * 是否有推荐列表
     */
    public boolean hasRecommendLists() {
        // False for a null list as well as an empty one.
        return recommendLists != null && !recommendLists.isEmpty();
    }


    private CustomPlayerDialogFrameLayout playerDialogFrameLayout;

    /**
     * Creates the shared overlay and adds it to the native view. The start*UI methods call this
     * only while the field is null, so the layout is added once per manager.
     */
    public void initDialogFrameLayout(FrameLayout nativeView) {
        playerDialogFrameLayout = new CustomPlayerDialogFrameLayout(context);
        nativeView.addView(playerDialogFrameLayout);
        // This default callback lets a tap on the dialog layer toggle the player controls.
        // startShareUI replaces it on the same shared layout, and the replacement, which stays for
        // later dialogs, toggles them too.
        playerDialogFrameLayout.setCallback(new CustomPlayerDialogFrameLayout.Callback() {
            @Override
            public void showControlWidget() {
                mCustomVideoPlayerNativeView.getPlayer().onClickUiToggle();
            }

            @Override
            public void onVisibleChange(int visibility) {
                Logger.i("visible:" + visibility);
            }

            @Override
            public void onViewDismiss(int direction) {

            }
        });
    }

    /**
     * 隐藏 CustomPlayerDialogFrameLayout 页面
     */
    public void disMissPlayerDialogFrameLayout(boolean isVisibleToGone) {
        // Does nothing when the overlay was never created. The flag is passed on to dismissView.
        if (playerDialogFrameLayout != null) {
            playerDialogFrameLayout.dismissView(isVisibleToGone);
        }
    }

    /**
     * 判断是否显示了 CustomPlayerDialogFrameLayout 页面
     */
    public boolean isPlayerDialogFrameLayoutShowing() {
        return playerDialogFrameLayout != null && playerDialogFrameLayout.isShowing();
    }

    /**
     * 切换分辨率UI
     */
    public void startResolutionUI(FrameLayout nativeView) {
        // The player widgets are hidden before the panel is shown, and the adapter gets the user's
        // rights so that it can mark which resolutions are allowed.
        if (playerDialogFrameLayout == null) {
            initDialogFrameLayout(nativeView);
        }
        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        CustomVideoResolutionView customVideoResolutionView = new CustomVideoResolutionView(context);
        customVideoResolutionView.setResolutionAdapter(new CustomResolutionAdapter(currentVideoUserInfo, currentVideoPlayInfoData.isShortVideo()));
        customVideoResolutionView.refresh(currentVideoPlayInfoData);
        customVideoResolutionView.setClickListener(new CustomResolutionAdapter.ClickListener() {
            @Override
            public void onCancel() {
                disMissPlayerDialogFrameLayout(false);
            }

            @Override
            public void onSelected(int selectedIndex) {
                // A negative index or one beyond the view's list does nothing and keeps the panel
                // open.
                if (selectedIndex < 0)
                    return;
                try {
                    if (customVideoResolutionView != null && customVideoResolutionView.getResList() != null && customVideoResolutionView.getResList().size() > selectedIndex) {
                        /**备份当前播放进度,切换分辨率后播放并跳转到备份进度位置*/
                        setCurrentPlayPositionWhenChangedRes();
                        /**切换当前分辨率*/
                        mCustomVideoPlayerNativeView.startPlayBySetResolution((String) customVideoResolutionView.getResList().get(selectedIndex));
                        disMissPlayerDialogFrameLayout(false);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        playerDialogFrameLayout.addContentView(customVideoResolutionView, true);
        playerDialogFrameLayout.setCanceledOnTouchOutside(true, false);
        playerDialogFrameLayout.show(false);
    }


    /**
     * 分享UI
     */
    public void startShareUI(FrameLayout nativeView) {
        if (playerDialogFrameLayout == null) {
            initDialogFrameLayout(nativeView);
        }
        // Checked after the overlay exists but before anything is shown. Without a network, only a
        // toast appears.
        if (!INetworkUtils.isConnected(this.context)) {
            Toast.makeText(this.context, KtxKt.language(context.getString(R.string.net_error)), Toast.LENGTH_SHORT).show();
            return;
        }

        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        // This callback replaces the default one, so closing the overlay, for example by touching
        // outside it, also closes the share-image dialog.
        playerDialogFrameLayout.setCallback(new CustomPlayerDialogFrameLayout.Callback() {

            @Override
            public void onViewDismiss(int direction) {
                disMissSharedImageDialog();
            }

            @Override
            public void onVisibleChange(int visibility) {

            }

            @Override
            public void showControlWidget() {
                mCustomVideoPlayerNativeView.getPlayer().onClickUiToggle();
            }
        });
        CustomVideoShareView customVideoShareView = new CustomVideoShareView(context, currentVideoPlayInfoData.isShortVideo());
        customVideoShareView.refreshShareData();
        customVideoShareView.setVideoShareAdapter(new CustomVideoShareAdapter.ClickListener() {
            @Override
            public void onCancel() {
                disMissPlayerDialogFrameLayout(true);
            }

            @Override
            public void onSelected(VideoShareData videoShareData) {
                //保存图片判断不关闭
                if (Integer.parseInt(videoShareData.getPlatformType()) != 7) {
                    disMissPlayerDialogFrameLayout(true);
                }
                // The save path works only once shareCacheImg has been captured. Without it, the
                // tap does nothing and the panel stays open.
                if (Integer.parseInt(videoShareData.getPlatformType()) == 7 &&
                        videoShareData.getPlatformName().equals(KtxKt.language(context.getString(R.string.share_save)))) {
                    if (shareCacheImg != null) {
                        //按屏幕宽度缩放要保存的图片
                        int width = (int) (SystemUtil.getScreenWidth() / 375f * 210 * 2);
                        int height = (int) (SystemUtil.getScreenWidth() / 375f * 381 * 2);
                        Bitmap target = FileUtil2.zoomImg(shareCacheImg, width, height);
                        ImageSaveUtil.saveAlbum(context, target, Bitmap.CompressFormat.JPEG, 100, false);
                        disMissSharedImageDialog();

                        disMissPlayerDialogFrameLayout(true);
                    }
                } else {
                    if (isLocal) {
                        Toast.makeText(customVideoShareView.provideView().getContext(), KtxKt.language(context.getString(R.string.video_load_no)), Toast.LENGTH_SHORT).show();
                    }
                    // For other types the choice is sent as an event. Only a type-7 reply is used:
                    // its first map builds the share-image data.
                    mCustomVideoPlayerNativeView.sendEvent(SendEventMapDataUtil.getShareDataMap(videoShareData.getPlatformType()),
                            new JSResponseListener() {
                                @Override
                                public void onResponse(Object data) {
                                    if (Integer.parseInt(videoShareData.getPlatformType()) == 7) {
                                        if (data != null) {
                                            List<Object> list = (List<Object>) data;
                                            if (list.size() > 0) {
                                                Map map = (Map) list.get(0);
                                                VideoShareImgData videoShareImgData = new VideoShareImgData();
                                                videoShareImgData.setContentSubTitle(String.valueOf(map.get("contentSubTitle")));
                                                videoShareImgData.setImgSrc(String.valueOf(map.get("imgSrc")));
                                                videoShareImgData.setScore(String.valueOf(map.get("score")));
                                                videoShareImgData.setContentTitle(String.valueOf(map.get("contentTitle")));
                                                videoShareImgData.setInvitationUrl(String.valueOf(map.get("invitationUrl")));
                                                // type and nativeType go through their text form, so
                                                // both 3 and 3.0 parse, and a missing value throws
                                                // NumberFormatException inside the callback.
                                                Double dType = Double.parseDouble(String.valueOf(map.get("type")));
                                                Double dNativeType = Double.parseDouble(String.valueOf(map.get("nativeType")));
                                                videoShareImgData.setType(dType.intValue());
                                                videoShareImgData.setNativeType(dNativeType.intValue());
                                                showSharedImageDialog(videoShareImgData, customVideoShareView);
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        });
        playerDialogFrameLayout.addContentViewVertical(customVideoShareView, true);
        playerDialogFrameLayout.setCanceledOnTouchOutside(true, true);
        playerDialogFrameLayout.show(true);
    }


    /**
     * 分享图片展示弹框
     *
     * @param videoShareImgData
     */
    private void showSharedImageDialog(VideoShareImgData videoShareImgData, CustomVideoShareView customVideoShareView) {
        // Runs on the native view's handler. A dialog that is already showing makes the call
        // return early, so repeated replies do not stack dialogs.
        mCustomVideoPlayerNativeView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (showImageDialog == null) {
                    showImageDialog = new ShareImageDialog(context, R.style.dialog_default);
                }
                if (showImageDialog.isShowing()) {
                    return;
                }
                View imageView = LayoutInflater.from(context).inflate(R.layout.view_share_image_layout, null);
                ImageView ivShareImage = imageView.findViewById(R.id.iv_share_image);
                ImageView ivShareQRCode = imageView.findViewById(R.id.iv_share_img_qr_code);
                TextView tvShareImgName = imageView.findViewById(R.id.tv_img_video_title);
                TextView tvShareImgDesc = imageView.findViewById(R.id.tv_img_video_desc);
                TextView tvShareImgScore = imageView.findViewById(R.id.tv_img_share_score);
                RoundRadiusTransform roundRadiusTransform = new RoundRadiusTransform(10);
                roundRadiusTransform.setNeedCorner(true, true, false, false);
                // The QR code is drawn straight away from the invitation URL. The other views are
                // filled only after the cover image has loaded.
                ivShareQRCode.setImageBitmap(QRcode.createQRcodeImage(videoShareImgData.getInvitationUrl()));
                String url = handleImgUrl(currentVideoPlayInfoData.getCurrentImgHost(), videoShareImgData.getImgSrc());
                SelectionSpec.getInstance().imageEngine.
                        loadImage(context,
                                url,
                                new CommonCallBack<Drawable>() {
                                    @Override
                                    public void onResult(Drawable result) {
                                        try {
                                            if (imageView != null) {
                                                ivShareImage.setImageDrawable(result);
                                                tvShareImgName.setText(videoShareImgData.getContentTitle());
                                                tvShareImgDesc.setText(videoShareImgData.getContentSubTitle());
                                                tvShareImgScore.setText(videoShareImgData.getScore());
                                                // The cover is fixed at 530 pixels high across the
                                                // full width before the view is placed in the
                                                // dialog.
                                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 530);
                                                ivShareImage.setLayoutParams(layoutParams);
                                                showImageDialog.setView(imageView);
                                                //此处设置位置窗体大小
                                                showImageDialog.setProperty(0, 0, 400, 772);
                                                showImageDialog.setCanceledOnTouchOutside(true);
                                                // The 200 ms delay plus the view post let the dialog
                                                // lay out first, so that getViewBitmap captures the
                                                // filled view. refreshShareDataBySaveImage then
                                                // updates the share panel for the saving step.
                                                if (showImageDialog != null && !showImageDialog.isShowing()) {
                                                    showImageDialog.show();
                                                    //延迟后缓存弹框内容的截图,用于保存图片
                                                    mCustomVideoPlayerNativeView.getHandler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            imageView.post(() -> shareCacheImg = FileUtil2.getViewBitmap(imageView));
                                                        }
                                                    }, 200);
                                                    customVideoShareView.refreshShareDataBySaveImage();
                                                }
                                            }
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        // When loading fails, the dialog is not shown and only a
                                        // toast appears.
                                        Toast.makeText(context, KtxKt.language(context.getString(R.string.img_load_fail)), Toast.LENGTH_SHORT).show();
                                    }
                                }, true);
            }
        });
    }

    /**
     * A source that starts with "http" is used as it is; anything else is appended to the host. A
     * null source gives the host followed by "null".
     */
    private String handleImgUrl(String currentImgHost, String imgSrc) {
        if (imgSrc != null && imgSrc.startsWith("http")) {
            return imgSrc;
        } else {
            return currentImgHost + imgSrc;
        }
    }

    /**
     * 隐藏分享图片弹框
     */
    private void disMissSharedImageDialog() {
        // Posted to the handler like the show step. Clearing the field makes the next share create
        // a new dialog.
        mCustomVideoPlayerNativeView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (showImageDialog != null && showImageDialog.isShowing()) {
                    showImageDialog.dismiss();
                    showImageDialog = null;
                }
            }
        });

    }


    /**
     * 视频选集UI
     */
    public void startVideoEpisodeSelectUI(FrameLayout nativeView) {
        if (playerDialogFrameLayout == null) {
            initDialogFrameLayout(nativeView);
        }
        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        CustomVideoSelectEpisodeView customVideoSelectEpisodeView = new CustomVideoSelectEpisodeView(context);
        // The selector gets a fresh copy of the episode map's values, together with the overlay
        // and the native view, so that it can close itself and start playback.
        ArrayList<CustomVideoEpisodesData> dataList = new ArrayList<>(currentVideoPlayInfoData.getCurrentVideoEpisodes().values());
        customVideoSelectEpisodeView.setAdapterByVideoType(currentVideoPlayInfoData, dataList, playerDialogFrameLayout, mCustomVideoPlayerNativeView, isLocal);
        playerDialogFrameLayout.addContentView(customVideoSelectEpisodeView, false);
        playerDialogFrameLayout.setCanceledOnTouchOutside(true, false);
        playerDialogFrameLayout.show(false);
    }

    /**
     * 视频设置UI
     */
    private CustomVideoSettingView customVideoSettingView;

    /**
     * The view is kept in a field so that setSettingViewCollect can update its collect state after
     * the page answers.
     */
    public void startSettingUI(FrameLayout nativeView) {
        if (playerDialogFrameLayout == null) {
            initDialogFrameLayout(nativeView);
        }
        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        this.customVideoSettingView = new CustomVideoSettingView(context);

        customVideoSettingView.initData(isLocal, currentVideoPlayInfoData.isCurrentVideoHasCollect(),
                SharedPreferencesUtil.isNeedJumpVideoStartEnd(context), GSYVideoType.getShowType(),
                SharedPreferencesUtil.getVideoPlayType(context),
                currentVideoPlayInfoData.isShortVideo());
        customVideoSettingView.setPlayerDialogCallback(new CustomVideoSettingView.VideoMoreCallback() {
            @Override
            public void onClickVideoCollect(boolean isCollect) {
                // Only an event is sent here; the collect state comes back later through
                // setSettingViewCollect.
                mCustomVideoPlayerNativeView.sendEvent(SendEventMapDataUtil.getHasCollectMap(), null);
            }

            @Override
            public void onClickFeedBack() {
                mCustomVideoPlayerNativeView.sendEvent(SendEventMapDataUtil.getFeedBackMap(), null);
                disMissPlayerDialogFrameLayout(false);
            }

            @Override
            public void onClickReport() {
                // The player leaves fullscreen before the report event is sent.
                mCustomVideoPlayerNativeView.setFullscreen(false);//举报的时候是竖屏
                mCustomVideoPlayerNativeView.sendEvent(SendEventMapDataUtil.getReportMap(), null);
                disMissPlayerDialogFrameLayout(false);
            }

            @Override
            public void onClickJumpHeadEnd(boolean isJump) {
                SharedPreferencesUtil.saveNeedJumpVideoStartEnd(context, isJump);
            }

            @Override
            public void onClickVideoHeightWidthType(int showStatus) {
                mCustomVideoPlayerNativeView.getPlayer().onChangeShowType(showStatus);
            }

            @Override
            public void onClickVideoAutoPlayNext(int playType) {
                SharedPreferencesUtil.saveVideoPlayType(context, playType);
            }
        });
        playerDialogFrameLayout.addContentView(customVideoSettingView, false);
        playerDialogFrameLayout.setCanceledOnTouchOutside(true, false);
        playerDialogFrameLayout.show(false);
    }


    /**
     * 切换弹幕设置UI
     */
    public void startDanMuSettingUI(int cacheTextSize, int cacheSpeedLevel, int cacheSpaceLevel,
                                    int cacheAlphaProgress, FrameLayout nativeView) {
        // Each setting is saved to SharedPreferences first and then applied to the running player,
        // so it lasts into later sessions.
        if (playerDialogFrameLayout == null) {
            initDialogFrameLayout(nativeView);
        }
        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        CustomVideoDanMuSettingView customVideoDanMuSettingView = new CustomVideoDanMuSettingView(context);
        customVideoDanMuSettingView.setData(cacheTextSize, cacheSpeedLevel, cacheSpaceLevel, cacheAlphaProgress);
        customVideoDanMuSettingView.setPlayerDialogCallback(new CustomVideoDanMuSettingView.VideoDanMuSettingCallback() {
            @Override
            public void onClickForbiddenUserSetting() {
                startDanMuBlackUserListUI(nativeView);
            }


            @Override
            public void onClickDanMuTextSizeSetting(int setProgress) {
                SharedPreferencesUtil.saveDanMuTextSizeLevel(context, setProgress);
                mCustomVideoPlayerNativeView.getPlayer().setDanMuTextSize(setProgress);
            }

            @Override
            public void onClickDanMuTextSpeedSetting(int setProgress) {
                SharedPreferencesUtil.saveDanMuTextSpeedLevel(context, setProgress);
                mCustomVideoPlayerNativeView.getPlayer().setDanMuSpeed(setProgress);
            }

            @Override
            public void onClickForbiddenStateOnOff(boolean isOn) {
                // Adds every shielded user to the player's danmaku block list, or removes them
                // all. An empty list does nothing.
                if (!hasShieldUserDataList()) {
                    return;
                }
                for (int i = 0; i < shieldUserDataList.size(); i++) {
                    ShieldUserData shieldUserData = shieldUserDataList.get(i);
                    if (isOn) {
                        mCustomVideoPlayerNativeView.getPlayer().setDanMuBlackUser(shieldUserData.getShieldUserId());
                    } else {
                        mCustomVideoPlayerNativeView.getPlayer().removeDanMuBlackUser(shieldUserData.getShieldUserId());
                    }
                }
            }

            @Override
            public void onClickDanMuSpaceSetting(int setProgress) {
                SharedPreferencesUtil.saveDanMuSpaceLinesLevel(context, setProgress);
                mCustomVideoPlayerNativeView.getPlayer().setDanMuShowSpace(setProgress);
            }

            @Override
            public void onSeekDanMuAlphaProgress(int setProgress) {
                SharedPreferencesUtil.saveDanMuTextAlphaSeekProgress(context, setProgress);
                mCustomVideoPlayerNativeView.getPlayer().setDanMuTextAlpha(setProgress);
            }
        });
        playerDialogFrameLayout.addContentView(customVideoDanMuSettingView, false);
        playerDialogFrameLayout.setCanceledOnTouchOutside(true, false);
        playerDialogFrameLayout.show(false);
    }

    /**
     * 弹幕黑名单用户列表UI
     */
    private void startDanMuBlackUserListUI(FrameLayout nativeView) {
        if (playerDialogFrameLayout == null) {
            initDialogFrameLayout(nativeView);
        }
        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        CustomVideoDanMuBlackUserListView customVideoDanMuBlackUserListView = new CustomVideoDanMuBlackUserListView(context);
        // The view shares shieldUserDataList itself rather than a copy.
        customVideoDanMuBlackUserListView.setDatas(shieldUserDataList);
        customVideoDanMuBlackUserListView.setPlayerDialogCallback(new CustomVideoDanMuBlackUserListView.DanMuBlackUserViewCallback() {
            @Override
            public void onClickDeleteShieldUser(String shieldUserName) {
                // Deleting only sends an event with the shield record's id; the local list is not
                // changed here. An unknown name does nothing.
                ShieldUserData selectedShieldUserData = getShieldUserDataByShieldUserName(shieldUserName);
                if (selectedShieldUserData == null) {
                    return;
                }
                mCustomVideoPlayerNativeView.sendEvent(SendEventMapDataUtil.getDeleteShieldUserWithIDMap(selectedShieldUserData.getId()), null);
            }
        });
        playerDialogFrameLayout.addContentView(customVideoDanMuBlackUserListView, false);
        playerDialogFrameLayout.setCanceledOnTouchOutside(true, false);
        playerDialogFrameLayout.show(false);
    }

    /**
     * 弹幕举报UI
     */
    public void startDanMuReportUI(BaseDanmaku danmaku, FrameLayout nativeView) {
        if (playerDialogFrameLayout == null) {
            initDialogFrameLayout(nativeView);
        }
        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        CustomVideoDanMuReportView customVideoDanMuReportView = new CustomVideoDanMuReportView(context);
        customVideoDanMuReportView.setDanMuReportLisAdapter(new CustomDanMuReportAdapter(context));
        // The report reasons come from setDanMuReportList, and the panel closes after a report is
        // sent.
        customVideoDanMuReportView.refresh(danMuReportDataList);
        customVideoDanMuReportView.setPlayerDialogCallback(new CustomVideoDanMuReportView.VideoDanMuReportCallback() {
            @Override
            public void onClickSendDanMuReport(DanMuReportData danMuReportData, boolean isForbidden) {
                reportDanMu(danmaku, danMuReportData, isForbidden);
                disMissPlayerDialogFrameLayout(false);
            }
        });
        playerDialogFrameLayout.addContentView(customVideoDanMuReportView, false);
        playerDialogFrameLayout.setCanceledOnTouchOutside(true, false);
        playerDialogFrameLayout.show(false);
    }


    /**
     * Tag 0 on the danmaku must hold an Integer id. The user id is sent only when the sender is
     * also being blocked; otherwise 0 is sent. Blocking also adds the user to the player's block
     * list at once.
     */
    private void reportDanMu(BaseDanmaku danmaku, DanMuReportData danMuReportData, boolean isForbidden) {
        if (danmaku != null) {
            if (danmaku.getTag(0) != null) {
                mCustomVideoPlayerNativeView.sendEvent(SendEventMapDataUtil.getReportDanMuMap(((Integer) danmaku.getTag(0)),
                        isForbidden ? danmaku.userId : 0, danMuReportData.getId()), null);
            }
        }
        if (isForbidden && danmaku != null) {
            mCustomVideoPlayerNativeView.getPlayer().setDanMuBlackUser(danmaku.userId);
        }
    }


    /**
     * 倍速播放UI
     */
    public void startSpeedUI(Float currentItemData, FrameLayout nativeView) {
        // Overlay version of the speed picker. Picking a speed stores it, applies it to the
        // player, reports it as an event, shows a toast and closes the overlay.
        if (playerDialogFrameLayout == null) {
            initDialogFrameLayout(nativeView);
        }
        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        CustomVideoSpeedPlayView customVideoSpeedPlayView = new CustomVideoSpeedPlayView(context);
        customVideoSpeedPlayView.setPlaySpeedByFloat(currentItemData);
        customVideoSpeedPlayView.setPlayerDialogCallback(new CustomVideoSpeedPlayView.VideoSpeedPlayCallback() {
            @Override
            public void onSpeedSelectedCallBack(float speed, float lastSpeed, String text) {
                setCurrentPlaySpeed(speed);
                mCustomVideoPlayerNativeView.getPlayer().onVideoSpeedPlay(speed, lastSpeed, text);
                mCustomVideoPlayerNativeView.sendEvent(SendEventMapDataUtil.getVideoSpeedChangeMap(speed), null);
                mCustomVideoPlayerNativeView.getPlayer().onSpeedChange(speed + "X");
                KtxKt.showToastTop("已切换至" + speed + "倍播放", true);
                disMissPlayerDialogFrameLayout(false);
            }
        });
        playerDialogFrameLayout.addContentView(customVideoSpeedPlayView, true);
        playerDialogFrameLayout.setCanceledOnTouchOutside(true, false);
        playerDialogFrameLayout.show(false);
    }

    /**
     * Dialog version of the speed picker. The dialog and its callback are built once and reused,
     * and only the current speed is set before each show.
     */
    public void startSpeedUI(Float currentItemData) {
        mCustomVideoPlayerNativeView.getPlayer().hideAllWidget();
        if (videoSpeedDialog == null) {
            videoSpeedDialog = new VideoSpeedDialog(context, new Function3<Float, Float, String, Unit>() {
                @Override
                public Unit invoke(Float speed, Float lastSpeed, String text) {
                    setCurrentPlaySpeed(speed);
                    mCustomVideoPlayerNativeView.getPlayer().onVideoSpeedPlay(speed, lastSpeed, text);
                    mCustomVideoPlayerNativeView.sendEvent(SendEventMapDataUtil.getVideoSpeedChangeMap(speed), null);
                    mCustomVideoPlayerNativeView.getPlayer().onSpeedChange(speed + "X");
                    KtxKt.showToastTop("已切换至" + speed + "倍播放", true);
                    videoSpeedDialog.dismiss();
                    return null;
                }
            });
        }
        videoSpeedDialog.setPlaySpeedByFloat(currentItemData);
        videoSpeedDialog.show();
    }


    /**
     * Does nothing unless the settings panel has been opened at least once.
     */
    public void setSettingViewCollect(boolean canCollect) {
        if (customVideoSettingView != null) {
            customVideoSettingView.setCollect(canCollect);
        }
    }


}

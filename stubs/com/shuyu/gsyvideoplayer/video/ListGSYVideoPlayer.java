/* Stand-in for GSYVideoPlayer's play-list player: plays the list's entries in turn, the next one at the end of each. */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;

import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.ArrayList;
import java.util.List;

public class ListGSYVideoPlayer extends GSYVideoView {
    protected List<GSYVideoModel> mUriList = new ArrayList<>();
    protected int mPlayPosition;

    public ListGSYVideoPlayer(Context context) {
        super(context);
    }

    public boolean setUp(List<GSYVideoModel> url, boolean cacheWithPlay, int position) {
        mUriList = url;
        mPlayPosition = position;
        GSYVideoModel model = url.get(position);
        return setUp(model.getUrl(), cacheWithPlay, null, model.getTitle());
    }

    /** Plays the next entry of the list; false at its end. */
    public boolean playNext() {
        if (mPlayPosition >= mUriList.size() - 1) return false;
        mPlayPosition++;
        GSYVideoModel model = mUriList.get(mPlayPosition);
        setUp(model.getUrl(), mCache, mCachePath, model.getTitle());
        startPlayLogic();
        return true;
    }

    @Override
    public void onAutoCompletion() {
        if (playNext()) return;
        super.onAutoCompletion();
    }
}

/* Stand-in for DanmakuFlameMaster's bullet comment: its text, colour, sender, time on the video and tags. */
package master.flame.danmaku.danmaku.model;

import android.util.SparseArray;

public class BaseDanmaku {
    public CharSequence text;
    public int textColor;
    public int borderColor;
    public int userId;
    private long time;
    private final SparseArray<Object> tags = new SparseArray<>();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }
}

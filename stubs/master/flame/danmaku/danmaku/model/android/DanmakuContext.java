/* Stand-in for DanmakuFlameMaster's display settings: text scale, scroll speed, margin, transparency and the blocked senders. */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DanmakuContext {
    public float scaleTextSize = 1f;
    public float scrollSpeedFactor = 1f;
    public int margin;
    public float transparency = 1f;
    public final List<Integer> userIdBlackList = new ArrayList<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * The setters here only store the value, which DanmakuView reads on its next draw; the
     * library's setters also notify the view of each change.
     */
    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public DanmakuContext setDanmakuTransparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public DanmakuContext addUserIdBlackList(Integer... ids) {
        for (Integer id : ids) {
            if (!userIdBlackList.contains(id)) userIdBlackList.add(id);
        }
        return this;
    }

    public DanmakuContext removeUserIdBlackList(Integer... ids) {
        userIdBlackList.removeAll(Arrays.asList(ids));
        return this;
    }
}

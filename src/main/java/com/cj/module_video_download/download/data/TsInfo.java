/*
 * Holds one segment's name and length in seconds, normalizing the name both when stored and when
 * read so local paths and doubled slashes come out in one form.
 */
package com.cj.module_video_download.download.data;

public class TsInfo {
    private String tsName;
    private double duration;//当前ts 的秒数

    public String getTsName() {
        String tsName = this.tsName;
        if(tsName.contains("//storage")){
            tsName = tsName.substring(this.tsName.lastIndexOf("//")+1);
        }
        if(tsName.contains("//")){
            // Every "//" is collapsed except one after a URL scheme. A null name throws above.
            tsName = tsName.replaceAll("(?<!:)//","/");
        }
        return tsName;
    }

    public void setTsName(String tsName) {
        // For "x//storage/a.ts" the cut starts one past the last "//", giving "/storage/a.ts".
        if(tsName.contains("//storage")){
            tsName = tsName.substring(tsName.lastIndexOf("//")+1);
        }
        if(tsName.contains("//")){
            // "seg//001.ts" becomes "seg/001.ts", while a "://" after a scheme is kept.
            tsName = tsName.replaceAll("(?<!:)//","/");
        }
        this.tsName = tsName;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "TsInfo{" +
                "tsName='" + tsName + '\'' +
                ", duration=" + duration +
                '}';
    }
}

/*
 * Reads a saved playlist file from disk and fills a MovieDloadInfo with its key settings, segment
 * list, segment count and total duration. readM3U8Buf opens the file and hands a reader to
 * parseM3U8Buf, which walks it line by line; fetchMDInfo wraps that and swallows any failure. The
 * static helpers delegate to FileNameUtil to derive an id, root URL and file name from a URL.
 */
package com.cj.module_video_download.download.data;

import com.common.use.util.FileNameUtil;
import com.common.use.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describe: 用于解析 m3u8文件
 */
public class M3U8Parse {

    public static String generationId(String url) {
        return FileNameUtil.generateFolder(url);
    }

    public static String getRootUrl(String url) {
        return FileNameUtil.getRootUrl(url);
    }

    public static String getM3U8Filename(String url) {
        return FileNameUtil.generateFileName(url);
    }

    public static void fetchMDInfo(MovieDloadInfo dloadInfo, String savePath) {
        try {
            // Errors are only printed, so the caller may get back a dloadInfo holding just the key
            // fields set before the failure and no segment list.
            readM3U8Buf(dloadInfo, savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readM3U8Buf(MovieDloadInfo dloadInfo, String savePath) throws IOException {
        // A null info or empty path returns without reading or throwing.
        if (dloadInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(savePath)) {
            return;
        }
        InputStream is = new FileInputStream(savePath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            parseM3U8Buf(reader, dloadInfo);
        } finally {
            // The reader is closed before the raw stream, and both run even when parsing throws.
            reader.close();
            is.close();
        }
    }

    private static void parseM3U8Buf(BufferedReader reader, final MovieDloadInfo dloadInfo) throws IOException {
        String line = reader.readLine();
        // Captures the shortest text between URI=" and the next quote, e.g. URI="k.key" gives
        // k.key.
        Pattern pattern = Pattern.compile("URI=\"(.+?)\"");
        List<TsInfo> tsInfos = new ArrayList<>();
        double dur = 0;
        TsInfo tsInfo = null;
        // A line that throws ends parsing with an IOException, and nothing is stored.
        while (line != null) {
            try {
                if (StringUtils.isEmpty(line)) {
                    line = reader.readLine();
                    continue;
                }
                String trimLine = line.trim();//去除左右空格
                // These custom tags and #EXTINF match in any case, while #EXT-X-KEY below must be
                // upper case.
                if (trimLine.toUpperCase().startsWith("#EXT-SECRET-KEY:")) {//更改秘钥
                    String secretKey = trimLine.substring("#EXT-SECRET-KEY:".length());
                    dloadInfo.setSecretKey(secretKey);
                } else if (trimLine.toUpperCase().startsWith("#EXT-SECRET-KEY-INDEX:")) {//秘钥开始下片位置索引
                    String secretKeyIndex = trimLine.substring("#EXT-SECRET-KEY-INDEX:".length());
                    // A non-numeric index throws and ends parsing as an IOException.
                    dloadInfo.setSecretKeyIndex(Integer.parseInt(secretKeyIndex));
                } else if (trimLine.startsWith("#EXT-X-KEY")) {//解密key
                    String keyAttr = parseStringAttr(trimLine, pattern);
                    // Without a URI attribute the stored key is an empty string.
                    dloadInfo.setAesKey(keyAttr);
                } else if (trimLine.toUpperCase().startsWith("#EXTINF:")) {
                    // The value runs from the ':' up to the first ',', before the optional title.
                    // "#EXTINF:9.5," and "#EXTINF:9.5,Title" give 9.5.
                    double tsDur = Double.parseDouble(trimLine.substring("#EXTINF:".length()).split(",")[0]);
                    dur += tsDur;
                    tsInfo = new TsInfo();
                    tsInfo.setDuration(tsDur);
                } else if (trimLine.toLowerCase().contains(".ts")) {
                    if (tsInfo == null) {
                        tsInfo = new TsInfo();
                    }
                    tsInfo.setTsName(trimLine);
                    // A segment is listed only when its name line is seen, so an #EXTINF with no
                    // following name adds duration but no entry.
                    tsInfos.add(tsInfo);
                }
                line = reader.readLine();
            } catch (Throwable t) {
                throw new IOException("bad m3u8 line: " + line, t);
            }
        }
        dloadInfo.setTotalTsCount(tsInfos.size());
        dloadInfo.setTsInfos(tsInfos);
        // The sum is truncated to whole seconds: 9.5 + 9.5 + 3.2 = 22.2 gives 22.
        dloadInfo.setTotalDuration((int) dur);
    }

    private static String parseStringAttr(String line, Pattern pattern) {
        Matcher m = pattern.matcher(line);
        // The pattern has one group, so this returns the first URI value found, or an empty
        // string.
        if (m.find() && m.groupCount() == 1) {
            return m.group(1);
        }
        return "";
    }
}

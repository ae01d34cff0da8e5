package com.cj.mudule_file_download.data;

/**
 * The page's description of a download, as JSON text.
 */
public class FileDownloadData {
    private String downloadData;

    public String getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(String downloadData) {
        this.downloadData = downloadData;
    }
}

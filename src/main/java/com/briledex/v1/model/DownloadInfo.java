package com.briledex.v1.model;

/**
 * A video to download, as the screens hand it to the download module. downloadUrl may be empty:
 * the transfer then asks the server for the media address of videoId and contentId.
 */
public class DownloadInfo {
    public String videoId;
    public String contentId;
    public String downloadUrl;
    // The backup media address, tried once retries on downloadUrl are used up.
    public String webUrl;
    public String imgUrl;
    public String description;
    public String fileName;
    public String downloadFileDir;
    public boolean isLocal;
    public String duration;
    public String albumName;
    public String recType;
    public String oriRecType;
    public boolean showDown;
}

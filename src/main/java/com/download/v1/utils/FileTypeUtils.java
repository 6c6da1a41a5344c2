/*
 * Classifies downloaded videos by Content-Type or by the magic bytes at the start of the file, and
 * tests Content-Types for video or other media. Content-Types are first reduced by baseType to
 * their lower-case media type without parameters.
 */
package com.download.v1.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The type of a downloaded video, told by its Content-Type or its first bytes. A type's value is
 * the extension its file gets, dot included; an unknown type has none.
 */
public class FileTypeUtils {

    public enum VideoType {
        /**
         * UNKNOWN's null content type never equals a base type, so getTypeFromContentType returns
         * it only when nothing else matches.
         */
        UNKNOWN("", null), MP4(".mp4", "video/mp4"), FLV(".flv", "video/x-flv"), TS(".ts", "video/mp2t"),
        MKV(".mkv", "video/x-matroska"), WEBM(".webm", "video/webm"), THREE_GP(".3gp", "video/3gpp");

        public final String value;
        private final String contentType;

        VideoType(String value, String contentType) {
            this.value = value;
            this.contentType = contentType;
        }

        public String getExtension() {
            return value;
        }
    }

    public static VideoType getTypeFromContentType(String contentType) {
        String type = baseType(contentType);
        for (VideoType videoType : VideoType.values()) {
            // Example: "Video/MP4; codecs=avc1" reduces to "video/mp4" and gives MP4.
            if (type.equals(videoType.contentType)) {
                return videoType;
            }
        }
        return VideoType.UNKNOWN;
    }

    public static VideoType getTypeFromFileHeader(String path) {
        byte[] head = new byte[12];
        int len = 0;
        try (InputStream in = new FileInputStream(path)) {
            // One read of up to 12 bytes; an empty file gives -1, which fails every length check
            // below and ends in UNKNOWN.
            len = in.read(head);
        } catch (IOException e) {
            return VideoType.UNKNOWN;
        }
        // Bytes 4 to 7 spelling ftyp mark an ISO media file; a brand starting with 3gp makes it
        // 3GP, and any other brand makes it MP4.
        if (len >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return len >= 11 && head[8] == '3' && head[9] == 'g' && head[10] == 'p' ? VideoType.THREE_GP : VideoType.MP4;
        }
        if (len >= 3 && head[0] == 'F' && head[1] == 'L' && head[2] == 'V') {
            return VideoType.FLV;
        }
        // WebM files share this EBML header, so they are reported as MKV here.
        if (len >= 4 && (head[0] & 0xff) == 0x1a && (head[1] & 0xff) == 0x45 && (head[2] & 0xff) == 0xdf && (head[3] & 0xff) == 0xa3) {
            return VideoType.MKV;
        }
        // A single 0x47 sync byte is the weakest sign, so it is tested last.
        if (len >= 1 && head[0] == 0x47) {
            return VideoType.TS;
        }
        return VideoType.UNKNOWN;
    }

    public static boolean isVideoContentType(String contentType) {
        return baseType(contentType).startsWith("video/");
    }

    /** Audio, raw bytes, MP4 containers and HLS playlists. */
    public static boolean isMediaContentType(String contentType) {
        String type = baseType(contentType);
        return type.startsWith("audio/") || type.equals("application/octet-stream") || type.equals("application/mp4")
                || type.equals("application/vnd.apple.mpegurl") || type.equals("application/x-mpegurl");
    }

    private static String baseType(String contentType) {
        if (contentType == null) {
            return "";
        }
        int end = contentType.indexOf(';');
        return (end >= 0 ? contentType.substring(0, end) : contentType).trim().toLowerCase(Locale.ENGLISH);
    }
}

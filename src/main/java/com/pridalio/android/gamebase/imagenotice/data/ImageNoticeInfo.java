/*
 * Holds image notice data parsed from JSON: a has-notice flag, popup timing, layout fields and a
 * list of pages, each with a click target, a path and an image size; from() builds an instance
 * through the ValueObject fromJson helper and returns null instead of throwing.
 */
package com.pridalio.android.gamebase.imagenotice.data;

import com.pridalio.android.gamebase.util.StringUtils;
import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * Image Notice Information
 */
public class ImageNoticeInfo extends ValueObject {
    public static class PageInfo {
        public long imageNoticeId;
        public String clickType;
        public String clickScheme;
        public String path;

        public ImageInfo imageInfo;
    }

    public static class ImageInfo {
        public int width;
        public int height;
    }

    public boolean hasImageNotice;

    /**
     * Boxed Long, unlike the primitive fields, so it can hold null as well as a time.
     */
    public Long nextPopupTimeMillis;

    public String type;
    public String theme;
    public String address;
    public int footerHeight;
    public List<PageInfo> pageList;
    public Long rollingImageNoticeId;

    /**
     * Returns null for null or empty input and also when fromJson throws for any reason, so
     * callers must null-check the result rather than catch anything.
     */
    public static ImageNoticeInfo from(String json) {
        ImageNoticeInfo imageNoticeInfo = null;
        if (StringUtils.isNullOrEmpty(json)) {
            return imageNoticeInfo;
        }

        try {
            imageNoticeInfo = ImageNoticeInfo.fromJson(json, ImageNoticeInfo.class);
        } catch (Exception ignored) {

        }

        return imageNoticeInfo;
    }
}

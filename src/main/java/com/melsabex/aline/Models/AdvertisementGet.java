package com.melsabex.aline.Models;

import java.util.List;

/**
 * Reply of GET advertisement: the error code and the ads to show in the banner.
 */
public class AdvertisementGet {
    private int error_code;
    private List<AdvertisementsBean> advertisements;

    public int getError_code() {
        return error_code;
    }

    public List<AdvertisementsBean> getAdvertisements() {
        return advertisements;
    }

    /**
     * One ad: photo1 is its standard-size image file, photo2 its wide one. Ads sort by id.
     */
    public static class AdvertisementsBean implements Comparable<AdvertisementsBean> {
        private int id;
        private String link;
        private String photo1;
        private String photo2;

        public int getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getPhoto1() {
            return photo1;
        }

        public String getPhoto2() {
            return photo2;
        }

        @Override
        public int compareTo(AdvertisementsBean other) {
            return Integer.compare(id, other.id);
        }
    }
}

package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * other/get_ads 返回的广告列表
 */
public class AdsResult extends BaseResponse {

    @JsonField
    @FieldAlias("ads")
    private ArrayList<Ad> ads;

    public ArrayList<Ad> getAds() {
        return ads;
    }

    public static class Ad implements Serializable {
        @JsonField
        @FieldAlias("url")
        private String url;

        @JsonField
        @FieldAlias("image")
        private String image;

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}

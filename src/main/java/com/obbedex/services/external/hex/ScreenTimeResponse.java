/*
 * Response whose "data" object is mapped by the JsonField and FieldAlias annotations onto a nested
 * serializable record holding a notice text and a remaining-time integer. The user token carries
 * no such annotation, so it is filled only through its setter in the code shown here, alongside
 * the parsed screen-time data.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class ScreenTimeResponse extends BaseResponse {

    @JsonField
    @FieldAlias("data")
    private ScreenTimeInfo screenTimeInfo;

    private String userToken;

    public ScreenTimeInfo getScreenTimeInfo() {
        return screenTimeInfo;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setScreenTimeInfo(ScreenTimeInfo screenTimeInfo) {
        this.screenTimeInfo = screenTimeInfo;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public static class ScreenTimeInfo implements Serializable {

        @JsonField
        @FieldAlias("notice")
        private String notice;

        /**
         * Filled from the remain_time key of the data object; the code gives no unit for this
         * number.
         */
        @JsonField
        @FieldAlias("remain_time")
        private int remainTime;

        public String getNotice() {
            return notice;
        }

        public int getRemainTime() {
            return remainTime;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setRemainTime(int remainTime) {
            this.remainTime = remainTime;
        }

        @Override
        public String toString() {
            return "ScreenTimeInfo{" +
                    "remainTime=" + remainTime +
                    ", notice='" + notice + '\'' +
                    '}';
        }
    }
}

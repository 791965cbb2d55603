/*
 * Maps a response carrying one optional popup object; each accessor returns null when the popup is
 * absent.
 */
package com.obbedex.services.external.hex;

public class PopupResponse extends BaseResponse {

    @JsonField
    @FieldAlias("popup")
    public PopupItem item;

    public String getContent() {
        return item != null ? item.content : null;
    }

    /**
     * Overrides BaseResponse's getUrl to read the URL from the nested popup.
     */
    @Override
    public String getUrl() {
        return item != null ? item.url : null;
    }

    public String getId() {
        return item != null ? item.id : null;
    }

    public static class PopupItem {
        @JsonField
        @FieldAlias("id")
        public String id;

        @JsonField
        @FieldAlias("content")
        public String content;

        @JsonField
        @FieldAlias("url")
        public String url;
    }
}

// Stand-in for the Facebook SDK's photo share content: the photos to post.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The built content keeps the Builder's own photo list, not a copy.
 */
public final class SharePhotoContent {
    private final List<SharePhoto> mPhotos;

    private SharePhotoContent(Builder builder) {
        mPhotos = builder.mPhotos;
    }

    public List<SharePhoto> getPhotos() {
        return mPhotos;
    }

    public static final class Builder {
        private final List<SharePhoto> mPhotos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            mPhotos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}

// Stand-in for the Facebook SDK's share API: posts the photo and its caption to me/photos at the Graph base URL.
package com.facebook.share;

import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Posts the photo as PNG, with any caption, as a multipart form under the current token.
 */
public final class ShareApi {
    public static void share(SharePhotoContent content, final FacebookCallback<Sharer.Result> callback) {
        // Only the first photo is posted, whereas the SDK shares every photo in the content.
        SharePhoto photo = content.getPhotos().get(0);
        if (photo.getBitmap() == null) {
            callback.onError(new FacebookException("no image to share."));
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("source", "photo.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        if (photo.getCaption() != null) {
            body.addFormDataPart("caption", photo.getCaption());
        }
        GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/photos", body.build(),
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            callback.onError(new FacebookException(response.getError().getErrorMessage()));
                        } else {
                            callback.onSuccess(new Sharer.Result());
                        }
                    }
                }).executeAsync();
    }
}

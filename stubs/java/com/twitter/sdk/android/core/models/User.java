// Stand-in for Twitter Kit's user model: the user's profile image URL.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {
	@SerializedName("profile_image_url")
	public String profileImageUrl;
}

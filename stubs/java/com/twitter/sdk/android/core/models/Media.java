// Stand-in for Twitter Kit's media model: the uploaded media's id.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Media {
	@SerializedName("media_id_string")
	public String mediaIdString;
}

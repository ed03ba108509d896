/*
 * Builds a frame holding one unclipped image, shifted above the frame origin for the top variant
 * or below it otherwise, by an offset computed from the width and aspect ratio.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.square_enix.android_googleplay.khuxjp.R;

public class BeltBg extends FrameLayout{

    public BeltBg(Context context, double w, double h, boolean topFlag) {
        super(context);

        // Without this, the image moved outside the frame by setY would be cut off.
        this.setClipChildren(false);
        this.setClipToPadding(false);

        ImageView topView = new ImageView(context);

        if(topFlag){
            topView.setImageResource(R.drawable.extrabg1);
        }
        else {
            topView.setImageResource(R.drawable.extrabg2);
        }
        topView.setBackgroundColor(Color.TRANSPARENT);

        double ratio = w / h;

        // Inverting gives long side over short side, so portrait and landscape pick the same
        // reference width.
        if( ratio < 1.0){
            ratio = 1.0 / ratio;
        }

        double posW;

        if(ratio >= (16.0/9)){
            // 16:9
            posW = 1136.0;
        }
        else if( ratio <= 1.5){
            // 3:2
            posW = 960.0;
        }
        else {
            // Between 3:2 and 16:9 the reference follows the ratio, e.g. 1.6 gives 1024.
            posW = 640.0 * ratio;
        }

        // 640px * 幅の比率
        int AdSize = (int)Math.floor( (640.0 * (w / posW)) );
        // 640px * 幅の比率 / 2
        double pos = Math.floor(640.0 * (w / posW) / 2.0);

        // 40px * 幅の比率 / 2
        double pos2 = 40.0 * (w / posW) / 2.0;

        if (posW != 960.0){
            double normal = posW / 960.0;
            pos2 = pos2 * normal;
        }

        this.addView(topView);
        if(topFlag ) {
            topView.setY((float) ((pos + pos2) * -1.0));
        }
        else {
            // An odd floored size adds one unit; w 1080 at ratio 1.6 gives AdSize 675 and y 337 +
            // 22.5 + 1 = 360.5.
            if( AdSize % 2 == 1 ){
                topView.setY((float) (pos + pos2 + 1.0));
            }
            else {
                topView.setY((float) (pos + pos2));
            }
        }
    }
}

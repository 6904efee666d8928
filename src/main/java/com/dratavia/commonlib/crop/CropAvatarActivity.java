/*
 * Loads the image at the path given in the KEY_PATH extra into a ClipViewLayout. When the
 * right-hand title text is tapped, it clips the image, posts a BaseEvent of type EVENT_TYPE_CROP
 * that carries the bitmap under "image", and finishes. Listeners get the cropped bitmap from the
 * bus event's params rather than from an activity result.
 */
package com.dratavia.commonlib.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dratavia.commonlib.BaseActivity;
import com.dratavia.commonlib.R;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.uikit.crop.ClipViewLayout;

import java.util.HashMap;

public class CropAvatarActivity extends BaseActivity {
    public static final String KEY_PATH = "key_path";

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_edit_avatar;
    }

    ClipViewLayout clipView;

    @Override
    public void initView() {
        clipView = $(R.id.comm_ll_clip);
    }

    public final static String EVENT_TYPE_CROP = "event_crop";

    @Override
    public void initData() {
        String filePath = getIntent().getStringExtra(KEY_PATH);
        // Glide decodes the bitmap asynchronously; the clip view receives it only when
        // onResourceReady runs.
        Glide.with(this).asBitmap().load(filePath).apply(new RequestOptions()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                clipView.setImageSrc(resource);
            }
        });
        setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = clipView.clip();
                BaseEvent event = BaseEvent.withType(EVENT_TYPE_CROP);
                // Anonymous HashMap subclass with initial capacity 1 that holds only the clipped
                // bitmap; subscribers must cast the "image" value back to Bitmap.
                event.setParams(new HashMap<String, Object>(1) {
                    {
                        put("image", bitmap);
                    }
                });
                RxBusHelper.post(event);
                // The activity closes right after posting, and no result is set with setResult.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

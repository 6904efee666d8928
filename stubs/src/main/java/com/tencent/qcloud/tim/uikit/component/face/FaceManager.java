// Stands in for TUIKit's FaceManager: the "[name]" emoji table (placeholder icons: one solid circle
// of its own hue each) and the spans that show them in text.
package com.tencent.qcloud.tim.uikit.component.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceManager {
    /**
     * Only these sixteen face codes are known in this stub, far fewer than TUIKit's own emoji
     * table, so any other bracketed code is left as plain text by handlerEmojiText and fails
     * isFaceChar.
     */
    private static final String[] NAMES = {"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴",
            "睡", "大哭", "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过"};
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+]");
    private static ArrayList<Emoji> emojis;

    public static synchronized ArrayList<Emoji> getEmojiList() {
        if (emojis == null) {
            emojis = new ArrayList<>();
            for (int i = 0; i < NAMES.length; i++) {
                Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.HSVToColor(new float[]{360f * i / NAMES.length, 0.8f, 0.9f}));
                new Canvas(icon).drawCircle(24, 24, 22, paint);
                Emoji e = new Emoji();
                e.setFilter("[" + NAMES[i] + "]");
                e.setIcon(icon);
                emojis.add(e);
            }
        }
        return emojis;
    }

    public static boolean isFaceChar(String faceChar) { return find(faceChar) != null; }

    /** Shows content in view with each known face code drawn as its icon; typing keeps the cursor. */
    public static void handlerEmojiText(TextView view, String content, boolean typing) {
        SpannableStringBuilder text = new SpannableStringBuilder(content);
        Matcher m = CODE.matcher(content);
        while (m.find()) {
            Emoji e = find(m.group());
            if (e != null) text.setSpan(new ImageSpan(view.getContext(), e.getIcon()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int cursor = view.getSelectionStart();
        view.setText(text);
        if (typing && view instanceof EditText && cursor >= 0) ((EditText) view).setSelection(Math.min(cursor, text.length()));
    }

    private static Emoji find(String code) {
        for (Emoji e : getEmojiList()) if (e.getFilter().equals(code)) return e;
        return null;
    }
}

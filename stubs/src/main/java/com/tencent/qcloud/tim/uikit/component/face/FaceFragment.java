// Stands in for TUIKit's face panel (a platform Fragment): the emoji, a delete key, then the custom
// face groups a subclass supplies; clicks go to its OnEmojiClickListener.
package com.tencent.qcloud.tim.uikit.component.face;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.Collections;
import java.util.List;

public class FaceFragment extends Fragment {
    public interface OnEmojiClickListener {
        void onEmojiDelete();

        void onEmojiClick(Emoji emoji);

        void onCustomFaceClick(int groupIndex, Emoji emoji);
    }

    private OnEmojiClickListener listener;

    public void setListener(OnEmojiClickListener listener) { this.listener = listener; }

    /** Custom face groups, by group index; none here. */
    protected List<List<Emoji>> getCustomFaceGroups() { return Collections.emptyList(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid(c, FaceManager.getEmojiList(), -1));
        Button delete = new Button(c);
        delete.setText("删除");
        delete.setOnClickListener(v -> { if (listener != null) listener.onEmojiDelete(); });
        root.addView(delete);
        List<List<Emoji>> groups = getCustomFaceGroups();
        for (int i = 0; i < groups.size(); i++) root.addView(grid(c, groups.get(i), i));
        ScrollView scroll = new ScrollView(c);
        scroll.addView(root);
        return scroll;
    }

    private View grid(Context c, List<Emoji> faces, int group) {
        GridLayout grid = new GridLayout(c);
        grid.setColumnCount(group < 0 ? 8 : 4);
        for (Emoji e : faces) {
            TextView cell = new TextView(c);
            cell.setText(e.getFilter());
            cell.setTextSize(10);
            cell.setPadding(8, 8, 8, 8);
            if (e.getIcon() != null) cell.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(c.getResources(), e.getIcon()), null, null);
            cell.setOnClickListener(v -> {
                if (listener == null) return;
                if (group < 0) listener.onEmojiClick(e);
                else listener.onCustomFaceClick(group, e);
            });
            grid.addView(cell);
        }
        return grid;
    }
}

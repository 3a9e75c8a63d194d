/*
 * Shows a vertical list of similarity results with a tip line that takes its place when the list
 * is empty. The view inflates its layout into itself and builds one adapter at construction.
 * setSimilarityList swaps the backing list, pushes it to the adapter and picks list or tip.
 * setName then writes link names into the beans of whatever list is current, so it only finds
 * matches after a list has been set.
 */
package com.tg.message.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.http.entity.SimilarityBean;
import com.tg.message.R;
import com.tg.message.adapter.AISimilarityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is first built over the initial empty list, and every later change reaches it
 * through updateData.
 */
public class AISimilarityView extends LinearLayout {
    private RecyclerView recyclerView;
    private AISimilarityAdapter adapter;
    private TextView inaccurateText;
    private List<SimilarityBean> similarityList = new ArrayList<>();
    private TextView tipText;

    public AISimilarityView(Context context) {
        super(context);
        initViews(context);
    }

    public AISimilarityView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AISimilarityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this with attachToRoot true makes the inflated children direct children of this
        // LinearLayout, so the lookups below find them.
        View rootView = inflater.inflate(R.layout.ai_similarity, this, true);
        inaccurateText = rootView.findViewById(R.id.setting_ai_inaccurate);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new AISimilarityAdapter(similarityList, context);
        tipText = rootView.findViewById(R.id.ai_inaccurate_tip);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * For each map entry, the key is matched against bean names and the value is stored as that
     * bean's wikipedia field. A null or empty map does nothing, not even an adapter refresh. With
     * map {"cat" -> "Cat page"} and names [dog, cat, cat], only index 1 is updated.
     */
    public void setName(HashMap<String, String> maps) {
        if (null != maps && maps.size() > 0) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                if (null != entry) {
                    String originName = entry.getKey();
                    String wikiName = entry.getValue();
                    for (int i = 0; i < similarityList.size(); i++) {
                        String arithmeticName = similarityList.get(i).getName();
                        if (StringUtils.equalsSafe(originName, arithmeticName)) {
                            similarityList.get(i).setWikipedia(wikiName);
                            // The break stops at the first match, so of several beans sharing a
                            // name only the earliest gets the value.
                            break;
                        }
                    }
                }
            }
            adapter.updateData(similarityList);
        }
    }

    public TextView getInaccurate() {
        return inaccurateText;
    }

    /**
     * The list must be non-null because size() is read right after the swap. An empty list shows
     * the fixed no-result string in a fixed color and hides the list. Any other size hides the tip
     * and shows the list.
     */
    public void setSimilarityList(List<SimilarityBean> similarityList) {
        this.similarityList = similarityList;
        adapter.updateData(similarityList);
        if (similarityList.size() == 0) {
            String tip = ResourceUtil.getString(R.string.ai_recognize_on_result);
            int color = ResourceUtil.getResources().getColor(R.color.device_add_type_title_color);
            showEmptyTip(true, tip, color);
        } else {
            setTipVisible(false);
        }
    }

    public void setTip(String tip) {
        if (tipText != null) {
            tipText.setText(tip);
        }
    }

    public void setTipColor(@ColorInt int color) {
        if (tipText != null) {
            tipText.setTextColor(color);
        }
    }

    /**
     * The tip and the list are always opposite: true shows the tip and hides the RecyclerView,
     * false does the reverse.
     */
    public void setTipVisible(boolean emptyAIRecognize) {
        if (tipText != null) {
            tipText.setVisibility(emptyAIRecognize ? VISIBLE : GONE);
        }
        recyclerView.setVisibility(emptyAIRecognize ? GONE : VISIBLE);
    }

    /**
     * Visibility is switched first, then text and color. A caller can show the tip with custom
     * wording without a separate setTip call.
     */
    public void showEmptyTip(boolean show, String tip, @ColorInt int color) {
        setTipVisible(show);
        setTip(tip);
        setTipColor(color);
    }
}

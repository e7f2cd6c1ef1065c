/*
 * A ListView with only a code constructor, so it cannot be inflated from a layout.
 */
package com.tc.xty.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * 话题列表，由 TopicV2PullDownView 创建并监听其滚动
 */
public class TopicV2ScrollOverListView extends ListView {

    public TopicV2ScrollOverListView(Context context) {
        super(context);
    }
}

package com.dalsatro.jigsaroid.puzzle.view;

import android.view.View;

/**
 * View操作コールバック
 */
public interface ViewCallback {
    /**
     * @param target 操作を適用する対象Viewのインスタンス
     */
    void apply(View target);
}

package com.brarolia.xzpcj.listener;

import android.view.View;

/** Click callback shared by screens, dialogs and adapters; data is whatever the binder attached. */
public interface OnViewClickListener {
    /**
     * Listeners tell clicks apart by v.getId(). What data holds depends on the binder.
     */
    void onViewClick(View v, Object data);
}

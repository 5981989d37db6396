// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.OnOptionsSelectListener (not
// served by any registry): told the chosen option and the view the picker was shown for.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /**
     * options1 is the chosen index; this one-level picker always passes 0 for option2 and
     * options3. v is the view given to OptionsPickerView.show(View).
     */
    void onOptionsSelect(int options1, int option2, int options3, View v);
}

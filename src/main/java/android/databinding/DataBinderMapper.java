/*
 * Resolves a bound layout to its generated binding class: a view's layout tag gives the layout id,
 * and the id together with the inflated view gives the binding.
 */
package android.databinding;

import android.view.View;

import kr.co.mirovo.realstock.BR;
import kr.co.mirovo.realstock.R;
import kr.co.mirovo.realstock.databinding.ActivityBroadcastBinding;

/**
 * Data binding's generated mapper: finds the binding class of a bound layout.
 */
class DataBinderMapper {
    // The manifest's minSdkVersion, which ViewDataBinding reads.
    static final int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Only activity_broadcast has a binding; any other id, and every multi-view call below,
        // gives null.
        if (layoutId == R.layout.activity_broadcast) {
            return ActivityBroadcastBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_broadcast_0".equals(tag)) {
            return R.layout.activity_broadcast;
        }
        // 0 means the tag matches no bound layout.
        return 0;
    }

    String convertBrIdToString(int id) {
        // Only BR._all has a name; every other id gives null.
        return (id == BR._all ? "_all" : null);
    }
}

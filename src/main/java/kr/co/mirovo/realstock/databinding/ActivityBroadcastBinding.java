/*
 * Wraps the inflated broadcast screen layout. It looks up its sixteen id-bearing views once and
 * exposes them as typed final fields. The static inflate methods either let DataBindingUtil
 * inflate the layout, or inflate it directly and hand the view to bind, which checks the layout
 * tag before calling the constructor. The constructor maps every view in one pass, tags the root
 * with this binding and marks it dirty. The layout has no variables or observed fields, so the
 * dirty-flag cycle runs but never sets anything on the views.
 */
package kr.co.mirovo.realstock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.mirovo.realstock.R;

public class ActivityBroadcastBinding extends ViewDataBinding  {

    /**
     * Null because the layout includes no other binding layouts, so mapBindings looks for none.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is left for the
     * root, which is why the constructor asks for 17 slots.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.wrap, 1);
        sViewsWithIds.put(R.id.chatControlLayout, 2);
        sViewsWithIds.put(R.id.broadLayout, 3);
        sViewsWithIds.put(R.id.chatControl, 4);
        sViewsWithIds.put(R.id.chatListUp, 5);
        sViewsWithIds.put(R.id.chatListDown, 6);
        sViewsWithIds.put(R.id.chatList, 7);
        sViewsWithIds.put(R.id.chatArea, 8);
        sViewsWithIds.put(R.id.editChat, 9);
        sViewsWithIds.put(R.id.sendBtn, 10);
        sViewsWithIds.put(R.id.setChatListAlpha, 11);
        sViewsWithIds.put(R.id.menuBarLayout, 12);
        sViewsWithIds.put(R.id.menuBarTextView, 13);
        sViewsWithIds.put(R.id.broadCam, 14);
        sViewsWithIds.put(R.id.broadChat, 15);
        sViewsWithIds.put(R.id.volumeControl, 16);
    }
    // views
    @NonNull
    public final ImageView broadCam;
    @NonNull
    public final ImageView broadChat;
    @NonNull
    public final LinearLayout broadLayout;
    @NonNull
    public final LinearLayout chatArea;
    @NonNull
    public final FrameLayout chatControl;
    @NonNull
    public final RelativeLayout chatControlLayout;
    @NonNull
    public final ListView chatList;
    @NonNull
    public final ImageView chatListDown;
    @NonNull
    public final ImageView chatListUp;
    @NonNull
    public final EditText editChat;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    public final LinearLayout menuBarLayout;
    @NonNull
    public final TextView menuBarTextView;
    @NonNull
    public final Button sendBtn;
    @NonNull
    public final Button setChatListAlpha;
    @NonNull
    public final ImageView volumeControl;
    @NonNull
    public final LinearLayout wrap;

    public ActivityBroadcastBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree once and fills each slot from sViewsWithIds. The casts below must
        // match the view types in the layout, or construction fails with a ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.broadCam = (ImageView) bindings[14];
        this.broadChat = (ImageView) bindings[15];
        this.broadLayout = (LinearLayout) bindings[3];
        this.chatArea = (LinearLayout) bindings[8];
        this.chatControl = (FrameLayout) bindings[4];
        this.chatControlLayout = (RelativeLayout) bindings[2];
        this.chatList = (ListView) bindings[7];
        this.chatListDown = (ImageView) bindings[6];
        this.chatListUp = (ImageView) bindings[5];
        this.editChat = (EditText) bindings[9];
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the layout tag on the root now that it is mapped, so the tag string that bind()
        // checks is no longer on this view.
        this.mboundView0.setTag(null);
        this.menuBarLayout = (LinearLayout) bindings[12];
        this.menuBarTextView = (TextView) bindings[13];
        this.sendBtn = (Button) bindings[10];
        this.setChatListAlpha = (Button) bindings[11];
        this.volumeControl = (ImageView) bindings[16];
        this.wrap = (LinearLayout) bindings[1];
        // Stores this binding on the root view so it can be found from the view later.
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, the same path that any later
        // invalidateAll call takes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so any id and value are accepted without being stored, and
     * true is returned.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }

    @NonNull
    public static ActivityBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityBroadcastBinding>inflate(inflater, R.layout.activity_broadcast, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_broadcast, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityBroadcastBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityBroadcastBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_broadcast_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityBroadcastBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}

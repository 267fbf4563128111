/*
 * Holds the home screen's views, each looked up once by id in the constructor, and one click
 * listener. Every bind pass puts that listener on the AR entry view and on the five header views.
 * Setting the listener sets a dirty flag and requests a rebind; executeBindings then applies the
 * listener and clears the flag, and hasPendingBindings reports the flag.
 */
package com.youban.xblmagic.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youban.xblmagic.R;

/** Binding for res/layout/activity_recommand.xml: its clickable views take the onClickListener variable. */
public class ActivityRecommandBinding extends ViewDataBinding {
    public final ImageView ivOne;
    public final TextView tvOne;
    public final TextView tvTwo;
    public final TextView tvThree;
    public final TextView tvFour;
    public final RecyclerView xrvList;
    /**
     * This view is private because it is reached only through the bound listener.
     */
    private final View arEnterId;
    /**
     * The listener stays null until setOnClickListener is called, so binding before then leaves
     * all six views without a click listener.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * The flag is true from invalidateAll until the next executeBindings runs.
     */
    private boolean mDirty;

    public ActivityRecommandBinding(DataBindingComponent component, View root) {
        // The 0 means no observable fields are tracked, which is why onFieldChange always returns
        // false.
        super(component, root, 0);
        ivOne = root.findViewById(R.id.iv_one);
        tvOne = root.findViewById(R.id.tv_one);
        tvTwo = root.findViewById(R.id.tv_two);
        tvThree = root.findViewById(R.id.tv_three);
        tvFour = root.findViewById(R.id.tv_four);
        xrvList = root.findViewById(R.id.xrv_list);
        arEnterId = root.findViewById(R.id.ar_enter_id);
        setRootTag(root);
        // A first bind pass is requested at once, so the six views get the listener field as it
        // stands without any further call.
        invalidateAll();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        arEnterId.setOnClickListener(mOnClickListener);
        ivOne.setOnClickListener(mOnClickListener);
        tvOne.setOnClickListener(mOnClickListener);
        tvTwo.setOnClickListener(mOnClickListener);
        tvThree.setOnClickListener(mOnClickListener);
        tvFour.setOnClickListener(mOnClickListener);
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variables are declared, so the listener can be set only through its setter.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

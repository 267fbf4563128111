/*
 * Exposes the six views of a recommendation list row as public fields, each looked up once by id
 * from the row's root. Nothing is ever bound here, so every binding hook does nothing and no
 * rebind is ever pending.
 */
package com.youban.xblmagic.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youban.xblmagic.R;

/** Binding for res/layout/item_rec_song_mvvm.xml: views only, no variables. */
public class ItemRecSongMvvmBinding extends ViewDataBinding {
    public final TextView tvName;
    public final TextView txtDesc;
    public final TextView tvAge;
    public final TextView tvLabel;
    public final ImageView ivIcon;
    public final ImageView ivOpen;

    public ItemRecSongMvvmBinding(DataBindingComponent component, View root) {
        // No observable fields are tracked, so the local field count is 0.
        super(component, root, 0);
        tvName = root.findViewById(R.id.tv_name);
        txtDesc = root.findViewById(R.id.txt_desc);
        tvAge = root.findViewById(R.id.tv_age);
        tvLabel = root.findViewById(R.id.tv_label);
        ivIcon = root.findViewById(R.id.iv_icon);
        ivOpen = root.findViewById(R.id.iv_open);
        // The root is tagged so that the binding library can find this binding from the view
        // later.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // This is always false because invalidateAll never queues a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

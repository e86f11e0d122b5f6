/*
 * Binds each permission entry to a row through BaseQuickAdapter: the user icon is used only when
 * the type equals "user", and the group icon for any other value, including null; the name goes
 * into the text view.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.bean.PermissionUserSetBean;

/**
 * 权限设置adapter
 */
public class PermissionUserSetAdapter extends BaseQuickAdapter<PermissionUserSetBean, BaseViewHolder> {

    public PermissionUserSetAdapter() {
        super(R.layout.item_permission_user_set);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionUserSetBean item) {
        helper
                .setImageResource(R.id.iv_user, "user".equals(item.getType()) ? R.drawable.icon_user : R.drawable.icon_usergroup)
                .setText(R.id.tv_name, item.getName());
        // Exactly one of the two selection layouts is visible, chosen by the item's select flag.
        if (item.isSelect()) {
            helper.setGone(R.id.rl_unselect, true)
                    .setVisible(R.id.rl_select, true);
        } else {
            helper.setVisible(R.id.rl_unselect, true)
                    .setGone(R.id.rl_select, true);
        }
    }
}

/*
 * Binds permission-entry rows in a quick adapter, each showing an icon, a name, a permission label
 * and a slide area whose width depends on the entry. The creator row is found by comparing the
 * name with the localized creator string. That row hides the permission label and the slide area,
 * and shows the entry type instead. Other rows show two or one slide actions, depending on whether
 * the entry is the current user. The label comes from an exact match on the permission string.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.fentelin.unetworking.transport.model.bean.PermissionBean;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;

public class AdapterPermissionManage extends BaseQuickAdapter<PermissionBean.DataBean, BaseViewHolder> {

    AbsServer mAbsServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();

    public AdapterPermissionManage() {
        super(R.layout.item_permission_manage_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionBean.DataBean item) {
        //所有者
        if (getContext().getString(R.string.creator).equals(item.getName())) {
            // Creator row: the permission text is hidden, the owner text shows the entry type, the
            // slide area is gone and the arrow is grey.
            helper.setImageResource(R.id.iv_user, R.drawable.icon_founder)
                    .setGone(R.id.tv_permission, true)
                    .setVisible(R.id.tv_owner, true)
                    .setText(R.id.tv_owner, item.getType())
                    .setGone(R.id.ll_slide, true)
                    .setImageResource(R.id.iv_right, R.drawable.icon_getinto_grey);
        } else {
            // For every other row the permission label and slide area are shown and the arrow
            // becomes the more icon. The branches below differ only in which action group is
            // visible and in the slide width.
            helper.setVisible(R.id.tv_permission, true)
                    .setGone(R.id.tv_owner, true)
                    .setVisible(R.id.ll_slide, true)
                    .setImageResource(R.id.iv_right, R.drawable.icon_more);
            LinearLayout ll_slide = helper.getView(R.id.ll_slide);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_slide.getLayoutParams();
            //操作者
            if (item.isSelf()) {
                // The user's own entry shows ll_1 and a coloured icon, user or group depending on
                // whether the type is exactly "user".
                helper.setVisible(R.id.ll_1, true)
                        .setGone(R.id.ll_2, true)
                        .setImageResource(R.id.iv_user, "user".equals(item.getType()) ? R.drawable.icon_user : R.drawable.icon_usergroup);
                // The slide area is widened to 120 dp for the self row, against 60 dp for other
                // rows below. The params object is edited in place and set back so the layout
                // picks up the change.
                layoutParams.width = ScreenUtil.dip2px(getContext(), 120);
                ll_slide.setLayoutParams(layoutParams);
            }
            //被操作者
            else {
                // Other entries show ll_2 with grey user or group icons.
                helper.setVisible(R.id.ll_2, true)
                        .setGone(R.id.ll_1, true)
                        .setImageResource(R.id.iv_user, "user".equals(item.getType()) ? R.drawable.icon_user_grey : R.drawable.icon_usergroup_grey);
                layoutParams.width = ScreenUtil.dip2px(getContext(), 60);
                ll_slide.setLayoutParams(layoutParams);
            }
        }
        // The permission label below is set on every row, the creator row included, though that
        // row keeps it hidden. Only the four listed strings get named labels. Any other non-empty
        // value shows the custom label, and an empty or null value shows nothing.
        helper.setText(R.id.tv_name, item.getName());
        //完全操作
        if ("CoxrtncwaTNDd".equals(item.getPermission())) {
            helper.setText(R.id.tv_permission, getContext().getString(R.string.full_control));
        }
        //读写
        else if ("xrtncwaTNDd".equals(item.getPermission())) {
            helper.setText(R.id.tv_permission, getContext().getString(R.string.read) + "&" + getContext().getString(R.string.write));
        }
        //只读
        else if ("xrtnc".equals(item.getPermission())) {
            helper.setText(R.id.tv_permission, getContext().getString(R.string.read));
        }//只写
        else if ("waTNDd".equals(item.getPermission())) {
            helper.setText(R.id.tv_permission, getContext().getString(R.string.write));
        }
        //自定义
        else if (!TextUtils.isEmpty(item.getPermission())) {
            // Catches any permission string not matched exactly above, including a reordered form
            // of a known one.
            helper.setText(R.id.tv_permission, getContext().getString(R.string.customization));
        } else {
            helper.setText(R.id.tv_permission, "");
        }
    }

}

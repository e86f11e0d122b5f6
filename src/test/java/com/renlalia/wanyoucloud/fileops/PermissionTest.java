/*
 * Moves between three activities that hand results back through result(), since under Robolectric
 * results are delivered only when the test hands them over. The test first saves an entry and then
 * reads it back twice: from the server's ACL and by reopening the permission list. The required
 * order is: choose the user, choose applyTo, try to save and be refused because no permission is
 * set, choose read, save the entry, save the list.
 */
package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPermissionManage;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPermissionManageAdd;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPermissionUserSet;

import java.io.File;

import org.junit.Test;

/**
 * Read and change a node's permissions: ActivityPermissionManage lists them, ActivityPermissionManageAdd makes an
 * entry, ActivityPermissionUserSet picks its user, and saving sets the shared space folder's ACL on the server.
 */
public class PermissionTest extends FileOpsTest {

    /**
     * The decor view is the root that the FileOpsTest finders search.
     */
    private static View view(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The host's part: hands the finished callee's result to the activity that started it for one. */
    private static void result(Activity caller, Activity callee) {
        // Robolectric matches the callee's starting intent to the caller's request and calls the
        // caller's onActivityResult with the callee's code and data.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /**
     * Waiting for the owner row with USER makes sure the permission list has loaded before it is
     * used.
     */
    private ActivityPermissionManage manage() {
        longPress(screen, "Team");
        click(screen.findViewById(R.id.tv_permissions));
        ActivityPermissionManage m = next(ActivityPermissionManage.class);
        row(view(m), R.id.tv_owner, USER);
        return m;
    }

    @Test public void addAReadEntryForAUserAndReadItBack() throws Exception {
        // The folder is created on disk under the share root, beside home.
        new File(disk, "share/Team").mkdirs();
        main = signIn();
        screen = main.getWindow().getDecorView();
        // The share space label's parent is the clickable item.
        click((View) find(screen, 0, str(R.string.share_space)).getParent());
        row(screen, "Team");
        ActivityPermissionManage manage = manage();
        click(shown(view(manage), R.id.iv_add));
        ActivityPermissionManageAdd add = next(ActivityPermissionManageAdd.class);
        click(add.findViewById(R.id.rl_type));
        ActivityPermissionUserSet users = next(ActivityPermissionUserSet.class);
        // rl_unselect in alice's row selects her.
        click(row(view(users), R.id.tv_name, "alice").findViewById(R.id.rl_unselect));
        click(shown(view(users), R.id.tv_right));
        result(add, users);
        assertEquals("alice", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());
        click(add.findViewById(R.id.rl_userd));
        click(dialog().findViewById(R.id.tv_s));
        click(dialog().findViewById(R.id.tv_confirm));
        click(shown(view(add), R.id.tv_right));
        // Saving before a permission is picked is refused with this toast and stays on the add
        // screen.
        assertEquals(str(R.string.permission_to_cannot_be_empty), toast());
        click(add.findViewById(R.id.rl_permission));
        click(dialog().findViewById(R.id.tv_read_select));
        click(dialog().findViewById(R.id.tv_confirm));
        click(shown(view(add), R.id.tv_right));
        // The entry only reaches the list here; nothing is sent until btn_save.
        result(manage, add);
        click(manage.findViewById(R.id.btn_save));
        idleUntil("the save", () -> str(R.string.successfully_modified).equals(toast()));

        JsonObject acl = api("permission/getAcl", "{\"nodePath\":\"/share/Team\"}").getAsJsonArray("data").get(0).getAsJsonObject();
        // The four fields are joined into one string so a single assertion checks them all.
        assertEquals("user alice s xrtnc", acl.get("type").getAsString() + " " + acl.get("name").getAsString() + " "
                + acl.get("applyTo").getAsString() + " " + acl.get("permission").getAsString());
        // Reopening the list loads the saved entry again, which must show as read.
        View again = view(manage());
        idleUntil("alice's row", () -> find(again, R.id.tv_name, "alice") != null);
        assertEquals(str(R.string.read), ((TextView) rowOf(find(again, R.id.tv_name, "alice")).findViewById(R.id.tv_permission)).getText().toString());
    }
}

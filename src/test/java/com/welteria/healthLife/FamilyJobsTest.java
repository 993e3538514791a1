/*
 * Drives the family-account screens end to end through Robolectric, logging in as different
 * members and clicking real views. A signer invites, unbinds and deletes records; a member views
 * the signer's family; an invitee agrees or refuses. Each step waits for the asynchronous reply
 * with waitFor before asserting on toasts, list counts or the stored server state read back with
 * state and call. Tests switch accounts mid-way with logIn, so the order of steps inside a test
 * matters.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.welteria.healthLife.ui.activity.FamilyMsgActivity;
import com.welteria.healthLife.ui.activity.InvitationRecordActivity;
import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.activity.MyFamilyAccountActivity;
import com.welteria.healthLife.ui.activity.MyFamilyAccountActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** H1 a signer's family accounts, H2 a family member's view, H3 family requests. */
public class FamilyJobsTest extends AppTest {

    /**
     * Mobile numbers of the two accounts the tests log in as; the other numbers used inline are
     * further members.
     */
    private static final String LINA = "13800000002";
    private static final String ZHANGWEI = "13800000001";

    @Test
    public void h1SignerInvitesAndUnbindsFamily() throws Exception {
        logIn(LINA);
        MainActivity main = mineTab("李娜");
        mine(main).findViewById(R.id.layout_my_family_account).performClick();
        MyFamilyAccountActivity family = open(MyFamilyAccountActivity.class, next(main, MyFamilyAccountActivity.class));
        waitFor("family members", () -> count(family, R.id.lv_family) == 1);
        assertTrue(rows(family, R.id.lv_family).contains("王强"));
        assertTrue(rows(family, R.id.lv_family).contains("138****0003"));

        ((EditText) family.findViewById(R.id.et_mobile)).setText("13800000009");
        family.findViewById(R.id.tv_invite).performClick();
        // Without a chosen relation the invite is refused locally with a toast, before any request
        // is sent.
        assertEquals("请选择与家人的关系", ShadowToast.getTextOfLatestToast());
        TextView relation = (TextView) field(family, "tv_relation");
        // The activity's own fields are read by reflection so the test can wait for the relation
        // choices to load.
        List<?> relations = (List<?>) field(family, "relations");
        // The relations list fills asynchronously, so clicking before it has items would open an
        // empty chooser.
        waitFor("relations", () -> !relations.isEmpty());
        relation.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 0);
        assertEquals("子女", relation.getText().toString());
        family.findViewById(R.id.tv_invite).performClick();
        waitFor("unknown mobile", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) family.findViewById(R.id.et_mobile)).setText(ZHANGWEI);
        family.findViewById(R.id.tv_invite).performClick();
        waitFor("invitation sent", () -> "邀请已发送，等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
        // The first request stored for member id 1 must be the invitation just sent, still pending
        // and carrying the chosen relation.
        JSONObject request = requestsTo("1").getJSONObject(0);
        assertEquals("onGoing", request.getString("status"));
        assertEquals("子女", request.getString("relation"));

        AbsListView list = (AbsListView) family.findViewById(R.id.lv_family);
        // The row is built from the adapter rather than taken from the on-screen list, so its
        // unbind button can be clicked without a layout pass.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_unbind).performClick();
        confirm();
        waitFor("unbound", () -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, family.layout_family_member.getVisibility());
        // Unbinding must clear the isFamily flag of the bound member on the server side, not only
        // hide the layout.
        assertFalse((Boolean) state("isFamily", state("member", "13800000003")));

        family.findViewById(R.id.tv_record).performClick();
        InvitationRecordActivity record = open(InvitationRecordActivity.class, next(family, InvitationRecordActivity.class));
        waitFor("invitations sent", () -> count(record, R.id.listView) == 2);
        AbsListView records = (AbsListView) record.findViewById(R.id.listView);
        View newest = records.getAdapter().getView(0, null, records);
        assertTrue(texts(newest).contains("张伟"));
        newest.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitFor("record deleted", () -> count(record, R.id.listView) == 1);
        // Deleting leaves the request stored with deletedBySender set, so the sender's list
        // shrinks to one while the record itself stays.
        assertTrue(requestsTo("1").getJSONObject(0).getBoolean("deletedBySender"));
    }

    @Test
    public void h2FamilyMemberSeesTheSignersFamily() {
        logIn("13800000003");
        MainActivity main = mineTab("王强");
        mine(main).findViewById(R.id.layout_my_family_account).performClick();
        MyFamilyAccountActivity2 family = open(MyFamilyAccountActivity2.class, next(main, MyFamilyAccountActivity2.class));
        waitFor("family", () -> count(family, R.id.listView) == 1);
        assertTrue(rows(family, R.id.listView).contains("李娜"));
        // The member's mobile is expected masked, with the middle four digits replaced by
        // asterisks.
        assertTrue(rows(family, R.id.listView).contains("138****0002"));
        assertEquals(View.GONE, family.findViewById(R.id.layout_empty_data).getVisibility());
    }

    @Test
    public void h3InvitedMemberAgreesAndTheSignerSeesIt() throws Exception {
        logIn(LINA);
        // The invitation is created by calling the server directly, so only the invitee's side
        // goes through the screens.
        assertEquals("success", call("member/family/save?mobile=" + ZHANGWEI + "&relationId=1").getString("type"));

        logIn(ZHANGWEI);
        ActivityController<MainActivity> home = mineWithTheDot();
        MainActivity main = home.get();
        mine(main).findViewById(R.id.layout_my_family_account).performClick();
        FamilyMsgActivity msg = open(FamilyMsgActivity.class, next(main, FamilyMsgActivity.class));
        waitFor("invitation", () -> count(msg, R.id.listView) == 1);
        AbsListView list = (AbsListView) msg.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("李娜"));
        // The row is opened before its agree button is clicked, since the test presses them in
        // that order.
        row.findViewById(R.id.layout_open).performClick();
        row.findViewById(R.id.tv_agree).performClick();
        confirm();
        // Agreeing finishes the message screen, so waiting on isFinishing marks the reply as
        // handled.
        waitFor("agreed", msg::isFinishing);
        assertEquals("已同意，您已加入家庭账户", ShadowToast.getTextOfLatestToast());
        assertTrue((Boolean) state("isFamily", state("member", ZHANGWEI)));

        // Running the launcher through stop and resume makes it refresh, which must hide the
        // new-message dot.
        home.pause().stop().restart().resume();
        waitFor("dot gone", () -> mine(main).findViewById(R.id.iv_new_msg).getVisibility() == View.GONE);
        mine(main).findViewById(R.id.layout_my_family_account).performClick();
        // After agreeing, the same entry must now lead to the member's family screen instead of
        // the messages.
        next(main, MyFamilyAccountActivity2.class);

        logIn(LINA);
        ActivityController<MainActivity> signer = mineWithTheDot();
        // The record screen is opened with an empty Intent, so it must need no extras.
        InvitationRecordActivity record = open(InvitationRecordActivity.class, new Intent());
        waitFor("records", () -> count(record, R.id.listView) == 2);
        // The server's family list for the signer holds two entries once the invitee has agreed.
        assertEquals(2, call("member/family/list").getJSONObject("t").getJSONObject("page").getJSONArray("content").length());
        signer.pause().stop().restart().resume();
        // Viewing the invitation records must clear the signer's dot after the next resume.
        waitFor("dot cleared", () -> mine(signer.get()).findViewById(R.id.iv_new_msg).getVisibility() == View.GONE);
    }

    @Test
    public void h3InvitedMemberRefuses() throws Exception {
        logIn(LINA);
        call("member/family/save?mobile=13800000004&relationId=5");
        logIn("13800000004");
        FamilyMsgActivity msg = open(FamilyMsgActivity.class, new Intent());
        waitFor("invitation", () -> count(msg, R.id.listView) == 1);
        AbsListView list = (AbsListView) msg.findViewById(R.id.listView);
        // The refusal button is tv_cancle; confirming the dialog sends the refusal.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_cancle).performClick();
        confirm();
        waitFor("refused", () -> "已拒绝该邀请".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(msg, R.id.listView));
        assertEquals(View.VISIBLE, msg.layout_no_data.getVisibility());
        // Refusing stores the request as cancelled, and the member stays outside the family.
        assertEquals("cancelled", requestsTo("4").getJSONObject(0).getString("status"));
        assertFalse((Boolean) state("isFamily", state("member", "13800000004")));
    }

    @Test
    public void h3TwoInvitationsRefusedOneRightAfterTheOther() throws Exception {
        logIn(LINA);
        // Two different senders invite the same member, so the list shows two invitations.
        call("member/family/save?mobile=13800000004&relationId=5");
        logIn("13800000005");
        call("member/family/save?mobile=13800000004&relationId=5");
        logIn("13800000004");
        FamilyMsgActivity msg = open(FamilyMsgActivity.class, new Intent());
        waitFor("invitations", () -> count(msg, R.id.listView) == 2);
        AbsListView list = (AbsListView) msg.findViewById(R.id.listView);
        // the second refusal is confirmed before the first one's reply is handled
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_cancle).performClick();
        confirm();
        // Waiting on the server rather than the screen lets the second click happen while the
        // first reply may still be pending.
        waitForServer("the first refusal", () -> state("where", "familyRequests", "toMemberId", "4").toString().contains("cancelled"));
        // Index 1 is still valid because the list has not yet dropped the first refused row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_cancle).performClick();
        confirm();
        waitFor("both refused", () -> count(msg, R.id.listView) == 0);
        assertEquals(View.VISIBLE, msg.layout_no_data.getVisibility());
        // Neither request may be left pending after both refusals.
        assertFalse(requestsTo("4").toString().contains("onGoing"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The launcher on the Mine tab once its family dot shows, to come back to later. */
    private static ActivityController<MainActivity> mineWithTheDot() {
        // Built with no Intent; clicking iv_my then switches to the Mine tab.
        ActivityController<MainActivity> home = build(MainActivity.class, null);
        home.get().findViewById(R.id.iv_my).performClick();
        // mine may return null until the tab's fragment exists, so it is checked before reading
        // the dot.
        waitFor("family dot", () -> mine(home.get()) != null
                && mine(home.get()).findViewById(R.id.iv_new_msg).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The family requests sent to a member (by id), as JSON. */
    private static JSONArray requestsTo(String memberId) throws Exception {
        // The state lookup returns JSON text, parsed here into an array of requests.
        return new JSONArray(state("where", "familyRequests", "toMemberId", memberId).toString());
    }

    /** A view the activity holds (a list row may carry a view of the same id). */
    private static Object field(Activity activity, String name) throws Exception {
        // getDeclaredField finds only fields declared on the activity's exact class, not inherited
        // ones, and throws when the name is absent.
        java.lang.reflect.Field field = activity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /** Clicks 确定 in the dialog shown last. */
    private static void confirm() {
        // Assumes the last dialog has a tv_confirm view; clicking it stands for the user's
        // confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

}

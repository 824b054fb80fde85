/*
 * Drives the FAQ, feedback and agreement screens with Robolectric against a stub server that is
 * reset before every test. It checks what each screen shows and, for feedback, what reached the
 * server. Screens load asynchronously, so each test polls with waitFor before asserting.
 */
package com.telroria.ttmy.mine;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.FAQActivity;
import com.telroria.ttmy.activity.FeedbackActivity;
import com.telroria.ttmy.activity.ProtocolActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Help pages: FAQ, feedback and the user agreement, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Reset here so the server's feedback list starts empty in every test.
        server = MineSupport.freshServer();
    }

    @Test
    public void faqListsTheServersQuestionsAndAnswers() throws Exception {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        // The FAQ list shows the three entries the server returns, with no header row.
        assertEquals(3, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("照片书多久可以收到？", ((TextView) row.findViewById(R.id.question)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.answer)).getText().toString().startsWith("付款后3个工作日"));
    }

    @Test
    public void feedbackIsStoredOnTheServer() throws Exception {
        // Feedback is sent as a logged-in user, and the returned uid is compared with the uid the
        // server stored.
        String uid = MineSupport.login(server);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback_edit)).setText("希望增加更多台历的模板样式，谢谢！");
        activity.findViewById(R.id.tv_feedback_send).performClick();
        // The dialog appearing is taken as the sign that the send has finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(1, server.feedback().size());
        assertEquals(uid, server.feedback().get(0).uid());
        assertEquals("希望增加更多台历的模板样式，谢谢！", server.feedback().get(0).content());
    }

    @Test
    public void feedbackUnderTwelveCharactersOnceTrimmedIsNotSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback_edit)).setText("       太短了       ");
        activity.findViewById(R.id.tv_feedback_send).performClick();
        // Runs the main looper's pending work so the toast is shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("反馈内容不能少于12个字", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void protocolShowsTheServersAgreement() throws Exception {
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        FrameLayout content = activity.findViewById(R.id.fl_protocol_content);
        // The agreement's WebView is the first child of the content frame, added by the activity
        // when it runs.
        WebView web = (WebView) content.getChildAt(0);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call; it stays null
        // until the page content arrives.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("天天美印用户协议"));
    }
}

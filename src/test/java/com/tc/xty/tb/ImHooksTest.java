/*
 * Checks, under Robolectric and against a backend started by TestServer, the IM kit hooks that
 * Advices returns after user 1001 logs in. Each hook takes a Fragment, so each test builds a
 * FragmentActivity and commits a bare fragment into it to stand in for the kit's conversation
 * list. The tests call the conversation-list hook's name, default-head and click methods, then
 * read the activity each click started from TestServer.nextStarted(). Each test starts its own
 * backend and stops it as its last step.
 */
package com.tc.xty.tb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.aop.Advices;
import com.alibaba.mobileim.aop.custom.IMCommonWidget;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageOperation;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.ui.CommonWebView;
import com.tc.xty.ui.LastNewsActivity;
import com.tc.xty.ui.TaskToDoList;
import com.tc.xty.utils.ServiceConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The IM kit's part: the hooks XtyApplication binds, asked and clicked as the kit's conversation list does. */
@RunWith(RobolectricTestRunner.class)
public class ImHooksTest {

    @Test
    public void conversationListNamesAndOpensTheThreeCustomConversations() throws Exception {
        Backend backend = TestServer.start();
        TestServer.login("1001", "zs1001");
        // These three checks only prove that the hooks are registered once the login has run.
        // Their behaviour is not exercised here.
        assertNotNull(Advices.get(YWSDKGlobalConfig.class));
        assertNotNull(Advices.get(IMTribeAtPageOperation.class));
        assertNotNull(Advices.get(IMCommonWidget.class));
        IMConversationListOperation hook = Advices.get(IMConversationListOperation.class);
        // commitNow attaches the fragment at once, so it already has a host activity when the
        // first hook call reads it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment list = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(list, "conversations").commitNow();

        // Each row holds a custom conversation id, the name the list must show for it, and the
        // activity class its click must start. heads holds the matching default avatar at the same
        // index.
        String[][] custom = {{"dingyuezixun", "订阅资讯", LastNewsActivity.class.getName()},
                {"daichuligongzuo", "待处理工作", TaskToDoList.class.getName()},
                {"yichuligongzuo", "已处理工作", CommonWebView.class.getName()}};
        int[] heads = {R.drawable.icon_news, R.drawable.icon_subscribe, R.drawable.icon_processed};
        for (int i = 0; i < custom.length; i++) {
            // The only thing that tells the three conversations apart is the id in the custom
            // body.
            YWConversation c = new YWConversation(YWConversationType.Custom, new YWCustomConversationBody(custom[i][0]));
            assertEquals(custom[i][1], hook.getConversationName(list, c));
            assertEquals(heads[i], hook.getConversationDefaultHead(list, c));
            // A true result means the hook handled the click. The intent it started is then taken
            // as the next one TestServer recorded.
            assertTrue(hook.onItemClick(list, c));
            Intent opened = TestServer.nextStarted();
            // Prints the name, the started screen and any url extra to the test log, as a trace of
            // where each custom row leads.
            System.out.println(hook.getConversationName(list, c) + " -> " + opened.getComponent().getShortClassName()
                    + (opened.hasExtra("url") ? " " + opened.getStringExtra("url") : ""));
            assertEquals(custom[i][2], opened.getComponent().getClassName());
        }
        // A P2P conversation with no custom body gets the generic logo. Its click returns false,
        // which leaves it to the kit's own handling.
        YWConversation chat = new YWConversation(YWConversationType.P2P, null);
        assertEquals(R.drawable.em_logo_uidemo, hook.getConversationDefaultHead(list, chat));
        assertFalse(hook.onItemClick(list, chat));
        backend.stop();
    }

    @Test
    public void processedWorkOpensAfterTheListIsLeftOnItsHttpsDefault() throws Exception {
        Backend backend = TestServer.start();
        TestServer.login("1001", "zs1001");
        // Storing an empty value for the processed-list setting makes the hook fall back to its
        // built-in https address, which is what the final assertion expects.
        ServiceConfiguration.addConfguration(RuntimeEnvironment.getApplication(), "MOBILE_OFFICE_TASK_PROCESSED_LIST", "");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment list = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(list, "conversations").commitNow();
        Advices.get(IMConversationListOperation.class).onItemClick(list,
                new YWConversation(YWConversationType.Custom, new YWCustomConversationBody("yichuligongzuo")));
        // The list is detached right after the click. The launch must therefore still go through
        // even if the list is gone by the time the intent is produced.
        host.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
        String url = TestServer.nextStarted().getStringExtra("url");
        // The url must carry the logged-in user's code, 1001, and a ticket parameter. Only the
        // prefix is compared, so the ticket value itself is left open.
        assertTrue(url, url.startsWith("https://mobi.portal.example/de/msgProcessed.html?empCode=1001&ticket="));
        backend.stop();
    }
}

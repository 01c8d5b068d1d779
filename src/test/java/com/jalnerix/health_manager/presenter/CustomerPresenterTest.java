/*
 * Checks that a patient who becomes a friend while the patient tab is open is inserted into the
 * live list at the place set by letter order. The adapter count is awaited both before and after
 * the message, and layout is settled before a row is read.
 */
package com.jalnerix.health_manager.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.netease.nimlib.sdk.NimStubCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomerPresenterTest {

    @Test
    public void aNewlyBefriendedPatientJoinsTheOpenListInLetterOrder() throws Exception {
        FragmentActivity main = AppFlow.signInToTab(1);
        AppFlow.await(() -> main.findViewById(R.id.rr_consumer) != null);
        RecyclerView list = main.findViewById(R.id.rr_consumer);
        // Five friends are listed before the new message arrives.
        AppFlow.await(() -> list.getAdapter().getItemCount() == 5);

        // 陈晨（P2005）还不是好友，她发来消息后被加为好友
        NimStubCloud.receive("P2005", "医生您好");
        AppFlow.await(() -> list.getAdapter().getItemCount() == 6);
        AppFlow.idleFor(20);
        // Row 2 is the letter-order slot between 阿磊 and 李秀兰, so an append at the end would fail
        // here.
        assertEquals("陈晨", ((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
    }
}

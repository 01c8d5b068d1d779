/*
 * Runs the home workbench screen: a header with the doctor's online/offline toggle, and a list of
 * recent chat contacts backed by ConversationAdapter. The presenter loads and observes contacts.
 * Contact lists handed to onData fill the adapter and start a status-event subscription for the
 * first contact, and updateRecentContacts refreshes the list after changes. The toggle only asks
 * the presenter to switch; onStatusCheck then writes the new state into mUserDetail and the label.
 * Observers started here are released in onDestroy, and onResume/onPause set and clear the
 * chatting account.
 */
package com.jalnerix.health_manager.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.activity.ImActivity;
import com.jalnerix.health_manager.adapter.ConversationAdapter;
import com.jalnerix.health_manager.base.BaseFragment;
import com.jalnerix.health_manager.base.IDataView;
import com.jalnerix.health_manager.dialog.ListSelectedDialogFragment;
import com.jalnerix.health_manager.presenter.HomePresenter;
import com.jalnerix.health_manager.relation.HomeRelationship;
import com.jalnerix.health_manager.service.bean.res.UserDetail;
import com.jalnerix.health_manager.util.StatusBarUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.gartania.frame.core.utils.ListUtils;
import com.gartania.frame.core.widget.SimulateListView;

import java.util.Arrays;
import java.util.List;

public class HomeFragment extends BaseFragment<HomePresenter> implements IDataView<List<RecentContact>>, HomeRelationship.IHomeV {

    private FrameLayout flContent;
    private View mView;
    private ConversationAdapter mAdapter;
    private RelativeLayout blank;
    private UserDetail mUserDetail;
    private TextView mTv_online_status;
    /**
     * Set only after a successful event subscription; onDestroy checks it for null before
     * unregistering.
     */
    private Observer<List<Event>> eventObserver;

    @Override
    protected HomePresenter loadPresenter() {
        return new HomePresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // Must be present, because onCreateView reads mUserDetail.custDoctor without a null
            // check, so the fragment has to be created with a "userDetail" argument.
            mUserDetail = (UserDetail) bundle.getSerializable("userDetail");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, so the
        // listeners, the adapter and the presenter calls below run only on first creation.
        if(null == mView){
            mView = inflater.inflate(R.layout.app_fragment_home, container, false);
            flContent = (FrameLayout) mView.findViewById(R.id.fl_content);
            LinearLayout root = (LinearLayout)mView.findViewById(R.id.ll_root);
            // Spacer as tall as the status bar, in the primary colour, inserted at index 0 so it
            // sits above everything else in the root layout.
            View vStatus = new View(mActivity);
            vStatus.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusHeight(mActivity)));
            vStatus.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
            root.addView(vStatus, 0);
            TextView tv_title = (TextView)mView.findViewById(R.id.tv_title);
            tv_title.setText("工作台");

            mTv_online_status = (TextView) mView.findViewById(R.id.tv_online_status);
            // scheduleState 0 shows the offline label (离线); any other value shows online (在线).
            mTv_online_status.setText(mUserDetail.custDoctor.scheduleState  == 0 ? "离线" : "在线");
            mTv_online_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the opposite state: 0 becomes 1, and 1 or any other value becomes
                    // 0. Nothing changes locally until onStatusCheck reports the result.
                    mPresenter.checkOnlineStatus(mUserDetail.custDoctor.scheduleState  == 0 ? 1 : 0);
                }
            });

            SimulateListView conversationList = (SimulateListView)mView.findViewById(R.id.ll_conversation);
            mAdapter = new ConversationAdapter(mActivity);
            conversationList.setAdapter(mAdapter);
            // Starts the contact query and the change observer; the observer is paired with
            // unObserveRecentContact in onDestroy.
            mPresenter.queryRecentContacts();
            mPresenter.observeRecentContact();
            conversationList.setOnItemClickListener(new SimulateListView.OnItemClickListener() {
                @Override
                public void onItemClick(SimulateListView parent, View view, int position, long id) {
                    RecentContact item = mAdapter.getItem(position);
                    // Opens the chat screen for the tapped contact's account id.
                    ImActivity.startImActivity(mActivity, item.getContactId());
                }
            });

            conversationList.setOnItemLongClickListener(new SimulateListView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(SimulateListView parent, View view, int position, long id) {
                    ListSelectedDialogFragment dlgFragment = new ListSelectedDialogFragment();
                    dlgFragment.setListItem("删除");
                    dlgFragment.show(mActivity.getSupportFragmentManager(), "");
                }
            });

        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // "all" marks the whole session list as being viewed while this screen is in front;
        // onPause resets it to MSG_CHATTING_ACCOUNT_NONE, so the two calls must stay paired.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    /**
     * ***************************come from IDataView**************************
     */
    @Override
    public void onData(List<RecentContact> data) {
        // A null or empty list goes to setBlank, which shows the placeholder only if the adapter
        // holds no items.
        if(!ListUtils.isEmpty(data)){
            mAdapter.addRecentContact(data);
            mAdapter.notifyDataSetChanged();

            // Subscribes for one hour (expiry 3600 seconds) to event type 1, published only by the
            // first contact in the list.
            EventSubscribeRequest request = new EventSubscribeRequest();
            request.setEventType(1);
            request.setExpiry(3600);
            request.setPublishers(Arrays.asList(data.get(0).getContactId()));

            NIMClient.getService(EventSubscribeService.class).subscribeEvent(request)
                    .setCallback(new RequestCallbackWrapper<List<String>>() {
                        @Override
                        public void onResult(int code, List<String> result, Throwable exception) {
                            // 200 is the success code; only then is the event observer created,
                            // registered and kept in eventObserver.
                            if (code == 200) {
                                Log.d("HomeFragment", "success");
                                // 成功后，开发者即可收到指定事件类型的事件推送。 observerEventChanged接口中接收到回调对象为Event类型事件 参见Event类定义
                                // Kept so that onDestroy can unregister it.
                                NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(
                                        eventObserver = new Observer<List<Event>>() {
                                            @Override
                                            public void onEvent(List<Event> events) {
                                                Log.d("HomeFragment", "events.get(0).getEventValue():"+events.get(0).getEventValue());
                                            }
                                        }, true);
                            } else {
                                Log.d("HomeFragment", "fail:"+code);
                            }
                        }
                    });
        }else{
            setBlank();
        }
    }

    @Override
    public void onDestroy() {
        // Both observers are released before super.onDestroy; passing false unregisters the same
        // instance that was registered with true.
        mPresenter.unObserveRecentContact();
        if (eventObserver != null) {
            NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(eventObserver, false);
        }
        super.onDestroy();
    }

    /**
     * ***************************come from IHomeV**************************
     */
    @Override
    public List<RecentContact> getRecentContacts() {
        // Returns null when called before onCreateView has created the adapter.
        if(mAdapter != null){
            return mAdapter.getRecentContacts();
        }
        return null;
    }

    @Override
    public void updateRecentContacts() {
        mAdapter.notifyDataSetChanged();
        // Recomputes the placeholder after the refresh, so it appears when the last contact is
        // removed and goes away once one arrives.
        setBlank();
    }

    private void setBlank() {
        // Any existing placeholder is removed first, so at most one is ever attached to flContent;
        // a new one is added only when the adapter is empty.
        int count = mAdapter.getCount();
        if(blank != null){
            flContent.removeView(blank);
            blank = null;
        }
        if(count == 0){
            blank = (RelativeLayout) layoutInflater.inflate(R.layout.blank, flContent, false);
            flContent.addView(blank);
            TextView tv_content = (TextView) blank.findViewById(R.id.tv_content);
            tv_content.setText("您还没有最近联系人哦~");
        }
    }

    @Override
    public void onStatusCheck(int onlineStatus) {
        // Stored so the next click on the label flips from the new value rather than the old one.
        mUserDetail.custDoctor.scheduleState = onlineStatus;
        mTv_online_status.setText(onlineStatus == 0 ? "离线" : "在线");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Adds nothing beyond the default state saving.
        super.onSaveInstanceState(outState);
    }
}

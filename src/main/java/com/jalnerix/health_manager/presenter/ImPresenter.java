/*
 * Backs a chat screen by paging its message history from the IM SDK, playing voice messages,
 * resending failed messages and fetching the customer's record. History is read backwards from an
 * anchor message in pages of LIMIT_MESSAGE_QUERY. Each page moves the anchor to its first message.
 * Paging stops for good once a page comes back empty or short. Voice playback shares one
 * AudioPlayer, and the view tracks which message is currently playing.
 */
package com.jalnerix.health_manager.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.jalnerix.health_manager.base.BaseProgressPresenter;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.relation.ImRelationship;
import com.jalnerix.health_manager.service.BaseResponseBean;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.gartania.frame.core.utils.ListUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Desc: 会话Presenter
 */
public class ImPresenter extends BaseProgressPresenter<ImRelationship.IIMV> implements ImRelationship.IIMP {

    /**
     * A page shorter than this size is taken to mean the history is exhausted.
     */
    private static final int LIMIT_MESSAGE_QUERY = 20;
    /**
     * Only set to false, here or in the query callbacks. Nothing here sets it back to true, so
     * paging cannot restart on this instance.
     */
    private boolean hasMoreMessage = true;
    /**
     * Guards only queryMoreMessageList, because queryMessageList neither checks nor sets it.
     */
    private boolean loadingMore = false;
    /**
     * Holds the message from which the next older page is requested. Set it with setAnchor before
     * the first query, and each loaded page then replaces it.
     */
    private IMMessage anchor;
    private AudioPlayer audioPlayer;

    /**
     * The listener resets the view's playing marker when a clip finishes or fails, so the play
     * indicator does not stay on. Prepared, interrupt and progress events are ignored.
     */
    public ImPresenter(Context context) {
        audioPlayer = new AudioPlayer(context);
        audioPlayer.setOnPlayListener(new OnPlayListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onCompletion() {
                ImRelationship.IIMV iimv = getIView();
                if (iimv != null) {
                    iimv.setCurrentPlayAudioMessage(null);
                    iimv.refreshRecycleViewItem();
                }
            }

            @Override
            public void onInterrupt() {

            }

            @Override
            public void onError(String s) {
                Log.d("ImPresenter", s);
                ImRelationship.IIMV iimv = getIView();
                if (iimv != null) {
                    iimv.setCurrentPlayAudioMessage(null);
                    iimv.refreshRecycleViewItem();
                }
            }

            @Override
            public void onPlaying(long l) {

            }
        });
    }

    public void setAnchor(IMMessage anchor) {
        this.anchor = anchor;
    }

    /**
     * Works as a toggle. Any clip that is playing is stopped first. Tapping the message that is
     * already marked as playing just clears the mark. Tapping another message marks it and starts
     * it. For example, tapping B while A plays stops A and starts B. The comparison is by
     * reference, so the view must pass the same IMMessage object it stored.
     */
    @Override
    public void playAudio(IMMessage message) {
        ImRelationship.IIMV imv = getIView();
        if (imv != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            //暂停
            if (message == imv.getCurrentPlayAudioMessage()) {
                imv.setCurrentPlayAudioMessage(null);
            } else {
                //开始
                imv.setCurrentPlayAudioMessage(message);
                // The cast requires that an audio message be passed. The player reads the
                // attachment's local path.
                AudioAttachment attachment = (AudioAttachment) message.getAttachment();
                audioPlayer.setDataSource(attachment.getPath());
                audioPlayer.start(AudioManager.STREAM_MUSIC);
            }
            imv.refreshRecycleViewItem();
        }
    }

    @Override
    public void queryMessageList() {
        NIMClient.getService(MsgService.class).queryMessageListEx(
                anchor, QueryDirectionEnum.QUERY_OLD, LIMIT_MESSAGE_QUERY, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                // A failed query (200 is the IM SDK's success code) leaves paging on, so a later
                // scroll to the top asks again. An empty page marks history as exhausted without
                // notifying the view.
                if (code != 200) {
                    return;
                }
                if (ListUtils.isEmpty(messages)) {
                    hasMoreMessage = false;
                    return;
                }
                if (!ListUtils.isEmpty(messages)) {
                    // A short page, for example 12 of 20 messages, is still delivered but ends
                    // paging.
                    if (messages.size() < LIMIT_MESSAGE_QUERY) {
                        hasMoreMessage = false;
                    }
                    // Element 0 becomes the new anchor, so the next QUERY_OLD request continues
                    // from the first message of this page.
                    anchor = messages.get(0);
                    // get message
                    ImRelationship.IIMV iimv = getIView();
                    if (iimv != null) {
                        iimv.onData(messages);
                    }
                }
            }
        });
    }

    /**
     * Loads the next older page after the first one, and skips the call if history is exhausted or
     * a request is in flight.
     */
    @Override
    public void queryMoreMessageList() {
        if (!hasMoreMessage || loadingMore) {
            return;
        }
        // The flag is set before the asynchronous call, so calls that arrive while it runs return
        // at once.
        loadingMore = true;
        NIMClient.getService(MsgService.class).queryMessageListEx(
                anchor, QueryDirectionEnum.QUERY_OLD, LIMIT_MESSAGE_QUERY, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                // Reset before any return, so an empty result does not block later calls. A failed
                // query is not taken as the end of history.
                loadingMore = false;
                if (code != 200) {
                    return;
                }
                if (ListUtils.isEmpty(messages)) {
                    hasMoreMessage = false;
                    return;
                }
                if (!ListUtils.isEmpty(messages)) {
                    if (messages.size() < LIMIT_MESSAGE_QUERY) {
                        hasMoreMessage = false;
                    }
                    anchor = messages.get(0);
                    // get message
                    ImRelationship.IIMV iimv = getIView();
                    if (iimv != null) {
                        // Older pages go to loadMoreMessage rather than onData, so the view can
                        // prepend them instead of replacing the list.
                        iimv.loadMoreMessage(messages);
                    }
                }
            }
        });
    }

    @Override
    public void failMessageResend(IMMessage imMessage) {
        // The true flag marks this as a resend of the same message. The view is refreshed whatever
        // the result code, so the item shows the message's updated status.
        NIMSDK.getMsgService().sendMessage(imMessage, true).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                ImRelationship.IIMV iView = getIView();
                if (iView != null) {
                    iView.refreshRecycleViewItem();
                }
            }
        });
    }

    /**
     * Uses the logged-in user's token and userCode from MemoryCache to query the customer with
     * this id.
     */
    @Override
    public void getPersonInfo(String personId) {
        //根据客户ID获取客户信息
        Http.getHttpService().queryPerson(MemoryCache.Instance.getToken(),
                MemoryCache.Instance.getUserInfo().userCode, personId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponseBean<QureyPersonResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponseBean<QureyPersonResult> qureyPersonResultBaseResponseBean) {
                        QureyPersonResult customerDetailResult = qureyPersonResultBaseResponseBean.result;
                        ImRelationship.IIMV iimv = getIView();
                        if (iimv != null) {
                            // Unlike HealthRecordPresenter, a null result is passed on to the
                            // view.
                            iimv.setPersonInfo(customerDetailResult);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the view gets no callback.
                        Log.e("TAG", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Lets the view skip calls to queryMoreMessageList once history is exhausted.
     */
    public boolean isHasMoreMessage() {
        return hasMoreMessage;
    }
}

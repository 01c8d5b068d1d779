/*
 * Adapts a list of IM messages into chat rows for a RecyclerView, choosing among six row kinds:
 * text, voice or custom card, each as an own (Out) or peer message. getItemViewType maps a
 * message's type and direction to a row kind, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills in the shared avatar and time label, then the parts of that row kind. The
 * message list, the currently playing voice message and the patient profile are held here; callers
 * change them through the add and set methods and must trigger a refresh themselves. Voice taps
 * and failed-send retries are passed to ImPresenter.
 */
package com.jalnerix.health_manager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.bean.NimUserInfoExtension;
import com.jalnerix.health_manager.bean.PersonInfoBean;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.im.IMessageManager;
import com.jalnerix.health_manager.im.PersonInfoAttachment;
import com.jalnerix.health_manager.presenter.ImPresenter;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.jalnerix.health_manager.util.CommonUtil;
import com.jalnerix.health_manager.util.GlideCircleBorderTransform;
import com.jalnerix.health_manager.util.TimeUtil;
import com.jalnerix.health_manager.util.UIUtils;
import com.jalnerix.health_manager.widget.MessageTextMy;
import com.jalnerix.health_manager.widget.MessageVoiceMy;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * 顶层消息 Adapter
 */

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.BaseViewHolder> {

    /**
     * Row kind ids returned by getItemViewType and switched on in onCreateViewHolder; odd values
     * are own messages, even values peer messages.
     */
    private static final int VIEW_TYPE_TEXT_MY = 0x01;
    private static final int VIEW_TYPE_TEXT_YOU = 0x02;
    private static final int VIEW_TYPE_VOICE_MY = 0x03;
    private static final int VIEW_TYPE_VOICE_YOU = 0x04;
    private static final int VIEW_TYPE_CUSTOM_MY = 0x05;
    private static final int VIEW_TYPE_CUSTOM_YOU = 0x06;

    /**
     * Midnight at the moment the adapter is built; isShowDate compares each message time against
     * this fixed value.
     */
    private final DateTime today = new DateTime().withMillisOfDay(0);

    private List<IMMessage> mMessages = new ArrayList<>();
    /**
     * Compared by reference in onBindViewHolder to decide which voice row runs its animation.
     */
    private IMMessage playAudioMessage;
    private Context mContext;
    private ImPresenter presenter;
    private RequestOptions options;
    private final NimUserInfo nimUserInfo;
    /**
     * Profile shown on custom card rows; null until refreshPersonInfo is called.
     */
    private QureyPersonResult userInfo;


    public void refreshPersonInfo(QureyPersonResult userInfo) {
        this.userInfo = userInfo;
        // Rebinds every row so custom cards already on screen pick up the new profile.
        notifyDataSetChanged();
    }


    public MessageAdapter(Context context, ImPresenter presenter, NimUserInfo nimUserInfo) {
        this.mContext = context;
        this.presenter = presenter;
        options = CommonUtil.getGlideOptions(mContext);
        this.nimUserInfo = nimUserInfo;
    }

    public void addMessage(IMMessage message) {
        // None of the add methods notifies the adapter, so the caller must issue a notify call
        // afterwards for the list to show the change.
        mMessages.add(message);
    }

    public void addMessage(List<IMMessage> messageList) {
        mMessages.addAll(messageList);
    }

    public void addMessageFirst(List<IMMessage> messageList) {
        // Prepends while keeping the given order: with [c, d] held, adding [a, b] gives [a, b, c,
        // d], so positions of existing rows shift by the list size.
        mMessages.addAll(0, messageList);
    }

    public IMMessage getPlayAudioMessage() {
        return playAudioMessage;
    }

    public void setPlayAudioMessage(IMMessage message) {
        // Does not rebind; rows only start or stop their animation once they are bound again.
        playAudioMessage = message;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // Own-message views are built in code rather than inflated against the parent, so they are
        // given explicit full-width, wrap-height params; peer layouts are inflated with the parent
        // and get their params from the layout.
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Handles exactly the six values getItemViewType can return.
        switch (viewType) {
            case VIEW_TYPE_TEXT_MY:
                MessageTextMy viewMy = new MessageTextMy(mContext);
                viewMy.setLayoutParams(params);
                baseViewHolder = new TextViewHolder(viewMy);
                break;

            case VIEW_TYPE_TEXT_YOU:
                View viewYou = LayoutInflater.from(mContext).inflate(R.layout
                        .app_layout_message_text_you, parent, false);
                baseViewHolder = new TextViewHolder(viewYou);
                break;

            case VIEW_TYPE_VOICE_MY:
                MessageVoiceMy audioView = new MessageVoiceMy(mContext);
                audioView.setLayoutParams(params);
                baseViewHolder = new VoiceViewHolder(audioView);
                break;

            case VIEW_TYPE_VOICE_YOU:
                View audioViewYou = LayoutInflater.from(mContext).inflate(R.layout
                        .app_layout_message_voice_you, parent, false);
                baseViewHolder = new VoiceViewHolder(audioViewYou);
                break;

            case VIEW_TYPE_CUSTOM_MY:
                // Own custom cards reuse the MessageTextMy view but are bound through
                // CustomViewHolder, so that view must contain the card's ids.
                MessageTextMy customMy = new MessageTextMy(mContext);
                customMy.setLayoutParams(params);
                baseViewHolder = new CustomViewHolder(customMy);
                break;

            case VIEW_TYPE_CUSTOM_YOU:
                View customYou = LayoutInflater.from(mContext).inflate(R.layout
                        .app_layout_message_custom_you, parent, false);
                baseViewHolder = new CustomViewHolder(customYou);
                break;
        }

        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        final IMMessage message = mMessages.get(position);

        // 头像加载
        int direction = message.getDirect().getValue();
        // Out is the user's own message, with the avatar taken from MemoryCache, and In is the
        // peer's. Any other value leaves iv_head with the recycled row's image.
        if (direction == MsgDirectionEnum.Out.getValue()) {
            String headPic = MemoryCache.Instance.getUserInfo().headPic;

            // With a picture URL the avatar is circle-cropped with a 1 dp coloured border; with
            // none the plain options decide what is shown.
            if (!TextUtils.isEmpty(headPic)) {
                RequestOptions requestOptions = options.circleCrop();
                RequestOptions options1 = requestOptions.bitmapTransform(new GlideCircleBorderTransform(UIUtils.dip2px(mContext, 1), Color.parseColor("#7069C8")));
                Glide.with(holder.itemView).load(headPic).placeholder(R.drawable.app_default_head).apply(options1).into(holder.iv_head);
            } else {
                Glide.with(holder.itemView).load(headPic).apply(options).into(holder.iv_head);
            }
        } else if (direction == MsgDirectionEnum.In.getValue()) {
            if (nimUserInfo != null) {
                // The peer's extension is JSON; Gson returns null for a null string, which falls
                // through to the default head.
                String extension = nimUserInfo.getExtension();
                Gson gson = new Gson();
                NimUserInfoExtension nimUserInfoExtension = gson.fromJson(extension, NimUserInfoExtension.class);
                if (nimUserInfoExtension != null) {
                    Glide.with(holder.itemView)
                            .load(CommonUtil.getHeadImg(nimUserInfoExtension.getRelationType()))
                            .apply(options)
                            .into(holder.iv_head);
                } else {
                    Glide.with(holder.itemView)
                            .load(R.drawable.conversion_head_default)
                            .apply(options)
                            .into(holder.iv_head);
                }
            } else {
                Glide.with(holder.itemView)
                        .load(R.drawable.conversion_head_default)
                        .apply(options)
                        .into(holder.iv_head);
            }
        }

        // 时间显示
        DateTime dateTime = new DateTime(message.getTime());
        // Example: a message from an earlier day shows "2023-05-01 09:30" style text, one from
        // today only "09:30".
        holder.tv_time.setText(dateTime.toString(isShowDate(dateTime) ? "yyyy-MM-dd HH:mm" : "HH:mm"));

        // 显示时间标签，与前一条消息时间间隔达到2分钟显示，或者是第一条显示
        DateTime pre = null;
        // The first row has no previous message, so pre stays null and its time label always
        // shows.
        int i = position - 1;
        if (i >= 0) {
            IMMessage msg_Ago = mMessages.get(i);
            if (msg_Ago != null) {
                pre = new DateTime(msg_Ago.getTime());
            }
        }
        // Visibility is set on every bind because a recycled holder keeps the state from its last
        // row.
        if (isShow(pre, dateTime)) {
            holder.tv_time.setVisibility(View.VISIBLE);
        } else {
            holder.tv_time.setVisibility(View.GONE);
        }

        // ViewHolder 内可见控件
        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            // Avchat messages reach a text holder through the default branch of getItemViewType
            // and are summarised here; other unlisted types get the placeholder text.
            if (message.getMsgType() == MsgTypeEnum.text) {
                textViewHolder.tv_content.setText(message.getContent());
            } else if (message.getMsgType() == MsgTypeEnum.avchat) {
                // 音视频通话消息
                AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
                // A call state other than the four handled leaves the bubble empty.
                String text = "";
                if (attachment.getState() == AVChatRecordState.Success) {
                    // 通话成功
                    text = "通话时长 " + TimeUtil.secToTime(attachment.getDuration());
                } else if (attachment.getState() == AVChatRecordState.Canceled) {
                    // 主动取消消息
                    text = "已取消";
                } else if (attachment.getState() == AVChatRecordState.Rejected) {
                    // 被拒绝消息
                    text = "对方已拒绝";
                } else if (attachment.getState() == AVChatRecordState.Missed) {
                    // 未接听消息
                    text = "未接听";
                }
                textViewHolder.tv_content.setText(text);
            } else {
                textViewHolder.tv_content.setText("--不支持的消息类型--");
            }
        } else if (holder instanceof VoiceViewHolder) {
            VoiceViewHolder voiceViewHolder = (VoiceViewHolder) holder;
            AudioAttachment attachment = (AudioAttachment) message.getAttachment();
            // Duration is in milliseconds and shown as truncated whole seconds: 2500 ms shows "2".
            voiceViewHolder.tv_duration.setText(String.valueOf(attachment.getDuration() / 1000));
            // Width grows linearly with duration from the minimum up to the maximum at 60 s.
            // Example: min 60, max 180, 30000 ms gives 60 + 120 * 30000 / 1000 / 60 = 60 + 60 =
            // 120.
            voiceViewHolder.iv_voice.getLayoutParams().width =
                    voiceViewHolder.iv_voice.getMinimumWidth() +
                            (voiceViewHolder.iv_voice.getMaxWidth() - voiceViewHolder.iv_voice.getMinimumWidth()) * (int) attachment.getDuration() / 1000 / 60;
            voiceViewHolder.iv_voice.requestLayout();
            AnimationDrawable animDecode = (AnimationDrawable) voiceViewHolder.iv_anim_voice.getDrawable();
            // Only the row holding the same message object as playAudioMessage animates; every
            // other row stops, since a recycled holder may still be running the previous row's
            // animation.
            if (message == playAudioMessage) {
                if (!animDecode.isRunning())
                    animDecode.start();
            } else {
                animDecode.stop();
            }

            // The listener is replaced on each bind so a tap always plays the message now shown in
            // this holder.
            voiceViewHolder.setVoiceClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.playAudio(message);
                }
            });
        } else if (holder instanceof CustomViewHolder) {
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            // Custom messages are cast to PersonInfoAttachment; with no attachment nothing is set
            // and the recycled row keeps its old text.
            PersonInfoAttachment info = (PersonInfoAttachment) message.getAttachment();
            if (info != null) {
                PersonInfoBean personInfoBean = info.getPersonInfoBean();
                if (userInfo != null) {
                    // Gender 0 shows 女 and any other value 男; with userInfo still null this line
                    // keeps its previous text until refreshPersonInfo rebinds.
                    customViewHolder.tvPersonInfo.setText(userInfo.getNickName() + "   " + (userInfo.getGender() == 0 ? "女" : "男") + "   " + userInfo.getAge() + "岁");
                }
                customViewHolder.tvWhether.setText("是否进行过健康管理：" + (personInfoBean.isConsultatived() ? "是" : "否"));

                SpannableStringBuilder finalBuilder = new SpannableStringBuilder("健康问题：");
                List<String> problems = personInfoBean.getProblems();

                // A null list shows 无 and an empty list shows only the prefix. Example: ["a", "b"]
                // gives 健康问题：a;b with a and b coloured.
                if (problems == null) {
                    finalBuilder.append("无");
                } else {
                    for (int j = 0; j < problems.size(); j++) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0099"));
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(problems.get(j));
                        // The span's end is exclusive, so the separator appended next stays
                        // uncoloured.
                        spannableStringBuilder.setSpan(colorSpan, 0, spannableStringBuilder.length(), Spannable
                                .SPAN_INCLUSIVE_EXCLUSIVE);
                        if (j != problems.size() - 1)
                            spannableStringBuilder.append(";");
                        finalBuilder.append(spannableStringBuilder);
                    }
                }
                customViewHolder.tvProblems.setText(finalBuilder);
                customViewHolder.tvDesc.setText("病情描述：" + personInfoBean.getContent());
            }
        }

        // Only item views that implement IMessageManager show send status; tapping their failure
        // marker asks the presenter to resend this row's message.
        if (holder.itemView instanceof IMessageManager) {
            ((IMessageManager) holder.itemView).setStatus(message.getStatus());
            ((IMessageManager) holder.itemView).setOnFailClickListener(new IMessageManager.OnFailClickListener() {
                @Override
                public void onFailClick() {
                    presenter.failMessageResend(message);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage message = mMessages.get(position);

        // Audio, text and custom messages get their own row kinds; every other type falls back to
        // a text row of the same direction.
        switch (message.getMsgType()) {
            case audio:
                if (message.getDirect() == MsgDirectionEnum.Out) {
                    return VIEW_TYPE_VOICE_MY;
                } else {
                    return VIEW_TYPE_VOICE_YOU;
                }

            case text:
                if (message.getDirect() == MsgDirectionEnum.Out) {
                    return VIEW_TYPE_TEXT_MY;
                } else {
                    return VIEW_TYPE_TEXT_YOU;
                }
            case custom:
                if (message.getDirect() == MsgDirectionEnum.Out) {
                    return VIEW_TYPE_CUSTOM_MY;
                } else {
                    return VIEW_TYPE_CUSTOM_YOU;
                }
            default:
                if (message.getDirect() == MsgDirectionEnum.Out) {
                    return VIEW_TYPE_TEXT_MY;
                } else {
                    return VIEW_TYPE_TEXT_YOU;
                }
        }
    }

    // 今天零点之前的消息显示日期
    private boolean isShowDate(DateTime dateTime) {
        // Example: with today at 00:00, a message at 23:59 the day before returns true and shows
        // the full date; one at exactly 00:00 also returns true, since it is not after midnight.
        return !dateTime.isAfter(today);
    }

    // 上一条消息为空，或者间隔达到 2 分钟，显示时间
    private boolean isShow(DateTime pre, DateTime dateTime) {
        // Example: previous at 10:00:00 and this one at 10:01:59 is 119 s and hides the label;
        // 10:02:00 reaches 120 s and shows it.
        return pre == null || Seconds.secondsBetween(pre, dateTime).getSeconds() >= 120;
    }

    /**
     * Holds the views every row kind shares: time label, avatar and content container, found by id
     * in the row view.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        ImageView iv_head;
        View content_container;

        BaseViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_head = itemView.findViewById(R.id.iv_head);
            content_container = itemView.findViewById(R.id.content_container);
        }
    }

    class TextViewHolder extends BaseViewHolder {
        TextView tv_content;

        TextViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    class VoiceViewHolder extends BaseViewHolder {
        TextView tv_duration;
        ImageView iv_voice;
        ImageView iv_anim_voice;

        VoiceViewHolder(View itemView) {
            super(itemView);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            iv_voice = itemView.findViewById(R.id.iv_voice);
            iv_anim_voice = itemView.findViewById(R.id.iv_anim_voice);
        }

        void setVoiceClick(View.OnClickListener listener) {
            iv_voice.setOnClickListener(listener);
        }
    }

    /**
     * Unlike the other holders, the card fields are filled by ButterKnife.bind in the constructor
     * through the matching ViewBinding class.
     */
    class CustomViewHolder extends BaseViewHolder {

        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.tv_person_info)
        TextView tvPersonInfo;
        @BindView(R.id.tv_whether)
        TextView tvWhether;
        @BindView(R.id.tv_problems)
        TextView tvProblems;
        @BindView(R.id.tv_desc)
        TextView tvDesc;

        CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

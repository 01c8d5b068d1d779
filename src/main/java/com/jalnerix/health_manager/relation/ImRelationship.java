/*
 * Contract for a chat screen built on NIM messages. The view gets the first page through IDataView
 * and later pages through loadMoreMessage, tracks which audio message is playing and shows person
 * info. The presenter loads pages, resends failed messages, plays audio and fetches person info by
 * id.
 */
package com.jalnerix.health_manager.relation;

import com.jalnerix.health_manager.base.IDataView;
import com.jalnerix.health_manager.base.IProgressManager;
import com.jalnerix.health_manager.service.bean.res.QureyPersonResult;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ImRelationship {

    public interface IIMV extends IProgressManager, IDataView<List<IMMessage>>{
        void loadMoreMessage(List<IMMessage> messages);

        void refreshRecycleViewItem();

        void setCurrentPlayAudioMessage(IMMessage playAudioMessage);

        IMMessage getCurrentPlayAudioMessage();

        void setPersonInfo(QureyPersonResult data);
    }

    public interface IIMP{
        void getPersonInfo(String personId);

        void queryMessageList();

        void failMessageResend(IMMessage message);

        void playAudio(IMMessage message);

        void queryMoreMessageList();
    }
}

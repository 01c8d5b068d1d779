/*
 * Assembles the health guidance list shown for one person, with local drafts first and server
 * results after them. getListDatas resets the shared primaryResults list and fills it with drafts
 * read synchronously through the model. It then starts the network request, whose callbacks append
 * the server entries and push the combined list to the view. A request that fails still shows the
 * drafts.
 */
package com.jalnerix.health_manager.presenter;

import com.jalnerix.health_manager.base.BaseProgressPresenter;
import com.jalnerix.health_manager.bean.HealthGuidanceDraft;
import com.jalnerix.health_manager.bean.Patient;
import com.jalnerix.health_manager.model.HealthGuidancesModel;
import com.jalnerix.health_manager.relation.HealthGuidancesRelationship;
import com.jalnerix.health_manager.service.BaseResponseBean;
import com.jalnerix.health_manager.service.bean.res.SelectGuidanceListResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 保健指导Presenter
 */
public class HealthGuidancesPresenter extends BaseProgressPresenter<HealthGuidancesRelationship.IHealthGuidancesV>
        implements HealthGuidancesRelationship.IHealthGuidancesP {

    private HealthGuidancesRelationship.IHealthGuidancesM model;
    /**
     * The same list instance is reused across loads and handed to the view, so the view sees it
     * cleared on the next load.
     */
    private List<SelectGuidanceListResult> primaryResults;//本地查询出来的草稿 以及网络查询出来的最终结果集合

    public HealthGuidancesPresenter() {
        model = new HealthGuidancesModel();
    }

    /**
     * Clearing first keeps repeated loads from stacking duplicate drafts and server entries.
     */
    @Override
    public void getListDatas(String personId) {
        if (primaryResults == null) {
            primaryResults = new ArrayList<>();
        } else {
            primaryResults.clear();
        }
        List<SelectGuidanceListResult> tempResult = getDraftData(personId);
        primaryResults.addAll(tempResult);
        // The view is updated from onComplete, and from onError with the drafts alone.
        getNetData(personId);
    }

    /**
     * 网络请求数据
     *
     * @param personId 用户ID
     */
    private void getNetData(String personId) {
        // The model delivers these callbacks on the main thread, so primaryResults is appended to
        // and read on one thread.
        model.getDataFromNet(personId, new Observer<BaseResponseBean<List<SelectGuidanceListResult>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponseBean<List<SelectGuidanceListResult>> resBean) {
                List<SelectGuidanceListResult> tempResult = resBean.result;
                // A response with a null result leaves only the drafts in the list.
                if (tempResult != null) {
                    primaryResults.addAll(tempResult);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Routing the error into onComplete shows whatever is already in the list, usually
                // just the drafts.
                onComplete();
            }

            @Override
            public void onComplete() {
                // If the view has detached, the result is dropped silently.
                HealthGuidancesRelationship.IHealthGuidancesV view = getIView();
                if (view != null) {
                    view.update(primaryResults);
                }
            }
        });
    }

    /**
     * 获取本地草稿结果
     *
     * @param personId 用户ID
     */
    private List<SelectGuidanceListResult> getDraftData(String personId) {
        // Converts the drafts stored on the person's Patient row into list entries.
        List<SelectGuidanceListResult> resultList = new ArrayList<>();
        List<Patient> tempPatients = model.getDataFromDB(personId);
        List<HealthGuidanceDraft> draftList = null;
        //正常情况下tempPatients中只有一个对象
        if (tempPatients != null && tempPatients.size() == 1) {
            // Zero or several matching Patient rows both yield no drafts, because only a single
            // match is trusted.
            draftList = tempPatients.get(0).getDrafts();
        }
        if (draftList != null && draftList.size() > 0) {
            for (int j = 0; j < draftList.size(); j++) {
                HealthGuidanceDraft draft = draftList.get(j);
                // Each draft's createTime fills both the second and the third constructor
                // arguments, and its content JSON fills the fourth.
                SelectGuidanceListResult guide = new SelectGuidanceListResult(-1,
                        draft.getCreateTime(),
                        draft.getCreateTime(),
                        draft.getContentJson());//状态为-1表示草稿
                resultList.add(guide);
            }
        }
        return resultList;
    }

}

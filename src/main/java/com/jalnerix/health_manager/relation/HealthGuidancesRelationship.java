/*
 * Contract for a health-guidance list keyed by person id, split into view, model and presenter.
 * The model fetches either from the network into an RxJava Observer or from a local database, and
 * the view receives a list of SelectGuidanceListResult.
 */
package com.jalnerix.health_manager.relation;

import com.jalnerix.health_manager.base.IProgressManager;
import com.jalnerix.health_manager.service.bean.res.SelectGuidanceListResult;

import io.reactivex.Observer;

import java.util.List;

public class HealthGuidancesRelationship {

    public interface IHealthGuidancesV extends IProgressManager{
        void update(List<SelectGuidanceListResult> datas);
    }

    public interface IHealthGuidancesM{
        void getDataFromNet(String personId, Observer observer);

        <T>  T getDataFromDB(String personId);
    }

    public interface  IHealthGuidancesP{
        void getListDatas(String personId);
    }
}

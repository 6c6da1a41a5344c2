/*
 * Contract a page fragment offers its host: back handling, pull-down refresh, setting a data model
 * and loading data, linking to the outer square player, stopping play, and cancelling a recommend
 * timer.
 */
package com.kg.v1.index.base;

import com.lanveto.util.Unobfuscatable;
import com.mirovex.v1.model.PageDataModel;

public interface IBasePageFragment extends Unobfuscatable {

    boolean onBackPressed();

    void clickToPullDownRefresh(boolean fromClick);


    void setPageDataModel(PageDataModel dataModel);

    void loadData(boolean isManual2Load);

    void setOuterSquarePlayCooperation(OuterSquarePlayCooperation outerSquarePlayCooperation);

    void safeStopPlay();

    void cancelRecommendTimer();

}

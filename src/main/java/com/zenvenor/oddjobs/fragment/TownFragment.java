/*
 * Lists one city's districts from the "town" argument. On a pick it finds the province and city by
 * searching the address data, then stores the joined names in the application object. Nothing is
 * returned to the host, which reads the stored values later.
 */
package com.zenvenor.oddjobs.fragment;

import com.zenvenor.oddjobs.OddJobsApplication;
import com.zenvenor.oddjobs.bean.CityModel;
import com.zenvenor.oddjobs.bean.DistrictModel;
import com.zenvenor.oddjobs.bean.ProvinceModel;
import com.zenvenor.oddjobs.utils.Tools;

import java.util.List;

/**
 * ProvinceFragment 的最后一级：列出一个城市的区县（参数 "town"）。选中后和 TownActivity 一样
 * 把 "省市区" 存为应用的 address，"省-市-区" 存为 cityNme，供发布页在 onResume 读取。
 */
public class TownFragment extends ChoiceDialogFragment<DistrictModel> {

    @Override
    protected String getTitle() {
        return "请选择区县";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<DistrictModel> getItems() {
        return (List<DistrictModel>) getArguments().getSerializable("town");
    }

    @Override
    protected String getName(DistrictModel item) {
        return item.getArea_name();
    }

    @Override
    protected void onChosen(DistrictModel item) {
        // 参数里只有区县列表：在 address.json 的省市里找出区县名称与之相同的那个城市，得到省名和市名
        Tools.initProvinceDatas(getActivity());
        // Provinces and cities are searched in order, and the search stops at the first city whose
        // district names equal items. If no city matches, nothing is stored.
        for (ProvinceModel province : Tools.provinceList) {
            for (CityModel city : province.getCity()) {
                if (sameNames(city.getDistrict(), items)) {
                    // For province P, city C and district D, address becomes "PCD" and cityNme
                    // becomes "P-C-D".
                    OddJobsApplication.getInstance().setAddress(province.getArea_name()
                            + city.getArea_name() + item.getArea_name());
                    OddJobsApplication.getInstance().setCityNme(province.getArea_name()
                            + "-" + city.getArea_name() + "-" + item.getArea_name());
                    return;
                }
            }
        }
    }

    /**
     * The two lists are equal when their sizes match and the names match at each index, so the
     * same names in another order do not match.
     */
    private static boolean sameNames(List<DistrictModel> a, List<DistrictModel> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).getArea_name().equals(b.get(i).getArea_name())) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Lists the cities of one province from the serialized "city" argument. On a pick it opens
 * TownFragment with that city's districts under "town".
 */
package com.zenvenor.oddjobs.fragment;

import android.os.Bundle;

import com.zenvenor.oddjobs.bean.CityModel;

import java.io.Serializable;
import java.util.List;

/**
 * ProvinceFragment 的第二级：列出一个省的城市（参数 "city"），选中后打开 TownFragment 选区县。
 */
public class CityFragment extends ChoiceDialogFragment<CityModel> {

    @Override
    protected String getTitle() {
        return "请选择城市";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<CityModel> getItems() {
        // Without arguments, getArguments() is null and this throws while the view is created, so
        // the caller must set "city" before show().
        return (List<CityModel>) getArguments().getSerializable("city");
    }

    @Override
    protected String getName(CityModel item) {
        return item.getArea_name();
    }

    @Override
    protected boolean hasNext() {
        return true;
    }

    @Override
    protected void onChosen(CityModel item) {
        // 与 ProvinceFragment 给直辖市的参数相同：这个城市的区县列表放在 "town"
        Bundle bundle = new Bundle();
        bundle.putSerializable("town", (Serializable) item.getDistrict());
        TownFragment townFragment = new TownFragment();
        townFragment.setArguments(bundle);
        // Shown with the tag "town" on the same fragment manager. This dialog is dismissed right
        // after, which leaves only TownFragment on screen.
        townFragment.show(getFragmentManager(), "town");
    }
}

/*
 * Callback that receives AddressSelector's final picks, one bean per level.
 */
package com.solrinex.wk.widget.select_address.widget;

import com.solrinex.wk.widget.select_address.bean.City;
import com.solrinex.wk.widget.select_address.bean.County;
import com.solrinex.wk.widget.select_address.bean.Province;
import com.solrinex.wk.widget.select_address.bean.Street;

/**
 * 地区选好了：没有下一级的级别为 null
 */
public interface OnAddressSelectedListener {
    /**
     * Each bean carries the code and name the server returned; trailing levels may be null.
     */
    void onAddressSelected(Province province, City city, County county, Street street);
}

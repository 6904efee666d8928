package com.allevio.module_common_business.model

/**
 * One province of the area picker data (assets/province.json): its name and its cities.
 */
class JsonBean {
    var name: String = ""
    var cityList: List<CityBean> = ArrayList()

    class CityBean {
        var name: String = ""
    }
}

/*
 * Groups level, price and area filter options as read-only nullable lists. Level and area reuse
 * GameEntity.GameSubFilterOptionEntity, while price uses GameEntity.GamePriceEntity. Each nested
 * class pairs one such list with a filter name, and both of those fields are publicly writable.
 */
package com.allevio.module_common_business.model

class FilterEntity : KaiBaseEntity() {

    /**
     * 等级筛选数据
     */
    var levelFilters: List<GameEntity.GameSubFilterOptionEntity>? = null
        private set
    /**
     * 价格筛选数据
     */
    var priceFilters: List<GameEntity.GamePriceEntity>? = null
        private set
    /**
     * 区服筛选数据
     */
    var areaFilters: List<GameEntity.GameSubFilterOptionEntity>? = null
        private set

    class LevelFilterEntity : KaiBaseEntity() {
        var data: List<GameEntity.GameSubFilterOptionEntity>? = null
        var filterName: String? = null
    }

    class PriceFilterEntity : KaiBaseEntity() {
        var data: List<GameEntity.GamePriceEntity>? = null
        var filterName: String? = null
    }

    class AreaFilterEntity : KaiBaseEntity() {
        var data: List<GameEntity.GameSubFilterOptionEntity>? = null
        var filterName: String? = null
    }
}

/*
 * Models a nested game catalogue: a total count and a list of categories, each holding game
 * entries that carry their own levels and areas. The file also holds standalone shapes for filter
 * options, prices and a level list with a prompt and sample image. Game entries and levels
 * implement IPickerViewData, so they can fill a picker wheel directly, with gameName or levelName
 * as the row text.
 */
package com.allevio.module_common_business.model

import com.contrarywind.interfaces.IPickerViewData

class GameEntity : KaiBaseEntity() {

    var total: Int = 0
    var records: List<GameTotalTypeEntity>? = null

    //游戏分类 实体
    class GameTotalTypeEntity : KaiBaseEntity() {

        /**
         * gameType defaults to "1" rather than an empty string, so an unset category still carries
         * that value.
         */
        var gameType: String = "1"

        var gameTypeName: String = ""
        var gameRecord: List<SingleGameTypeEntity>? = null
    }

    //单条 游戏服务
    class SingleGameTypeEntity : KaiBaseEntity(), IPickerViewData {

        var gameCode: String = ""
        var gameIconHover: String = ""
        var gameIcon: String = ""
        var gameName: String = ""
        /**
         * gameLevel is a MutableList, so holders can add or remove levels in place, while
         * gameAreas is read-only.
         */
        var gameLevel: MutableList<GameLevelEntity>? = null

        var gameAreas: List<GameAreaEntity>? = null

        var gameDesc: String = ""
        var abilityStatus: String? = null

        var gameId: Int = 0

        override fun getPickerViewText(): String {
            return gameName;
        }
    }

    //服务分区 单区实体数据 entity
    class GameSubFilterOptionEntity : KaiBaseEntity() {
        var name: String? = null

    }

    //服务分区 价格 实体数据 entity
    class GamePriceEntity : KaiBaseEntity() {
        var name: String? = null
            private set
        var maxPrice: String? = null
            private set
        var minPrice: String? = null
            private set

    }

    //服务分区 游戏区域 实体数据 entity
    class GameAreaEntity : KaiBaseEntity() {

        var areaName: String? = null
            private set
        var areaCode: String? = null
            private set

    }

    //服务分区 游戏等级 实体数据 entity
    class GameLevelEntity : KaiBaseEntity(), IPickerViewData {

        var levelName: String? = null
        var levelCode: String? = null

        override fun getPickerViewText(): String {
            // A null levelName gives an empty row, because the picker interface must return a
            // non-null String.
            return levelName ?: ""
        }
    }

    //单条游戏服务等级 实体数据 total entity
    class GameLevelTotolEntity : KaiBaseEntity() {

        var prompt: String? = null
        var records: List<GameLevelEntity>? = null
        var sampleImage:String? = null
    }


}

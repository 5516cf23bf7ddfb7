/*
 * Tells LiteDao which entity classes to map, what database file to open and which schema version
 * it is at.
 */
package com.priratec.hundredmetres

import com.renvafen.litedao.parser.LiteDaoModule
import com.priratec.hundredmetres.model.UserInfoEntity

class LiteDaoConfig : LiteDaoModule {
    override fun getClassList(): List<Class<*>>? {
        val classList = ArrayList<Class<*>>()
        classList.add(UserInfoEntity::class.java)
        return classList
    }

    override fun getDbName(): String {
        val userPrefs = UserPrefs.instance
        // The file is per user: userId "42" gives "42_user.db". With no stored id UserPrefs falls
        // back to "temp", giving "temp_user.db".
        return "${userPrefs.userId}_user.db"
    }

    override fun getVersion(): Int {
        return 5
    }
}

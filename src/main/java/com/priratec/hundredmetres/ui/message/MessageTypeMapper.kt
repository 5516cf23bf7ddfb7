/*
 * Converts the message-center response, a map keyed by category name, into a list with the system
 * entry before the order entry, and keeps the original message and code.
 */
package com.priratec.hundredmetres.ui.message

import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MessageTypeEntity

object MessageTypeMapper {

    // Tags each entry with its message type: 1 for system messages, 2 for order messages
    fun mapToMessageTypes(result: HttpResult<Map<String, MessageTypeEntity>>): HttpResult<ArrayList<MessageTypeEntity>> {
        val list = ArrayList<MessageTypeEntity>()
        val data = result.data
        // Null data and missing keys are skipped, so the list holds zero to two entries and is
        // never null.
        if (data != null) {
            data["system_msg"]?.apply {
                type = 1
                list.add(this)
            }

            data["order_msg"]?.apply {
                type = 2
                list.add(this)
            }
        }
        return HttpResult<ArrayList<MessageTypeEntity>>(result.message, result.code, list)
    }

}

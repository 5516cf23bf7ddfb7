/*
 * Gson type token for a result whose data maps string keys to message-type entries.
 */
package com.priratec.hundredmetres.ui.message

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.MessageTypeEntity

class MessageTypeMapType : TypeToken<com.priratec.hundredmetres.model.HttpResult<Map<String, MessageTypeEntity>>>()

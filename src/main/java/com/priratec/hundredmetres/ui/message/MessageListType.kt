/*
 * Carries the full generic type of a paged message-list HTTP result, for Gson deserialization.
 */
package com.priratec.hundredmetres.ui.message

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.MessageListEntity

class MessageListType : TypeToken<com.priratec.hundredmetres.model.HttpResult<com.priratec.hundredmetres.model.MultiPageEntity<MessageListEntity>>>()

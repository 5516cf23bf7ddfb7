package com.priratec.hundredmetres.ui.message

import android.content.Context
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MessageListEntity
import com.priratec.hundredmetres.model.MessageTypeEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.NoticeListEntity

/**
 * Message center presenter: views observe the three lazily created values below, and every load
 * error is sent to stringValue.
 */
class MessagePresenter(context: Context) : BasePresenter(context) {

    private var messageTypeData: ObservableValue<List<MessageTypeEntity>>? = null

    private var messageListData: ObservableValue<MultiPageEntity<MessageListEntity>>? = null

    private var noticeListData: ObservableValue<MultiPageEntity<NoticeListEntity>>? = null

    /**
     * Created on first call and then reused, so a view that subscribes before a load shares the
     * instance the load fills.
     */
    fun getMessageTypeData(): ObservableValue<List<MessageTypeEntity>> {
        if (messageTypeData == null) {
            messageTypeData = ObservableValue()
        }

        return messageTypeData!!
    }

    fun getMessageListData(): ObservableValue<MultiPageEntity<MessageListEntity>> {
        if (messageListData == null) {
            messageListData = ObservableValue()
        }

        return messageListData!!
    }

    fun getNoticeListData(): ObservableValue<MultiPageEntity<NoticeListEntity>> {
        if (noticeListData == null) {
            noticeListData = ObservableValue()
        }

        return noticeListData!!
    }

    fun loadMessageTypes() {
        // The server sends the types as a map; MessageTypeMapper turns it into a list before it
        // reaches the observable.
        ResultCache.loadWithCache("getMessageType",
                MessageTypeMapType().type,
                ApiClient.service?.getMessageCenter())
                .map(MessageTypeMapper::mapToMessageTypes)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<ArrayList<MessageTypeEntity>>() {
                    override fun onSuccess(list: ArrayList<MessageTypeEntity>?) {
                        getMessageTypeData().value = list
                    }

                    override fun onError(s: String?) {
                        stringValue.value = s
                    }
                })
    }

    fun loadMessageList(msgType: Int, pageNo: Int) {
        // The cache key contains both msgType and pageNo, so each page of each type has its own
        // entry. The call also passes whether nothing has been shown yet and whether this is page
        // 1.
        addDisposable(ResultCache.loadWithCache("getMessageList?msgType=$msgType&pageNO=$pageNo",
                MessageListType().type,
                ApiClient.service?.getMessageList(msgType, pageNo),
                getMessageListData().value == null, pageNo == 1, getMessageListData())
                .compose(SchedulerTransformers.ioSchedulers<HttpResult<MultiPageEntity<MessageListEntity>>>())
                .subscribeWith(object : ResultObserver<MultiPageEntity<MessageListEntity>>() {
                    override fun onSuccess(result: MultiPageEntity<MessageListEntity>?) {
                        // A null page goes to onEmpty and leaves the current value alone, so the
                        // list keeps its last data.
                        if (result == null) {
                            onEmpty()
                        } else {
                            getMessageListData().value = result
                        }
                    }

                    override fun onError(s: String?) {
                        stringValue.value = s
                    }
                }))
    }

    fun loadNoticeList(pageNo: Int) {
        // The key varies only by pageNo, because notices have no type.
        addDisposable(ResultCache.loadWithCache("getNoticeList?pageNO=$pageNo",
                NoticeListType().type,
                ApiClient.service?.getNoticeList(pageNo),
                getNoticeListData().value == null, pageNo == 1, getNoticeListData())
                .compose(SchedulerTransformers.ioSchedulers<HttpResult<MultiPageEntity<NoticeListEntity>>>())
                .subscribeWith(object : ResultObserver<MultiPageEntity<NoticeListEntity>>() {
                    override fun onSuccess(result: MultiPageEntity<NoticeListEntity>?) {
                        if (result == null) {
                            onEmpty()
                        } else {
                            getNoticeListData().value = result
                        }
                    }

                    override fun onError(s: String?) {
                        stringValue.value = s
                    }
                }))
    }

    /**
     * The result goes only to MessageReadObserver. When apiService is null, the whole chain does
     * nothing.
     */
    fun markMessagesRead(messageId: Int?) {
        ApiClient.service?.markMessageRead(messageId)
                ?.compose(SchedulerTransformers.ioSchedulers<HttpResult<Any>>())
                ?.subscribeWith(MessageReadObserver())
    }
}

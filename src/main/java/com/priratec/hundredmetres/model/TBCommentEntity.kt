/*
 * Wraps the comment entry list together with its two running totals.
 */
package com.priratec.hundredmetres.model

data class TBCommentEntity(
        /*口碑总数*/
        var comment_num: Int,
        /*追评总数*/
        var comment_append_num: Int,
        var list: ArrayList<CommentDataEntity>
)

/*
 * Mutable holder for a comment's text and date, both nullable strings.
 */
package com.priratec.hundredmetres.model

data class CommentDataEntity (var content: String?, var comment_date: String?)

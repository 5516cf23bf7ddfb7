/*
 * Holds nullable lists of child invite records and prizes, plus optional image, remarks and share
 * strings.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

data class InviteInfoEntity(
        val invite_info: ArrayList<ChildInviteInfoEntity>?,
        val invite_prize: ArrayList<InvitePrizeEntity>?,
        val img_url: String?,
        val remarks: String?,
        val share_url: String?
)

package com.priratec.hundredmetres.model.event

import com.renvafen.fragmentation.BaseFragment

/**
 * Asks the root host (MainFragment) to start targetFragment beside the tabs.
 */
class StartBrotherEvent(val targetFragment: BaseFragment)

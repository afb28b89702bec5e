package app.core

// The pull-to-refresh names the tabs use unqualified: SmartRefreshLayout 2.x.
typealias RefreshState = com.scwang.smart.refresh.layout.constant.RefreshState
typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
typealias OnRefreshListener = com.scwang.smart.refresh.layout.listener.OnRefreshListener

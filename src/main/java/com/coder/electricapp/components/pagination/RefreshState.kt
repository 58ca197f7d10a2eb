package com.coder.electricapp.components.pagination

/** Enum for different refresh/loading states */
enum class RefreshState {
    /**
     * IDLE is the default refreshState of a new PaginationState.
     */
    IDLE,
    REFRESHING,
    LOADING_MORE,
    ERROR,
    NO_MORE_DATA
}

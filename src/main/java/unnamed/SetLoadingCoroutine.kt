package unnamed

import androidx.compose.runtime.MutableState

/**
 * Only switches the route to Welfare. No loading flag is touched here.
 */
suspend fun setLoadingCoroutine(route: MutableState<PageState>) {
    setPlayState(route, PageState.Welfare.INSTANCE)
}

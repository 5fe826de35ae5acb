// Stand-in for Appodeal SDK core's com.appodeal.ads.ShowError (only the members the LevelPlay adapters use).
package com.appodeal.ads

sealed class ShowError {
    sealed class NetworkShowError : ShowError() {
        class ErrorOnCallback(val message: String?, val code: Int?) : NetworkShowError()
    }
}

package com.appodeal.ads.adapters.level_play.ext

import com.appodeal.ads.networking.LoadingError
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError

/** The native ad fails with an IronSourceError; its code maps as a LevelPlayAdError's does. */
internal fun IronSourceError.toLoadingError(): LoadingError =
    LevelPlayAdError(this, "").toLoadingError()

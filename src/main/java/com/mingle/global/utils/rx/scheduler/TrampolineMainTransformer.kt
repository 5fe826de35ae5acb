package com.mingle.global.utils.rx.scheduler

/**
 * Adds no behaviour; scheduling comes entirely from BaseTransformer.
 */
class TrampolineMainTransformer<T>(): BaseTransformer<T>()

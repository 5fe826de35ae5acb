package com.mingle.global.utils.rx.scheduler

/**
 * Adds no behaviour; scheduling comes entirely from BaseTransformer.
 */
class ComputationMainTransformer<T>() : BaseTransformer<T>()

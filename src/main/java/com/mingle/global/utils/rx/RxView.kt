package com.mingle.global.utils.rx

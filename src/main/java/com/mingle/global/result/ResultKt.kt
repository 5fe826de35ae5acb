package com.mingle.global.result

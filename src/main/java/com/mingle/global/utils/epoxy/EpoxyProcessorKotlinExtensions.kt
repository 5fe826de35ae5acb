package com.mingle.global.utils.epoxy
